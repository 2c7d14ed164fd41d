/*
 * Sets up the main screen in onCreate: drawer clicks go to onClick, a fixed quick-translate
 * notification is posted, MainFragment is added on a fresh start, BackService is started and app
 * and dictionary setup run. Launch and new intents pass through handleIntent, which logs by action
 * and either opens a web page in a custom tab or posts a sticky PushMessageBean that onPushMessage
 * turns into a TextTranslateActivity launch. Back closes the drawer, pops stacked fragments, or on
 * MainFragment runs an exit flow with an optional full-screen ad and confirm dialog or a
 * press-again toast.
 */
package com.solvonex.translator.ui.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bestgo.adsplugin.ads.AdInfo;
import com.bestgo.adsplugin.ads.AdManager;
import com.bestgo.adsplugin.ads.listener.AdEventAdapter;
import com.bumptech.glide.manager.SupportRequestManagerFragment;
import com.crashlytics.android.Crashlytics;
import com.solvonex.translator.AppInitializer;
import com.solvonex.translator.FirebaseEventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.api.ApiConfig;
import com.solvonex.translator.api.LanguageRepository;
import com.solvonex.translator.api.messages.MessageReporter;
import com.solvonex.translator.customtabs.CustomTabsHelper;
import com.solvonex.translator.customtabs.WebviewFallbackLauncher;
import com.solvonex.translator.dictionary.DictionaryManager;
import com.solvonex.translator.extracttranslate.floatball.FloatWindowManager;
import com.solvonex.translator.util.AdsHelper;
import com.solvonex.translator.util.AppSettings;
import com.solvonex.translator.util.DateUtils;
import com.solvonex.translator.util.DeviceUtils;
import com.solvonex.translator.util.PermissionHelper;
import com.solvonex.translator.model.PushMessageBean;
import com.solvonex.translator.model.SwitchEvent;
import com.solvonex.translator.service.BackService;
import com.solvonex.translator.service.FloatingButtonTranslateService;
import com.solvonex.translator.ui.fragment.FavoritesFragment;
import com.solvonex.translator.ui.fragment.MainFragment;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.appsession.core.AppSession;

