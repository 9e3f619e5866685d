/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves: created with the
 * application (declared in the manifest), it lets GTServiceManager.context follow the activities
 * from the start. It serves no data.
 */
package com.igexin.sdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class GTInitProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        GTServiceManager.attach(getContext().getApplicationContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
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
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
