/*
 * Runs the text translation screen. The user types into an edit box and picks source and target
 * languages. translate() or a language change then sends the text through translateText, either to
 * DictionaryManager offline (offline mode on, English to Spanish) or online through SpeechPlayer,
 * and also starts a dictionary HTML lookup shown in a WebView. Replies arrive in
 * TranslateResponseCallback or the DictionaryLoadListener methods, which fill the result panel,
 * write history and sync the favorite icon through collectState. The language pair is stored at
 * index 0 of HistoryDao's chosen-language table, and new choices arrive as ChooseLanguageEvent
 * over EventBus, which is registered in onCreate and unregistered in onDestroy.
 */
package com.solvonex.translator.ui.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joker.api.Permissions4M;
import com.joker.api.wrapper.Wrapper;
import com.solvonex.translator.FirebaseEventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.api.LanguageRepository;
import com.solvonex.translator.api.TranslationService;
import com.solvonex.translator.customtabs.CustomTabsHelper;
import com.solvonex.translator.customtabs.WebviewFallbackLauncher;
import com.solvonex.translator.db.HistoryDao;
import com.solvonex.translator.dictionary.DictionaryManager;
import com.solvonex.translator.model.ChooseLanguageEvent;
import com.solvonex.translator.model.FavoriteDateUpdateEvent;
import com.solvonex.translator.model.HistoryDateUpdateEvent;
import com.solvonex.translator.model.LanguageBean;
import com.solvonex.translator.model.NotebookMarkItem;
import com.solvonex.translator.model.PushMessageBean;
import com.solvonex.translator.util.AdsHelper;
import com.solvonex.translator.util.AppSettings;
import com.solvonex.translator.util.DailyUsage;
import com.solvonex.translator.util.DensityUtil;
import com.solvonex.translator.util.DeviceUtils;
import com.solvonex.translator.util.NetworkUtils;
import com.solvonex.translator.util.SpeechPlayer;
import com.solvonex.translator.util.SystemUtils;
import com.solvonex.translator.util.ToastUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 文字翻译页面，包含输入、翻译、结果展示等功能。
 */
