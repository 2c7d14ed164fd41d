/*
 * Tracks when the app enters and leaves the foreground by counting activities between their start
 * and stop callbacks, and exposes the result through a static flag. On each entry into the
 * foreground, unless the first activity started is one of the excluded screens, adCounter is
 * raised and a full-screen ad may follow. isAdAllowed applies the frequency held in the fifth
 * entry of the special config. When that yields false, the foreground_count value is applied
 * instead. showFullScreenAd shows a prompt dialog, shows the ad after one second and logs an event
 * either way.
 */
package com.solvonex.translator.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bestgo.adsplugin.ads.a_2;
import com.bestgo.adsplugin.ads.activity.RecommendAdActivity;
import com.bestgo.adsplugin.ads.c.d;
import com.bestgo.adsplugin.ads.f;
import com.facebook.ads.AudienceNetworkActivity;
import com.solvonex.translator.FirebaseEventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.ui.activity.AccessibilityRequestDialogActivity;
import com.solvonex.translator.ui.activity.ExitAppActivity;
import com.solvonex.translator.ui.activity.FloatTranslateWindowNewActivity;
import com.solvonex.translator.ui.activity.FullScreenActivity;
import com.solvonex.translator.ui.activity.PermissionGuideActivity;
import com.solvonex.translator.ui.activity.WelcomeActivity;
import com.solvonex.translator.ui.activity.WindowWordActivity;
import com.solvonex.translator.util.AdsHelper;
import com.solvonex.translator.util.AppSettings;
import com.solvonex.translator.view.AdPromptDialog;

