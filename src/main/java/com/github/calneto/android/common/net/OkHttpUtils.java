/*
 * Posts URL-encoded forms over one OkHttp client that every caller shares, with 15 seconds to
 * connect and 30 to read. Sharing the client lets requests reuse its connection pool and threads.
 * Calls block until the answer arrives, so they belong on a worker thread.
 */
package com.github.calneto.android.common.net;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One shared OkHttp client for blocking form posts.
 */
public class OkHttpUtils {

    private static final OkHttpUtils instance = new OkHttpUtils();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static OkHttpUtils getInstance() {
        return instance;
    }

    public String syncPostForm(String url) throws IOException {
        return syncPostForm(url, null);
    }

    /**
     * POSTs params (none when null) as a form to url and returns the body of a 2xx answer.
     */
    public String syncPostForm(String url, Map<String, String> params) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        // The try-with-resources closes the response even when the status check throws, which
        // hands its connection back to the pool.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // A non-2xx status becomes an IOException, for example "HTTP 404 for " followed by
                // the url, so callers handle it like a network failure.
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            // The whole body is read into memory as one string.
            return response.body().string();
        }
    }
}
