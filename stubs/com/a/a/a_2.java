// Stand-in for the OkGo HTTP client (its entry class, named as the tree calls it). A small working
// replacement that hands every request on to OkHttp. When the environment variable
// TRANSLATOR_API_BASE is set (e.g. http://127.0.0.1:8765), "https://HOST/PATH?Q" is sent to
// "$TRANSLATOR_API_BASE/HOST/PATH?Q"; unset, requests go where the code says. A JVM system
// property of the same name is read when the variable is unset (tests that run the replacement
// server in their own JVM set it).
package com.a.a;

import android.app.Application;

import com.a.a.j.GetRequest;
import com.a.a.j.PostRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();
    private Application application;

    /** The client, set up once. */
    public static a_2 a() {
        return INSTANCE;
    }

    /** A GET request to url. */
    public static GetRequest<String> a(String url) {
        return new GetRequest<>(url);
    }

    /** A POST request to url. */
    public static PostRequest<String> b(String url) {
        return new PostRequest<>(url);
    }

    /** Initialises the client with the application. */
    public a_2 a(Application app) {
        this.application = app;
        return this;
    }

    /** Cancels every request made with this tag. */
    public void a(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag != null && tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag != null && tag.equals(call.request().tag())) call.cancel();
        }
    }

    /** Cancels every request. */
    public void j() {
        client.dispatcher().cancelAll();
    }

    public OkHttpClient client() {
        return client;
    }

    /** The URL a request really goes to: rewritten onto TRANSLATOR_API_BASE when it is set. */
    public static String route(String url) {
        String base = System.getenv("TRANSLATOR_API_BASE");
        if (base == null || base.isEmpty()) base = System.getProperty("TRANSLATOR_API_BASE");
        if (base == null || base.isEmpty()) return url;
        int scheme = url.indexOf("://");
        String rest = scheme < 0 ? url : url.substring(scheme + 3);
        return base.replaceAll("/+$", "") + "/" + rest;
    }
}
