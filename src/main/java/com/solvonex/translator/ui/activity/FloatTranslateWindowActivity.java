/*
 * Shows a small translate window whose input text is translated after a short pause, with speech
 * playback for both boxes and full-screen ad prompts layered on top. initialize reads the last
 * language pair from history storage, then bindViews wires the views and either clears the input
 * or fills it from the clipboard, depending on the "isHalf" extra. A text change posts
 * translateRunnable, and translate sends the text to TranslationService with a
 * TranslateResultCallback. On each failure that callback calls translateWithFallback, which moves
 * to the next engine index until the chain ends in a toast. Speaker buttons go through playVoice,
 * which either replays a cached file or asks the service with a retrying SpeechCallback; finished
 * playback runs maybeShowVoiceAd. Counters such as showCount and voicePlayCount are shared between
 * the UI thread, the ad worker thread and these callbacks.
 */
package com.solvonex.translator.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvonex.translator.App;
import com.solvonex.translator.FirebaseEventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.adapter.SimpleLanguageAdapter;
import com.solvonex.translator.api.LanguageRepository;
import com.solvonex.translator.api.PlaybackListener;
import com.solvonex.translator.api.TranslationService;
import com.solvonex.translator.db.HistoryDao;
import com.solvonex.translator.model.PushMessageBean;
import com.solvonex.translator.model.SimpleLanguageBean;
import com.solvonex.translator.util.AdsHelper;
import com.solvonex.translator.util.AppSettings;
import com.solvonex.translator.util.DensityUtil;
import com.solvonex.translator.util.NetworkUtils;
import com.solvonex.translator.util.TextTypeUtil;
import com.solvonex.translator.util.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Expects window_float_translate as its layout; every view field is assigned in bindViews, and the
 * listeners and callbacks below read those fields.
 */
public class FloatTranslateWindowActivity extends AppCompatActivity {
    // 窗口类型，半屏或者全屏
    private int windowMode = 0;
    /**
     * A fresh popup is created on each showLanguagePicker call, and its item click handler
     * dismisses it before applying the choice.
     */
    private PopupWindow languagePopup;
    private ClipboardManager clipboardManager;
    /**
     * Built lazily on the first long press and then reused; later calls only reposition and show
     * it.
     */
    private PopupWindow clipboardPopup;

    private WindowManager windowManager;
    private TextView fromLanguageView;

    private TextView toLanguageView;
    private ProgressBar translateProgress;
    private TextView resultView;
    private EditText inputEditText;
    private Context appContext;

    private ImageButton playSourceButton;
    private ImageButton playTargetButton;
    // 源语言
    private String sourceLanguage = "";
    // 目标语言
    private String targetLanguage = "";
    /**
     * Slot 3 of the chosen-language storage belongs to this window. It is read once in initialize,
     * and only the target language is written back when it changes.
     */
    private HistoryDao historyDao;
    private LanguageRepository languageHelper;

    private TranslationService translateApi;

    /**
     * Set in afterTextChanged and read by translateRunnable when it runs, so the text translated
     * is the latest one, not the one present when the runnable was posted.
     */
    private String currentText;
    /**
     * Captured in beforeTextChanged so afterTextChanged can skip scheduling when an edit leaves
     * the text unchanged.
     */
    private String previousText;
    /**
     * Main-thread handler; translateRunnable is posted on it with a 500 ms delay.
     */
    private Handler textHandler = new Handler();

