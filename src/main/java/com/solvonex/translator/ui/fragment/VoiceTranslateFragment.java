/*
 * Records speech while the user holds a button, then builds a request that carries the WAV to a
 * speech recognition URL, shows the recognized text, translates it, and can speak or copy the
 * result. A press starts recording and a release stops it. The recorder's listener then passes the
 * file to recognizeSpeech unless cancelRecord was set by a short press or an upward drag.
 * Recognized text flows to translateText, whose TranslateResultCallback fills the target view or
 * hands failures to translateWithFallback for the next engine. One Handler animates dot
 * placeholders in both text views, EventBus events for page 1 change the languages while the
 * fragment is started, and counters throttle the record and playback ads.
 */
package com.solvonex.translator.ui.fragment;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.i.e;
import com.bestgo.adsplugin.ads.AdManager;
import com.solvonex.translator.App;
import com.solvonex.translator.FirebaseEventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.api.LanguageRepository;
import com.solvonex.translator.api.PlaybackListener;
import com.solvonex.translator.api.TranslateCallback;
import com.solvonex.translator.api.TranslationService;
import com.solvonex.translator.db.HistoryDao;
import com.solvonex.translator.model.ChooseLanguageEvent;
import com.solvonex.translator.model.ScrollStatusEvent;
import com.solvonex.translator.model.SwitchLanguageEvent;
import com.solvonex.translator.util.AdsHelper;
import com.solvonex.translator.util.ToastUtils;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音翻译界面
 */

public class VoiceTranslateFragment extends Fragment {

    /**
     * Full-screen dialog with a looping animation, built anew by each showBigPlayDialog call and
     * closed by onPlayFinished, by the engine-1 branch of SpeechPlayCallback.onFinish, or by
     * onDestroyView.
     */
    private Dialog bigPlayDialog;
    private TextView fromLanguageLabel, fromText;
    private TextView toLanguageLabel, toText;
    private View voiceTipLayout;
    private TextView voiceTipText;

    private ImageView targetTipIcon;

    private ImageView copyButton, playButton, voiceButton;
    private LanguageRepository languageManager;
    private HistoryDao historyDao;

    /**
     * Source and target codes are loaded in onCreate and changed by language events.
     * lastSpokenText and lastSpokenLang start empty, are set only in SpeechPlayCallback.onReady,
     * and are read by playVoice to decide whether voice.wav is replayed.
     */
    private String originLanguage, targetLanguage, lastSpokenText = "", lastSpokenLang = "";

    private TranslationService translateApi;

    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreate, so onCreate can already
     * use it to build the DAO, repository and service.
     */
    private Context context;
    private AudioUtil voiceRecorder;
    /**
     * Set by a press under 1000 ms or by an upward drag, read when the WAV arrives, and cleared
     * there after each file.
     */
    private boolean cancelRecord; //是否取消本次录音的识别

    /**
     * Time and Y coordinate of the last ACTION_DOWN. Release uses the time to measure press
     * length, and moves use the Y value to measure the upward drag.
     */
    private long pressStartTime;
    private float pressStartY;

    /**
     * Incremented in startPlayAnimation before any audio starts, so showPlayAd sees 1 on the first
     * play.
     */
    private int playCount = 0; //发音播放次数
    /**
     * Both counters persist between animation runs, so a new run resumes at the step where the
     * last one stopped; the handler wraps values above 3 back to 1.
     */
    private int fromDotsStep = 1; //原语言 转换中   . ..  ...
    private int toDotsStep = 1; //目标语言 转换中   . ..  ...

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        historyDao = HistoryDao.getInstance(context);
        languageManager = new LanguageRepository(context);
        // 1 is the page value used throughout this screen. Events are checked for it and it is
        // passed to getFullName.
        ContentValues contentValues = historyDao.getChooseLanguage(1);
        // The saved pair for page 1 supplies the initial source and target codes that
        // onViewCreated shows as labels.
        originLanguage = contentValues.getAsString("origin");
        targetLanguage = contentValues.getAsString("target");
        translateApi = new TranslationService(context);

