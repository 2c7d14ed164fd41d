/*
 * Lifecycle callbacks that MessageReporter forwards from each request it sends.
 */
package com.solvonex.translator.api.messages;

public interface UploadCallback {
    void onStart();
    void onSuccess(String result);
    void onFailure(int errorCode, String errorMessage);
    void onFinish();
}
