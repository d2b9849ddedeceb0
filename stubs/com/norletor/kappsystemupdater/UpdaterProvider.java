/*
 * Stand-in for the system updater's content provider (the system updater app is not here),
 * authority com.norletor.kappsystemupdater.updater_provider. It keeps the values that the last
 * update of each path wrote, with their types, answers a query of that path with them as one row
 * (no row when nothing was written), and notifies the path's Uri on each update.
 */
package com.norletor.kappsystemupdater;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class UpdaterProvider extends ContentProvider {

    public static final String AUTHORITY = "com.norletor.kappsystemupdater.updater_provider";

    private final Map<String, ContentValues> rows = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ContentValues row;
        synchronized (rows) {
            row = rows.get(uri.getPath());
        }
        if (row == null) {
            return new MatrixCursor(new String[0]);
        }
        String[] columns = row.keySet().toArray(new String[0]);
        Object[] values = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            values[i] = row.get(columns[i]);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        cursor.addRow(values);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        synchronized (rows) {
            rows.put(uri.getPath(), new ContentValues(values));
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
