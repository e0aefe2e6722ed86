/*
 * A media provider used only by tests. register installs it under MediaStore's authority and
 * empties a static file list. add writes a real tiny PNG with a chosen timestamp and appends it to
 * the list. query answers every media query with one row per listed file. Because the list is
 * static, each test must call register before adding files.
 */
package com.melverix;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Plays the device's media store (the host's part): answers MediaStore's queries for real image files. */
public class FakeMediaStore extends ContentProvider {
    private static final List<File> FILES = new ArrayList<>();

    public static void register() {
        FILES.clear();
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Writes a small image at file, dated modified, and lists it. */
    public static File add(File file, long modified) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds a real 4x4 PNG, so anything that decodes it gets an image.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Sets the timestamp that query reports as DATE_ADDED.
        file.setLastModified(modified);
        FILES.add(file);
        return file;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (File file : FILES) {
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : projection) {
                switch (column) {
                    case MediaStore.MediaColumns.DATA: row.add(file.getAbsolutePath()); break;
                    // The bucket is the parent folder's name, so Camera/old.png and Trip/old.png
                    // fall into different albums.
                    case MediaStore.MediaColumns.BUCKET_DISPLAY_NAME: row.add(file.getParentFile().getName()); break;
                    case MediaStore.Files.FileColumns.MEDIA_TYPE: row.add(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE); break;
                    // DATE_ADDED is in seconds: a file modified at 5000 ms reports 5.
                    case MediaStore.MediaColumns.DATE_ADDED: row.add(file.lastModified() / 1000); break;
                    // Any other column, such as an id, gets the file's list position, so ids run
                    // 0, 1, 2. A File added twice gets its first position both times.
                    default: row.add(FILES.indexOf(file));
                }
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are not supported: insert returns null, and delete and update report no rows.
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
