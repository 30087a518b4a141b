/*
 * An OkHttp interceptor that forwards each request unchanged and returns its response, logging
 * nothing.
 */
package com.welsanex.friendcircle.network;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class LoggingInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        //这个chain里面包含了request和response，所以你要什么都可以从这里拿
        Request request = chain.request();
        // Passes the request to the next interceptor or the network.
        return chain.proceed(request);
    }
}
