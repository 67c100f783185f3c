package com.cyrobex.printee;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.exifinterface.media.ExifInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** MainActivity's photo jobs, through the channel that its onCreate sets up. */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a 40×30 JPEG and adds an EXIF rotate-90 orientation and a DateTime. saveAttributes
     * rewrites the file in place.
     */
    private File taggedPhoto() throws Exception {
        File photo = Channel.photo(folder.getRoot(), "tagged.jpg", 40, 30);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2024:05:06 07:08:09");
        exif.saveAttributes();
        return photo;
    }

    @Test
    public void photoSizeGivesStoredSizeAndQuarterTurns() throws Exception {
        MainActivity activity = Channel.start();
        Channel.Reply reply = Channel.call(activity, "photo_size_get", taggedPhoto().getPath());
        assertEquals("success", reply.kind);
        // Expected: the stored width and height (40, 30), which the orientation tag leaves
        // unswapped, followed by 1 for the single quarter turn of ROTATE_90.
        assertEquals(Arrays.asList(40, 30, 1), reply.value);

        reply = Channel.call(activity, "photo_size_get", null);
        assertEquals("error", reply.kind);
        // The value is the error code, since Reply keeps only the code; this checks the text for a
        // null argument.
        assertEquals("You have to pass a String argument into the native photo_size_get() function.", reply.value);
    }

    @Test
    public void photoBytesGivesTheFileOrAnError() throws Exception {
        MainActivity activity = Channel.start();
        File photo = Channel.photo(folder.getRoot(), "plain.jpg", 20, 10);
        Channel.Reply reply = Channel.call(activity, "photo_bytes_get", photo.getPath());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), (byte[]) reply.value);

        // A path that does not exist must give an error reply, not empty bytes.
        reply = Channel.call(activity, "photo_bytes_get", new File(folder.getRoot(), "missing.jpg").getPath());
        assertEquals("error", reply.kind);
        assertEquals("Error occurred reading image bytes.", reply.value);
    }

    @Test
    public void photoDateGivesExifDateAndModifiedTime() throws Exception {
        MainActivity activity = Channel.start();
        File photo = taggedPhoto();
        // Set after taggedPhoto, because saveAttributes rewrites the file and would move its
        // modification time.
        photo.setLastModified(1700000000000L);
        Channel.Reply reply = Channel.call(activity, "photo_date_get", photo.getPath());
        // Expected: the EXIF DateTime text as written, then the modification time in milliseconds
        // as a String.
        assertEquals(Arrays.asList("2024:05:06 07:08:09", "1700000000000"), reply.value);
    }

    @Test
    public void unknownNamesGetNotImplementedAndTheCustomMethodNoReply() throws Exception {
        MainActivity activity = Channel.start();
        assertEquals("notImplemented", Channel.call(activity, "no_such_method", null).kind);
        // A null kind means no reply came within WAIT_MS, so this assertion alone takes about
        // three seconds.
        assertNull(Channel.call(activity, "custom_non_c_native_method", null).kind);
    }

    @Test
    public void pathHashFoldsCase() {
        MainActivity activity = Channel.start();
        assertEquals("97", activity.pathHash("A"));
        assertEquals(activity.pathHash("/Storage/Photo.JPG"), activity.pathHash("/storage/photo.jpg"));
    }

    @Test
    public void albumsAndPhotosComeFromTheMediaStoreNewestFirst() throws Exception {
        // The provider reads this folder at each query, so setting it before the calls is enough.
        ShadowEnvironment.setExternalStorageDirectory(folder.getRoot().toPath());
        String old = Channel.photo(folder.getRoot(), "Holiday/old.jpg", 8, 8).getPath();
        String mid = Channel.photo(folder.getRoot(), "Family/mid.jpg", 8, 8).getPath();
        String recent = Channel.photo(folder.getRoot(), "Holiday/recent.JPEG", 8, 8).getPath();
        // Explicit times fix the newest-first order as recent (1.2e12), mid, then old, whatever
        // order the files were written in.
        new File(old).setLastModified(1000000000000L);
        new File(mid).setLastModified(1100000000000L);
        new File(recent).setLastModified(1200000000000L);
        // Not an image extension, so the provider skips it. The extension check ignores case, so
        // recent.JPEG is indexed.
        Files.write(folder.getRoot().toPath().resolve("Holiday/notes.txt"), new byte[1]);
        MainActivity activity = Channel.start();

        // Albums are the photos' parent folder names, expected in name order and once each, even
        // though Holiday holds two photos.
        assertEquals(Arrays.asList("Family", "Holiday"), Channel.call(activity, "albums_get", null).value);
        // Only Holiday's photos, newest first; mid, in Family, is left out.
        assertEquals(Arrays.asList(recent, old), Channel.call(activity, "photos_get", "Holiday").value);
        assertEquals(Arrays.asList(recent, mid, old), Channel.call(activity, "photos_all_get", null).value);

        Channel.Reply reply = Channel.call(activity, "photos_get", null);
        // A null album name gets the argument error rather than an empty list.
        assertEquals("You have to pass a String argument into the native photos_get() function.", reply.value);
    }
}
