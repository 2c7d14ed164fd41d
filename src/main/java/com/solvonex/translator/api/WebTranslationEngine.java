/*
 * Gives the concrete engines two shared paths. request() sends a request the engine has built and
 * turns the answer into one TranslateCallback outcome through that engine's AnswerReader. speak()
 * downloads audio into a fixed file, plays it with a MediaPlayer and reports through a
 * PlaybackListener. Subclasses supply only the URL and the reader, and the engine id they pass is
 * handed back with every success or failure, so one callback can serve several engines.
 */
package com.solvonex.translator.api;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;

import com.a.a.c.FileCallback;
import com.a.a.i.e;
import com.a.a.j.GetRequest;
import com.a.a.j.a.d;

import java.io.File;
import java.io.IOException;

/**
 * What the web engines share: a text request whose answer one engine reads, and speech fetched
 * into voice.wav on external storage (the file SpeechPlayer replays) and played.
 */
public abstract class WebTranslationEngine implements TranslationEngine {

    /** Reads the translation out of a service's answer. */
    protected interface AnswerReader {
        /**
         * Return null or an empty string to report "No translation"; throw to report the answer as
         * unreadable, with the exception message appended.
         */
        String read(String body) throws Exception;
    }

    /**
     * Null becomes the empty string, so a missing value yields an empty query parameter rather
     * than an exception; Uri.encode percent-escapes reserved characters, e.g. "a b&c" becomes
     * "a%20b%26c".
     */
    protected static String encode(String text) {
        return Uri.encode(text == null ? "" : text);
    }

    /** Sends the request and reports to the callback: onStart, onSuccess or onFailure, onFinish. */
    protected static void request(d<String, ?> request, final int engineId, final AnswerReader reader, final TranslateCallback callback) {
        request.execute(new com.a.a.c.d() {
            @Override
            public void a(d<String, ? extends d> req) {
                callback.onStart();
            }

            @Override
            public void c(e<String> response) {
                String result;
                // Any exception from the reader, such as a missing JSON key or a wrong type, ends
                // here in onFailure and skips the empty check below.
                try {
                    result = reader.read(response.d());
                } catch (Exception ex) {
                    callback.onFailure("Unreadable answer: " + ex.getMessage(), engineId);
                    return;
                }
                // Empty output counts as a failure, so onSuccess always receives non-empty text.
                if (result == null || result.isEmpty()) {
                    callback.onFailure("No translation", engineId);
                } else {
                    callback.onSuccess(result, engineId);
                }
            }

            @Override
            public void b(e<String> response) {
                String body = response.d();
                // The body is preferred as the failure message when it has text; otherwise the
                // value of response.b() is passed instead.
                callback.onFailure(body != null && !body.isEmpty() ? body : response.b(), engineId);
            }

            @Override
            public void a() {
                callback.onFinish();
            }
        });
    }

    /**
     * Fetches speech into voice.wav and plays it: onStart when the request starts, onReady(voice,
     * text, player) when it has played, onFinish when the service gave none, onError when it would
     * not play.
     */
    protected static void speak(Context context, String url, final String voice, final String text, final PlaybackListener listener) {
        // Every speech request writes this same file, so a new download replaces the previous
        // clip.
        File wav = new File(Environment.getExternalStorageDirectory().getPath(), "voice.wav");
        new GetRequest<File>(url).execute(new FileCallback(wav) {
            @Override
            public void a(d<File, ? extends d> req) {
                listener.onStart();
            }

            @Override
            public void c(e<File> response) {
                // All three listeners are set before prepareAsync below, so they are in place
                // before preparation can finish or fail.
                final MediaPlayer player = new MediaPlayer();
                try {
                    player.setDataSource(response.d().getAbsolutePath());
                } catch (IOException ex) {
                    listener.onError();
                    return;
                }
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // onReady therefore arrives only after playback has ended, and it carries
                        // the player itself.
                        listener.onReady(voice, text, mp);
                    }
                });
                player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        listener.onError();
                        // Returning true marks the error as handled, so MediaPlayer does not also
                        // call the completion listener and onReady is not sent after onError.
                        return true;
                    }
                });
                player.prepareAsync();
            }

            @Override
            public void b(e<File> response) {
                listener.onFinish();
            }
        });
    }
}
