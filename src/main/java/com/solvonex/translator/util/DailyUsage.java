/*
 * Keeps a per-day usage count in AppSettings keyed by day of year: recording adds one or restarts
 * at 1 on a new day, and reading resets the count to 0 when the stored day differs.
 */
package com.solvonex.translator.util;

import android.content.Context;

import java.util.Calendar;

public class DailyUsage {
    //记录当天的翻译次数
    public static void recordDailyUse(Context context){
        //记录用户使用次数（当天）
        int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // Only the day number is stored, with no year.
        if (dayOfYear == AppSettings.getTodayTranslateCountDay()){
            AppSettings.setTodayTranslateCount(AppSettings.getTodayTranslateCount()+1);
            AppSettings.setTodayTranslateCountDay(dayOfYear);
        }else{
            AppSettings.setTodayTranslateCount(1);
            AppSettings.setTodayTranslateCountDay(dayOfYear);
        }

    }

    public static int getTodayUseCount(){
        //获取用户使用次数（当天），跨天则清零
        int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (dayOfYear != AppSettings.getTodayTranslateCountDay()){
            AppSettings.setTodayTranslateCount(0);
            AppSettings.setTodayTranslateCountDay(dayOfYear);
        }
        return AppSettings.getTodayTranslateCount();
    }
}
