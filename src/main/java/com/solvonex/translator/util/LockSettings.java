/*
 * Stores the selected and next theme ids as strings in a separate private preferences file named
 * lock, and each setter writes with a blocking commit. The key names are public static fields that
 * aren't final, so reassigning one changes the key that every later call reads and writes.
 */
package com.solvonex.translator.util;

import android.content.Context;
import android.content.SharedPreferences;

public class LockSettings {

    public static String lastTimeScreenKey = "LAST_TIME_SCREEN";

    public static String selectThemeIdKey = "SELECT_THEME_ID";

    public static String nextThemeIdKey = "NEXT_THEME_ID";

    public static String jsonDownOkKey = "json_down_ok";

    /**
     * commit finishes the disk write before returning, so this should not be called where blocking
     * is a problem.
     */
    public static void setSelectThemeId(Context context, String selectThemeId) {
        SharedPreferences preferences = context.getSharedPreferences("lock", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(selectThemeIdKey, selectThemeId);
        editor.commit();
    }

    /**
     * Returns an empty string when no theme id has been stored.
     */
    public static String getSelectThemeId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("lock", Context.MODE_PRIVATE);
        String selectThemeId = preferences.getString(selectThemeIdKey, "");
        return selectThemeId;
    }

    public static void setNextThemeId(Context context, String nextThemeId) {
        SharedPreferences preferences = context.getSharedPreferences("lock", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(nextThemeIdKey, nextThemeId);
        editor.commit();
    }

    /**
     * Reads back what setNextThemeId stored, or an empty string when nothing has been stored.
     */
    public static String getNextThemeId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("lock", Context.MODE_PRIVATE);
        String nextThemeId = preferences.getString(nextThemeIdKey, "");
        return nextThemeId;
    }

}
