/*
 * Device and package queries built on PackageManager, KeyguardManager and reflection, plus a
 * helper that sends the user to this app's Play Store listing. Lookups that fail fall back to
 * fixed defaults instead of throwing: false, an empty version name, or a version code of "-1".
 */
package com.solvonex.translator.util;

import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import java.lang.reflect.Method;

public class DeviceUtils {

    public static boolean isDeviceSecure(Context context) {
        // From API 16 the keyguard service reports lock security directly; older releases fall
        // back to the reflective LockPatternUtils check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            KeyguardManager keyguardManager = (KeyguardManager) com.facebook.i.f().getSystemService(Context.KEYGUARD_SERVICE);
            return keyguardManager.isKeyguardSecure();
        } else {
            return isLockPatternSecure(com.facebook.i.f());
        }

    }

    public static boolean isLockPatternSecure(Context context) {
        // Reflection reaches a hidden platform class; any failure, such as a missing class or
        // method, ends in the catch and yields false.
        try {
            Class<?> lockPatternUtilsClass = Class.forName("com.android.internal.widget.LockPatternUtils");
            Object lockPatternUtils = lockPatternUtilsClass.getConstructor(Context.class).newInstance(context);
            Method method = lockPatternUtilsClass.getMethod("isSecure");
            return (Boolean) method.invoke(lockPatternUtils);
        } catch (Exception e) {
        }
        return false;
    }



    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String versionName = "";

        try {
            // The version name stays empty when the app's own package info cannot be found.
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static String getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String versionCode = "-1";

        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // The int version code is turned into a string, e.g. 42 becomes "42".
            versionCode = packageInfo.versionCode + "";

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }





    public static void openAppStoreRating(final Context context) {
        final String packageName = context.getPackageName();

        // Nothing happens unless the app has a package name and the Play Store package is
        // installed.
        if (packageName == null || packageName.length() == 0 ||
                !isPackageInstalled(context, "com.android.vending")) {
            return;
        }
        // The market URI carries a URL-encoded utm_source referrer; the web fallback in
        // getStoreUrl uses the same one.
        Uri uri = Uri.parse("market://details?id=" + packageName + "&referrer=utm_source%3Ddialog_five");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        try {
            // resolveActivity avoids starting an intent no activity can handle; the catch covers a
            // start that still fails, retrying with the web store URL and showing a toast if that
            // also throws.
            if (goToMarket.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(goToMarket);
            }
        } catch (ActivityNotFoundException e) {
            try {
                goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(getStoreUrl(context)));
                if (goToMarket.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(goToMarket);
                }
            } catch (Exception e2) {
                Toast.makeText(context, "Sorry, a problem occur", Toast.LENGTH_LONG).show();
            }
        }
    }

    private static String getStoreUrl(Context context) {
        return "http://play.google.com/store/apps/details?id=" + context.getPackageName() + "&referrer=utm_source%3Ddialog_five";
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean found = true;
        // Null or empty names count as not installed; GET_UNINSTALLED_PACKAGES lets apps
        // uninstalled with their data kept still be found.
        if (packageName != null && !"".equals(packageName)) {
            try {
                PackageManager pm = context.getPackageManager();
                pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            } catch (PackageManager.NameNotFoundException e) {
                found = false;
            }
        } else {
            found = false;
        }
        return found;
    }


}
