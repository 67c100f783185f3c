/*
 * Runs as a JUnit test only so that Robolectric supplies the Android runtime. It replays a text
 * file of calls against one activity and prints each Reply's toString. Every call goes to the same
 * activity, so state set by earlier lines, such as a loaded catalogue, carries over to later ones.
 */
package com.cyrobex.printee;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: mvn -q test -Dtest=ChannelExample -Dcalls=calls.txt -Dphotos=DIR. Launches MainActivity,
 * sends each line of the calls file (a method name, then optionally a space and its String argument)
 * on the channel and prints one line per call. -Dphotos makes DIR the external storage folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelExample {

    @Test
    public void playCalls() throws Exception {
        String photos = System.getProperty("photos");
        if (photos != null) ShadowEnvironment.setExternalStorageDirectory(Paths.get(photos).toAbsolutePath());
        MainActivity activity = Channel.start();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "calls.txt")))) {
            if (line.isEmpty()) continue;
            // Only the first space splits the line: "photo_size_get /a b.jpg" gives the name
            // photo_size_get and the argument "/a b.jpg".
            int space = line.indexOf(' ');
            String name = space < 0 ? line : line.substring(0, space);
            String reply;
            try {
                reply = Channel.call(activity, name, space < 0 ? null : line.substring(space + 1)).toString();
            } catch (RuntimeException | LinkageError e) {
                reply = "threw " + e;
            }
            System.out.println(name + " -> " + reply);
        }
    }
}
