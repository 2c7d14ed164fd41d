/*
 * Contract for a translation backend: two translation entry points that report through
 * TranslateCallback, and voice playback of text that reports through PlaybackListener.
 */
package com.solvonex.translator.api;

import android.content.Context;

public interface TranslationEngine {

    void translateAuto(String source, String target, String text, TranslateCallback callback);

    void translate(String source, String target, String text, TranslateCallback callback);

    void playVoice(Context context, String language, String voice, String text, PlaybackListener listener);

}
