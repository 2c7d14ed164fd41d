/*
 * Lists the activities that open a web link, checks each one for a custom tabs service, and
 * prefers the package the system would open by default.
 */
package com.solvonex.translator.customtabs.shared;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsService;

import java.util.List;

/**
 * Finds a browser that serves custom tabs: the default browser when it does, else the first one
 * that does, else null.
 */
public class CustomTabsPackageResolver {

    public static String resolvePackage(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        // Any http URL works here; it only asks which apps handle web links.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        ResolveInfo defaultInfo = pm.resolveActivity(view, 0);
        // This is null when nothing resolves, and then the loop can only return the first capable
        // browser.
        String defaultPackage = defaultInfo != null && defaultInfo.activityInfo != null ? defaultInfo.activityInfo.packageName : null;
        List<ResolveInfo> browsers = pm.queryIntentActivities(view, 0);
        String first = null;
        for (ResolveInfo info : browsers) {
            Intent service = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            service.setPackage(info.activityInfo.packageName);
            // A browser without the custom tabs service is skipped, even when it is the default.
            if (pm.resolveService(service, 0) != null) {
                if (info.activityInfo.packageName.equals(defaultPackage)) {
                    return defaultPackage;
                }
                if (first == null) {
                    first = info.activityInfo.packageName;
                }
            }
        }
        return first;
    }
}
