/*
 * Exposes configuration values pushed from the server as static ServerStringProperty fields, each
 * bound to one key string. When the class is first loaded, every property reads its key through
 * GetConfigStringRaw, which asks ManageConfigDao for the stored string with an empty default. Each
 * property also registers a listener on UiEventManager.Login, so its cached value is re-read after
 * each Login event. Callers read the cached string with get(). A few getters wrap properties and
 * substitute a resource or literal fallback when the value is null or empty. Every value stays a
 * string, so callers interpret flags, URLs and counts themselves.
 */
package cn.rennevex.util;

import android.text.TextUtils;

import cn.rennevex.R;
import cn.rennevex.dao.ManageConfigDao;
import cn.rennevex.event.EventArgs;
import cn.rennevex.event.IEventListener;
import cn.rennevex.event.UiEventManager;

public class ServerConfig {

    /**
     * Each constant is the exact key looked up in the stored configuration, so changing its text
     * changes which stored entry the matching property reads. These constants only take effect
     * where they are passed to a ServerStringProperty constructor below.
     */
    private static final String ecmConfigChangePassword = "Ecm_Config_ChangePassword";
    private static final String ecmConfigCustomer = "Ecm_Config_Customer";
    private static final String ecmConfigCustomerNoContent = "Ecm_Config_CustomerNoContent";
    private static final String ecmConfigCustomerTabTitle = "Ecm_Config_CustomerTabTitle";
    private static final String ecmConfigIntegrationModule = "Ecm_Config_IntegrationModule";
    private static final String ecmConfigKingSoftOffice = "Ecm_Config_KingSoftOffice";
    private static final String ecmConfigKingSoftSharePlay = "Ecm_Config_KingSoftSharePlay";
    private static final String ecmConfigRingMessage = "Ecm_Config_RingMessage";
    private static final String ecmConfigNotificationMessage = "Ecm_Config_NotificationMessage";
    private static final String ecmConfigUpgrade = "Ecm_Config_Upgrade";
    private static final String ecmConfigOptionsMenu = "Ecm_Config_OptionsMenu";
    private static final String ecmConfigOrganizationTabTitle = "Ecm_Config_OrganizationTabTitle";
    private static final String ecmConfigSearchCustomer = "Ecm_Config_SearchCustomer";
    private static final String ecmConfigSearchOrganization = "Ecm_Config_SearchOrganization";
    private static final String ecmConfigWpsEnterprise = "Ecm_Config_WpsEnterprise";
    private static final String ecmConfigWpsEnterprisePack = "Ecm_Config_WpsEnterprisePack";
    private static final String ecmConfigWpsEnterpriseClass = "Ecm_Config_WpsEnterpriseClass";
    private static final String ecmConfigWpsPersonal = "Ecm_Config_WpsPersonal";
    private static final String ecmConfigWpsPersonalPack = "Ecm_Config_WpsPersonalPack";
    private static final String ecmConfigWpsPersonalClass = "Ecm_Config_WpsPersonalClass";
    private static final String ecmConfigShowAnnouncement = "Ecm_Config_ShowAnnouncement";

    /// <summary>
    /// 是否允许编辑手机号
    /// </summary>
    private static final String enableEditPhone = "Ecm_Config_EnableEditPhone";

    /// <summary>
    /// 获取修改手机号URL
    /// </summary>
    private static final String editPhoneUrl = "Ecm_Config_PhoneUrl";

    /// <summary>
    /// 是否启用更换头像
    /// </summary>
    private static final String isChangeHeadImage = "Ecm_Config_ChangeHeadImage";

    /// <summary>
    /// 是否启用朋友圈
    /// </summary>
    private static final String isShowFriendCircle = "Ecm_Config_ShowFriendCircle";

    /// <summary>
    /// 是否显示服务号
    /// </summary>
    private static final String isShowServiceNumber = "Ecm_Config_ShowServiceNumber";

