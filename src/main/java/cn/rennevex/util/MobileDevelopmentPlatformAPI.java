/*
 * Gathers static entry points that let other code, such as pages shown in the app's web screens,
 * reach native features: picking contacts, opening single, multiple and mass-message
 * conversations, sending text, dialing, sharing links, scanning codes and controlling the hosting
 * web screens. The conversation openers resolve accounts to contact ids through ContactDao, place
 * the logged-in user's id first, derive a conversation id from that list through ImManage and hand
 * it to MessageView or MassMessageView. Screens are started from the context returned by
 * Util.getContext(). The web-screen controls post to the current WebBrowseActivity's handler, with
 * arg1 choosing the target view and arg2 carrying its visibility.
 */
package cn.rennevex.util;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;

import cn.rennevex.activity.MessageListHistoryActivity;
import cn.rennevex.activity.OrganizationChoiceActivity;
import cn.rennevex.activity.WebBrowseActivity;
import cn.rennevex.activity.WebViewActivity;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.ConversationDao;
import cn.rennevex.im.ImConversation;
import cn.rennevex.im.ImManage;
import cn.rennevex.model.Contact;
import cn.rennevex.view.MassMessageView;
import cn.rennevex.view.MessageListView;
import cn.rennevex.view.MessageView;

import com.dtr.zbar.scan.CaptureActivity;
import com.welsanex.friendcircle.bean.QueryLinkInfo;
import com.welsanex.friendcircle.bean.QueryLinkInfoResult;
import com.welsanex.friendcircle.global.App;
import com.welsanex.friendcircle.global.Constants;
import com.welsanex.friendcircle.global.HttpUtil;
import com.welsanex.friendcircle.global.JsonUtil;
import com.welsanex.friendcircle.views.AddLinkContentActivity;

import im.CType;
import im.LinkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * All members are static, so callers use the class without an instance.
 */
public class MobileDevelopmentPlatformAPI {

    /**
     * 打开一个通用的选人界面
     * @param selectPersonnelImpl 选人界面的回调
     */
    public static void openUsersSelectView(final SelectPersonnelImpl selectPersonnelImpl){
        // Adapts the picker's IUsersSelected callback to SelectPersonnelImpl, passing the chosen
        // ids and names through as received.
        OrganizationChoiceActivity.startUsersActivity(new OrganizationChoiceActivity.IUsersSelected(){
            @Override
            public void selected(ArrayList<Integer> iContactids,
                                 ArrayList<String> names) {
                selectPersonnelImpl.selectPersonnelImpl(iContactids,names);
            }});
    }

    /**
     * 选人界面的回调的接口
     */
    public interface SelectPersonnelImpl{
        void selectPersonnelImpl(ArrayList<java.lang.Integer> iContactids,
                                 ArrayList<String> names);
    }

    /**
     * 打开一个单独会话界面
     * @param account 选择对方的账号
     * @return true:打开成功; false:打开失败
     */
    public static boolean openSingleConversion(String account){
        // An account with no local contact, or the logged-in user's own account, shows an alert
        // and returns false without opening a screen.
        Contact toContact = ContactDao.GetContactByAccount(account);
        if(toContact == null){
            Util.Alert("该账号不存在!", "");
            return false;
        }
        // Objects.equals keeps a null account on either side from throwing.
        if(Objects.equals(toContact.getAccount(), ClientConfigDao.GetAccount())) {
            Util.Alert("不能与自己进行会话!", "");
            return false;
        }
        // The own id is appended after the other party's ids so the loop below can move it to the
        // front.
        List<Long> CIDs = ContactDao.GetContactIdsByAccounts(new String[]{account});
        List<Long> InvitedCIDs = new ArrayList<>();
        long lastLogonContactId = ClientConfigDao.LastLogonContactId.get();
        CIDs.add(lastLogonContactId);
        // Example: the account resolves to [42] and the own id is 7, so CIDs becomes [42, 7] and
        // InvitedCIDs becomes [7, 42]. The own id is inserted at index 0 at most once, and other
        // ids keep their order.
        for (Long contactId : CIDs)
        {
            //自己的联系人编号总是放在id列表的第一位
            if (contactId == lastLogonContactId) {
                if(!InvitedCIDs.contains(contactId))
                {
                    InvitedCIDs.add(0, contactId);
                }

            }
            else
                InvitedCIDs.add(contactId);
        }
        // The id is generated from the ordered member list, so the own-first ordering above feeds
        // directly into it.
        String conversationId = ImManage.Instance().GenerateConversationId(InvitedCIDs);
        //由于此次是单聊，因此界面显示的是对方的好友名称或者是备注名称。
        MessageView.Start(conversationId, toContact.getName(), InvitedCIDs, null, CType.Single);
        return true;
    }