        // The config string defaults to "3". When it is non-empty it must parse as an integer, or
        // Integer.parseInt throws.
        String adCtrl = AdManager.getInstance(context).getConfig("voice_translate_ad_ctrl", "3");
        if (!TextUtils.isEmpty(adCtrl)) {
            adControl = Integer.parseInt(adCtrl);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i("voiceTranslate", "onCreateView: ");
        return inflater.inflate(R.layout.fragment_voice_translate, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i("voiceTranslate", "onViewCreated: ");
        fromLanguageLabel = (TextView) view.findViewById(R.id.tv_from_language);
        fromLanguageLabel.setText(languageManager.getFullName(1, originLanguage));
        fromText = (TextView) view.findViewById(R.id.tv_voice_translate_language_from_text);
        // Lets long text scroll inside the view instead of being cut off.
        fromText.setMovementMethod(ScrollingMovementMethod.getInstance());
        toLanguageLabel = (TextView) view.findViewById(R.id.tv_voice_translate_to_language);
        toLanguageLabel.setText(languageManager.getFullName(1, targetLanguage));
        toText = (TextView) view.findViewById(R.id.tv_voice_translate_language_to_text);
        toText.setMovementMethod(ScrollingMovementMethod.getInstance());

        targetTipIcon = (ImageView) view.findViewById(R.id.iv_voice_translate_target_tip);
        voiceButton = (ImageView) view.findViewById(R.id.iv_voice_translate_button);
        copyButton = (ImageView) view.findViewById(R.id.iv_voice_translate_target_copy);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyResult();
            }
        });

        playButton = (ImageView) view.findViewById(R.id.iv_voice_translate_target_play_voice);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playTranslatedVoice((ImageView) view);
            }
        });

        voiceTipLayout = view.findViewById(R.id.ll_voice_translate_recognize_voice_tip);
        voiceTipText = (TextView) voiceTipLayout.findViewById(R.id.tv_dialog_voice_tip);

        voiceRecorder = AudioUtil.getInstance();
        voiceRecorder.setWavListener(new AudioUtil.WavFileListener() {
            @Override
            public void onWavReady(File wavFile) {
                // An absent or empty file is skipped, yet cancelRecord is still reset below, so
                // the next recording starts uncancelled.
                if (wavFile != null && wavFile.length() > 0) {
                    FirebaseEventTracker.getInstance(context).logEventWithParam("MainAcivity_Voice", "录音成功", languageManager.getFullName(1, targetLanguage));
                    // Every non-empty file is logged, but recognition runs only when neither a
                    // short press nor an upward drag cancelled it.
                    if (!cancelRecord) {
                        recognizeSpeech(wavFile);
                    }
                }
                cancelRecord = false;
            }
        });

        // Bound last because the touch handler uses voiceTipLayout, voiceTipText and
        // voiceRecorder, which are assigned above.
        bindVoiceButtonTouch();
    }

    /**
     * 向第3方服务提交录制的语音，尝试识别语音的内容
     *
     * @param wavFile
     */
    private void recognizeSpeech(File wavFile) {

        // The source language code goes into the query string and the WAV file is attached as the
        // data parameter. The content-type header declares 16 kHz PCM audio, and the key header
        // comes from a string resource.
        com.a.a.a_2.<String>b("https://speech.platform.bing.com/speech/recognition/interactive/cognitiveservices/v1?language=" + originLanguage + "&format=detailed")
                .headers("Ocp-Apim-Subscription-Key", context.getResources().getString(R.string.microsoft_primaryKey))
                .headers("Content-type", "audio/wav; codec=audio/pcm; samplerate=16000")
                .headers("Transfer-Encoding", "chunked")
                .params_2("data", wavFile)
                .execute(new com.a.a.c.d() {
                    @Override
                    public void c(e<String> response) {
                        // The body is parsed as JSON. Only a RecognitionStatus of Success,
                        // compared case-insensitively, leads to translation, and that translation
                        // uses the Display text of the first NBest entry.
                        String data = response.d();
                        Log.i("voiceTranslate", "onSuccess: " + data);
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String status = jsonObject.optString("RecognitionStatus");
                            if ("Success".equalsIgnoreCase(status)) {
                                JSONArray jsonArray = jsonObject.optJSONArray("NBest");
                                // A Success reply with a missing or empty NBest list does nothing
                                // here: no toast is shown and the views keep their current text.
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    JSONObject item = (JSONObject) jsonArray.get(0);
                                    String recognizedText = item.optString("Display");
                                    translateText(recognizedText);
                                }
                            } else {
                                // Any other status is treated as no match: both views are cleared,
                                // and copy and play are hidden.
                                ToastUtils.showToast(context, "No Match");
                                fromText.setText("");
                                toText.setText("");
                                setCopyPlayEnabled(false);
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only printed, and the views are left as they are.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void a(com.a.a.j.a.d<String, ? extends com.a.a.j.a.d> request) {
                        super.a(request);
                        // Starts the fromText dot loop: message 3333 reposts itself every 800 ms
                        // until the handler's queue is cleared.
                        dotsHandler.sendEmptyMessage(3333);
                    }

                    @Override
                    public void b(e<String> response) {
                        // Same reset as an unmatched status, plus stopping the dot loops, which
                        // would otherwise keep writing dots into the cleared fromText.
                        super.b(response);
                        ToastUtils.showToast(context, "No Match");
                        fromText.setText("");
                        toText.setText("");
                        setCopyPlayEnabled(false);
                        dotsHandler.removeCallbacksAndMessages(null);
                    }

                    @Override
                    public void a() {
                        super.a();
                        // removeCallbacksAndMessages(null) drops every pending message, so this
                        // also stops a 4444 loop in toText if one is running.
                        dotsHandler.removeCallbacksAndMessages(null);
                    }
                });
    }

    /**
     * 发音
     */
    private void playTranslatedVoice(ImageView iv_play) {
        // Speaks the trimmed translation in the target language; an empty target view does
        // nothing.
        String originSpeak = toText.getText().toString().trim();
        if (!TextUtils.isEmpty(originSpeak)) {
            playVoice(targetLanguage, iv_play, originSpeak);
        }
    }

    /**
     * One player for the whole fragment, used for cached playback and released in onDestroy.
     * reset() is called before each setDataSource because the player must be back in its idle
     * state to take a new source.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();

    private void playVoice(String fromLanguage, ImageView iv_play, String recognizedText) {
        // An empty language code shows the no-voice dialog instead of starting any animation.
        if (!TextUtils.isEmpty(fromLanguage)) {
            //1 按钮播放动画
            startPlayAnimation(iv_play);
            //2 显示全屏发音动画
            showBigPlayDialog();
            //3 发音接口调用
            if (fromLanguage.equals(lastSpokenText) && recognizedText.equals(lastSpokenLang)) {
                // The cached audio is voice.wav at the root of external storage. When the file is
                // absent, the service is asked to speak again, as in the outer else branch.
                File voiceFile = new File(Environment.getExternalStorageDirectory().getPath(), "voice.wav");
                if (voiceFile.exists()) {
                    //存在
                    try {
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(voiceFile.getAbsolutePath());
                        // prepareAsync returns at once. Playback starts in the prepared listener,
                        // and on completion onPlayFinished closes the dialog and may show an ad.
                        mediaPlayer.prepareAsync();
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.start();
                                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        //停止播放动画
                                        onPlayFinished();
                                    }
                                });
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A file that cannot be opened still runs onPlayFinished, so the
                        // full-screen dialog is not left open.
                        onPlayFinished();
                    }
                } else {
                    // The service call starts with engine 0. SpeechPlayCallback.onFinish logs a
                    // failure for that engine and repeats the request with engine 1.
                    translateApi.playVoice("", fromLanguage, recognizedText, 0, new SpeechPlayCallback("", fromLanguage, recognizedText, 0));
                }
            } else {
                translateApi.playVoice("", fromLanguage, recognizedText, 0, new SpeechPlayCallback("", fromLanguage, recognizedText, 0));
            }
        } else {
            /***** 弹出语言没有发音的提示*****/
            showNoSupportDialog();
        }
    }

    /**
     * 按钮开启发音动画
     */
    private void startPlayAnimation(ImageView mPlayImage) {
        // The one-shot frame animation runs once per tap. playCount is bumped here, before any
        // audio plays, so the ad check counts this play.
        mPlayImage.setImageResource(R.drawable.animator_play_voice_white);
        AnimationDrawable animationDrawable = (AnimationDrawable) mPlayImage.getDrawable();
        animationDrawable.setOneShot(true);
        animationDrawable.start();
        playCount++;
    }

    /**
     * 弹出全屏动画
     */
    private void showBigPlayDialog() {
        // Each call builds a new dialog and replaces the reference held in bigPlayDialog. Back
        // dismisses the dialog, but a touch outside it does not.
        bigPlayDialog = new Dialog(context);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_big_play_voice, null);
        bigPlayDialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ImageButton playVoiceImageButton = (ImageButton) v.findViewById(R.id.ib_play_sound);
        playVoiceImageButton.setImageResource(R.drawable.animator_play_big_voice);
        AnimationDrawable animationDrawable = (AnimationDrawable) playVoiceImageButton.getDrawable();
        // Unlike the button animation, this one loops until the dialog is dismissed.
        animationDrawable.setOneShot(false);
        animationDrawable.start();
        bigPlayDialog.setCancelable(true);
        bigPlayDialog.setCanceledOnTouchOutside(false);
        bigPlayDialog.show();
    }

    private void onPlayFinished() {
        /***** 关闭全屏动画，弹出全屏广告*****/
        if (bigPlayDialog != null && bigPlayDialog.isShowing()) {
            bigPlayDialog.dismiss();
        }
        showPlayAd();
    }

    /**
     * 弹全屏广告
     */
    private void showPlayAd() {
        // The value is "0" for never, "1" for every play, or a number n for the first play and
        // every play where playCount % n == 1; other text makes Integer.parseInt throw. Example
        // with "3": plays 1, 4 and 7 show the ad, while plays 2, 3, 5 and 6 do not.
        String playSoundFullCount = AdManager.getInstance(context).getConfig("play_sound_full_count", "1");
        if ("0".equals(playSoundFullCount)) {
            //不弹
        } else if ("1".equals(playSoundFullCount)) {
            //每次弹
            AdsHelper.showAd(context, 0, "语音翻译发音全屏");
        } else {
            int count = Integer.parseInt(playSoundFullCount);
            if (playCount == 1 || playCount % count == 1) {
                AdsHelper.showAd(context, 0, "语音翻译发音全屏");
            }
        }
    }

    /**
     * 没有发音的提示
     */
    private void showNoSupportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.tip);
        builder.setMessage(R.string.no_support_voice_tip);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 复制到剪贴板
     */
    private void copyResult() {
        // Copies the trimmed translation. When the target view is empty, nothing is copied and no
        // toast is shown.
        String originText = toText.getText().toString().trim();
        if (!TextUtils.isEmpty(originText)) {
            ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("result", originText);
            clipboardManager.setPrimaryClip(clipData);
            ToastUtils.showToast(context, getResources().getString(R.string.copyToClipboard));
        }
    }

    private void bindVoiceButtonTouch() {
        voiceButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.i("voiceTranslate", "onTouch: voiceButton down");
                        /***** 开始录音 *****/
                        pressStartTime = System.currentTimeMillis();
                        pressStartY = event.getY();

                        //禁止左右滑动
                        ScrollStatusEvent down = new ScrollStatusEvent();
                        down.setPage(1);
                        down.setScroll(false);
                        // The event carries page 1, matching the page checks used for the other
                        // events on this screen; release posts the same event with scroll set back
                        // on.
                        EventBus.getDefault().post(down);

                        voiceTipLayout.setVisibility(View.VISIBLE);
                        // Keeps parent views from intercepting the gesture, so moves and the
                        // release still reach this listener while the finger drifts.
                        voiceButton.getParent().requestDisallowInterceptTouchEvent(true);
                        voiceRecorder.startRecording();

                        FirebaseEventTracker.getInstance(context).logEventWithParam("MainAcivity_Voice", "录音", languageManager.getFullName(1, originLanguage));
                        break;
                    case MotionEvent.ACTION_UP:
                        // Presses shorter than 1000 ms cancel recognition. A longer press keeps
                        // whatever the last move set, so releasing after a drag of 120 px or more
                        // still cancels.
                        long pressDuration = System.currentTimeMillis() - pressStartTime;
                        if (pressDuration < 1000) {
                            cancelRecord = true;
                        }
                        Log.i("voiceTranslate", "onTouch: voiceButton up");
                        //恢复左右滑动
                        ScrollStatusEvent up = new ScrollStatusEvent();
                        up.setPage(1);
                        up.setScroll(true);
                        EventBus.getDefault().post(up);

                        voiceButton.getParent().requestDisallowInterceptTouchEvent(false);
                        voiceTipLayout.setVisibility(View.GONE);
                        // cancelRecord is decided before stopRecording is called, because the WAV
                        // listener reads it to decide whether to skip recognition.
                        voiceRecorder.stopRecording();

                        FirebaseEventTracker.getInstance(context).logEventWithLong("录音界面", "录音时长", pressDuration);

                        // Every release counts, including short or cancelled ones. With adControl
                        // 3, recordCount values 1, 4 and 7 show the ad. With adControl 0 the
                        // modulo test is skipped, so only the first release shows it.
                        if (recordCount == 1 || (adControl != 0 && recordCount % adControl == 1)) {
                            showRecordAd();
                        }
                        recordCount += 1;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Log.i("voiceTranslate", "onTouch: voiceButton move");
                        float currY = event.getY();
                        // Y grows downward, so delt is positive when the finger moves up. Example:
                        // pressed at y=500 and now at y=370, delt is 130, at least 120, so the
                        // release tip shows and the recording is marked cancelled; sliding back
                        // under the threshold clears the mark.
                        float delt = pressStartY - currY;
                        if (delt >= 120) {
                            voiceTipText.setText(R.string.voice_release_tip);
                            cancelRecord = true;
                        } else {
                            voiceTipText.setText(R.string.voice_move_up_tip);
                            cancelRecord = false;
                        }
                        break;
                }
                // Only down, up and move are consumed; any other action, such as ACTION_CANCEL,
                // runs no branch and returns false.
                return action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE;
            }
        });
    }

    private int adControl = 0; //录音广告弹窗频控：第1次弹，之后录音次数对adControl取余为1时弹，0表示只在第1次弹
    /**
     * Starts at 1 so the first release shows the record ad, and grows by one after each check.
     */
    private int recordCount = 1; //录音次数统计

    /**
     * 弹出录音全屏广告
     */
    private void showRecordAd() {
        if (!AdManager.getInstance(context).canShow(0)) {
            //没有 全屏广告
        }
        AdsHelper.showAd(context, 0, "语音翻译全屏");
    }

    /**
     * 翻译文字
     *
     * @param recognizedText
     */
    private void translateText(String recognizedText) {
        // Empty text is ignored; otherwise it replaces the dot animation in fromText before
        // translation starts.
        if (!TextUtils.isEmpty(recognizedText)) {
            fromText.setText(recognizedText);
            // Voice-specific codes are looked up for both languages, and a target without one
            // falls back to the English entry's short code.
            String fromLanguageCode = languageManager.getCodeForVoice(originLanguage);
            String toLanguageCode = languageManager.getCodeForVoice(targetLanguage);
            if (TextUtils.isEmpty(toLanguageCode)) {
                toLanguageCode = languageManager.findEnglish().getMshort();
            }
            // The first engine depends only on the target code: 0 when a Google code exists for
            // it, otherwise 1. Later engines come from translateWithFallback.
            if (languageManager.hasGoogleCode(toLanguageCode)) {
                //优先调用google
                translateApi.translate(fromLanguageCode, toLanguageCode, recognizedText, 0, new TranslateResultCallback(fromLanguageCode, toLanguageCode, recognizedText, 0));
            } else {
                //google找不到，调用微软
                translateApi.translate(fromLanguageCode, toLanguageCode, recognizedText, 1, new TranslateResultCallback(fromLanguageCode, toLanguageCode, recognizedText, 1));
            }
        }
    }

    /**
     * Keeps the request arguments, so a failure can be retried through translateWithFallback with
     * the same text and codes on the next engine.
     */
    private class TranslateResultCallback implements TranslateCallback {

        private String fromLanguage, toLanguage, recognizedText;
        private int engine = 0;//0 谷歌免费    1 微软免费    2 谷歌官方   3 微软官方

        private TranslateResultCallback(String fromLanguage, String toLanguage, String recognizedText, int engine) {
            this.fromLanguage = fromLanguage;
            this.toLanguage = toLanguage;
            this.recognizedText = recognizedText;
            this.engine = engine;
        }

        @Override
        public void onFailure(String originText, int fromLanguageCode) {
            // The text reported by the service is passed on as errorText, and the engine stored at
            // construction decides the next attempt.
            translateWithFallback(fromLanguage, toLanguage, recognizedText, engine, originText);
        }

        @Override
        public void onSuccess(String resultText, int resultEngine) {
            if (!TextUtils.isEmpty(resultText)) {
                // A non-empty result fills the target view and shows copy and play. An empty
                // result only clears the target view and leaves the buttons as they were.
                toText.setText(resultText);
                setCopyPlayEnabled(true);

                FirebaseEventTracker.getInstance(context).logEventWithParam("MainAcivity_Voice", "语音翻译成功", languageManager.getFullName(1, targetLanguage));
                // The tip icon is hidden for engine 0 and shown for engine 1; results from engines
                // 2 and 3 leave it as it was.
                if (resultEngine == 0) {
                    targetTipIcon.setVisibility(View.GONE);
                } else if (resultEngine == 1) {
                    targetTipIcon.setVisibility(View.VISIBLE);
                }
            } else {
                toText.setText("");
            }
        }

        @Override
        public void onStart() {
            // Starts the toText dot loop, message 4444, which reposts every 800 ms until onFinish
            // clears the handler.
            dotsHandler.sendEmptyMessage(4444);
        }

        @Override
        public void onFinish() {
            // Clears every queued message, so a still-running fromText loop stops too.
            dotsHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 失败了换成微软音源再试试
     */
    private class SpeechPlayCallback implements PlaybackListener {

        //以下三个字段：用于第一次失败后，播放第二音源
        private String fromLanguage, toLanguage, sourceText;
        private int engine = 0;//接口商    0 官方 google   1 微软

        public SpeechPlayCallback(String fromLanguage, String toLanguage, String sourceText, int engine) {
            this.engine = engine;
            this.fromLanguage = fromLanguage;
            this.toLanguage = toLanguage;
            this.sourceText = sourceText;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {
            // With engine 0, this logs a failed call, switches to engine 1 and repeats the
            // playVoice request with a new callback. With engine 1, it logs the failure and closes
            // the dialog, ending the chain. onPlayFinished is not called here, so no playback ad
            // follows.
            if (engine == 0) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("发音接口_VoiceTranslate", "Google", "调用失败");
                engine = 1;
                translateApi.playVoice(fromLanguage, toLanguage, sourceText, engine, new SpeechPlayCallback(fromLanguage, toLanguage, sourceText, engine));
            } else if (engine == 1) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("发音接口_VoiceTranslate", "Microsoft", "调用失败");
                if (bigPlayDialog != null && bigPlayDialog.isShowing()) {
                    bigPlayDialog.dismiss();
                }
            }
        }

        @Override
        public void onReady(String speakText, String speakLanguage, MediaPlayer mediaPlayer) {
            // Logs a successful call for the engine in use, stores the spoken text and language
            // for the replay check in playVoice, then runs onPlayFinished to close the dialog and
            // apply the playback ad rule.
            if (engine == 0) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("发音接口_VoiceTranslate", "Google", "调用成功");
            } else {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("发音接口_VoiceTranslate", "Microsoft", "调用成功");
            }
            lastSpokenText = speakText;
            lastSpokenLang = speakLanguage;
            onPlayFinished();
        }

        @Override
        public void onError() {

        }
    }

    /***** 翻译失败后换接口重试 *****/
    private void translateWithFallback(String fromLanguageCode, String toLanguageCode, String recognizedText, int engine, String errorText) {
        // 依次尝试 谷歌免费、微软免费、谷歌官方、微软官方
        if (languageManager.hasGoogleCode(toLanguageCode) && languageManager.hasMicrosoftCode(toLanguageCode)) {
            // With both codes known, the chain runs 0, 1, 2, 3, and a failure at engine 3 only
            // logs. Example: a failure at 0 starts engine 1 with a new callback; that callback's
            // failure returns here with engine 1 and starts engine 2.
            if (engine == 0) {
                Log.e("翻译接口", "免费接口请求失败");
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("翻译接口_VoiceTranslate", "Google_Free", "请求失败");
                translateApi.translate(fromLanguageCode, toLanguageCode, recognizedText, 1, new TranslateResultCallback(fromLanguageCode, toLanguageCode, recognizedText, 1));
            } else if (engine == 1) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("翻译接口_VoiceTranslate", "Microsoft_Free", "请求失败");
                translateApi.translate(fromLanguageCode, toLanguageCode, recognizedText, 2, new TranslateResultCallback(fromLanguageCode, toLanguageCode, recognizedText, 2));
            } else if (engine == 2) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("翻译接口_VoiceTranslate", "Google", "请求失败");
                translateApi.translate(fromLanguageCode, toLanguageCode, recognizedText, 3, new TranslateResultCallback(fromLanguageCode, toLanguageCode, recognizedText, 3));
            } else {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("翻译接口_VoiceTranslate", "Microsoft", "请求失败");
            }
        } else if (languageManager.hasGoogleCode(toLanguageCode) && !languageManager.hasMicrosoftCode(toLanguageCode)) {
            // With only a Google code, engine 0 falls through to 2, and a failure at 2 ends the
            // chain.
            if (engine == 0) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("翻译接口_VoiceTranslate", "Google_Free", "请求失败");
                translateApi.translate(fromLanguageCode, toLanguageCode, recognizedText, 2, new TranslateResultCallback(fromLanguageCode, toLanguageCode, recognizedText, 2));
            } else if (engine == 2) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("翻译接口_VoiceTranslate", "Google", "请求失败");
            }
        } else if (!languageManager.hasGoogleCode(toLanguageCode) && languageManager.hasMicrosoftCode(toLanguageCode)) {
            // With only a Microsoft code, engine 1 falls through to 3, and a failure at 3 ends the
            // chain. A target with neither code gets no retry at all.
            if (engine == 1) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("翻译接口_VoiceTranslate", "Microsoft_Free", "请求失败");
                translateApi.translate(fromLanguageCode, toLanguageCode, recognizedText, 3, new TranslateResultCallback(fromLanguageCode, toLanguageCode, recognizedText, 3));
            } else if (engine == 3) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("翻译接口_VoiceTranslate", "Microsoft", "请求失败");
            }
        }
    }

    /***** 设置copy动画，play动画按钮可用状态 *****/
    private void setCopyPlayEnabled(boolean visibility) {
        // INVISIBLE rather than GONE keeps the buttons' space in the layout, and disabling them
        // blocks clicks while they are hidden.
        if (visibility) {
            copyButton.setVisibility(View.VISIBLE);
            copyButton.setEnabled(true);
            playButton.setVisibility(View.VISIBLE);
            playButton.setEnabled(true);
        } else {
            copyButton.setVisibility(View.INVISIBLE);
            copyButton.setEnabled(false);
            playButton.setVisibility(View.INVISIBLE);
            playButton.setEnabled(false);
        }
    }

    @Override
    public boolean getUserVisibleHint() {
        // Both visibility-hint overrides only log and defer to the base class.
        Log.i("voiceTranslate", "getUserVisibleHint: ");
        return super.getUserVisibleHint();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("voiceTranslate", "setUserVisibleHint: " + isVisibleToUser);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("voiceTranslate", "onStart: ");
        // Registering in onStart and unregistering in onStop limit event delivery to the time the
        // fragment is started; events posted while it is stopped do not reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("voiceTranslate", "onStop: ");
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChooseLanguageMessageEvent(ChooseLanguageEvent event) {
        // Events tagged with another page number are ignored.
        if (event.getPage() == 1) {
            onChooseLanguage(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void switchBottomButton(SwitchLanguageEvent event) {
        if (event.getPage() == 1) {
            // Takes both codes from the event, relabels both sides and re-translates any text
            // already in fromText, which itself is kept.
            originLanguage = event.getFrom();
            targetLanguage = event.getTo();
            fromLanguageLabel.setText(languageManager.getFullName(1, originLanguage));
            toLanguageLabel.setText(languageManager.getFullName(1, targetLanguage));
            String originText = fromText.getText().toString().trim();
            if (!TextUtils.isEmpty(originText)) {
                translateText(originText);
            }
        }
    }

    /***** 选择返回底部按钮的语言 *****/
    public void onChooseLanguage(ChooseLanguageEvent event) {
        int mTag = event.getPosition();
        // Position 0 changes the source and clears both texts, since they belong to the old source
        // language. Position 1 changes the target and re-translates the existing text. Any other
        // position changes nothing.
        if (mTag == 0) {
            originLanguage = event.getBean().getShorthand();
            fromLanguageLabel.setText(event.getBean().getFullName());
            fromText.setText("");
            toText.setText("");
            setCopyPlayEnabled(false);
            FirebaseEventTracker.getInstance(context).logEventWithParam("MainAcivity_Voice_语言切换", "源语言", event.getBean().getFullName());
        } else if (mTag == 1) {
            targetLanguage = event.getBean().getShorthand();
            toLanguageLabel.setText(event.getBean().getFullName());
            String recognizedText = fromText.getText().toString().trim();
            if (!TextUtils.isEmpty(recognizedText)) {
                translateText(recognizedText);
            }
            FirebaseEventTracker.getInstance(context).logEventWithParam("MainAcivity_Voice_语言切换", "目标语言", event.getBean().getFullName());
        }
    }

    @Override
    public void onDestroyView() {
        Log.i("voiceTranslate", "onDestroyView: ");
        // Closes the full-screen dialog before the fragment's view is destroyed, so it does not
        // stay on screen without it.
        if (bigPlayDialog != null && bigPlayDialog.isShowing()) {
            bigPlayDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears both dot loops so no delayed message updates views after destruction. The player
        // is released last, and this instance cannot use it again.
        if (dotsHandler != null) {
            dotsHandler.removeCallbacksAndMessages(null);
        }
        mediaPlayer.release();
        Log.i("voiceTranslate", "onDestroy: ");
    }

    /***** 动画处理 *****/
    private Handler dotsHandler = new Handler() {
        // Built with the looper of the thread that creates the fragment, so its view updates run
        // on that thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 3333 animates fromText and 4444 animates toText. Each message shows one step
            // and reposts itself 800 ms later. Example: step 3 shows "..." and becomes 4; the next
            // message wraps it to 1 and shows ".".
            if (msg.what == 3333) {
                //原语言
                if (fromDotsStep > 3) {
                    fromDotsStep = 1;
                }
                switch (fromDotsStep) {
                    case 1:
                        fromText.setText(".");
                        break;
                    case 2:
                        fromText.setText("..");
                        break;
                    case 3:
                        fromText.setText("...");
                        break;
                }
                fromDotsStep = fromDotsStep + 1;
                dotsHandler.sendEmptyMessageDelayed(3333, 800);
            } else if (msg.what == 4444) {
                //目标语言
                if (toDotsStep > 3) {
                    toDotsStep = 1;
                }
                switch (toDotsStep) {
                    case 1:
                        toText.setText(".");
                        break;
                    case 2:
                        toText.setText("..");
                        break;
                    case 3:
                        toText.setText("...");
                        break;
                }
                toDotsStep = toDotsStep + 1;
                dotsHandler.sendEmptyMessageDelayed(4444, 800);
            }
        }
    };

}
