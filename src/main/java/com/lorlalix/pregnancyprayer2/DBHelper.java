/*
 * Opens the bundled pregnancyprayer.db asset through AssetDBHelper.
 */
package com.lorlalix.pregnancyprayer2;

import android.content.Context;

public class DBHelper extends AssetDBHelper {

    public DBHelper(Context context) {
        super(context, "pregnancyprayer.db");
    }
}
