/*
 * Runs the text-translation page: typed, pasted, pushed or history text is sent to a translation
 * request, and the answer fills a result card while a Wiktionary lookup fills a dictionary card
 * below it. Short input can get a live preview that waits 500 ms after the last keystroke; longer
 * input waits for a tap on the result row, which may first show a full-screen ad based on tap
 * counters. A failed request is retried on the next numbered engine until the chain for the target
 * language runs out. Speech playback reuses a cached file when the same text was spoken last, and
 * otherwise asks an engine and falls back from engine 0 to 1. The fragment listens on the default
 * EventBus from onStart to onStop for language choices, swaps, resets and sticky push or copy
 * events, and answers only those tagged for page 0.
 */
package com.solvonex.translator.ui.fragment;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solvonex.translator.App;
import com.solvonex.translator.FirebaseEventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.adapter.HistoryAdapter;
import com.solvonex.translator.api.LanguageRepository;
import com.solvonex.translator.api.PlaybackListener;
import com.solvonex.translator.api.TranslationService;
import com.solvonex.translator.customtabs.CustomTabsHelper;
import com.solvonex.translator.customtabs.WebviewFallbackLauncher;
import com.solvonex.translator.db.HistoryDao;
import com.solvonex.translator.model.ChooseLanguageEvent;
import com.solvonex.translator.model.CopyWordsEvent;
import com.solvonex.translator.model.DictionaryBean;
import com.solvonex.translator.model.MainAdNativeEvent;
import com.solvonex.translator.model.NotebookMarkItem;
import com.solvonex.translator.model.PushMessageBean;
import com.solvonex.translator.model.ResetTextPageEvent;
import com.solvonex.translator.model.ScrollStatusEvent;
import com.solvonex.translator.model.SwitchLanguageEvent;
import com.solvonex.translator.ui.activity.FullScreenActivity;
import com.solvonex.translator.ui.activity.TranslateTimesDialogActivity;
import com.solvonex.translator.util.AdsHelper;
import com.solvonex.translator.util.AppSettings;
import com.solvonex.translator.util.DailyUsage;
import com.solvonex.translator.util.DensityUtil;
import com.solvonex.translator.util.DeviceUtils;
import com.solvonex.translator.util.NetworkUtils;
import com.solvonex.translator.util.ToastUtils;
import android.support.v7.widget.DividerItemDecoration;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment keeps its own Context from onAttach, and onCreate already uses that field, so
 * onAttach must run first, as the fragment lifecycle ensures. Most state lives in fields shared
 * between the text watcher, the translation callbacks and the event handlers, all of which run on
 * the main thread.
 */
public class TextTranslateFragment extends Fragment {

    /**
     * Log tag used by the playback branches in playVoice; it is public and static and can be
     * reassigned.
     */
    public static String TAG = "scroll";
    private Context context;

    /**
     * Favorite flag for the pair shown in the result card: 0 means not stored and 1 means stored.
     * showTranslateResult reads it from the store, and toggleFavorite flips it and updates the
     * store to match.
     */
    private int favoriteState;
    /**
     * showTranslateResult reads this and clears it once the result has been stored as a favorite.
     */
    private boolean pendingCollect = false;//翻译完成后收藏

    /**
     * Source and target language codes. They start from the saved choice for page 0 and later
     * change through language events. The source may be "detect", which translateText handles on
     * its own branch.
     */
    private String fromLang;
    private String toLang;
    private Handler handler;
    /**
     * inputText is read when the runnable runs, not when it is posted, so a rescheduled run always
     * translates the newest trimmed text.
     */
    private Runnable delayedTranslate = new Runnable() {
        @Override
        public void run() {
            translateRealtime(fromLang, toLang, inputText.trim());
        }
    };

      /**
       * Trimmed copy of the editor text. afterTextChanged refreshes it, and delayedTranslate reads
       * it.
       */
      private String inputText = "";
    /**
     * Divisor for how often the translate-count dialog opens. It is parsed in onCreate without an
     * empty check, so it must be a non-zero number.
     */
    private int showDialogCount;
    private ImageView voiceButton;
    private EditText inputEdit;
    private ImageView clearButton;

    private TextView resultText;

    private RelativeLayout resultLayout;
    private ImageView goButton;
    private RelativeLayout dictLayout;
    private LinearLayout resultCard;

    private TextView resultTextView;
    private ImageView translateVoiceButton;
    private ImageView resultVoiceButton;
    private ImageView collectButton;
    private ImageView googleFlagView;
    private TextView dictionaryTip;
    private TextView dictTitle;
    private WebView dictWebView;

    private ProgressBar inputProgress;
    private ProgressBar resultProgress;
    private ProgressBar dictProgress;
    private RecyclerView historyView;

    /**
     * Exact HTML list item that queryWiktionary removes from dictionary extracts. Only a match of
     * this whole string is removed.
     */
    private String rfDefinitionTip = "<li><i>This term needs a translation to English. Please help out and <b>add a translation</b>, then remove the text <code>{{rfdef}}</code>.</i></li>";

    /**
     * Both repositories are separate instances of the same class. translateHelper supplies full
     * names and voice codes, and languageChecker answers the two language-code checks that choose
     * an engine.
     */
    private LanguageRepository translateHelper;
    private LanguageRepository languageChecker;
    private TranslationService translateRequester;

    /**
     * Rows shown by the history list. The delete menu, showHistoryOnly and resetPage change this
     * list in place and then call notifyDataSetChanged.
     */
    private List<NotebookMarkItem> historyItems;
    private HistoryAdapter historyAdapter;

    /**
     * Text-length limit (default 6) for the live preview. Input of 3 up to this many characters
     * gets a debounced preview request.
     */
    private int realTimeMaxLength = 0;
    /**
     * Ad cadence for taps on the result row: 0 means never, 1 means every tap, and N means taps 1,
     * N+1, 2N+1 and so on.
     */
    private int redArrowCount = 0;
    /**
     * Starts at 1 and goes up once per translateInput. showEnterFullScreenAd lowers it by one when
     * no ad is ready, so that tap number comes up again.
     */
    private int tapCount =1;

    /**
     * Set to true when the page is reset or returns to history, and back to false on any text
     * change. While it is true, translation and dictionary responses that arrive late are dropped
     * instead of drawn over the cleared page.
     */
    private boolean ignoreResult = false;

    /**
     * Counts playback attempts, for the voice-ad cadence. It is lowered again when an ad is not
     * ready, so the next play gets another chance.
     */
    private int voicePlayCount = 0;
    private Dialog voiceDialog;
    /**
     * Last scroll status posted for page 0. setUserVisibleHint posts it again when the page comes
     * back into view.
     */
    private boolean scrollState = false;
    /**
     * Counts only new history entries made by this fragment instance, not every successful
     * response.
     */
    private int successTranslateCount = 0;
    /**
     * Voice code and text of the last successful engine playback. playVoice compares against them
     * to decide whether the cached file can be replayed.
     */
    private String lastVoiceText = "";
    private String lastVoiceInput = "";
    /**
     * One player reused for cached replays. It is reset before each new data source.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * Largest trimmed input (default 25 characters) that a manual translation accepts. Longer
     * input opens the text-too-long dialog instead.
     */
    private int maxTextLength = 0;
    private HistoryDao notebookStore;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is already set here because onAttach runs before onCreate.
        this.notebookStore = HistoryDao.getInstance(context);
        this.languageChecker = new LanguageRepository(context);
        // Saved language pair for page 0, read through the "origin" and "target" keys.
        ContentValues Data_selected_languages = notebookStore.getChooseLanguage(0);
        fromLang = Data_selected_languages.getAsString("origin");
        toLang = Data_selected_languages.getAsString("target");
        this.translateHelper = new LanguageRepository(context);
        this.translateRequester = new TranslationService(context);

