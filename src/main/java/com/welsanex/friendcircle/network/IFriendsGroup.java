/*
 * Declares the friend-group endpoints as a Retrofit interface: listing an account's groups,
 * fetching one group's members, and creating, modifying or deleting a group. Retrofit supplies the
 * implementation, and each method returns a Call that is run once, synchronously or queued. Create
 * and modify send a GroupInfo as the request body, while the lookups and the delete put the
 * account or group id in the URL path.
 */
package com.welsanex.friendcircle.network;

import com.welsanex.friendcircle.bean.GetGroupResult;
import com.welsanex.friendcircle.bean.GetGroupsResult;
import com.welsanex.friendcircle.bean.GroupInfo;
import com.welsanex.friendcircle.bean.Result;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 好友分组相关的网络操作
 */
public interface IFriendsGroup {
    /**
     * Interface fields are implicitly static final, so this prefix is a compile-time constant the
     * annotations can join into each path, e.g. /Friends/FriendGroup.svc/CreateGroup.
     */
    public static String moduleName = "/Friends/FriendGroup.svc";

    /**
     * 获取当前用户的分组信息
     * @param account
     * @return
     */
    @GET(moduleName + "/GetGroups/{account}")
    public Call<GetGroupsResult> GetGroups(@Path("account") String account);

    /**
     * 获取指定分组的成员信息
     * @param groupId
     * @return
     */
    @GET(moduleName + "/GetGroupDetail/{groupId}")
    public Call<GetGroupResult> GetGroupDetail(@Path("groupId") String groupId);

    /**
     * 创建分组
     * @param groupInfo
     * @return
     */
    @POST(moduleName + "/CreateGroup")
    public Call<Result> CreateGroup(@Body GroupInfo groupInfo);

    /**
     * 修改分组
     * @param groupInfo
     * @return
     */
    @POST(moduleName + "/ModifyGroup")
    public Call<Result> ModifyGroup(@Body GroupInfo groupInfo);

    /**
     * 删除分组
     * @param groupId
     * @return
     */
    @GET(moduleName + "/DeletGroup/{groupId}")
    public Call<Result> DeletGroup(@Path("groupId") String groupId);
}
