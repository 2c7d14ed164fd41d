/*
 * Reads and writes app-wide flags, counters, timestamps and strings in the private
 * SharedPreferences file translate_sp. That file is fetched through App.getInstance() on every
 * call, so App must be initialized before any method runs. Each getter supplies its own default,
 * which callers see until the matching setter has run. The defaults differ by key, for example
 * true for the first-launch flag and false for offline mode. Setters queue writes with apply,
 * except setMiniTranslateStatus, which uses commit. formatDayHour is the one member that touches
 * no preferences.
 */
package com.solvonex.translator.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvonex.translator.App;

import java.text.SimpleDateFormat;

public class AppSettings {

    /**
     * Looks the file up by name on each call. The framework hands back the same SharedPreferences
     * object for a name within a process, so a write from any method here is visible to reads from
     * every other.
     */
    public static SharedPreferences getPreferences() {
        return App.getInstance().getSharedPreferences("translate_sp", Context.MODE_PRIVATE);
    }

    /**
     * Pairs with isFirstLaunch: the flag reads true until this method stores false, and nothing in
     * this class sets it back to true.
     */
    public static void markFirstLaunchDone() {
        getPreferences().edit().putBoolean("first", false).apply();
    }

    public static boolean isFirstLaunch() {
        return getPreferences().getBoolean("first", true);
    }

    public static void setRealTimeTranslate(boolean isRealTimeTranslate) {
        getPreferences().edit().putBoolean("real_time_translate", isRealTimeTranslate).apply();
    }

    /**
     * Reads as on when never set, unlike isOffLineEnable, which reads as off.
     */
    public static boolean isRealTimeTranslate() {
        return getPreferences().getBoolean("real_time_translate", true);
    }

    public static void setOffLineEnable(boolean isOffLineEnable) {
        getPreferences().edit().putBoolean("off_line_enable", isOffLineEnable).apply();
    }

    public static boolean isOffLineEnable() {
        return getPreferences().getBoolean("off_line_enable", false);
    }

    /**
     * Defaults to true, and this class has no setter for copy_to_translate.
     */
    public static boolean isCopyToTranslate() {
        return getPreferences().getBoolean("copy_to_translate", true);
    }

    public static void setFloatWindow(boolean isFloatWindow) {
        getPreferences().edit().putBoolean("floatWindow", isFloatWindow).apply();
    }

    public static void setMessage(String message) {
        getPreferences().edit().putString("message", message).apply();
    }

    public static String getMessage() {
        // Returns an empty string, not null, when no message has been stored.
        return getPreferences().getString("message", "");
    }

    public static void setLock(boolean isLock) {
        getPreferences().edit().putBoolean("lock", isLock).apply();
    }

    public static void setResetPage(boolean isResetPage) {
        getPreferences().edit().putBoolean("reset_page", isResetPage).apply();
    }

    public static void setSpecialConfig(String specialConfig) {
        getPreferences().edit().putString("special_config", specialConfig).apply();
    }

    public static String getSpecialConfig() {
        return getPreferences().getString("special_config", "");
    }

    public static long getLastShowNotificationTime() {
        return getPreferences().getLong("last_show_notifivaton_time", 0);
    }

    public static void setLastShowNotificationTime(long lastShowNotificationTime) {
        getPreferences().edit().putLong("last_show_notifivaton_time", lastShowNotificationTime).apply();
    }

    public static boolean isRemindWord() {
        return getPreferences().getBoolean("is_remind_word", true);
    }

    /**
     * Uses the default time zone and locale to format a two-digit day of month, a dash and the
     * 24-hour hour, so day 5 at 14:30 gives "05-14". A new formatter is built on each call so that
     * no SimpleDateFormat, which isn't thread-safe, is shared between callers.
     */
    public static String formatDayHour(long dayHour) {
        SimpleDateFormat format = new SimpleDateFormat("dd-HH");
        return format.format(dayHour);
    }

    public static int getLastPushMessageId() {
        // Returns -1 until an id has been stored.
        return getPreferences().getInt("last_push_message_id", -1);
    }

    public static void setLastPushMessageId(String id) {
        // Throws NumberFormatException for null or non-numeric text such as "12a", and then
        // nothing is written; "42" stores the int 42.
        int messageId = Integer.parseInt(id);
        getPreferences().edit().putInt("last_push_message_id", messageId).apply();
    }

    public static String getPushMessageShowType() {
        // Unlike the other string getters, this one defaults to null, so callers must handle a
        // missing value.
        return getPreferences().getString("push_message_show_type", null);
    }

    public static void setPushMessageShowType(String showType) {
        getPreferences().edit().putString("push_message_show_type", showType).apply();
    }

    public static int getPushMessageShowDelay() {
        // Reads as 0 when never set; the unit is whatever the caller stored.
        return getPreferences().getInt("push_message_show_delay", 0);
    }

