/*
 * Reports whether the current configuration asks for a night UI.
 */
package com.jalnenor.statement;

import android.content.Context;
import android.content.res.Configuration;

public class NightModeUtil {
    /**
     *@Description 判断是否处于黑暗模式
     */
    public static boolean isNightModeTheme(Context context){
        // Keeps only the night bits of uiMode. UI_MODE_NIGHT_UNDEFINED and any other value fall
        // through to false.
        int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO:// 亮色模式
                return false;
            case Configuration.UI_MODE_NIGHT_YES:// 黑暗模式
                return true;
        }
        return false;
    }
}