    private RelativeLayout bigVoiceLayout;
    private ImageButton bigVoiceButton;
    // 输出框所在的布局
    private RelativeLayout translateLayout;
    /**
     * Skips empty text and logs the source language's full name together with the text on each
     * attempt.
     */
    private Runnable translateRunnable = new Runnable() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(currentText)) {
                translate(sourceLanguage, targetLanguage, currentText);
                FirebaseEventTracker.getInstance(appContext).logEventWithParam("API_复制_实时",
                        languageHelper.getFullName(0, sourceLanguage), currentText);
            }
        }
    };
    private int selectedIndex = -1;
    // 点击主界面的前浮窗上的按钮时是否打开过主界面
    private boolean openedMainApp = false;
    /**
     * Incremented in startVoiceAnimation on each play. maybeShowVoiceAd decrements it when an ad
     * wasn't ready, so the next play lands on the trigger value again.
     */
    private int voicePlayCount = 0;
    /**
     * Despite their names, these two hold the voice and the text of the last request that reached
     * SpeechCallback.onReady. playVoice compares them to decide whether the cached file can be
     * replayed.
     */
    private String lastSourceAudio = "";
    private String lastTargetAudio = "";

    /**
     * Used only to replay the cached voice file; playVoice resets it before each new data source.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();

    FrameLayout bottomAdLayout;

    /**
     * Posts the 1000 ms pause before the window's full-screen ad and any configured "DelayTime"
     * wait.
     */
    private Handler delayHandler = new Handler();
    // 激活的是不是FaceBook的全屏广告
    private String fullAdFlag;
    /**
     * Shown for the 1000 ms before the window's full-screen ad, then hidden by the posted
     * runnable.
     */
    private FrameLayout fullAdProgressLayout;
    /**
     * Persisted count of window openings, loaded in initialize and incremented once per opening in
     * loadFullScreenAd.
     */
    private int showCount = 0;
    private ProgressBar waitAdProgress;
    /**
     * Set to this activity in onCreate; the readiness checks and refresh requests take it as their
     * context.
     */
    private Context activityContext;

    /**
     * windowMode and activityContext are set before initialize runs, because bindViews switches on
     * windowMode and starts the ad thread that reads activityContext.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // fullAdFlag is only ever compared with "0": "0" selects ad type 0 in every check, refresh
        // and show call, and any other value selects type 2.
        fullAdFlag = com.bestgo.adsplugin.ads.a_2.a(activityContext).a("is_open_facebook_full_ad_float_translate", "0");

        setContentView(R.layout.window_float_translate);

        // A missing extra yields 0, which takes the clearing branch in bindViews.
        windowMode = getIntent().getIntExtra("isHalf", 0);
        activityContext = this;
        initialize(this);
    }

    /**
     * bindViews comes last because its listeners and initial steps need languageHelper,
     * historyDao, translateApi, the language codes and showCount to be in place.
     */
    public void initialize(Context context) {
        appContext = context;
        historyDao = HistoryDao.getInstance(context);

        languageHelper = new LanguageRepository(context);
        // 上次使用的源语言和目标语言存储在数据库中
        ContentValues languages = historyDao.getChooseLanguage(3);
        // ContentValues.getAsString returns null for an absent key, so both codes come straight
        // from whatever the storage row holds.
        sourceLanguage = languages.getAsString("origin");
        targetLanguage = languages.getAsString("target");

        clipboardManager = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
        windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);

        translateApi = new TranslationService(context);
        // The count is loaded before bindViews, whose call to loadFullScreenAd increments it for
        // this opening.
        showCount = AppSettings.getFloatPointShowAdCount();

        bindViews();

    }

    /**
     * Looks up all views and attaches their listeners, then sets both speaker icons and applies
     * windowMode, and finally starts the banner and the full-screen ad flow. The input watcher is
     * attached before resultView is assigned. It first fires in the windowMode step, after
     * resultView has been set.
     */
    private void bindViews() {
        bottomAdLayout = findViewById(R.id.fl_float_button_translate_bottom_ads);
        fullAdProgressLayout = findViewById(R.id.fl_full_ad_progress);

        ImageView translateCancelButton = findViewById(R.id.ib_float_button_translate_cancel);

        waitAdProgress = findViewById(R.id.pb_wait_ad);

        translateLayout = findViewById(R.id.rl_float_button_translate);

        translateCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseEventTracker.getInstance(appContext).logEvent("复制翻译小窗口", "点击取消x按钮");

                // Closing logs the cancel event first and does no other cleanup here.
                finish();
            }
        });

        fromLanguageView = findViewById(R.id.tv_float_button_translate_from_language);
        fromLanguageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Target 0 makes the picker replace the source language.
                showLanguagePicker(v, 0);
            }
        });

        // 播放源语言的语音按钮
        playSourceButton = findViewById(R.id.ib_float_button_translate_play_voice);
        playSourceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseEventTracker.getInstance(appContext).logEventWithParam("复制翻译小窗口",
                        "源语言", "点击发音按钮");
                // Speaks the trimmed input in the source language; playVoice ignores empty text.
                playVoice(sourceLanguage, playSourceButton, inputEditText.getText().toString().trim());
            }
        });
        // 播放目的语言的语音按钮
        playTargetButton = findViewById(R.id.ib_float_button_translate_play_voice_two);
        playTargetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseEventTracker.getInstance(appContext).logEventWithParam("复制翻译小窗口",
                        "目标语言", "点击发音按钮");
                playVoice(targetLanguage, playTargetButton, resultView.getText().toString().trim());
            }
        });

        toLanguageView = findViewById(R.id.tv_float_button_translate_to_language);
        // Only the target label is filled at start; the source label keeps its layout text until a
        // source language is picked.
        toLanguageView.setText(languageHelper.getFullName(3, targetLanguage));
        toLanguageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseEventTracker.getInstance(appContext).logEventWithParam("复制翻译小窗口",
                        "目标语言", "点击切换语言");
                showLanguagePicker(v, 1);
            }
        });

        // 翻译工具窗口上的源文本
        inputEditText = findViewById(R.id.et_float_button_translate_from_text);
        // Turns edits into delayed translations: a non-empty text that differs from the text
        // before the edit is scheduled, and an empty input clears the result.
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                currentText = s.toString();
                if (currentText.length() > 0) {
                    // Example: replacing "hi" with "hi" leaves previousText equal to currentText,
                    // so nothing is posted.
                    if (!previousText.equals(currentText)) {
                        // Pending posts aren't removed, so fast typing queues one run per change.
                        // Each run reads currentText when it fires.
                        textHandler.postDelayed(translateRunnable, 500);
                    }
                } else {
                    // Clearing the input blanks the result at once without a network call.
                    resultView.setText("");
                }
            }
        });

        // 翻译的结果的文本城
        resultView = findViewById(R.id.tv_float_translate_to_text_result);
        // 让文本可以滚动
        resultView.setMovementMethod(ScrollingMovementMethod.getInstance());

        // 复制翻译的结果的按钮
        ImageView copyButton = findViewById(R.id.ib_float_translate_copy);
        // Copies the trimmed translation, not the input.
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyResult();
            }
        });

        // 在应用中打开工具窗口内容的按钮
        ImageView openInMainAppButton = findViewById(R.id.ib_float_translate_open_in_main_app);
        openInMainAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInMainApp();
            }
        });

        translateProgress = findViewById(R.id.progress_bar_float_button_translate);

        // 工具窗口长按输入文本框事件
        inputEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the custom clipboard popup replaces
                // other long-click handling.
                showClipboardPopup();
                return true;
            }
        });

        bigVoiceLayout = findViewById(R.id.rl_float_translate_play_sound_big);
        bigVoiceButton = findViewById(R.id.ib_float_translate_play_sound_big);

        // 根据是否支持发音更新两个发音按钮的图标
        updateVoiceIcons(0);
        updateVoiceIcons(1);

        // Mode 0 empties both boxes. Mode 1 pastes clipboard text, and the watcher then schedules
        // its translation. Other values leave the boxes as inflated.
        switch (windowMode) {
            case 0:
                clearText();
                break;
            case 1:
                pasteFromClipboard();
                break;
        }
        com.bestgo.adsplugin.ads.a_2.a(appContext).b(4);

        // 后浮广
        AdsHelper.showBannerAd(appContext, 0, 300, bottomAdLayout, null, "", false);

        // Runs once per window opening and counts that opening in showCount.
        loadFullScreenAd();
    }

    /**
     * Increments showCount on the UI thread, then checks ad readiness on a worker thread up to 3
     * times. After each miss it asks for a refresh and sleeps 2000 ms, so the wait lasts at most
     * about 6 s. maybeShowFullAd then runs on that worker thread whether or not the ad became
     * ready.
     */
    private void loadFullScreenAd() {
        showCount++;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 最多尝试3次加载全屏广告
                for (int i = 0; i < 3; i++) {
                    // Type 2 readiness is checked first and replaced by type 0 readiness when
                    // fullAdFlag is "0", matching the type chosen for the refresh below.
                    boolean fullAdIsLoaded = AdsHelper.isAdReady(activityContext, 0, 2);
                    if ("0".equals(fullAdFlag)) {
                        fullAdIsLoaded = AdsHelper.isAdReady(activityContext, 0, 0);
                    }
                    if (fullAdIsLoaded) {
                        break;
                    }

                    if ("0".equals(fullAdFlag)) {
                        AdsHelper.refreshAd(activityContext, 0, 0);
                    } else {
                        AdsHelper.refreshAd(activityContext, 0, 2);
                    }
                    SystemClock.sleep(2000);
                }

                // Still reached after three misses; showFullScreenAd then handles the not-ready
                // case.
                maybeShowFullAd();
            }
        }).start();
    }

    /**
     * Runs on the UI thread through showFullAdOnUi. If the ad isn't ready, it requests a refresh
     * and saves showCount minus one, so this opening doesn't count. Example with interval 3: a
     * failed show at count 4 saves 3, the next opening increments it back to 4, and 4 % 3 == 1
     * triggers another attempt.
     */
    private void showFullScreenAd() {
        boolean fullAdIsLoaded = AdsHelper.isAdReady(activityContext, 0, 2);
        if ("0".equals(fullAdFlag)) {
            fullAdIsLoaded = AdsHelper.isAdReady(activityContext, 0, 0);
        }
        if (!fullAdIsLoaded) {
            if ("0".equals(fullAdFlag)) {
                AdsHelper.refreshAd(activityContext, 0, 0);
            } else {
                AdsHelper.refreshAd(activityContext, 0, 2);
            }

            showCount--;
            AppSettings.setFloatPointShowAdCount(showCount);
            FirebaseEventTracker.getInstance(appContext).logEventWithParam("悬浮窗口全屏广告",
                    "进入全屏", "广告没准备好");
        } else {
            // The progress layout stays up for 1000 ms, and the ad is requested only after that
            // pause.
            fullAdProgressLayout.setVisibility(View.VISIBLE);
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Hides the layout only if it is still visible when the delay ends.
                    if (fullAdProgressLayout.getVisibility() == View.VISIBLE) {
                        fullAdProgressLayout.setVisibility(View.GONE);
                    }

                    if ("0".equals(fullAdFlag)) {
                        AdsHelper.showAdFromNetwork(appContext, 0, "进入悬浮窗口全屏广告", 0);
                    } else {
                        AdsHelper.showAdFromNetwork(appContext, 0, "进入悬浮窗口全屏广告", 2);
                    }

                    FirebaseEventTracker.getInstance(appContext).logEventWithParam("悬浮窗口全屏广告",
                            "进入全屏", "广告准备好");

                }
            }, 1000);

            // On a ready ad the count is saved unchanged, so the next opening moves past the
            // trigger value.
            AppSettings.setFloatPointShowAdCount(showCount);
        }
    }

    /**
     * The interval comes from field 5 of the special config when that config is non-empty,
     * otherwise from the plugin value with default "3". "0" turns the ad off, "1" tries on every
     * opening, and any other N tries when showCount % N == 1 (N = 3 gives openings 1, 4, 7). A
     * non-empty special config needs at least six comma-separated fields, and the chosen value
     * must parse as an integer.
     */
    public void maybeShowFullAd() {
        String config = AppSettings.getSpecialConfig();
        String baseConfig = "";
        if ("".equals(config)) {
            baseConfig = com.bestgo.adsplugin.ads.a_2.a(appContext).a("float_full", "3");
        } else {
            baseConfig = config.split(",")[5];
        }
        if ("0".equals(baseConfig)) {
            return;
        }
        if (("1").equals(baseConfig)) {
            showFullAdOnUi();
        } else {
            int adFullCount = Integer.parseInt(baseConfig);
            if (showCount % adFullCount == 1) {
                showFullAdOnUi();
            } else {
                // Openings that skip the ad only save the incremented count.
                AppSettings.setFloatPointShowAdCount(showCount);
            }
        }
    }

    /**
     * maybeShowFullAd is called from the worker thread, and showFullScreenAd changes view
     * visibility, so it is moved onto the UI thread.
     */
    private void showFullAdOnUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showFullScreenAd();
            }
        });
    }

    /**
     * After the default handling, focus leaves the input and the big speaker overlay is hidden if
     * it is showing.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        inputEditText.clearFocus();

        if (bigVoiceLayout.getVisibility() == View.VISIBLE) {
            bigVoiceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Nothing happens for empty text or for a language without a voice. Otherwise both animations
     * start, and one of two paths runs. If the voice and text equal the last successful request
     * and the file exists, voice.wav in the external storage root is replayed. In every other case
     * the service speaks with engine 0 through a SpeechCallback that can retry on engine 1.
     */
    private void playVoice(String code, final ImageButton imageButton, final String text) {
        if (!TextUtils.isEmpty(text)) {
            final String voice = languageHelper.getVoiceForCode(code);

            if (!TextUtils.isEmpty(voice)) {
                startVoiceAnimation(imageButton);
                showBigVoiceAnimation();
                // Both the voice and the exact text must match; changing either one goes back to
                // the service.
                if (voice.equals(lastSourceAudio) && text.equals(lastTargetAudio)) {
                    File file = new File(Environment.getExternalStorageDirectory().getPath(), "voice.wav");
                    if (file.exists()) {
                        try {
                            // MediaPlayer accepts setDataSource only in its idle state, and reset
                            // returns a used player to that state.
                            mediaPlayer.reset(); // 重置状态
                            mediaPlayer.setDataSource(file.getAbsolutePath()); // 设置要播放的文件

                            // Playback starts in onPrepared, and completion goes through
                            // onVoiceCompleted, which hides the overlay and checks the voice ad.
                            mediaPlayer.prepareAsync(); // 开始资源的解码工作
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer player) {
                                    player.start(); // 播放

                                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer player) {
                                            onVoiceCompleted();
                                        }
                                    });
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A matching request whose file is missing falls back to the service, as
                        // if there were no match.
                        translateApi.playVoice(
                                "",
                                voice,
                                text,
                                0,
                                new SpeechCallback("", voice, text, 0));
                    }
                } else {
                    translateApi.playVoice(
                            "",
                            voice,
                            text,
                            0,
                            new SpeechCallback("", voice, text, 0));
                }
            }
        }
    }

    /**
     * Keeps the request so a failure can repeat it on the next engine. onFinish is treated as the
     * failure path: at index 0 it retries with a new callback at index 1, and at index 1 it hides
     * the overlay and stops. onReady records the voice and the text as the replay key and runs
     * onVoiceCompleted.
     */
    private class SpeechCallback implements PlaybackListener {
        private String language;
        private String voice;
        private int engineIndex;
        private String text;

        public SpeechCallback(String language, String voice, String text, int engineIndex) {
            this.engineIndex = engineIndex;
            this.language = language;
            this.voice = voice;
            this.text = text;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {
            // 调用失败时改用下一个发音接口
            if (engineIndex == 0) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam(
                        "发音接口_FloatTranslate", "Google", "调用失败");
                // The retry gets a new callback built with index 1, so a second failure ends the
                // chain.
                engineIndex = 1;
                translateApi.playVoice(
                        language,
                        voice,
                        text,
                        engineIndex,
                        new SpeechCallback(language, voice, text, engineIndex));
            } else if (engineIndex == 1) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam(
                        "发音接口_FloatTranslate", "Microsoft", "调用失败");
                // Only the overlay is hidden here; the voice ad check doesn't run on this path.
                bigVoiceLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReady(String voice, String text, MediaPlayer mediaPlayer) {
            // 调用成功
            if (engineIndex == 0) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam(
                        "发音接口_FloatTranslate", "Google", "调用成功");
            } else {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam(
                        "发音接口_FloatTranslate", "Google", "调用成功");
            }

            // These become the key that playVoice compares before reusing voice.wav.
            lastSourceAudio = voice;
            lastTargetAudio = text;

            onVoiceCompleted();
        }

        @Override
        public void onError() {

        }
    }

    // 播放结束时候
    private void onVoiceCompleted() {
        // Shared end point for cached replay and service playback.
        bigVoiceLayout.setVisibility(View.GONE);
        maybeShowVoiceAd();
    }

    /**
     * play_sound_full_count "0" disables the voice ad, and "1" tries after every play. Any other N
     * tries when voicePlayCount is 1 or voicePlayCount % N == 1 (N = 4 gives plays 1, 5, 9). A
     * not-ready ad decrements the counter and requests a refresh, so the next play hits the
     * trigger again. showAdWithDelay is still called whether or not the ad is ready. N must parse
     * as an integer.
     */
    private void maybeShowVoiceAd() {
        String voiceAdCount = com.bestgo.adsplugin.ads.a_2.a(appContext).a("play_sound_full_count", "1");
        if ("0".equals(voiceAdCount)) {
            return;
        }

        if ("1".equals(voiceAdCount)) {
            boolean fullAdIsLoaded = AdsHelper.isAdReady(activityContext, 0, 2);
            if ("0".equals(fullAdFlag)) {
                fullAdIsLoaded = AdsHelper.isAdReady(activityContext, 0, 0);
            }
            if (!fullAdIsLoaded) {
                --voicePlayCount;

                if ("0".equals(fullAdFlag)) {
                    AdsHelper.refreshAd(activityContext, 0, 0);
                } else {
                    AdsHelper.refreshAd(activityContext, 0, 2);
                }


                FirebaseEventTracker.getInstance(appContext).logEventWithParam("全屏广告",
                        "播放声音全屏", "广告没准备好");
            } else {
                FirebaseEventTracker.getInstance(appContext).logEventWithParam("全屏广告",
                        "播放声音全屏", "广告准备好");
            }
            // Uses field 3 of the "DelayTime" list for this ad.
            showAdWithDelay(appContext, 3, "点击发音喇叭进入全屏");
        } else {
            int count = Integer.parseInt(voiceAdCount);
            if (voicePlayCount == 1 || (voicePlayCount % count == 1)) {
                boolean fullAdIsLoaded = AdsHelper.isAdReady(activityContext, 0, 2);
                if ("0".equals(fullAdFlag)) {
                    fullAdIsLoaded = AdsHelper.isAdReady(activityContext, 0, 0);
                }
                if (!fullAdIsLoaded) {
                    --voicePlayCount;

                    if ("0".equals(fullAdFlag)) {
                        AdsHelper.refreshAd(activityContext, 0, 0);
                    } else {
                        AdsHelper.refreshAd(activityContext, 0, 2);
                    }

                    FirebaseEventTracker.getInstance(appContext).logEventWithParam("全屏广告",
                            "播放声音全屏", "广告没准备好");
                } else {
                    FirebaseEventTracker.getInstance(appContext).logEventWithParam("全屏广告",
                            "播放声音全屏", "广告准备好");
                }
                showAdWithDelay(appContext, 3, "点击发音喇叭进入全屏");
            }
        }
    }

    /**
     * "DelayTime" is a comma-separated list of millisecond delays indexed by configId. An empty
     * config, one without a comma, or an empty field shows the ad at once; a list with no field
     * at configId shows none. Example: "0,0,0,1500" with configId 3 waits 1500 ms.
     */
    private void showAdWithDelay(final Context context, final int configId, final String msg) {
        // An empty value takes the immediate path below.
        String delayConfig = com.bestgo.adsplugin.ads.a_2.a(context).a("DelayTime", "");
        if (TextUtils.isEmpty(delayConfig)) {
            if ("0".equals(fullAdFlag)) {
                AdsHelper.showAdFromNetwork(context, 0, msg, 0);
            } else {
                AdsHelper.showAdFromNetwork(context, 0, msg, 2);
            }
        } else {
            // A value without a comma is never parsed as a delay; it shows the ad immediately.
            if (delayConfig.contains(",")) {
                String[] split = delayConfig.split(",");
                if (split.length > configId) {
                    String delay = split[configId];
                    if (TextUtils.isEmpty(delay)) {
                        if ("0".equals(fullAdFlag)) {
                            AdsHelper.showAdFromNetwork(context, 0, msg, 0);
                        } else {
                            AdsHelper.showAdFromNetwork(context, 0, msg, 2);
                        }
                    } else {
                        // The field must parse as an integer.
                        int delayMillis = Integer.parseInt(delay);

                        // The posted runnable captures the context and message, so the ad is
                        // requested after the wait even if other plays follow.
                        delayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if ("0".equals(fullAdFlag)) {
                                    AdsHelper.showAdFromNetwork(context, 0, msg, 0);
                                } else {
                                    AdsHelper.showAdFromNetwork(context, 0, msg, 2);
                                }
                            }
                        }, delayMillis);
                    }
                }
            } else {
                if ("0".equals(fullAdFlag)) {
                    AdsHelper.showAdFromNetwork(context, 0, msg, 0);
                } else {
                    AdsHelper.showAdFromNetwork(context, 0, msg, 2);
                }
            }
        }
    }


    /**
     * Index 0 updates the source button and any other index updates the target button; the gray
     * icon marks a language without a voice.
     */
    private void updateVoiceIcons(int index) {
        // 源文本
        if (index == 0) {
            // 看源文本是否有音频，如果有音频就更换不带波浪图标，没有就带灰色波浪图标
            String sourceVoice = languageHelper.getVoiceForCode(sourceLanguage);
            if (TextUtils.isEmpty(sourceVoice)) {
                playSourceButton.setImageResource(R.drawable.gray_voice);
            } else {
                playSourceButton.setImageResource(R.drawable.voice_blue);
            }
        } else {
            String targetVoice = languageHelper.getVoiceForCode(targetLanguage);
            if (TextUtils.isEmpty(targetVoice)) {
                playTargetButton.setImageResource(R.drawable.gray_voice);
            } else {
                playTargetButton.setImageResource(R.drawable.voice_blue);
            }
        }
    }

    /**
     * Replaces the button image with the play animation. One-shot mode stops it on its last frame,
     * and the button keeps that drawable until updateVoiceIcons runs again. Each call also counts
     * a play in voicePlayCount.
     */
    private void startVoiceAnimation(ImageButton button) {
        button.setImageResource(R.drawable.animator_play_voice);
        // 把当前xml变成AnimatorDrawable
        AnimationDrawable animation = (AnimationDrawable) button.getDrawable();

        // 只要播放一次
        animation.setOneShot(true);

        // The cast above requires animator_play_voice to be an animation-list drawable.
        animation.start();
        ++voicePlayCount;
    }

    /**
     * Loops until something hides the layout: onVoiceCompleted, the last-engine failure in
     * SpeechCallback, or onBackPressed.
     */
    private void showBigVoiceAnimation() {
        bigVoiceLayout.setVisibility(View.VISIBLE);
        bigVoiceButton.setImageResource(R.drawable.animator_play_big_voice);

        AnimationDrawable animation = (AnimationDrawable) bigVoiceButton.getDrawable();
        animation.setOneShot(false);
        animation.start();
    }


    /**
     * The listeners refer to clipboardPopup through the field, which is assigned before the popup
     * is first shown, so each menu action can dismiss it. Copy and cut take the whole input, not
     * the selection.
     */
    private void showClipboardPopup() {
        if (clipboardPopup == null) {
            // 打气泡的效果
            LayoutInflater inflater = (LayoutInflater)
                    appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View menuView = inflater.inflate(R.layout.view_clipboard_popu, null);

            final ClipboardManager clipboard =
                    (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
            // 剪切板选项，复制、剪切、粘贴
            TextView copyView = menuView.findViewById(R.id.copy);
            TextView cutView = menuView.findViewById(R.id.cut);
            TextView pasteView = menuView.findViewById(R.id.paste);

            copyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clipboard.setText(inputEditText.getText().toString());
                    clipboardPopup.dismiss();
                }
            });
            pasteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 光标
                    int cursorSite = inputEditText.getSelectionStart();
                    Editable content = inputEditText.getText();
                    if (!TextUtils.isEmpty(clipboard.getText()) && content != null) {
                        try {
                            // Inserts at the selection start. Inserting changes the input, and the
                            // watcher then schedules a translation.
                            content.insert(cursorSite, clipboard.getText().toString());
                        } catch (NullPointerException ignored) {
                        }
                    }
                    clipboardPopup.dismiss();
                }
            });
            cutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clipboard.setText(inputEditText.getText().toString());
                    // Emptying the input also clears the result through the watcher.
                    inputEditText.setText("");
                    clipboardPopup.dismiss();
                }
            });
            // 创建一个PopuWidow对象
            clipboardPopup = new PopupWindow(menuView, 500, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // 使其聚集,要想监听菜单里控件的事件就必须要调用此方法
        clipboardPopup.setFocusable(true);
        // 设置允许在外点击消失
        clipboardPopup.setOutsideTouchable(true);
        // 菜单显示的位置
        clipboardPopup.showAtLocation(inputEditText, Gravity.NO_GRAVITY,
                (int) inputEditText.getX(), (int) inputEditText.getY());
    }

    /**
     * Reads only the first item of the primary clip, coerced to text and trimmed. Text that
     * TextUtil reports as a URL, an email or a number is left out, and in that case the input
     * keeps its current text.
     */
    public void pasteFromClipboard() {
        if (clipboardManager.hasPrimaryClip()) {
            ClipData clipData = clipboardManager.getPrimaryClip();
            if (clipData != null && clipData.getItemCount() > 0) {
                ClipData.Item item = clipData.getItemAt(0);
                CharSequence charSequence = item.coerceToText(appContext);
                if (!TextUtils.isEmpty(charSequence)) {
                    String text = charSequence.toString().trim();
                    if (!(TextTypeUtil.isUrl(text)) && !(TextTypeUtil.isEmail(text))
                            && !(TextTypeUtil.isNumber(text))) {
                        inputEditText.setText(text);
                    }
                }
            }
        }
    }

    /**
     * Setting the input to empty fires the watcher's clearing branch as well.
     */
    public void clearText() {
        inputEditText.setText("");
        resultView.setText("");
    }

    /**
     * An empty result copies nothing and shows no toast; otherwise the clip is labelled "result".
     */
    private void copyResult() {
        FirebaseEventTracker.getInstance(appContext).logEvent("点击悬浮按钮出现小窗口", "更多按钮里的复制");
        String text = resultView.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            ClipData clip = ClipData.newPlainText("result", text);
            clipboardManager.setPrimaryClip(clip);
            ToastUtils.showToast(appContext, getResources().getString(R.string.copyToClipboard));
        }
    }

    /**
     * Sends the trimmed input and result to the main screen, then brings that screen forward.
     */
    private void openInMainApp() {
        FirebaseEventTracker.getInstance(appContext).logEvent("点击悬浮按钮出现小窗口", "更多按钮里的在应用中打开");

        // 用户点击了在应用中打开按钮，把内容带到主界面并打开应用
        String origin = inputEditText.getText().toString().trim();
        PushMessageBean pushMessageBean = new PushMessageBean();
        pushMessageBean.setWords_ori(origin);
        pushMessageBean.setWords_trans(resultView.getText().toString().trim());


        // A plain EventBus post reaches only subscribers registered at that moment, so it is made
        // before HomeActivity is started.
        EventBus.getDefault().post(pushMessageBean);
        Intent mainActivityIntent = new Intent(appContext, HomeActivity.class);
        // CLEAR_TOP removes activities above an existing HomeActivity in its task, and NEW_TASK
        // lets the start happen from the given context.
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(mainActivityIntent);
        openedMainApp = true;
    }

    /**
     * @param anchor The view to use as an anchor.
     * @param target 0源语言 1目标语言
     */
    @SuppressWarnings("deprecation")
    public void showLanguagePicker(final View anchor, final int target) {
        // Width is 300 dp converted to pixels, and the height fills the parent.
        languagePopup = new PopupWindow(this);
        languagePopup.setWidth(DensityUtil.dp2px(appContext, 300.0F));
        languagePopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // 点击外界的时候消失
        languagePopup.setFocusable(true);
        languagePopup.setOutsideTouchable(true);

        languagePopup.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.dialog_holo_light_frame));

        // 获取界面里标准的控件
        View contentView = LayoutInflater.from(appContext).inflate(R.layout.listview_popup_window, null);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);

        ListView languageList = contentView.findViewById(R.id.list_view_popup_window);

        languagePopup.setContentView(contentView);
        // The adapter and the click handler use the same filtered list, so a clicked position maps
        // directly to a list entry.
        final List<SimpleLanguageBean> filteredList = filterLanguages(languageHelper.getTextLanguages());
        final SimpleLanguageAdapter adapter = new SimpleLanguageAdapter(appContext, filteredList);
        languageList.setAdapter(adapter);
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                languagePopup.dismiss();
                onLanguageSelected(filteredList.get(position), target);
            }
        });
        // Opens below the anchor, offset by 100 and 50 pixels.
        languagePopup.showAsDropDown(anchor, 100, 50);
    }

    /**
     * A source pick updates only the field, the label and the source icon; it is neither stored
     * nor re-translated. A target pick also stores the code in slot 3 and re-translates the
     * trimmed input when it is non-empty.
     */
    private void onLanguageSelected(SimpleLanguageBean language, int target) {
        // 设置悬浮翻译小窗口源语言
        if (target == 0) {
            sourceLanguage = language.getShorthand();
            fromLanguageView.setText(language.getFullName());
            updateVoiceIcons(target);
        } else if (target == 1) {
            targetLanguage = language.getShorthand();
            toLanguageView.setText(language.getFullName());
            String text = inputEditText.getText().toString().trim();
            // Only the target side is written back to storage.
            historyDao.updateChooseLanguage(3, 1, targetLanguage);

            // 看文本输入框是否有内容，有内容就在最下面翻译，没有改状态即可
            if (!TextUtils.isEmpty(text)) {
                translate(sourceLanguage, targetLanguage, text);
            }
            updateVoiceIcons(target);
        }
    }


    /**
     * 翻译输入的文本
     */
    private void translate(String origin, String target, String text) {
        // With no network, a toast is shown and no engine is tried.
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            ToastUtils.showToast(appContext, getResources().getString(R.string.no_network_connection));
            return;
        }

        // A target with a code for the first service starts at engine 0; any other target starts
        // at engine 1.
        if (languageHelper.hasGoogleCode(target)) {
            // 先走Google，再走微软
            translateApi.translate(
                    origin,
                    target,
                    text,
                    0,
                    new TranslateResultCallback(origin, target, text, 0));
        } else {
            // 否则先走微软
            translateApi.translate(
                    origin,
                    target,
                    text,
                    1,
                    new TranslateResultCallback(origin, target, text, 1));
        }
    }

    /**
     * Chooses the next engine index after a failure. If the target has both codes, the chain goes
     * 0, 1, 2, 3 and then shows the error toast. If it has only the first service's code, it goes
     * 0, 2 and then the toast. If it has only the second's, it goes 1, 3 and then the toast.
     * Example: a target with only the second code starts at 1, moves to 3 after one failure, and
     * shows the message after a second failure. Indices outside a branch's chain, or a target with
     * neither code, end with no further call and no toast.
     */
    private void translateWithFallback(String origin, String target, String text, int engineIndex, String errorMessage) {
        if (languageHelper.hasGoogleCode(target) && languageHelper.hasMicrosoftCode(target)) {
            // 依次尝试 Google_Free、Microsoft_Free、Google、Microsoft
            if (engineIndex == 0) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam(
                        "翻译接口_FloatTranslate", "Google_Free", "请求失败");
                translateApi.translate(
                        origin,
                        target,
                        text,
                        engineIndex + 1,
                        new TranslateResultCallback(origin, target, text, engineIndex + 1));
            } else if (engineIndex == 1) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam(
                        "翻译接口_FloatTranslate", "Microsoft_Free", "请求失败");
                translateApi.translate(
                        origin,
                        target,
                        text,
                        engineIndex + 1,
                        new TranslateResultCallback(origin, target, text, engineIndex + 1));
            } else if (engineIndex == 2) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam(
                        "翻译接口_FloatTranslate", "Google", "请求失败");
                translateApi.translate(
                        origin,
                        target,
                        text,
                        engineIndex + 1,
                        new TranslateResultCallback(origin, target, text, engineIndex + 1));
            } else {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam(
                        "翻译接口_FloatTranslate", "Microsoft", "请求失败");
                // An empty failure message ends the chain without a toast.
                if (!TextUtils.isEmpty(errorMessage)) {
                    ToastUtils.showToast(appContext, errorMessage);
                }
            }
        } else if (languageHelper.hasGoogleCode(target) && !languageHelper.hasMicrosoftCode(target)) {
            // 只支持Google：先 Google_Free，再 Google
            if (engineIndex == 0) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam(
                        "翻译接口_FloatTranslate", "Google_Free", "请求失败");
                translateApi.translate(
                        origin,
                        target,
                        text,
                        engineIndex + 2,
                        new TranslateResultCallback(origin, target, text, engineIndex + 2));
            } else if (engineIndex == 2) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam(
                        "翻译接口_FloatTranslate", "Google", "请求失败");
                if (!TextUtils.isEmpty(errorMessage)) {
                    ToastUtils.showToast(appContext, errorMessage);
                }
            }
            // 只支持微软：先 Microsoft_Free，再 Microsoft
        } else if (!languageHelper.hasGoogleCode(target) && languageHelper.hasMicrosoftCode(target)) {
            if (engineIndex == 1) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam(
                        "翻译接口_FloatTranslate", "Microsoft_Free", "请求失败");
                translateApi.translate(
                        origin,
                        target,
                        text,
                        engineIndex + 2,
                        new TranslateResultCallback(origin, target, text, engineIndex + 2));
            } else if (engineIndex == 3) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam(
                        "翻译接口_FloatTranslate", "Microsoft", "请求失败");
                if (!TextUtils.isEmpty(errorMessage)) {
                    ToastUtils.showToast(appContext, errorMessage);
                }
            }
        }
    }

    /**
     * Keeps languages whose full name is neither empty nor a single space. The result keeps the
     * input order.
     */
    private List<SimpleLanguageBean> filterLanguages(List<SimpleLanguageBean> languages) {
        List<SimpleLanguageBean> filteredList = new ArrayList();
        Collections.sort(filteredList);
        for (int i = 0; i < languages.size(); i++) {
            SimpleLanguageBean language = languages.get(i);
            if (language.getFullName().length() > 0 && !" ".equals(language.getFullName())) {
                filteredList.add(language);
            }
        }

        return filteredList;
    }

    /**
     * Keeps the request and its engine index so onFailure can hand it to translateWithFallback.
     * Each retry gets a new instance with the next index.
     */
    private class TranslateResultCallback implements com.solvonex.translator.api.TranslateCallback {
        private String origin;
        private String targetLang;
        private String text;

        private int engineIndex = 0;

        private TranslateResultCallback(String origin, String targetLang, String text, int engineIndex) {
            this.origin = origin;
            this.targetLang = targetLang;
            this.text = text;
            this.engineIndex = engineIndex;
        }

        @Override
        public void onFailure(String message, int errorCode) {
            translateWithFallback(origin, targetLang, text, engineIndex, message);
        }

        @Override
        public void onSuccess(String translatedText, int engineIndex) {
            // An empty translation leaves the previous result on screen.
            if (!translatedText.isEmpty()) {
                resultView.setText(translatedText);
                FirebaseEventTracker.getInstance(appContext).logEvent("复制翻译小窗口",
                        "成功出现翻译结果");
            }
        }

        @Override
        public void onStart() {
            // The progress bar stays visible from onStart until onFinish for each engine attempt.
            translateProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinish() {
            // Hidden after each attempt; the next engine's onStart shows it again.
            translateProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Adds nothing beyond the default teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
