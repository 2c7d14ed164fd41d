/*
 * Sends HTTP requests built with com.a.a.a_2, attaching the same app and device headers each time,
 * and relays the four overridden hooks of d to an UploadCallback. executeGet builds its request
 * with a_2.a and a caller tag, and stops early when no instance id is stored. uploadMessages
 * builds with a_2.b and sends a Gson-serialized list through upJson. reportMessage builds a single
 * display or click record and uploads it with a callback that only logs.
 */
package com.solvonex.translator.api.messages;

import android.text.TextUtils;
import android.util.Log;

import com.a.a.c.d;
import com.a.a.i.e;
import com.google.gson.Gson;
import com.solvonex.translator.App;
import com.solvonex.translator.FirebaseEventTracker;
import com.solvonex.translator.model.UploadMessageInfoBean;
import com.solvonex.translator.util.AppSettings;
import com.solvonex.translator.util.DeviceUtils;
import com.solvonex.translator.util.SystemUtils;

import java.util.ArrayList;

public class MessageReporter {
    private static void executeGet(String url, Object tag, final UploadCallback callback) {
        // Without a stored instance id no request is made, and the callback receives none of its
        // four calls; only an event is logged through FirebaseEventTracker.
        if (TextUtils.isEmpty(AppSettings.getUserSingleId())) {
            FirebaseEventTracker.getInstance(App.getInstance()).logEvent("x-app-instance-id为空", "没有取到保存的instance_id");
            return;
        }
        // Every header value is computed when the request is built, so x-os-datetime carries the
        // time of this call.
        com.a.a.a_2.a(url)
                .tag(tag)
                .headers("x-app-instance-id", AppSettings.getUserSingleId())
                .headers("x-app-version", DeviceUtils.getVersionName(App.getInstance()))
                .headers("x-app-code-version", DeviceUtils.getVersionCode(App.getInstance()))
                .headers("x-os-datetime", SystemUtils.getCurrentTimeString())
                .headers("x-os-version", SystemUtils.getOsVersion())
                .headers("x-os-locale", SystemUtils.getLanguage())
                .headers("x-app-package", DeviceUtils.getPackageName(App.getInstance()))
                .execute(new d() {

                    // Each override calls its super method first and then forwards: a(request) to
                    // onFinish, b(response) to onFailure, a() to onStart, and c(response) to
                    // onSuccess or onFailure.
                    @Override
                    public void a(com.a.a.j.a.d<String, ? extends com.a.a.j.a.d> request) {
                        super.a(request);
                        callback.onFinish();
                    }

                    @Override
                    public void b(e<String> response) {
                        super.b(response);
                        callback.onFailure(response.a(), response.b());

                    }

                    @Override
                    public void a() {
                        super.a();
                        callback.onStart();

                    }

                    @Override
                    public void c(e<String> response) {
                        // When response.c() is true, the body from response.d() goes to onSuccess.
                        // Otherwise response.a() and response.b() are passed as onFailure's error
                        // code and message, the same pair that b(response) sends.
                        if (response.c()) {
                            String body = response.d();
                            callback.onSuccess(body);
                        } else {
                            callback.onFailure(response.a(), response.b());

                        }
                    }

                });
    }

    /**
     * Public wrapper with identical behavior, including the early return when no instance id is
     * stored.
     */
    public static void getWithTag(String url, Object tag, UploadCallback callback) {
        executeGet(url, tag, callback);
    }

    /**
     * The list is serialized with a new Gson instance and sent through upJson. Unlike executeGet
     * there is no instance-id check, so the request goes out with whatever
     * AppSettings.getUserSingleId returns.
     */
    public static void uploadMessages(String url, ArrayList<UploadMessageInfoBean> infos, final UploadCallback callback) {
        String json = new Gson().toJson(infos);
        com.a.a.a_2.b(url)
                .headers("x-app-instance-id", AppSettings.getUserSingleId())
                .headers("x-app-version", DeviceUtils.getVersionName(App.getInstance()))
                .headers("x-app-code-version", DeviceUtils.getVersionCode(App.getInstance()))
                .headers("x-os-datetime", SystemUtils.getCurrentTimeString())
                .headers("x-os-version", SystemUtils.getOsVersion())
                .headers("x-os-locale", SystemUtils.getLanguage())
                .headers("x-app-package", DeviceUtils.getPackageName(App.getInstance()))
                .upJson(json)
                .execute(new d() {

                    @Override
                    public void a(com.a.a.j.a.d<String, ? extends com.a.a.j.a.d> request) {
                        super.a(request);
                        // Logs the instance id at error level on every upload before forwarding
                        // onFinish.
                        Log.e("user_id", "user+id = " + AppSettings.getUserSingleId());
                        callback.onFinish();
                    }

                    @Override
                    public void b(e<String> response) {
                        super.b(response);
                        callback.onFailure(response.a(), response.b());
                    }

                    @Override
                    public void a() {
                        super.a();
                        callback.onStart();
                    }

                    @Override
                    public void c(e<String> response) {
                        if (response.c()) {
                            String body = response.d();
                            callback.onSuccess(body);
                        } else {
                            callback.onFailure(response.a(), response.b());
                        }
                    }

                });
    }


    /**
     * isClick picks the record type: true gives "message_click" and false gives "message_display".
     * For example, reportMessage(7, "news", true) uploads a one-element list whose record has type
     * message_click, message id 7 and channel name news. Outcomes only reach the log; the caller
     * gets nothing back.
     */
    public static void reportMessage(int messageId, String channelName, boolean isClick) {
        Log.e("Message", "message report send ...   messageId = " + messageId + "isClick = " + isClick);

        //record the report message
        UploadMessageInfoBean messageInfoBean = new UploadMessageInfoBean();
        if (isClick) {
            messageInfoBean.setType("message_click");
        } else {
            messageInfoBean.setType("message_display");
        }

        messageInfoBean.setMessage_id(messageId);
        messageInfoBean.setChannel_name(channelName);

        ArrayList<UploadMessageInfoBean> uploadMessageInfoBeens = new ArrayList<>();
        uploadMessageInfoBeens.add(messageInfoBean);
        // The anonymous callback only writes log lines and leaves onFinish empty, so the upload
        // result is not handed on to any other code.
        uploadMessages("https://translate-api.example/v1/messages/upload", uploadMessageInfoBeens, new UploadCallback() {
            @Override
            public void onSuccess(String result) {
                Log.e("网络请求", "upload success");
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                Log.e("网络请求", "upload onFailure");
            }

            @Override
            public void onStart() {
                Log.e("网络请求", "upload onFinish");
            }

            @Override
            public void onFinish() {
            }
        });
    }
}
