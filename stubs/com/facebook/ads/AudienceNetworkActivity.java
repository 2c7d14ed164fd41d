// Plain stand-in for Facebook Audience Network's ad screen; nothing starts it.
package com.facebook.ads;

import android.app.Activity;

public class AudienceNetworkActivity extends Activity {
}
