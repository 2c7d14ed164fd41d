/*
 * Drives a voice-translation screen: a tap on the record button checks microphone and storage
 * permissions and records audio. When recording stops, by a second tap or by silence, the WAV file
 * is posted to a speech recognition service, and the top result is passed to SpeechPlayer for
 * translation. The recognized text and the translation appear in two text views. A shared handler
 * animates dots in those views during each request and is cleared when results or failures arrive.
 * Source and target codes live in fields mirrored into HistoryDao row 1, updated by chooser events
 * over EventBus and by the swap button. The result can be spoken through TranslationService with a
 * second-stage retry, and full-screen ads are shown by counting recordings and plays against
 * frequency strings fetched by key.
 */
package com.solvonex.translator.ui.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a.a.i.e;
import com.joker.api.Permissions4M;
import com.joker.api.wrapper.Wrapper;
import com.solvonex.translator.App;
import com.solvonex.translator.FirebaseEventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.api.LanguageRepository;
import com.solvonex.translator.api.PlaybackListener;
import com.solvonex.translator.api.TranslationService;
import com.solvonex.translator.db.HistoryDao;
import com.solvonex.translator.model.ChooseLanguageEvent;
import com.solvonex.translator.model.LanguageBean;
import com.solvonex.translator.ui.fragment.AudioUtil;
import com.solvonex.translator.util.AdsHelper;
import com.solvonex.translator.util.AppSettings;
import com.solvonex.translator.util.PermissionGroups;
import com.solvonex.translator.util.SpeechPlayer;
import com.solvonex.translator.util.ToastUtils;
import com.solvonex.translator.view.WaveViewNew;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音翻译界面
 */

