/*
 * Callbacks for voice playback; onReady hands over the MediaPlayer with the voice and text.
 */
package com.solvonex.translator.api;

import android.media.MediaPlayer;

public interface PlaybackListener {
    void onReady(String voice, String text, MediaPlayer mediaPlayer);
    void onStart();
    void onFinish();

    void onError();
}
