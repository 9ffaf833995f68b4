/*
 * Keeps media rows in two maps that share one id: insert picks image or video from the URI text,
 * takes the next id and names a file under the cache folder. openFile opens that file, and query
 * returns either one row's file path or the id and type of every row whose type appears in the
 * selection. onCreate must run before any insert so that folder is set. getType returns null, and
 * delete and update change nothing and return 0.
 */
package com.mirabex.tunekast3.activities;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

/**
 * The device's media store, for tests: rows of images (media type 1) and videos (3) kept as files
 * in a folder.
 */
public class MediaStoreProvider extends ContentProvider {
    /**
     * Both maps are filled only by add and use the same ids, and TreeMap keeps them ascending, so
     * query lists rows in insertion order.
     */
    final Map<Long, Integer> types = new TreeMap<>();
    final Map<Long, File> files = new TreeMap<>();
    File folder;

    @Override
    public boolean onCreate() {
        folder = new File(getContext().getCacheDir(), "media");
        folder.mkdirs();
        return true;
    }

    /**
     * The id is the row count plus one, so the first row gets 1; after two adds, add(3, ".mp4")
     * gives id 3 and file "3.mp4". Nothing removes rows, so ids are never reused. Only the name is
     * recorded here, and the file appears once it is opened in a creating mode such as "w".
     */
    long add(int type, String extension) {
        long id = types.size() + 1;
        types.put(id, type);
        files.put(id, new File(folder, id + extension));
        return id;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Any URI whose text contains "/video/" makes a video row (type 3, .mp4); every other URI
        // makes an image row (type 1, .jpg).
        boolean video = uri.toString().contains("/video/");
        return ContentUris.withAppendedId(uri, add(video ? 3 : 1, video ? ".mp4" : ".jpg"));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        return ParcelFileDescriptor.open(files.get(ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String last = uri.getLastPathSegment();
        // A numeric last segment is a single-item URI, answered with one DATA column holding that
        // row's file path.
        if (last.matches("\\d+")) {
            MatrixCursor row = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            row.addRow(new Object[]{files.get(Long.parseLong(last)).getPath()});
            return row;
        }
        // Each row carries the id then the type, so the projection must name exactly two columns
        // in that order.
        MatrixCursor rows = new MatrixCursor(projection);
        for (Map.Entry<Long, Integer> entry : types.entrySet()) {
            // Matching is by substring: a selection of "media_type=3" picks the video rows, and
            // one naming both "=1" and "=3" picks all rows.
            if (selection.contains("=" + entry.getValue())) {
                rows.addRow(new Object[]{entry.getKey(), entry.getValue()});
            }
        }
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
