/*
 * Shows a full-screen splash that asks the ad manager to load and preload a full-screen ad, plays
 * a two-second entrance animation, then opens the home screen. The background scales up from 40%
 * while the icon-and-text block fades in. When the fade ends, the app name appears and the move to
 * HomeActivity is posted 1.5 seconds later through the shared handler. The same handler can also
 * poll for ad readiness, moving on once the ad is ready or two seconds have passed. onDestroy
 * cancels the animation and clears the handler so no pending move fires after the activity is
 * gone.
 */
package com.solvonex.translator.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bestgo.adsplugin.ads.AdManager;
import com.solvonex.translator.R;

public class WelcomeActivity extends AppCompatActivity {
    private ImageView logoView;
    private LinearLayout iconTextLayout;
    private TextView appNameView;
    private FrameLayout backgroundLayout;
    /**
     * Reference point for the handler's two-second ad wait; the poll measures elapsed wall-clock
     * time against this value.
     */
    private long startTime;
    private boolean navigated = false;
    private AnimatorSet animatorSet;

    /**
     * Built on the main thread, so its messages and posted runnables run on the UI thread. Both
     * the ad poll and the animation's delayed move go through it, which lets onDestroy drop them
     * together.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Wait up to two seconds for the ad before moving on
                    if( System.currentTimeMillis() - startTime < 2000 && !isAdReady()){
                        // Re-queues itself every 100 ms; for example, if the ad turns ready at 700
                        // ms, the check at about 800 ms moves on.
                        handler.sendEmptyMessageDelayed(1, 100);
                    }else{
                        goToHome();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome);
        AdManager am = AdManager.getInstance(this);
        am.setParam("load_full_ad", "1");
        am.loadFullAd();
        am.preloadAd();
        initViews();
        // The views must be looked up first, because each ObjectAnimator holds its target view
        // directly.
        startAnimations();
    }

    private void initViews() {
        backgroundLayout = findViewById(R.id.fl_bg);
        logoView = findViewById(R.id.iv_logo);
        appNameView = findViewById(R.id.tv_app_name);
        iconTextLayout = findViewById(R.id.ll_icon_text);
    }

    private void startAnimations() {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(backgroundLayout, "scaleX", 0.4f, 1f);
        scaleX.setDuration(2000);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(backgroundLayout, "scaleY", 0.4f, 1f);
        scaleY.setDuration(2000);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(iconTextLayout, "alpha", 0.0f, 1.0f);
        alpha.setDuration(2000);
        alpha.setInterpolator(new AccelerateDecelerateInterpolator());
        alpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                appNameView.setVisibility(View.VISIBLE);
                // The time on screen before leaving is the 2000 ms fade plus this 1500 ms delay,
                // about 3.5 seconds in all.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goToHome();
                    }
                }, 1500);
            }
        });
        AnimatorSet set = new AnimatorSet();
        animatorSet = set;
        set.play(scaleX).with(scaleY).with(alpha);
        set.start();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Cancelling ends the animation, whose end posts the move to home, so the posts are
        // removed after it.
        animatorSet.cancel();
        handler.removeCallbacksAndMessages(null);
    }

    private void goToHome(){
        // finish() takes the splash off the back stack, so Back from home does not return here.
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    private boolean isAdReady() {
        AdManager mAdManager = AdManager.getInstance(this);
        return mAdManager.isReady(0);
    }
}
