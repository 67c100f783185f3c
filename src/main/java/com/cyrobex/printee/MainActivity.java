/*
 * Connects a Flutter UI to Android photo storage over one method channel. Each incoming call is
 * matched by name, its single String argument is checked, and the reply is built from MediaStore
 * queries, a file read or EXIF data. The query helpers return file paths from the DATA column, and
 * the Dart side can pass those paths back to the size, bytes and date calls. Names not matched
 * here go to PureBlackMethodHandler, and the channel answers notImplemented only when that handler
 * declines. Every branch here does its work synchronously before it replies.
 */
package com.cyrobex.printee;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;

import com.cyrobex.printee.pureblack.PureBlackMethodHandler;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MainActivity extends FlutterActivity {

    // Root of the external storage.
    private final String storageDir = Environment.getExternalStorageDirectory().toString();

    public MainActivity() {
        // storageDir is already assigned here, because field initializers run before the
        // constructor body.
        pathHash(storageDir);
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        // Calling the superclass first keeps the default engine setup in place before the channel
        // is added.
        super.configureFlutterEngine(flutterEngine);
        BinaryMessenger messenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        // The Dart side must use exactly this channel name, or its calls never reach this handler.
        MethodChannel methodChannel = new MethodChannel(messenger, "printee_app.cyrobex.com/native");
        methodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
                if ("custom_non_c_native_method".equals(call.method)) {
                    // no reply is sent for this method
                } else if ("photo_size_get".equals(call.method)) {
                    // A missing argument, or one that is not a String such as a number or a map,
                    // becomes null here, so all of them get the same error reply.
                    String path = call.arguments instanceof String ? (String) call.arguments : null;
                    if (path == null) {
                        // The text is passed in the error-code slot, with a null message and null
                        // details, so the Dart side sees it as the error code.
                        result.error("You have to pass a String argument into the native photo_size_get() function.", null, null);
                        return;
                    }
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // With this flag set, decodeFile only reads the header and fills outWidth and
                    // outHeight, without allocating pixels.
                    opts.inJustDecodeBounds = true;
                    // The returned bitmap is null in bounds-only mode, so only the options object
                    // carries the result; for a file that cannot be decoded, both sizes are -1.
                    BitmapFactory.decodeFile(path, opts);
                    ExifInterface exif;
                    try {
                        exif = new ExifInterface(path);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                    // rotation as a number of quarter turns
                    int quarterTurns;
                    // getRotationDegrees turns the EXIF orientation tag into degrees; for example,
                    // orientation 6 gives 90 and so 1 quarter turn, and any value outside
                    // 90/180/270 counts as 0.
                    switch (exif.getRotationDegrees()) {
                        case 90:
                            quarterTurns = 1;
                            break;
                        case 180:
                            quarterTurns = 2;
                            break;
                        case 270:
                            quarterTurns = 3;
                            break;
                        default:
                            quarterTurns = 0;
                    }
                    // Width and height are the stored pixel sizes before rotation, so a 4000x3000
                    // file tagged 90 degrees replies [4000, 3000, 1], and its displayed size is
                    // 3000x4000 because an odd turn count swaps the axes.
                    result.success(Arrays.asList(opts.outWidth, opts.outHeight, quarterTurns));
                } else if ("photo_bytes_get".equals(call.method)) {
                    String path = call.arguments instanceof String ? (String) call.arguments : null;
                    if (path == null) {
                        result.error("You have to pass a String argument into the native photo_bytes_get() function.", null, null);
                        return;
                    }
                    // A null here means the file could not be opened or read.
                    byte[] bytes = readPhotoBytes(MainActivity.this, path);
                    if (bytes == null) {
                        result.error("Error occurred reading image bytes.", null, null);
                        return;
                    }
                    result.success(bytes);
                } else if ("photo_date_get".equals(call.method)) {
                    String path = call.arguments instanceof String ? (String) call.arguments : null;
                    if (path == null) {
                        result.error("You have to pass a String argument into the native photo_date_get() function.", null, null);
                        return;
                    }
                    // The reply is a two-element list whose first entry is null when the photo has
                    // no EXIF DateTime tag.
                    result.success(readPhotoDate(MainActivity.this, path));
                } else if ("albums_get".equals(call.method)) {
                    result.success(getAlbumNames(MainActivity.this));
                } else if ("photos_get".equals(call.method)) {
                    String album = call.arguments instanceof String ? (String) call.arguments : null;
                    if (album == null) {
                        result.error("You have to pass a String argument into the native photos_get() function.", null, null);
                        return;
                    }
                    // The album name must equal a BUCKET_DISPLAY_NAME value exactly, or the reply
                    // is an empty list.
                    result.success(queryAlbumPhotos(MainActivity.this, album));
                } else if ("photos_all_get".equals(call.method)) {
                    result.success(queryAllPhotos(MainActivity.this));
                } else {
                    // handleCall returns true once it has replied or has scheduled a reply, so
                    // notImplemented is sent only for names that neither handler knows, and no
                    // Result is answered twice.
                    if (!PureBlackMethodHandler.handleCall(call, result)) {
                        result.notImplemented();
                    }
                }
            }
        });
    }

    /**
     * Lists the file path of every image in external MediaStore, newest DATE_TAKEN first, and
     * returns an empty list when the query yields no cursor or no rows.
     */
    private List<String> queryAllPhotos(Context context) {
        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC";

        ContentResolver resolver = context.getContentResolver();
        // A null projection fetches every column, even though only DATA is read below.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);

        List<String> items = new ArrayList<>();

        if (cursor != null) {
            // moveToFirst is false for zero rows, which skips the do-while loop; the loop needs
            // that first positioning because it reads before it advances.
            if (cursor.moveToFirst()) {
                int dataCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                do {
                    items.add(cursor.getString(dataCol));
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return items;
    }

    /**
     * Works like queryAllPhotos, but keeps only images whose bucket display name equals album.
     */
    private List<String> queryAlbumPhotos(Context context, String album) {
        String[] projection = null;
        String selection = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " = ?";
        // The name is bound to the ? placeholder, so quotes or other SQL characters in an album
        // name need no escaping.
        String[] selectionArgs = {album};
        String sortOrder = MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC";

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);

        List<String> items = new ArrayList<>();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int dataCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                do {
                    items.add(cursor.getString(dataCol));
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return items;
    }

    /**
     * Lower-casing before hashing makes paths that differ only in case collide on purpose; for
     * example, both "/A" and "/a" return "1554" (47*31+97).
     */
    public String pathHash(String path) {
        return String.valueOf(path.toLowerCase().hashCode());
    }

    public byte[] readPhotoBytes(Context context, String path) {
        File photo = new File(path);

        // The buffer is sized from File.length, which is 0 for a missing file; the open below then
        // fails with FileNotFoundException.
        byte[] bytes = new byte[(int) photo.length()];

        // try-with-resources closes the stream on both the success path and the IOException path,
        // and any IOException makes the method return null.
        try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(photo))) {
            buf.read(bytes, 0, bytes.length);
        } catch (IOException e) {
            return null;
        }

        return bytes;
    }

    /**
     * Collects each distinct bucket display name across external images, in ascending name order,
     * for the albums_get reply.
     */
    public List<String> getAlbumNames(Context context) {
        String[] projection = {MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " ASC";

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);

        List<String> items = new ArrayList<>();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int albumCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

                do {
                    // A null bucket name is compared like any other value by ArrayList.contains,
                    // so it also appears at most once.
                    String album = cursor.getString(albumCol);

                    if (!items.contains(album)) items.add(album); // push only unique values
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return items;
    }

    public List<String> readPhotoDate(Context context, String path) {
        ExifInterface exif;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // The second entry is File.lastModified in milliseconds since the epoch, turned into a
        // String.
        return Arrays.asList(exif.getAttribute(ExifInterface.TAG_DATETIME), String.valueOf(new File(path).lastModified()));
    }
}