    /**
     * 打开一个多人会话界面
     * @param  selectCircleGuid 圈子的GUID，不能为空
     * @param conversationId 会话编号。如果该项为空或查不到对应的会话，则依据成员生成会话编号
     * @param userAccount 参与人账号
     * @param conversationName 会话名称
     */
    public static void openMultipleConversion(String selectCircleGuid,String conversationId, List<String> userAccount, String conversationName){
        // The GUID is only checked for emptiness here and is not passed on.
        if (TextUtils.isEmpty(selectCircleGuid)){
            Util.Alert("GUID不能为null!", "错误提示");
            return;
        }
        List<Long> participantIds = null;
        if (userAccount != null) {
            for (String temp : userAccount) {
                Contact toContact = ContactDao.GetContactByAccount(temp);
                // An unknown account aborts only when no conversation id was given, because a
                // stored conversation found by id can still be opened.
                if (toContact == null && TextUtils.isEmpty(conversationId)) {
                    Util.Alert("有账号不存在，创建失败!", "错误提示");
                    return;
                }
            }
            // Builds the member list the same way as openSingleConversion: the own id is appended,
            // then moved to the front once.
            List<Long> CIDs = ContactDao
                    .GetContactIdsByAccounts(userAccount.toArray(new String[userAccount.size()]));

            List<Long> InvitedCIDs = new ArrayList<>();
            long lastLogonContactId = ClientConfigDao.LastLogonContactId.get();
            CIDs.add(lastLogonContactId);
            for (Long contactId : CIDs) {
                // 自己的联系人编号总是放在id列表的第一位
                if (contactId == lastLogonContactId) {
                    if (!InvitedCIDs.contains(contactId)) {
                        InvitedCIDs.add(0, contactId);
                    }

                } else
                    InvitedCIDs.add(contactId);
            }
            // participantIds stays null when userAccount is null.
            participantIds = InvitedCIDs;
        }
        boolean isPresentation = false;
        // A stored conversation takes precedence: its id, name, participants and type replace the
        // arguments, and MessageListView's navigation is passed along.
        if (!TextUtils.isEmpty(conversationId)){
            ImConversation imConversation = ConversationDao.QueryWithId(conversationId);
            if (imConversation != null){
                isPresentation = true;
                conversationId = imConversation.Id;
                conversationName = imConversation.UsersName;
                MessageView.Start(conversationId, conversationName, imConversation.GetParticipants(),
                        MessageListView.GetMessageNavigation(), imConversation.ConversationType);
            }
        }
        // Otherwise a new id is generated from participantIds, and the screen opens as a Multiple
        // conversation under the caller's name.
        if (!isPresentation){    //如果之前没有打开过该会话
            conversationId = ImManage.Instance().GenerateConversationId(participantIds);
            MessageView.Start(conversationId, conversationName, participantIds, null, CType.Multiple);
        }
    }

    /**
     * 打开一个多人会话界面
     * @param conversationId 会话的ID编号
     */
    public static boolean openMultipleConversion(String conversationId){
        // Returns false without opening anything when no conversation is stored under the id.
        ImConversation imConversation = ConversationDao.QueryWithId(conversationId);
        if (imConversation == null){
            return false;
        }
        MessageView.Start(imConversation.Id, imConversation.UsersName, imConversation.GetParticipants(),
                MessageListView.GetMessageNavigation(), imConversation.ConversationType);
        return true;
    }


