/*
 * Connects page script in an Android WebView to native features such as user and file pickers, QR
 * scanning, chat sessions, app-store actions and the clipboard. Each @JavascriptInterface method
 * does native work and answers by loading a "javascript:fn(...)" URL into a WebView. The answer
 * goes either through mWebView directly, posted to the WebView's thread, or by firing
 * UiEventManager.WebViewLoadUrl, which each instance's WebViewLoadUrlReceiver replays into its own
 * WebView. Three methods pass Cordova's exposed bridge calls to the CordovaBridge given to the
 * public constructor. A lazily created singleton exists alongside per-WebView instances and has no
 * WebView until setWebView is called.
 */
package cn.rennevex.manager;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.rennevex.activity.OrganizationChoiceActivity;
import cn.rennevex.activity.WebBrowseActivity;
import cn.rennevex.activity.WebViewActivity;
import cn.rennevex.appstore.AppStoreManage;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.event.IEventListener;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.fileexplorer.FileInfo;
import cn.rennevex.fileexplorer.WebFileDownloaderTask;
import cn.rennevex.im.ImConversation;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImSession;
import cn.rennevex.update.DownloadLogTask;
import cn.rennevex.util.FileUtility;
import cn.rennevex.util.MobileDevelopmentPlatformAPI;
import cn.rennevex.util.Reflection;
import cn.rennevex.util.UrlUtility;
import cn.rennevex.util.Util;
import cn.rennevex.view.FileManageView;
import cn.rennevex.view.MessageView;

import com.dtr.zbar.scan.CaptureActivity;
import com.google.gson.reflect.TypeToken;
import com.welsanex.friendcircle.global.JsonUtil;

import im.CType;
import im.LinkInfo;
import im.MediaType;
import im.MessageType;
import im.StartServiceRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONException;

public class WebAppJsInterface implements ExposedJsApi {

    /**
     * Built at field initialisation so both constructors can register it. Because each instance
     * registers its own receiver, one fired URL is loaded by every registered instance whose
     * WebView is set.
     */
    private WebViewLoadUrlReceiver mLoadUrlReceiver = new WebViewLoadUrlReceiver();
    /**
     * Target of every direct loadUrl and post in this class. It stays null in the singleton until
     * setWebView runs, so methods that touch it need it set first.
     */
    private WebView mWebView;
    /**
     * Created on first call to instance() and reused after that.
     */
    private static WebAppJsInterface g_Instance;
    /**
     * Set only by the two-argument constructor; the singleton built by instance() leaves it null.
     */
    private CordovaBridge bridge;

    /**
     * Accounts that getSelectedUsers hands to script, filled from the native side through
     * setSelectedUsers. While it is unset, Gson serialises it as the text null.
     */
    private ArrayList<String> selectedUsers;

    /**
     * Used by instance(). It registers the load-URL listener but sets neither bridge nor WebView.
     */
    private WebAppJsInterface() {
        UiEventManager.WebViewLoadUrl.Add(mLoadUrlReceiver);
    }

    /**
     * One of these exists per Cordova SystemWebView, so exec, setNativeToJsBridgeMode and
     * retrieveJsMessages have a bridge to forward to.
     */
    public WebAppJsInterface(CordovaBridge bridge, SystemWebView webView) {
        this.bridge = bridge;
        this.mWebView = webView;
        UiEventManager.WebViewLoadUrl.Add(mLoadUrlReceiver);
    }

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static WebAppJsInterface instance() {
        if (g_Instance == null) {
            g_Instance = new WebAppJsInterface();
        }
        return g_Instance;
    }

    /**
     * Call native code
     */
    @JavascriptInterface
    @Override
    public String exec(int bridgeSecret, String service, String action, String callbackId, String arguments) throws JSONException, IllegalAccessException {
        // The bridge checks bridgeSecret itself and signals a mismatch with
        // IllegalAccessException, which propagates to the caller.
        return this.bridge.jsExec(bridgeSecret, service, action, callbackId, arguments);
    }

    /**
     * Set native->JS bridge mode.
     */
    @JavascriptInterface
    @Override
    public void setNativeToJsBridgeMode(int bridgeSecret, int value) throws IllegalAccessException {
        this.bridge.jsSetNativeToJsBridgeMode(bridgeSecret, value);
    }

