// Stand-in for OkGo's StringCallback (named as the tree calls it): the body as text.
package com.a.a.c;

import java.io.IOException;

public abstract class d extends AbsCallback<String> {
    @Override
    public String convert(okhttp3.Response response) throws IOException {
        return response.body() == null ? null : response.body().string();
    }
}
