/*
 * Keeps media-store rows in memory, keyed by an increasing id. insert copies the values and
 * returns the collection URI with the new id appended, getType gives the MIME type stored for an
 * id, and delete removes rows by file path. query and update do nothing.
 */
package com.dravoria.voicechanger;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The device's media store, as far as ManagerSound and RingtoneManager use it: rows kept by id.
 */
public class MediaProvider extends ContentProvider {
    final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    long lastId;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Ids start at 1 and are never reused, since lastId only grows.
        rows.put(++lastId, new ContentValues(values));
        return ContentUris.withAppendedId(uri, lastId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int before = rows.size();
        // Ignores selection and compares selectionArgs[0] with each row's DATA column; deleting a
        // path stored twice removes both rows and returns 2.
        rows.values().removeIf(row -> selectionArgs[0].equals(row.getAsString(MediaStore.MediaColumns.DATA)));
        return before - rows.size();
    }

    @Override
    public String getType(Uri uri) {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        // An id with no row gives null.
        return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