public class VoiceTranslateActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holder into which AdsHelper places the native or banner ad in initViews.
     */
    private FrameLayout nativeAdContainer;
    /**
     * Set to this activity in onCreate and used wherever a Context is needed, including in
     * callbacks that run later.
     */
    private Context context;
    private TextView fromLanguageView, toLanguageView;
    private TextView speakTextView;
    private TextView translateResultView;
    private ImageView resultVoiceButton;
    /**
     * Stays null until initRecorder runs with RECORD_AUDIO granted; startRecording calls
     * initRecorder again when it is still null.
     */
    private AudioUtil recorder = null;
    private LanguageRepository languageManager;
    /**
     * Persists language choices; this screen reads and writes row 1, whose "origin" and "target"
     * hold the source and target codes.
     */
    private HistoryDao languageStore;

    /**
     * Source code sent as the language query parameter to speech recognition and as the
     * from-language to SpeechPlayer; it holds "detect" when auto-detect is stored.
     */
    private String fromLanguageCode;
    private String fromLanguageName;
    /**
     * Target code for translation and for speaking the result; translateRecognizedText replaces it
     * with English's short code when it is empty.
     */
    private String toLanguageCode;
    private String toLanguageName;

    private ImageView voiceButton;
    private WaveViewNew waveView;
    private TranslationService translateApi;
    /**
     * Set by SpeechCallback.onReady and compared in speakText to decide whether the cached
     * voice.wav can be replayed.
     */
    private String lastAudioText = "";
    private String lastAudioLanguage = "";
    /**
     * One player is reused for every cached replay; speakText calls reset before each new data
     * source so it can be prepared again.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Incremented before each speak attempt, so the first attempt sees 1, which maybeShowPlayAd
     * uses in its modulo test.
     */
    private int playCount = 0;//发音的次数
    private Dialog playDialog;
    /**
     * Cycle counters for the two dot animations: 1, 2 and 3 map to one, two and three dots, and
     * any value above 3 wraps back to 1.
     */
    private int dotsStep1 = 1;
    private int dotsStep2 = 1;
    /**
     * Stays 0 unless onCreate parses a value; at 0 only the first recording can trigger an
     * interstitial, because the modulo test is skipped.
     */
    private int adFrequency = 0;//广告的频率
    /**
     * Starts at 1 and is incremented after each stop, whether the stop came from the button or
     * from silence.
     */
    private int voiceCount = 1;//录音的次数 用于控制全屏广告的显示
    /**
     * Set just before the recorder starts. Both stop paths subtract it to get the logged duration,
     * and the button stop also uses it for the one-second check.
     */
    private long recordStartTime;//录音开始的时间
    /**
     * Created on the thread that constructs the activity, so messages posted from recorder or
     * network callbacks do their UI work on that thread. Codes 3333 and 4444 each repost
     * themselves every 800 ms, so they keep animating until removeCallbacksAndMessages(null)
     * clears the queue. Code 5555 stops recording after silence.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final int TIME = 800;
            // Animates the recognized-text view while recognition is pending. With dotsStep1 at 3
            // the view shows "..." and the counter becomes 4; the next message 800 ms later resets
            // it to 1 and shows ".".
            if (msg.what == 3333) {
                if (dotsStep1 > 3) {
                    dotsStep1 = 1;
                }
                switch (dotsStep1) {
                    case 1:
                        speakTextView.setText(".");
                        break;
                    case 2:
                        speakTextView.setText("..");
                        break;
                    case 3:
                        speakTextView.setText("...");
                        break;
                }
                dotsStep1++;
                handler.sendEmptyMessageDelayed(3333, TIME);
            } else if (msg.what == 4444) {
                if (dotsStep2 > 3) {
                    dotsStep2 = 1;
                }
                switch (dotsStep2) {
                    case 1:
                        translateResultView.setText(".");
                        break;
                    case 2:
                        translateResultView.setText("..");
                        break;
                    case 3:
                        translateResultView.setText("...");
                        break;
                }
                dotsStep2++;
                handler.sendEmptyMessageDelayed(4444, TIME);
            } else if (msg.what == 5555) {//静音监听
                // Mirrors the manual stop in setupRecordButton but skips resetRecordingUi and the
                // one-second check, so a silence stop never marks the recording too short.
                waveView.stop();
                waveView.setVisibility(View.GONE);
                recorder.stopRecording();
                long currentTime = System.currentTimeMillis();

                FirebaseEventTracker.getInstance(context).logEventWithLong("录音界面", "录音时长", currentTime - recordStartTime);
                // Example with adFrequency 3: recordings 1, 4 and 7 leave remainder 1 or hit the
                // first-recording case, so the ad shows on those. With adFrequency 1 every
                // remainder is 0, and only recording 1 passes.
                if (voiceCount == 1 || (adFrequency > 0 && voiceCount % adFrequency == 1)) {
                    showInterstitialAd();
                }
                voiceCount++;
                // Returns the button to idle so the next tap starts a new recording instead of
                // stopping one.
                readyToRecord = true;
            }
        }
    };
    /**
     * True when the button is idle and a tap starts recording; false while recording, so a tap
     * stops it.
     */
    private boolean readyToRecord;
    /**
     * Set by a button stop under one second, then read and cleared in onWavReady, so it affects
     * only the file produced by that stop.
     */
    private boolean recordTooShort;//录音太短即点击太频繁 按钮可点击 但是不录音 同时停止录音
    //录音或者读写权限
    private boolean storagePermissionGranted = false;
    private boolean audioPermissionGranted = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_translate);
        context = this;
        languageStore = HistoryDao.getInstance(context);
        languageManager = new LanguageRepository(context);
        // Codes are read before initViews so the first labels and speak prompt come from the
        // stored row 1; loadLanguages later re-reads the same row.
        ContentValues param = languageStore.getChooseLanguage(1);
        fromLanguageCode = param.getAsString("origin");
        toLanguageCode = param.getAsString("target");
        // Registered here and unregistered in onDestroy, so choices made in LanguageChooseActivity
        // arrive while this screen exists.
        EventBus.getDefault().register(this);

        FirebaseEventTracker.getInstance(this).logEvent("语音翻译页面", "页面浏览");
        translateApi = new TranslationService(context);
        // The string fetched for "voice_translate_ad_ctrl", with "3" passed as its default,
        // becomes adFrequency. An empty string leaves it 0, and text that is not an integer makes
        // Integer.parseInt throw here.
        String configEstimate = com.bestgo.adsplugin.ads.a_2.a(context).a("voice_translate_ad_ctrl", "3");
        if (!TextUtils.isEmpty(configEstimate)) {
            adFrequency = Integer.parseInt(configEstimate);
        }

        // Starts idle so the first tap on the record button goes down the recording path.
        readyToRecord = true;
        // initViews must run before loadLanguages, because loadLanguages writes into the language
        // views that initViews looks up.
        initViews();
        loadLanguages();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        //原生广告
        nativeAdContainer = (FrameLayout) findViewById(R.id.fl_voice_translate_native);
        AdsHelper.showBannerAdOrView(this, 0, 80, nativeAdContainer, null, "语音翻译native", false);
        waveView = (WaveViewNew) findViewById(R.id.wave_view);
        LinearLayout fromLanguage = (LinearLayout) findViewById(R.id.ll_from_language);
        LinearLayout toLanguage = (LinearLayout) findViewById(R.id.ll_to_language);
        fromLanguage.setOnClickListener(this);
        toLanguage.setOnClickListener(this);
        fromLanguageView = (TextView) findViewById(R.id.tv_from_language);
        toLanguageView = (TextView) findViewById(R.id.tv_to_language);

        // Full names come from LanguageRepository with type 1, the same type this screen passes to
        // the chooser.
        fromLanguageName = languageManager.getFullName(1, fromLanguageCode);
        toLanguageName = languageManager.getFullName(1, toLanguageCode);
        fromLanguageView.setText(fromLanguageName);
        toLanguageView.setText(toLanguageName);

        speakTextView = (TextView) findViewById(R.id.tv_speak_text);
        translateResultView = (TextView) findViewById(R.id.tv_translate_result);

        resultVoiceButton = (ImageView) findViewById(R.id.iv_result_voice);
        ImageView exchangeButton = (ImageView) findViewById(R.id.iv_exchange_from_to);
        exchangeButton.setOnClickListener(this);
        // Shows the prompt before any recording so the speak area starts with text.
        showSpeakPrompt(fromLanguageName, fromLanguageCode);
        resultVoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakResult();
                FirebaseEventTracker.getInstance(getApplication()).logEvent("语音翻译页面", "播放语音点击");
            }
        });
        ImageView backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        voiceButton = (ImageView) findViewById(R.id.iv_voice_translate_button);
        // Tries to create the recorder now; without RECORD_AUDIO it stays null until
        // startRecording tries again.
        initRecorder();
        setupRecordButton();

    }

    /**
     * 加载语言数据
     */
    private void loadLanguages() {
        // Runs only on the first launch: it records the install time, picks a device-locale target
        // for row 0 and seeds rows 1 to 3.
        if (AppSettings.isFirstLaunch()) {
            AppSettings.markFirstLaunchDone();
            long time = Calendar.getInstance().getTimeInMillis();


            AppSettings.setInstallTime(time);
            // Locale.toString gives forms such as "en_US", which are used as the lookup key; when
            // nothing matches, English is used.
            Locale locale = Locale.getDefault();
            String key = locale.toString();
            LanguageBean languageBean = languageManager.findByKey(key);
            if (languageBean != null) {
                // A single space marks a missing code, so the check prefers the bean's Mshort
                // code, then its Gshort code, then English.
                if (!" ".equals(languageBean.getMshort())) {
                    // This label is overwritten below whenever row 1 has a target, since row 1
                    // drives this screen.
                    toLanguageView.setText(languageBean.getDislanguage());
                    languageStore.insertChooseLanguage(0, "detect", languageBean.getMshort());
                } else if (!" ".equals(languageBean.getGshort())) {
                    toLanguageView.setText(languageBean.getDislanguage());
                    languageStore.insertChooseLanguage(0, "detect", languageBean.getGshort());
                } else {
                    toLanguageView.setText(languageManager.findEnglish().getDislanguage());
                    languageStore.insertChooseLanguage(0, "detect", languageManager.findEnglish().getMshort());
                }
            } else {
                toLanguageView.setText(languageManager.findEnglish().getDislanguage());
                languageStore.insertChooseLanguage(0, "detect", languageManager.findEnglish().getMshort());
            }
            // Row 1 is seeded from voice codes with Chinese as source and English as target; rows
            // 2 and 3 use short codes, and row 3's source is auto-detect.
            languageStore.insertChooseLanguage(1, languageManager.findChinese().getMvoice(), languageManager.findEnglish().getMvoice());
            languageStore.insertChooseLanguage(2, languageManager.findChinese().getMshort(), languageManager.findEnglish().getMshort());
            languageStore.insertChooseLanguage(3, "detect", languageManager.findEnglish().getMshort());

        }

        // Re-reads row 1 so the fields reflect rows the first-launch branch may just have
        // inserted.
        ContentValues param = languageStore.getChooseLanguage(1);
        String origin = param.getAsString("origin");
        String target = param.getAsString("target");
        if (!TextUtils.isEmpty(origin)) {
            // Auto-detect shows the localized detect label, and that label becomes
            // fromLanguageName, which swapLanguages compares against to refuse a swap.
            if ("detect".equals(origin)) {
                fromLanguageView.setText(R.string.detect);
                fromLanguageName = getString(R.string.detect);
            } else {
                fromLanguageName = languageManager.getFullName(1, param.getAsString("origin"));
                fromLanguageView.setText(fromLanguageName);
            }
        }

        if (!TextUtils.isEmpty(target)) {
            toLanguageName = languageManager.getFullName(1, target);
            toLanguageView.setText(toLanguageName);
        }
        // The codes are copied unconditionally, so an empty origin or target still replaces the
        // fields even though the labels were left alone.
        fromLanguageCode = param.getAsString("origin");
        toLanguageCode = param.getAsString("target");
    }

    /**
     * 打开语言选择界面
     *
     * @param type      语言类型
     * @param fileldId  为0代表源语言选择，为1代表目标语言选择
     * @param oldName   当前选中的语言名称
     * @param notSelect 不可选择的语言名称
     */
    private void openLanguageChooser(int type, int fileldId, String oldName, String notSelect) {
        // No result is awaited; the chooser reports back through a ChooseLanguageEvent delivered
        // to onChooseLanguageMessageEvent.
        Intent intent = new Intent(context, LanguageChooseActivity.class);
        intent.putExtra("choose_language_page", type);
        intent.putExtra("choose_language_type", fileldId);
        intent.putExtra("oldName", oldName);
        intent.putExtra("notSelect", notSelect);
        startActivity(intent);
    }

    /**
     * Posts the recorded WAV to a speech recognition endpoint with fromLanguageCode as the
     * language parameter and the detailed format, declaring 16 kHz PCM audio in the content type.
     * The overrides below parse the body, start the recognition dot animation, report no match,
     * and clear pending handler messages.
     */
    private void recognizeSpeech(File wavFile) {
        com.a.a.a_2.<String>b("https://speech.platform.bing.com/speech/recognition/interactive/cognitiveservices/v1?" +
                "language=" + fromLanguageCode + "&format=detailed")
                .headers("Ocp-Apim-Subscription-Key", context.getResources().getString(R.string.microsoft_primaryKey))
                .headers("Content-type", "audio/wav; codec=audio/pcm; samplerate=16000")
                .headers("Transfer-Encoding", "chunked")
                .params_2("data", wavFile)
                .execute(new com.a.a.c.d() {

                    @Override
                    public void c(e<String> response) {
                        // The body is expected to be JSON with RecognitionStatus and an NBest
                        // array whose entries hold a Display string.
                        String body = response.d();
                        Log.i("voiceTranslate", "onSuccess: " + body);

                        try {
                            JSONObject result = new JSONObject(body);
                            // Only "Success", compared without case, is accepted. An empty or
                            // absent NBest array then leaves the UI untouched, while any other
                            // status shows No Match and resets.
                            if ("Success".equalsIgnoreCase(result.optString("RecognitionStatus"))) {
                                JSONArray array = result.optJSONArray("NBest");
                                if (array != null && array.length() > 0) {
                                    //only need the first result
                                    JSONObject first = (JSONObject) array.get(0);
                                    String text = first.optString("Display");
                                    // Passes the top display text on; translateRecognizedText
                                    // ignores an empty string.
                                    translateRecognizedText(text);
                                }

                            } else {
                                //No Match
                                ToastUtils.showToast(context, "No Match");
                                resetRecordingUi();
                                // Clears every pending message, which ends the repeating dot
                                // animations and also drops a queued 5555 silence stop.
                                handler.removeCallbacksAndMessages(null);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            //No Match
                            ToastUtils.showToast(context, "No Match");
                            // Malformed JSON is handled like a failed match: a toast, a reset, and
                            // the animation stops.
                            resetRecordingUi();
                            handler.removeCallbacksAndMessages(null);

                        }


                    }

                    @Override
                    public void a(com.a.a.j.a.d<String, ? extends com.a.a.j.a.d> request) {
                        super.a(request);
                        //请求开始执行（主线程）
                        handler.sendEmptyMessage(3333);

                    }

                    @Override
                    public void b(e<String> response) {
                        super.b(response);
                        //No Match
                        ToastUtils.showToast(context, "No Match");
                        // Same handling as an unmatched result.
                        resetRecordingUi();
                        handler.removeCallbacksAndMessages(null);

                    }

                    @Override
                    public void a() {
                        super.a();
                        // Clears handler messages here as well, so the dot animation cannot
                        // outlive the request.
                        handler.removeCallbacksAndMessages(null);
                    }
                });
    }

    /**
     * Reads back the text shown in the translation view; because it is trimmed, a view holding
     * only whitespace does nothing.
     */
    private void speakResult() {
        String result = translateResultView.getText().toString().trim();
        if (!TextUtils.isEmpty(result)) {
            speakText(toLanguageCode, result);
        }
    }

    /**
     * An empty language code opens the unsupported-voice dialog instead of playing. Otherwise it
     * counts the play and shows the playing dialog, then either replays voice.wav from external
     * storage or asks TranslationService for speech starting at stage 0.
     */
    private void speakText(String language, String content) {
        if (!TextUtils.isEmpty(language)) {
            playCount++;
            showPlayingDialog();
            // The check uses lastAudioText and lastAudioLanguage as written by
            // SpeechCallback.onReady; a match skips TranslationService when the cached file still
            // exists.
            if (language.equals(lastAudioText) && content.equals(lastAudioLanguage)) {
                //same text, lang
                File voiceFile = new File(Environment.getExternalStorageDirectory().getPath(), "voice.wav");
                if (voiceFile.exists()) {
                    //play file
                    try {
                        // reset lets the shared player accept a new data source after earlier use.
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(voiceFile.getAbsolutePath());
                        mediaPlayer.prepareAsync();
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.start();
                                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        // When the cached replay completes, the dialog is
                                        // dismissed and the play ad may show.
                                        onPlaybackComplete();
                                    }
                                });
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    //file not exist
                    translateApi.playVoice("", language, content, 0, new SpeechCallback("", language, content, 0));
                }
            } else {
                //file not been cached
                translateApi.playVoice("", language, content, 0, new SpeechCallback("", language, content, 0));
            }
        } else {
            showNoSupportDialog();
        }
    }

    /**
     * 展示发音Dialog
     */
    private void showPlayingDialog() {
        // A new dialog is created for each play, and playDialog keeps only the latest, which
        // onPlaybackComplete and the stage-1 finish dismiss.
        playDialog = new Dialog(context);
        View playingView = LayoutInflater.from(context).inflate(R.layout.dialog_big_play_voice, null);
        playDialog.setContentView(playingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageButton playButton = (ImageButton) playingView.findViewById(R.id.ib_play_sound);
        playButton.setImageResource(R.drawable.animator_play_big_voice);
        AnimationDrawable animationDrawable = (AnimationDrawable) playButton.getDrawable();
        // Loops the frame animation until the dialog is dismissed.
        animationDrawable.setOneShot(false);
        animationDrawable.start();
        // Back can close the dialog, but a touch outside cannot.
        playDialog.setCancelable(true);
        playDialog.setCanceledOnTouchOutside(false);
        playDialog.show();
    }

    /**
     * Called both after a cached replay completes and from SpeechCallback.onReady; it dismisses
     * the dialog, shows the speak button and may show a full-screen ad.
     */
    private void onPlaybackComplete() {
        if (playDialog != null && playDialog.isShowing()) {
            playDialog.dismiss();
        }
        resultVoiceButton.setVisibility(View.VISIBLE);
        maybeShowPlayAd();
    }

    private void maybeShowPlayAd() {
        // "0" disables the ad and "1" shows it on every play. Any other integer n shows it on
        // plays 1, n+1, 2n+1 and so on; with "3" that is plays 1, 4 and 7.
        String config = com.bestgo.adsplugin.ads.a_2.a(context).a("play_sound_full_count", "1");
        int i;
        if ("0".equals(config)) {
            //为0时不展示广告
        } else if ("1".equals(config)) {
            AdsHelper.showAd(context, 0, "语音翻译发音全屏");
        } else {
            i = Integer.parseInt(config);
            // playCount == 1 guarantees the first play, and remainder 1 hits every nth play after
            // it.
            if (playCount == 1 || playCount % i == 1) {
                AdsHelper.showAd(context, 0, "语音翻译发音全屏");
            }
        }
    }

    /**
     * Shown when no language code is available for speech; the confirm button only closes it.
     */
    private void showNoSupportDialog() {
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
     * 设置录音按钮
     */
    private void setupRecordButton() {

        // One listener toggles between start and stop, using readyToRecord to tell which.
        voiceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (readyToRecord) {
                    // Both the microphone and external storage must be granted. A denial of either
                    // goes to the permission request, which can start recording itself once both
                    // are granted.
                    int permissionCode = PermissionGroups.checkPermissionGranted(getApplicationContext(), android.Manifest.permission.RECORD_AUDIO);
                    int storagePermissionCode = PermissionGroups.checkPermissionGranted(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    Log.e("code", "code = " + permissionCode + "    " + storagePermissionCode);
                    if (storagePermissionCode == PackageManager.PERMISSION_DENIED || permissionCode == PackageManager.PERMISSION_DENIED) {
                        //显示 请求权限
                        requestRecordPermissions();
                    } else {
                        startRecording();
                    }

                } else {
                    //录音中
                    readyToRecord = true;
                    resetRecordingUi();

                    long currentTime = System.currentTimeMillis();
                    // Example: a tap 600 ms after starting gives 600 < 1000, so the WAV that
                    // follows is not sent for recognition.
                    if (currentTime - recordStartTime < 1000) {
                        recordTooShort = true;
                    }
                    waveView.stop();
                    waveView.setVisibility(View.GONE);
                    recorder.stopRecording();
                    FirebaseEventTracker.getInstance(context).logEventWithLong("录音界面", "录音时长", currentTime - recordStartTime);
                    // Shares voiceCount and the frequency rule with the silence stop in the
                    // handler, so both stop paths count toward the same ad schedule.
                    if (voiceCount == 1 || (adFrequency > 0 && voiceCount % adFrequency == 1)) {
                        showInterstitialAd();
                    }
                    voiceCount++;


                }
            }
        });
    }

    /**
     * 开始录音
     */
    private void startRecording() {
        try {
            // Marked as recording first; the catch below shows a toast without resetting it.
            readyToRecord = false;
            if (recorder == null) {
                // Covers the case where permission was granted after initViews ran. If it is still
                // not granted, recorder stays null and the call below throws into the catch.
                initRecorder();
            }
            // recordStartTime must be set before starting, since both stop paths subtract it.
            recordStartTime = System.currentTimeMillis();
            recorder.startRecording();
            waveView.setVisibility(View.VISIBLE);
            waveView.start();

            FirebaseEventTracker.getInstance(context).logEventWithParam("MainAcivity_Voice", "录音", languageManager.getFullName(1, fromLanguageCode));
        } catch (Exception e) {
            ToastUtils.showToast(VoiceTranslateActivity.this, getString(R.string.unable_use_alter));
        }
    }

    /**
     * 初始化录音器
     */
    private void initRecorder() {
        // Listeners are attached only when RECORD_AUDIO is granted; otherwise nothing is set and
        // recorder keeps its current value.
        int permissionCode = PermissionGroups.checkPermissionGranted(getApplication(), android.Manifest.permission.RECORD_AUDIO);
        if (permissionCode == PackageManager.PERMISSION_GRANTED) {
            recorder = AudioUtil.getInstance();
            recorder.setWavListener(new AudioUtil.WavFileListener() {
                //录音完成
                @Override
                public void onWavReady(File file) {
                    // A null or zero-length file is dropped; recordTooShort is still cleared below
                    // so it cannot suppress the next recording.
                    if (file != null && file.length() > 0) {
                        FirebaseEventTracker.getInstance(getApplication()).logEventWithParam("MainAcivity_Voice", "录音成功", languageManager.getFullName(1, fromLanguageCode));
                        if (!recordTooShort) {//若录音时间太短就不进行识别
                            recognizeSpeech(file);
                        }
                    }
                    // Cleared after every file so the flag affects one recording only.
                    recordTooShort = false;
                }
            });
            recorder.setSilenceListener(new AudioUtil.SilenceListener() {
                //录音静音检测
                @Override
                public void onSilence() {
                    // Posts to the handler instead of stopping here, so the stop and its UI
                    // changes run on the handler's thread.
                    handler.sendEmptyMessage(5555);
                }
            });
        }


    }

    /**
     * 显示全屏广告
     */
    private void showInterstitialAd() {
        if (!com.bestgo.adsplugin.ads.a_2.a(context).a(0)) {
        }
        AdsHelper.showAd(context, 0, "语音翻译全屏");
    }

    /**
     * Shows the recognized text, then asks SpeechPlayer to translate it; empty text skips both and
     * leaves the UI as it was.
     */
    private void translateRecognizedText(String text) {
        if (!TextUtils.isEmpty(text)) {
            speakTextView.setText(text);
            //微软返回识别出来的文本
            if (TextUtils.isEmpty(toLanguageCode)) {
                // An empty target falls back to English and is kept in the field, so later speech
                // uses it too.
                toLanguageCode = languageManager.findEnglish().getMshort();
            }
            SpeechPlayer.getInstance(context).translate(fromLanguageCode, toLanguageCode, text, new SpeechPlayer.TranslateListener() {
                @Override
                public void onSuccess(String result, int from) {
                    // Every callback here except onFinish clears pending handler messages, ending
                    // the dot animation; an empty result clears the view instead of showing it.
                    if (!TextUtils.isEmpty(result)) {
                        handler.removeCallbacksAndMessages(null);//成功或失败都移除
                        showTranslationResult(result);
                        FirebaseEventTracker.getInstance(context).logEventWithParam("MainAcivity_Voice", "语音翻译成功", languageManager.getFullName(1, toLanguageCode));
                    } else {
                        handler.removeCallbacksAndMessages(null);//成功或失败都移除
                        translateResultView.setText("");
                    }
                }

                @Override
                public void onError(int error, String errorMsg) {
                    handler.removeCallbacksAndMessages(null);//成功或失败都移除
                    translateResultView.setText("");
                }

                @Override
                public void onStart() {
                    handler.removeCallbacksAndMessages(null);
                }

                @Override
                public void onFinish() {
                    // Starts the dot cycle on the translation view; it runs until a later clear of
                    // the handler queue.
                    handler.sendEmptyMessage(4444);
                }
            });
        }
    }

    /**
     * Makes the result and speak button visible again, undoing the hiding done by
     * resetRecordingUi.
     */
    private void showTranslationResult(String result) {
        translateResultView.setText(result);
        translateResultView.setVisibility(View.VISIBLE);
        resultVoiceButton.setVisibility(View.VISIBLE);
    }

    //重置录音和录音结果
    private void resetRecordingUi() {
        // Restores the speak prompt for the current source in the recognized-text view, so a reset
        // also replaces the last dot frame shown there.
        showSpeakPrompt(fromLanguageName, fromLanguageCode);
        translateResultView.setText("");
        //隐藏翻译结果和发音按钮
        translateResultView.setVisibility(View.GONE);
        resultVoiceButton.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChooseLanguageMessageEvent(ChooseLanguageEvent event) {
        onLanguageChosen(event);
    }

    /**
     * Position 0 updates the source and position 1 the target; any other position changes only the
     * stored row. The stored value always goes to row 1 at the event's position.
     */
    public void onLanguageChosen(ChooseLanguageEvent event) {
        int fileldId = event.getPosition();

        if (fileldId == 0) {
            fromLanguageCode = event.getBean().getShorthand();
            fromLanguageName = event.getBean().getFullName();
            fromLanguageView.setText(fromLanguageName);
            // The prompt depends on the source, so changing the source refreshes the speak text;
            // earlier translation text is cleared too.
            showSpeakPrompt(fromLanguageName, fromLanguageCode);
            //选择语言的时候清空显示的内容即翻译结果
            translateResultView.setText("");
            FirebaseEventTracker.getInstance(context).logEventWithParam("MainAcivity_Voice_语言切换", "源语言", event.getBean().getFullName());

        } else if (fileldId == 1) {
            toLanguageCode = event.getBean().getShorthand();
            toLanguageName = event.getBean().getFullName();
            toLanguageView.setText(toLanguageName);
            // Refreshes the prompt with the unchanged source, which replaces any recognized text
            // shown.
            showSpeakPrompt(fromLanguageName, fromLanguageCode);
            FirebaseEventTracker.getInstance(context).logEventWithParam("MainAcivity_Voice_语言切换", "目标语言", event.getBean().getFullName());


        }
        // Persists the choice so onCreate and loadLanguages restore it next time.
        languageStore.updateChooseLanguage(1, event.getPosition(), event.getBean().getShorthand());

    }

    private void swapLanguages() {
        // Compares the displayed name with the localized detect label, because detect cannot
        // become a target. For example, English to French becomes French to English.
        if (!fromLanguageName.equals(getResources().getString(R.string.detect))) {//源语言为自动检测时不交换
            String temp = fromLanguageCode;
            fromLanguageCode = toLanguageCode;
            toLanguageCode = temp;
            // Swapping names and codes together keeps the labels in step with the codes sent to
            // recognition and translation.
            temp = new String(toLanguageName);
            toLanguageName = fromLanguageName;
            fromLanguageName = temp;
            fromLanguageView.setText(fromLanguageName);
            toLanguageView.setText(toLanguageName);

            // Both positions of row 1 are written so the swap survives a restart.
            languageStore.updateChooseLanguage(1, 0, fromLanguageCode);
            languageStore.updateChooseLanguage(1, 1, toLanguageCode);
            showSpeakPrompt(fromLanguageName, fromLanguageCode);

        }

    }


    @Override
    public void onDestroy() {
        // Removes queued dot and silence messages so none run against a destroyed screen.
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
        // Stops SpeechPlayer work started from this screen.
        SpeechPlayer.getInstance(this).stop();
        Log.i("voiceTranslate", "onDestroy: ");
    }



    @Override
    public void onClick(View v) {
        // Back closes the screen; the two language rows open the chooser with type 1 and position
        // 0 or 1.
        switch (v.getId()) {
            case R.id.iv_back:
                FirebaseEventTracker.getInstance(this).logEventWithParam("语音翻译页面", "关闭", "点击");
                finish();
                break;
            case R.id.iv_exchange_from_to:
                swapLanguages();
                break;
            case R.id.ll_from_language:
                FirebaseEventTracker.getInstance(this).logEventWithParam("语音翻译页面", "源语言", "点击");
                // The other side's label is passed as notSelect so the chooser can exclude it.
                openLanguageChooser(1, 0, fromLanguageView.getText().toString(), toLanguageView.getText().toString());
                break;
            case R.id.ll_to_language:
                FirebaseEventTracker.getInstance(this).logEventWithParam("语音翻译页面", "目标语言", "点击");
                openLanguageChooser(1, 1, toLanguageView.getText().toString(), fromLanguageView.getText().toString());
                break;
        }
    }

    /**
     * Maps an English display name to a prompt in that language; names not listed, such as
     * localized names or the detect label, use the default. language must not be null, since a
     * switch on a null String throws NullPointerException.
     */
    private void showSpeakPrompt(String language, String code) {

        String prompt = "";
        switch (language) {
            case "Afrikaans":
                prompt = "Praat asseblief Afrikaans";
                break;
            case "Albanian":
                prompt = "Ju lutemi flisni Shqiptar";
                break;
            case "Arabic":
                prompt = "من فضلك تحدثعربى ";
                break;
            case "Bengali":
                prompt = "অনুগ্রহ করে কথা বলুন বাঙালি";
                break;
            case "Bosnian":
                prompt = "Molim te govori Bosanski";
                break;
            case "Bosnian(Latin)":
                prompt = "Molim te govori Bosanski (Latin)";
                break;
            case "Catalan":
                prompt = "Parleu Català";
                break;
            case "Chinese Simplified":
                prompt = "请说 中文";
                break;
            case "Chinese Traditional":
                prompt = "请说 中文";
                break;
            case "Croatian":
                prompt = "Molim te pricaj Hrvatski";
                break;
            case "Czech":
                prompt = "Mluvte prosím čeština";
                break;
            case "Danish":
                prompt = "Vær venlig at tale Dansk";
                break;
            case "Dutch":
                prompt = "Praat alsjeblieft Nederlands";
                break;
            case "English":
                prompt = "Please speak English";
                break;
            case "Esperanto":
                prompt = "Bonvolu paroli Esperanto";
                break;
            case "Estonian":
                prompt = "Palun rääkige Eesti keel";
                break;
            case "Finnish":
                prompt = "Ole hyvä ja puhu Suomalainen";
                break;
            case "French":
                prompt = "S'il te plait parle Français";
                break;
            case "German":
                prompt = "Bitte sprechen Sie Deutsche";
                break;
            case "Greek":
                prompt = "Παρακαλώ μιλήστε Ελληνικά";
                break;
            case "Hindi":
                prompt = "कृपया बोलें नहीं";
                break;
            case "Hmong":
                prompt = "Thov hais lus Hmoob";
                break;
            case "Hungarian":
                prompt = "Kérlek beszélj Magyar";
                break;
            case "Icelandic":
                prompt = "Vinsamlegast talaðu Íslensku";
                break;
            case "Indonesian":
                prompt = "Tolong bicara Bahasa Indonesia";
                break;
            case "Italian":
                prompt = "Per favore parla  italiano";
                break;
            case "Japanese":
                prompt = "話してください 日本語";
                break;
            case "Khmer":
                prompt = "សូមនិយាយ ភាសាខ្មែរ";
                break;
            case "Kiswahili":
                prompt = "Tafadhali sema Kiswahili";
                break;
            case "Korean":
                prompt = "제발 한국어";
                break;
            case "Latvian":
                prompt = "Lūdzu runājiet Latviešu";
                break;
            case "Macedonian":
                prompt = "Ве молам зборувај Македонски";
                break;
            case "Nepali":
                prompt = "कृपया बोल्नुहोस् नेपाली";
                break;
            case "Norwegian":
                prompt = "Please speak english Norwegian";
                break;
            case "Polish":
                prompt = "Proszę mówić Polskie";
                break;
            case "Portuguese":
                prompt = "Por favor fale Português";
                break;
            case "Romanian":
                prompt = "Te rog vorbeste Română";
                break;
            case "Russian":
                prompt = "Говорите пожалуйста русский";
                break;
            case "Serbian (Cyrillic)":
                prompt = "Молим те говори Српски језик (Ћирилица)";
                break;
            case "Serbian (Latin)":
                prompt = "Молим те говори Сербиан (Латин)";
                break;
            case "Sinhala":
                prompt = "කරුණාකර කතා කරන්න සිංහල";
                break;
            case "Spanish":
                prompt = "Por favor habla Español";
                break;
            case "Swedish":
                prompt = "Snälla prata svenska";
                break;
            case "Thai":
                prompt = "กรุณาพูด ไทย";
                break;
            case "Turkish":
                prompt = "Lütfen konuş Türk";
                break;
            case "Ukrainian":
                prompt = "Будь ласка говори Українська";
                break;
            case "Vietnamese":
                prompt = "Làm ơn hãy nói đi Tiếng Việt";
                break;
            case "Welsh":
                prompt = "Siaradwch Cymraeg";
                break;
            default:
                // The default reads the source label from the view, not the parameter, so it shows
                // whatever that view currently displays.
                prompt = getString(R.string.please_speak) + " " + fromLanguageView.getText().toString();
                break;
        }
        // Writes into the same view used for recognized text and for the dot animation.
        speakTextView.setText(prompt);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //处理权限回调结果
        Permissions4M.onRequestPermissionsResult(this, requestCode, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 请求录音必须的权限
     */
    private void requestRecordPermissions() {
        // Requests storage and microphone together; request codes 2 and 3 pair with them by
        // position and are the codes the listener switches on.
        Permissions4M.get(this)
                .requestForce(false)
                .requestPermissions(new String[]{
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.RECORD_AUDIO
                })
                .requestCodes(new int[]{2, 3})
                .requestListener(new Wrapper.PermissionRequestListener() {
                    @Override
                    public void permissionGranted(int requestCode) {
                        switch (requestCode) {
                            case 2: {
                                //读写数据的权限
                                Log.e("TAG", "权限授权成功: READ_EXTERNAL_STORAGE ");
                                // Only sets the flag; recording starts from the microphone grant
                                // case once both flags are true.
                                storagePermissionGranted = true;
                                break;
                            }
                            case 3: {
                                audioPermissionGranted = true;
                                if (storagePermissionGranted && audioPermissionGranted) {
                                    // Recording begins straight after consent, without another
                                    // tap.
                                    startRecording();
                                } else if (storagePermissionGranted || !audioPermissionGranted) {
                                    //再次申请权限
                                    requestRecordPermissions();
                                }

                                Log.e("TAG", "权限授权成功: RECORD_AUDIO ");
                                break;
                            }
                        }
                    }

                    @Override
                    public void permissionDenied(int requestCode) {
                        switch (requestCode) {
                            case 2: {
                                //申请读写权限被拒
                                readyToRecord = true;
                                Log.e("TAG", "权限授权失败: READ_EXTERNAL_STORAGE ");
                                break;
                            }
                            case 3: {
                                //录音权限被拒
                                readyToRecord = true;
                                Log.e("TAG", "权限授权失败: RECORD_AUDIO ");
                                break;
                            }
                        }
                    }

                    @Override
                    public void permissionRationale(int requestCode) {

                        // Rationale cases only log.
                        switch (requestCode) {
                            case 2: {
                                Log.e("TAG", "请开启权限: READ_EXTERNAL_STORAGE_CODE ");
                                break;
                            }
                            case 3: {
                                Log.e("TAG", "请开启权限: RECORD_AUDIO_CODE ");
                                break;
                            }
                        }
                    }
                })
                .request();
    }

    /**
     * Callback for TranslationService.playVoice that holds the call's arguments so it can repeat
     * them at the next stage. At stage 0, onFinish retries as stage 1; at stage 1, onFinish closes
     * the playing dialog.
     */
    private class SpeechCallback implements PlaybackListener {
        private int fallbackStage;
        private String text;
        private String lang;
        private String text2;

        public SpeechCallback(String text, String lang, String text2, int fallbackStage) {
            this.fallbackStage = fallbackStage;
            this.text = text;
            this.lang = lang;
            this.text2 = text2;
        }


        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {
            //第一个发音接口失败时改用下一个接口重试
            if (fallbackStage == 0) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("发音接口_VoiceTranslate", "Google", "调用失败");
                // The stage is raised before the repeat call, and a fresh callback carries stage 1
                // so that its own onFinish ends the chain.
                fallbackStage = 1;
                translateApi.playVoice(text, lang, text2, fallbackStage, new SpeechCallback(text, lang, text2, fallbackStage));

            } else if (fallbackStage == 1) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("发音接口_VoiceTranslate", "Microsoft", "调用失败");

                // After the last stage the dialog is closed so it does not stay open with nothing
                // playing.
                if (playDialog != null && playDialog.isShowing()) {
                    playDialog.dismiss();
                }

            }
        }

        @Override
        public void onReady(String text, String lang, MediaPlayer mp) {
            if (fallbackStage == 0) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("发音接口_VoiceTranslate", "Google", "调用成功");

            } else {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("发音接口_VoiceTranslate", "Google", "调用成功");

            }
            // Stores the text and language passed to onReady, which speakText compares for the
            // cached-file replay.
            lastAudioText = text;
            lastAudioLanguage = lang;

            // Reaching ready is handled as completion for the UI: the dialog is dismissed, the
            // speak button is shown and the play ad is considered.
            onPlaybackComplete();
        }

        @Override
        public void onError() {

        }

    }
}
