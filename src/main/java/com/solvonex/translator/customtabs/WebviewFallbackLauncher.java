/*
 * Fallback that opens the URI in WebviewActivity, passing it as a string under the "extra.url" key
 * that the activity reads.
 */
package com.solvonex.translator.customtabs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class WebviewFallbackLauncher implements CustomTabsHelper.FallbackListener{
    @Override
    public void openUri(Activity activity, Uri uri) {
        Intent intent = new Intent(activity,WebviewActivity.class);
        intent.putExtra("extra.url",uri.toString());
        activity.startActivity(intent);
    }
}
