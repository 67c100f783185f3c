/*
 * Test harness for the tests and ChannelExample. start registers MediaStoreProvider under the
 * MediaStore authority, then builds MainActivity through Robolectric; creating the activity makes
 * the engine whose messenger call sends on. call wraps a method name and argument in a MethodCall,
 * sends it on NAME and collects the answer in a Reply, pumping the main looper so that answers
 * posted there can arrive. photo writes the JPEG fixtures those calls read. start must run before
 * call, because the activity it returns owns the messenger.
 */
package com.cyrobex.printee;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.MediaStore;

import device.MediaStoreProvider;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.robolectric.Robolectric;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Plays the host and the Dart side: starts MainActivity as Android would and sends calls on its channel. */
final class Channel {

    /**
     * The channel name the activity's handler must be registered under; on any other name the
     * messenger replies notImplemented.
     */
    static final String NAME = "printee_app.cyrobex.com/native";
    /**
     * If nothing answers within 3000 ms, call still returns, with a Reply whose kind is null ("no
     * reply"), instead of blocking the test forever.
     */
    private static final long WAIT_MS = 3000;

    private Channel() {
    }

    /** Registers the media store stand-in as the device would, then launches MainActivity. */
    static MainActivity start() {
        // Registered before the activity is built, so any media query the activity makes, even
        // during creation, reaches this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // setup() takes the activity through creation, and the FlutterActivity base makes the
        // engine and passes it to configureFlutterEngine during onCreate.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Sends one call through the engine's messenger and idles the main looper until it is answered. */
    static Reply call(MainActivity activity, String method, Object argument) throws InterruptedException {
        Reply reply = new Reply();
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger()
                .send(NAME, new MethodCall(method, argument), reply);
        for (long end = System.currentTimeMillis() + WAIT_MS; reply.kind == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return reply;
    }

    /** Writes a plain JPEG of the given size. */
    static File photo(File dir, String name, int width, int height) throws IOException {
        File file = new File(dir, name);
        // Creates any subfolders named in the path, such as "Holiday/old.jpg", so fixtures can
        // form albums.
        file.getParentFile().mkdirs();
        // A new BufferedImage is all black, so the file has exactly the given pixel size and no
        // EXIF data until a test adds some.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** One call's reply: kind is "success", "error" or "notImplemented", null while none came. */
    static final class Reply implements MethodChannel.Result {
        String kind;
        Object value;

        @Override
        public void success(Object result) {
            kind = "success";
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            kind = "error";
            // Only the error code is kept; the message and details are dropped, so tests compare
            // value against the code.
            value = errorCode;
        }

        @Override
        public void notImplemented() {
            kind = "notImplemented";
        }

        @Override
        public String toString() {
            if (kind == null) return "no reply";
            // Non-byte values print as the kind and the value, for example "success [40, 30, 1]";
            // notImplemented prints alone, since it carries no value.
            if (!(value instanceof byte[])) return "notImplemented".equals(kind) ? kind : kind + " " + value;
            byte[] bytes = (byte[]) value;
            try {
                StringBuilder hex = new StringBuilder();
                // Byte arrays print as their length and SHA-256 hex digest, so a whole photo
                // becomes one short line that can still be compared between runs.
                for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) hex.append(String.format("%02x", b));
                return kind + " byte[" + bytes.length + "] sha256=" + hex;
            } catch (NoSuchAlgorithmException e) {
                // Every Java platform must provide SHA-256, so this is not expected to happen.
                throw new IllegalStateException(e);
            }
        }
    }
}
