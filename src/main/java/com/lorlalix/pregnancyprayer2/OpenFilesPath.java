/*
 * A file: Uri yields its own path; a content: Uri is queried for the MediaStore DATA column of its
 * first row. Any other scheme, a null cursor or an empty result gives null.
 */
package com.lorlalix.pregnancyprayer2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a file: or content: Uri into a file system path.
 */
public class OpenFilesPath {

    public String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }

        String path = null;
        if ("content".equals(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Throws IllegalArgumentException when the provider's result has no DATA
                    // column.
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
                cursor.close();
            }
        }
        return path;
    }
}
