/*
 * Declares the app's process-wide events as static EventDelegate fields that screens and sessions
 * share without holding references to each other. A sender fires on its own thread and every
 * listener runs before Fire returns; ImServerSession, for example, posts ChangePassword to the UI
 * thread first. Events with no data use EventArgs.Empty, so listeners read the state they need
 * from wherever the sender stored it. ClientVersionAvailable is the one exception: it is not a
 * delegate but a holder that keeps the last offered version for screens that open later.
 */
package cn.rennevex.event;

import cn.rennevex.model.PhotoDetailTempInfo;
import im.QueryClientApplicationVersionResponse;
import im.ResponseType;
import im.SendConversationInfoRequest;

/**
 * The app's process-wide events. Each is a static delegate that holds its listeners until they
 * are removed, so views remove themselves when they go away.
 */
public class UiEventManager {
    public static final EventDelegate<EventArgs> Login = new EventDelegate<EventArgs>();
    public static final EventDelegate<EventArgs> Logout = new EventDelegate<EventArgs>();
    /**
     * Carries no text: ImServerSession stores the status with ClientConfigDao.SetLoginStatus
     * before firing, and listeners read it back from there.
     */
    public static final EventDelegate<EventArgs> updateLoginStatus = new EventDelegate<EventArgs>();
    public static final EventDelegate<EventArgs> EnterpriseSwitched = new EventDelegate<EventArgs>();
    public static final EventDelegate<EventArgs> ServerConfig = new EventDelegate<EventArgs>();
    /**
     * Fired with a Boolean payload rather than EventArgs, so each listener gets the flag directly.
     */
    public static final EventDelegate<Boolean> SyncFinish = new EventDelegate<Boolean>();
    public static final EventDelegate<EventArgs> PublicLogFinish = new EventDelegate<EventArgs>();
    public static final EventDelegate<EventArgs> RefreshHeader = new EventDelegate<EventArgs>();
    public static final EventDelegate<EventArgs> RefreshPersonalPhone = new EventDelegate<EventArgs>();
    /**
     * ImServerSession fires this from its send callback through Util.runOnUiThread, so listeners
     * may touch views.
     */
    public static final EventDelegate<ResponseType> ChangePassword = new EventDelegate<ResponseType>();
    public static final EventDelegate<EventArgs> RTXChanged = new EventDelegate<EventArgs>();
    public static final EventDelegate<EventArgs> ConversationChanged = new EventDelegate<EventArgs>();
    public static final EventDelegate<EventArgs> ConversationCleanUnRead = new EventDelegate<EventArgs>();
    public static final EventDelegate<SendConversationInfoRequest> SendConversationInfo = new EventDelegate<SendConversationInfoRequest>();
    /**
     * ImServerSession fires it with Init for a newly stored message, and with Finished or
     * Disconnected when a file-less send completes.
     */
    public static final EventDelegate<MessageEventArgs> MessageProgress = new EventDelegate<MessageEventArgs>();
    public static final EventDelegate<DbMessageEventArgs> DbMessageChanged = new EventDelegate<DbMessageEventArgs>();
    public static final EventDelegate<EventArgs> ChatGroup = new EventDelegate<EventArgs>();
    public static final EventDelegate<EventArgs> FavoriteChanged = new EventDelegate<EventArgs>();
    public static final EventDelegate<EventArgs> FavoriteGroupList = new EventDelegate<EventArgs>();
    public static final EventDelegate<EventArgs> SubscribeChanged = new EventDelegate<EventArgs>();
    public static final EventDelegate<EventArgs> ServiceNumberMessageList = new EventDelegate<EventArgs>();
    public static final EventDelegate<EventArgs> DeviceChange = new EventDelegate<EventArgs>();
    public static final EventDelegate<EventArgs> FriendCircle = new EventDelegate<EventArgs>();
    public static final EventDelegate<EventArgs> MyDocument = new EventDelegate<EventArgs>();
    public static final EventDelegate<EventArgs> OfficeAndAppStoreView = new EventDelegate<EventArgs>();
    public static final EventDelegate<PhotoDetailTempInfo> PhotoDetailTempPath = new EventDelegate<PhotoDetailTempInfo>();
    /** Script or url for the web views that are open: each listener loads it. */
    public static final EventDelegate<String> WebViewLoadUrl = new EventDelegate<String>();
    public static final VersionEvent ClientVersionAvailable = new VersionEvent();

    /**
     * The newer client version the server offered (ImServerSession sets it), kept so that a screen
     * opened after the answer came (Main) can still offer it.
     */
    public static class VersionEvent {
        /**
         * Volatile because the response handler sets it and a screen such as Main may read it
         * later on another thread; it stays null until a newer version is offered.
         */
        private volatile QueryClientApplicationVersionResponse m_Version;

        public void SetVersion(QueryClientApplicationVersionResponse version) {
            m_Version = version;
        }

        public QueryClientApplicationVersionResponse GetVersion() {
            return m_Version;
        }
    }
}