    public static void setPushMessageShowDelay(int delay) {
        getPreferences().edit().putInt("push_message_show_delay", delay).apply();
    }

    public static void setUserCountry(String country) {
        getPreferences().edit().putString("user_country", country).apply();
    }

    public static String getUserCountry() {
        return getPreferences().getString("user_country", "");
    }

    public static void setLastOpenWordWindowWhenLockScreenClosed(long time) {
        getPreferences().edit().putLong("last_open_word_window_when_lock_screen_closed", time).apply();
    }

    public static long getLastOpenWordWindowWhenLockScreenClosed() {
        return getPreferences().getLong("last_open_word_window_when_lock_screen_closed", 0);
    }

    public static int getLocalWindowShowDay() {
        // Reads as -1 when unset, and this class has no setter for the key.
        return getPreferences().getInt("local_window_show_day", -1);
    }

    public static void setFloatPointShowAdCount(int count) {
        getPreferences().edit().putInt("float_point_show_ad_count", count).apply();
    }

    public static int getFloatPointShowAdCount() {
        return getPreferences().getInt("float_point_show_ad_count", 0);
    }

    public static void setInstallTime(long time) {
        getPreferences().edit().putLong("install_time", time).apply();
    }

    public static long getInstallTime() {
        return getPreferences().getLong("install_time", 0);
    }

    public static void setUserSingleId(String userSingleId) {
        getPreferences().edit().putString("user_single_id", userSingleId).apply();
    }

    public static String getUserSingleId() {
        return getPreferences().getString("user_single_id", "");
    }

    /**
     * Writes an int under a key the caller chooses, in the same file as the named settings, so a
     * key equal to one of them, such as today_translate_count, overwrites that setting.
     */
    public static void setIntByKey(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static int getIntByKey(String key) {
        // A missing key reads as 0, which can't be told apart from a stored 0.
        return getPreferences().getInt(key, 0);
    }

    public static void setFirstEnterDay(int day) {
        getPreferences().edit().putInt("first_enter_day", day).apply();
    }

    public static void setShowFiveStar(boolean isShowFiveStar) {
        getPreferences().edit().putBoolean("is_show_five_star", isShowFiveStar).apply();
    }

    public static boolean isShowFiveStar() {
        return getPreferences().getBoolean("is_show_five_star", true);
    }

    public static void setLastNetNotificationTime(long lastNetNotificationTime) {
        getPreferences().edit().putLong("LAST_NET_NATIFICATION_TIME", lastNetNotificationTime).apply();
    }

    public static long getLastNetNotificationTime() {
        return getPreferences().getLong("LAST_NET_NATIFICATION_TIME", 0);
    }

    /**
     * The count and the day it belongs to are kept under separate keys. This class never compares
     * or resets them, so the caller must keep them consistent.
     */
    public static void setTodayTranslateCount(int translateCount) {
        getPreferences().edit().putInt("today_translate_count", translateCount).apply();
    }

    public static int getTodayTranslateCount() {
        return getPreferences().getInt("today_translate_count", 0);
    }

    public static void setTodayTranslateCountDay(int day) {
        getPreferences().edit().putInt("today_translate_count_day", day).apply();
    }

    public static int getTodayTranslateCountDay() {
        return getPreferences().getInt("today_translate_count_day", 0);
    }

    public static void setTranslateSummaryWindowShowDay(int day) {
        getPreferences().edit().putInt("TRANSLATE_SUMMARY_WINDOW_SHOW_DAY", day).apply();
    }

    public static int getTranslateSummaryWindowShowDay() {
        return getPreferences().getInt("TRANSLATE_SUMMARY_WINDOW_SHOW_DAY", 0);
    }

    public static void setExtractWordYourLanguage(String language) {
        getPreferences().edit().putString("extract_word_your_language", language).apply();
    }

    public static String getExtractWordYourLanguage() {
        return getPreferences().getString("extract_word_your_language", "");
    }

    public static void setExtractWordYourFriendLanguage(String language) {
        getPreferences().edit().putString("extract_word_your_friend_language", language).apply();
    }

    public static String getExtractWordYourFriendLanguage() {
        return getPreferences().getString("extract_word_your_friend_language", "");
    }

    public static void setNewUserGuide(boolean newUserGuide) {
        getPreferences().edit().putBoolean("new_user_guide", newUserGuide).apply();
    }

    public static boolean isNewUserGuide() {
        return getPreferences().getBoolean("new_user_guide", true);
    }

    public static void setMiniTranslateStatus(boolean status) {
        // commit writes to disk synchronously on the calling thread, unlike the apply used by the
        // other setters, and its boolean result is discarded.
        getPreferences().edit().putBoolean("mini_translate_status", status).commit();
    }

    public static boolean isMiniTranslateStatus() {
        // Defaults to true when never set, as do isNewUserGuide and isShowFiveStar.
        return getPreferences().getBoolean("mini_translate_status", true);
    }
}