        // Each lookup takes a key and a default string. The isEmpty checks below leave a counter
        // at 0 when an empty string comes back, and parseInt throws NumberFormatException on text
        // that is not a number.
        String redArrow = com.bestgo.adsplugin.ads.a_2.a(context).a("red_arrow", "3");
        String maxLengthTranslate = com.bestgo.adsplugin.ads.a_2.a(context).a("text_translate", "25");
        String realTimeTranslateMaxLength = com.bestgo.adsplugin.ads.a_2.a(context).a("real_time_translate", "6");

        // Parsed with no empty check, unlike the three values below.
        showDialogCount = Integer.parseInt(com.bestgo.adsplugin.ads.a_2.a(context).a("translate_show_dialog_count", "3"));

        if(!TextUtils.isEmpty(maxLengthTranslate)){
            maxTextLength = Integer.parseInt(maxLengthTranslate);
        }

        if(!TextUtils.isEmpty(realTimeTranslateMaxLength)){
            realTimeMaxLength = Integer.parseInt(realTimeTranslateMaxLength);
        }

        if(!TextUtils.isEmpty(redArrow)){
            redArrowCount = Integer.parseInt(redArrow);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_text_translate, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Made with each view, since onDestroyView drops it.
        handler = new Handler();
        initViews(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        // register runs only while isRegistered is false, so onStart twice without onStop does not
        // repeat it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // removeAllStickyEvents clears every sticky event on the default bus, not just this
        // fragment's. A push or copy event that was already handled is then not delivered again on
        // the next onStart.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChooseLanguageMessageEvent(ChooseLanguageEvent chooseLanguageEvent) {
        // Language events for other pages are ignored here.
        if (chooseLanguageEvent.getPage() == 0) {
            onChooseLanguage(chooseLanguageEvent);
        }
    }



    /**
     * Shows the result row with only the go arrow and no preview text. Used when the input is too
     * short or too long for a live preview, or when live preview is off.
     */
    private void showShortInputState() {
        resultLayout.setVisibility(View.VISIBLE);
        translateVoiceButton.setVisibility(View.GONE);
        resultText.setText("");
        goButton.setVisibility(View.VISIBLE);
    }
    /**
     * Shows the result row with the target-voice button, ready for preview text, and sets that
     * button's icon for toLang.
     */
    private void showRealTimeState() {
        resultLayout.setVisibility(View.VISIBLE);
        translateVoiceButton.setVisibility(View.VISIBLE);
        goButton.setVisibility(View.VISIBLE);
        updateVoiceIcons(1);
    }
    private void hideResultCard() {
        resultLayout.setVisibility(View.GONE);
        resultText.setText("");

    }

    /**
     * Position 0 changes the source language and only refreshes the source voice icon, with no new
     * request. Position 1 changes the target and translates the current input again if it is
     * non-empty and within maxTextLength.
     */
    public void onChooseLanguage(ChooseLanguageEvent chooseLanguageEvent) {
        int mainChooseLanguagePosition = chooseLanguageEvent.getPosition();
        if (mainChooseLanguagePosition == 0) {
            fromLang = chooseLanguageEvent.getBean().getShorthand();
            updateVoiceIcons(0);
        } else if (mainChooseLanguagePosition == 1) {
            toLang = chooseLanguageEvent.getBean().getShorthand();
            String inputContent = inputEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(inputContent)) {
                FirebaseEventTracker.getInstance(context).logEvent("API_TEXT_\u624b\u52a8", translateHelper.getFullName(0, fromLang));
                if (inputContent.length() <= maxTextLength) {
                    // Clears the old preview text first, so an answer for the previous target is
                    // not left beside the new request.
                    hideResultCard();
                    translateText(fromLang, toLang, inputContent);
                } else {
                    showTextTooLongDialog();
                }
            }
        }
    }

