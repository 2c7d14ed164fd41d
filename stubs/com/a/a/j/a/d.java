// Stand-in for OkGo's request base class (named as the tree calls it): headers, a tag, and an
// asynchronous execute whose callbacks are delivered on the main looper, as OkGo does.
package com.a.a.j.a;

import android.os.Handler;
import android.os.Looper;

import com.a.a.a_2;
import com.a.a.i.e;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class d<T, R extends d> {
    protected final String url;
    protected final Map<String, String> headers = new LinkedHashMap<>();
    protected Object tag;

    protected d(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** The body to send, or null for a GET. */
    protected abstract RequestBody body();

    /**
     * Sends the request. The callback hears a(request) when it starts, then c(response) for a
     * 2xx answer or b(response) for anything else, then a() when it is over.
     * (c.d's overrides take d<String, ...>: T is String for them.)
     */
    @SuppressWarnings("unchecked")
    public void execute(final com.a.a.c.AbsCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        Request.Builder builder = new Request.Builder().url(a_2.route(url)).tag(tag);
        for (Map.Entry<String, String> h : headers.entrySet()) {
            // Transfer-Encoding headers are dropped here, while OkGo passes on every header it is
            // given.
            if (!"Transfer-Encoding".equalsIgnoreCase(h.getKey())) builder.header(h.getKey(), h.getValue());
        }
        RequestBody body = body();
        // Only GET or POST is sent, chosen by whether body() is null. A PostRequest always has a
        // body, even an empty one, so it is always POST. OkGo uses each request type's own method.
        builder.method(body == null ? "GET" : "POST", body);
        final d<T, ?> self = this;
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.a(self);
            }
        });
        a_2.a().client().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException ex) {
                deliver(main, callback, new e<T>(null, -1, ex.toString(), null, ex));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    T body = response.isSuccessful() ? callback.convert(response) : null;
                    deliver(main, callback, new e<T>(body, response.code(), response.message(), response, null));
                } catch (IOException ex) {
                    deliver(main, callback, new e<T>(null, response.code(), ex.toString(), response, ex));
                }
            }
        });
    }

    private static <T> void deliver(Handler main, final com.a.a.c.AbsCallback<T> callback, final e<T> response) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (response.c()) {
                    callback.c(response);
                } else {
                    callback.b(response);
                }
                callback.a();
            }
        });
    }
}
