package com.lorlalix.pregnancyprayer2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a database that ships, schema and all, as a file of the same name in assets. The asset is
 * copied into the app's database folder, so onCreate and onUpgrade have nothing to do.
 */
public abstract class AssetDBHelper extends SQLiteOpenHelper {

    Context mContext;
    String dbName;

    public AssetDBHelper(Context context, String name) {
        super(context, name, null, 1);
        mContext = context;
        dbName = name;
    }

    // copies the asset only when the device has no database file yet
    public void createDataBase(Context context) throws IOException {
        if (!context.getDatabasePath(dbName).exists()) {
            copyDataBase();
        }
    }

    /**
     * Replaces the device's file with the asset. The helper is closed first, which also closes a
     * database the caller still holds from getReadableDatabase.
     */
    public void copyDataBase() throws IOException {
        close();
        File dbFile = mContext.getDatabasePath(dbName);
        // removes the file together with any -journal, -wal and -shm files left beside it
        SQLiteDatabase.deleteDatabase(dbFile);
        dbFile.getParentFile().mkdirs();

        try (InputStream input = mContext.getAssets().open(dbName);
             OutputStream output = new FileOutputStream(dbFile)) {
            byte[] buffer = new byte[4096];
            int length;
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
