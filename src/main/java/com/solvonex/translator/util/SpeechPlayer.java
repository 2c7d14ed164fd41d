/*
 * Routes text translation, dictionary lookup and speech playback through one shared instance.
 * translate picks a starting attempt number from the engine codes the source language has. Each
 * failure in a TranslateRequestCallback hands control to retryTranslate, which reissues the
 * request with the next attempt number until the chain ends in onError. playVoice either replays
 * voice.wav from external storage or asks TranslationService for audio, and SpeechRequestCallback
 * retries that request once. lastText, lastLanguage and mediaPlayer belong to the singleton, so
 * every caller shares and updates them.
 */
package com.solvonex.translator.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.solvonex.translator.App;
import com.solvonex.translator.FirebaseEventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.api.LanguageRepository;
import com.solvonex.translator.api.PlaybackListener;
import com.solvonex.translator.api.TranslateCallback;
import com.solvonex.translator.api.TranslationService;
import com.solvonex.translator.model.DictionaryBean;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one TranslationService, one LanguageRepository and one MediaPlayer, all built from the
 * Context passed to the first getInstance call.
 */
public class SpeechPlayer {

    private static SpeechPlayer instance;
    private LanguageRepository engineRouter;
    private TranslationService translateApi;
    private MediaPlayer mediaPlayer;
    /**
     * Text and language of the latest playback request; playVoice compares against these to decide
     * between local replay and a fresh request.
     */
    private String lastText;
    private String lastLanguage;
    private Context context;
    /**
     * The exact list item that lookupDictionary deletes from an extract. It must match character
     * for character, because removal uses String.replace.
     */
    private String rfdefMarker = "<li><i>This term needs a translation to English. Please help out and <b>add a translation</b>, then remove the text <code>{{rfdef}}</code>.</i></li>";

    private boolean stopped = false;

    /**
     * Lazily creates the singleton with double-checked locking. The context from the first call is
     * kept, and contexts passed on later calls are ignored.
     */
    public static SpeechPlayer getInstance(Context context) {
        if (instance == null) {
            synchronized (SpeechPlayer.class) {
                if (instance == null) {
                    instance = new SpeechPlayer(context);
                }
            }
        }
        return instance;
    }

    private SpeechPlayer(Context context) {
        engineRouter = new LanguageRepository(context);
        translateApi = new TranslationService(context);
        mediaPlayer = new MediaPlayer();
        this.context = context;
    }


    /**
     * Starts the attempt chain at 0 when hasGoogleCode accepts the source language, otherwise at
     * 1. On failure, retryTranslate continues from that number; for example, a language accepted
     * only by hasMicrosoftCode runs attempt 1, then 3, then reports onError.
     */
    public void translate(String text, String sourceLang, String targetLang, final TranslateListener listener) {
        if (engineRouter.hasGoogleCode(sourceLang)) {
            translateApi.translate(text, sourceLang, targetLang, 0, new TranslateRequestCallback(text, sourceLang, targetLang, 0, listener));

        } else {
            translateApi.translate(text, sourceLang, targetLang, 1, new TranslateRequestCallback(text, sourceLang, targetLang, 1, listener));
        }
    }

    /**
     * Carries the request parameters and its attempt number so that onFailure can resume the chain
     * in retryTranslate. A new instance is created for each attempt.
     */
    private class TranslateRequestCallback implements TranslateCallback {

        private String text;
        private String sourceLang;
        private String targetLang;
        private TranslateListener listener;
        private int attempt = 0;

        private TranslateRequestCallback(String text, String sourceLang, String targetLang, int attempt, TranslateListener listener) {
            this.text = text;
            this.sourceLang = sourceLang;
            this.targetLang = targetLang;
            this.attempt = attempt;
            this.listener = listener;
        }

        @Override
        public void onSuccess(String message, int id) {
            // Success ends the chain, and the id from the service is passed on unchanged.
            listener.onSuccess(message, id);
        }

        @Override
        public void onFailure(String message, int id) {
            retryTranslate(text, sourceLang, targetLang, attempt, message, listener);
        }

        @Override
        public void onStart() {
            listener.onFinish();
        }

        @Override
        public void onFinish() {
            listener.onStart();
        }

    }