    /// <summary>
    /// 是否显示二维码
    /// </summary>
    private static final String isShowQuickResponseCode = "Ecm_Config_ShowQuickResponseCode";

    /// <summary>
    /// 是否启用密码锁定功能
    /// </summary>
    private static final String enablePasswordLock = "Ecm_Config_EnablePasswordLock";

    /// <summary>
    /// 是否显示工号
    /// </summary>
    private static final String isShowWorkNumber = "Ecm_Config_ShowWorkNumber";


    /// <summary>
    /// 我的群网址
    /// </summary>
    private static final String myGroupUrl = "Ecm_Config_MyGroupUrl";

    /// <summary>
    /// 下载客户端安装包文件
    /// </summary>
    private static final String downloadAppFileUrl = "Ecm_Config_DownloadAppFileUrl";

    /// <summary>
    /// 是否启用我的设备
    /// </summary>
    private static final String enableMyDevice = "Ecm_Config_EnableMyDevice";

    /// <summary>
    /// 是否启用发送文件
    /// </summary>
    private static final String enableSendFile = "Ecm_Config_EnableSendFile";

    /// <summary>
    /// 是否启用视频会议
    /// </summary>
    private static final String enableVideoMeeting = "Ecm_Config_EnableVideoMeeting";

    /// <summary>
    /// 是否启用群管理
    /// </summary>
    private static final String enableGroupManage = "Ecm_Config_EnableGroupManage";

    /// <summary>
    /// 是否启用第三方浏览器
    /// </summary>
    private static final String enableThirdPartyBrowser = "Ecm_Config_EnableThirdPartyBrowser";

    /// <summary>
    /// 是否启用UDP请求
    /// </summary>
    private static final String enableUdpRequest = "Ecm_Config_EnableUdpRequest";

    /// <summary>
    /// 是否启用网络硬盘
    /// </summary>
    private static final String enableNetDisk = "Ecm_Config_EnableNetDisk";

    /// <summary>
    /// 是否启用群网络硬盘
    /// </summary>
    private static final String enableGroupNetDisk = "Ecm_Config_EnableGroupNetDisk";

    /// <summary>
    /// 是否启用外部链接
    /// </summary>
    private static final String enableExternalLink = "Ecm_Config_EnableExternalLink";

    /// <summary>
    /// 参与人数
    /// </summary>
    private static final String participantCount = "Ecm_Config_ParticipantCount";

    /// <summary>
    /// 是否启用发送消息等级
    /// </summary>
    private static final String enableSendImLevel = "Ecm_Config_EnableSendImLevel";

    /// <summary>
    /// 是否允许编辑个人资料
    /// </summary>
    private static final String enablePersonalData = "Ecm_Config_EnablePersonalData";

    /// <summary>
    /// 服务号历史消息网址
    /// </summary>
    private static final String serviceNumberHistoryUrl = "Ecm_Config_ServiceNumberHistoryUrl";

    /// <summary>
    /// 用户二维码网址
    /// </summary>
    private static final String userQrCodeUrl = "Ecm_Config_UserQrCodeUrl";

    /// <summary>
    /// 群管理网址
    /// </summary>
    private static final String groupManagerUrl = "Ecm_Config_GroupManagerUrl";

    /// <summary>
    /// 是否启用用户资料
    /// </summary>
    private static final String enableUserInformation = "Ecm_Config_EnableUserInformation";

    /// <summary>
    /// 用户资料URL
    /// </summary>
    private static final String userInformationUrl = "Ecm_Config_UserInformationUrl";

    /// <summary>
    /// 设置用户资料URL
    /// </summary>
    private static final String setUserInformationUrl = "Ecm_Config_SetUserInformationUrl";

    /// <summary>
    /// 是否启用应用商店
    /// </summary>
    private static final String enableAppStore = "Ecm_Config_EnableAppStore";

