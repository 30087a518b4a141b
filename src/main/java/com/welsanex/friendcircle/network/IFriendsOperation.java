package com.welsanex.friendcircle.network;

import com.welsanex.friendcircle.bean.CommentInfo;
import com.welsanex.friendcircle.bean.DeleteMessageInfo;
import com.welsanex.friendcircle.bean.LikeInfo;
import com.welsanex.friendcircle.bean.MessageInfo;
import com.welsanex.friendcircle.bean.PublishResult;
import com.welsanex.friendcircle.bean.QueryLinkInfo;
import com.welsanex.friendcircle.bean.QueryLinkInfoResult;
import com.welsanex.friendcircle.bean.Result;
import com.welsanex.friendcircle.bean.SetCoverInfo;
import com.welsanex.friendcircle.bean.SetSignatureInfo;

import com.squareup.okhttp.RequestBody;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 朋友圈操作相关
 */
public interface IFriendsOperation {
    /**
     * This is the prefix of every operation endpoint below. As an interface field it is implicitly
     * static and final, which lets it appear in annotation values. Most operations POST a request
     * object as the body and return Result. The publish calls return PublishResult, and
     * DeleteComment sends its id in the URL with GET. Renaming a Java method does not change the
     * endpoint it calls; only the annotation path decides that.
     */
    public static String moduleName = "/Friends/FriendsOperation.svc";

    /**
     * 发布文字
     * @param messageInfo
     * @return
     */
    @POST(moduleName + "/PublishText")
    Call<PublishResult> PublishText(@Body MessageInfo messageInfo);

    /**
     * 发布链接
     * @param messageInfo
     * @return
     */
    @POST(moduleName + "/PublishLink")
    Call<PublishResult> PublishLink(@Body MessageInfo messageInfo);

    /**
     * 发布图片
     * @param messageInfo
     * @return
     */
    @POST(moduleName + "/PublishImages")
    Call<PublishResult> PublishImages(@Body MessageInfo messageInfo);

    /**
     * 点赞
     * @param likeInfo
     * @return
     */
    @POST(moduleName + "/Like")
    Call<Result> Like(@Body LikeInfo likeInfo);

    /**
     * 取消点赞
     * @param likeInfo
     * @return
     */
    @POST(moduleName + "/CancelLike")
    Call<Result> CancelLike(@Body LikeInfo likeInfo);

    /**
     * 添加评论
     * @param commentInfo
     * @return
     */
    @POST(moduleName + "/AddComment")
    Call<Result> AddComment(@Body CommentInfo commentInfo);

    /**
     * 删除评论
     * @param commentId
     * @return
     */
    @GET(moduleName + "/DeleteComment/{commentId}")
    Call<Result> DeleteComment(@Path("commentId") String commentId);

    /***
     * 上传图片
     * @param account
     * @param mediaId
     * @param file the picture's bytes, as the request's body (a JPEG, as the screens upload it)
     * @return
     */
    @POST(moduleName + "/UploadImage/{account}/{mediaId}")
    Call<Result> UploadImage(@Path("account") String account,
                                  @Path("mediaId") String mediaId,
                                  @Body RequestBody file);

    /**
     * 设置封面图
     * @param setCoverInfo
     * @return
     */
    @POST(moduleName + "/SetCoverImage")
    Call<Result> SetCoverImage(@Body SetCoverInfo setCoverInfo);

    /**
     * 获取链接信息
     * @param queryLinkInfo
     * @return
     */
    @POST(moduleName + "/QueryLinkInfo")
    Call<QueryLinkInfoResult> QueryLinkInfo(@Body QueryLinkInfo queryLinkInfo);

    /**
     * 设置个性签名
     * @param setSignatureInfo
     * @return
     */
    @POST(moduleName + "/SetSignature")
    Call<Result> SetSignature(@Body SetSignatureInfo setSignatureInfo);

    /**
     * 删除消息
     * @param deleteMessageInfo
     * @return
     */
    @POST(moduleName + "/DeleteMessage")
    Call<Result> DeleteMessage(@Body DeleteMessageInfo deleteMessageInfo);
}
