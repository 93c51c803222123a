// Stand-in for the device's media store (content authority "media"), which Robolectric does not have.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * Holds the rows in an in-memory SQLite db. Images (MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
 * content://media/external/images/media) are filled once from a folder of picture files: every
 * picture under it is a row, its bucket is the folder that holds it. Videos
 * (content://media/external/video/media) take inserts and deletes. Queries hand selection and
 * sort order to SQLite; the table is the uri's second path segment ("images" or "video").
 */
public class MediaStoreStub extends ContentProvider {
    public SQLiteDatabase db;

    /** Registers a media store for authority "media" with the pictures under folder. */
    public static MediaStoreStub register(File folder) {
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        MediaStoreStub stub = Robolectric.buildContentProvider(MediaStoreStub.class).create(info).get();
        stub.scan(folder);
        return stub;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT, _data TEXT,"
                + " bucket_id INTEGER, bucket_display_name TEXT, date_added INTEGER)");
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, mime_type TEXT, _data TEXT)");
        return true;
    }

    public void scan(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
            } else if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png|webp|gif|bmp)")) {
                ContentValues row = new ContentValues();
                row.put("_display_name", file.getName());
                row.put("_data", file.getAbsolutePath());
                row.put("bucket_id", folder.getAbsolutePath().toLowerCase().hashCode());
                row.put("bucket_display_name", folder.getName());
                row.put("date_added", file.lastModified() / 1000);
                db.insert("images", null, row);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(uri.getPathSegments().get(1), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(1), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(uri.getPathSegments().get(1), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app makes no updates");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
