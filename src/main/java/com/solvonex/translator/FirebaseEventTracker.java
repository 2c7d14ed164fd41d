/*
 * Sends events to FirebaseAnalytics through one shared instance whose analytics object is created
 * on first use. Each logging overload turns the event name, and any parameter name, into a form
 * made only of letters, digits and underscores, up to 40 characters long. String values are cut to
 * 100 characters before logging. The public logEvent methods hand off to these overloads.
 * fetchRemoteConfig passes a task's String result to a ValueCallback, and passes "" if the task
 * fails.
 */
package com.solvonex.translator;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.b.c;
import com.google.android.gms.b.f;
import com.google.android.gms.b.g;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseEventTracker extends com.bestgo.adsplugin.ads.a.b_2 {
    private static FirebaseEventTracker instance;
    private Context context;
    public FirebaseEventTracker(Context context) {
        this.context = context;
    }

    public static FirebaseEventTracker getInstance(Context context) {
        if(instance == null) {
            instance = new FirebaseEventTracker(context);
        }

        return instance;
    }

    private FirebaseAnalytics analytics;

    /**
     * A failure while creating the analytics object is swallowed and leaves the field null, so a
     * later call tries again.
     */
    private FirebaseAnalytics getAnalytics() {
        if(analytics == null) {
            try {
                analytics = FirebaseAnalytics.getInstance(context);
            } catch (Exception e) {
            }
        }

        return analytics;
    }

    @Override
    public void a(String eventName, String action) {
        // Goes through the static instance, not this, so every call logs through the shared
        // analytics object.
        FirebaseAnalytics fba = instance.getAnalytics();
        Bundle bundle = new Bundle();
        bundle.putString("action", truncateValue(action));
        fba.a(sanitizeEventName(eventName), bundle);
    }

    @Override
    public void a(String eventName, String param, String paramValue) {
        FirebaseAnalytics fba = instance.getAnalytics();
        Bundle bundle = new Bundle();
        bundle.putString(sanitizeEventName(param), truncateValue(paramValue));
        fba.a(sanitizeEventName(eventName), bundle);
    }

    @Override
    public void a(String eventName, String param, long value) {
        FirebaseAnalytics fba = instance.getAnalytics();
        Bundle bundle = new Bundle();
        bundle.putLong(sanitizeEventName(param), value);
        fba.a(sanitizeEventName(eventName), bundle);
    }

    @Override
    public void a(String eventName, Bundle bundle) {
        FirebaseAnalytics fba = instance.getAnalytics();
        fba.a(sanitizeEventName(eventName), bundle);
    }

    /**
     * Null, empty and short values are returned unchanged. A 150-character value becomes its first
     * 100 characters.
     */
    private String truncateValue(String paramValue) {
        if(!TextUtils.isEmpty(paramValue) && paramValue.length() > 100) {
            return paramValue.substring(0, 100);
        } else{
            return paramValue;
        }
    }

    /**
     * Worked example: "1st-event" starts with a digit, so it becomes "K1st-event", then
     * "K1st_event". The "K" is added before the cut, so the result is at most 40 characters.
     * Character.isLetter accepts CJK letters, so "维度_系统_8" comes out unchanged.
     */
    private String sanitizeEventName(String eventName) {
        if(!TextUtils.isEmpty(eventName)) {
            //必须以字母开头，若不是字母，则在开头加"K"
            if(!Character.isLetter(eventName.charAt(0))) {
                eventName = "K" + eventName;
            }

            //长度限制40
            if(eventName.length() > 40) {
                eventName = eventName.substring(0, 40);
            }

            //只能含有字母、数字、下划线，如果包含其他字符，使用下划线替换
            for (int i = 0; i < eventName.length(); i++) {
                if(!Character.isLetterOrDigit(eventName.charAt(i)) && !(eventName.charAt(i) == '_')) {
                    // replace swaps every occurrence of that character at once, so later positions
                    // are already underscores when the loop reaches them.
                    eventName = eventName.replace(eventName.charAt(i), '_');
                }
            }
        }

        return eventName;
    }

    @Override
    public void b(String key, String value) {
        FirebaseAnalytics fba = instance.getAnalytics();
        fba.a(key, value);
    }

    public void logEvent(String eventName, String action) {
        a(eventName, action);
    }

    public void logEventWithParam(String eventName, String param, String paramValue) {
        a(eventName, param, paramValue);
    }

    public void logEventWithLong(String eventName, String param, long value) {
        a(eventName, param, value);
    }

    public void fetchRemoteConfig(final ValueCallback callback) {
        instance.getAnalytics().a().a(new c<String>() {
                    @Override
                    public void a(@NonNull g<String> task) {
                        // A null callback means the result is dropped. If the task failed, d()
                        // throws f and the callback receives "" in place of a value.
                        if(callback != null) {
                            try {
                                String value = task.d();
                                callback.onResult(value);
                            } catch (f e) {
                                callback.onResult("");
                            }
                        }
                    }
                });
    }

    public interface ValueCallback {
        void onResult(String value);
    }
}
