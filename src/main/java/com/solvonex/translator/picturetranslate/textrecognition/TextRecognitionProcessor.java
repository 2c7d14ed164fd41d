/*
 * Connects text recognition to VisionProcessorBase through three overrides: detectInImage hands
 * each image to one shared TextRecognizer and returns what processImage gives, onSuccess puts the
 * read string on the overlay and then tells the listener, and onFailure passes only the
 * exception's message on.
 */
package com.solvonex.translator.picturetranslate.textrecognition;

import android.support.annotation.NonNull;

import com.google.android.gms.b.g;
import com.google.firebase.d.b.c.TextRecognizer;
import com.solvonex.translator.picturetranslate.VisionProcessorBase;
import com.solvonex.translator.picturetranslate.common.FrameMetadata;
import com.solvonex.translator.picturetranslate.common.GraphicOverlay;

/**
 * Reads the text in a picture or frame with the on-device text recognizer, shows it on the overlay
 * and reports it to its listener.
 */
public class TextRecognitionProcessor extends VisionProcessorBase<String> {
    private final TextRecognizer recognizer = new TextRecognizer();
    /**
     * Optional; with none set, results still reach the overlay and failures are dropped.
     */
    private TextRecognitionListener listener;

    public interface TextRecognitionListener {
        void onTextRecognized(String text);

        void onTextRecognitionFailed(String message);
    }

    public void setListener(TextRecognitionListener listener) {
        this.listener = listener;
    }

    @Override
    protected g<String> detectInImage(com.google.firebase.d.b.c.a_2 image) {
        return recognizer.processImage(image);
    }

    @Override
    protected void onSuccess(@NonNull String text, @NonNull FrameMetadata frameMetadata, @NonNull GraphicOverlay graphicOverlay) {
        graphicOverlay.setText(text);
        if (listener != null) {
            listener.onTextRecognized(text);
        }
    }

    @Override
    protected void onFailure(@NonNull Exception e) {
        if (listener != null) {
            // getMessage can be null, so a listener must accept a null message; the overlay keeps
            // its previous text on failure.
            listener.onTextRecognitionFailed(e.getMessage());
        }
    }
}
