/*
 * Opens the bundled savedprayers.db asset through AssetDBHelper.
 */
package com.lorlalix.pregnancyprayer2;

import android.content.Context;

public class DBHelperSave extends AssetDBHelper {

    public DBHelperSave(Context context) {
        super(context, "savedprayers.db");
    }
}