    /// <summary>
    /// 应用商店网址
    /// </summary>
    private static final String appStoreUrl = "Ecm_Config_AppStoreUrl";

    /// <summary>
    /// 朋友圈名称
    /// </summary>
    private static final String friendCircleName = "Ecm_Config_FriendCircleName";

    /**
     * The field names below differ from the key text: CreateVotting reads the vote key,
     * CreateSurvey reads the questionnaire key, and getMobileDevelopment reads the mobile
     * development key.
     */
    private static final String createVotting = "Ecm_Config_EnableVote";
    private static final String createSurvey = "Ecm_Config_EnableQuestionnaire";
    private static final String mobileDevelopmentPlatform = "Ecm_Config_MobileDevelopment";

    /// <summary>
    /// 群会话头像
    /// </summary>
    private static final String conversationAvatarUrl = "Ecm_Config_ConversationAvatarUrl";

    /// <summary>
    /// 最大发送文件大小
    /// </summary>
    private static final String maxSendFileSize = "Ecm_Config_MaxSendFileSize";

    /// <summary>
    /// 视频会议
    /// </summary>
    private static final String VideoConferenceUrl = "Ecm_Config_VideoConferenceUrl";

    /**
     * Each assignment runs during static initialization, in the order written, so every property
     * holds its first value and has a login listener as soon as ServerConfig is first touched.
     * Whatever the DAO returns at that moment stays cached until the next Login event.
     */
    public static ServerStringProperty Customer = new ServerStringProperty(ecmConfigCustomer);
    public static ServerStringProperty EcmChangePassword = new ServerStringProperty(ecmConfigChangePassword);
    public static ServerStringProperty EcmIntegrationModule = new ServerStringProperty(ecmConfigIntegrationModule);
    public static ServerStringProperty EcmKingSoftOffice = new ServerStringProperty(ecmConfigKingSoftOffice);
    public static ServerStringProperty EcmKingSoftSharePlay = new ServerStringProperty(ecmConfigKingSoftSharePlay);
    public static ServerStringProperty EcmRingMessage = new ServerStringProperty(ecmConfigRingMessage);
    public static ServerStringProperty EcmNotificationMessage = new ServerStringProperty(ecmConfigNotificationMessage);
    public static ServerStringProperty EcmUpgrade = new ServerStringProperty(ecmConfigUpgrade);
    public static ServerStringProperty EcmSearchOrganization = new ServerStringProperty(ecmConfigSearchOrganization);
    public static ServerStringProperty EcmSearchCustomer = new ServerStringProperty(ecmConfigSearchCustomer);
    public static ServerStringProperty EcmOptionsMenu = new ServerStringProperty(ecmConfigOptionsMenu);

    /**
     * Only the enterprise entries and the personal pack and class entries get properties here. The
     * personal and announcement key constants above are not passed to any constructor in this
     * class.
     */
    public static ServerStringProperty WpsEnterprise = new ServerStringProperty(ecmConfigWpsEnterprise);
    public static ServerStringProperty WpsEnterprisePack = new ServerStringProperty(ecmConfigWpsEnterprisePack);
    public static ServerStringProperty WpsEnterpriseClass = new ServerStringProperty(ecmConfigWpsEnterpriseClass);
    public static ServerStringProperty WpsPersonalPack = new ServerStringProperty(ecmConfigWpsPersonalPack);
    public static ServerStringProperty WpsPersonalClass = new ServerStringProperty(ecmConfigWpsPersonalClass);

    /**
     * Flags like this one are kept as raw strings and nothing here parses them, so the caller
     * decides how true or false is encoded.
     */
    public static ServerStringProperty EnableEditPhone = new ServerStringProperty(enableEditPhone);

    /**
     * Despite the get prefix, this is a field and not a method; callers read it as
     * getEditPhoneUrl.get(). The same holds for getAppStoreUrl, getMobileDevelopment and
     * getConversationAvatarUrl below.
     */
    public static ServerStringProperty getEditPhoneUrl = new ServerStringProperty(editPhoneUrl);

