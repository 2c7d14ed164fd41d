/*
 * Floating translation panel shown as a view in the system WindowManager, from which dismiss()
 * removes it. Text typed or pasted into the input is translated after a 500 ms pause and shown
 * below, and either side can be spoken aloud. The language pair is reloaded from HistoryDao slot 3
 * by setup() on every attach. A newly picked target is written back. Requests go through
 * TranslationService with a numbered engine, and fallbackTranslate retries a failed request on the
 * next engine until the chain ends in a toast. Attaching creates the MediaPlayer and registers a
 * home-key receiver; detaching releases and unregisters them.
 */
package com.solvonex.translator.view;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.solvonex.translator.App;
import com.solvonex.translator.FirebaseEventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.adapter.SimpleLanguageAdapter;
import com.solvonex.translator.api.LanguageRepository;
import com.solvonex.translator.api.PlaybackListener;
import com.solvonex.translator.api.TranslateCallback;
import com.solvonex.translator.api.TranslationService;
import com.solvonex.translator.db.HistoryDao;
import com.solvonex.translator.model.PushMessageBean;
import com.solvonex.translator.model.SimpleLanguageBean;
import com.solvonex.translator.ui.activity.HomeActivity;
import com.solvonex.translator.util.DensityUtil;
import com.solvonex.translator.util.NetworkUtils;
import com.solvonex.translator.util.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FloatTranslateWindow extends LinearLayout {
    private Context context;
    FrameLayout adContainer;

    private LanguageRepository translateHelper;
    private TranslationService translateService;

    private PopupWindow languagePopup;
    private PopupWindow clipboardPopup;

    private ImageButton sourcePlayButton;
    private ImageButton targetPlayButton;

    private TextView fromLanguageText;
    private TextView toLanguageText;

    private EditText inputText;
    private TextView resultText;

    private ProgressBar progressBar;
    private ClipboardManager clipboard;
    private WindowManager windowManager;
    private HistoryDao historyDao;

    private String originLang = "";
    private String targetLang = "";

    private ProgressBar waitAdProgress;

    private RelativeLayout translateLayout;
    /**
     * Debounced translation job posted by the input's TextWatcher. It reads currentText when it
     * runs rather than when it is posted, so only the latest text is sent. Empty text is skipped,
     * which covers a run that was already queued before the input was cleared.
     */
    private Runnable translateRunnable = new Runnable() {

        @Override
        public void run() {
            if (!TextUtils.isEmpty(currentText)) {
                translate(originLang, targetLang, currentText);
                FirebaseEventTracker.getInstance(context).logEventWithParam("API_复制_实时", translateHelper
                                .getFullName(0, originLang),
                        currentText);
            }
        }
    };

    /**
     * -1 means not shown and 1 shown; each attach sets 1, and dismiss() sets it back to -1 after
     * removing the view.
     */
    private int windowStatus = -1;

    /**
     * Set to true by openInMainApp() after it hands the text to HomeActivity and closes the panel;
     * outside code reads and resets it through the getter and setter.
     */
    private boolean openInMain = false;

    private boolean openInMainSet;

    private RelativeLayout bigVoiceLayout;

    private ImageButton bigVoiceButton;

    private int playCount = 0;

    /**
     * Snapshot taken in beforeTextChanged, so afterTextChanged can skip edits that leave the text
     * unchanged.
     */
    private String previousText;

    private String currentText;

    /**
     * Key pair recorded by VoiceCallback.onReady and compared in playVoice() to decide whether the
     * voice.wav file on external storage can be replayed instead of requesting speech again.
     */
    private String cachedVoiceText = "";

    private String cachedVoiceLang = "";

    /**
     * Created in onAttachedToWindow and released in onDetachedFromWindow, so playVoice() can only
     * use it while the panel is attached.
     */
    private MediaPlayer player;


    public FloatTranslateWindow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    public FloatTranslateWindow(Context context) {
        this(context, null);
    }

    public FloatTranslateWindow(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Loads the language pair saved under slot 3 ("origin" and "target" keys), gets the system
     * services and binds the views. It runs from the constructor and again on every attach, which
     * inflates the layout only the first time.
     */
    public void setup(Context context) {
        // The context is kept for the listeners, popups and analytics calls that follow; the
        // inflate guard stops a second copy of the layout being added when setup() runs again on
        // attach.
        this.context = context;
        if (getChildCount() == 0) {
            LayoutInflater.from(context).inflate(R.layout.window_float_translate, this);
        }
        historyDao = HistoryDao.getInstance(context);
        translateHelper = new LanguageRepository(context);

        // Both the "origin" and "target" values come from the same saved slot, so the pair shown
        // after each attach is whatever was last stored there.
        ContentValues chooseLanguageMap = historyDao.getChooseLanguage(3);
        originLang = chooseLanguageMap.getAsString("origin");
        targetLang = chooseLanguageMap.getAsString("target");
        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        translateService = new TranslationService(context);
        bindViews();
    }

    /**
     * Looks up every child view and wires its listener. Views must be bound here before any
     * listener or translate callback touches them, because all the UI fields start out null.
     */
    private void bindViews() {
        adContainer = (FrameLayout) findViewById(R.id.fl_float_button_translate_bottom_ads);

        ImageView cancelView = (ImageView) findViewById(R.id.ib_float_button_translate_cancel);
        waitAdProgress = (ProgressBar) findViewById(R.id.pb_wait_ad);

        translateLayout = (RelativeLayout) findViewById(R.id.rl_float_button_translate);


        // The close icon only calls dismiss(). Removing the view then runs onDetachedFromWindow,
        // which releases the player and unregisters the home-key receiver.
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseEventTracker.getInstance(context).logEvent("复制翻译小窗口", "点击取消x按钮");
                dismiss();
            }
        });


        // 源语言
        fromLanguageText = (TextView) findViewById(R.id.tv_float_button_translate_from_language);
        fromLanguageText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguagePopup(v, 0);
            }
        });

        sourcePlayButton = (ImageButton) findViewById(R.id.ib_float_button_translate_play_voice);
        sourcePlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseEventTracker.getInstance(context).logEventWithParam("复制翻译小窗口", "源语言", "点击发音按钮");
                // Speaks the trimmed input in the source language; playVoice() returns early on
                // empty text or on a language with no voice code.
                playVoice(originLang, sourcePlayButton, inputText.getText().toString().trim());

            }
        });

        targetPlayButton = (ImageButton) findViewById(R.id.ib_float_button_translate_play_voice_two);
        targetPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseEventTracker.getInstance(context).logEventWithParam("复制翻译小窗口", "目标语言", "点击发音按钮");
                playVoice(targetLang, targetPlayButton, resultText.getText().toString().trim());

            }
        });

        // 目标语言
        toLanguageText = (TextView) findViewById(R.id.tv_float_button_translate_to_language);
        // Only the target label is filled from the saved language here; the source label keeps
        // whatever the layout or an earlier popup pick set.
        toLanguageText.setText(translateHelper.getFullName(3, targetLang));
        toLanguageText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseEventTracker.getInstance(context).logEventWithParam("复制翻译小窗口", "目标语言", "点击切换语言");
                showLanguagePopup(v, 1);
            }
        });

        //输入框
        inputText = (EditText) findViewById(R.id.et_float_button_translate_from_text);
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each real change cancels any pending run and re-posts it 500 ms later, so
                // continuous typing sends one request. For example, typing "h", "he", "hel" within
                // 500 ms leaves only the last post alive, and "hel" is translated once.
                currentText = s.toString();
                if (currentText.length() > 0) {
                    if (!previousText.equals(currentText)) {
                        removeCallbacks(translateRunnable);
                        postDelayed(translateRunnable, 500);
                    }
                } else {
                    // Clearing the input blanks the result at once instead of waiting for the
                    // debounce; the queued runnable, if any, then finds empty text and does
                    // nothing.
                    resultText.setText("");
                }
            }
        });
        // 翻译结果
        resultText = (TextView) findViewById(R.id.tv_float_translate_to_text_result);
        // Lets a long translation scroll inside the fixed-size result view.
        resultText.setMovementMethod(ScrollingMovementMethod.getInstance());

        //点击更多按钮

        ImageView copyView = (ImageView) findViewById(R.id.ib_float_translate_copy);
        copyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                copyResult();
            }
        });

        ImageView openInMainView = (ImageView) findViewById(R.id.ib_float_translate_open_in_main_app);
        openInMainView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openInMainApp();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progress_bar_float_button_translate);

        // A long press opens the custom copy/cut/paste popup, and returning true stops the
        // EditText's own long-press handling from also running.
        inputText.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showClipboardMenu();
                return true;
            }
        });

        bigVoiceLayout = (RelativeLayout) findViewById(R.id.rl_float_translate_play_sound_big);
        bigVoiceButton = (ImageButton) findViewById(R.id.ib_float_translate_play_sound_big);

        // Sets the blue or gray speaker icon for both sides from the current language pair.
        setPlayVoiceImage(0);
        setPlayVoiceImage(1);

        // The panel itself must be focusable to receive the key events handled in
        // dispatchKeyEvent.
        setFocusableInTouchMode(true);
        setFocusable(true);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isConsumed;

        // Back on key-down first closes the enlarged voice panel if it is showing and consumes the
        // event; only a back press with that panel hidden dismisses the whole window.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            inputText.clearFocus();
            if (bigVoiceLayout.getVisibility() == View.VISIBLE) {
                bigVoiceLayout.setVisibility(View.GONE);
                isConsumed = true;
            } else {
                dismiss();
                isConsumed = super.dispatchKeyEvent(event);
            }
        } else {
            isConsumed = super.dispatchKeyEvent(event);
        }
        return isConsumed;
    }

    /**
     * Plays speech for text in lang. It starts both animations, then either replays the cached
     * voice.wav through the local player or asks TranslationService for new audio on engine 0,
     * with a VoiceCallback that falls back to engine 1.
     */
    private void playVoice(String lang, ImageButton voiceButton, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        String code = translateHelper.getVoiceForCode(lang);
        if (!TextUtils.isEmpty(code)) {
            startVoiceAnimation(voiceButton);
            showBigVoicePanel();

            // Replay the cached file when the same language and text were synthesized last time
            if (code.equals(cachedVoiceText) && text.equals(cachedVoiceLang)) {
                File f = new File(Environment.getExternalStorageDirectory().getPath(), "voice.wav");
                if (f.exists()) {
                    try {
                        // reset() returns the reused player to its idle state so a new data source
                        // can be set after any earlier playback.
                        player.reset();
                        player.setDataSource(f.getAbsolutePath());
                        player.prepareAsync();
                        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.start();
                                // The big voice panel stays up while the cached file plays and is
                                // hidden only when playback completes.
                                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        hideBigVoicePanel();
                                    }
                                });
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    translateService.playVoice("", code, text, 0, new VoiceCallback("", code, text, 0));
                }
            } else {
                translateService.playVoice("", code, text, 0, new VoiceCallback("", code, text, 0));
            }
        }

    }

    /**
     * Listener for one speech request. onFinish is treated as a failed attempt and moves from
     * engine 0 to engine 1, and a finish on engine 1 just hides the big voice panel. onReady
     * records the returned values as the replay cache and hides the panel.
     */
    private class VoiceCallback implements PlaybackListener {
        private int engine;
        private String prefix;
        private String text;
        private String lang;

        public VoiceCallback(String prefix, String text, String lang, int engine) {
            this.engine = engine;
            this.prefix = prefix;
            this.text = text;
            this.lang = lang;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
            if (engine == 0) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("发音接口_FloatTranslate", "Google", "调用失败");
                // The engine is advanced before the retry and also passed to the new callback, so
                // a second finish on that callback takes the engine 1 branch and stops instead of
                // looping.
                engine = 1;
                translateService.playVoice(prefix, text, lang, engine, new VoiceCallback(prefix, text, lang, engine));
            } else if (engine == 1) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("发音接口_FloatTranslate", "Microsoft", "调用失败");
                bigVoiceLayout.setVisibility(GONE);
            }
        }

        @Override
        public void onReady(String prefix, String message, MediaPlayer mediaPlayer) {
            if (engine == 0) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("发音接口_FloatTranslate", "Google", "调用成功");
            } else {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("发音接口_FloatTranslate", "Google", "调用成功");
            }
            // These two values become the keys that playVoice() compares on the next request for
            // the cache-replay branch.
            cachedVoiceText = prefix;
            cachedVoiceLang = message;
            hideBigVoicePanel();

        }

        @Override
        public void onError() {
        }
    }

    /**
     * A source of 0 refreshes the source-side icon and any other value the target side. A language
     * gets the blue icon only when getVoiceForCode returns a non-empty code, which is the same
     * test playVoice() uses before speaking.
     */
    private void setPlayVoiceImage(int source) {
        if (source == 0) {
            boolean hasVoiceServiceCode = !TextUtils.isEmpty(translateHelper.getVoiceForCode(originLang));
            if (hasVoiceServiceCode) {
                sourcePlayButton.setImageResource(R.drawable.voice_blue);
            } else {
                sourcePlayButton.setImageResource(R.drawable.gray_voice);
            }
        } else {
            boolean hasVoiceServiceCode = !TextUtils.isEmpty(translateHelper.getVoiceForCode(targetLang));
            if (hasVoiceServiceCode) {
                targetPlayButton.setImageResource(R.drawable.voice_blue);
            } else {
                targetPlayButton.setImageResource(R.drawable.gray_voice);
            }
        }
    }

    private void startVoiceAnimation(ImageButton button) {
        button.setImageResource(R.drawable.animator_play_voice);
        AnimationDrawable drawable = (AnimationDrawable) button.getDrawable();
        // The small button animation plays once per tap, while the big panel animation below loops
        // until the panel is hidden.
        drawable.setOneShot(true);
        drawable.start();
        playCount++;
    }

    private void showBigVoicePanel() {
        bigVoiceLayout.setVisibility(VISIBLE);
        bigVoiceButton.setImageResource(R.drawable.animator_play_big_voice);
        AnimationDrawable drawable = (AnimationDrawable) bigVoiceButton.getDrawable();
        drawable.setOneShot(false);
        drawable.start();

    }

    private void hideBigVoicePanel() {
        bigVoiceLayout.setVisibility(GONE);
    }

    /**
     * The popup and its three handlers are built on first use and then reused. Copy puts the whole
     * input on the clipboard; cut does the same and clears the input, which also clears the result
     * through the TextWatcher. Paste inserts clipboard text at the cursor.
     */
    private void showClipboardMenu() {
        if (clipboardPopup == null) {
            final View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_clipboard_popu, null);
            final ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            TextView copy = (TextView) view.findViewById(R.id.copy);
            TextView cut = (TextView) view.findViewById(R.id.cut);
            TextView paste = (TextView) view.findViewById(R.id.paste);

            copy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clipboardManager.setText(inputText.getText().toString());
                    clipboardPopup.dismiss();
                }
            });
            paste.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = inputText.getSelectionStart();
                    CharSequence clipText = clipboardManager.getText();
                    if (clipText != null) {
                        inputText.getText().insert(index, clipText.toString());
                    }
                    clipboardPopup.dismiss();
                }
            });
            cut.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clipboardManager.setText(inputText.getText().toString());
                    inputText.setText("");
                    clipboardPopup.dismiss();
                }
            });

            // Width is 500 pixels, not dp, so its on-screen size varies with screen density.
            clipboardPopup = new PopupWindow(view, 500, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        clipboardPopup.setFocusable(true);
        clipboardPopup.setOutsideTouchable(true);

        // Placed using the input's X and Y offsets inside its parent, which with NO_GRAVITY are
        // treated as coordinates in the panel's window.
        clipboardPopup.showAtLocation(inputText, Gravity.NO_GRAVITY,
                (int) inputText.getX(),
                (int) inputText.getY());

    }

    /**
     * The home-key receiver is registered on each attach and unregistered on each detach, so the
     * two calls stay paired. The voice player is likewise made on attach and released on detach.
     */
    @Override
    protected void onAttachedToWindow() {
        // setup() runs again here so a panel re-added to the window picks up any language pair
        // saved since it was last shown.
        super.onAttachedToWindow();
        setup(context);
        windowStatus = 1;
        player = new MediaPlayer();
        // Home presses reach the panel as the CLOSE_SYSTEM_DIALOGS broadcast, handled by
        // homeKeyReceiver below.
        IntentFilter homeFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        if (homeKeyReceiver != null) {
            context.registerReceiver(homeKeyReceiver, homeFilter);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releasing here pairs with the player created on attach; each new attach makes a fresh
        // player.
        player.release();
        if (homeKeyReceiver != null) {
            // Unregistering is wrapped so an exception from the system is only reported to
            // Crashlytics and does not break detaching.
            try {
                context.unregisterReceiver(homeKeyReceiver);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

    }

    public BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        final String SYSTEM_REASON = "reason";
        final String SYSTEM_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The broadcast carries a "reason" extra. Only the "homekey" reason closes the panel,
            // and other reasons or a missing extra are ignored.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (reason != null) {
                    if (reason.equals(SYSTEM_HOME_KEY)) {
                        dismiss();
                    }
                }
            }
        }
    };

    /**
     * Returns 1 while the panel is attached through the normal path and -1 after dismiss() has
     * removed it.
     */
    public int getWindowStatus() {
        return windowStatus;
    }

    public boolean getOpenInMain() {
        return openInMain;
    }

    private void copyResult() {
        FirebaseEventTracker.getInstance(context).logEvent("点击悬浮按钮出现小窗口", "更多按钮里的复制");
        // The trimmed result is copied only when non-empty; nothing is copied and no toast appears
        // when there is no translation yet.
        String content = resultText.getText().toString().trim();
        if (!TextUtils.isEmpty(content)) {
            ClipData clip = ClipData.newPlainText("result", content);
            clipboard.setPrimaryClip(clip);
            ToastUtils.showToast(context, getResources().getString(R.string.copyToClipboard));
        }
    }

    private void openInMainApp() {
        FirebaseEventTracker.getInstance(context).logEvent("点击悬浮按钮出现小窗口", "更多按钮里的在应用中打开");
        String content = inputText.getText().toString().trim();
        PushMessageBean messageBean = new PushMessageBean();
        messageBean.setWords_ori(content);
        messageBean.setWords_trans(resultText.getText().toString().trim());
        // Posted as a sticky event so that HomeActivity, which starts only after this call, can
        // still receive the original and translated text once it subscribes.
        EventBus.getDefault().postSticky(messageBean);

        Intent homeIntent = new Intent(context, HomeActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK is required when startActivity is called from a context that is not an
        // Activity. CLEAR_TOP brings an existing HomeActivity to the front instead of stacking
        // another one.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(homeIntent);
        dismiss();
        openInMain = true;

    }

    public void dismiss() {
        // A panel without a parent is not in the window manager, so calling dismiss() twice does
        // nothing the second time and leaves windowStatus as it is.
        if (getParent() != null) {
            windowManager.removeView(this);
            windowStatus = -1;
        }

    }

    /**
     * Builds a new 300 dp wide, full-height language list each time, dropped 100 and 50 pixels
     * from the clicked label. source 0 means the source language and 1 the target; the choice is
     * applied after the popup closes.
     */
    public void showLanguagePopup(View v, int source) {
        languagePopup = new PopupWindow(this);
        languagePopup.setWidth(DensityUtil.dp2px(context, 300.0F));
        languagePopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        languagePopup.setFocusable(true);
        languagePopup.setOutsideTouchable(true);
        languagePopup.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.dialog_holo_light_frame));
        View view = LayoutInflater.from(context).inflate(R.layout.listview_popup_window, null);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        ListView listView = (ListView) view.findViewById(R.id.list_view_popup_window);

        languagePopup.setContentView(view);
        final List<SimpleLanguageBean> languages = translateHelper.getTextLanguages();
        SimpleLanguageAdapter languageAdapter = new SimpleLanguageAdapter(context, languages);
        listView.setAdapter(languageAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                languagePopup.dismiss();
                onLanguageSelected(languages.get(position), source);
            }
        });

        languagePopup.showAsDropDown(v, 100, 50);
    }


    /**
     * A source pick only updates the label and speaker icon. A target pick retranslates the
     * current input at once. The new target is saved under slot 3 only in that case, so it is not
     * saved while the input is empty.
     */
    private void onLanguageSelected(SimpleLanguageBean data, int source) {
        if (source == 0) {
            originLang = data.getShorthand();
            fromLanguageText.setText(data.getFullName());
            setPlayVoiceImage(source);
        } else if (source == 1) {
            targetLang = data.getShorthand();
            toLanguageText.setText(data.getFullName());
            String inputStr = inputText.getText().toString().trim();
            if (!TextUtils.isEmpty(inputStr)) {
                translate(originLang, targetLang, inputStr);
                historyDao.updateChooseLanguage(3, 1, targetLang);
            }
            setPlayVoiceImage(source);
        }

    }

    /**
     * With no network it shows a toast and sends nothing. Otherwise it starts on engine 0 when the
     * target has a code for hasGoogleCode and on engine 1 when it does not, matching the entry
     * points of the chains in fallbackTranslate.
     */
    private void translate(String originLang, String targetLang, String text) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, getResources().getString(R.string.no_network_connection));
            return;
        }
        boolean hasGoogle = translateHelper.hasGoogleCode(targetLang);
        if (hasGoogle) {
            translateService.translate(originLang, targetLang, text, 0, new TranslateRequestCallback(originLang, targetLang, text, 0));
        } else {
            translateService.translate(originLang, targetLang, text, 1, new TranslateRequestCallback(originLang, targetLang, text, 1));
        }
    }

    /**
     * One callback per request, carrying the request's own languages, text and engine number, so a
     * failure can be retried with exactly the same input on the next engine.
     */
    private class TranslateRequestCallback implements TranslateCallback {
        private String sourceLang;
        private String targetLang;
        private String sourceText;
        private int engine = 0;

        private TranslateRequestCallback(String sourceLang, String targetLang, String sourceText, int engine) {

            this.sourceLang = sourceLang;
            this.targetLang = targetLang;
            this.sourceText = sourceText;
            this.engine = engine;
        }
        @Override
        public void onStart() {
            progressBar.setVisibility(VISIBLE);
        }

        @Override
        public void onFinish() {
            progressBar.setVisibility(GONE);
        }

        @Override
        public void onFailure(String result, int engine) {
            // The engine stored in this callback is used rather than the one passed in, so the
            // fallback chain moves by the engine this object was created for.
            fallbackTranslate(sourceLang, targetLang, sourceText, this.engine, result);
        }

        @Override
        public void onSuccess(String result, int engine) {
            // An empty result leaves the previous translation on screen.
            if (!result.isEmpty()) {
                resultText.setText(result);
                FirebaseEventTracker.getInstance(context).logEvent("复制翻译小窗口", "成功出现翻译结果");
            }
        }
    }

    // Tries the next available translation engine after a failed request
    private void fallbackTranslate(String originLang, String targetLang, String originText, int engine, String message) {
        // The next engine depends on which codes the target has. With both, the order is 0, 1, 2,
        // 3 and then a toast of the last error message. With only hasGoogleCode it is 0, 2 and
        // then a toast, and with only hasMicrosoftCode it is 1, 3 and then a toast. With neither
        // code, translate() starts on engine 1 and a failure leads to no retry.
        boolean hasGoogle = translateHelper.hasGoogleCode(targetLang);
        boolean hasMicrosoft = translateHelper.hasMicrosoftCode(targetLang);
        if (hasGoogle && hasMicrosoft) {
            if (engine == 0) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("翻译接口_FloatTranslate", "Google_Free", "请求失败");
                translateService.translate(originLang, targetLang, originText, 1, new TranslateRequestCallback(originLang, targetLang, originText, 1));
            } else if (engine == 1) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("翻译接口_FloatTranslate", "Microsoft_Free", "请求失败");
                translateService.translate(originLang, targetLang, originText, 2, new TranslateRequestCallback(originLang, targetLang, originText, 2));
            } else if (engine == 2) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("翻译接口_FloatTranslate", "Google", "请求失败");
                translateService.translate(originLang, targetLang, originText, 3, new TranslateRequestCallback(originLang, targetLang, originText, 3));
            } else {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("翻译接口_FloatTranslate", "Microsoft", "请求失败");
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showToast(context, message);
                }
            }
        } else if (hasGoogle && !hasMicrosoft) {
            if (engine == 0) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("翻译接口_FloatTranslate", "Google_Free", "请求失败");
                translateService.translate(originLang, targetLang, originText, 2, new TranslateRequestCallback(originLang, targetLang, originText, 2));
            } else if (engine == 2) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("翻译接口_FloatTranslate", "Google", "请求失败");
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showToast(context, message);
                }
            }
        } else if (!hasGoogle && hasMicrosoft) {
            if (engine == 1) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("翻译接口_FloatTranslate", "Microsoft_Free", "请求失败");
                translateService.translate(originLang, targetLang, originText, 3, new TranslateRequestCallback(originLang, targetLang, originText, 3));
            } else if (engine == 3) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("翻译接口_FloatTranslate", "Microsoft", "请求失败");
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showToast(context, message);
                }
            }
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On each touch-down the keyboard is hidden unless the focused child is an EditText, so
        // tapping elsewhere in the panel closes it; a null focused child is handled by
        // hideKeyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getFocusedChild();

            if (!(v instanceof EditText)) {
                hideKeyboard(context, v);
            }
        }
        boolean isKilled = false;
        // Any exception from normal dispatch is reported to Crashlytics, and the touch is then
        // reported as not handled.
        try {
            isKilled = super.dispatchTouchEvent(event);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return isKilled;
    }

    public boolean hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Returns false without calling the system when the input service or the view is missing;
        // otherwise it returns what hideSoftInputFromWindow reports for the view's window token.
        if (imm != null && view != null) {
            return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else {
            return false;
        }
    }

    public void setOpenInMain(boolean openInMain) {
        this.openInMain = openInMain;
    }
}