public class ForegroundAdCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Number of activities that are started and not yet stopped. Zero means no activity is
     * visible.
     */
    private int startedCount = 0;
    /**
     * Counts foreground entries that passed the exclusion list. It is lowered again when no ad was
     * available, so a missed ad does not use up a frequency slot.
     */
    private int adCounter = 0;
    /**
     * Static so that isAppInForeground can be read without holding this instance.
     */
    private static boolean inForeground = false;
    /**
     * Set when the last activity stopped only to be recreated, as on rotation: the start of its
     * new instance is not an entry into the foreground.
     */
    private boolean changingConfigurations = false;
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(final Activity activity) {
        a_2 mgr = a_2.a(activity);
        String frequency = mgr.a("foreground_count", "3");
        // An entry into the foreground is a start while no activity is started, unless the
        // previous stop was a configuration change such as a rotation.
        if (startedCount == 0 && !changingConfigurations) {
            inForeground = true;

            // Starts of the listed screens never lead to an ad. The same list is checked again
            // inside isAdAllowed.
            if (!(activity instanceof WelcomeActivity) && !(activity instanceof FullScreenActivity)
                    && !(activity instanceof RecommendAdActivity) && !(activity instanceof AudienceNetworkActivity) && !(activity instanceof WindowWordActivity)
                    && !(activity instanceof AccessibilityRequestDialogActivity) && !(activity instanceof PermissionGuideActivity) &&
                    !(activity instanceof ExitAppActivity) && !(activity instanceof FloatTranslateWindowNewActivity)) {
                mgr.a(new d() {
                    @Override
                    public void a(f adInfo, int i) {
                        super.a(adInfo, i);

                    }

                    @Override
                    public void b(f adInfo, int i, String s) {
                        super.b(adInfo, i, s);
                    }

                    @Override
                    public void b(f adInfo, int i) {
                        super.b(adInfo, i);
                    }

                    @Override
                    public void c(f adInfo, int i) {
                        super.c(adInfo, i);
                    }

                    @Override
                    public void d(f adInfo, int i) {
                        super.d(adInfo, i);
                    }
                });

                adCounter = adCounter + 1;
                Log.i("lifecycle", "onActivityStarted: " + adCounter);
                // A true result returns early, so startedCount is raised here because the shared
                // increment below is skipped. A false result, whether from an empty config or a
                // skipped turn, falls through to the foreground_count frequency.
                boolean allow = isAdAllowed(activity);
                if (allow) {
                    startedCount = startedCount + 1;
                    return;
                } else {
                    if (!TextUtils.isEmpty(frequency)) {
                        applyAdFrequency(frequency, activity);
                    }
                }

            }


        }
        // Every start is counted, including excluded screens and starts that are not foreground
        // entries.
        startedCount = startedCount + 1;

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount = startedCount - 1;
        // The flag comes from the activity that stops, so a rotation leaves inForeground true and
        // the restart does not count as a new entry.
        changingConfigurations = activity.isChangingConfigurations();
        if (startedCount == 0 && !changingConfigurations) {
            inForeground = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public static boolean isAppInForeground(){
        return inForeground;
    }

    private void showFullScreenAd(final Activity activity) {
        // Nothing is shown unless slot 0 reports true here.
        boolean loaded = a_2.a(activity).a(0);
        if (loaded) {
            final Handler handler = new Handler(Looper.getMainLooper());
            final AdPromptDialog dialog = new AdPromptDialog(activity, R.style.CustomDialog);
            // The dialog is shown only while the activity is not finishing, because showing a
            // window for a finishing activity can fail.
            if (activity != null && !activity.isFinishing()) {
                dialog.show();
            }
            // After 1000 ms the dialog is dismissed and the ad is shown, but only if the activity
            // is still alive. The IllegalArgumentException that dismiss throws when the dialog's
            // window is already detached is swallowed.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activity != null && !activity.isFinishing()) {
                        try {
                            dialog.dismiss();
                        } catch (IllegalArgumentException e) {
                            //ignore
                        }
                        AdsHelper.showAd(activity,0,"应用切换到前台全屏广告");
                    }
                }
            }, 1000);
            FirebaseEventTracker.getInstance(activity).logEventWithParam("应用切换到前台全屏广告","进入全屏","广告准备好");
        }else{
            // This undoes the increment from onActivityStarted. With frequency "3", a miss at
            // count 1 drops back to 0, so the next entry is again count 1 and tries once more.
            adCounter = adCounter - 1;
            FirebaseEventTracker.getInstance(activity).logEventWithParam("应用切换到前台全屏广告","进入全屏","广告没准备好");
        }

    }
    /**
     * A frequency of "0" shows nothing and returns true. "1" shows on every entry. Any other value
     * n shows when adCounter % n == 1, and returns false otherwise. "1" needs its own branch
     * because adCounter % 1 is always 0. With "3", counts 1, 4 and 7 show an ad. A non-numeric
     * value makes parseInt throw NumberFormatException.
     */
    private boolean applyAdFrequency(String frequency, Activity activity){
        if (!"0".equals(frequency)) {

            if ("1".equals(frequency)) {
                showFullScreenAd(activity);
            } else {
                int count = Integer.parseInt(frequency);
                if (adCounter % count == 1) {
                    showFullScreenAd(activity);
                } else {
                    return false;
                }

            }
        }
        return true;
    }

    private boolean isAdAllowed(Activity activity){
        if (!(activity instanceof WelcomeActivity) && !(activity instanceof FullScreenActivity)
                && !(activity instanceof RecommendAdActivity) && !(activity instanceof AudienceNetworkActivity) && !(activity instanceof WindowWordActivity)
                && !(activity instanceof AccessibilityRequestDialogActivity) && !(activity instanceof PermissionGuideActivity) &&
                !(activity instanceof ExitAppActivity) && !(activity instanceof FloatTranslateWindowNewActivity)) {
            String settings = AppSettings.getSpecialConfig();
            // An empty config returns false, which hands the decision to foreground_count. A
            // config with fewer than five entries makes the index below throw
            // ArrayIndexOutOfBoundsException.
            if(!"".equals(settings)){
                // the fifth comma-separated entry holds the ad frequency
                String afterShowAd = settings.split(",")[4];
                return applyAdFrequency(afterShowAd,activity);
            }
        }
        return false;
    }
}