    public static ServerStringProperty IsChangeHeadImage = new ServerStringProperty(isChangeHeadImage);
    public static ServerStringProperty IsShowFriendCircle = new ServerStringProperty(isShowFriendCircle);
    public static ServerStringProperty IsShowServiceNumber = new ServerStringProperty(isShowServiceNumber);
    public static ServerStringProperty IsShowQuickResponseCode = new ServerStringProperty(isShowQuickResponseCode);
    public static ServerStringProperty EnablePasswordLock = new ServerStringProperty(enablePasswordLock);
    public static ServerStringProperty IsShowWorkNumber = new ServerStringProperty(isShowWorkNumber);

    public static ServerStringProperty MyGroupUrl = new ServerStringProperty(myGroupUrl);
    public static ServerStringProperty DownloadAppFileUrl = new ServerStringProperty(downloadAppFileUrl);
    public static ServerStringProperty IsEnableMyDevice = new ServerStringProperty(enableMyDevice);
    public static ServerStringProperty IsEnableSendFile = new ServerStringProperty(enableSendFile);
    public static ServerStringProperty IsEnableVideoMeeting = new ServerStringProperty(enableVideoMeeting);
    public static ServerStringProperty IsEnableGroupManage = new ServerStringProperty(enableGroupManage);
    public static ServerStringProperty IsEnableThirdPartyBrowser = new ServerStringProperty(enableThirdPartyBrowser);
    public static ServerStringProperty IsEnableUdpRequest = new ServerStringProperty(enableUdpRequest);
    public static ServerStringProperty IsEnableNetDisk = new ServerStringProperty(enableNetDisk);
    /**
     * Numeric settings such as this one and MaxSendFileSize are also held as strings. They can be
     * empty, because empty is the default passed to the DAO, so any caller that parses them has to
     * handle that case.
     */
    public static ServerStringProperty ParticipantCount = new ServerStringProperty(participantCount);
    public static ServerStringProperty EnableSendImLevel = new ServerStringProperty(enableSendImLevel);
    public static ServerStringProperty EnablePersonalData = new ServerStringProperty(enablePersonalData);
    public static ServerStringProperty ServiceNumberHistoryUrl = new ServerStringProperty(serviceNumberHistoryUrl);
    public static ServerStringProperty UserQrCodeUrl = new ServerStringProperty(userQrCodeUrl);
    public static ServerStringProperty GroupManagerUrl = new ServerStringProperty(groupManagerUrl);
    public static ServerStringProperty EnableUserInformation = new ServerStringProperty(enableUserInformation);
    public static ServerStringProperty UserInformationUrl = new ServerStringProperty(userInformationUrl);
    public static ServerStringProperty SetUserInformationUrl = new ServerStringProperty(setUserInformationUrl);
    public static ServerStringProperty EnableAppStore = new ServerStringProperty(enableAppStore);
    public static ServerStringProperty FriendCircleName = new ServerStringProperty(friendCircleName);
    public static ServerStringProperty EnableGroupNetDisk = new ServerStringProperty(enableGroupNetDisk);
    public static ServerStringProperty EnableExternalLink = new ServerStringProperty(enableExternalLink);
    public static ServerStringProperty CreateVotting = new ServerStringProperty(createVotting);
    public static ServerStringProperty CreateSurvey = new ServerStringProperty(createSurvey);
    public static ServerStringProperty getAppStoreUrl = new ServerStringProperty(appStoreUrl);
    public static ServerStringProperty getMobileDevelopment = new ServerStringProperty(mobileDevelopmentPlatform);
    public static ServerStringProperty getConversationAvatarUrl = new ServerStringProperty(conversationAvatarUrl);
    public static ServerStringProperty MaxSendFileSize = new ServerStringProperty(maxSendFileSize);

