// Plain stand-in for the ads plugin's own ad screen; nothing starts it.
package com.bestgo.adsplugin.ads.activity;

import android.app.Activity;

public class RecommendAdActivity extends Activity {
}
