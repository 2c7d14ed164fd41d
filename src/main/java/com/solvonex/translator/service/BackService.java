/*
 * Service whose every start command does two things: it starts ScreenLockService when the stored
 * "lock" flag is true, and it requests pending messages under the "pull_messages" tag. The reply
 * is parsed as a JSON array of PullMessageInfo, and each element gets its own MessageHandler
 * dispatch.
 */
package com.solvonex.translator.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.solvonex.translator.api.messages.MessageReporter;
import com.solvonex.translator.api.messages.UploadCallback;
import com.solvonex.translator.model.PullMessageInfo;
import com.solvonex.translator.util.AppSettings;
import com.solvonex.translator.util.MessageHandler;

/**
 * The background service started with the home screen: it starts the lock-screen service when the
 * lock-screen setting is on, and pulls the app's messages from the message server, handing each
 * to MessageHandler.
 */
public class BackService extends Service {
    /** The message server's pull address; its upload address is beside it. */
    public static final String PULL_URL = "https://translate-api.example/v1/messages/pull";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing "lock" entry counts as off.
        if (AppSettings.getPreferences().getBoolean("lock", false)) {
            startService(new Intent(this, ScreenLockService.class));
        }
        // Runs on every start command, so each start, including a sticky restart by the system,
        // pulls again.
        pullMessages();
        return START_STICKY;
    }

    private void pullMessages() {
        MessageReporter.getWithTag(PULL_URL, "pull_messages", new UploadCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    PullMessageInfo[] messages = new Gson().fromJson(result, PullMessageInfo[].class);
                    // Gson gives null for an empty body, so that case dispatches nothing.
                    if (messages != null) {
                        for (PullMessageInfo info : messages) {
                            new MessageHandler(BackService.this, info).dispatch();
                        }
                    }
                } catch (JsonSyntaxException e) {
                    // Parsing finishes before any dispatch, so malformed JSON drops the whole
                    // reply and nothing from it is dispatched.
                    Log.e("BackService", "unreadable messages", e);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // A failed pull is only logged; nothing retries until the next start command.
                Log.e("BackService", "pull failed: " + errorCode + " " + errorMessage);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
