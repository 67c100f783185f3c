// Stand-in for the device's media store, the "media" content provider that
// MediaStore.Images.Media.EXTERNAL_CONTENT_URI reaches: at each query it indexes the image files
// under the external storage folder into an in-memory SQLite table and queries that table with the
// projection, selection, selection arguments and sort order it is given. Registered by the start
// and the tests as the device would (Robolectric.setupContentProvider).
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {

    private static final String TABLE = "images";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (" + MediaStore.Images.Media.DATA + " TEXT, "
                + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " TEXT, "
                + MediaStore.Images.Media.DATE_TAKEN + " INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Rebuilds the table from the files on disk at every query, whereas the platform's media
        // provider keeps an index that the media scanner updates.
        db.delete(TABLE, null, null);
        index(Environment.getExternalStorageDirectory());
        return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    private void index(File folder) {
        File[] files = folder.listFiles();
        if (files == null) return;
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (file.isDirectory()) {
                index(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                ContentValues row = new ContentValues();
                row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder.getName());
                row.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
                db.insert(TABLE, null, row);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // In this stub insert stores nothing and returns null, unlike the platform's provider,
        // which adds a row and returns its Uri.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
