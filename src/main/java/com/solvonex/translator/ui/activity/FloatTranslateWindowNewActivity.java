/*
 * Shows a screen-wide, content-high translation window that fills itself from the clipboard, lets
 * the user pick a target language, and sometimes shows a full-screen ad. onCreate reads the launch
 * mode, then init loads the saved language pair and services and hands off to initViews. initViews
 * either clears the texts or pastes and translates the clipboard, shows a banner, and starts a
 * background thread that polls for an interstitial before maybeShowFullAd decides whether to show
 * it. Picking a language in the popup saves it and translates the current source text again.
 * adCounter is an opening count kept across launches in AppSettings and drives the ad decision.
 */
package com.solvonex.translator.ui.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bestgo.adsplugin.ads.a_2;
import com.solvonex.translator.FirebaseEventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.adapter.SimpleLanguageAdapter;
import com.solvonex.translator.api.LanguageRepository;
import com.solvonex.translator.api.TranslationService;
import com.solvonex.translator.db.HistoryDao;
import com.solvonex.translator.model.SimpleLanguageBean;
import com.solvonex.translator.util.AdsHelper;
import com.solvonex.translator.util.AppSettings;
import com.solvonex.translator.util.DensityUtil;
import com.solvonex.translator.util.NetworkUtils;
import com.solvonex.translator.util.SpeechPlayer;
import com.solvonex.translator.util.TextTypeUtil;
import com.solvonex.translator.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FloatTranslateWindowNewActivity extends Activity {
    FrameLayout bottomAdContainer;
    private RelativeLayout floatButtonLayout;
    private Context activityContext;
    private ClipboardManager clipboardManager;
    private ImageButton sourceVoiceButton;
    private ImageButton targetVoiceButton;
    private TextView targetLanguageText;
    private ProgressBar translateProgress;
    private TextView resultText;
    private ProgressBar waitAdProgress;
    /**
     * Language Abbreviations
     */
    private String originCode = "", targetCode = "";
    private TextView sourceText;
    private WindowManager windowManager;
    private TextView sourceLanguageText;
    private FrameLayout fullAdProgress;
    private String pageName;
    /**
     * Launch mode from the "isHalf" extra (0: clear the texts; 1: translate the clipboard text)
     */
    private int launchMode = 0;
    private int selectedIndex = -1;
    private boolean isReady = false;
    private int scrollPosition = 0;
    private PopupWindow languagePopup;
    private LanguageRepository languageHelper;
    private HistoryDao settingsStore;
    private String originLanguage = "";
    private String targetLanguage = "";
    /**
     * Created with the activity and released in onDestroy.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private Handler mainHandler = new Handler();
    private TranslationService apiClient;
    /**
     * Opening count read from AppSettings in init and incremented once per opening in
     * loadAdsInBackground. It is written back by maybeShowFullAd or showFullScreenAd, and
     * decremented first when the ad was not ready.
     */
    private int adCounter = 0;
    private Context hostContext;
    /**
     * "0" makes every readiness check, refresh and show use ad slot 0; any other value uses slot
     * 2.
     */
    private String adEnabledFlag;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_float_translate_new);
        // Width fills the screen while height wraps the layout, so the activity appears as a panel
        // rather than a full screen.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Must be read before init, because initViews switches on launchMode to decide whether to
        // paste and translate.
        launchMode = getIntent().getIntExtra("isHalf", 0);
        init(this);
        hostContext = this;
        adEnabledFlag = a_2.a(hostContext).a("is_open_facebook_full_ad_float_translate", "0");
        FirebaseEventTracker.getInstance(this).logEvent("\u590d\u5236\u7ffb\u8bd1\u9875\u9762","\u9875\u9762\u6d4f\u89c8");
    }
    public void init(Context context) {
        activityContext = context;
        settingsStore = HistoryDao.getInstance(activityContext);
        languageHelper = new LanguageRepository(activityContext);
        // Language choices are kept under key 3; applyLanguage writes the target back under the
        // same key, and name lookups use 3 as well.
        ContentValues map = settingsStore.getChooseLanguage(3);
        originCode = map.getAsString("origin");
        targetCode = map.getAsString("target");
        clipboardManager = (ClipboardManager) activityContext.getSystemService(CLIPBOARD_SERVICE);
        windowManager = (WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE);
        apiClient = new TranslationService(activityContext);
        // Loaded before initViews, since initViews ends in loadAdsInBackground, which increments
        // this value.
        adCounter = AppSettings.getFloatPointShowAdCount();
        initViews();
    }
    private void initViews() {
        bottomAdContainer = (FrameLayout) findViewById(R.id.fl_float_button_translate_bottom_ads);
        fullAdProgress = (FrameLayout) findViewById(R.id.fl_full_ad_progress);
        waitAdProgress =(ProgressBar) findViewById(R.id.pb_wait_ad);
        floatButtonLayout = (RelativeLayout) findViewById(R.id.rl_float_button_translate);
        targetLanguageText = (TextView) findViewById(R.id.tv_language);
        // Only the target label is set here; the source language is never chosen in this window's
        // layout path.
        targetLanguageText.setText(languageHelper.getFullName(3, targetCode));
        LinearLayout targetLanguageLayout = (LinearLayout) findViewById(R.id.ll_choose_language);
        targetLanguageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseEventTracker.getInstance(activityContext).logEventWithParam("\u590d\u5236\u7ffb\u8bd1\u5c0f\u7a97\u53e3","\u76ee\u6807\u8bed\u8a00","\u70b9\u51fb\u5207\u6362\u8bed\u8a00");
                // Select Language
                showLanguagePopup(v, 1);
            }
        });
        sourceText = (TextView) findViewById(R.id.tv_copy_content);
        resultText = (TextView) findViewById(R.id.tv_copy_result);
        // Lets a long translation scroll inside the TextView instead of growing the window.
        resultText.setMovementMethod(ScrollingMovementMethod.getInstance());
        TextView copyView = (TextView) findViewById(R.id.tv_copy);
        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyResult(); // Copy the translation results
            }
        });
        translateProgress = (ProgressBar) findViewById(R.id.progress_bar_float_button_translate);
        // Any value other than 0 or 1 leaves the texts as the layout defines them and translates
        // nothing.
        switch (launchMode) {
            case 0:
                clearTexts();
                break;
            case 1:
                // Clipboard
                pasteClipboardText();
                break;
            default:
                break;
        }
        AdsHelper.showBannerAd(this, 0, 180, bottomAdContainer, null, "", false);
        loadAdsInBackground();
    }
    private void loadAdsInBackground() {
        // Counts this opening before polling, e.g. a stored count of 3 becomes 4, which
        // maybeShowFullAd then tests.
        adCounter++;
        new java.lang.Thread(new Runnable() {
            @Override
            public void run() {
                // Checks readiness up to three times, refreshing the slot and sleeping 2 s after
                // each miss. In the worst case that is about 6 s, and maybeShowFullAd runs whether
                // or not the ad became ready.
                int retryCount = 0;
                while (retryCount < 3) {
                    boolean isAdPrepared = AdsHelper.isAdReady(hostContext, 0, 2);
                    if ("0".equals(adEnabledFlag)) {
                        isAdPrepared = AdsHelper.isAdReady(hostContext, 0, 0);
                    }
                    if (isAdPrepared) break;
                    retryCount++;
                    if ("0".equals(adEnabledFlag)) {
                        AdsHelper.refreshAd(hostContext, 0, 0);
                    } else {
                        AdsHelper.refreshAd(hostContext, 0, 2);
                    }
                    SystemClock.sleep(2000);
                }
                // Still on the worker thread; maybeShowFullAd only moves to the UI thread when it
                // decides to show the ad.
                maybeShowFullAd();
            }
        }).start();
    }
    private void showFullScreenAd() {
        // Readiness is checked again on the UI thread, because the polling loop can end after
        // three misses without an ad.
        boolean isAdReady = AdsHelper.isAdReady(hostContext, 0, 2);
        if ("0".equals(adEnabledFlag)) {
            isAdReady =AdsHelper.isAdReady(hostContext, 0, 0);
        }
        if (!isAdReady) {
            // Ad not ready, refresh it
            if ("0".equals(adEnabledFlag)) {
                AdsHelper.refreshAd(hostContext, 0, 0);
            } else {
                AdsHelper.refreshAd(hostContext, 0, 2);
            }
            // Undoes this opening's increment and saves it, so the next opening lands on the same
            // count and gets another chance at the ad.
            adCounter--;
            AppSettings.setFloatPointShowAdCount(adCounter);
            FirebaseEventTracker.getInstance(activityContext).logEventWithParam("\u60ac\u6d6e\u7a97\u53e3\u5168\u5c4f\u5e7f\u544a","\u8fdb\u5165\u5168\u5c4f","\u5e7f\u544a\u6ca1\u51c6\u5907\u597d");
        } else {
            // The overlay covers the window for 1 s before the ad is shown. The delayed task hides
            // it only if it is still visible, and the pending task is removed in onDestroy.
            fullAdProgress.setVisibility(View.VISIBLE);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fullAdProgress.getVisibility() == View.VISIBLE) {
                        fullAdProgress.setVisibility(View.GONE);
                    }
                    if ("0".equals(adEnabledFlag)) {
                        AdsHelper.showAdFromNetwork( activityContext,0, "\u8fdb\u5165\u60ac\u6d6e\u7a97\u53e3\u5168\u5c4f\u5e7f\u544a", 0);
                    } else {
                        AdsHelper.showAdFromNetwork( activityContext,0, "\u8fdb\u5165\u60ac\u6d6e\u7a97\u53e3\u5168\u5c4f\u5e7f\u544a", 2);
                    }
                    FirebaseEventTracker.getInstance(activityContext).logEventWithParam("\u60ac\u6d6e\u7a97\u53e3\u5168\u5c4f\u5e7f\u544a","\u8fdb\u5165\u5168\u5c4f","\u5e7f\u544a\u51c6\u5907\u597d"
                    );
                }
            }, 1000);
            // Keep the incremented count
            AppSettings.setFloatPointShowAdCount(adCounter);
        }
    }
    public void maybeShowFullAd() {
        // A non-empty special config is a comma-separated list whose sixth field (index 5)
        // replaces the float_full setting.
        String specialConfig = AppSettings.getSpecialConfig();
        String actualConfig;
        if ("".equals(specialConfig)) {
            actualConfig = a_2.a(activityContext).a("float_full", "3");
        } else {
            actualConfig = specialConfig.split(",")[5];
        }
        // "0": never, "1": every time, n: on every n-th opening
        if ("0".equals(actualConfig)) {
            return;
        }
        if ("1".equals(actualConfig)) {
            showFullScreenAdOnUi();
            return;
        }
        // Shows on counts that leave remainder 1. With "3", counts 1, 4 and 7 show the ad while 2,
        // 3, 5 and 6 only save the count. A value that is not an integer makes parseInt throw on
        // the worker thread.
        int triggerInterval = Integer.parseInt(actualConfig);
        if (adCounter % triggerInterval == 1) {
            showFullScreenAdOnUi();
        } else {
            // On the showing path, showFullScreenAd saves the count instead, with the decrement
            // applied if the ad was not ready.
            AppSettings.setFloatPointShowAdCount(adCounter);
        }
    }
    /**
     * maybeShowFullAd runs on the polling thread, so the view changes in showFullScreenAd are
     * posted to the UI thread.
     */
    private void showFullScreenAdOnUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showFullScreenAd();
            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        sourceText.clearFocus();
    }
    /**
     * Index 0 refers to the source button, anything else to the target button. The icon is gray
     * when the language has no voice and blue otherwise.
     */
    private void updateVoiceIcons(int index) {
        if (index == 0) {
            if (TextUtils.isEmpty(languageHelper.getVoiceForCode(originCode))) {
                sourceVoiceButton.setImageResource(R.drawable.gray_voice);
            } else {
                sourceVoiceButton.setImageResource(R.drawable.voice_blue);
            }
        } else {
            if (TextUtils.isEmpty(languageHelper.getVoiceForCode(targetCode))) {
                targetVoiceButton.setImageResource(R.drawable.gray_voice);
            } else {
                targetVoiceButton.setImageResource(R.drawable.voice_blue);
            }
        }
    }
    /**
     * Each nested check ends silently when nothing usable is on the clipboard. Only the first item
     * is used, coerced to text and trimmed.
     */
    public void pasteClipboardText() {
        if (clipboardManager.hasPrimaryClip()) {
            ClipData clipData = clipboardManager.getPrimaryClip();
            if (clipData != null) {
                if (clipData.getItemCount() > 0) {
                    ClipData.Item item = clipData.getItemAt(0);
                    CharSequence text = item.coerceToText(activityContext);
                    if (!TextUtils.isEmpty(text)) {
                        String clipText = text.toString().trim();
                        // Numbers, URLs and email addresses are skipped, leaving the source text
                        // as it was and starting no request.
                        if (TextTypeUtil.isNumber(clipText) || TextTypeUtil.isUrl(clipText) || TextTypeUtil.isEmail(clipText)) {
                            // ignore
                        } else {
                            sourceText.setText(clipText);
                            // Sends the trimmed text read back from the view, which matches
                            // clipText since that was already trimmed.
                            translateText(originCode, targetCode, sourceText.getText().toString().trim());
                        }
                    }
                }
            }
        }
    }
    public void clearTexts() {
        sourceText.setText("");
        resultText.setText("");
    }
    /**
     * The event is logged on every tap, but the clipboard and toast are touched only when a
     * non-empty, trimmed result exists.
     */
    private void copyResult() {
        FirebaseEventTracker.getInstance(activityContext).logEvent("\u70b9\u51fb\u60ac\u6d6e\u6309\u94ae\u51fa\u73b0\u5c0f\u7a97\u53e3","\u66f4\u591a\u6309\u94ae\u91cc\u7684\u590d\u5236");
        String result = resultText.getText().toString().trim();
        if (!TextUtils.isEmpty(result)) {
            ClipData clip = ClipData.newPlainText("result", result);
            clipboardManager.setPrimaryClip(clip);
            ToastUtils.showToast(activityContext, getResources().getString(R.string.copyToClipboard));
        }
    }
    /**
     * flag 0 targets the source language and 1 the target; initViews only opens it with 1. A new
     * popup is built on every call: 300 dp wide converted to pixels, full height, and offset 100
     * by 50 px from the anchor.
     */
    public void showLanguagePopup(View view, final int flag) {
        languagePopup = new PopupWindow(FloatTranslateWindowNewActivity.this);
        languagePopup.setWidth(DensityUtil.dp2px(activityContext, 300.0F));
        languagePopup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        languagePopup.setFocusable(true);
        // Together with focus and the background drawable, this lets a tap outside close the
        // popup.
        languagePopup.setOutsideTouchable(true);
        Drawable drawable = getResources().getDrawable(android.R.drawable.dialog_holo_light_frame);
        languagePopup.setBackgroundDrawable(drawable);
        View popupView = LayoutInflater.from(activityContext).inflate(R.layout.listview_popup_window, null);
        popupView.setFocusable(true);
        popupView.setFocusableInTouchMode(true);
        ListView list = (ListView) popupView.findViewById(R.id.list_view_popup_window);
        languagePopup.setContentView(popupView);
        final List<SimpleLanguageBean> textLanguages = languageHelper.getTextLanguages();
        // The adapter and the click listener share this filtered list, so a clicked position
        // indexes the same bean that was shown.
        final List<SimpleLanguageBean> languages = filterValidLanguages(textLanguages);
        SimpleLanguageAdapter customListViewAdapter = new SimpleLanguageAdapter(activityContext, languages);
        list.setAdapter(customListViewAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                languagePopup.dismiss();
                SimpleLanguageBean language = languages.get(position);
                applyLanguage(language, flag);
            }
        });
        languagePopup.showAsDropDown(view, 100, 50);
    }
    /**
     * flag 0 only updates the source code, label and voice icon, without saving or translating.
     * flag 1 saves the target under key 3 and retranslates when the source text is not empty.
     * Other flags are ignored.
     */
    private void applyLanguage(SimpleLanguageBean languageBean, int flag) {
        if (flag == 0) {
            originCode = languageBean.getShorthand();
            sourceLanguageText.setText(languageBean.getFullName());
            updateVoiceIcons(flag);
        } else if (flag == 1) {
            targetCode = languageBean.getShorthand();
            targetLanguageText.setText(languageBean.getFullName());
            String sourceContent = sourceText.getText().toString().trim();
            settingsStore.updateChooseLanguage(3, 1, targetCode);
            if (!TextUtils.isEmpty(sourceContent)) {
                translateText(originCode, targetCode, sourceContent);
            }
        }
    }
    private void translateText(final String origin, final String target, final String text) {
        // No network
        if (!NetworkUtils.isNetworkAvailable(activityContext)) {
            ToastUtils.showToast(activityContext,
                    getResources().getString(R.string.no_network_connection));
        } else {
            // The analytics detail is the full name of the current source language, looked up
            // under key 0.
            String detail = languageHelper.getFullName(0, originCode);
            FirebaseEventTracker.getInstance(activityContext).logEventWithParam("\u60ac\u6d6e\u7a97\u9875\u9762", detail, pageName);
            // Clears the previous translation first, so a failed or empty response leaves the
            // field blank rather than stale.
            resultText.setText("");
            // Uses the current originCode and targetCode fields, together with the text passed in.
            SpeechPlayer.getInstance(this).translate(originCode, targetCode, text, new SpeechPlayer.TranslateListener() {
                @Override
                public void onSuccess(String result, int voice) {
                    // An empty result leaves the cleared field blank; the progress bar is hidden
                    // either way.
                    if (!result.isEmpty()) {
                        resultText.setText(result);
                        FirebaseEventTracker.getInstance(activityContext).logEvent("\u590d\u5236\u7ffb\u8bd1\u5c0f\u7a97\u53e3","\u6210\u529f\u51fa\u73b0\u7ffb\u8bd1\u7ed3\u679c");
                    }
                    translateProgress.setVisibility(View.GONE);
                }
                @Override
                public void onError(int code, String e) {
                    translateProgress.setVisibility(View.GONE);
                }
                @Override
                public void onStart() {
                }
                @Override
                public void onFinish() {
                    translateProgress.setVisibility(View.VISIBLE);
                }
            });
        }
    }
    /**
     * Keeps beans whose full name is not empty and is not a single space, in the input order; the
     * input list itself is unchanged.
     */
    private List<SimpleLanguageBean> filterValidLanguages(List<SimpleLanguageBean> languages) {
        List<SimpleLanguageBean> list = new ArrayList<>();
        Collections.sort(list);
        for (int i = 0; i < languages.size(); i++) {
            SimpleLanguageBean languageBean = languages.get(i);
            if (languageBean.getFullName().length() > 0 && !" ".equals(languageBean.getFullName())) {
                list.add(languageBean);
            }
        }
        return list;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending 1 s ad task so it cannot run after the activity is gone.
        mainHandler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
    }
}
