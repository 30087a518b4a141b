/*
 * Groups shared constants as nested interfaces, whose fields are implicitly public static final:
 * server result codes, content types for OkHttp request bodies, the temp directory, message type
 * strings, handler message codes and service root URLs. TempPath and Url are computed once, when
 * each nested interface is first initialized, so later changes to external storage or the
 * configured URL, including App.cleanRetrofit, do not update them.
 */
package com.welsanex.friendcircle.global;

import android.os.Environment;

import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.util.UrlUtility;

import com.squareup.okhttp.MediaType;

/**
 * 所有静态常量的总类，本质是一个接口
 */
public interface Constants {

    /**
     * Result codes numbered 0 through 11; only Success is zero.
     */
    interface ResultType {
        int Success = 0;
        int ApiNotGranted = 1;
        int WrongParameter = 2;
        int ImageTooBig = 3;
        int UserNotExists = 4;
        int DepartemntNotExist = 5;
        int PasswordError = 6;
        int RoleNotExist = 7;
        int InternalError = 8;
        int OpenLinkFail = 9;
        int ArticleNotExist = 10;
        int GroupNotExist = 11;
    }

    interface ContentType {
        MediaType JSON = MediaType
                .parse("application/json; charset=utf-8");

        MediaType JPEG = MediaType.parse("image/jpeg");
    }

    interface TempPath {
        String TempDirPath = Environment.getExternalStorageDirectory().getPath() + "/.LepuTemp";
    }

    interface MessageType {
        String TEXT = "Text";
        String IMAGE = "Image";
        String LINK = "Link";
    }

    /**
     * The same strings as MessageType plus New.
     */
    interface MessageItemType {
        String MESSAGE_TYPE_NEW = "New";
        String MESSAGE_TYPE_TEXT = "Text";
        String MESSAGE_TYPE_IMAGE = "Image";
        String MESSAGE_TYPE_LINK = "Link";
    }

    interface HandlerCode {
        int INITIAL = 1;
        int FAIL = 2;
        int REFRESH = 3;
        int MORE = 4;
    }

    interface Url {
        /**
         * Read from config when Url is first initialized; App keeps its own copies, which
         * cleanRetrofit can reset.
         */
        String currentServiceIp = UrlUtility.HandleVariables(ClientConfigDao.FriendCircleUrl.get());

        String FriendOperationRootUrl = String.format("%s/Friends/FriendsOperation.svc", currentServiceIp);
        String MessageQueryRootUrl = String.format("%s/Friends/MessageQuery.svc", currentServiceIp);
        String ImageRootUrl = String.format("%s/Circle/", currentServiceIp);

        String FriendGroupRootUrl = String.format("%s/Friends/FriendGroup.svc", currentServiceIp);
    }

}
