package com.solvonex.translator.api;

/**
 * A TranslateCallback whose start event is named onStart.
 */
public interface TranslateListener extends TranslateCallback {
    void onStart();

    @Override
    default void onStart2() {
        onStart();
    }
}