public class TextTranslateActivity extends AppCompatActivity implements View.OnClickListener,
        DictionaryManager.DictionaryLoadListener {

    private String fromLanguageCode, fromLanguageName; //翻译前的语言全称
    private String toLanguageCode, toLanguageName; //翻译后的语言全称
    /**
     * Rewritten on every edit by afterTextChanged with the trimmed text, so whitespace-only input
     * is stored as empty.
     */
    private String inputText = ""; //需要翻译的原文
    /**
     * Set only by the push path that asks to translate and favorite.
     * TranslateResponseCallback.onSuccess consumes it by calling collectResult once the result is
     * known not to be a favorite, then clears it.
     */
    private boolean pendingCollect = false;//翻译完成后收藏

    private Context context;
    private Handler handler;

    private RelativeLayout resultLayout;//翻译结果大布局
    private RelativeLayout detailLayout;//翻译结果详情
    private WebView dictionaryWebView; //字典查询
    private LinearLayout allKindsLayout; //查看全部
    private TextView fromLanguageView, toLanguageView; //源语言，目标语言
    private EditText inputEditText; //输入的内容
    private TextView resultTextView, translateButton; //翻译结果，翻译
    private ImageView googleIcon, clearButton, playFromButton, playToButton; //谷歌logo, 清除
    private ImageView favoriteButton, speakerIcon; //收藏按钮，扬声器按钮
    private ProgressBar resultProgressBar, dictionaryProgressBar; //翻译结果等待动画，字典等待动画
    private TextView dictionaryTipView; //字典来源提示
    /**
     * Parsed in onCreate from the "text_translate" value. translate() and setLanguage open
     * showTextTooLongDialog for longer input instead of translating.
     */
    private int maxTextLength = 0;//最长输入的文字长度
    private int realTimeTranslateCount = 0; //实时翻译的长度
    /**
     * Parsed from the "red_arrow" value. A value of 0 turns off the click-count full-screen ad in
     * translate(), and 1 shows it on every call.
     */
    private int adInterval = 0; //广告间隔
    /**
     * Starts at 1 so the first translate() call counts as click 1. translate() adds one after each
     * call, and showFullScreenAd subtracts one on the false branch of its a(0) check, so that
     * click number is tried again next time.
     */
    private int translateClickCount = 1;
    private boolean ignoreTextChange = false;
    /**
     * Raised before each playback in playVoice and in the push voice path. shouldShowVoiceAd and
     * showVoiceAdByCount compare it with their interval and lower it on their false branches.
     */
    private int voiceAdCount = 0; //播放声音的次数
    /**
     * 0 means not favorited and 1 means favorited. collectResult flips it, and the result
     * callbacks and showResult reload it from HistoryDao.isFavorite for the trimmed input and the
     * shown result.
     */
    private int collectState; //收藏状态，0->没收藏，1->已经收藏

    private FrameLayout notTranslateAdContainer; //未翻译广告
    private FrameLayout resultAdContainer; //翻译结果广告

    private Dialog voiceDialog;

    /**
     * Parsed from "translate_show_dialog_count". Each time translateSuccessCount reaches a
     * multiple of it, TranslateTimesDialogActivity is started.
     */
    private int showDialogCount; //弹出翻译次数对话框的间隔次数
    /**
     * Advances only when a translation adds a new history row, so translating the same input again
     * with the same result does not count.
     */
    private int translateSuccessCount = 0; //翻译成功次数

    private HistoryDao notebookDatabase;
    private LanguageRepository languageManager;

    private TranslationService translateApiClient;

    /**
     * Clickable span for the dictionary attribution line. It opens its url in a Custom Tab and
     * passes WebviewFallbackLauncher to CustomTabsHelper as the fallback.
     */
    private class LinkSpan extends ClickableSpan {
        String url;
        String label;

        public LinkSpan(String label, String url) {
            this.label = label;
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Keeps the link colour from the superclass but removes the underline.
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            CustomTabsIntent builder = new CustomTabsIntent.Builder().build();
            CustomTabsHelper.launchCustomTab(TextTranslateActivity.this, builder, Uri.parse(url), new WebviewFallbackLauncher());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView, so the window format is in place before
        // the content view is attached.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_translate);
        FirebaseEventTracker.getInstance(this).logEvent("文本翻译页面", "页面浏览");
        // Kept as a field so the anonymous listeners and inner callback classes can reach the
        // activity as a Context.
        context = this;
        notebookDatabase = HistoryDao.getInstance(context);
        languageManager = new LanguageRepository(context);
        translateApiClient = new TranslationService(context);
        this.handler = new Handler();

        // Registration is required for setLanguage to receive ChooseLanguageEvent. onDestroy
        // undoes it.
        EventBus.getDefault().register(this);
        String showContent = com.bestgo.adsplugin.ads.a_2.a(context).a("red_arrow", "3");
        // The a_2 lookups return strings, with the second argument as their default, and each is
        // turned into an int here.
        showDialogCount = Integer.parseInt(com.bestgo.adsplugin.ads.a_2.a(context).a("translate_show_dialog_count", "3"));

        String textTranslate = com.bestgo.adsplugin.ads.a_2.a(context).a("text_translate", "25");
        String realTimeTranslate = com.bestgo.adsplugin.ads.a_2.a(context).a("real_time_translate", "6");

        // Each of these three fields keeps its 0 initializer when the returned string is empty.
        // For adInterval that means translate() never shows the click-count ad.
        if (!TextUtils.isEmpty(textTranslate)) {
            maxTextLength = Integer.parseInt(textTranslate);
        }

        if (!TextUtils.isEmpty(realTimeTranslate)) {
            realTimeTranslateCount = Integer.parseInt(realTimeTranslate);
        }
        if (!TextUtils.isEmpty(showContent)) {
            adInterval = Integer.parseInt(showContent);
        }

        //初始化视图
        initViews();

        //加载语言
        initLanguages();

        // A PushMessageBean under "translate_content" picks the start-up mode. Its type selects a
        // plain translation, a translation plus favorite, speaking the original, or, for any other
        // type, showing the supplied words_trans through showResult without a request. An empty
        // original only resets the input.
        final PushMessageBean pushMessageBean = getIntent().getParcelableExtra("translate_content");
        if (pushMessageBean != null) {
            String words_ori = pushMessageBean.getWords_ori();
            String type = pushMessageBean.getType();
            if (TextUtils.isEmpty(words_ori)) {
                resetInput();
            } else {
                //文本输入
                inputEditText.setText(words_ori);
                // setText above has already run afterTextChanged, so the clear, play and translate
                // buttons are visible before any of these branches run.
                if ("need_translate".equals(type)) {
                    //显示结果
                    translate();
                } else if ("need_translate_add_favorite".equals(type)) {
                    //翻译并收藏
                    translate();
                    // Set after translate() returns. The success callback checks the flag and
                    // favorites the result at that point.
                    pendingCollect = true;
                    // The icon and collectState are preset to the favorited look. The success
                    // callback recomputes collectState from the database before it decides whether
                    // to insert.
                    favoriteButton.setImageResource(R.drawable.favorites_click);
                    collectState = 1;
                } else if ("need_translate_play_voice".equals(type)) {
                    //播放语音
                    translateText("en", toLanguageCode, words_ori);
                    // In this mode translateText gets "en" as the source whatever source is
                    // stored, the original is spoken as English, and the count is raised just as
                    // playVoice does.
                    voiceAdCount++;
                    SpeechPlayer.getInstance(context).playVoice("en", words_ori, new SpeechPlayer.SpeechListener() {
                        @Override
                        public void onSuccess(String s, int i) {
                        }

                        @Override
                        public void onError(int i, String s) {

                        }

                        @Override
                        public void onStart() {
                            // onStart cancels any open big-voice dialog and runs the voice ad
                            // logic; onFinish opens the dialog.
                            if (voiceDialog != null && voiceDialog.isShowing()) {
                                voiceDialog.cancel();
                            }
                            // Runs the voice-ad rules for this play. Unlike VoicePlayCallback,
                            // this listener runs them from onStart and leaves onSuccess empty.
                            onVoicePlayFinished();
                        }

                        @Override
                        public void onFinish() {
                            showPlayVoiceDialog();
                        }
                    });
                } else {
                    //默认状态
                    showResult(pushMessageBean.getWords_trans(), 0);
                }
            }

        } else {
            // With no push, the keyboard is opened after a 500 ms delay posted on the main-thread
            // Handler.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // showKeyboard targets the edit text found in initViews, which has already run
                    // at this point.
                    SystemUtils.showKeyboard(inputEditText);
                }
            }, 500);
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {


        //native广告未完成翻译前
        notTranslateAdContainer = (FrameLayout) findViewById(R.id.fl_not_translate_native);
        // Loads the banner into the container shown before any result. resetInput and the empty
        // branch of the text watcher load it again.
        AdsHelper.showBannerAd(this, 0, 80, notTranslateAdContainer, null, "翻译结果native", false);

        //native广告翻译结果后
        resultAdContainer = (FrameLayout) findViewById(R.id.fl_translate_result_native);
        resultLayout = (RelativeLayout) findViewById(R.id.rl_translate_result);
        detailLayout = (RelativeLayout) findViewById(R.id.ll_detail_translate);
        allKindsLayout = (LinearLayout) findViewById(R.id.ll_all_kinds);

        // The source and target rows, the swap icon and the back icon all share the activity's
        // onClick, which dispatches on view id.
        LinearLayout alwaysTranslateLayout = (LinearLayout) findViewById(R.id.ll_from_language);
        LinearLayout languageToLayout = (LinearLayout) findViewById(R.id.ll_to_language);
        ImageView languageExchangeImage = (ImageView) findViewById(R.id.iv_exchange_from_to);
        googleIcon = (ImageView) findViewById(R.id.iv_google_translate_icon);
        fromLanguageView = (TextView) findViewById(R.id.tv_from_language);
        toLanguageView = (TextView) findViewById(R.id.tv_to_language);
        ImageView backImage = (ImageView) findViewById(R.id.iv_back);

        languageExchangeImage.setOnClickListener(this);
        alwaysTranslateLayout.setOnClickListener(this);
        languageToLayout.setOnClickListener(this);
        backImage.setOnClickListener(this);

        resultProgressBar = (ProgressBar) findViewById(R.id.progress_bar_translate_result);
        dictionaryProgressBar = (ProgressBar) findViewById(R.id.progress_bar_translate_dictionary_result);
        clearButton = (ImageView) findViewById(R.id.iv_clear_from_content);
        playFromButton = (ImageView) findViewById(R.id.iv_play_from_content);
        inputEditText = (EditText) findViewById(R.id.et_from_content);
        playToButton = (ImageView) findViewById(R.id.iv_play_to_content);
        resultTextView = (TextView) findViewById(R.id.tv_translate_result);
        translateButton = (TextView) findViewById(R.id.tv_go_translate);
        // Edits never start a translation by themselves. Non-blank text reveals the clear, play
        // and translate buttons and sets AppSettings' real-time flag. Blank text hides those
        // controls together with the result, detail and all-kinds sections and reloads the
        // pre-result banner.
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ignoreTextChange = false;
                inputText = s.toString().trim();

                if (inputText.length() > 0) {
                    FirebaseEventTracker.getInstance(context).logEvent("翻译页面", "输入翻译内容");
                    showClearAndPlayButtons();
                    AppSettings.setRealTimeTranslate(true);
                } else {
                    // This branch repeats resetInput's hiding steps, so emptying the text by hand
                    // gives the same screen as the clear button, except the keyboard is not
                    // reopened.
                    playFromButton.setVisibility(View.GONE);
                    clearButton.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.GONE);
                    translateButton.setVisibility(View.GONE);
                    detailLayout.setVisibility(View.GONE);
                    allKindsLayout.setVisibility(View.GONE);
                    //native广告
                    AdsHelper.showBannerAd(TextTranslateActivity.this, 0, 80, notTranslateAdContainer, null, "翻译结果native", false);
                }
            }
        });
        translateButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        playFromButton.setOnClickListener(this);
        playToButton.setOnClickListener(this);

        dictionaryWebView = (WebView) findViewById(R.id.web_text_translate_dictionary);
        initWebView();

        // The full-screen, copy, share and favorite buttons all act on whatever text
        // resultTextView currently shows, not on a stored copy.
        ImageView openFullScreen = (ImageView) findViewById(R.id.ib_item_translate_result_full_screen);
        openFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFullScreen();
            }
        });

        ImageView buttonCopy = (ImageView) findViewById(R.id.ib_item_translate_result_copy);
        buttonCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyResult();
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.ib_item_translate_result_share);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareResult();
            }
        });

        favoriteButton = (ImageView) findViewById(R.id.ib_item_translate_result_collect);
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectResult();
                FirebaseEventTracker.getInstance(context).logEvent("Text翻译页面", "点击收藏图标");
            }
        });
        dictionaryTipView = (TextView) findViewById(R.id.tv_text_translate_dictionary_tip);

        //字典来源提示文字
        String text = "This text is extracted from the Wiktionary\nand it is available under the CC BY-SA 3.0 license";
        // Span bounds come from indexOf on the literal text. "Wiktionary" starts at index 32, so
        // its span covers 32 to 42. If either phrase is edited out of the sentence, indexOf gives
        // -1 and setSpan throws.
        int wiktionaryStartInx = text.indexOf("Wiktionary");
        SpannableString wiktionarySpannableString = new SpannableString(text);
        wiktionarySpannableString.setSpan(new LinkSpan("Wiktionary", "https://www.wiktionary.org/"), wiktionaryStartInx, wiktionaryStartInx + "Wiktionary".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int licenseStartInx = text.indexOf("CC BY-SA 3.0 license");
        wiktionarySpannableString.setSpan(new LinkSpan("CC BY-SA 3.0 license", "http://creativecommons.org/licenses/by-sa/3.0/"), licenseStartInx, licenseStartInx + "CC BY-SA 3.0 license".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        dictionaryTipView.setText(wiktionarySpannableString);
        // LinkMovementMethod routes taps to the LinkSpan onClick handlers. Without it the spans
        // are drawn but do not respond.
        dictionaryTipView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Configures the dictionary WebView with DOM storage, an application cache of 10 * 1024 * 1024
     * = 10485760 bytes in a private app directory, the default cache mode, UTF-8 text and a
     * single-column overview layout.
     */
    private void initWebView() {
        WebSettings webSettings = dictionaryWebView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheMaxSize(10 * 1024 * 1024);
        webSettings.setAppCachePath(context.getDir("cache", Context.MODE_PRIVATE).getPath());
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        dictionaryWebView.setBackgroundColor(getResources().getColor(R.color.app_bg));
        // With touch-mode focus turned off, tapping the dictionary view does not give it focus in
        // touch mode.
        dictionaryWebView.setFocusableInTouchMode(false);
        dictionaryWebView.requestFocus();
    }

    /**
     * 显示清除按钮、播放按钮和翻译按钮
     */
    private void showClearAndPlayButtons() {
        playFromButton.setVisibility(View.VISIBLE);
        translateButton.setVisibility(View.VISIBLE);
        clearButton.setVisibility(View.VISIBLE);
    }

    /**
     * 重置输入框
     */
    private void resetInput() {
        playFromButton.setVisibility(View.GONE);
        clearButton.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        translateButton.setVisibility(View.GONE);
        inputEditText.setText("");
        detailLayout.setVisibility(View.GONE);
        allKindsLayout.setVisibility(View.GONE);
        //native广告
        AdsHelper.showBannerAd(TextTranslateActivity.this, 0, 80, notTranslateAdContainer, null, "翻译结果native", false);
        SystemUtils.showKeyboard(inputEditText);
    }

    /**
     * 显示翻译结果界面。
     */
    private void showTranslateResult(String result) {
        //换行
        if (!TextUtils.isEmpty(result)) {
            // Reverses replaceLineBreaks by turning every "~" into "\r\n", so "a~b" is shown on
            // two lines. A "~" that was really in the text is shown as a line break too.
            result = result.replaceAll("~", "\r\n");
        }
        // Hides the translate button and reveals the result, detail and all-kinds sections.
        // Callers hide the progress bar themselves before calling this.
        translateButton.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.VISIBLE);
        resultTextView.setText(result);
        allKindsLayout.setVisibility(View.VISIBLE);
        //翻译结果之后native广告
        AdsHelper.showBannerAd(this, 0, 80, resultAdContainer, null, "翻译结果native", false);
    }

    /**
     * 展示翻译正在进行的状态。包含进度条展示等
     */
    private void showTranslatingState() {
        // Clears any earlier result and shows the spinner inside the result panel. It is called
        // from onLoadStarted and from TranslateResponseCallback.onFinish.
        resultTextView.setText("");
        translateButton.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.VISIBLE);
        resultProgressBar.setVisibility(View.VISIBLE);
        // The keyboard is closed so it does not cover the result panel while the request runs.
        hideKeyboard();
    }

    /**
     * 隐藏系统键盘
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only calls hideSoftInputFromWindow when the input method manager reports that it is
        // active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        }
    }

    /**
     * 加载相关语言，并展示默认的语言。
     */
    private void initLanguages() {
        //第一次加载的时候
        if (AppSettings.isFirstLaunch()) {
            // On first launch, stores the install time and seeds chosen-language entries at
            // indexes 0 to 3. Index 0 is this screen's pair and always starts with "detect" as its
            // source.
            AppSettings.markFirstLaunchDone();
            AppSettings.setInstallTime(Calendar.getInstance().getTimeInMillis());
            Locale locale = Locale.getDefault();
            LanguageBean language = languageManager.findByKey(locale.toString());
            if (language != null) {
                // The target is the locale language's mshort unless that is a single space, then
                // its gshort under the same test, and otherwise English. A locale with no
                // LanguageBean also falls back to English.
                if (!" ".equals(language.getMshort())) {
                    toLanguageView.setText(language.getDislanguage());
                    notebookDatabase.insertChooseLanguage(0, "detect", language.getMshort());
                } else if (!" ".equals(language.getGshort())) {
                    toLanguageView.setText(language.getDislanguage());
                    notebookDatabase.insertChooseLanguage(0, "detect", language.getGshort());
                } else {
                    toLanguageView.setText(languageManager.findEnglish().getDislanguage());
                    notebookDatabase.insertChooseLanguage(0, "detect", languageManager.findEnglish().getMshort());
                }
            } else {
                toLanguageView.setText(languageManager.findEnglish().getDislanguage());
                notebookDatabase.insertChooseLanguage(0, "detect", languageManager.findEnglish().getMshort());
            }

            notebookDatabase.insertChooseLanguage(1, languageManager.findChinese().getMvoice(), languageManager.findEnglish().getMvoice());
            notebookDatabase.insertChooseLanguage(2, languageManager.findChinese().getMshort(), languageManager.findEnglish().getMshort());
            notebookDatabase.insertChooseLanguage(3, "detect", languageManager.findEnglish().getMshort());

        }

        // Index 0 is read on every creation, so pairs saved by exchangeLanguages and setLanguage
        // survive restarts. A "detect" source shows the R.string.detect label, which
        // exchangeLanguages later compares against.
        ContentValues item = notebookDatabase.getChooseLanguage(0);
        String languageFrom = item.getAsString("origin");
        String languageTo = item.getAsString("target");
        if (!TextUtils.isEmpty(languageFrom)) {
            if ("detect".equals(languageFrom)) {//如果是自动检测
                fromLanguageView.setText(R.string.detect);
                fromLanguageName = getString(R.string.detect);
            } else {//正常加载
                // Other source codes are shown through getFullName, with 0 as its first argument.
                fromLanguageName = languageManager.getFullName(0, item.getAsString("origin"));
                fromLanguageView.setText(fromLanguageName);
            }
        }
        if (!TextUtils.isEmpty(languageTo)) {
            toLanguageName = languageManager.getFullName(0, languageTo);
            toLanguageView.setText(toLanguageName);
        }
        // The codes are kept exactly as stored, "detect" included, and are the ones translateText
        // and collectResult pass on.
        fromLanguageCode = item.getAsString("origin");
        toLanguageCode = item.getAsString("target");
    }

    /**
     * 执行翻译操作，访问翻译api。
     */
    private void translate() {
        // If adInterval is 1, the ad is shown on every call. If it is any other nonzero n, the ad
        // is shown when translateClickCount is 1 or leaves remainder 1 when divided by n. For
        // example, n = 3 gives clicks 1, 4 and 7.
        if (adInterval == 1) {
            showFullScreenAd();
        } else {
            if (adInterval != 0 && (translateClickCount == 1 || translateClickCount % adInterval == 1)) {
                showFullScreenAd();
            }
        }

        //无网络提示
        if (!NetworkUtils.isNetworkAvailable(context)) {
            // With no network, only a toast appears and the translate button is shown again.
            // Execution still continues to the request below.
            ToastUtils.showToast(context, context.getResources().getString(R.string.no_network_connection));
            translateButton.setVisibility(View.VISIBLE);
        }

        // Reads the edit text directly rather than inputText. Whitespace-only input does nothing
        // except advance translateClickCount.
        String words = inputEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(words)) {
            //文本中回车替换成~
            words = replaceLineBreaks(words);
            Log.e("TextTranslateActivity", " words = " + words);
            FirebaseEventTracker.getInstance(context).logEvent("API_TEXT_手动", languageManager.getFullName(0, fromLanguageCode));
            // The limit is checked after line breaks became "~". Each break becomes one "~", so
            // the length does not change. With a limit of 25, 25 characters are translated and 26
            // open the dialog.
            if (words.length() <= maxTextLength) {
                translateText(fromLanguageCode, toLanguageCode, words);
            } else {
                //禁止翻译弹窗
                showTextTooLongDialog();
            }
        }
        // Raised even for empty or too-long text, so those clicks still count toward the ad
        // interval.
        translateClickCount++;
    }

    /**
     * 文本中回车替换成~
     *
     * @param stringInput 输入文本
     * @return 替换完的文本
     */
    public static String replaceLineBreaks(String stringInput) {

        // Null input gives an empty string. Each "\r" and each "\n" is replaced on its own, so
        // "a\r\nb" becomes "a~~b".
        String words = "";
        if (stringInput != null) {
            Pattern r = Pattern.compile("\r|\n");
            // 现在创建 matcher 对象
            Matcher m = r.matcher(stringInput);
            words = m.replaceAll("~");
        }
        Log.e("替换文本", "replace = " + words);
        return words;
    }

    /**
     * 显示文本太长弹窗
     */
    private void showTextTooLongDialog() {
        // A notice with one OK button that only closes the dialog. Nothing is translated after a
        // too-long input.
        AlertDialog.Builder builder = new AlertDialog.Builder(TextTranslateActivity.this.context);
        builder.setTitle(getResources().getString(R.string.notification));
        builder.setMessage(getResources().getString(R.string.cannot_translate));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * 交换原文和译文。
     */
    private void exchangeLanguages() {
        // A "detect" source cannot be swapped into the target slot, so the swap stops while the
        // source's display name equals the detect string. The test compares names, not
        // fromLanguageCode.
        if (fromLanguageName.equals(getResources().getString(R.string.detect))) {
            return;
        }
        String temp = fromLanguageCode;
        fromLanguageCode = toLanguageCode;
        toLanguageCode = temp;
        temp = new String(toLanguageName);
        toLanguageName = fromLanguageName;
        fromLanguageName = temp;
        fromLanguageView.setText(fromLanguageName);
        toLanguageView.setText(toLanguageName);
        // Both sides are saved under index 0 with the same position numbers setLanguage uses (0
        // for source, 1 for target), so initLanguages restores the swapped pair.
        notebookDatabase.updateChooseLanguage(0, 0, fromLanguageCode);
        notebookDatabase.updateChooseLanguage(0, 1, toLanguageCode);
        // Non-empty text is sent again straight through SpeechPlayer. This path skips the
        // maxTextLength check, the offline dictionary branch and the dictionary WebView lookup
        // that translateText does.
        if (inputEditText.getText().toString() != null && inputEditText.getText().toString().length() > 0) {
            SpeechPlayer.getInstance(context).translate(
                    fromLanguageCode,
                    toLanguageCode,
                    inputEditText.getText().toString().trim(),
                    new TranslateResponseCallback());
        }
    }

    /**
     * 设置翻译的原语言以及目标语言。
     *
     * @param languageFrom 原语言
     * @param languageTo   目标语言
     * @param words        待翻译词句
     */
    private void translateText(String languageFrom, String languageTo, String words) {
        // Translation only runs when both codes are non-empty. If either is empty, only the
        // dictionary lookup at the end runs.
        if (!TextUtils.isEmpty(languageFrom) && !TextUtils.isEmpty(languageTo)) {
            // DictionaryManager is used only when offline mode is on and the fields
            // fromLanguageCode and toLanguageCode are "en" and "es". Every other combination goes
            // online with a TranslateResponseCallback.
            if (AppSettings.isOffLineEnable()) {
                if (fromLanguageCode != null && fromLanguageCode.equals("en")) {
                    if (toLanguageCode != null && toLanguageCode.equals("es")) {
                        if (inputEditText != null) {
                            String inputContent = inputEditText.getText().toString().trim();
                            if (inputContent != null && !inputContent.equals("")) {
                                // The offline path sends the trimmed edit text rather than the
                                // words argument, so the "~" replacement is not applied. Its
                                // results come back through onLoadStarted, onLoadFailed and
                                // onLoadSucceeded on this activity.
                                DictionaryManager.getInstance(this).loadDictionary(inputContent, this);
                            }
                        }
                    } else {
                        // The event is logged with the full names of the source and target codes
                        // before the request is sent.
                        FirebaseEventTracker.getInstance(context).logEventWithParam(
                                "MainAcivity_Text_开始翻译_选项", languageManager.getFullName(0, languageFrom), languageManager.getFullName(0, languageTo));
                        // 进行翻译
                        SpeechPlayer.getInstance(context).translate(
                                languageFrom,
                                languageTo,
                                words,
                                new TranslateResponseCallback());
                    }
                } else {
                    FirebaseEventTracker.getInstance(context).logEventWithParam(
                            "MainAcivity_Text_开始翻译_选项", languageManager.getFullName(0, languageFrom), languageManager.getFullName(0, languageTo));
                    // 进行翻译
                    SpeechPlayer.getInstance(context).translate(
                            languageFrom,
                            languageTo,
                            words,
                            new TranslateResponseCallback());
                }
            } else {
                FirebaseEventTracker.getInstance(context).logEventWithParam(
                        "MainAcivity_Text_开始翻译_选项", languageManager.getFullName(0, languageFrom), languageManager.getFullName(0, languageTo));
                // 进行翻译
                SpeechPlayer.getInstance(context).translate(
                        languageFrom,
                        languageTo,
                        words,
                        new TranslateResponseCallback());
            }
        }

        //字典查询
        SpeechPlayer.getInstance(context).lookupDictionary(words, new SpeechPlayer.TranslateListener() {
            @Override
            public void onSuccess(String s, int i) {
                // The returned HTML is loaded straight into the WebView as UTF-8, and the
                // dictionary spinner is hidden.
                dictionaryWebView.loadData(s, "text/html;charset=UTF-8", null);
                dictionaryProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onStart() {
                // In this listener onStart hides the dictionary spinner and onFinish shows it, the
                // same order TranslateResponseCallback uses for the result spinner.
                dictionaryProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                dictionaryProgressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 展示全屏广告。
     */
    private void showFullScreenAd() {
        // Nothing happens unless "enter_full_screen" equals "1". On the false branch of the a(0)
        // result translateClickCount goes down by one, and translate() then adds one back, so the
        // count stays the same for the next attempt.
        String enter_full_screen = com.bestgo.adsplugin.ads.a_2.a(context).a("enter_full_screen", "1");
        if (enter_full_screen.equals("1")) {
            boolean isTrue = com.bestgo.adsplugin.ads.a_2.a(context).a(0);
            if (isTrue) {
                FirebaseEventTracker.getInstance(context).logEventWithParam("点击红色箭头全屏广告", "进入全屏", "广告准备好");
            } else {
                translateClickCount--;
                FirebaseEventTracker.getInstance(context).logEventWithParam("点击红色箭头全屏广告", "进入全屏", "广告没准备好");
            }
            // showAd is called on both branches of the check above. Only the logged label and the
            // counter adjustment differ.
            AdsHelper.showAd(context, 0, "点击红色箭头全屏广告");
        }
    }

    /**
     * 打开全屏视图。
     */
    private void openFullScreen() {
        // Passes the trimmed result text to FullScreenActivity under the "text" extra. An empty
        // result still opens the screen.
        Intent fullScreenIntent = new Intent(context, FullScreenActivity.class);
        fullScreenIntent.putExtra("text", resultTextView.getText().toString().trim());
        startActivity(fullScreenIntent);
        FirebaseEventTracker.getInstance(context).logEventWithParam("MainAcivity_Text", "Text_Translate", "全屏播放");
    }

    /**
     * 将翻译结果复制到系统剪切板。
     */
    private void copyResult() {
        // Only the trimmed, displayed result goes to the clipboard, labelled "result". The source
        // text is not included.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("result", resultTextView.getText().toString().trim());
        clipboard.setPrimaryClip(clip);
        ToastUtils.showToast(context, getResources().getString(R.string.copyToClipboard));
        FirebaseEventTracker.getInstance(context).logEventWithParam("MainAcivity_Text", "Text_Translate", "复制");
    }

    /**
     * 分享结果。
     */
    private void shareResult() {
        // Shares the trimmed result as plain text through a system chooser, so the user picks the
        // target app each time.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, resultTextView.getText().toString().trim());
        startActivity(Intent.createChooser(sendIntent, getString(R.string.choose_app_to_share)));
        FirebaseEventTracker.getInstance(context).logEventWithParam("MainAcivity_Text", "Text_Translate", "分享");
    }

    /**
     * 收藏当前翻译内容。
     */
    private void collectResult() {
        // Builds a NotebookMarkItem from the current codes, the trimmed input, the shown result
        // and the current time.
        String result = resultTextView.getText().toString().trim();
        NotebookMarkItem bookmarkItem = new NotebookMarkItem();
        Date d = new Date();
        long time = d.getTime();
        bookmarkItem.setTime(time);
        bookmarkItem.setLanguageFrom(fromLanguageCode);
        bookmarkItem.setLanguageTo(toLanguageCode);
        bookmarkItem.setInput(inputEditText.getText().toString().trim());
        bookmarkItem.setOutput(result);
        // When collectState is 0 the item is inserted, when it is 1 it is deleted, and the state
        // flips either way.
        if (collectState == 0) {//没收藏，点击收藏
            favoriteButton.setImageResource(R.drawable.icon_translate_collection);
            notebookDatabase.insertFavorite(bookmarkItem);
            collectState = 1;
            ToastUtils.showToast(context, getString(R.string.already_collected));
        } else if (collectState == 1) {//已收藏，取消收藏
            favoriteButton.setImageResource(R.drawable.icon_translate_not_collection);
            notebookDatabase.deleteFavorite(bookmarkItem);
            collectState = 0;
            ToastUtils.showToast(context, getString(R.string.cancel_collection));
        }

        // Both events are posted after every call, even when collectState held neither 0 nor 1.
        // Other subscribers on EventBus learn of the change this way.
        EventBus.getDefault().post(new FavoriteDateUpdateEvent());
        EventBus.getDefault().post(new HistoryDateUpdateEvent());
    }


    @Override
    public void onLoadStarted() {
        // The offline dictionary lookup has started. The spinner is shown, googleIcon is hidden,
        // and a toast says offline mode is in use.
        showTranslatingState();
        googleIcon.setVisibility(View.GONE);
        ToastUtils.showToast(context, getString(R.string.being_used_offline));
    }

    @Override
    public void onLoadFailed() {
        // A failed offline lookup for "en" to "es" with non-empty input sends the same text online
        // through SpeechPlayer. Its callback then handles the result panel.
        resultProgressBar.setVisibility(View.GONE);
        translateButton.setVisibility(View.VISIBLE);
        //字典失败后切换API
        if (fromLanguageCode != null && fromLanguageCode.equals("en")) {
            if (toLanguageCode != null && toLanguageCode.equals("es")) {
                if (inputEditText != null) {
                    String inputContent = inputEditText.getText().toString().trim();
                    if (inputContent != null && !inputContent.equals("")) {
                        FirebaseEventTracker.getInstance(context).logEventWithParam(
                                "MainAcivity_Text_开始翻译_选项", languageManager.getFullName(0, fromLanguageCode), languageManager.getFullName(0, toLanguageCode));
                        // 进行翻译
                        SpeechPlayer.getInstance(context).translate(
                                fromLanguageCode,
                                toLanguageCode,
                                inputContent,
                                new TranslateResponseCallback());
                    }
                }
            }
        }
        // The favorite icon is reset whether or not the online fallback started.
        favoriteButton.setImageResource(R.drawable.icon_translate_not_collection);
    }

    @Override
    public void onLoadSucceeded(@NonNull List<String> inputSuggestionMeanings) {
        // The meanings are numbered and joined, so ["a", "b"] becomes "1. a\n2. b". An empty list
        // gives an empty string and leaves the result text unchanged.
        resultProgressBar.setVisibility(View.GONE);
        //拼接字典服务器返回结果 &添加历史
        String result = joinNumberedList(inputSuggestionMeanings);
        if (!TextUtils.isEmpty(result)) {
            showTranslateResult(result);
        }

        // Mirrors the history handling in TranslateResponseCallback.onSuccess. A new input/result
        // pair is stored under index 0 and counted, and with showDialogCount 3 the 3rd and 6th new
        // pairs start TranslateTimesDialogActivity.
        String input = inputEditText.getText().toString().trim();
        if (!notebookDatabase.containsTranslateHistory(0, input, result)) {
            NotebookMarkItem historyItem = new NotebookMarkItem();
            historyItem.setLanguageFrom(fromLanguageCode);
            historyItem.setLanguageTo(toLanguageCode);
            historyItem.setInput(input);
            historyItem.setOutput(result);

            // 插入历史记录
            notebookDatabase.insertTranslateHistory(0, historyItem);
            translateSuccessCount++;
            DailyUsage.recordDailyUse(context);
            //每翻译设定次数弹翻译次数对话框
            if (translateSuccessCount % showDialogCount == 0) {
                Intent dialogActivityIntent = new Intent(context, TranslateTimesDialogActivity.class);
                startActivity(dialogActivityIntent);
            }
        }
        // The favorite icon follows the stored state. Unlike the online callback, this path does
        // not use pendingCollect.
        collectState = notebookDatabase.isFavorite(inputEditText.getText().toString().trim(), result);
        if (collectState == 0) {
            favoriteButton.setImageResource(R.drawable.icon_translate_not_collection);
        } else if (collectState == 1) {
            favoriteButton.setImageResource(R.drawable.icon_translate_collection);
        }
    }

    /**
     * Writes "n. item" for each entry, with n starting at 1, and a newline between entries but
     * none after the last.
     */
    private String joinNumberedList(List<String> items) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (i == (items.size() - 1)) {
                sb.append((i + 1) + ". ").append(items.get(i));
            } else {
                sb.append((i + 1) + ". ").append(items.get(i)).append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * 打开语言选取界面。
     *
     * @param choosePage 页面索引
     * @param chooseId   语言索引，0->原语言，1->目标语言
     */
    private void openLanguageChooser(int choosePage, int chooseId, String oldName, String notSelect) {
        // Sends the page, the side, the current name as oldName and the other side's name as
        // notSelect. This class reads the user's choice only through the ChooseLanguageEvent
        // subscription in setLanguage.
        Intent intent = new Intent(TextTranslateActivity.this.context, LanguageChooseActivity.class);
        intent.putExtra("choose_language_page", choosePage);
        intent.putExtra("choose_language_type", chooseId);
        intent.putExtra("oldName", oldName);
        intent.putExtra("notSelect", notSelect);
        startActivity(intent);
    }

    /**
     * 选择语言，修改语言，根据修改结果翻译
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setLanguage(ChooseLanguageEvent bean) {
        //设置原语言
        if (bean.getPosition() == 0) {
            // Position 0 sets the source and 1 sets the target. Any other position changes no
            // field but is still written to storage below.
            fromLanguageCode = bean.getBean().getShorthand();
            fromLanguageView.setText(bean.getBean().getFullName());
            fromLanguageName = bean.getBean().getFullName();
        } else if (bean.getPosition() == 1) {
            toLanguageCode = bean.getBean().getShorthand();
            toLanguageView.setText(bean.getBean().getFullName());
            toLanguageName = bean.getBean().getFullName();
        }
        // Saves the chosen shorthand under index 0 so initLanguages restores it next time.
        notebookDatabase.updateChooseLanguage(0, bean.getPosition(), bean.getBean().getShorthand());
        // A changed language at once re-translates non-blank input, with the length check. Unlike
        // translate(), it does no ad check, no replaceLineBreaks and no translateClickCount
        // increment.
        String words = inputEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(words)) {
            FirebaseEventTracker.getInstance(context).logEvent("API_TEXT_手动", languageManager.getFullName(0, fromLanguageCode));
            if (words.length() <= maxTextLength) {
                translateText(fromLanguageCode, toLanguageCode, words);
            } else {
                //禁止翻译弹窗
                showTextTooLongDialog();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both play buttons go through requestStoragePermission, so speech starts only after the
        // write-storage permission is granted.
        switch (v.getId()) {
            case R.id.iv_exchange_from_to:
                //语言交换事件
                FirebaseEventTracker.getInstance(this).logEventWithParam("文本翻译页面", "语言交换", "点击");
                exchangeLanguages();
                break;
            case R.id.iv_back:
                //关闭键盘
                SystemUtils.hideKeyboard(inputEditText);
                //关闭事件
                FirebaseEventTracker.getInstance(this).logEventWithParam("文本翻译页面", "关闭", "点击");
                finish();
                break;
            case R.id.ll_from_language:
                //原语言选取事件
                FirebaseEventTracker.getInstance(this).logEventWithParam("文本翻译页面", "源语言", "点击");
                // Each side's chooser gets its own current label as oldName and the opposite
                // side's label as notSelect.
                openLanguageChooser(0, 0, fromLanguageView.getText().toString(), toLanguageView.getText().toString());
                break;
            case R.id.ll_to_language:
                //目标语言选取事件
                FirebaseEventTracker.getInstance(this).logEventWithParam("文本翻译页面", "目标语言", "点击");
                openLanguageChooser(0, 1, toLanguageView.getText().toString(), fromLanguageView.getText().toString());
                break;
            case R.id.iv_play_from_content:
                //发音事件
                FirebaseEventTracker.getInstance(this).logEventWithParam("文本翻译页面", "输入内容发音按钮", "点击");
                requestStoragePermission(0);
                break;
            case R.id.iv_play_to_content:
                //翻译结果发音事件
                FirebaseEventTracker.getInstance(this).logEventWithParam("文本翻译页面", "翻译结果发音按钮", "点击");
                requestStoragePermission(1);
                break;
            case R.id.iv_clear_from_content:
                //清除事件
                FirebaseEventTracker.getInstance(this).logEventWithParam("文本翻译页面", "清空按钮", "点击");
                resetInput();
                break;
            case R.id.tv_go_translate:
                //翻译结果
                translate();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any speech in progress and unregisters from EventBus, matching the registration in
        // onCreate.
        super.onDestroy();
        SpeechPlayer.getInstance(context).stop();
        EventBus.getDefault().unregister(this);
    }

    private void playVoice(int type) {
        // The play is counted before it starts, so the ad rules run from the callbacks see the new
        // voiceAdCount. Type 0 speaks the untrimmed input in the source code, and any other type
        // speaks the shown result in the target code.
        voiceAdCount++;
        if (type == 0) {
            SpeechPlayer.getInstance(context).playVoice(fromLanguageCode, inputEditText.getText().toString(), new VoicePlayCallback());
        } else {
            SpeechPlayer.getInstance(context).playVoice(toLanguageCode, resultTextView.getText().toString(), new VoicePlayCallback());
        }
    }

    /**
     * 评分弹窗
     */
    private void showRateDialog() {
        // A dialog with like and dislike buttons. Like opens the app-store rating through
        // DeviceUtils, and both buttons close the dialog.
        FirebaseEventTracker.getInstance(context).logEvent("评分弹窗", "出现");
        final Dialog menuDialog = new AppCompatDialog(context, R.style.dialog);
        View menuView = View.inflate(context, R.layout.five_rate_dialog, null);
        Button btn_rate = (Button) menuView.findViewById(R.id.btn_rate);
        Button btn_dislike = (Button) menuView.findViewById(R.id.btn_dislike);
        btn_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseEventTracker.getInstance(context).logEventWithParam("评分弹窗", "like", "点击");
                DeviceUtils.openAppStoreRating(context);
                menuDialog.dismiss();
            }
        });

        btn_dislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseEventTracker.getInstance(context).logEventWithParam("评分弹窗", "dilike", "点击");
                menuDialog.dismiss();
            }
        });
        menuDialog.setContentView(menuView);
        // The screen size is written into the dialog window's layout attributes, centred, so the
        // five-rate layout can fill the screen.
        int width = DensityUtil.getScreenWidth(context);
        int height = DensityUtil.getScreenHeight(context);
        Window dialogWindow = menuDialog.getWindow();

        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = width;
            lp.height = height;
            lp.gravity = Gravity.CENTER;
        }
        menuDialog.show();
    }

    /**
     * onSuccess and onStart both cancel an open big-voice dialog, but only onSuccess runs the
     * voice ad logic. onFinish opens the dialog.
     */
    private class VoicePlayCallback implements SpeechPlayer.SpeechListener {
        @Override
        public void onSuccess(String s, int i) {
            Log.e("showBig", " onSuccess======");
            if (voiceDialog != null && voiceDialog.isShowing()) {
                voiceDialog.cancel();
            }
            onVoicePlayFinished();
        }

        @Override
        public void onError(int i, String s) {
            Log.e("showBig", " onFailure======");
        }

        @Override
        public void onStart() {
            Log.e("showBig", " onFinish======");
            if (voiceDialog != null && voiceDialog.isShowing()) {
                voiceDialog.cancel();
            }
        }

        @Override
        public void onFinish() {
            showPlayVoiceDialog();
            Log.e("showBig", " onStart======");
        }
    }

    /**
     * 展示播放语音大图dialog
     */
    private void showPlayVoiceDialog() {
        // A new dialog is built on each call and stored in voiceDialog, which the speech callbacks
        // cancel. It is skipped once the activity is finishing.
        if (context != null && !isFinishing()) {
            voiceDialog = new Dialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_big_play_voice, null);
            voiceDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ImageButton playSound = (ImageButton) view.findViewById(R.id.ib_play_sound);
            playSound.setImageResource(R.drawable.animator_play_big_voice);
            // The drawable set just above has to be an AnimationDrawable for this cast to work.
            // setOneShot(false) keeps it looping until the dialog is cancelled.
            AnimationDrawable anim = (AnimationDrawable) playSound.getDrawable();
            anim.setOneShot(false);
            anim.start();
            voiceDialog.setCancelable(true);
            voiceDialog.show();
        }
    }

    /**
     * Handles replies from online translation. onFinish shows the translating state, and onStart
     * hides the spinner. onSuccess shows the result, writes history, syncs the favorite icon, uses
     * pendingCollect and may show the rate dialog. onError brings back the translate button.
     */
    private class TranslateResponseCallback implements SpeechPlayer.TranslateListener {
        @Override
        public void onSuccess(String s, int i) {
            Log.e("AAA", "onSuccess: response---------------->" + s + "flag------------>" + i);
            googleIcon.setVisibility(View.VISIBLE);
            resultProgressBar.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(s)) {
                showTranslateResult(s);
            }

            String input = inputEditText.getText().toString().trim();
            // containsTranslateHistory keeps duplicate pairs out of history. Only new pairs
            // advance translateSuccessCount and DailyUsage.
            if (!notebookDatabase.containsTranslateHistory(0, input, s)) {
                NotebookMarkItem historyItem = new NotebookMarkItem();
                historyItem.setLanguageFrom(fromLanguageCode);
                historyItem.setLanguageTo(toLanguageCode);
                historyItem.setInput(input);
                historyItem.setOutput(s);

                // 插入历史记录
                notebookDatabase.insertTranslateHistory(0, historyItem);
                translateSuccessCount++;
                DailyUsage.recordDailyUse(context);
                //每翻译设定次数弹翻译次数对话框
                if (translateSuccessCount % showDialogCount == 0) {
                    Intent dialogActivityIntent = new Intent(context, TranslateTimesDialogActivity.class);
                    startActivity(dialogActivityIntent);
                }
            }
            // collectState is reloaded before pendingCollect is checked, so collectResult only
            // inserts when the pair is not yet a favorite. If the pair already is a favorite, the
            // flag stays set.
            collectState = notebookDatabase.isFavorite(inputEditText.getText().toString().trim(), s);
            if (collectState == 0) {
                favoriteButton.setImageResource(R.drawable.icon_translate_not_collection);
                if (pendingCollect) {
                    // 需要收藏时，翻译完成后自动完成收藏
                    collectResult();
                    pendingCollect = false;
                }
            } else if (collectState == 1) {
                favoriteButton.setImageResource(R.drawable.icon_translate_collection);
            }
            // Shows the rate dialog at most once. It needs the w() result to be true, the
            // AppSettings five-star flag and "five_dialog" equal to "1", and it clears the
            // five-star flag after showing.
            String five_dilog = com.bestgo.adsplugin.ads.a_2.a(context).a("five_dialog", "0");
            if (com.bestgo.adsplugin.ads.a_2.a(context).w() && AppSettings.isShowFiveStar() && "1".equals(five_dilog)) {
                showRateDialog();
                AppSettings.setShowFiveStar(false);
            }
            FirebaseEventTracker.getInstance(context).logEventWithParam("MainAcivity_Text", "Text_Translate", "成功");

            // Posted on every success, even when no new history row was written.
            EventBus.getDefault().post(new HistoryDateUpdateEvent());
        }

        @Override
        public void onError(int i, String s) {
            // A failed request hides the spinner and brings back the translate button so the user
            // can try again. Any earlier result text stays in place.
            resultProgressBar.setVisibility(View.GONE);
            translateButton.setVisibility(View.VISIBLE);
            favoriteButton.setImageResource(R.drawable.icon_translate_not_collection);
        }

        @Override
        public void onStart() {
            resultProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onFinish() {
            showTranslatingState();
        }
    }

    /**
     * shouldShowVoiceAd decides first. Only when it returns false does the play-count rule from
     * "play_sound_full_count" apply.
     */
    private void onVoicePlayFinished() {
        boolean hasShown = shouldShowVoiceAd();
        if (!hasShown) {
            showVoiceAdByCount(); // 按播放次数展示全屏广告
        }
    }

    private boolean shouldShowVoiceAd() {
        // Returns false only when the special config is an empty string. Otherwise the fourth
        // comma-separated field decides, and the method returns true in every case.
        String special = AppSettings.getSpecialConfig();
        if ("".equals(special)) {
            return false;
        }
        String[] configArray = special.split(",");
        String configType = configArray[3];

        // "0" gives no voice ad and also blocks the play-count rule, because true is returned. "1"
        // shows an ad on every play.
        if ("0".equals(configType)) {
            return true;
        }

        if ("1".equals(configType)) {
            boolean hasAd = com.bestgo.adsplugin.ads.a_2.a(context).a(0);
            if (!hasAd) {
                voiceAdCount--;
                FirebaseEventTracker.getInstance(context).logEventWithParam("全屏广告", "播放声音全屏", "广告没准备好");
            } else {
                FirebaseEventTracker.getInstance(context).logEventWithParam("全屏广告", "播放声音全屏", "广告准备好");
            }
            AdsHelper.showAd(context, 0, "播放声音全屏");
            return true;
        }

        // Any other value n shows an ad when voiceAdCount is 1 or leaves remainder 1 when divided
        // by n. With n = 4, plays 1, 5 and 9 show one. On the false branch of the a(0) result the
        // count drops by one, so the same play number is tried again.
        int countInterval = Integer.parseInt(configType);
        if (voiceAdCount == 1 || voiceAdCount % countInterval == 1) {
            boolean hasAd = com.bestgo.adsplugin.ads.a_2.a(context).a(0);
            if (!hasAd) {
                voiceAdCount--;
                FirebaseEventTracker.getInstance(context).logEventWithParam("全屏广告", "播放声音全屏", "广告没准备好");
            } else {
                FirebaseEventTracker.getInstance(context).logEventWithParam("全屏广告", "播放声音全屏", "广告准备好");
            }
            AdsHelper.showAd(context, 0, "播放声音全屏");
        }
        return true;
    }


    private void showVoiceAdByCount() {
        // "0" disables this rule and "1" shows an ad on every play. Any other n shows one on plays
        // 1, n+1, 2n+1, so n = 2 gives plays 1, 3 and 5.
        String time = com.bestgo.adsplugin.ads.a_2.a(context).a("play_sound_full_count", "1");
        if ("0".equals(time)) {
            return;
        }
        if ("1".equals(time)) {
            boolean isTrue = com.bestgo.adsplugin.ads.a_2.a(context).a(0);
            if (!isTrue) {
                voiceAdCount--;
                FirebaseEventTracker.getInstance(context).logEventWithParam("全屏广告", "播放声音全屏", "广告没准备好");
            } else {
                FirebaseEventTracker.getInstance(context).logEventWithParam("全屏广告", "播放声音全屏", "广告准备好");
            }
            AdsHelper.showAd(context, 0, "播放声音全屏");
        } else {
            int showTime = Integer.parseInt(time);
            if (voiceAdCount == 1 || voiceAdCount % showTime == 1) {
                boolean isTrue = com.bestgo.adsplugin.ads.a_2.a(context).a(0);
                if (!isTrue) {
                    voiceAdCount--;
                    FirebaseEventTracker.getInstance(context).logEventWithParam("全屏广告", "播放声音全屏", "广告没准备好");
                } else {
                    FirebaseEventTracker.getInstance(context).logEventWithParam("全屏广告", "播放声音全屏", "广告准备好");
                }
                AdsHelper.showAd(context, 0, "播放声音全屏");
            }
        }
    }

    /**
     * Shows a supplied translation without a request or a history write. Mode 1 shows speakerIcon
     * when it has been set.
     */
    private void showResult(String text, int mode) {
        if (speakerIcon != null) {
            if (mode == 1) {
                speakerIcon.setVisibility(View.VISIBLE);
            } else {
                speakerIcon.setVisibility(View.GONE);
            }
        }
        resultTextView.setText(text);
        // The favorite state is looked up for the current input and this text. Unlike the other
        // paths, this one uses the favorites and favorites_click drawables.
        collectState = notebookDatabase.isFavorite(inputEditText.getText().toString().trim(), text);
        if (collectState == 0) {
            favoriteButton.setImageResource(R.drawable.favorites);
        } else if (collectState == 1) {
            favoriteButton.setImageResource(R.drawable.favorites_click);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 同意&拒绝权限回调
        Permissions4M.onRequestPermissionsResult(this, requestCode, grantResults);
        // Forwarding to Permissions4M is what calls the listener registered in
        // requestStoragePermission.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The request code used both by the permission request and by the listener switches below it.
     */
    private static final int WRITE_EXTERNAL_STORAGE_CODE = 2;

    /**
     * 写入权限
     * @param i 0,1代表播放输入还是播放翻译后的语音
     */
    private void requestStoragePermission(final int i) {
        // Only request code 2 is handled in the three callbacks. permissionGranted plays the input
        // when i is 0 and the result otherwise. permissionDenied shows the permission-denied toast,
        // and permissionRationale only logs.
        Permissions4M.get(TextTranslateActivity.this)
                .requestForce(false)
                .requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})
                .requestCodes(new int[]{WRITE_EXTERNAL_STORAGE_CODE})
                .requestListener(new Wrapper.PermissionRequestListener() {
                    @Override
                    public void permissionGranted(int requestCode) {
                        switch (requestCode) {
                            case WRITE_EXTERNAL_STORAGE_CODE:
                                if (i == 0) {
                                    playVoice(0);
                                } else {
                                    playVoice(1);
                                }
                                // The log label names the read permission, but the request above
                                // asks for WRITE_EXTERNAL_STORAGE.
                                Log.e("TAG", "权限授权成功: READ_EXTERNAL_STORAGE ");
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void permissionDenied(int requestCode) {
                        switch (requestCode) {
                            case WRITE_EXTERNAL_STORAGE_CODE:
                                ToastUtils.showToast(getApplicationContext(), getString(R.string.permission_denied));
                                Log.e("TAG", "权限授权失败: READ_EXTERNAL_STORAGE ");
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void permissionRationale(int requestCode) {
                        switch (requestCode) {
                            case WRITE_EXTERNAL_STORAGE_CODE:
                                Log.e("TAG", "请开启权限: READ_EXTERNAL_STORAGE_CODE ");
                                break;
                            default:
                                break;
                        }
                    }
                })
                .request();
    }
}
