/*
 * Reads the secure setting that lists enabled accessibility services and looks for this app's
 * service in it; isServiceEnabled also requires that the service instance is live.
 */
package com.solvonex.translator.extracttranslate.floatball.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.solvonex.translator.extracttranslate.floatball.MyAccessibilityService;

/**
 * Whether the user has turned on the app's accessibility service, and the way to its settings.
 */
public class AccessibilityChecker {

    /** True when the system settings list the service as enabled. */
    public static boolean isAccessibilityEnabled(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // Null or empty means no accessibility service at all is enabled.
        if (TextUtils.isEmpty(enabled)) {
            return false;
        }
        ComponentName ours = new ComponentName(context, MyAccessibilityService.class);
        // The setting is a colon-separated list of flattened component names, e.g.
        // "a.b/.S:c.d/c.d.T"; unflattenFromString expands the short ".S" form, so equals compares
        // full class names.
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(enabled);
        for (String name : splitter) {
            ComponentName c = ComponentName.unflattenFromString(name);
            // ours.equals(null) is false, so an entry that does not parse is simply skipped.
            if (ours.equals(c)) {
                return true;
            }
        }
        return false;
    }

    /** True when the service is enabled and running, so its text nodes can be read. */
    public static boolean isServiceEnabled(Context context) {
        return isAccessibilityEnabled(context) && MyAccessibilityService.ServiceHolder.getInstance() != null;
    }

    public static void openAccessibilitySettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
