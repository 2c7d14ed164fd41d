// Stand-in for OkGo's AbsCallback: how an answer is read, and the
// events of one request.
package com.a.a.c;

import com.a.a.i.e;

import java.io.IOException;

public abstract class AbsCallback<T> {
    /** Reads the answer's body. */
    public abstract T convert(okhttp3.Response response) throws IOException;

    /** The request starts. */
    public void a(com.a.a.j.a.d<T, ? extends com.a.a.j.a.d> request) {
    }

    /** A 2xx answer. */
    public abstract void c(e<T> response);

    /** A failure: no answer, or one that is not 2xx. */
    public void b(e<T> response) {
    }

    /** The request is over. */
    public void a() {
    }
}
