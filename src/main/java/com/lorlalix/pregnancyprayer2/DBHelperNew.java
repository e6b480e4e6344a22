/*
 * Opens the bundled pregnancyprayernew.db asset through AssetDBHelper.
 */
package com.lorlalix.pregnancyprayer2;

import android.content.Context;

public class DBHelperNew extends AssetDBHelper {

    public DBHelperNew(Context context) {
        super(context, "pregnancyprayernew.db");
    }
}
