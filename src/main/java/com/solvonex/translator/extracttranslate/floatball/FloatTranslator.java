/*
 * Translates a piece of text for the floating ball through one shared instance, trying translation
 * engines in turn until one answers. translate picks the first engine from whether the target
 * language has a Google code. Each request gets its own EngineCallback carrying that request's
 * arguments and engine index. A failure comes back through handleFailure, which either starts the
 * next request in the chain or, at the end of the chain, calls the listener's onFailure. A
 * translation reaches the listener only through EngineCallback.onSuccess.
 */
package com.solvonex.translator.extracttranslate.floatball;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.solvonex.translator.App;
import com.solvonex.translator.FirebaseEventTracker;
import com.solvonex.translator.api.LanguageRepository;
import com.solvonex.translator.api.TranslateCallback;
import com.solvonex.translator.api.TranslationService;
import com.solvonex.translator.util.ToastUtils;

public class FloatTranslator {

    /**
     * Checked in onSuccess; while true, results are dropped. It lives on the singleton, so it
     * applies to every pending request at once.
     */
    private boolean cancelled = false;

    /**
     * Answers which engines have a code for a target language; both the first engine and the
     * fallback chain depend on its answers.
     */
    private LanguageRepository engineSelector;

    private static FloatTranslator instance;

    private Context context;

    private TranslationService api;


    private FloatTranslator(Context context) {
        this.context = context;
        engineSelector = new LanguageRepository(context);
        api = new TranslationService(context);
    }

    /**
     * The context is used only by the call that creates the instance; later calls return the
     * existing one and ignore their argument.
     */
    public static FloatTranslator getInstance(Context context) {
        if (instance == null) {
            synchronized (FloatTranslator.class) {
                if (instance == null) {
                    instance = new FloatTranslator(context);
                }
            }
        }
        return instance;
    }


    /**
     * Receives the outcome of one translate call: onResult with a non-empty translation, or
     * onFailure when the last engine in the chain has failed.
     */
    public interface ResultListener {
        void onResult(String result);

        void onFailure();
    }

    /**
     * An empty source or target locale returns at once without calling the listener. The source
     * text itself is not checked here.
     */
    public void translate(final String sourceLocale, final String targetLocal, final String sourceText, final ResultListener listener) {
        if (TextUtils.isEmpty(targetLocal)) {
            return;
        }
        if (TextUtils.isEmpty(sourceLocale)){
            return;
        }
        //目标语言支持谷歌 直接用谷歌
        if (engineSelector.hasGoogleCode(targetLocal)) {
            // Index 0 starts the Google chain; index 1, used when the target has no Google code,
            // starts the Microsoft chain. The same index goes into the callback so a failure knows
            // where the chain left off.
            api.translate(sourceLocale, targetLocal, sourceText, 0, new EngineCallback(sourceLocale, targetLocal, sourceText, 0, listener));
        } else {
            //不支持用微软
            api.translate(sourceLocale, targetLocal, sourceText, 1, new EngineCallback(sourceLocale, targetLocal, sourceText, 1, listener));
        }
    }

    // engineIndex: 0 Google_Free, 1 Microsoft_Free, 2 Google, 3 Microsoft
    private void handleFailure(String sourceLocale, String targetLocal, String sourceText, int engineIndex, String errorMsg, ResultListener listener) {
        // Each failure moves one step along a chain chosen by which engines support the target.
        // With both codes: 0, then 1, then 2, then 3, and a failure at 3 reports onFailure. Google
        // only: 0, then 2, then onFailure. Microsoft only: 1, then 3, then onFailure. Only the two
        // single-engine chains show errorMsg as a toast at their last step. A target with neither
        // code matches no branch, so the listener gets no callback.
        if (engineSelector.hasGoogleCode(targetLocal) && engineSelector.hasMicrosoftCode(targetLocal)) {
            switch (engineIndex) {
                case 0:
                    Log.e("翻译接口", "Google_Free请求失败");
                    FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("翻译接口_TextTranslate", "Google_Free", "请求失败");
                    api.translate(sourceLocale, targetLocal, sourceText, 1, new EngineCallback(sourceLocale, targetLocal, sourceText, 1, listener));
                    break;
                case 1:
                    Log.e("翻译接口", "Microsoft_Free请求失败");
                    FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("翻译接口_TextTranslate", "Microsoft_Free", "请求失败");
                    api.translate(sourceLocale, targetLocal, sourceText, 2, new EngineCallback(sourceLocale, targetLocal, sourceText, 2, listener));
                    break;
                case 2:
                    Log.e("翻译接口", "Google请求失败");
                    FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("翻译接口_TextTranslate", "Google", "请求失败");
                    api.translate(sourceLocale, targetLocal, sourceText, 3, new EngineCallback(sourceLocale, targetLocal, sourceText, 3, listener));
                    break;
                case 3:
                    Log.e("翻译接口", "Microsoft请求失败");
                    FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("翻译接口_TextTranslate", "Microsoft", "请求失败");
                    listener.onFailure();
                    break;
            }
        } else if (engineSelector.hasGoogleCode(targetLocal) && !engineSelector.hasMicrosoftCode(targetLocal)) {
            switch (engineIndex) {
                case 0:
                    FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("翻译接口_TextTranslate", "Google_Free", "请求失败");
                    api.translate(sourceLocale, targetLocal, sourceText, 2, new EngineCallback(sourceLocale, targetLocal, sourceText, 2, listener));
                    break;
                case 2:
                    FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("翻译接口_TextTranslate", "Google", "请求失败");
                    if (!TextUtils.isEmpty(errorMsg))
                        ToastUtils.showToast(context, errorMsg);
                    listener.onFailure();
                    break;
            }
        } else if (!engineSelector.hasGoogleCode(targetLocal) && engineSelector.hasMicrosoftCode(targetLocal)) {
            switch (engineIndex) {
                case 1:
                    FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("翻译接口_TextTranslate", "Microsoft_Free", "请求失败");
                    api.translate(sourceLocale, targetLocal, sourceText, 3, new EngineCallback(sourceLocale, targetLocal, sourceText, 3, listener));
                    break;
                case 3:
                    FirebaseEventTracker.getInstance(App.getInstance()).logEventWithParam("翻译接口_TextTranslate", "Microsoft", "请求失败");
                    if (!TextUtils.isEmpty(errorMsg))
                        ToastUtils.showToast(context, errorMsg);
                    listener.onFailure();
                    break;
            }
        }
    }


    /**
     * Holds one request's arguments and engine index, so its failure can be retried on the next
     * engine with the same text and the same listener.
     */
    private class EngineCallback implements TranslateCallback {
        private String sourceText;
        private String sourceLocale;
        private String targetLocal;
        private int engineIndex = 0;
        private ResultListener listener;

        private EngineCallback(String sourceLocale, String targetLocal, String sourceText, int engineIndex, ResultListener listener) {
            this.sourceLocale = sourceLocale;
            this.targetLocal = targetLocal;
            this.sourceText = sourceText;
            this.engineIndex = engineIndex;
            this.listener = listener;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onFailure(String errorMessage, int responseCode) {
            // Passes the stored index, which tells handleFailure which engine just failed and so
            // which one comes next.
            handleFailure(sourceLocale, targetLocal, sourceText, engineIndex, errorMessage, listener);
        }

        @Override
        public void onSuccess(String result, int responseCode) {
            // An empty result counts as neither success nor failure: nothing reaches the listener
            // and no further engine is tried.
            if (!cancelled && !TextUtils.isEmpty(result)) {
                listener.onResult(result);
            }
        }
    }
}
