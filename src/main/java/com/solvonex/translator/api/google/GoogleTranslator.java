/*
 * Builds each Google request as a URL query of encoded parameters. Translation requests go to the
 * shared request() with a reader for that endpoint's JSON, and speech URLs go to speak(). The free
 * endpoint answers with nested arrays and the official one with a data object; either reader
 * throws on any other shape, which becomes onFailure.
 */
package com.solvonex.translator.api.google;

import android.content.Context;
import android.text.TextUtils;

import com.a.a.a_2;
import com.solvonex.translator.api.PlaybackListener;
import com.solvonex.translator.api.TranslateCallback;
import com.solvonex.translator.api.WebTranslationEngine;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Google's engines: the free web endpoint (engine 0, source detected when "auto"), the official
 * v2 API (engine 2), and its text-to-speech endpoint. Values arrive as (source code, target code,
 * text).
 */
public class GoogleTranslator extends WebTranslationEngine {
    public static final int FREE = 0;
    public static final int OFFICIAL = 2;

    @Override
    public void translateAuto(String source, String target, String text, TranslateCallback callback) {
        // An empty or null source becomes sl=auto, so the service detects the language.
        String url = "https://translate.googleapis.com/translate_a/single?client=gtx&dt=t&sl="
                + encode(TextUtils.isEmpty(source) ? "auto" : source) + "&tl=" + encode(target) + "&q=" + encode(text);
        request(a_2.a(url), FREE, new AnswerReader() {
            @Override
            public String read(String body) throws Exception {
                // The answer's first element lists segments, each an array whose first item is
                // translated text, and they are joined in order: e.g. segments ["Hola. ", …] and
                // ["Adiós", …] give "Hola. Adiós".
                JSONArray segments = new JSONArray(body).getJSONArray(0);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < segments.length(); i++) {
                    sb.append(segments.getJSONArray(i).getString(0));
                }
                return sb.toString();
            }
        }, callback);
    }

    @Override
    public void translate(String source, String target, String text, TranslateCallback callback) {
        String url = "https://translation.googleapis.com/language/translate/v2?format=text&target=" + encode(target)
                + (TextUtils.isEmpty(source) ? "" : "&source=" + encode(source)) + "&q=" + encode(text);
        request(a_2.a(url), OFFICIAL, new AnswerReader() {
            @Override
            public String read(String body) throws Exception {
                JSONObject data = new JSONObject(body).getJSONObject("data");
                // Only the first entry of translations is read.
                return data.getJSONArray("translations").getJSONObject(0).getString("translatedText");
            }
        }, callback);
    }

    @Override
    public void playVoice(Context context, String language, String voice, String text, PlaybackListener listener) {
        // The voice code fills tl and so picks the spoken language; the clip lands in the shared
        // voice.wav.
        speak(context, "https://translate.google.com/translate_tts?ie=UTF-8&client=tw-ob&tl=" + encode(voice)
                + "&q=" + encode(text), voice, text, listener);
    }
}
