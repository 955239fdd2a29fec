/*
 * Reads the is_tablet boolean resource to tell tablet configurations from phone ones.
 */
package com.jalnenor.statement;

import android.content.Context;

public class TabUtil {
    public static boolean isTab(Context context) {
        return context.getResources().getBoolean(R.bool.is_tablet);
    }
}