    /**
     * Picks the next attempt from the engine codes the source language has. With both codes the
     * order is 0, 1, 2, 3; with only hasGoogleCode it is 0, 2; with only hasMicrosoftCode it is 1,
     * 3. Each step logs an analytics event for the failed attempt before sending the next request.
     * The final step shows the failure message as a toast and calls listener.onError with the last
     * attempt number.
     */
    private void retryTranslate(String text, String sourceLang, String targetLang, int attempt, String message, final TranslateListener listener) {
        if (engineRouter.hasGoogleCode(sourceLang) && engineRouter.hasMicrosoftCode(sourceLang)) {
            switch (attempt) {
                case 0:
                    Log.e("\u7ffb\u8bd1\u63a5\u53e3", "Google_Free\u8bf7\u6c42\u5931\u8d25");
                    FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("\u7ffb\u8bd1\u63a5\u53e3_TextTranslate", "Google_Free", "\u8bf7\u6c42\u5931\u8d25");
                    // Each retry gets a fresh callback carrying the new attempt number, so a later
                    // failure lands in the next case.
                    translateApi.translate(text, sourceLang, targetLang, 1, new TranslateRequestCallback(text, sourceLang, targetLang, 1, listener));
                    break;

                case 1:
                    Log.e("\u7ffb\u8bd1\u63a5\u53e3", "Microsoft_Free\u8bf7\u6c42\u5931\u8d25");
                    FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("\u7ffb\u8bd1\u63a5\u53e3_TextTranslate", "Microsoft_Free", "\u8bf7\u6c42\u5931\u8d25");
                    translateApi.translate(text, sourceLang, targetLang, 2, new TranslateRequestCallback(text, sourceLang, targetLang, 2, listener));
                    break;

                case 2:
                    Log.e("\u7ffb\u8bd1\u63a5\u53e3", "Google\u8bf7\u6c42\u5931\u8d25");
                    FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("\u7ffb\u8bd1\u63a5\u53e3_TextTranslate", "Google", "\u8bf7\u6c42\u5931\u8d25");
                    translateApi.translate(text, sourceLang, targetLang, 3, new TranslateRequestCallback(text, sourceLang, targetLang, 3, listener));
                    break;

                case 3:
                    Log.e("\u7ffb\u8bd1\u63a5\u53e3", "Microsoft\u8bf7\u6c42\u5931\u8d25");
                    FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("\u7ffb\u8bd1\u63a5\u53e3_TextTranslate", "Microsoft", "\u8bf7\u6c42\u5931\u8d25");
                    // The toast appears only when the service supplied a message, but onError is
                    // called either way.
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.showToast(context, message);
                    }
                    listener.onError(attempt, message);
                    break;
            }

        } else if (engineRouter.hasGoogleCode(sourceLang) && !engineRouter.hasMicrosoftCode(sourceLang)) {
            switch (attempt) {
                case 0:
                    FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("\u7ffb\u8bd1\u63a5\u53e3_TextTranslate", "Google_Free", "\u8bf7\u6c42\u5931\u8d25");
                    // Skips attempts 1 and 3 and goes straight from 0 to 2.
                    translateApi.translate(text, sourceLang, targetLang, 2, new TranslateRequestCallback(text, sourceLang, targetLang, 2, listener));
                    break;

                case 2:
                    FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("\u7ffb\u8bd1\u63a5\u53e3_TextTranslate", "Google", "\u8bf7\u6c42\u5931\u8d25");
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.showToast(context, message);
                    }
                    listener.onError(attempt, message);
                    break;
            }

        } else if (!engineRouter.hasGoogleCode(sourceLang) && engineRouter.hasMicrosoftCode(sourceLang)) {
            switch (attempt) {
                case 1:
                    FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("\u7ffb\u8bd1\u63a5\u53e3_TextTranslate", "Microsoft_Free", "\u8bf7\u6c42\u5931\u8d25");
                    // Likewise goes from 1 to 3 without using attempts 0 or 2.
                    translateApi.translate(text, sourceLang, targetLang, 3, new TranslateRequestCallback(text, sourceLang, targetLang, 3, listener));
                    break;

                case 3:
                    FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("\u7ffb\u8bd1\u63a5\u53e3_TextTranslate", "Microsoft", "\u8bf7\u6c42\u5931\u8d25");
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.showToast(context, message);
                    }
                    listener.onError(attempt, message);
                    break;
            }
        }
    }

    /**
     * Callback contract shared by translate and lookupDictionary. onSuccess carries the result
     * text; onError carries the attempt number for translate, or response.a() for
     * lookupDictionary, together with a message.
     */
    public interface TranslateListener {
        void onSuccess(String successMessage, int attempt);

        void onError(int id, String message);

        void onStart();

        void onFinish();
    }

    /**
     * 在Wiktionary查询单词
     */
    public void lookupDictionary(final String term, final TranslateListener listener) {
        // Asks for the extracts of the page titled by term, in JSON format.
        final String url = "https://en.wiktionary.org/w/api.php?action=query&titles=" + term + "&prop=extracts&format=json";
        com.a.a.a_2.a(url)
                .execute(new com.a.a.c.d() {

                    @Override
                    public void c(com.a.a.i.e<String> response) {
                        // The string from response.d() is parsed as JSON and read as query.pages,
                        // an object keyed by page id.
                        String successResult = response.d();

                        try {
                            JSONObject jsonObject = new JSONObject(successResult);
                            JSONObject queryObject = jsonObject.optJSONObject("query");
                            JSONObject pagesObject = queryObject.optJSONObject("pages");
                            Iterator<String> iter = pagesObject.keys();
                            // only the first page of the result is used
                            if (iter.hasNext()) {
                                String key = iter.next();
                                // A page key of -1 is reported through onError instead of
                                // onSuccess. When pages has no keys at all, neither listener
                                // method is called.
                                if (!"-1".equals(key)) {
                                    JSONObject keyObject = pagesObject.optJSONObject(key);
                                    // Gson maps the page object onto DictionaryBean, and only its
                                    // extract is read afterwards.
                                    DictionaryBean dictionaryBean = new Gson().fromJson(keyObject.toString(), DictionaryBean.class);
                                    String extract = dictionaryBean.getExtract();
                                    // Puts a fixed style block sizing h1 to h3, p and span in
                                    // front, then appends the extract with rfdefMarker removed. A
                                    // null or empty extract leaves only the style block.
                                    String allHtml = "<style type=\"text/css\">\n" +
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
                                            "</style>"
                                            + (TextUtils.isEmpty(extract) ? "" : extract.contains(rfdefMarker) ? extract.replace(rfdefMarker, "") : extract);
                                    // Deletes list items that are empty or hold only whitespace;
                                    // for example "<li> \n</li>" disappears entirely.
                                    Pattern p = Pattern.compile("<li>\\s*</li>");
                                    String result = p.matcher(allHtml).replaceAll("");
                                    listener.onSuccess(result, 0);
                                    // Logs an analytics event keyed by the term after delivering
                                    // the result. The found and not-found cases use different
                                    // third values.
                                    FirebaseEventTracker.getInstance(context).logEventWithParam("\u7ef4\u57fa\u8bcd\u5178", term, "\u6709");
                                } else {
                                    listener.onError(response.a(), response.g().message());
                                    FirebaseEventTracker.getInstance(context).logEventWithParam("\u7ef4\u57fa\u8bcd\u5178", term, "\u65e0");
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is reported the same way as a missing page: onError,
                            // then the not-found event.
                            e.printStackTrace();
                            listener.onError(response.a(), response.g().message());
                            FirebaseEventTracker.getInstance(context).logEventWithParam("\u7ef4\u57fa\u8bcd\u5178", term, "\u65e0");
                        }
                    }

                    @Override
                    public void a(com.a.a.j.a.d<String, ? extends com.a.a.j.a.d> request) {
                        super.a(request);
                        listener.onFinish();
                    }

                    @Override
                    public void a() {
                        super.a();
                        listener.onStart();
                    }

                });
    }


    /**
     * Resets stopped, then looks up the voice value for the text. An empty value means playback is
     * unsupported, and only a toast is shown. When the voice value equals lastText and language
     * equals lastLanguage, voice.wav is replayed locally. If that file is missing, or the request
     * differs, audio is requested from TranslationService starting at attempt 0.
     */
    public void playVoice(String text, String language, final SpeechListener listener) {
        stopped = false;
        FirebaseEventTracker.getInstance(context).logEventWithParam("MainAcivity_Text", "Text_Translate", "\u8bed\u97f3\u6717\u8bfb");
        final String voiceForCode = engineRouter.getVoiceForCode(text);
        if (!TextUtils.isEmpty(voiceForCode)) {
            if (voiceForCode.equals(lastText) && language.equals(lastLanguage)) {
                listener.onFinish();
                // The path is fixed at the root of external storage, so replay depends on this one
                // file still existing.
                File file = new File(Environment.getExternalStorageDirectory()
                        .getPath(), "voice.wav");
                if (file.exists()) {
                    try {
                        // reset is called first because setDataSource is only allowed on an idle
                        // player; without it, a player that has already played would throw
                        // IllegalStateException.
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(file.getAbsolutePath());
                        mediaPlayer.prepareAsync();
                        // prepareAsync returns at once. Playback starts only in onPrepared, and
                        // completion is reported as onSuccess with empty text and id 0.
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.start();
                                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        listener.onSuccess("", 0);
                                    }
                                });
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        listener.onStart();
                    }
                } else {
                    Log.i("canPlayVoiceYouPlay", "canPlayVoiceYouPlay: nofile");
                    // The replay file is missing, so the audio is fetched again with the same
                    // voice value.
                    translateApi.playVoice("", voiceForCode, language, 0, new SpeechRequestCallback("", voiceForCode, language, 0, listener));
                }
            } else {
                // Records this request as the latest before fetching; onReady later overwrites
                // both fields with the values the service passes back.
                lastText = text;
                lastLanguage = language;
                Log.i("canPlayVoiceYouPlay", "canPlayVoiceYouPlay: nohistory");
                translateApi.playVoice("", voiceForCode, language, 0, new SpeechRequestCallback("", voiceForCode, language, 0, listener));
            }
        } else {
            showVoiceUnsupportedTip();
        }
    }

    /**
     * Callback for one speech request. playVoice starts at attempt 0, and the only retry sets
     * attempt 1, so these are the only two values used.
     */
    private class SpeechRequestCallback implements PlaybackListener {
        private String text;
        private String voice;
        private String language;
        private SpeechListener listener;
        private int attempt;

        public SpeechRequestCallback(String text, String voice, String language, int attempt, SpeechListener listener) {
            this.attempt = attempt;
            this.text = text;
            this.voice = voice;
            this.language = language;
            this.listener = listener;
        }

        @Override
        public void onReady(String text, String language, MediaPlayer mediaPlayer) {
            // Logs a success event whose label is chosen by attempt: 0 gets one label, and any
            // other value gets the second.
            if (attempt == 0) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("\u53d1\u97f3\u63a5\u53e3_TextTranslate", "Google", "\u8c03\u7528\u6210\u529f");
            } else {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("\u53d1\u97f3\u63a5\u53e3_TextTranslate", "Microsoft", "\u8c03\u7528\u6210\u529f");
            }
            // Stores the text and language the service returned as the latest request.
            lastText = text;
            lastLanguage = language;
            listener.onSuccess("", 0);
        }


        @Override
        public void onStart() {
            listener.onFinish();
        }

        @Override
        public void onFinish() {
            // onFinish drives the retry here. At attempt 0 it logs a failure event and requests
            // again at attempt 1 with a new callback; at attempt 1 it logs again and calls onError
            // with an empty message. The field is changed before the call, so a second onFinish on
            // this same instance takes the attempt 1 branch.
            if (attempt == 0) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("\u53d1\u97f3\u63a5\u53e3_TextTranslate", "Google", "\u8c03\u7528\u5931\u8d25");
                attempt = 1;
                translateApi.playVoice(text, voice, language, attempt, new SpeechRequestCallback(text, voice, language, attempt, listener));
            } else if (attempt == 1) {
                FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("\u53d1\u97f3\u63a5\u53e3_TextTranslate", "Microsoft", "\u8c03\u7528\u5931\u8d25");
                listener.onError(attempt, "");
            }
        }

        @Override
        public void onError() {
            listener.onStart();
        }
    }

    /**
     * Does nothing when context is null; otherwise it shows the no_support_voice_tip string
     * resource as a toast.
     */
    private void showVoiceUnsupportedTip() {
        if (context != null) {
            ToastUtils.showToast(context, context.getResources().getString(R.string.no_support_voice_tip));
        }
    }

    /**
     * Callback contract for playVoice. onSuccess fires when the service reports the audio ready or
     * when local replay completes, and onError fires after the retry also fails.
     */
    public interface SpeechListener {
        void onSuccess(String text, int id);

        void onError(int attempt, String tigs);

        void onFinish();

        void onStart();
    }

    /**
     * Sets stopped and calls com.a.a.a_2.a().j(). Local playback is then stopped only while
     * isPlaying reports true.
     */
    public void stop() {
        stopped = true;
        com.a.a.a_2.a().j();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

}
