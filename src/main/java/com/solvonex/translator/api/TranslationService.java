/*
 * Routes translation and voice playback requests to one of two engines, a MicrosoftTranslator or a
 * GoogleTranslator, each built once per service, and picks between them by an integer engineType.
 * Construction also builds a LanguageRepository from the same context, which reads the language
 * asset at that moment. The stored context is the one passed on to playVoice.
 */
package com.solvonex.translator.api;

import android.content.Context;
import android.text.TextUtils;

import com.solvonex.translator.api.google.GoogleTranslator;
import com.solvonex.translator.api.microsoft.MicrosoftTranslator;

public class TranslationService {

    private TranslationEngine microsoft, google;
    private LanguageRepository languages;
    private Context context;

    public TranslationService(Context context) {
        this.context = context;
        languages = new LanguageRepository(context);
        microsoft = new MicrosoftTranslator();
        google = new GoogleTranslator();
    }


    /**
     * engineType 0 calls google.translateAuto, 1 calls microsoft.translateAuto, 2 calls
     * google.translate and 3 calls microsoft.translate. A source of "detect" is replaced by "auto"
     * for type 0 and by "" for the other types. Any other engineType returns without touching the
     * callback, so neither onStart nor onFinish arrives.
     */
    public void translate(String source, String target, String text, int engineType, TranslateCallback callback) {
        if ("detect".equals(source)) {
            if (engineType == 0) {
                google.translateAuto("auto", target, text, callback);
            } else if (engineType == 1) {
                microsoft.translateAuto("", target, text, callback);
            } else if (engineType == 2) {
                google.translate("", target, text, callback);
            } else if (engineType == 3) {
                microsoft.translate("", target, text, callback);
            }
        } else {
            if (engineType == 0) {
                google.translateAuto(source, target, text, callback);
            } else if (engineType == 1) {
                microsoft.translateAuto(source, target, text, callback);
            } else if (engineType == 2) {
                google.translate(source, target, text, callback);
            } else if (engineType == 3) {
                microsoft.translate(source, target, text, callback);
            }
        }
    }

    /**
     * Null or empty voice returns before the listener is touched. engineType 0 plays through
     * Google, and every other value through Microsoft.
     */
    public void playVoice(String language, String voice, String text, int engineType, PlaybackListener listener) {
        if (TextUtils.isEmpty(voice))
            return;
        if (engineType == 0) {
            google.playVoice(context, language, voice, text, listener);
        } else {
            microsoft.playVoice(context, language, voice, text, listener);
        }

    }


}
