/*
 * Opens a URL in a Custom Tabs browser when a package that provides Custom Tabs is found, and
 * otherwise passes it to a caller-supplied fallback. Instances also hold a client and hand out one
 * session that is created lazily from it.
 */
package com.solvonex.translator.customtabs;

import android.app.Activity;
import android.net.Uri;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsSession;

import com.solvonex.translator.customtabs.shared.CustomTabsPackageResolver;

public class CustomTabsHelper {
    private CustomTabsSession session;
    private CustomTabsClient client;

    /**
     * When the resolver returns null, the URL goes to the fallback listener; if that listener is
     * also null, nothing is opened and no error is raised.
     */
    public static void launchCustomTab(Activity activity, CustomTabsIntent intent, Uri url, FallbackListener fallbackListener) {
        String packageName = CustomTabsPackageResolver.resolvePackage(activity);
        if (packageName == null) {
            if (fallbackListener != null) {
                fallbackListener.openUri(activity, url);
            }
        } else {
            // Pinning the intent to the resolved package makes launchUrl open that package
            // directly instead of letting the system pick a handler.
            intent.intent.setPackage(packageName);
            intent.launchUrl(activity, url);
        }

    }

    /**
     * The cached session is cleared whenever no client is held, and otherwise is created at most
     * once. Repeated calls return the same session until the client becomes null.
     */
    public CustomTabsSession getSession() {
        if (client == null) {
            session = null;
        } else if (session == null) {
            session = client.newSession(null);
        }
        return session;
    }

    public void setConnectionCallback(ConnectionCallback connectionCallback) {
        this.connectionCallback = connectionCallback;
    }

    private ConnectionCallback connectionCallback;

    public interface  ConnectionCallback{

    }
    public interface FallbackListener{
        void openUri(Activity activity, Uri uri);
    }
}
