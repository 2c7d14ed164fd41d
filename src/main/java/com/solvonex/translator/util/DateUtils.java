package com.solvonex.translator.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    /**
     * SimpleDateFormat holds mutable state, so these shared instances must not be used from two
     * threads at the same time.
     */
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * 判断当前日期是否是安装当天
     */
    public static boolean isSameDayAsInstall() {
        boolean is_same_day = false;
        // Compares the calendar day, year included, in Los Angeles time. For example, an install on
        // 3 March checked on 3 April returns false. On a match, the current day of the month is
        // also stored.
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("America/Los_Angeles"), Locale.US);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        int currentDate = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
        calendar.setTimeInMillis(AppSettings.getInstallTime());

        int lockScreenInstallDay = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
        if (currentDate == lockScreenInstallDay) {
            is_same_day = true;
            AppSettings.setFirstEnterDay(currentDay);
        }
        return is_same_day;
    }
}