    /**
     * Get messages waiting to be sent to JS, polling mode.
     */
    @JavascriptInterface
    @Override
    public String retrieveJsMessages(int bridgeSecret, boolean fromOnlineEvent) throws IllegalAccessException {
        return this.bridge.jsRetrieveJsMessages(bridgeSecret, fromOnlineEvent);
    }

    public void SeeMe() {
        Toast.makeText(Util.getContext(), "SeeMe", Toast.LENGTH_LONG).show();
    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Returns this so the call can be chained after instance().
     */
    public WebAppJsInterface setWebView(WebView wv) {
        mWebView = wv;
        return this;
    }

    public WebAppJsInterface setWebView(SystemWebView wv) {
        mWebView = wv;
        return this;
    }

    /**
     * JS脚本唤醒人员选择界面
     */
    @JavascriptInterface
    public void openSelectUsersView() {
        // Once the picker reports a selection, the accounts are wrapped in a ResponseResult with
        // status 0. Its JSON text is encoded again as a string literal, so selectedUsersComplete
        // receives a string to parse. For example ["a"] becomes
        // selectedUsersComplete("{\"status\":0,\"message\":...,\"data\":[\"a\"]}").
        OrganizationChoiceActivity.startUsersActivity(new OrganizationChoiceActivity.IUsersSelected() {
            @Override
            public void selected(ArrayList<Integer> ids, ArrayList<String> accounts) {
                ResponseResult result = new ResponseResult(ResponseType.Success, accounts);
                String json = JsonUtil.getGson().toJson(result);

                mWebView.loadUrl("javascript:selectedUsersComplete(" + JsonUtil.getGson().toJson(json) + ")");
            }
        });
    }


    @JavascriptInterface
    public void getUserInfoWithUrl(String url) {
        // Hands the URL unchanged to the app's custom-URL handler; nothing is returned to the
        // page.
        UrlUtility.HandleEcmCustomUrl(url);
    }

    /**
     * JS脚本唤醒文件选择界面
     */
    @JavascriptInterface
    public void openSelectFileView() {
        // The response data is the whole FileInfo array as Gson serialises it, wrapped in a
        // success ResponseResult and encoded again as a string literal.
        FileManageView.StartFileManageActivity(true, new FileManageView.IFileSelected() {
            @Override
            public void Selected(FileInfo[] list) {
                ResponseResult result = new ResponseResult(ResponseType.Success, list);

                String[] filePath = new String[list.length];
                for (int i = 0; i < list.length; i++) {
                    filePath[i] = list[i].filePath;
                }

                String json = JsonUtil.getGson().toJson(result);
                mWebView.loadUrl("javascript:selectedFilesComplete(" + JsonUtil.getGson().toJson(json) + ")");
            }
        });
    }

    @JavascriptInterface
    public void openSelectFileView(final String callbackName) {
        // The callback name is spliced into script text as-is, so only dotted identifiers are
        // accepted. "app.onFiles" passes, while null or "f();x" makes the method return without
        // opening the picker.
        if (!isPlainName(callbackName))
            return;
        FileManageView.StartFileManageActivity(true, new FileManageView.IFileSelected() {
            @Override
            public void Selected(FileInfo[] list) {
                // m_done is a one-element array because captured locals must be effectively final,
                // yet the callbacks share one counter that must change.
                final String[] m_filePath = new String[list.length];
                final String[] m_uris = new String[list.length];
                final int[] m_done = {0};
                for (int i = 0; i < list.length; i++) {
                    final int m_index = i;
                    final FileInfo m_f = list[i];
                    m_filePath[i] = m_f.filePath;

                    // Each temp-file callback writes into its own slot through the captured
                    // m_index, so the order of results matches the selection order whatever order
                    // the callbacks finish in.
                    FileUtility.getTempFile(m_f.filePath, m_f.fileName, new FileUtility.ITempFilePathCallback() {
                        @Override
                        public void onTempFile(String path) {
                            File m_iF = new File(path);
                            Uri m_uri = null;
                            if (Build.VERSION.SDK_INT < 24) {
                                m_uri = Uri.fromFile(m_iF);
                            } else {
                                /**
                                 * 7.0 及以上需通过FileProvider生成文件Uri
                                 */
                                m_uri = FileProvider.getUriForFile(Util.getContext(), "cn.rennevex.fileProvider", m_iF);
                            }
                            final String[] strArr;
                            // Holding the lock on m_uris keeps the slot write and the counter
                            // increment together. Only the callback that completes the count goes
                            // on: with 3 files, counts 1 and 2 return and the third reaches 3 and
                            // delivers. An empty selection starts no callbacks, so the page gets
                            // no call.
                            synchronized (m_uris) {
                                m_uris[m_index] = m_uri.toString();
                                if (++m_done[0] < m_uris.length)
                                    return;
                                strArr = m_uris;
                            }

                            // Posted to the UI thread because loadUrl must run there, while the
                            // temp-file callback's thread is not fixed.
                            Util.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The page receives a JSON array of Uri strings, encoded again
                                    // as a string literal.
                                    String m_json = JsonUtil.getGson().toJson(strArr);
                                    mWebView.loadUrl("javascript:" + callbackName + "(" + JsonUtil.getGson().toJson(m_json) + ")");
                                }
                            });

                        }
                    });
                }
            }
        });
    }

    @JavascriptInterface
    public void StartConversation(final String json) {
        // JavascriptInterface methods run on a WebView background thread, so parsing and the
        // activity launch are moved to the UI thread.
        Util.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                runUiStartConversation(json);
            }
        });
    }

    /**
     * JS调用二维码扫描
     */
    @JavascriptInterface
    public void scanQRCode() {
        // Passes an empty string as the scan's extra data; the overload below passes the page's
        // JSON instead.
        Util.startScan(CaptureActivity.WEB_USED, "");
    }

    @JavascriptInterface
    public void scanQRCode(String json) {
        Util.startScan(CaptureActivity.WEB_USED, json);
    }

    @JavascriptInterface
    public void ecmFileOnlineEdit(String fileId, String fileName, String fileSize, String crc32, String fileUrl, String serialId, String initTimeStamp, int versionNumber) {
        // The eight values are packed by position for the task's execute parameters, with
        // versionNumber turned into text because the array holds strings.
        String[] params = new String[8];
        params[0] = fileId;
        params[1] = fileName;
        params[2] = fileSize;
        params[3] = crc32;
        params[4] = fileUrl;
        params[5] = serialId;
        params[6] = initTimeStamp;
        params[7] = String.valueOf(versionNumber);

        WebFileDownloaderTask m_task = new WebFileDownloaderTask();
        m_task.execute(params);
        // The task is registered under fileId so that ecmFileOnlineEditCancel can look it up
        // later.
        WebFileDownloaderTask.setFileTaskByFileId(fileId, m_task);
    }

    @JavascriptInterface
    public void ecmFileOnlineEditCancel(String fileId) {
        // The task is cancelled only when it is found and not finished; cancel(true) also
        // interrupts its worker thread.
        AsyncTask<?, ?, ?> m_task = WebFileDownloaderTask.getFileTaskByFileId(fileId);
        if (m_task != null && m_task.getStatus() != AsyncTask.Status.FINISHED) {
            m_task.cancel(true);
        }
    }

    @JavascriptInterface
    public void deleteConference(final String json) {
        // Takes the same launch path as StartConversation, through runUiStartConversation on the
        // UI thread.
        Util.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                runUiStartConversation(json);
            }
        });
    }

    @JavascriptInterface
    public void copyToClipboard(String data) {
        // Stores the text through the platform clipboard service, then shows a confirmation toast.
        ClipboardManager mClipboardManager = (ClipboardManager) Util.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        mClipboardManager.setText(data);
        Toast.makeText(Util.getContext(), "复制成功", Toast.LENGTH_LONG).show();
    }

    private void runUiStartConversation(String json) {
        // The JSON supplies conversationId, title, the participant accounts and a numeric type.
        // The accounts are mapped to contact ids, and the logged-on user's id is appended.
        ChatConversation m_c = JsonUtil.getGson().fromJson(json, ChatConversation.class);
        List<Long> m_sharedContacts = new ArrayList<Long>();

        List<String> m_participants = m_c.participants;
        List<Long> m_participantIds = ContactDao.GetContactIdsByAccounts(m_participants.toArray(new String[m_participants.size()]));

        long m_userId = ClientConfigDao.LastLogonContactId.get();
        m_participantIds.add(m_userId);

        // Moves the logged-on user to the front and adds it once. Ids [7, 9] with user 5 give [7,
        // 9, 5] and then [5, 7, 9]; ids [5, 7] give [5, 7, 5] and then [5, 7]. Repeats of other
        // ids are kept. The == here unboxes the Long and compares values.
        for (Long m_currId : m_participantIds) {
            if (m_currId == m_userId) {
                if (!m_sharedContacts.contains(m_currId)) {
                    m_sharedContacts.add(0, m_currId);
                }
            } else {
                m_sharedContacts.add(m_currId);
            }
        }

        // A Single conversation gets an id generated from the member list. A Group needs the id
        // supplied by the page, and an empty one raises an alert. Any other type value raises an
        // alert and opens nothing.
        CType m_type = CType.findByValue(m_c.type);
        if (m_type == CType.Single) {
            MessageView.Start(ImManage.Instance().GenerateConversationId(m_sharedContacts), m_c.title, m_sharedContacts, null, CType.Single);
        } else if (m_type == CType.Group) {
            if (TextUtils.isEmpty(m_c.conversationId)) {
                Util.Alert("启动会话失败，没有会话" + m_c.type, "");
                return;
            }
            MessageView.Start(m_c.conversationId, m_c.title, m_sharedContacts, null, CType.Group);
        } else {
            Util.Alert("无法启动会话，尚不支持type=" + m_c.type, "");
        }
    }


    /**
     * Gson target for runUiStartConversation; type holds the numeric value that CType.findByValue
     * resolves.
     */
    private class ChatConversation {
        public String conversationId;
        public String title;
        public List<String> participants;
        public int type;
    }

    /**
     * 关闭当前界面
     */
    @JavascriptInterface
    public void closeView() {
        // Finishes whatever activity is active right now, which need not be the one hosting this
        // WebView; with no active activity the call does nothing.
        Activity activity = Util.getActiveActivity();
        if (activity != null)
            activity.finish();
    }

    /**
     * 打开应用程序
     */
    @JavascriptInterface
    public void openApp(String message) {
        if (message.startsWith("ecm://openApp")) {
            openVideoMeeting(message);
        } else {
            AppStoreManage.instance().openApp(message);
        }
    }

    /**
     * 卸载应用程序
     */
    @JavascriptInterface
    public void uninstallApp(String message) {
        AppStoreManage.instance().uninstallApp(message);
    }

    /**
     * 隐藏菜单栏
     */
    @JavascriptInterface
    public void hideWebMenu() {
        // Does nothing when no WebBrowseActivity instance exists; hideWebReturn follows the same
        // rule.
        if (WebBrowseActivity.getInstance() != null)
            WebBrowseActivity.getInstance().setHideThirdMenus(true);
    }

    /**
     * 隐藏返回按钮键
     */
    @JavascriptInterface
    public void hideWebReturn() {
        if (WebBrowseActivity.getInstance() != null)
            WebBrowseActivity.getInstance().setHideBack(true);
    }

    private void openVideoMeeting(String message) {
        Class<?>[] types = new Class[]{String.class};
        try {
            // Looks up the static method by class name and parameter types at run time. Any
            // failure, including a missing class or method, is caught, logged and shown as an
            // alert.
            Reflection.instance().invokeStaticMethod("cn.rennevex.im.VideoChatWay", "openVideoMeetingMethod", new Object[]{message}, types);
        } catch (Exception e) {
            e.printStackTrace();
            Util.Alert("内部反射出错！", "内部错误");
        }
    }

    /**
     * JS 脚本设置应用列表
     */
    @JavascriptInterface
    public void setAppList(String message) {
        // Clears the re-download flag before listing. It then hides the third-party menus on the
        // current WebViewActivity, which must exist at this point.
        AppStoreManage.bAgainDown = false;
        WebViewActivity.getInstance().setHideThirdMenus(true);
        AppStoreManage.instance().setAppList(message, new AppStoreManage.IContent() {
            @Override
            public void Result(final String content) {
                // The result is posted to the WebView's thread and reaches sendAppListComplete as
                // a JSON string literal.
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(String.format("javascript:sendAppListComplete(%s)", JsonUtil.getGson().toJson(content)));
                    }
                });

                // Unregisters the store's receiver 500 ms after the result is queued. Exceptions
                // are swallowed, so a receiver that is already unregistered does not break the
                // page flow.
                mWebView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AppStoreManage.instance().unregisterReceiver();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, 500);

            }
        });

    }

    /**
     * JS 脚本唤醒应用程序下载
     */
    @JavascriptInterface
    public void downloadApp(String message) {
        AppStoreManage.instance().downloadApp(message);
    }

    /**
     * JS 脚本唤醒应用程序下载取消
     */
    @JavascriptInterface
    public void cancelDownloadApp(String message) {

        AppStoreManage.instance().cancelDownloadApp(message);

    }

    /**
     * JS 脚本同步通讯录
     */
    @JavascriptInterface
    public void syncPersonData() {
        // Starts the contact-sync download task immediately instead of waiting for its schedule.
        DownloadLogTask.Instance().ExecuteNow();
    }

    /**
     * Loads the given text as a URL on the WebView's thread. The caller must supply the complete
     * "javascript:" URL with any values already escaped.
     */
    public void doTouchWebJs(final String m_js) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(m_js);
            }
        });
    }


    /**
     * Receives URLs fired on WebViewLoadUrl from any instance. It skips them when this instance
     * has no WebView or the URL is null, and swallows loadUrl exceptions so one failing page does
     * not affect other listeners.
     */
    private class WebViewLoadUrlReceiver implements IEventListener<String> {
        @Override
        public void EventReceived(Object sender, final String content) {
            if (mWebView == null || content == null)
                return;
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mWebView.loadUrl(content);
                    } catch (Exception e) {

                    }
                }
            });
        }
    }


    /**
     * Answers synchronously: the JSON array text is the return value, not a callback.
     */
    @JavascriptInterface
    public String getSelectedUsers() {
        return JsonUtil.getGson().toJson(selectedUsers);
    }

    public void setSelectedUsers(ArrayList<String> users) {
        this.selectedUsers = users;
    }

    /**
     * Gson target for startServiceConversation, read from the fromUser and groupNo keys.
     */
    private class StartServiceConversationInfo {
        private String fromUser = "";
        private String groupNo = "";

        String getStrFromUser() {
            return fromUser;
        }

        public void setStrFromUser(String fromUser) {
            this.fromUser = fromUser;
        }

        String getStrGroupNo() {
            return groupNo;
        }

        public void setStrGroupNo(String groupNo) {
            this.groupNo = groupNo;
        }
    }

    @JavascriptInterface
    public void startServiceConversation(String info) {
        StartServiceConversationInfo m_i = JsonUtil.getGson().fromJson(info, StartServiceConversationInfo.class);
        if (m_i == null)
            return;
        // Builds the user identifier as "eno|" plus fromUser and groupNo joined by "|"; fromUser
        // "u1" and groupNo "g2" give "eno|u1|g2".
        String m_userEno = "eno|" + m_i.getStrFromUser() + "|" + m_i.getStrGroupNo();
        StartServiceRequest m_r = new StartServiceRequest();
        m_r.setUserENO(m_userEno);
        m_r.setGroupNO(m_i.getStrGroupNo());
        m_r.setSecurityCode(null);
        m_r.setThirdPartySessionId("123");
        m_r.setParameters(null);

        // The group number is stored as the service centre before the request is serialised and
        // sent.
        ClientConfigDao.setServiceCenter(m_r.getGroupNO());
        ImManage.SerializeResult m_sr = ImManage.Instance().SerializeRequest(MessageType.StartService, m_r, 0);
        // Only an OutOfLimit reply is acted on, with an alert that a session already exists; every
        // other result is ignored.
        ImManage.Instance().getServerSession().Send(m_sr, new ImSession.ISendCallback() {
            @Override
            public void SendFinished(im.ResponseType result, Object obj) {
                if (result == im.ResponseType.OutOfLimit) {
                    Util.Alert("已经存在会话,请返回会话列表进入", "");
                }
            }
        });
    }

    /**
     * Gson fills these fields by name, so the page's JSON must use the capitalised keys Title,
     * Description, Id, PictureUrl and Url.
     */
    public class ClickVottingUrlMessageAction {
        private String Title = "";
        private String Description = "";
        private String Id = "";
        private String PictureUrl = "";
        private String Url = "";

        public String getStrTitle() {
            return Title;
        }

        public void setStrTitle(String Title) {
            this.Title = Title;
        }

        public void setStrDescription(String Description) {
            this.Description = Description;
        }

        public String getDescription() {
            return Description;
        }

        public void setStrId(String Id) {
            this.Id = Id;
        }

        public String getId() {
            return Id;
        }

        public String getStrPictureUrl() {
            return PictureUrl;
        }

        public void setStrPictureUrl(String PictureUrl) {
            this.PictureUrl = PictureUrl;
        }

        public String getStrUrl() {
            return Url;
        }

        public void setStrUrl(String Url) {
            this.Url = Url;
        }
    }

    @JavascriptInterface
    public void clickVottingUrlMessageAction(String clickVottingUrlMessageActionData) {
        // Builds a link message from the page's data and sends it into the conversation currently
        // open in MessageView. Empty input, or no open conversation, sends nothing.
        if (clickVottingUrlMessageActionData != null && clickVottingUrlMessageActionData.length() > 0) {
            ClickVottingUrlMessageAction m_v = JsonUtil.getGson().fromJson(clickVottingUrlMessageActionData, ClickVottingUrlMessageAction.class);
            if (MessageView.conversation != null) {
                LinkInfo m_info = new LinkInfo();
                m_info.setUrl(m_v.Url);
                m_info.setTitle(m_v.Title);
                m_info.setPicUrl(m_v.PictureUrl);
                m_info.setContent(m_v.Description);

                ImConversation conversation = MessageView.conversation;
                conversation.SendFile(ImManage.SerializeObject(m_info), MediaType.Link);
            }
        }
    }

    @JavascriptInterface
    public void clickSurveyUrlMessageAction(String clickSurveyUrlMessageActionData) {
        // Follows the same steps as clickVottingUrlMessageAction and uses the same data class.
        if (clickSurveyUrlMessageActionData != null && clickSurveyUrlMessageActionData.length() > 0) {
            ClickVottingUrlMessageAction m_v = JsonUtil.getGson().fromJson(clickSurveyUrlMessageActionData, ClickVottingUrlMessageAction.class);
            if (MessageView.conversation != null) {
                LinkInfo m_info = new LinkInfo();
                m_info.setUrl(m_v.Url);
                m_info.setTitle(m_v.Title);
                m_info.setPicUrl(m_v.PictureUrl);
                m_info.setContent(m_v.Description);

                ImConversation conversation = MessageView.conversation;
                conversation.SendFile(ImManage.SerializeObject(m_info), MediaType.Link);
            }
        }
    }

    @JavascriptInterface
    public void shareLinkInfo(String shareLinkInfoData) {
        // Passes the raw JSON to whichever of the two browser activities exists, and to both when
        // both exist.
        if (shareLinkInfoData != null && shareLinkInfoData.length() > 0) {
            if (WebBrowseActivity.getInstance() != null) {
                WebBrowseActivity.getInstance().setLinkInfo(shareLinkInfoData);
            }
            if (WebViewActivity.getInstance() != null) {
                WebViewActivity.getInstance().setLinkInfo(shareLinkInfoData);
            }
        }
    }

    /**
     * JS 脚本唤醒发起会话
     */
    @JavascriptInterface
    public void startConversation(String conversation) {
        // Unlike the capitalised StartConversation, this passes the parsed request to the server
        // session with no callback instead of opening a message view; unparseable empty input
        // returns early.
        StartConversation startConversation = JsonUtil.getGson().fromJson(conversation, StartConversation.class);
        if (startConversation == null)
            return;

        ImManage.Instance().getServerSession().startConversation(startConversation, null);

    }

    /**
     * Gson target for startConversation, filled from keys that match the field names.
     */
    public class StartConversation {
        private String chatType;
        private String toAppId;
        private String toOrg;
        private String toUser;
        private String toRole;
        private String fromUser;
        private String fromOrg;

        private String fromRole;

        public String getChatType() {
            return chatType;
        }

        public void setChatType(String chatType) {
            this.chatType = chatType;
        }

        public String getToUser() {
            return toUser;
        }

        public void setToUser(String toUser) {
            this.toUser = toUser;
        }

        public String getFromOrg() {
            return fromOrg;
        }

        public void setFromOrg(String fromOrg) {
            this.fromOrg = fromOrg;
        }

        public String getFromRole() {
            return fromRole;
        }

        public void setFromRole(String fromRole) {
            this.fromRole = fromRole;
        }

        public String getToOrg() {
            return toOrg;
        }

        public void setToOrg(String toOrg) {
            this.toOrg = toOrg;
        }

        public String getToRole() {
            return toRole;
        }

        public void setToRole(String toRole) {
            this.toRole = toRole;
        }

        public String getToAppId() {
            return toAppId;
        }

        public void setToAppId(String toAppId) {
            this.toAppId = toAppId;
        }

        public String getFromUser() {
            return fromUser;
        }

        public void setFromUser(String fromUser) {
            this.fromUser = fromUser;
        }


    }

    /**
     * Maps each outcome to the numeric status sent to the page: -1 for error and 0 for success.
     */
    public enum ResponseType {
        Error(-1),

        Success(0);

        private final int value;

        private ResponseType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * The envelope serialised to the page: status from the type's value, the payload as given, and
     * a message chosen by the type.
     */
    public static class ResponseResult {
        public int status;
        public String message;
        public Object data;

        public ResponseResult(ResponseType type, Object data) {
            this.status = type.getValue();
            this.data = data;
            this.message = getMessage(type);
        }

        private String getMessage(ResponseType type) {
            String msg = "";
            // Success gets the success text; any other type, including Error, gets the failure
            // text.
            switch (type) {
                case Success:
                    msg = "调用成功";
                    break;
                default:
                    msg = "调用失败";
                    break;
            }

            return msg;
        }
    }

    public class UsersAccount {
        private ArrayList<String> accounts;

        public ArrayList<String> getAccounts() {
            return accounts;
        }

        public void setAccounts(ArrayList<String> accounts) {
            this.accounts = accounts;
        }
    }

    @JavascriptInterface
    public void openUsersSelectView() {
        // Differs from openSelectUsersView in two ways. It sends a bare array of UserInfo objects,
        // each with only its account set and no ResponseResult wrapper. The call is fired as an
        // event, so every registered instance loads it into its WebView.
        MobileDevelopmentPlatformAPI.openUsersSelectView(new MobileDevelopmentPlatformAPI.SelectPersonnelImpl() {
            @Override
            public void selectPersonnelImpl(ArrayList<Integer> ids, ArrayList<String> accounts) {
                ArrayList<MobileDevelopmentPlatformAPI.UserInfo> users = new ArrayList<>();
                for (String userName : accounts) {
                    MobileDevelopmentPlatformAPI.UserInfo m_user = new MobileDevelopmentPlatformAPI.UserInfo();
                    m_user.setAccount(userName);
                    users.add(m_user);
                }
                String m_json = JsonUtil.getGson().toJson(users);
                String callStr = String.format("javascript:selectedUsersComplete(%s)", JsonUtil.getGson().toJson(m_json));
                UiEventManager.WebViewLoadUrl.Fire(callStr);
            }
        });
    }

    @JavascriptInterface
    public void openSingleConversion(String userName) {
        MobileDevelopmentPlatformAPI.openSingleConversion(userName);
    }

    @JavascriptInterface
    public void openMultipleConversion(String title, String accountName, String accounts, String fileUrl) {
        ArrayList<String> accountList = null;
        if (!TextUtils.isEmpty(accounts)) {
            // The accounts are parsed as a JSON string array; null or empty input leaves the list
            // null, and it is passed on as null.
            accountList = JsonUtil.getGson().fromJson(accounts, new TypeToken<ArrayList<String>>() {
            }.getType());
        }
        MobileDevelopmentPlatformAPI.openMultipleConversion(title, accountName, accountList, fileUrl);
    }

    @JavascriptInterface
    public void openMassConversionWithConversationdId(String converstaoinId, String accounts) {
        ArrayList<String> accountList = null;
        if (!TextUtils.isEmpty(accounts)) {
            accountList = JsonUtil.getGson().fromJson(accounts, new TypeToken<ArrayList<String>>() {
            }.getType());
        }
        MobileDevelopmentPlatformAPI.openMassConversionWithConversationdId(converstaoinId, accountList);
    }

    @JavascriptInterface
    public void sendText(String account, String text) {
        MobileDevelopmentPlatformAPI.sendText(account, text);
    }

    @JavascriptInterface
    public void makeCall(String sdkName) {
        MobileDevelopmentPlatformAPI.makeCall(sdkName);
    }

    @JavascriptInterface
    public void shareToEnterpriseCircle(String title, String content, String filesPath) {
        MobileDevelopmentPlatformAPI.shareToEnterpriseCircle(title, content, filesPath);
    }

    @JavascriptInterface
    public void shareToFriends(String title, String fileName, String filesPath) {
        MobileDevelopmentPlatformAPI.shareToFriends(title, fileName, filesPath);
    }

    @JavascriptInterface
    public void openScanView() {
        // After one delivery to scanComplete, the stored scan callback in CaptureActivity is
        // cleared.
        MobileDevelopmentPlatformAPI.openScanView(new MobileDevelopmentPlatformAPI.ScanBackMessageImpl() {
            @Override
            public void getScanMessage(String message) {
                // scanned content is passed as a JSON string literal so it cannot break out of the call
                String callStr = String.format("javascript:scanComplete(%s)", JsonUtil.getGson().toJson(message));
                UiEventManager.WebViewLoadUrl.Fire(callStr);
                CaptureActivity.setScanMessageback(null);
            }
        });
    }


    /**
     * Accepts one or more dot-separated identifiers, each starting with a letter, underscore or $
     * and followed by letters, digits, underscores or $. "cb" and "app.onScan" pass; "a.b()", "1x"
     * and null fail.
     */
    private static boolean isPlainName(String name) {
        return name != null && name.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
    }

    @JavascriptInterface
    public void openScanView(final String methodName) {
        // Checked before the scanner opens, because methodName becomes the function called in the
        // "javascript:" URL.
        if (!isPlainName(methodName))
            return;
        MobileDevelopmentPlatformAPI.openScanView(new MobileDevelopmentPlatformAPI.ScanBackMessageImpl() {
            @Override
            public void getScanMessage(String message) {
                // scanned content is passed as a JSON string literal so it cannot break out of the call
                String callStr = String.format("javascript:%s(%s)", methodName, JsonUtil.getGson().toJson(message));
                UiEventManager.WebViewLoadUrl.Fire(callStr);
                CaptureActivity.setScanMessageback(null);
            }
        });
    }

    @JavascriptInterface
    public void closePage() {
        MobileDevelopmentPlatformAPI.closePage();
    }

    @JavascriptInterface
    public void openWebBrowserWithUrl(String url) {
        MobileDevelopmentPlatformAPI.openWebviewActivityWithUrl(url);
    }

    @JavascriptInterface
    public void setRightBarButtonHidden(boolean flag) {
        MobileDevelopmentPlatformAPI.setRightBarButtonHidden(flag);
    }

    @JavascriptInterface
    public void setTitleViewHidden(boolean flag) {
        MobileDevelopmentPlatformAPI.setTitleViewHidden(flag);
    }

    @JavascriptInterface
    public void getUserInfo() {
        MobileDevelopmentPlatformAPI.UserInfo userInfo = MobileDevelopmentPlatformAPI.getUserInfo();
        // The UserInfo JSON is encoded again as a string literal, so setUserInfo receives text to
        // parse; the URL is fired to every registered instance.
        String info = JsonUtil.getGson().toJson(userInfo, MobileDevelopmentPlatformAPI.UserInfo.class);
        String callStr = String.format("javascript:setUserInfo(%s)", JsonUtil.getGson().toJson(info));
        UiEventManager.WebViewLoadUrl.Fire(callStr);
    }

    @JavascriptInterface
    public void getCordovaJSPath() {
        String path = MobileDevelopmentPlatformAPI.getCodovaPath();
        // The path becomes a JSON string literal; a null path is sent as null.
        String callStr = String.format("javascript:setCordovaJSPath(%s)", JsonUtil.getGson().toJson(path));
        UiEventManager.WebViewLoadUrl.Fire(callStr);
    }

}