    /**
     * 发送消息给指定的人
     * @param account 账号
     * @param message 信息
     */
    public static void sendText(String account,String message){
        // An unknown account is ignored silently. Otherwise the text goes through the conversation
        // that ImManage returns for that contact id.
        Contact temp = ContactDao.GetContactByAccount(account);
        if(temp == null) {
            return;
        }

        ImManage.Instance().GetConversationByContactId(temp.getId()).SendText(message);
    }

    /**
     * 打通电话
     */
    public static void makeCall(String phoneNum){
        // Builds a tel: URI from the number, for example "tel:10086". Without the CALL_PHONE
        // permission the method returns silently, and it makes no permission request.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ phoneNum));
        if (!(ActivityCompat.checkSelfPermission(Util.getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)) {
            return ;
        }
        Util.getContext().startActivity(intent);
    }

    /**
     * 实现分享功能的公共接口函数。   分享信息到企业圈
     * @param shareTitle  分享内容的标题
     * @param shareUrl  分享内容的Url
     * @param sharePictureUrl 分享内容的图片来源路径
     */
    public static void shareToEnterpriseCircle(String shareTitle,String shareUrl,String sharePictureUrl){
        // The three values travel as the extras Url, Title and PictureUrl.
        Intent intent = new Intent(Util.getContext(), AddLinkContentActivity.class);
        intent.putExtra("Url", shareUrl);
        intent.putExtra("Title", shareTitle);
        intent.putExtra("PictureUrl", sharePictureUrl);
        Util.getContext().startActivity(intent);
    }

    /**
     * 实现分享功能的公共接口函数。   分享链接
     * @param shareTitle  分享内容的标题
     * @param shareUrl  分享内容的Url
     * @param sharePictureUrl 分享内容的图片来源路径
     */
    public static void shareToFriends(String shareTitle,final String shareUrl,String sharePictureUrl){
        // The page HTML is fetched on a new thread, off the caller's thread. The title and picture
        // arguments are not used; the shown title and picture come from the server's reply
        // instead.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String htmlContent = HttpUtil.getHtmlContent(shareUrl); // 获取链接页面的HTML
                QueryLinkInfo queryLinkInfo = new QueryLinkInfo(shareUrl, htmlContent);
                doLinkShare(queryLinkInfo); // 发送到服务器

            }
        }).start();
    }

    //查询链接信息并打开分享界面
    private static void doLinkShare(final QueryLinkInfo queryLinkInfo) {
        // Retrofit's enqueue sends the URL and HTML asynchronously, and the outcome arrives in
        // onResponse or onFailure.
        App.getFriendsOperation().QueryLinkInfo(queryLinkInfo).enqueue(new Callback<QueryLinkInfoResult>() {
            @Override
            public void onResponse(Response<QueryLinkInfoResult> response, Retrofit retrofit) {
                // An empty body or a non-success status ends quietly, with no screen opened.
                if (response.body() == null) {
                    return ;
                }
                QueryLinkInfoResult result = response.body();
                if (result.getStatus() == Constants.ResultType.Success) {
                    try {
                        // Combines the queried URL with the server's title, image URL and summary,
                        // then opens MessageListHistoryActivity with the result as the
                        // serializable extra "linkInfo".
                        LinkInfo info = new LinkInfo();
                        info.setUrl(queryLinkInfo.getUrl());
                        // A null title is taken as an empty title, so the share screen still
                        // opens.
                        info.setTitle(result.getTitle() == null ? "" : result.getTitle().trim());
                        info.setPicUrl(result.getImageUrl());
                        info.setContent(result.getSummary());
                        Intent intent = new Intent(Util.getContext(), MessageListHistoryActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("linkInfo", info);
                        intent.putExtras(bundle);
                        Util.getContext().startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(Throwable t) {
                // A network failure is only printed, and no screen opens.
                t.printStackTrace();
            }
        });
    }


    /**
     * 打开一个扫描的界面
     * @param scanBackMessageImpl 扫描之后的接口回调
     */
    public static void openScanView(final MobileDevelopmentPlatformAPI.ScanBackMessageImpl scanBackMessageImpl){
        // Adapts CaptureActivity's callback to ScanBackMessageImpl, passing the scanned text
        // through as received.
        CaptureActivity.startUsersActivity(new CaptureActivity.ScanMessage() {
            @Override
            public void getScanMessage(String message) {
                scanBackMessageImpl.getScanMessage(message);
            }
        });
    }

    /**
     * 扫描二维码之后的回调接口
     */
    public interface ScanBackMessageImpl{
        void getScanMessage(String message);
    }

    /**
     * 关闭HTML界面的函数。
     */
    public static void closePage(){
        // Closes whichever web screen is active: the WebBrowseActivity instance when one exists,
        // and WebViewActivity through its static finishActivity.
        if(WebBrowseActivity.getInstance() != null){
            WebBrowseActivity.getInstance().finish();
        }

        WebViewActivity.finishActivity();
    }

    /**
     * 隐藏或者显示HTML界面右侧的按钮。
     * @param isHidden 隐藏(true) 或者 显示(false)
     */
    public static void setRightBarButtonHidden(boolean isHidden){
        if(WebBrowseActivity.getInstance() != null){
            // The change is posted to the screen's handler, so it runs on that handler's thread.
            // This method sends arg1 1 (the title method sends 2), with arg2 as View.VISIBLE or
            // View.GONE.
            Message message = new Message();
            message.arg1 = 1;
            if (!isHidden){
                message.arg2 = View.VISIBLE;
            }else {
                message.arg2 = View.GONE;
            }
            WebBrowseActivity.getInstance().handler.sendMessage(message);
        }
    }

    //标题上面的那一排。
    /**
     * 隐藏或者显示HTML界面的标题区域。
     * @param isHidden 隐藏(true) 或者 显示(false)
     */
    public static void setTitleViewHidden(boolean isHidden){
        if(WebBrowseActivity.getInstance() != null){
            Message message = new Message();
            message.arg1 = 2;
            if (!isHidden){
                message.arg2 = View.VISIBLE;
            }else {
                message.arg2 = View.GONE;
            }
            WebBrowseActivity.getInstance().handler.sendMessage(message);
        }
        // WebViewActivity receives the same setting directly.
        WebViewActivity.getInstance().setHideTitleView(isHidden);
    }

    /**
     * 群助手界面打开
     * @param conversationdId 会话编号，传入账号列表时依据自己和群发助手重新生成
     * @param userAccount 参与人账号
     */
    public static void openMassConversionWithConversationdId(String conversationdId,List<String> userAccount){
        // Collects the distinct contact ids of the given accounts, without the own id.
        List<Long> participantIds = new ArrayList<>();
        if (userAccount != null) {
            for (String temp : userAccount) {
                Contact toContact = ContactDao.GetContactByAccount(temp);
                if (toContact == null && TextUtils.isEmpty(conversationdId)) {
                    Util.Alert("有账号不存在，创建失败!", "错误提示");
                    return;
                }
            }
            // When accounts are given, the conversation id passed in is replaced by one generated
            // from the own contact id followed by the fixed id 1005.
            List<Long> InvitedCIDs = new ArrayList<>();
            InvitedCIDs.add(0, (long) ClientConfigDao.LastLogonContactId.get());
            InvitedCIDs.add(1, 1005L);
            conversationdId = ImManage.Instance().GenerateConversationId(InvitedCIDs);
            ArrayList<Long> CIDs = ContactDao.GetContactIdsByAccounts(userAccount.toArray(new String[userAccount.size()]));
            // A null id list ends without opening the screen.
            if(CIDs == null){
                return;
            }
            // Skips repeated ids, so [5, 5, 9] becomes [5, 9].
            for (Long contactId : CIDs){
                if(participantIds.contains(contactId)){
                    continue;
                }
                participantIds.add(contactId);
            }
        }
        // With userAccount null, the given id and an empty participant list are passed on, under a
        // fixed title.
        MassMessageView.start(conversationdId, "群发助手", participantIds,
                MessageListView.GetMessageNavigation(), CType.GroupAssistant, true);
    }

    /**
     * 获取当前用户的信息，封装成类UserInfo
     * @return 当前用户信息
     */
    public static UserInfo getUserInfo(){
        UserInfo userInfo = new UserInfo();
        Contact myContact = ContactDao.getContact(ClientConfigDao.LastLogonContactId.get());
        userInfo.setAccount(myContact.getAccount());
        // The contact id is formatted as eight uppercase hex digits, and the last two digits pick
        // the subdirectory. For example, id 300 gives 0000012C, directory 2C and the relative path
        // <enterprise>/headfile/2C/0000012C_480, which Util.getPathAtDocuments resolves.
        String picId = String.format("%08X", myContact.getId());
        String strDir = picId.substring(6, 8);
        String headFileName = String.format("%s/%s/%s/%s_%d", ClientConfigDao.getCurrentEnterprise(), "headfile", strDir, picId, 480);
        userInfo.setHeadImageUrl(Util.getPathAtDocuments(headFileName));
        // The id is reported as the decimal form of the logged-in contact id.
        userInfo.setId(String.format("%d", ClientConfigDao.LastLogonContactId.get()));
        userInfo.setName(myContact.getName());
        return userInfo;
    }

    /**
     * Serializes the holder with JsonUtil's shared Gson, producing
     * {"cordovaJsPath":"/android_asset/cordova.js"}.
     */
    public static String getCodovaPath(){
        CordovaJsPath cordovaJsPath = new CordovaJsPath();
        cordovaJsPath.setCordovaJsPath("/android_asset/cordova.js");
        return JsonUtil.getGson().toJson(cordovaJsPath,CordovaJsPath.class);
    }

    /**
     * Filled in by getUserInfo. The id is the contact id as a decimal string, and headImageUrl is
     * the resolved head-image path.
     */
    public static class UserInfo{
        private String headImageUrl;//:"头像文件的绝对路径",
        private String name;//:"姓名",
        private String account;//:"账号",
        private String id;//:"contactId"

        public String getHeadImageUrl() {
            return headImageUrl;
        }

        public void setHeadImageUrl(String headImageUrl) {
            this.headImageUrl = headImageUrl;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * Single-field holder whose field name becomes the JSON key in getCodovaPath.
     */
    public static class CordovaJsPath{
        private String cordovaJsPath;

        public String getCordovaJsPath() {
            return cordovaJsPath;
        }

        public void setCordovaJsPath(String cordovaJsPath) {
            this.cordovaJsPath = cordovaJsPath;
        }
    }

    /**
     * Reads one byte at a time until read returns -1, then returns everything read. Only the
     * internal buffer is closed; the input stream is left to the caller.
     */
    private static byte[] InputStreamToByte(InputStream is) throws IOException {
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        int ch;
        while ((ch = is.read()) != -1) {
            bytestream.write(ch);
        }
        byte imgdata[] = bytestream.toByteArray();
        bytestream.close();
        return imgdata;
    }

    /**
     * 打开HTML界面
     * @param url HTML地址
     */
    public static void openWebBrowserWithUrl(String url){
        // Opens WebBrowseActivity with the url extra and titleView set to true.
        Intent intent = new Intent(Util.getContext(),WebBrowseActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("titleView",true);
        Util.getContext().startActivity(intent);
    }

    /**
     * 打开一个HTML界面
     * @param url HTML地址
     */
    public static void openWebviewActivityWithUrl(String url){
        // WebViewActivity receives only the url extra.
        Intent intent = new Intent(Util.getContext(),WebViewActivity.class);
        intent.putExtra("url",url);
        Util.getContext().startActivity(intent);
    }
}
