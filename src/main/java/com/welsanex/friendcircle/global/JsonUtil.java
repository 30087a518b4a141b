package com.welsanex.friendcircle.global;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The one Gson of the app, for the friend circle's bodies and the JSON the app keeps or hands to web pages.
 * Field names are the JSON names; nulls are left out; characters such as '<' and '=' are written as they
 * are, since the text is also put into javascript: calls and stored settings.
 */
public class JsonUtil {
    private static Gson gson;

    public static synchronized Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().disableHtmlEscaping().create();
        }
        return gson;
    }
}
