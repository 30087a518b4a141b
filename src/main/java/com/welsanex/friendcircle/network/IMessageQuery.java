/*
 * Declares the feed-query endpoints as a Retrofit interface: a user's own messages, friends'
 * messages, one message's detail, its comments, and an account's personal info. All queries but
 * the personal-info lookup are POSTs carrying a request object in the body, and that lookup is a
 * GET with the account in the path. GetComments takes the same GetMessagesInfo type as the two
 * list queries.
 */
package com.welsanex.friendcircle.network;

import com.welsanex.friendcircle.bean.GetCommentsResult;
import com.welsanex.friendcircle.bean.GetMessageInfo;
import com.welsanex.friendcircle.bean.GetMessageResult;
import com.welsanex.friendcircle.bean.GetMessagesInfo;
import com.welsanex.friendcircle.bean.GetMessagesResult;
import com.welsanex.friendcircle.bean.GetPersonalInfoResult;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface IMessageQuery {
    /**
     * Implicitly static final, which lets the annotations below use it as a constant; each path
     * appends to it, e.g. /Friends/MessageQuery.svc/GetMessages.
     */
    public static String ModuleName = "/Friends/MessageQuery.svc";

    /**
     * 获取用户消息
     * @param getUserMessagesInfo
     * @return
     */
    @POST(ModuleName + "/GetUserMessages")
    Call<GetMessagesResult> GetUserMessages(@Body GetMessagesInfo getUserMessagesInfo);

    /**
     * 获取信息。
     * @param account
     * @return
     */
    @GET(ModuleName + "/GetPersonalInfo/{account}")
    Call<GetPersonalInfoResult> GetPersonalInfo(@Path("account") String account);

    /**
     * 获取消息（好友动态）
     * @param getMessagesInfo
     * @return
     */
    @POST(ModuleName + "/GetMessages")
    Call<GetMessagesResult> GetMessages(@Body GetMessagesInfo getMessagesInfo);

    /**
     * 获取动态信息
     * @param getMessageInfo
     * @return
     */
    @POST(ModuleName + "/GetMessageDetail")
    Call<GetMessageResult> GetMessageDetail(@Body GetMessageInfo getMessageInfo);

    /**
     * 获取评论
     * @param getMessageInfo
     * @return
     */
    @POST(ModuleName + "/GetComments")
    Call<GetCommentsResult> GetComments(@Body GetMessagesInfo getMessageInfo);
}
