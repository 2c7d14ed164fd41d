/*
 * Builds the centre page of the lock-screen pager. The page shows a random word from the bundled
 * word.json, an optional push-message card, and buttons that hand off to HomeActivity and hide the
 * lock screen. Push messages arrive as JSON, either from AppSettings when the view is built or
 * from the local "message" broadcast. They are filtered by country before one of two lazily
 * inflated cards is shown. Text cards without a translation are translated through
 * TranslationService, which falls back across numbered engines through retryTranslation and
 * TranslateResultHandler. A Handler shared by the broadcast receiver and the offline path either
 * retries a card or draws a new random word, and the receiver is registered only while the view is
 * attached.
 */
package com.solvonex.translator.view.screenLock;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bestgo.adsplugin.ads.AdManager;
import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.solvonex.translator.App;
import com.solvonex.translator.FirebaseEventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.db.HistoryDao;
import com.solvonex.translator.api.LanguageRepository;
import com.solvonex.translator.api.TranslateCallback;
import com.solvonex.translator.api.TranslationService;
import com.solvonex.translator.util.AdsHelper;
import com.solvonex.translator.util.AppSettings;
import com.solvonex.translator.model.PushMessageBean;
import com.solvonex.translator.model.WordContentBean;
import com.solvonex.translator.ui.LockScreenManager;
import com.solvonex.translator.ui.activity.HomeActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class ScreenCenterView extends FrameLayout {


    /**
     * Context passed in by the creator; it is used for inflation, asset reading, analytics and
     * starting activities.
     */
    private Context context;
    private ViewPager viewPager;
    /**
     * Shimmering indicator whose animation follows this view's visibility in onVisibilityChanged.
     */
    private ShimmerFrameLayout indicatorLayout;
    /**
     * Both start as null. After the first show each holds the inflated card rather than its
     * ViewStub, so each stub is inflated once.
     */
    private View imagePushView;
    private View noImagePushView;
    /**
     * The most recently parsed push message. The offline retry in handler and openWebUrl both read
     * it, so a newer message replaces what they act on.
     */
    PushMessageBean pushMessage;
    /**
     * Reassigned on each showNoImagePush; translation callbacks write their result here.
     */
    TextView noImageTranslateView;
    private LinearLayout translateLayout;

    public ScreenCenterView(Context context, final ViewPager viewPager) {
        super(context);
        this.context = context;
        this.viewPager = viewPager;
        LayoutInflater.from(this.context).inflate(R.layout.screen_center_layout, this);
        indicatorLayout = (ShimmerFrameLayout) findViewById(R.id.sfl_indicator);

        // A stored message is shown again whenever this view is built. It is cleared only when a
        // card is tapped, so a card closed with its cancel button reappears the next time the view
        // is built.
        String message = AppSettings.getMessage();
        if (!message.isEmpty() ){
            handlePushMessage(message);
        }
        ImageButton imgbMore=(ImageButton)findViewById(R.id.ib_screen_center_more);
        imgbMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(v);
                FirebaseEventTracker.getInstance(ScreenCenterView.this.context).logEvent("点击锁屏右上角更多图标","点击成功");
            }

        });
        wordView = (TextView) findViewById(R.id.tv_lockscreen_word);
        phonogramView = (TextView) findViewById(R.id.tv_lockscreen_phonogram);
        voiceButton = (ImageButton) findViewById(R.id.ib_lockscreen_voice);
        voiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The voice, favourite and more buttons differ only in the type string posted to
                // HomeActivity. The lock screen is hidden after the activity start is requested.
                openMainActivity("need_translate_play_voice");
                LockScreenManager.hide();
            }

        });
        favoriteButton = (ImageButton) findViewById(R.id.ib_lockscreen_favorite);
        favoriteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openMainActivity("need_translate_add_favorite");
                LockScreenManager.hide();

            }
        });
        moreButton = (ImageButton) findViewById(R.id.ib_lockscreen_more);
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openMainActivity("need_translate");
                LockScreenManager.hide();
            }
        });
        randomWordLayout = (LinearLayout) findViewById(R.id.ll_lockscreen_random_word);

        // Tapping the word row behaves like the favourite button, and tapping the phonetic row
        // behaves like the voice button.
        originLayout = (LinearLayout) findViewById(R.id.ll_lockscreen_orgin);
        originLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openMainActivity("need_translate_add_favorite");
                LockScreenManager.hide();
            }
        });
        phonogramLayout = (LinearLayout) findViewById(R.id.ll_lockscreen_phonogram);
        phonogramLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openMainActivity("need_translate_play_voice");
                LockScreenManager.hide();
            }
        });

        // With no word available, the whole word block is hidden rather than left blank. The
        // handler repeats this same logic on a lock_screen broadcast.
        randomWord = getRandomWord();
        if (randomWord != null) {
            wordView.setText(randomWord.getWords_ori());
            phonogramView.setText(randomWord.getWords_trans());
        }else {
                randomWordLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Views looked up once in the constructor and reused by openMainActivity and the handler
     * refresh.
     */
    private TextView wordView;
    private TextView phonogramView;
    private ImageButton voiceButton;
    private ImageButton favoriteButton;
    private ImageButton moreButton;

    private LinearLayout randomWordLayout;
    private LinearLayout originLayout;
    private LinearLayout phonogramLayout;
    /**
     * Passes the currently shown word to HomeActivity as a sticky EventBus event, so the activity
     * can receive it after it starts and subscribes. The type tells the activity what to do with
     * the word.
     */
    private void openMainActivity(String type) {
        FirebaseEventTracker.getInstance(getContext()).logEvent("锁屏页面", "点击进入主程序");
        // Reads the word back from the TextView, so an empty string is posted when no random word
        // was loaded.
        String origin = wordView.getText().toString().trim();
        PushMessageBean pushMessageBean = new PushMessageBean();
        pushMessageBean.setWords_ori(origin);
        pushMessageBean.setType(type);
        EventBus.getDefault().postSticky(pushMessageBean);
        Intent i = new Intent(context, HomeActivity.class);
        // NEW_TASK is required when starting an activity from a non-Activity context. CLEAR_TOP
        // brings an existing HomeActivity to the front and drops the activities above it.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * The word currently displayed, or null when word.json could not be read or held no entries.
     */
    PushMessageBean randomWord;

    /**
     * Parses the whole asset list on every call and maps one WordContentBean into a
     * PushMessageBean: type "1", phase as words_ori and phonogram as words_trans. Returns null on
     * an IOException or an empty list.
     */
    public PushMessageBean getRandomWord() {
        InputStream inputStream = null;
        PushMessageBean randomItem = null;
        try{
            inputStream = context.getAssets().open("word.json");
            Type listType = new TypeToken<ArrayList<WordContentBean>>(){}.getType();
            ArrayList<WordContentBean> itemArrayList = new Gson().
                    fromJson(new JsonReader(new InputStreamReader(inputStream)),
                            listType);
            if (itemArrayList != null && itemArrayList.size() > 0) {
                // The index is always in 0..size-1. For example, with 50 entries and Math.random()
                // returning 0.99, (int)(0.99 * 50) is 49.
                WordContentBean randomItemBean = itemArrayList.get((int) (Math.random() * itemArrayList.size()));
                randomItem = new PushMessageBean();
                randomItem.setType("1");
                randomItem.setWords_ori(randomItemBean.getPhase());
                randomItem.setWords_trans(randomItemBean.getPhonogram());
            }
        }catch (IOException e){

        }finally {
            // The stream is closed on every path; a failure while closing is ignored because the
            // result is already decided.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return randomItem;
    }

    /**
     * Shows a dropdown under the tapped icon. Tapping its content leaves the lock screen for
     * HomeActivity with the drawer open and may show a full-screen ad.
     */
    private void showMoreMenu(View anchor) {
        final PopupWindow popupWindow = new PopupWindow(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_close_screen_lock, null);

        popupWindow.setContentView(contentView);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.update();
        // A non-null background lets touches outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        popupWindow.showAsDropDown(anchor);
        popupWindow.getContentView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent i = new Intent(context, HomeActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                // openDrawer asks HomeActivity to open its side drawer on arrival.
                bundle.putBoolean("openDrawer", true);
                i.putExtras(bundle);
                context.startActivity(i);
                LockScreenManager.hide();
                // The ad step runs only when the remote config value "enter_full_screen" is "1",
                // which is also its default. Whether the ad has loaded is only logged;
                // AdsHelper.showAd is called in both cases.
                String value = AdManager.getInstance(context).getConfigValue(
                        "enter_full_screen",
                        "1");
                if (value.equals("1")) {
                    if (AdManager.getInstance(context)
                            .isFullAdLoaded(0)) {
                        FirebaseEventTracker.getInstance(context).logEventWithParam("全屏广告", "退出锁屏", "广告准备好");
                    } else {
                        FirebaseEventTracker.getInstance(context).logEventWithParam("全屏广告", "退出锁屏", "广告没准备好");
                    }
                    AdsHelper.showAd(context, 0, "退出锁屏全屏");
                }
                FirebaseEventTracker.getInstance(context).logEvent("点击 close screen lock", "点击成功");
            }
        });
    }
    /**
     * Handles two local broadcasts: "message" carries push JSON in its "message" extra, and
     * "lock_screen" requests a new random word through handler what 1000.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("message")){
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String message = bundle.getString("message");
                    handlePushMessage(message);
                }
            }
            if (intent.getAction().equals("lock_screen")) {
                handler.sendEmptyMessage(1000);
            }
        }
    };


    /**
     * Registers on the application-wide LocalBroadcastManager. onDetachedFromWindow must
     * unregister from the same instance, and both reach it through App.getInstance().
     */
    private void registerMessageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("message");
        filter.addAction("lock_screen");
        LocalBroadcastManager.getInstance(App.getInstance()).registerReceiver(messageReceiver,filter);
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairing registration with attach and detach keeps one registration per attached view and
        // releases the receiver's hold on the view after it leaves the window.
        registerMessageReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(App.getInstance()).unregisterReceiver(messageReceiver);
    }

    /**
     * Parses the JSON and shows it only if its country is "global" or equals the device locale
     * country ignoring case; for example, "us" matches a device reporting "US". Type "image" picks
     * the image card and "sentence" the text card. Any other type shows nothing, yet the display
     * event is still logged. Empty input is ignored.
     */
    private void handlePushMessage(String message) {
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(message)) {
            pushMessage = gson.fromJson(message, PushMessageBean.class);
            String countryGlobal = pushMessage.getCountry();
            pushMessage = gson.fromJson(message, PushMessageBean.class);
            if (pushMessage != null && !TextUtils.isEmpty(pushMessage.getCountry())) {
                    if ("global".equals(countryGlobal)) {
                    String pushMessageType = pushMessage.getType();
                    if ("image".equalsIgnoreCase(pushMessageType)) {
                        showImagePush(pushMessage);
                    } else if ("sentence".equalsIgnoreCase(pushMessageType)) {
                        showNoImagePush(pushMessage);
                    }
                    FirebaseEventTracker.getInstance(context).logEvent("锁屏上成功展示消息","成功展示");
                } else if (pushMessage.getCountry().equalsIgnoreCase(Locale.getDefault().getCountry())) {
                    String pushMessageType = pushMessage.getType();
                    if ("image".equalsIgnoreCase(pushMessageType)) {
                        showImagePush(pushMessage);
                    } else if ("sentence".equalsIgnoreCase(pushMessageType)) {
                        showNoImagePush(pushMessage);
                    }
                    FirebaseEventTracker.getInstance(context).logEvent("锁屏上成功展示消息","成功展示");
                }
            }
        }
    }

    /**
     * Shows the image card and hides the text card, so at most one card is visible. The image
     * loads asynchronously through Glide and is centre-cropped.
     */
    public void showImagePush(final PushMessageBean pushMessage) {
        if (imagePushView == null) {
            imagePushView = findViewById(R.id.vs_push_message_image);
            ViewStub viewStub = (ViewStub) imagePushView;
            // Replaces the stub reference with the inflated layout; a ViewStub can be inflated
            // only once, so later calls reuse the layout.
            imagePushView = viewStub.inflate();
        }
        imagePushView.setVisibility(View.VISIBLE);
        if (noImagePushView != null) {
            noImagePushView.setVisibility(View.GONE);
        }

        ImageView messageImageView = (ImageView) imagePushView.findViewById(R.id.iv_message_image);
        Glide.with(context)
                .load(pushMessage.getNews_image())
                .centerCrop()
                .into(messageImageView);

        final TextView titleTextView = (TextView) imagePushView.findViewById(R.id.tv_message_push_image);
        titleTextView.setText(pushMessage.getWords_ori());
        TextView timeTextView = (TextView) imagePushView.findViewById(R.id.tv_push_message_image_time);
        timeTextView.setText(pushMessage.getTime());
        ImageButton cancelImageBtn = (ImageButton) imagePushView.findViewById(R.id.ib_screen_center_image_cancel);
        TextView titleImageTextView = (TextView)imagePushView.findViewById(R.id.tv_screen_center_image_title);
        titleImageTextView.setText(pushMessage.getNews_title());
        final ShimmerFrameLayout pushLayout = (ShimmerFrameLayout) imagePushView.findViewById(R.id.sfl_push_message_image);
        pushLayout.startShimmerAnimation();
        // Cancel only hides the card and stops its shimmer; the stored message remains in
        // AppSettings.
        cancelImageBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                imagePushView.setVisibility(View.GONE);
                pushLayout.stopShimmerAnimation();
            }
        });
        // openApp forwards the message to HomeActivity, browser opens its URL through
        // HomeActivity, and any other action just hides the card. In every case the stored message
        // is cleared so it is not shown again.
        pushLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String action = pushMessage.getAction();
                if ("openApp".equals(action)) {
                    enterAppFromMessage(pushMessage);
                }else if ("browser".equals(action)) {
                    openWebUrl(pushMessage.getUrl());
                }
                imagePushView.setVisibility(View.GONE);
                AppSettings.setMessage("");
            }
        });
    }

    /**
     * Shows the text card. When words_trans is exactly the empty string, the translation is
     * fetched first; a null words_trans goes to the else branch and is set directly.
     */
    public void showNoImagePush(final PushMessageBean pushMessage) {
        if (noImagePushView == null) {
            noImagePushView = findViewById(R.id.vs_push_message_no_image);
            ViewStub viewStub = (ViewStub) noImagePushView;
            noImagePushView = viewStub.inflate();
        }
        noImageTranslateView = (TextView)noImagePushView.findViewById(R.id.tv_push_message_no_image_translate);
        if ("".equals(pushMessage.getWords_trans())){
            // 判断网络环境
            if (!isNetworkAvailable(context)){
                // When offline, the card stays hidden and handler what 100 calls this method again
                // after 600000 ms (ten minutes), using whatever the pushMessage field holds at
                // that time.
                handler.sendEmptyMessageDelayed(100,600000);
                return;
            }else {
                // The card is shown at once while translation runs, and the translated text
                // appears when TranslateResultHandler.onSuccess writes it.
                translateMessage(pushMessage);
            }
        }else {
            noImageTranslateView.setText(pushMessage.getWords_trans());
        }
        noImagePushView.setVisibility(View.VISIBLE);
        if (imagePushView != null) {
            imagePushView.setVisibility(View.GONE);
        }
        TextView origin = (TextView)noImagePushView.findViewById(R.id.tv_push_message_no_image_origin);
        translateLayout = (LinearLayout)noImagePushView.findViewById(R.id.ll_translate);
        // translateLayout and pushLayout share the same click handling, so tapping either the
        // translation row or the card acts on the message.
        translateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String action = pushMessage.getAction();
                if ("openApp".equals(action)) {
                    enterAppFromMessage(pushMessage);
                }else if ("browser".equals(action)) {
                    openWebUrl(pushMessage.getUrl());
                }
                noImagePushView.setVisibility(View.GONE);
                AppSettings.setMessage("");
            }
        });
        origin.setText(pushMessage.getWords_ori());
        TextView time = (TextView)noImagePushView.findViewById(R.id.tv_push_message_no_image_time);
        time.setText(pushMessage.getTime());
        ImageButton cancelImageBtn = (ImageButton)
                noImagePushView.findViewById(R.id.ib_screen_center_no_image_cancel);
        TextView titleNoImageTextView = (TextView)noImagePushView.findViewById(R.id.tv_screen_center_no_image_title);
        titleNoImageTextView.setText(pushMessage.getNews_title());
        final ShimmerFrameLayout pushLayout = (ShimmerFrameLayout)
                noImagePushView.findViewById(R.id.sfl_push_message_no_image);
        pushLayout.startShimmerAnimation();
        cancelImageBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                noImagePushView.setVisibility(View.GONE);
                pushLayout.stopShimmerAnimation();
            }
        });
        pushLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String action = pushMessage.getAction();
                if ("openApp".equals(action)){
                    enterAppFromMessage(pushMessage);
                }else if ("browser".equals(action)){
                    openWebUrl(pushMessage.getUrl());
                }
                noImagePushView.setVisibility(View.GONE);
                AppSettings.setMessage("");
            }
        });
    }

    /**
     * Posts the whole message as a sticky event before starting HomeActivity, so the activity can
     * pick it up once it subscribes.
     */
    private void enterAppFromMessage(PushMessageBean pushMessage) {
        EventBus.getDefault().postSticky(pushMessage);
        Intent i = new Intent(context, HomeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
        LockScreenManager.hide();
        FirebaseEventTracker.getInstance(context).logEvent("点击锁屏按钮进入app", "进入成功");
    }

    /**
     * Passes the URL, message id and channel to HomeActivity as extras, with action
     * "screen_lock_msg". message_id must be a numeric string, because Integer.parseInt throws
     * otherwise.
     */
    private void openWebUrl(String url) {
        Intent intent = new Intent(context, HomeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web_url", pushMessage.getUrl());
        bundle.putString("action", "screen_lock_msg");
        bundle.putInt("message_id", Integer.parseInt(pushMessage.getMessage_id()));
        bundle.putString("channel_name", pushMessage.getChannelName());
        intent.putExtras(bundle);
        // CLEAR_TASK together with NEW_TASK starts HomeActivity in a fresh task, discarding the
        // activities already in it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        LockScreenManager.hide();
    }


    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Running the shimmer only while visible keeps a hidden page from animating.
        if (visibility == View.VISIBLE) {
            indicatorLayout.startShimmerAnimation();
        } else {
            indicatorLayout.stopShimmerAnimation();
        }
    }
    // 判断网络的代码
    public static boolean isNetworkAvailable(Context mContext) {
        if (mContext == null) return false;
        ConnectivityManager connectivityManager = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            return activeNetInfo.isAvailable();
        }
        return false;
    }
    /**
     * Runs on the thread that created the view. what 100 retries the text card after the offline
     * delay. what 1000 redraws the random word after a lock_screen broadcast, mirroring the
     * constructor.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                showNoImagePush(pushMessage);
            }
            if (msg.what == 1000) {
                randomWord = getRandomWord();
                if (randomWord != null) {
                    wordView.setText(randomWord.getWords_ori());
                    phonogramView.setText(randomWord.getWords_trans());
                }else {
                    randomWordLayout.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * Set by translateMessage. retryTranslation uses translateApi and languageSupport, and it is
     * reached only from callbacks created after these assignments.
     */
    private TranslationService translateApi;
    private HistoryDao languageManager;
    private String targetLanguage ;
    private LanguageRepository languageSupport ;
    /**
     * Translates words_ori from English into the target language of saved choice 0. Engine 0 is
     * tried first when the target has a Google code; otherwise engine 1 is tried first.
     */
    private void translateMessage(PushMessageBean pushMessage) {
        // 调用翻译接口
        languageManager = HistoryDao.getInstance(context);
        ContentValues values = languageManager.getChooseLanguage(0);
        targetLanguage = values.getAsString("target");
        translateApi = new TranslationService(context);
        languageSupport = new LanguageRepository(context);
        if (languageSupport.hasGoogleCode(targetLanguage)) {
            translateApi.translate("en",targetLanguage, pushMessage.getWords_ori(), 0,
                    new TranslateResultHandler("en",targetLanguage ,pushMessage.getWords_ori(), 0));
        } else {
            translateApi.translate("en", targetLanguage, pushMessage.getWords_ori(), 1,
                    new TranslateResultHandler("en", targetLanguage, pushMessage.getWords_ori(), 1));
        }
    }

    /**
     * Moves through the engines in a fixed chain set by which codes the target has. With both
     * codes: 0, 1, 2, 3, then stop. Google only: 0, 2, then stop. Microsoft only: 1, 3, then stop.
     * Each failure is logged with the failing engine's label. A failure at the end of the chain is
     * only logged, and a target with neither code gets no retry, so the card's translation text
     * stays unchanged.
     */
    private void retryTranslation(String source, String target,
                                  String text, int engine, String errorSource) {
        if ((languageSupport.hasGoogleCode(target))
                && (languageSupport.hasMicrosoftCode(target))) {
            if (0 == engine) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("翻译接口_ScreenCenter",
                        "Google_Free", "请求失败");
                translateApi.translate(source, target, text, 1,
                        new TranslateResultHandler(source, target, text, 1));

            } else if (1 == engine) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("翻译接口_ScreenCenter",
                        "Microsoft_Free", "请求失败");
                translateApi.translate(source, target, text, 2,
                        new TranslateResultHandler(source, target, text, 2));
            } else if (2 == engine) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("翻译接口_ScreenCenter",
                        "Google", "请求失败");
                translateApi.translate(source, target, text, 3,
                        new TranslateResultHandler(source, target, text, 3));
            } else {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("翻译接口_ScreenCenter",
                        "Microsoft", "请求失败");
            }
        } else if ((languageSupport.hasGoogleCode(target))
                && (!languageSupport.hasMicrosoftCode(target))) {
            if (0 == engine) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("翻译接口_ScreenCenter",
                        "Google_Free", "请求失败");
                translateApi.translate(source, target, text, 2,
                        new TranslateResultHandler(source, target, text, 2));
            } else if (2 == engine) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("翻译接口_ScreenCenter",
                        "Google", "请求失败");
            }
        } else if ((!languageSupport.hasGoogleCode(target))
                && (languageSupport.hasMicrosoftCode(target))) {
            if (1 == engine) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("翻译接口_ScreenCenter",
                        "Microsoft_Free", "请求失败");
                translateApi.translate(source, target, text, 3,
                        new TranslateResultHandler(source, target, text, 3));
            } else if (3 == engine) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("翻译接口_ScreenCenter",
                        "Microsoft", "请求失败");
            }
        }
    }
    /**
     * Keeps the request's languages, text and engine, so a failure can re-issue the same request
     * on the next engine.
     */
    private class TranslateResultHandler implements TranslateCallback {
        private String sourceLanguage;
        private String targetLanguage;
        private  int engine = 0;
        private String text;
        private TranslateResultHandler(String sourceLanguage, String targetLanguage,
                                       String text, int engine) {
            this.sourceLanguage = sourceLanguage;
            this.targetLanguage = targetLanguage;
            this.text = text;
            this.engine = engine;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String result, int engine) {
            // Writes to whichever text view the latest showNoImagePush stored, so a late result
            // lands on the current card.
            noImageTranslateView.setText(result);
        }

        @Override
        public void onFailure(String cause, int engine) {
            // Uses the engine stored at construction, not the engine argument, to pick the next
            // step in retryTranslation.
            retryTranslation(sourceLanguage, targetLanguage, this.text, this.engine, cause);
        }

        @Override
        public void onFinish() {

        }
    }
}