    /**
     * This property is public but also has GetVideoConference, which returns an empty string where
     * get() could return null.
     */
    public static ServerStringProperty VideoConference = new ServerStringProperty(VideoConferenceUrl);

    /**
     * These three are private so callers go through the getters below, which substitute a default
     * for an empty value.
     */
    private static ServerStringProperty CustomerTabTitle = new ServerStringProperty(ecmConfigCustomerTabTitle);

    private static ServerStringProperty CustomerNoContent = new ServerStringProperty(ecmConfigCustomerNoContent);

    private static ServerStringProperty OrganizationTabTitle = new ServerStringProperty(ecmConfigOrganizationTabTitle);


    /**
     * Package-private so that ServerStringProperty can use it. The method does no caching of its
     * own, so each call goes back to ManageConfigDao with an empty-string default.
     */
    static String GetConfigStringRaw(String key) {
        return ManageConfigDao.ReadString(key, "");
    }

    /**
     * When the cached name is null or empty (TextUtils.isEmpty treats both the same), this returns
     * the ecm_friend_title_activity string resource, looked up through Util.getContext(). That
     * context has to be available at the time of the call.
     */
    public static String GetFriendCircleName() {
        if (TextUtils.isEmpty(FriendCircleName.get()))
            return Util.getContext().getResources().getString(R.string.ecm_friend_title_activity);

        return FriendCircleName.get();
    }

    /**
     * Uses the same fallback rule as GetFriendCircleName, but calls getString on the context
     * directly. It resolves the same resource as going through getResources().
     */
    public static String GetCustomerTabTitle() {
        if (TextUtils.isEmpty(CustomerTabTitle.get()))
            return Util.getContext().getString(R.string.main_organization_view_tab_customer_name);

        return CustomerTabTitle.get();
    }

    /**
     * Unlike the two resource-backed getters, this one and GetOrganizationTabTitle fall back to
     * hard-coded Chinese literals. Their fallback text therefore does not follow the app's
     * localized resources.
     */
    public static String GetCustomerNoContent() {
        if (TextUtils.isEmpty(CustomerNoContent.get()))
            return "您目前没有客户";

        return CustomerNoContent.get();
    }

    public static String GetOrganizationTabTitle() {
        if (TextUtils.isEmpty(OrganizationTabTitle.get()))
            return "组织";

        return OrganizationTabTitle.get();
    }

    /**
     * The branch only turns a null value into an empty string. An empty value gives an empty
     * string either way, and any other value is returned as stored.
     */
    public static String GetVideoConference() {
        if (TextUtils.isEmpty(VideoConference.get()))
            return "";

        return VideoConference.get();
    }

    /**
     * Caches one key's value. The value changes only through the login listener, so reads between
     * two Login events see the same string even if the DAO's store changes in between.
     */
    public static class ServerStringProperty {
        private String m_Key;

        private String m_Value;

        /**
         * Reads the key once right away, so the property has a value before any login. It then
         * attaches an anonymous listener that captures this instance. The listener is not removed
         * anywhere in this class, and since every instance is held by a static field, each one
         * keeps refreshing for as long as the class is loaded.
         */
        public ServerStringProperty(String key) {
            m_Key = key;
            m_Value = GetConfigStringRaw(m_Key);
            // Reload the value after each login
            UiEventManager.Login.Add(new IEventListener<EventArgs>() {
                @Override
                public void EventReceived(Object sender, EventArgs e) {
                    // Replaces the cached value outright. If the key is no longer stored, the
                    // property takes whatever the DAO returns for the empty default, not its
                    // previous value.
                    m_Value = GetConfigStringRaw(m_Key);
                }
            });
        }

        /**
         * Returns the cached string without calling the DAO. It is null only if
         * ManageConfigDao.ReadString returned null at the last read.
         */
        public String get() {
            return m_Value;
        }
    }

}
