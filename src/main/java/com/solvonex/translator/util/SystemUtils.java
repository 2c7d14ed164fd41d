/*
 * Static helpers with no shared state except maxThreads, which is computed once when the class
 * loads. The keyboard helpers go through the InputMethodManager of the view's context. The rest
 * build strings from the clock, the default locale, build information or a random source.
 */
package com.solvonex.translator.util;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class SystemUtils {
    
    /**
     * Fixed when the class initializes; later calls to clampThreadCount don't change it.
     */
    public static final int maxThreads = defaultThreadCount();

    public static int defaultThreadCount() {
        return clampThreadCount(8);
    }


    public static int clampThreadCount(int maxThreads) {

        // Twice the processor count plus one, capped at maxThreads. For example, 2 processors give
        // 5, and 4 give 9, which the default cap cuts to 8.
        int candidate = Runtime.getRuntime().availableProcessors() * 2 + 1;
        return candidate <= maxThreads ? candidate : maxThreads;
    }

    public static void hideKeyboard(View view) {

        // A null view or context makes both keyboard helpers do nothing.
        if (view != null && view.getContext() != null) {

            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        }

    }

    public static void showKeyboard(final View view) {

        if (view != null && view.getContext() != null) {

            final InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            // showSoftInput acts on a focused view, so focus is requested first and the show
            // request is posted to the view 200 ms later. SHOW_FORCED keeps the keyboard up until
            // it is hidden explicitly.
            view.requestFocus();

            view.postDelayed(new Runnable() {

                @Override
                public void run() {

                    imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);

                }
            }, 200);

        }

    }


    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        return language;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getCurrentTimeString() {
        Calendar calendar = Calendar.getInstance();
        // Formats with the device's default time zone and locale, to the minute.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String timeString = simpleDateFormat.format(calendar.getTime());
        return timeString;
    }

    public static String randomString(int n) {
        Random random = new Random();
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < n; i++) {
            // Each position is a lowercase letter, a digit or an uppercase letter with equal
            // chance. The final lowercasing folds the uppercase letters down, so the output holds
            // only a to z and 0 to 9, and n of 0 or less gives an empty string.
            int t = random.nextInt(3);
            switch (t) {
                case 0:
                    // 97 plus round(random * 25) covers a to z, and the rounding makes a and z
                    // half as likely as the other letters.
                    stringBuffer.append(String.valueOf((char)(97 + Math.round(Math.random()*25))));
                    break;
                case 1:
                    stringBuffer.append(String.valueOf(new Random().nextInt(10)));
                    break;
                case 2:
                    stringBuffer.append(String.valueOf((char)(65 + Math.round(Math.random()*25))));
                    break;
            }
        }
        return stringBuffer.toString().toLowerCase(Locale.US);
    }

}
