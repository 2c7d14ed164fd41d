// Stand-in for OkGo's Response (named as the tree calls it).
package com.a.a.i;

public class e<T> {
    private final T body;
    private final int code;
    private final String message;
    private final okhttp3.Response raw;
    private final Throwable exception;

    public e(T body, int code, String message, okhttp3.Response raw, Throwable exception) {
        this.body = body;
        this.code = code;
        this.message = message;
        this.raw = raw;
        this.exception = exception;
    }

    /** The body. */
    public T d() {
        return body;
    }

    /** The HTTP status code, -1 when no answer came. */
    public int a() {
        return code;
    }

    /** The status message. */
    public String b() {
        return message;
    }

    /** True for a 2xx answer. */
    public boolean c() {
        return exception == null && code >= 200 && code < 300;
    }

    /** The raw answer. */
    public okhttp3.Response g() {
        return raw;
    }
}
