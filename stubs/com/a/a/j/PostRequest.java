// Stand-in for OkGo's POST request: a JSON body (upJson) or a file sent as the raw body with the
// request's Content-type header (params_2).
package com.a.a.j;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostRequest<T> extends com.a.a.j.a.d<T, PostRequest<T>> {
    private RequestBody body;

    public PostRequest(String url) {
        super(url);
    }

    /** Sends the file as the body. */
    public PostRequest<T> params_2(String key, File file) {
        // The key is ignored and the file becomes the whole body, unlike OkGo's params(key, file),
        // which sends a multipart form part under that key.
        String type = headers.containsKey("Content-type") ? headers.get("Content-type") : "application/octet-stream";
        body = RequestBody.create(MediaType.parse(type), file);
        return this;
    }

    /** Sends the JSON text as the body. */
    public PostRequest<T> upJson(String json) {
        body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return this;
    }

    @Override
    protected RequestBody body() {
        return body == null ? RequestBody.create(null, new byte[0]) : body;
    }
}
