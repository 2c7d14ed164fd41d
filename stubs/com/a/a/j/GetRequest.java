// Stand-in for OkGo's GET request.
package com.a.a.j;

import okhttp3.RequestBody;

public class GetRequest<T> extends com.a.a.j.a.d<T, GetRequest<T>> {
    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected RequestBody body() {
        return null;
    }
}