/**
 * Host screen: a drawer of navigation entries over a container (R.id.fragment_main) where
 * fragments are stacked, with MainFragment as the base. It also routes clicks arriving from its
 * notifications.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener,
        CustomTabsHelper.ConnectionCallback {
    private NotificationManager notificationManager;
    private DrawerLayout drawerLayout;
    private LinearLayout navigationLayout;
    public static boolean enabled = true;
    private FragmentManager fragmentManager;
    /**
     * Time of the last back press that showed the press-again toast; 0 means none yet, so the
     * first press never exits.
     */
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent pixel format is set before the content view is inflated.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Reset on every creation. handleExitOnBack only treats an install-day exit as an ad case
        // while this stays below 1.
        ApiConfig.retryCount = 0;
        AdManager adManager = AdManager.getInstance(getApplication());
        adManager.setListener(this);
        fragmentManager = getSupportFragmentManager();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationLayout = (LinearLayout) findViewById(R.id.ll_navigation);
        // Registered before handleIntent runs, so the sticky PushMessageBean it may post reaches
        // onPushMessage; a sticky bean posted earlier elsewhere is also delivered on registration.
        EventBus.getDefault().register(this);
        // All seven drawer entries go to onClick, which switches on the view id.
        findViewById(R.id.ll_like_us).setOnClickListener(this);
        findViewById(R.id.ll_history).setOnClickListener(this);
        findViewById(R.id.ll_off_line).setOnClickListener(this);
        findViewById(R.id.ll_feed_back).setOnClickListener(this);
        findViewById(R.id.ll_favorite).setOnClickListener(this);
        findViewById(R.id.ll_share).setOnClickListener(this);
        findViewById(R.id.ll_copy_translate_guide).setOnClickListener(this);
        // Posted on every creation. The fixed notification id replaces the earlier one instead of
        // adding a second.
        showQuickTranslateNotification();

        //首次启动需要检测锁屏
        if (AppSettings.isFirstLaunch()) {
            // On first launch the lock setting follows the device: on when it has no secure lock,
            // off when it has one.
            if (!DeviceUtils.isDeviceSecure(this)) {
                FirebaseEventTracker.getInstance(this).logEvent("锁屏", "直接设置锁屏");
                AppSettings.setLock(true);
            }else{
                AppSettings.setLock(false);
            }
        }

        // On recreation the fragment manager restores MainFragment itself, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            addFragment(new MainFragment());
            FirebaseEventTracker.getInstance(this).logEventWithParam("MainAcivity", "Text", "First Open");
        }

        // The same handling runs for intents delivered later through onNewIntent. A recreation, as
        // on rotation, handled the intent and showed the entry ad already.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
        // Started on every creation, recreations included, and each start runs BackService's start
        // command again, which pulls messages again.
        startBackService();
        if (savedInstanceState == null) {
            initFullScreenAds();
        }

        // These setup steps run on every creation, rotation included.
        AppInitializer.getInstance(this).init();
        try {
            // A failed asset copy is only printed, and the activity carries on.
            DictionaryManager.getInstance(this).copyDictionaryFromAssets();
        } catch (IOException e) {
            e.printStackTrace();
        }

        LanguageRepository languageRepository = new LanguageRepository(this);
        languageRepository.getMvoiceLanguages();
    }

    /**
     * A word handed to the app by a notification, the lock screen or a popup window (a sticky
     * PushMessageBean): the text screen opens with it and does what its type asks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPushMessage(PushMessageBean message) {
        // The sticky copy is removed first, so the bean is handled once and not replayed to a
        // later registration such as after rotation.
        EventBus.getDefault().removeStickyEvent(message);
        // A bean with an empty or null original word is dropped silently.
        if (!TextUtils.isEmpty(message.getWords_ori())) {
            Intent intent = new Intent(this, TextTranslateActivity.class);
            // The whole bean goes in as an extra, so it must be Serializable or Parcelable for
            // putExtra to accept it.
            intent.putExtra("translate_content", message);
            startActivity(intent);
        }
    }

    /**
     * Mini translation was switched off (AccessibilityRequestDialogActivity): the floating ball
     * goes away.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchEvent(SwitchEvent event) {
        // Only a switch-off acts; after a switch-on, the ball comes back through onResume when
        // copy-to-translate is set.
        if (!event.isSwitched()) {
            FloatWindowManager.getInstance(this).closeBall();
        }
    }

    /**
     * 启动后台服务
     */
    private void startBackService() {
        // If BackService is already running, this only delivers another start command, which pulls
        // messages again.
        startService(new Intent(this, BackService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so returning from the overlay-permission screen shows the ball
        // once both the permission and the copy-to-translate setting are present.
        if (PermissionHelper.hasOverlayPermission(this)) {
            if (AppSettings.isCopyToTranslate()) {
                FloatWindowManager.getInstance(this).showBall();
            }
        }
    }

    //使用CustomTab打开链接
    private void openCustomTab(String webUrl) {
        CustomTabsHelper customTabsHelper = new CustomTabsHelper();
        customTabsHelper.setConnectionCallback(this);
        // An empty or null address is ignored, so callers may pass a missing web_url extra as it
        // is.
        if (!TextUtils.isEmpty(webUrl)) {
            Uri uri = Uri.parse(webUrl);
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder(customTabsHelper.getSession())
                    .build();
            CustomTabsHelper.launchCustomTab(HomeActivity.this,
                    customTabsIntent, uri, new WebviewFallbackLauncher());
        }
    }

    /**
     * 处理Intent
     *
     * @param intent Intent对象，封装了来自通知栏的数据
     */
    private void handleIntent(Intent intent) {
        // Logged on every call, so launches and later intents alike count as page views.
        FirebaseEventTracker.getInstance(this).logEvent("主界面", "页面浏览");
        String action = intent.getStringExtra("action");
        // The channel name picks the logged label and decides whether the click is reported at the
        // end.
        String channelName = intent.getStringExtra("channel_name");
        // A missing message_id reads as -1 and is still reported below when a channel name is
        // present.
        int messageId = intent.getIntExtra("message_id", -1);
        final String webUrl = intent.getStringExtra("web_url");
        // The lock screen's "more" menu asks for the drawer.
        if (intent.getBooleanExtra("openDrawer", false)) {
            // The drawer opens before the action is handled, so a screen or tab that the action
            // opens lands on top of it.
            drawerLayout.openDrawer(GravityCompat.START);
        }
        // Without an action, only the drawer flag and a bare web_url are handled; the early return
        // also skips the channel report at the end.
        if (TextUtils.isEmpty(action)) {
            // A pushed message whose action is "browser" arrives with its address alone.
            if (!TextUtils.isEmpty(webUrl)) {
                openCustomTab(webUrl);
            }
            return;
        }
        // From here on an action is present, so every path counts as entry from a notification.
        FirebaseEventTracker.getInstance(this).logEventWithParam("通知", "所有通知", "点击通知进入应用");
        // The quick-translate notification's own action; it only logs, leaving MainFragment as the
        // landing screen.
        if ("notification".equals(action)) {
            //点击通知栏
            FirebaseEventTracker.getInstance(this).logEvent("点击通知栏进入Text翻译页面", "进入页面");
        } else if ("local_notification".equals(action)) {
            // The channel name only picks which of two event labels is logged; the next three
            // actions follow the same pattern.
            if (TextUtils.isEmpty(channelName)) {
                FirebaseEventTracker.getInstance(this).logEvent("云消息radom_word通知栏", "点击进入应用");
            } else {
                FirebaseEventTracker.getInstance(this).logEvent("接口消息radom_word通知栏", "点击进入应用");
            }
            //点击通知栏中划词通知 (onPushMessage opens the text screen with it)
            String message = intent.getStringExtra("message");
            // Posted sticky with type need_translate; this activity is registered and this runs on
            // the main thread, so onPushMessage runs at once and starts the text screen with the
            // message as its word.
            PushMessageBean messageBean = new PushMessageBean();
            messageBean.setWords_ori(message);
            messageBean.setType("need_translate");
            EventBus.getDefault().postSticky(messageBean);
        } else if ("notification_image".equals(action)) {
            if (TextUtils.isEmpty(channelName)) {
                FirebaseEventTracker.getInstance(this).logEvent("云消息大图通知栏", "点击进入页面");
            } else {
                FirebaseEventTracker.getInstance(this).logEvent("接口消大图通知栏", "点击进入应用");
            }
            // These three actions differ only in their labels: each opens web_url in a custom tab,
            // and a missing address opens nothing.
            openCustomTab(webUrl);
        } else if ("news_window_notifaction".equals(action)) {
            if (TextUtils.isEmpty(channelName)) {
                FirebaseEventTracker.getInstance(this).logEvent("云消息新闻通知栏", "点击进入页面");
            } else {
                FirebaseEventTracker.getInstance(this).logEvent("接口消新闻通知栏", "点击进入应用");
            }
            openCustomTab(webUrl);
        } else if ("screen_lock_msg".equals(action)) {
            if (TextUtils.isEmpty(channelName)) {
                FirebaseEventTracker.getInstance(this).logEvent("云消息锁屏信息", "点击进入页面");
            } else {
                FirebaseEventTracker.getInstance(this).logEvent("接口消息锁屏信息", "点击进入应用");
            }
            openCustomTab(webUrl);
        } else if ("request_float_window_permission".equals(action)) {
            // Both callbacks are empty, so the result is not acted on here; onResume shows the
            // ball on return once the permission is granted and copy-to-translate is on.
            PermissionHelper.requestFloatingWindow(this, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted() {
                }

                @Override
                public void onDenied() {
                }
            });
        }
        // This reads the same extra as channelName.
        if (!TextUtils.isEmpty(intent.getStringExtra("channel_name"))) {
            // Reports the click as true for this message id and channel, sending -1 as the id when
            // the extra was missing.
            MessageReporter.reportMessage(messageId, channelName, true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The drawer is closed so a notification click lands on the content, not the open menu.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START, true);
        }

        MainFragment mainFragment = findMainFragment();
        if (mainFragment == null) {
            mainFragment = new MainFragment();
        }

        // Routed like the launch intent; getIntent still returns the original intent, since
        // setIntent is not called.
        handleIntent(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so a drag that starts inside the EditText keeps the
        // keyboard.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                // v is non-null here, because isTouchOutsideEditText gives false for null, which
                // keeps hideKeyboard's precondition.
                hideKeyboard(this, v);
            }
        }
        // Exceptions from normal dispatch are logged and swallowed, and the touch then reports as
        // unhandled (false).
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return false;
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * window-relative bounds. A null or non-EditText focus gives false. For example, an EditText
     * at (40,200) sized 300x60 counts as inside only for 40<x<340 and 200<y<260, so its edges
     * count as outside.
     */
    public boolean isTouchOutsideEditText(View view, MotionEvent event) {
        boolean outside = false;
        if (view != null && (view instanceof EditText)) {
            int[] leftTop = {0, 0};
            // These window coordinates are compared with the event's getX and getY, which at the
            // activity level are also relative to the window.
            view.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            if (!(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom)) {
                outside = true;
            }
        }
        return outside;
    }

    /**
     * The view must be non-null. Returns false when no input method service is available.
     */
    public boolean hideKeyboard(Context context, View view) {
        InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context
                .INPUT_METHOD_SERVICE);
        // Returns what hideSoftInputFromWindow reports, true when the keyboard was hidden;
        // dispatchTouchEvent ignores it.
        return mInputMethodManager != null ? mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0) : false;
    }

    /**
     * The listener methods only delegate to the adapter. A non-empty special config overrides the
     * remote "enter_full_screen" value (default "1"). Its first comma field controls the entry ad
     * and its second the exit ad.
     */
    private void initFullScreenAds() {
        // Added once per fresh creation, since onCreate calls this method only then.
        AdManager.getInstance(this).addAdListener(new AdEventAdapter() {
            @Override
            public void onAdLoaded(AdInfo adInfo, int type) {
                super.onAdLoaded(adInfo, type);
            }

            @Override
            public void onAdFailed(AdInfo adInfo, int type, String errCode) {
                super.onAdFailed(adInfo, type, errCode);
            }

            @Override
            public void onAdShown(AdInfo adInfo, int type) {
                super.onAdShown(adInfo, type);
            }

            @Override
            public void onAdClicked(AdInfo adInfo, int type) {
                super.onAdClicked(adInfo, type);
            }

            @Override
            public void onAdClosed(AdInfo adInfo, int type) {
                super.onAdClosed(adInfo, type);
            }
        });
        // With no special config, "1", which is also the default, shows the entry ad, and any
        // other value shows none.
        String enterFullScreen = AdManager.getInstance(this).getString("enter_full_screen", "1");
        String specialConfig = AppSettings.getSpecialConfig();
        // E.g. a special config of "1,0" shows the entry ad and sends the exit flow to the
        // press-again path, while "0,1" skips the entry ad and shows the exit ad and dialog.
        if (!"".equals(specialConfig)) {
            if ("1".equals(specialConfig.split(",")[0])) {
                // Readiness is only logged. showAd is called either way.
                if (AdManager.getInstance(this).isReady(0)) {
                    FirebaseEventTracker.getInstance(this).logEventWithParam("全屏广告", "进入全屏", "广告准备好");
                } else {
                    FirebaseEventTracker.getInstance(this).logEventWithParam("全屏广告", "进入全屏", "广告没准备好");
                }
                // The 0 passed here is the same one checked by isReady(0) just above.
                AdsHelper.showAd(this, 0, "进入主界面全屏");
            }
        } else {
            // Same steps as above, gated on the remote value instead.
            if (enterFullScreen.equals("1")) {
                if (AdManager.getInstance(this).isReady(0)) {
                    FirebaseEventTracker.getInstance(this).logEventWithParam("全屏广告", "进入全屏", "广告准备好");
                } else {
                    FirebaseEventTracker.getInstance(this).logEventWithParam("全屏广告", "进入全屏", "广告没准备好");
                }
                AdsHelper.showAd(this, 0, "进入主界面全屏");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press, and nothing else happens until it is closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }

        Fragment fragment = null;
        // Scans from the top of the fragment list for the first non-null fragment that is not
        // Glide's request-manager fragment. If none qualifies, the last one examined is not a
        // MainFragment, so the default back handling runs.
        if (fragmentManager.getFragments().size() > 0) {
            for (int i = fragmentManager.getFragments().size() - 1; i >= 0; i--) {
                fragment = fragmentManager.getFragments().get(i);
                if (fragment != null && !(fragment instanceof SupportRequestManagerFragment)) {
                    break;
                }
            }
        }

        if (fragment != null) {
            // Back on the base fragment goes to the exit flow instead of popping it. MainFragment
            // was added to the back stack, so popping it would leave the container empty.
            if (fragment instanceof MainFragment) {
                MainFragment mainFragment = (MainFragment) fragment;
                handleExitOnBack();
            } else {
                // Any other top fragment, such as FavoritesFragment, is popped off the back stack
                // by the default handling.
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    //处理back键点击事件
    private void handleExitOnBack() {
        // Remote exit switch, "0" by default; with no special config, a value other than "0" or
        // "1" makes back on MainFragment do nothing, unless it is the install day and retryCount
        // is still 0.
        String exitFullScreen = AdManager.getInstance(this).getString("exit_full_screen", "0");
        String specialConfig = AppSettings.getSpecialConfig();
        if (!"".equals(specialConfig)) {
            // The second comma field decides: "1" shows the ad and the exit dialog on every back
            // press, and anything else needs two presses within 4 seconds.
            if ("1".equals(specialConfig.split(",")[1])) {
                if (AdManager.getInstance(this).isReady(0)) {
                    FirebaseEventTracker.getInstance(this).logEventWithParam("全屏广告", "退出全屏", "广告准备好");
                } else {
                    FirebaseEventTracker.getInstance(this).logEventWithParam("全屏广告", "退出全屏", "广告没准备好");
                }
                // The ad and the dialog come from the same press; the app finishes only through
                // the dialog's confirm button.
                AdsHelper.showAd(this, 0, "退出应用全屏");
                showExitDialog();
            } else {
                // Double-press rule: a press under 4000 ms after the last toast exits. E.g.
                // presses at 10.0 s and 12.5 s exit, while presses at 10.0 s and 15.0 s show the
                // toast twice.
                if ((System.currentTimeMillis() - lastBackPressTime) < 4000) {
                    // The ad manager is released before the activity finishes.
                    AdManager.getInstance(getApplication()).release();
                    finish();
                } else {
                    // The stamp is set only when the toast shows, so the 4 seconds count from the
                    // press that showed it.
                    lastBackPressTime = System.currentTimeMillis();
                    Toast.makeText(this, R.string.exit_click_back_again, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // With no special config, the ad and dialog come when the remote switch is "1", or
            // when it is the install day and ApiConfig.retryCount is below 1.
            if ("1".equals(exitFullScreen) || (DateUtils.isSameDayAsInstall() && ApiConfig.retryCount < 1)) {
                if (AdManager.getInstance(this).isReady(0)) {
                    FirebaseEventTracker.getInstance(this).logEventWithParam("全屏广告", "退出全屏", "广告准备好");
                } else {
                    FirebaseEventTracker.getInstance(this).logEventWithParam("全屏广告", "退出全屏", "广告没准备好");
                }
                AdsHelper.showAd(this, 0, "退出应用全屏");
                showExitDialog();
            } else if ("0".equals(exitFullScreen)) {
                if ((System.currentTimeMillis() - lastBackPressTime) < 4000) {
                    AdManager.getInstance(getApplication()).release();
                    finish();
                } else {
                    lastBackPressTime = System.currentTimeMillis();
                    Toast.makeText(this, R.string.exit_click_back_again, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Confirm releases the ad manager and finishes. Cancel only dismisses the dialog.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
        builder.setTitle(R.string.exit_app);
        builder.setMessage(R.string.exit_app_tip);
        // Confirm works like the double-press exit: release the ad manager, then finish.
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AdManager.getInstance(HomeActivity.this.getApplication()).release();
                HomeActivity.this.finish();
            }
        });
        builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates R.menu.main; returning true shows it.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed and does nothing further.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The "main" tag is what findMainFragment looks up. The fragment goes on the back stack.
     */
    private void addFragment(Fragment fragment) {
        // Added rather than replaced, so fragments stack in the container and each back press
        // removes the top one.
        fragmentManager.beginTransaction()
                .add(R.id.fragment_main, fragment, "main")
                .addToBackStack(null)
                .commit();
    }

    private MainFragment findMainFragment() {
        // Returns null when nothing is tagged "main"; a fragment of another type under that tag
        // would fail the cast.
        return (MainFragment) fragmentManager.findFragmentByTag("main");
    }

    /**
     * Request codes 0 and 2 keep the two PendingIntents distinct. FLAG_UPDATE_CURRENT refreshes
     * the extras of an existing one. The "notification" action routes the click through
     * handleIntent.
     */
    private void showQuickTranslateNotification() {
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_quick_translate);
        Intent translateIntent = new Intent(this, HomeActivity.class);
        translateIntent.putExtra("action", "notification");
        PendingIntent translatePendingIntent = PendingIntent.getActivity(this, 0,
                translateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ll_notification_quick_translate_text,
                translatePendingIntent);
        // A tap on the float-window button starts FloatingButtonTranslateService, whose start
        // command shows the floating button.
        Intent floatBallIntent = new Intent(this, FloatingButtonTranslateService.class);
        PendingIntent floatBallPendingIntent = PendingIntent.getService(this, 2,
                floatBallIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ib_notification_open_float_window,
                floatBallPendingIntent);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        // Maximum priority keeps the notification near the top of the shade where priorities
        // apply.
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setSmallIcon(R.drawable.small_logo);
        builder.setCustomContentView(remoteViews);
        builder.setAutoCancel(false);
        // Ongoing and not auto-cancelled, so the notification stays after a tap and can't be
        // swiped away.
        builder.setOngoing(true);
        // Needs notificationManager, so this call must stay after its assignment in onCreate.
        notificationManager.notify(1011, builder.build());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Session state is cleared whenever this activity is destroyed, including on recreation.
        AppSession.getInstance().clear();
        // Pairs with the register in onCreate; without it, EventBus would keep delivering to a
        // destroyed instance and keep it reachable.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Each drawer entry does its action, then most close the drawer with animation and log a
        // click event.
        switch (v.getId()) {
            case R.id.ll_copy_translate_guide:
                startActivity(new Intent(this, CopyGuideActivity.class));
                // The guide opens as its own activity, and the drawer closes behind it.
                drawerLayout.closeDrawer(GravityCompat.START, true);
                FirebaseEventTracker.getInstance(this).logEvent("mainActivity", "打开复制翻译引导");
                break;
            case R.id.ll_favorite:
                // Favorites and history share FavoritesFragment, differing only by the argument (0
                // or 1). Both use the "favorites" tag and the same log event.
                fragmentManager.beginTransaction()
                        .add(R.id.fragment_main, FavoritesFragment.newInstance(0), "favorites")
                        .addToBackStack(null)
                        .commit();
                drawerLayout.closeDrawer(GravityCompat.START, true);
                FirebaseEventTracker.getInstance(this).logEvent("mainActivity", "打开收藏夹");
                break;
            case R.id.ll_off_line:
                // This entry leaves the drawer open.
                startActivity(new Intent(this, OfflineSettingActivity.class));
                break;
            case R.id.ll_history:
                // Back pops this fragment off and returns to the one below.
                fragmentManager.beginTransaction()
                        .add(R.id.fragment_main, FavoritesFragment.newInstance(1), "favorites")
                        .addToBackStack(null)
                        .commit();
                drawerLayout.closeDrawer(GravityCompat.START, true);
                FirebaseEventTracker.getInstance(this).logEvent("mainActivity", "打开收藏夹");
                break;
            case R.id.ll_like_us:
                // The store listing is built from the package name, so it follows the build's
                // application id.
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK lets the store or browser open in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Starting only when something resolves the intent avoids
                // ActivityNotFoundException on devices without a handler.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
                drawerLayout.closeDrawer(GravityCompat.START, true);
                FirebaseEventTracker.getInstance(this).logEventWithParam("Sidebar", "喜欢我", "点击");
                break;
            case R.id.ll_feed_back:
                Uri feedbackUri = Uri.parse("https://docs.google.com/forms/d/e/" +
                        "YOUR_FORM_ID/viewform");
                Intent feedbackIntent = new Intent(Intent.ACTION_VIEW, feedbackUri);
                feedbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Uses the same resolve-then-start guard as the store link.
                if (feedbackIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(feedbackIntent);
                }
                drawerLayout.closeDrawer(GravityCompat.START, true);
                FirebaseEventTracker.getInstance(this).logEventWithParam("Sidebar", "反馈", "点击");
                break;
            case R.id.ll_share:
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The shared text embeds the store listing address for this package.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Super Translate App,Very Easy To Use\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
                shareIntent.setType("text/plain");
                // The chooser is shown only if some app accepts plain-text ACTION_SEND.
                if (shareIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_to)));
                }
                drawerLayout.closeDrawer(GravityCompat.START, true);
                FirebaseEventTracker.getInstance(this).logEventWithParam("Sidebar", "分享App", "点击");
                break;
        }
    }
}
