/*
 * Lazily builds one shared OkHttp client with a 10-second connect timeout and sends requests
 * through it, either blocking the calling thread via execute or asynchronously via enqueue, which
 * reports the outcome to the given callback.
 */
package com.welsanex.friendcircle.network;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class HttpClient {
    private static OkHttpClient okHttpClient;

    static OkHttpClient getClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
            // Only the connect timeout is set; read and write timeouts keep OkHttp's defaults.
            okHttpClient.setConnectTimeout(10, TimeUnit.SECONDS);
        }

        return okHttpClient;
    }

    public static Response execute(Request request) throws IOException {
        return getClient().newCall(request).execute();
    }

    public static void enqueue(Request request, Callback callback) {
        getClient().newCall(request).enqueue(callback);
    }
}
