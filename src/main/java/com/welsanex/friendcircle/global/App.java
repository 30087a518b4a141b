/*
 * Holds process-wide networking state: initialize sets up image loading, the temp directory and
 * one OkHttpClient, and the getters lazily build a single Retrofit instance over that client and
 * cache one proxy per service interface on it. The base URL and the root URLs built from it are
 * read from the friend-circle config entry once and then kept in static fields. cleanRetrofit
 * drops every cached value except the HTTP client, so the next getter call rereads the configured
 * URL and rebuilds everything from it.
 */
package com.welsanex.friendcircle.global;

import android.content.Context;

import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.util.UrlUtility;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.welsanex.friendcircle.network.IFriendsGroup;
import com.welsanex.friendcircle.network.IFriendsOperation;
import com.welsanex.friendcircle.network.IMessageQuery;
import com.welsanex.friendcircle.network.LoggingInterceptor;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class App {

    static OkHttpClient okHttpClient;

    /**
     * app allocation and resource initialization
     */
    public static void initialize(Context context) {
        Fresco.initialize(context);
        // Creates the temp directory that CommonUtil.getThumbImagePath writes into; mkdirs also
        // creates any missing parent directories.
        File tempDir = new File(Constants.TempPath.TempDirPath);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }

        // The client is built only here and getRetrofit hands it to the builder, so initialize
        // must run before the first getter call for requests to retry on connection failure and
        // pass through the logging interceptor.
        okHttpClient = new OkHttpClient();
        okHttpClient.setRetryOnConnectionFailure(true);
        okHttpClient.interceptors().add(new LoggingInterceptor());
    }

    static IFriendsOperation friendsOperation;

    public static IFriendsOperation getFriendsOperation() {
        if (friendsOperation == null) {
            friendsOperation = getRetrofit()
                    .create(IFriendsOperation.class);
        }
        return friendsOperation;
    }

    static IMessageQuery messageQuery;

    public static IMessageQuery getMessageQuery() {
        if (messageQuery == null) {
            messageQuery = getRetrofit()
                    .create(IMessageQuery.class);
        }
        return messageQuery;
    }

    static IFriendsGroup friendsGroup;

    public static IFriendsGroup getIFriendGroup() {
        if (friendsGroup == null) {
            friendsGroup = getRetrofit().create(IFriendsGroup.class);
        }
        return friendsGroup;
    }

    private static Retrofit retrofit;

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            // The base URL is the config value after variable substitution; all service proxies
            // share this one base.
            String fcUrl = UrlUtility.HandleVariables(ClientConfigDao.FriendCircleUrl.get());

            retrofit = new Retrofit.Builder()
                    .baseUrl(fcUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    .build();

            // Records the base the Retrofit instance was built with, so the root URL getters below
            // build on the same value.
            g_CurrentServiceIp = fcUrl;
        }
        return retrofit;
    }

    private static String g_CurrentServiceIp;

    private static String CurrentServiceIp() {
        if (g_CurrentServiceIp == null) {
            g_CurrentServiceIp = UrlUtility.HandleVariables(ClientConfigDao.FriendCircleUrl.get());
        }
        return g_CurrentServiceIp;
    }

    private static String FriendOperationRootUrl;

    public static String GetFriendOperationRootUrl() {
        if (FriendOperationRootUrl == null) {
            // Appends the service path to the base, e.g. base X gives X/FriendsOperation.svc.
            FriendOperationRootUrl = String.format("%s/FriendsOperation.svc", CurrentServiceIp());
        }
        return FriendOperationRootUrl;
    }

    private static String ImageRootUrl;

    public static String GetImageRootUrl() {
        if (ImageRootUrl == null) {
            ImageRootUrl = String.format("%s/Circle/", CurrentServiceIp());
        }
        return ImageRootUrl;
    }

    /**
     * 清空缓存的Retrofit、接口实例及根地址
     */
    public static void cleanRetrofit() {
        // Nulling every cached field makes the next getter rebuild from the config value read at
        // that time; okHttpClient is not reset and is reused by the rebuilt Retrofit.
        retrofit = null;
        friendsOperation = null;
        messageQuery = null;
        friendsGroup = null;

        FriendOperationRootUrl = null;
        ImageRootUrl = null;
        g_CurrentServiceIp = null;
    }

}
