/*
 * Callbacks for one translation; success and failure also carry translatorID.
 */
package com.solvonex.translator.api;

public interface TranslateCallback {
    void onStart();
    void onSuccess(String result, int translatorID);
    void onFailure(String errorMessage, int translatorID);
    void onFinish();
}
