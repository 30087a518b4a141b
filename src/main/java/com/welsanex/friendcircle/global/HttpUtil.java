/*
 * Fetches a URL with a GET through HttpClient and returns the response body as a string, or an
 * empty string when any exception occurs; the HTTP status is not inspected, so error bodies come
 * back as text too.
 */
package com.welsanex.friendcircle.global;

import com.welsanex.friendcircle.network.HttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public class HttpUtil {

    public static String getHtmlContent(String url) {

        String resultData = "";

        try {
            Request request = new Request.Builder().url(url).build();
            Response response = HttpClient.execute(request);

            resultData = response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultData;
    }

}
