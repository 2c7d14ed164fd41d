package com.solvonex.translator.api;

import android.content.Context;

/**
 * One implementation per backend. TranslationService picks one by engineType and forwards to it.
 */
public interface TranslationEngine {

    void translateAuto(String source, String input, String targetLanguage, TranslateCallback callback);

    void translate(String from, String input, String target, TranslateCallback callback);

    void playVoice(Context context, String language, String text, String targetLanguage, PlaybackListener listener);

}
