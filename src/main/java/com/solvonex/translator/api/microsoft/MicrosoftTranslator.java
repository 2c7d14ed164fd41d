/*
 * Builds Microsoft requests for the shared request() and speak() paths. The free endpoint is a GET
 * whose answer is a single JSON string. The official endpoint receives the text as a JSON body and
 * answers with an array of results. The target always goes in the query string.
 */
package com.solvonex.translator.api.microsoft;

import android.content.Context;
import android.text.TextUtils;

import com.a.a.a_2;
import com.solvonex.translator.api.PlaybackListener;
import com.solvonex.translator.api.TranslateCallback;
import com.solvonex.translator.api.WebTranslationEngine;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Microsoft's engines: the free Ajax endpoint (engine 1), the official v3 API (engine 3), and its
 * Speak endpoint. Values arrive as (source code, target code, text); an empty source is detected.
 */
public class MicrosoftTranslator extends WebTranslationEngine {
    public static final int FREE = 1;
    public static final int OFFICIAL = 3;

    @Override
    public void translateAuto(String source, String target, String text, TranslateCallback callback) {
        // Here from is always sent, so an empty source arrives as an empty from value.
        String url = "https://api.microsofttranslator.com/V2/Ajax.svc/Translate?appId=&from=" + encode(source)
                + "&to=" + encode(target) + "&text=" + encode(text);
        request(a_2.a(url), FREE, new AnswerReader() {
            @Override
            public String read(String body) throws Exception {
                // nextValue() parses one JSON value, e.g. the body "\"Hola\"" gives Hola; an
                // answer that is not a string fails the cast and so reaches onFailure.
                return (String) new JSONTokener(body).nextValue();
            }
        }, callback);
    }

    @Override
    public void translate(String source, String target, String text, TranslateCallback callback) {
        String url = "https://api.cognitive.microsofttranslator.com/translate?api-version=3.0&to=" + encode(target)
                + (TextUtils.isEmpty(source) ? "" : "&from=" + encode(source));
        // The body is [{"Text": text}], a single item, so only index 0 of the answer is read.
        JSONArray body = new JSONArray();
        try {
            body.put(new JSONObject().put("Text", text));
        } catch (Exception ignored) {
        }
        request(a_2.<String>b(url).upJson(body.toString()), OFFICIAL, new AnswerReader() {
            @Override
            public String read(String answer) throws Exception {
                JSONObject first = new JSONArray(answer).getJSONObject(0);
                return first.getJSONArray("translations").getJSONObject(0).getString("text");
            }
        }, callback);
    }

    @Override
    public void playVoice(Context context, String language, String voice, String text, PlaybackListener listener) {
        // The clip is requested as wav, matching the voice.wav file that speak() writes.
        speak(context, "https://api.microsofttranslator.com/V2/http.svc/Speak?appId=&format=audio/wav&language="
                + encode(voice) + "&text=" + encode(text), voice, text, listener);
    }
}