    /**
     * Shown whenever trimmed input is longer than maxTextLength, for example 26 characters against
     * the default 25.
     */
    private void showTextTooLongDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.notification));
        builder.setMessage(getResources().getString(R.string.cannot_translate));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * 初始化控件
     */
    private void initViews(View view) {
        //主界面
        goButton = (ImageView) view.findViewById(R.id.ib_main_translate_go);
        voiceButton = (ImageView) view.findViewById(R.id.ib_main_voice);
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the trimmed source text in fromLang.
                playVoice(fromLang, voiceButton, inputEdit.getText().toString().trim());
            }
        });
        clearButton = (ImageView) view.findViewById(R.id.ib_main_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the editor and everything shown, returning the page to the history list.
                resetPage();
                FirebaseEventTracker.getInstance(context).logEventWithParam("MainAcivity_Text", "Text_Translate", "\u53d6\u6d88\u6587\u5b57");
            }
        });
        inputEdit = (EditText) view.findViewById(R.id.et_main_input);
        inputEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cursor is shown when the editor is tapped, and hidden again by
                // translateInput and translateOnResultClick.
                inputEdit.setCursorVisible(true);
            }
        });


        resultText = view.findViewById(R.id.tv_text_translate_result);
        resultLayout = view.findViewById(R.id.rl_text_translate_result);
        resultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both paths translate the input. translateOnResultClick handles the case where a
                // special config string exists and returns false when it is empty, so
                // translateInput runs with the redArrowCount cadence instead.
                if(!translateOnResultClick()){
                    translateInput();
                }
            }
        });
        dictLayout = view.findViewById(R.id.cv_text_translate_dictionary);

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A fresh edit makes responses count again after an earlier reset.
                ignoreResult = false;
                inputText = s.toString().trim();
                // Any edit hides the previous result and dictionary cards, since they describe the
                // old text.
                resultCard.setVisibility(View.GONE);
                dictLayout.setVisibility(View.GONE);
                if (inputText.length() > 0) {
                    FirebaseEventTracker.getInstance(context).logEvent("\u7ffb\u8bd1\u9875\u9762", "\u8f93\u5165\u7ffb\u8bd1\u5185\u5bb9");
                    clearButton.setVisibility(View.VISIBLE);
                    voiceButton.setVisibility(View.VISIBLE);
                    // Records that the page has content. The empty-input branch below clears the
                    // flag.
                    AppSettings.setResetPage(true);
                    if (AppSettings.isRealTimeTranslate()) {
                        if (!NetworkUtils.isNetworkAvailable(context)) {
                                // Without a network, no preview is scheduled; the watcher only
                                // shows a toast.
                                ToastUtils.showToast(context, context.getResources().getString(R.string.no_network_connection));
                        } else {
                            // Example with realTimeMaxLength 6: "hi" (2) shows the short state,
                            // "hello" (5) schedules a preview, and "goodbye" (7) shows the short
                            // state and waits for a tap.
                            if (inputText.length() <= 2) {
                                showShortInputState();
                            } else if (inputText.length() <= realTimeMaxLength) {
                                showRealTimeState();
                                // handler is null once the view is destroyed, so no preview can be
                                // posted after that.
                                if (handler != null) {
                                    // Debounce: each keystroke cancels the pending run and posts a
                                    // new one. Typing "hello" quickly sends one request for
                                    // "hello", 500 ms after the last key.
                                    handler.removeCallbacks(delayedTranslate);
                                    handler.postDelayed(delayedTranslate, 500);
                                }
                            } else {
                                showShortInputState();
                            }
                        }
                    } else {
                        showShortInputState();
                    }
                } else {
                    // Empty input brings the history list back and sets ignoreResult, so any
                    // request still in flight is dropped.
                    showHistoryOnly();
                    AppSettings.setResetPage(false);
                }
            }
        });
        translateVoiceButton = view.findViewById(R.id.ib_main_translate_voice);
        translateVoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the live preview text in the target language.
                playVoice(toLang, translateVoiceButton, resultText.getText().toString().trim());
            }
        });
        resultCard = view.findViewById(R.id.cv_main_translate_result);
        googleFlagView = view.findViewById(R.id.iv_item_translate_google_flag);
        resultVoiceButton = view.findViewById(R.id.ib_item_translate_result_play_voice);
        resultVoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the full result card text in the target language.
                playVoice(toLang, resultVoiceButton, resultTextView.getText().toString().trim());
            }
        });
        ImageView openFullScreen = view.findViewById(R.id.ib_item_translate_result_full_screen);
        openFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFullScreen();
            }
        });
        ImageView copyView = view.findViewById(R.id.ib_item_translate_result_copy);
        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyResult();
            }
        });
        ImageView shareView = view.findViewById(R.id.ib_item_translate_result_share);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareResult();
            }
        });
        collectButton = view.findViewById(R.id.ib_item_translate_result_collect);
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite();
                FirebaseEventTracker.getInstance(context).logEvent("Text\u7ffb\u8bd1\u9875\u9762", "\u70b9\u51fb\u6536\u85cf\u56fe\u6807");

            }
        });
        resultTextView = view.findViewById(R.id.tv_item_translate_result);
        inputProgress = view.findViewById(R.id.progress_bar_main_input);
        resultProgress = view.findViewById(R.id.progress_bar_translate_result);
        dictProgress = view.findViewById(R.id.progress_bar_translate_dictionary_result);

        //历史记录
        historyView = view.findViewById(R.id.rv_main_record_history);
        // Turning off touch focus for the list keeps focus, and the soft keyboard, from moving to
        // history rows.
        historyView.setFocusableInTouchMode(false);
        historyView.requestFocus();
        // Loaded once here and reloaded by showHistoryOnly and resetPage.
        historyItems = notebookStore.getTranslateHistory();
        historyAdapter = new HistoryAdapter(context, historyItems);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setAutoMeasureEnabled(true);
        historyView.setLayoutManager(linearLayoutManager);
        historyView.setHasFixedSize(true);
        // The list does not run its own nested scrolling; it moves with the page.
        historyView.setNestedScrollingEnabled(false);
        historyView.setAdapter(historyAdapter);
        historyView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        historyAdapter.setOnChooseTextHistoryListener(new HistoryAdapter.TextLongClickListener() {
            @Override
            public void onTextLongClick(View view, NotebookMarkItem item) {
                showHistoryMenu(view, item);
                FirebaseEventTracker.getInstance(context).logEventWithParam("MainAcivity_Text", "Text_Translate", "\u5386\u53f2\u8bb0\u5f55");
            }
        });
        historyAdapter.setOnItemClickListener(new HistoryAdapter.TextClickListener() {
            @Override
            public void onTextClick(View view, final NotebookMarkItem item) {
                // Live preview is turned off around setText, so the watcher shows the short state
                // instead of scheduling a preview. The stored output is then shown as engine 0,
                // which hides the engine flag, and the setting is restored only if it was on
                // before.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean isRealTimeTranslate = AppSettings.isRealTimeTranslate();
                        if (isRealTimeTranslate){
                            AppSettings.setRealTimeTranslate(false);
                        }
                        inputEdit.setText(item.getInput());
                        showTranslateResult(item.getOutput(), 0);
                        queryWiktionary(item.getInput());
                        if (isRealTimeTranslate) {
                            AppSettings.setRealTimeTranslate(true);
                        }
                    }
                }, 500);

            }
        });
        // Text handed in through the "copyText" argument is translated right away, without the
        // maxTextLength check.
        Bundle arguments = getArguments();
        if (arguments != null) {
            String copyText = arguments.getString("copyText");
            if (copyText != null && !copyText.isEmpty()) {
                inputEdit.setText(copyText);
                translateText(fromLang, toLang, copyText);
            }
        }

        // 维基词典初始化
        dictTitle = view.findViewById(R.id.tv_text_translate_dictionary_title);
        dictWebView = view.findViewById(R.id.tv_text_translate_dictionary);
        WebSettings webSettings = dictWebView.getSettings();
        webSettings.setDomStorageEnabled(true);
        // Caps the WebView app cache at 10 MB (1024 * 1024 * 10 bytes), stored in the app's
        // private "cache" directory.
        webSettings.setAppCacheMaxSize(1024*1024*10);
        webSettings.setAppCachePath(context.getDir("cache", Context.MODE_PRIVATE).getPath());
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        dictWebView.setFocusableInTouchMode(false);
        dictWebView.requestFocus();

        dictionaryTip = view.findViewById(R.id.tv_text_translate_dictionary_tip);
        String tipStr = "This text is extracted from the Wiktionary\nand it is available under the CC BY-SA 3.0 license";
        // The span ranges come from indexOf on the literal. "Wiktionary" starts at index 32 and
        // covers 32 to 42, and the license label starts at 73 and runs to the string's end at 93.
        int wiktionaryIndex = tipStr.indexOf("Wiktionary");
        SpannableString spannableString = new SpannableString(tipStr);
        spannableString.setSpan(new LinkSpan("Wiktionary", "https://www.wiktionary.org/"), wiktionaryIndex, wiktionaryIndex + "Wiktionary".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int licenseIndex = tipStr.indexOf("CC BY-SA 3.0 license");
        spannableString.setSpan(new LinkSpan("CC BY-SA 3.0 license", "http://creativecommons.org/licenses/by-sa/3.0/"), licenseIndex, licenseIndex + "CC BY-SA 3.0 license".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        dictionaryTip.setText(spannableString);
        // LinkMovementMethod is what sends taps to the ClickableSpan links; without it the text
        // shows but cannot be clicked.
        dictionaryTip.setMovementMethod(LinkMovementMethod.getInstance());
        // Sets the source voice icon for the starting fromLang.
        updateVoiceIcons(0);

    }

    /**
     * Builds the pair from the current input and result card, stamped with the current time. State
     * 0 stores it and switches to the filled icon; state 1 deletes it and switches back. Any other
     * state value changes nothing.
     */
    private void toggleFavorite() {
        String result = resultTextView.getText().toString().trim();
        NotebookMarkItem item = new NotebookMarkItem();
        item.setTime(new Date().getTime());
        item.setLanguageFrom(fromLang);
        item.setLanguageTo(toLang);
        item.setInput(inputEdit.getText().toString().trim());
        item.setOutput(result);
        if (favoriteState == 0) {
            collectButton.setImageResource(R.drawable.favorites_click);
            notebookStore.insertFavorite(item);
            favoriteState=1;
        } else if(favoriteState == 1){
            collectButton.setImageResource(R.drawable.favorites);
            notebookStore.deleteFavorite(item);
            favoriteState =0;
        }

    }

    /**
     * 刷新语音播放图标
     * @param type
     */
    private void updateVoiceIcons(int type) {
        // type picks a button: 0 is the source button for fromLang, 1 is the preview button for
        // toLang, and 2 is the result-card button for toLang. An empty voice code gives the gray
        // icon and a non-empty one the blue icon.
        if (type == 0) {
            if (TextUtils.isEmpty(translateHelper.getVoiceForCode(fromLang))) {
                voiceButton.setImageResource(R.drawable.gray_voice);
            } else {
                voiceButton.setImageResource(R.drawable.voice_blue);
            }
        } else if (type == 1) {
            if (TextUtils.isEmpty(translateHelper.getVoiceForCode(toLang))) {
                translateVoiceButton.setImageResource(R.drawable.gray_voice);
            } else {
                translateVoiceButton.setImageResource(R.drawable.voice_blue);
            }
        } else if (type == 2) {
            if (TextUtils.isEmpty(translateHelper.getVoiceForCode(toLang))) {
                resultVoiceButton.setImageResource(R.drawable.gray_voice);
            } else {
                resultVoiceButton.setImageResource(R.drawable.voice_blue);
            }
        }
    }
    /*
    * 本地使用缓存文件
    * */
    private void playVoice(String lang, ImageView voiceImageView, String inputText) {

        FirebaseEventTracker.getInstance(getContext()).logEventWithParam("MainAcivity_Text", "Text_Translate", "语音朗读");

        // An empty voice code means the language cannot be spoken, and the tip dialog is shown
        // instead.
        final String voiceCode = translateHelper.getVoiceForCode(lang);
        if (!TextUtils.isEmpty(voiceCode)) {
            animateVoiceIcon(voiceImageView);
            showVoiceDialog();
            // The cached voice.wav in external storage is replayed only when both the voice code
            // and the text match the last successful engine playback. Otherwise engine 0 is asked
            // again.
            if (voiceCode.equals(lastVoiceText) && inputText.equals(lastVoiceInput)){
                Log.i(TAG, "canPlayVoiceYouPlay: ");
                File file = new File(Environment.getExternalStorageDirectory().getPath(), "voice.wav");
                if (file.exists()){
                    Log.i(TAG, "canPlayVoiceYouPlay: file");
                    try{
                        // reset returns the reused player to its idle state, which setDataSource
                        // requires after any earlier replay.
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(file.getAbsolutePath());
                        mediaPlayer.prepareAsync();
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
                            @Override
                            public void onPrepared(MediaPlayer mp){
                                mp.start();
                                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        // When the cached replay ends, the dialog closes and the
                                        // voice-ad logic runs, just as after an engine playback.
                                        onVoiceCompleted();
                                    }
                                });
                            }
                        });

                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }else {
                    Log.i(TAG, "canPlayVoiceYouPlay: nofile");
                    // Engine 0 is asked first, and VoiceCallback moves on to engine 1 if that
                    // fails.
                    translateRequester.playVoice("", voiceCode, inputText, 0, new VoiceCallback("", voiceCode, inputText, 0));
                }
            }else {
                Log.i(TAG, "canPlayVoiceYouPlay: nohistory");
                translateRequester.playVoice("", voiceCode, inputText, 0, new VoiceCallback("", voiceCode, inputText, 0));
            }
        } else {
            showNoVoiceDialog();
        }
    }
    /**
     * Dismisses only a dialog that exists and is showing, so calling it twice is harmless.
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    /**
     * Plays the button animation once; the cast needs R.drawable.animator_play_voice to be an
     * AnimationDrawable. Each call counts as a play for the voice-ad cadence.
     */
    private void animateVoiceIcon(ImageView voiceImageView) {
        voiceImageView.setImageResource(R.drawable.animator_play_voice);
        AnimationDrawable drawable = (AnimationDrawable) voiceImageView.getDrawable();
        drawable.setOneShot(true);
        drawable.start();
        voicePlayCount++;
    }
    private void showVoiceDialog() {
        // A new dialog is made for each playback, and the field keeps only the newest one for
        // dismissDialog and the back-key handler.
        voiceDialog = new Dialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_big_play_voice, null);
        voiceDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageButton soundImageButton = (ImageButton) view.findViewById(R.id.ib_play_sound);
        soundImageButton.setImageResource(R.drawable.animator_play_big_voice);
        AnimationDrawable drawable = (AnimationDrawable) soundImageButton.getDrawable();
        // Unlike the button animation, the dialog animation loops until the dialog closes.
        drawable.setOneShot(false);
        drawable.start();
        voiceDialog.setCancelable(true);
        voiceDialog.show();

    }
    /**
     * The ad choice from the special config wins when it exists. showVoiceAdIfNeeded runs only
     * when tryPlayVoiceAd returns false.
     */
    private void onVoiceCompleted() {
        dismissDialog(voiceDialog);
        if (!tryPlayVoiceAd()) {
            showVoiceAdIfNeeded();
        }
    }
    /**
     * Returns true whenever a special config string exists, even if no ad is shown. The fourth
     * comma-separated field sets the cadence: "0" means none, "1" means every play, and N means
     * plays 1, N+1, 2N+1. For example, with N = 3, plays 1, 4 and 7 show an ad.
     */
    private boolean tryPlayVoiceAd() {
        String config = AppSettings.getSpecialConfig();
        if (!"".equals(config)) {
            String param = config.split(",")[3];

            if ("0".equals(param)) {
                return true;

            } else if ("1".equals(param)) {
                if (!com.bestgo.adsplugin.ads.a_2.a(context).a(0)) {
                    // Lowering the counter when no ad is ready makes the next play land on the
                    // same count and try again; showAd is still called.
                    voicePlayCount--;
                    FirebaseEventTracker.getInstance(context).logEventWithParam("\u5168\u5c4f\u5e7f\u544a", "\u64ad\u653e\u58f0\u97f3\u5168\u5c4f", "\u5e7f\u544a\u6ca1\u51c6\u5907\u597d");
                }else {
                    FirebaseEventTracker.getInstance(context).logEventWithParam("\u5168\u5c4f\u5e7f\u544a", "\u64ad\u653e\u58f0\u97f3\u5168\u5c4f", "\u5e7f\u544a\u51c6\u5907\u597d");
                }
                AdsHelper.showAd(context, 0, "播放声音全屏");
                return true;

            } else {
                int voiceTimes = Integer.parseInt(param);

                if (voicePlayCount == 1 || voicePlayCount % voiceTimes == 1) {
                    if (!com.bestgo.adsplugin.ads.a_2.a(context).a(0)) {
                        voicePlayCount--;
                        FirebaseEventTracker.getInstance(context).logEventWithParam("\u5168\u5c4f\u5e7f\u544a", "\u64ad\u653e\u58f0\u97f3\u5168\u5c4f", "\u5e7f\u544a\u6ca1\u51c6\u5907\u597d");
                    }else {
                        FirebaseEventTracker.getInstance(context).logEventWithParam("\u5168\u5c4f\u5e7f\u544a", "\u64ad\u653e\u58f0\u97f3\u5168\u5c4f", "\u5e7f\u544a\u51c6\u5907\u597d");
                    }
                    AdsHelper.showAd(context, 0, "播放声音全屏");
                }
                return true;
            }
        }

        return false;
    }
    private void showVoiceAdIfNeeded() {
        // Fallback cadence, using the same rules as tryPlayVoiceAd: the key
        // "play_sound_full_count" with default "1", where "0" turns the ad off.
        String playVoiceService = com.bestgo.adsplugin.ads.a_2.a(context).a("play_sound_full_count", "1");
        if (!"0".equals(playVoiceService)) {
            if ("1".equals(playVoiceService)) {
                if (!com.bestgo.adsplugin.ads.a_2.a(context).a(0)) {
                    voicePlayCount--;
                    FirebaseEventTracker.getInstance(context).logEventWithParam("\u5168\u5c4f\u5e7f\u544a", "\u64ad\u653e\u58f0\u97f3\u5168\u5c4f", "\u5e7f\u544a\u6ca1\u51c6\u5907\u597d");
                }else {
                    FirebaseEventTracker.getInstance(context).logEventWithParam("\u5168\u5c4f\u5e7f\u544a", "\u64ad\u653e\u58f0\u97f3\u5168\u5c4f", "\u5e7f\u544a\u51c6\u5907\u597d");
                }
                AdsHelper.showAd(context, 0, "播放声音全屏");

            } else {
                int voiceTimes = Integer.parseInt(playVoiceService);

                if (voicePlayCount == 1 || voicePlayCount % voiceTimes == 1) {
                    if (!com.bestgo.adsplugin.ads.a_2.a(context).a(0)) {
                        voicePlayCount--;
                        FirebaseEventTracker.getInstance(context).logEventWithParam("\u5168\u5c4f\u5e7f\u544a", "\u64ad\u653e\u58f0\u97f3\u5168\u5c4f", "\u5e7f\u544a\u6ca1\u51c6\u5907\u597d");
                    }else {
                        FirebaseEventTracker.getInstance(context).logEventWithParam("\u5168\u5c4f\u5e7f\u544a", "\u64ad\u653e\u58f0\u97f3\u5168\u5c4f", "\u5e7f\u544a\u51c6\u5907\u597d");
                    }
                    AdsHelper.showAd(context, 0, "播放声音全屏");
                }
            }
        }
    }
    private void showNoVoiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.tip);
        builder.setMessage(R.string.no_support_voice_tip);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 更新翻译结果
     */
    private void translateInput() {

        // redArrowCount 1 shows an ad on every tap, and 0 never does. Example with 3: taps 1, 4
        // and 7 match tapCount % 3 == 1.
        if (redArrowCount == 1) {
            showEnterFullScreenAd();
        } else if (redArrowCount != 0 && (tapCount == 1 || tapCount % redArrowCount == 1)) {
            showEnterFullScreenAd();
        }
        inputEdit.setCursorVisible(false);
        // The missing-network toast does not stop the request below from being sent.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, context.getResources().getString(R.string.no_network_connection));
        }
        String inputContent = inputEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(inputContent)) {
            FirebaseEventTracker.getInstance(context).logEvent("API_TEXT_\u624b\u52a8", translateHelper.getFullName(0, fromLang));
            if (inputContent.length() <= maxTextLength) {
                translateText(fromLang, toLang, inputContent);
            } else {
                showTextTooLongDialog();
            }
        }
        // Always goes up, even after the too-long dialog or empty input, so every tap moves the ad
        // cadence forward.
        tapCount++;

    }
    /**
     * Tags the scroll status for page 0 and remembers it for setUserVisibleHint. The dictionary
     * result posts true and resetPage posts false.
     */
    private void postScrollStatus(boolean isScroll) {
        ScrollStatusEvent event = new ScrollStatusEvent();
        event.setPage(0);
        event.setScroll(isScroll);
        EventBus.getDefault().post(event);
        scrollState = isScroll;
    }
    /**
     * 翻译按钮逻辑
     */
    private boolean translateOnResultClick() {
        boolean flag = false;
        String config = AppSettings.getSpecialConfig();
        if (!"".equals(config)) {
            String param = config.split(",")[2];
            int resultTranslateTimes = Integer.parseInt(param);
            if (tapCount == 1 || tapCount % resultTranslateTimes == 1) {
                showEnterFullScreenAd();
            }

            inputEdit.setCursorVisible(false);
            if (!NetworkUtils.isNetworkAvailable(context)) {
                ToastUtils.showToast(context, context.getResources().getString(R.string.no_network_connection));
            }
            String inputContent = inputEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(inputContent)) {
                FirebaseEventTracker.getInstance(context).logEvent("API_TEXT_\u624b\u52a8", translateHelper.getFullName(0, fromLang));
                if (inputContent.length() <= maxTextLength) {
                    translateText(fromLang, toLang, inputContent);
                } else {
                    showTextTooLongDialog();
                }
            }
            flag = true;
        }
        return flag;
    }
    private void showEnterFullScreenAd() {
        // The ad shows only when "enter_full_screen" (default "1") is "1". showAd is called
        // whether or not an ad is ready; only the tap counter and the logged label differ.
        String enterFullScreen = com.bestgo.adsplugin.ads.a_2.a(context).a("enter_full_screen", "1");
        if (enterFullScreen.equals("1")) {
            if(com.bestgo.adsplugin.ads.a_2.a(context).a(0)){
                FirebaseEventTracker.getInstance(context).logEventWithParam("\u70b9\u51fb\u7ea2\u8272\u7bad\u5934\u5168\u5c4f\u5e7f\u544a", "\u8fdb\u5165\u5168\u5c4f", "\u5e7f\u544a\u51c6\u5907\u597d");
            }else {
                // Pays back the translateInput increment, so a tap without an ad leaves the
                // cadence where it was.
                tapCount--;
                FirebaseEventTracker.getInstance(context).logEventWithParam("\u70b9\u51fb\u7ea2\u8272\u7bad\u5934\u5168\u5c4f\u5e7f\u544a", "\u8fdb\u5165\u5168\u5c4f", "\u5e7f\u544a\u6ca1\u51c6\u5907\u597d");
            }
            AdsHelper.showAd(context, 0, "点击红色箭头全屏广告");
        }
    }



    /**
     * Sticky, so a push event posted before registration is still delivered when onStart
     * registers. The source is forced to "en", and setText runs with live preview off so the
     * watcher does not schedule its own request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void pushMessageTranslate(PushMessageBean event){
        String words_ori = event.getWords_ori();

        String need_translate = event.getType();


        if (AppSettings.isRealTimeTranslate()){
            AppSettings.setRealTimeTranslate(false);
            if (TextUtils.isEmpty(words_ori)){
                resetPage();
            }else {
                inputEdit.setText(words_ori);
                if ("need_translate".equals(need_translate)){
                        // "need_translate" only translates, and "need_translate_play_voice" also
                        // speaks the pushed words as English.
                        translateText("en",toLang,words_ori);
                }else if ("need_translate_add_favorite".equals(need_translate)){
                    translateText("en",toLang,words_ori);
                    // The pair is stored once its translation arrives; until then the icon shows
                    // it as a favorite.
                    pendingCollect = true;
                    collectButton.setImageResource(R.drawable.favorites_click);
                    favoriteState=1;
                }else if ("need_translate_play_voice".equals(need_translate)){
                        translateText("en",toLang,words_ori);
                        playVoice("en", voiceButton, words_ori);
                }else {
                        // Any other type shows the translation that came with the push, with no
                        // request.
                        showTranslateResult(event.getWords_trans(), 0);
                }
                    queryWiktionary(words_ori);

            }
            // Turned back on without checking, because this branch runs only when live preview was
            // on.
            AppSettings.setRealTimeTranslate(true);
        } else{
            if (TextUtils.isEmpty(words_ori)){
                resetPage();

            }else {
                inputEdit.setText(words_ori);
                if ("need_translate".equals(need_translate)){
                    translateText("en",toLang,words_ori);
                }else if ("need_translate_add_favorite".equals(need_translate)){
                    translateText("en",toLang,words_ori);
                    pendingCollect = true;
                    collectButton.setImageResource(R.drawable.favorites_click);
                    favoriteState=1;
                }else if ("need_translate_play_voice".equals(need_translate)){
                    translateText("en",toLang,words_ori);
                    playVoice("en", voiceButton, words_ori);

                }else {
                    showTranslateResult(event.getWords_trans(), 0);
                }

                queryWiktionary(words_ori);
            }

        }

    }
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void copyTranslate(CopyWordsEvent copyWordsEvent){
        if (AppSettings.isRealTimeTranslate()){
            AppSettings.setRealTimeTranslate(false);
            inputEdit.setText(copyWordsEvent.getWords());
            showTranslateResult(copyWordsEvent.getWords(), 0);
            AppSettings.setRealTimeTranslate(true);
        }else {
            inputEdit.setText(copyWordsEvent.getWords());
            showTranslateResult(copyWordsEvent.getWords(), 0);
        }
    }
    /**
     * Menu that opens on a long press of a history row. It is 122 dp wide, placed at the row's
     * screen position with Gravity.TOP, and closes on outside touches.
     */
    private void showHistoryMenu(View view, final NotebookMarkItem item) {
        final PopupWindow mPopupWindow = new PopupWindow(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_popup_choice, null);
        mPopupWindow.setContentView(contentView);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setWidth(DensityUtil.dp2px(context, 122.0F));
        mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        // PopupWindow needs a background drawable to close on outside taps.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        TextView delCurrentTextView = mPopupWindow.getContentView().findViewById(R.id.tv_item_popup_choice_del_current);
        TextView delAllTextView = mPopupWindow.getContentView().findViewById(R.id.tv_item_popup_choice_del_all);
        delCurrentTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                if (historyItems.size() > 0) {
                    // Removes the row from the list shown on screen and deletes it from the page-0
                    // history by its id.
                    historyItems.remove(item);
                    historyAdapter.notifyDataSetChanged();
                    notebookStore.deleteTranslateHistoryItem(0, item.getId());
                }
            }
        });
        delAllTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                if (historyItems.size() > 0) {
                    // Clears every page-0 history row from both the screen and the store.
                    historyItems.clear();
                    historyAdapter.notifyDataSetChanged();
                    notebookStore.deleteTranslateHistoryByPage(0);
                }
            }
        });
        int[] locationXY = new int[2];
        view.getLocationOnScreen(locationXY);
        mPopupWindow.showAtLocation(view, Gravity.TOP, locationXY[0], locationXY[1]);

    }
    /**
     * 全屏显示翻译结果
     */
    private void openFullScreen() {
        // Passes the trimmed result card text under the "text" extra.
        Intent fullScreenIntent = new Intent(getContext(), FullScreenActivity.class);
        fullScreenIntent.putExtra("text", resultTextView.getText().toString().trim());
        startActivity(fullScreenIntent);
        FirebaseEventTracker.getInstance(context).logEventWithParam("MainAcivity_Text", "Text_Translate", "\u5168\u5c4f\u64ad\u653e");
    }
    /**
     * 复制翻译结果
     */
    private void copyResult() {
        // Copies the trimmed card text with the label "result" and confirms with a toast.
        ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText("result", resultTextView.getText().toString().trim()));
        ToastUtils.showToast(context, getResources().getString(R.string.copyToClipboard));
        FirebaseEventTracker.getInstance(context).logEventWithParam("MainAcivity_Text", "Text_Translate", "\u590d\u5236");
    }
    /**
     * 实时翻译回调
     * */
    private class RealTimeCallback implements com.solvonex.translator.api.TranslateCallback {

        private String sourceLang;
        private String targetLang;
        private String inputText;
        private int engine = 0;

        private RealTimeCallback(String sourceLang, String targetLang, String inputText, int engine) {
            this.sourceLang = sourceLang;
            this.targetLang = targetLang;
            this.inputText = inputText;
            this.engine = engine;
        }

        @Override
        public void onFailure(String error, int currentState) {
            handleTranslateFailure(sourceLang, targetLang, inputText, engine, error);

        }

        @Override
        public void onSuccess(String result, int engine) {
            // A reset during the request hides the preview row instead of filling it.
            if (!ignoreResult) {

                    resultText.setText(result);
            } else {
                hideResultCard();

            }
        }

        @Override
        public void onStart() {
            inputProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinish() {
            inputProgress.setVisibility(View.GONE);
        }
    }
    /**
     * 翻译回调
     * */
    private class TranslateCallback implements com.solvonex.translator.api.TranslateCallback {

        private String sourceLang;
        private String targetLang;
        private String inputText;
        private int engine = 0;

        private TranslateCallback(String sourceLang, String targetLang, String inputText, int engine) {
            this.sourceLang = sourceLang;
            this.targetLang = targetLang;
            this.inputText = inputText;
            this.engine = engine;
        }

        @Override
        public void onFailure(String error, int currentState) {
            handleTranslateFailure(sourceLang, targetLang, inputText, engine, error);
        }

        @Override
        public void onSuccess(String result, int engine) {
            if (!ignoreResult) {
                // An empty answer shows nothing and records nothing.
                if (!TextUtils.isEmpty(result)) {
                    showTranslateResult(result, engine);
                    // Only a new page-0 input and output pair is stored and counted. Asking for
                    // the same pair again neither grows the history nor moves the dialog counter.
                    if (!notebookStore.containsTranslateHistory(0, inputText, result)) {
                        NotebookMarkItem item = new NotebookMarkItem();
                        item.setInput(inputText);
                        item.setOutput(result);
                        notebookStore.insertTranslateHistory(0, item);
                        successTranslateCount++;
                        DailyUsage.recordDailyUse(context);
                        // With showDialogCount 3, the 3rd, 6th and 9th new history entries open
                        // TranslateTimesDialogActivity.
                        if (successTranslateCount%showDialogCount==0){
                            Intent intent = new Intent(getActivity(), TranslateTimesDialogActivity.class);
                            startActivity(intent);
                        }
                    }
                    String five_dialog = com.bestgo.adsplugin.ads.a_2.a(context).a("five_dialog", "0");
                    // The rating dialog needs three conditions at once. Clearing the
                    // show-five-star setting afterwards means it opens at most once until that
                    // setting is turned on again.
                    if (com.bestgo.adsplugin.ads.a_2.a((Context)getActivity()).w() && AppSettings.isShowFiveStar() && "1".equals(five_dialog)) {
                        showRateDialog();
                        AppSettings.setShowFiveStar(false);
                    }
                    FirebaseEventTracker.getInstance(context).logEventWithParam("MainAcivity_Text", "Text_Translate", "\u6210\u529f");
                }
            }
        }

        @Override
        public void onStart() {
            resultProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinish() {
            resultProgress.setVisibility(View.GONE);
        }
    }
    /**
     * Retries the same text on the next engine, based on the target language's two code checks.
     * When both checks pass, the chain is 0 → 1 → 2 → 3 → toast. When only the first passes, it is
     * 0 → 2 → toast, and when only the second passes, it is 1 → 3 → toast. Any other engine or
     * language combination stops without a message.
     */
    private void handleTranslateFailure(String sourceLang, String targetLang, String inputText, int engine , String error) {
        if (languageChecker.hasGoogleCode(targetLang)&&languageChecker.hasMicrosoftCode(targetLang)){
            switch (engine) {
                case 0:
                    Log.e("翻译接口","Google_Free请求失败");
                    FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("\u7ffb\u8bd1\u63a5\u53e3_TextTranslate", "Google_Free", "\u8bf7\u6c42\u5931\u8d25");
                    translateRequester.translate(sourceLang, targetLang, inputText, 1,
                            new TranslateCallback(sourceLang, targetLang, inputText, 1));
                    break;
                case 1:
                    Log.e("翻译接口","Microsoft_Free请求失败");
                    FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("\u7ffb\u8bd1\u63a5\u53e3_TextTranslate", "Microsoft_Free", "\u8bf7\u6c42\u5931\u8d25");
                    translateRequester.translate(sourceLang, targetLang, inputText, 2,
                            new TranslateCallback(sourceLang, targetLang, inputText, 2));
                    break;
                case 2:
                    Log.e("翻译接口","Google请求失败");
                    FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("\u7ffb\u8bd1\u63a5\u53e3_TextTranslate", "Google", "\u8bf7\u6c42\u5931\u8d25");
                    translateRequester.translate(sourceLang, targetLang, inputText, 3,
                            new TranslateCallback(sourceLang, targetLang, inputText, 3));
                    break;
                case 3:
                    Log.e("翻译接口","Microsoft请求失败");
                    FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("\u7ffb\u8bd1\u63a5\u53e3_TextTranslate", "Microsoft", "\u8bf7\u6c42\u5931\u8d25");
                    // The last engine has nothing left to try; its error text is shown only if it
                    // is non-empty.
                    if (!TextUtils.isEmpty(error)) {
                        ToastUtils.showToast(context, error);
                    }
                    break;
            }

        }else if (languageChecker.hasGoogleCode(targetLang) && !languageChecker.hasMicrosoftCode(targetLang)) {
            switch (engine) {
                case 0:
                    FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("\u7ffb\u8bd1\u63a5\u53e3_TextTranslate", "Google_Free", "\u8bf7\u6c42\u5931\u8d25");
                    translateRequester.translate(sourceLang, targetLang, inputText, 2,
                            new TranslateCallback(sourceLang, targetLang, inputText, 2));
                    break;
                case 2:
                    FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("\u7ffb\u8bd1\u63a5\u53e3_TextTranslate", "Google", "\u8bf7\u6c42\u5931\u8d25");
                    if (!TextUtils.isEmpty(error)) {
                        ToastUtils.showToast(context, error);
                    }
                    break;
            }
        } else if (!languageChecker.hasGoogleCode(targetLang) && languageChecker.hasMicrosoftCode(targetLang)) {
            switch (engine) {
                case 1:
                    FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("\u7ffb\u8bd1\u63a5\u53e3_TextTranslate", "Microsoft_Free", "\u8bf7\u6c42\u5931\u8d25");
                    translateRequester.translate(sourceLang, targetLang, inputText, 3,
                            new TranslateCallback(sourceLang, targetLang, inputText, 3));
                    break;
                case 3:
                    FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("\u7ffb\u8bd1\u63a5\u53e3_TextTranslate", "Microsoft", "\u8bf7\u6c42\u5931\u8d25");
                    if (!TextUtils.isEmpty(error)) {
                        ToastUtils.showToast(context, error);
                    }
                    break;
            }
        }
    }

    /**
     * 获取翻译结果
     * */
    private void translateText(String sourceLang, String targetLang, final String inputText) {
        // No request is sent when either language is empty, but the dictionary lookup below still
        // runs. A "detect" source is logged as the raw string instead of a full name, and the
        // engine is chosen the same way as in requestTranslation.
        if (!TextUtils.isEmpty(sourceLang) && !TextUtils.isEmpty(targetLang)) {
            if (!"detect".equals(sourceLang)) {
                FirebaseEventTracker.getInstance(context).logEventWithParam("MainAcivity_Text_\u5f00\u59cb\u7ffb\u8bd1_\u9009\u9879", translateHelper.getFullName(0, sourceLang), translateHelper.getFullName(0, targetLang));
                requestTranslation(sourceLang, targetLang, inputText);
            } else {
                FirebaseEventTracker.getInstance(context).logEventWithParam("MainAcivity_Text_\u5f00\u59cb\u7ffb\u8bd1_\u9009\u9879", sourceLang, translateHelper.getFullName(0, targetLang));
                if (languageChecker.hasGoogleCode(targetLang)) {
                    translateRequester.translate(sourceLang, targetLang, inputText, 0,
                            new TranslateCallback(sourceLang, targetLang, inputText, 0));

                } else {
                    translateRequester.translate(sourceLang, targetLang, inputText, 1,
                            new TranslateCallback(sourceLang, targetLang, inputText, 1));

                }
            }
        }
        // Runs for every call, so each manual translation also refreshes the dictionary card.
        queryWiktionary(inputText);
    }
    /**
     * The first engine depends on the target: engine 0 when the first code check passes, otherwise
     * engine 1.
     */
    private void requestTranslation(String sourceLang, String targetLang, String inputText){

                    //是否有谷歌语言标识
                    if (languageChecker.hasGoogleCode(targetLang)) {
                        translateRequester.translate(sourceLang, targetLang, inputText, 0,
                                new TranslateCallback(sourceLang, targetLang, inputText, 0));
                    } else {
                            translateRequester.translate(sourceLang, targetLang, inputText, 1,
                                    new TranslateCallback(sourceLang, targetLang, inputText, 1));
                    }

    }

    /**
     * 查询维基词典
     * */
    private void queryWiktionary(final String inputText) {

        // Uri.encode escapes the query text, so "ice cream" goes out as "ice%20cream".
        final String dicUrl = "https://en.wiktionary.org/w/api.php?action=query&titles=" + Uri.encode(inputText) + "&prop=extracts&format=json";
        // The response is read as JSON holding query.pages keyed by page id. Only the first key is
        // examined, and "-1" is treated as no entry.
        com.a.a.a_2.a(dicUrl).execute(new com.a.a.c.d() {
            @Override
            public void a(com.a.a.j.a.d<String, ? extends com.a.a.j.a.d> request) {
                super.a(request);
                dictLayout.setVisibility(View.VISIBLE);
                dictionaryTip.setVisibility(View.GONE);
                dictWebView.setVisibility(View.GONE);
                dictTitle.setVisibility(View.GONE);
                historyView.setVisibility(View.GONE);
                dictProgress.setVisibility(View.VISIBLE);

            }

            @Override
            public void c(com.a.a.i.e<String> response) {
                String body = response.d();
                // Responses that arrive after a reset are dropped, leaving the card as it was.
                if (!ignoreResult) {
                    try {
                        JSONObject result = new JSONObject(body);
                        JSONObject query = result.optJSONObject("query");
                        JSONObject pages = query.optJSONObject("pages");
                        Iterator<String> it = pages.keys();
                        if (it.hasNext()) {
                            String key = it.next();
                            if (!"-1".equals(key)) {
                                JSONObject page = pages.optJSONObject(key);
                                Gson gson = new Gson();
                                DictionaryBean bean = gson.fromJson(page.toString(), DictionaryBean.class);
                                String extract = bean.getExtract();

                                // The style block is put in front of the extract so the WebView
                                // draws headings and text at fixed small sizes.
                                String style = "<style type=\"text/css\">\n" +
                                        "    h3{\n" +
                                        "        font-size: 12px;\n" +
                                        "    }\n" +
                                        "    h2{\n" +
                                        "        font-size: 14px;\n" +
                                        "    }\n" +
                                        "    h1{\n" +
                                        "        font-size: 18px;\n" +
                                        "    }\n" +
                                        "    p,span{\n" +
                                        "        font-size: 14px;\n" +
                                        "    }\n" +
                                        "</style>";
                                // Removes the exact placeholder list item, which is only there
                                // when a definition has no translation.
                                if (!TextUtils.isEmpty(extract) && extract.contains(rfDefinitionTip)) {
                                    extract = extract.replace(rfDefinitionTip, "");
                                }
                                extract = style + extract;
                                // Removes list items that are empty or only whitespace, such as
                                // "<li> </li>", including ones left behind by the removal above.
                                Pattern pattern = Pattern.compile("<li>\\s*</li>");
                                Matcher matcher = pattern.matcher(extract);
                                String resultHtml = matcher.replaceAll("");
                                dictWebView.loadData(resultHtml, "text/html;charset=UTF-8", null);
                                dictionaryTip.setVisibility(View.VISIBLE);
                                dictWebView.setVisibility(View.VISIBLE);
                                dictTitle.setVisibility(View.VISIBLE);
                                // A shown dictionary entry marks page 0 as scrollable.
                                postScrollStatus(true);
                                FirebaseEventTracker.getInstance(context).logEventWithParam("维基词典", inputText, "有");
                            } else {
                                dictLayout.setVisibility(View.GONE);
                                FirebaseEventTracker.getInstance(context).logEventWithParam("维基词典", inputText, "无");
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A JSON parse error hides the whole dictionary card and is logged as no
                        // entry.
                        dictLayout.setVisibility(View.GONE);
                        FirebaseEventTracker.getInstance(context).logEventWithParam("维基词典", inputText, "无");
                    }

                }
            }

            @Override
            public void a() {
                super.a();
                dictProgress.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Replaces the preview row and history with the result card. The flag icon is shown only for
     * engine 1. The favorite state is read again from the store for the current input and this
     * output.
     */
    private void showTranslateResult(String output, int engine) {
        hideResultCard();
        historyView.setVisibility(View.GONE);
        resultCard.setVisibility(View.VISIBLE);
        if (engine == 1) {
            googleFlagView.setVisibility(View.VISIBLE);
        } else {
            googleFlagView.setVisibility(View.GONE);
        }
        resultTextView.setText(output);
        favoriteState = notebookStore.isFavorite(inputEdit.getText().toString().trim(), output);
        if (favoriteState == 0) {
            collectButton.setImageResource(R.drawable.favorites);
            // Set when a push asked for translate-and-favorite: the pair is stored now that its
            // translation is shown.
            if (pendingCollect) {
                // Stores the pair now that its output is known; until this point a push only
                // changed the icon. Clearing the flag after one use keeps later results from being
                // stored automatically.
                toggleFavorite();
                pendingCollect = false;
            }
        }else if(favoriteState ==1){
            collectButton.setImageResource(R.drawable.favorites_click);
        }
        updateVoiceIcons(2);

    }
    /**
     * 点击"分享"按钮
     */
    private void shareResult() {
        Intent textShareIntent = new Intent();
        textShareIntent.setAction(Intent.ACTION_SEND);
        textShareIntent.setType("text/plain");
        String result = resultTextView.getText().toString().trim();
        textShareIntent.putExtra(Intent.EXTRA_TEXT, result);
        startActivity(Intent.createChooser(textShareIntent, getString(R.string.choose_app_to_share) ));
        FirebaseEventTracker.getInstance(context).logEventWithParam("MainAcivity_Text", "Text_Translate", "\u5206\u4eab");
    }
    /**
     * Called when the input becomes empty. Unlike resetPage, it leaves the editor text, WebView
     * cache and scroll status as they are.
     */
    private void showHistoryOnly() {
        voiceButton.setVisibility(View.GONE);
        clearButton.setVisibility(View.GONE);
        hideResultCard();
        resultCard.setVisibility(View.GONE);
        dictLayout.setVisibility(View.GONE);
        historyView.setVisibility(View.VISIBLE);
        historyItems.clear();
        historyItems.addAll(notebookStore.getTranslateHistory());
        historyAdapter.notifyDataSetChanged();
        ignoreResult = true;
    }
    private void resetPage() {
        voiceButton.setVisibility(View.GONE);
        clearButton.setVisibility(View.GONE);
        // Clearing the text also fires the watcher, which runs showHistoryOnly before the rest of
        // this method.
        inputEdit.setText("");
        hideResultCard();
        resultCard.setVisibility(View.GONE);
        dictLayout.setVisibility(View.GONE);
        // clearCache(true) also deletes the WebView's cached files on disk, not just memory.
        dictWebView.clearCache(true);
        dictWebView.clearHistory();
        historyView.setVisibility(View.VISIBLE);
        historyItems.clear();
        historyItems.addAll(notebookStore.getTranslateHistory());
        historyAdapter.notifyDataSetChanged();
        ignoreResult = true;
        postScrollStatus(false);
    }

    /**
     * Playback callback for engine 0 or 1. onFinish is treated as a failure: engine 0 moves to
     * engine 1, and engine 1 just closes the dialog. onReady stores what was spoken for the cache
     * check in playVoice.
     */
    private class VoiceCallback implements PlaybackListener {

        private int engine;
        private String text;
        private String lang;
        private String inputText;

        public VoiceCallback(String text, String lang, String inputText, int engine) {
            this.engine = engine;
            this.text = text;
            this.lang = lang;
            this.inputText = inputText;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
            if (engine == 0){
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("\u53d1\u97f3\u63a5\u53e3_TextTranslate", "Google", "\u8c03\u7528\u5931\u8d25");
                // The engine is raised before the new callback is built, so the retry's callback
                // starts at engine 1 and cannot chain again.
                engine=1;
                translateRequester.playVoice(text, lang, inputText,engine, new VoiceCallback(text, lang, inputText, engine));
            }else if (engine == 1){
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("\u53d1\u97f3\u63a5\u53e3_TextTranslate", "Microsoft", "\u8c03\u7528\u5931\u8d25");
                dismissDialog(voiceDialog);
            }
        }

        @Override
        public void onReady(String code, String input, MediaPlayer mediaPlayer) {
            if (engine == 0){
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("\u53d1\u97f3\u63a5\u53e3_TextTranslate", "Google", "\u8c03\u7528\u6210\u529f");
            }else {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("\u53d1\u97f3\u63a5\u53e3_TextTranslate", "Google", "\u8c03\u7528\u6210\u529f");
            }
            // playVoice checks these values to decide whether to replay the cached file next time.
            lastVoiceText = code;
            lastVoiceInput = input;
            onVoiceCompleted();
        }
        @Override
        public void onError() {
        }
    }
    /**
     * Link span with no underline. A tap opens the URL in a Custom Tab, and
     * WebviewFallbackLauncher is passed for when no Custom Tab browser is available.
     */
    private class LinkSpan extends ClickableSpan {

        String label;
        String url;

        public LinkSpan(String label, String url) {
            this.label = label;
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            CustomTabsHelper.launchCustomTab(getActivity(), customTabsIntent, Uri.parse(url), new WebviewFallbackLauncher());
        }
    }
    /**
     * Live-preview request. It chooses the engine like requestTranslation but uses
     * RealTimeCallback, with no length check (the watcher already limits length) and no dictionary
     * lookup.
     */
    public void translateRealtime(String sourceLang, String targetLang, final String inputText) {
        FirebaseEventTracker.getInstance(context).logEvent("API_TEXT_\u5b9e\u65f6", translateHelper.getFullName(0, sourceLang));
        if (!TextUtils.isEmpty(sourceLang) && !TextUtils.isEmpty(targetLang)) {
            if (languageChecker.hasGoogleCode(targetLang)) {
                translateRequester.translate(sourceLang, targetLang, inputText, 0,
                        new RealTimeCallback(sourceLang, targetLang, inputText, 0));
            } else {
                translateRequester.translate(sourceLang, targetLang, inputText, 1,
                        new RealTimeCallback(sourceLang, targetLang, inputText, 1));

            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Each resume posts a MainAdNativeEvent. The float-window setting is false while this page
        // is resumed and set back to true in onPause.
        MainAdNativeEvent mainAdNativeEvent = new MainAdNativeEvent();
        EventBus.getDefault().post(mainAdNativeEvent);
        AppSettings.setFloatWindow(false);
        if (getView() != null) {
            // The root view takes focus so it can receive key events. A back key release closes a
            // showing voice dialog and is consumed; any other key is passed on.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        if (voiceDialog != null && voiceDialog.isShowing()) {
                            voiceDialog.dismiss();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible again, the last scroll status is posted again so listeners
        // match this page's state.
        if (isVisibleToUser) {
            postScrollStatus(scrollState);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppSettings.setFloatWindow(true);
    }

    @Override
    public void onDestroy() {
        dismissDialog(voiceDialog);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        com.a.a.a_2.a().a(this);
        if (handler != null) {
            // Removes every pending runnable, including the debounced preview and the delayed
            // history replay. Setting handler to null stops afterTextChanged from posting new
            // ones.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroyView();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeLanguage(SwitchLanguageEvent switchLanguageEvent) {
        // Replaces both languages from the swap event and translates the current input again under
        // the maxTextLength limit. Unlike onChooseLanguage, it does not clear the preview first.
        if (switchLanguageEvent.getPage() == 0) {
            fromLang = switchLanguageEvent.getFrom();
            toLang = switchLanguageEvent.getTo();
            String inputContent = inputEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(inputContent)) {
                FirebaseEventTracker.getInstance(context).logEvent("API_TEXT_\u624b\u52a8", translateHelper.getFullName(0, fromLang));
                if (inputContent.length() <= maxTextLength) {
                    translateText(fromLang, toLang, inputContent);
                } else {
                    showTextTooLongDialog();
                }
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reSetPage(ResetTextPageEvent resetTextPageEvent) {
        // A reset event clears the page only when its flag is true.
        if (resetTextPageEvent.isReset()) {
            resetPage();
        }
    }

    /**
     * Rating prompt sized to the full screen width and height and centered. The like button opens
     * the app-store rating page, and both buttons close the dialog.
     */
    private void showRateDialog() {
        FirebaseEventTracker.getInstance(context).logEvent("评分弹窗","出现");
        final AppCompatDialog rateDialog = new AppCompatDialog(getActivity(),R.style.dialog);
        View view = View.inflate(getActivity(), R.layout.five_rate_dialog,null);
        Button btnRate = view.findViewById(R.id.btn_rate);
        Button btnDislike = view.findViewById(R.id.btn_dislike);
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseEventTracker.getInstance(context).logEventWithParam("评分弹窗","like","点击");
                DeviceUtils.openAppStoreRating(context);
                rateDialog.dismiss();
            }
        });
        btnDislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseEventTracker.getInstance(context).logEventWithParam("评分弹窗","dilike","点击");
                rateDialog.dismiss();
            }
        });
        rateDialog.setContentView(view);

        int width = DensityUtil.getScreenWidth(getActivity());
        int height = DensityUtil.getScreenHeight(getActivity());
        Window dialogWindow = rateDialog.getWindow();
        if (dialogWindow != null){
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = width; //宽度
            lp.height = height; //高度
            lp.gravity = Gravity.CENTER;
        }
        rateDialog.show();
    }


}
