/*
 * Hosts a NavigationController stack of views and picks the first view from the
 * "cn.rennevex.navigation" intent extra: email selection, organization, chat list, notification,
 * settings, details, chat or favorites. Before that it starts an IM login, with parameters from a
 * VIEW URI's query or from plain extras, and a popup built from the sync-log layout shows login
 * status or sync progress. Only one instance is live at a time through the static g_Instance; each
 * new one empties and finishes the previous one. Camera, gallery and file results are handed to
 * the current MessageView or SettingView.
 */
package cn.rennevex.control;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.rennevex.BasicActivity;
import cn.rennevex.Login;
import cn.rennevex.Main;
import cn.rennevex.R;
import cn.rennevex.activity.WebBrowseActivity;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.EmailDao;
import cn.rennevex.dao.OrganizationDao;
import cn.rennevex.dao.ServiceNumberDao;
import cn.rennevex.event.EventArgs;
import cn.rennevex.event.IEventListener;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImService;
import cn.rennevex.model.Contact;
import cn.rennevex.model.Email;
import cn.rennevex.model.FavoriteGroup;
import cn.rennevex.model.Organization;
import cn.rennevex.model.ServiceNumber;
import cn.rennevex.netdisk.util.DialogUtil;
import cn.rennevex.update.UpdateManager;
import cn.rennevex.util.IntentUtil;
import cn.rennevex.util.ManifestUtil;
import cn.rennevex.util.Util;
import cn.rennevex.view.FavoriteManage;
import cn.rennevex.view.MassMessageView;
import cn.rennevex.view.MessageListView;
import cn.rennevex.view.MessageView;
import cn.rennevex.view.OfficeView;
import cn.rennevex.view.OrganizationChoiceView;
import cn.rennevex.view.OrganizationView;
import cn.rennevex.view.ServiceNumberInfoView;
import cn.rennevex.view.SettingView;

import com.melletix.k9.mail.Address;

import im.AppConfig;
import im.AppPage;
import im.CType;
import im.ChatConfig;
import im.InternalAppType;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered listeners reach this class through EventReceived, which reacts only to login-status
 * events.
 */
public class NavigationActivity extends BasicActivity implements IEventListener<EventArgs>{

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer instance may already have replaced g_Instance in init, so it is cleared only
		// while it still points to this one.
		if(g_Instance==this){
			g_Instance=null;
		}
		// Dismissing here keeps the popup from outliving the activity.
		onPopupWinDismiss();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Util.InitDipUnit(this);
		ManifestUtil.checkWriteExternalStoragePermission();
		init();
	}

	private void init(){
		// The older instance has its view stack emptied before it finishes, and only then does
		// this one become g_Instance.
		if(Instance()!=null){
			g_Instance.m_Controller.PopAll();
			Instance().finish();
		}
		g_Instance=this;
		m_Controller=new NavigationController(this);
		setContentView(m_Controller);
		// Reset before requestLogin, which sets it to true only when it actually starts an IM
		// login with complete parameters.
		m_IsRequestLoginAndUi = false;
		String action=getIntent().getStringExtra("cn.rennevex.navigation");
        // Login runs before the action dispatch below; needReLogin then asks Util to log on again
        // if IM is still not logged on.
        requestLogin();
        needReLogin();
		// With no action or an unknown one, nothing is pushed and only the sync-log view is
		// prepared.
		if(action!=null){
			if(action.equals("EmailSelection")){
				ShowEmailSelectionView();
			} else if (action.equals("Organization")){
				ShowOrganization();
			} else if(action.equals("MessageList")){
				ShowMessageList();
			} else if(action.equals("MessageNotification")){
				SendMessageNotification();
			} else if(action.equals("EcmSetting")){
				String title = getIntent().getStringExtra("title");
				// A missing or empty title falls back to "设置".
				if(title == null || title.equals("")){
					title = "设置";
				}
				ShowSettingView(title);
			} else if(action.equals("UserDetail")){
				//用户详情
				ShowUserDetail();
			} else if(action.equals("ServiceNumberDetail")){
				//服务号详情
				ShowServiceNumberDetail();
			} else if(action.equals("registerUrl")){
				//打开注册短信中的受邀URL
				String webUrl = getIntent().getStringExtra("registerUrl");
				if(webUrl != null && !webUrl.equals("")){
					ShowWeb(webUrl);
				}
			} else if(action.equals("MessageView")){
				ShowMessageView();
			} else if(action.equals("startChat")){
				String account = getIntent().getStringExtra("account");
				ArrayList<String> accounts = getIntent().getStringArrayListExtra("accounts");
				String cType = getIntent().getStringExtra("CType");
				// A conversation type with no single account builds a participant list from the
				// "accounts" extra.
				if(!TextUtils.isEmpty(cType) && TextUtils.isEmpty(account)) {
					List<Long> allIds = ContactDao.GetContactIdsByAccounts(accounts.toArray(new String[accounts.size()]));
					List<Long> ids = new ArrayList<>();
					long lastLogonContactId = ClientConfigDao.LastLogonContactId.get();
					// The logged-on user's id is appended and then moved to the front; repeats of
					// it are kept once, and other ids keep their order. Example: accounts resolve
					// to [7, 3] and self is 3, so allIds is [7, 3, 3]; 7 gives [7], the first 3 is
					// inserted at the front giving [3, 7], and the second 3 is skipped.
					allIds.add(lastLogonContactId);
					for (Long id: allIds) {
						if (id.longValue() == lastLogonContactId) {
							if (!ids.contains(id)){
								ids.add(0,id);
							}
						} else {
							ids.add(id);
						}
					}
					// "Group" and "Multiple" with exactly two ids (self plus one other) open as a
					// single chat; "Single" always does. Any other type opens nothing.
					switch (cType) {
						case "Single":
							String conversationIdSingle = ImManage.Instance().GenerateConversationId(ids);
							MessageView.Start(conversationIdSingle, null, ids, m_Controller, CType.Single);
							break;
						case "Group":
							String conversationIdGroup = ImManage.Instance().GenerateConversationId(ids);
							if (ids.size() == 2) {
								MessageView.Start(conversationIdGroup, null, ids, m_Controller, CType.Single);
							} else {
								MessageView.Start(conversationIdGroup, null, ids, m_Controller, CType.Group);
							}
							break;
						case "Multiple":
							String conversationId = ImManage.Instance().GenerateConversationId(ids);
							if(ids.size() == 2 ) {
								MessageView.Start(conversationId, null, ids, m_Controller, CType.Single);
							} else {
								MessageView.Start(conversationId, null, ids, m_Controller, CType.Multiple);
							}
							break;
					}
				} else {
					Contact contact = ContactDao.GetContactByAccount(account);
					// An account that resolves to no contact, or to id 0, opens no chat; only the
					// sync-log view is prepared.
					if(contact == null || contact.getId() == 0){
						initSyncLogView();
						return;
					}
					// Here the order is [contact, self], unlike the branch above, which puts self
					// first.
					List<Long> ids = new ArrayList<>();
					ids.add((long) contact.getId());
					long lastLogonContactId = ClientConfigDao.LastLogonContactId.get();
					ids.add(lastLogonContactId);
					String conversationIdSingle = ImManage.Instance().GenerateConversationId(ids);
					MessageView.Start(conversationIdSingle, null, ids, m_Controller, CType.Single);
					// Returns after preparing the sync-log view so the call at the end of init
					// does not run a second time.
					initSyncLogView();
					return;
				}
			}else if(action.equals("FavoriteView")) {
				ShowFavoriteView();
			}else if(action.equals("MainDisk")){
				ShowMainDisk();
			}
		}
		initSyncLogView();
	}
	/**
	 * 显示收藏的对象
	 */
	private void ShowFavoriteView() {
		// userType "1" adds to the inner group type and "3" to the customer group type; any other
		// value shows nothing. A missing userId becomes 0.
		int userId = getIntent().getIntExtra("userId", 0);
		String userType = getIntent().getStringExtra("userType");
		if(userType.equals("1")) {
			FavoriteManage.ShowAddToFavorite(userId, "1", m_Controller, FavoriteGroup.INERT_GROUP_TYPE);
		} else if(userType.equals("3")) {
			FavoriteManage.ShowAddToFavorite(userId, "1", m_Controller, FavoriteGroup.CUSTOMER_GROUP_TYPE);
		}
	}

	/**
	 * 显示用户详情
	 */
	private void ShowUserDetail() {
		String account = getIntent().getStringExtra("account");
		IntentUtil.startContactDetailView(account);
		// The detail view is opened elsewhere, so this activity finishes instead of staying open
		// with an empty stack.
		finish();
	}
	
	/**
	 * 显示服务号详情
	 */
	private void ShowServiceNumberDetail(){
		String ServiceId = getIntent().getStringExtra("serviceNumId");
		ServiceNumber serviceNumber = ServiceNumberDao.GetServiceNumberByServiceID(ServiceId);
		// An unknown service id shows a toast and closes the activity.
		if(serviceNumber==null){
			DialogUtil.toastMsg("该服务号不存在!!");
			finish();
			return;
		}
		ServiceNumberInfoView view = new ServiceNumberInfoView(Util.getContext(), serviceNumber);
		getController().Push(view, serviceNumber.getServiceName());
	}
	
	public String getScheme(){
		return this.getIntent().getScheme();
	}
	
	/**
	 * Acts only for launches that carry a URI scheme. If an IM manager exists but is not logged
	 * on, it stays put. Otherwise Main is opened, unless the URI authority is "ecmdisk", and this
	 * activity finishes in both cases.
	 */
	public void StartMain(){
		if(getScheme()==null){
			return;
		}
		if(ImManage.Instance() != null) {
			if (!ImManage.Instance().isLogon()) return;
		}
		Uri ecmUrl = getIntent().getData();
		String auth = ecmUrl.getAuthority();
		if(auth==null || !auth.equals("ecmdisk")) {
			Intent intent = new Intent(Util.getContext(), Main.class);
			Util.getContext().startActivity(intent);
		}
		finish();
	}
	

	//同步
	View m_SyncLogView;
	View m_SyncLogLayout;
	ProgressWithText m_ProgressSync;
	TextView m_LoginStatusView;
	String m_UserName;
	String m_UserPassword;
	/**
	 * Only inflates the popup content and wires its buttons; onWindowFocusChanged is what wraps it
	 * in a PopupWindow. Refresh logs on again with the credentials read by requestLogin, and back
	 * finishes whichever instance is current.
	 */
	private void initSyncLogView(){
		m_SyncLogView = getLayoutInflater().inflate(R.layout.main_sync_log, null);

 		m_SyncLogLayout = m_SyncLogView.findViewById(R.id.sync_log_layout);
		m_ProgressSync = (ProgressWithText)m_SyncLogView.findViewById(R.id.sync_log_progress);
		m_LoginStatusView = (TextView)m_SyncLogView.findViewById(R.id.sync_log_login_status);
		View refresh = m_SyncLogView.findViewById(R.id.sync_log_refresh);
		refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(m_UserName != null && m_UserPassword != null) {
					Util.LogonIm(m_UserName, m_UserPassword);
				}
			}
		});
		m_SyncLogView.findViewById(R.id.sync_log_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				g_Instance.finish();
			}
		});
	}
	boolean m_IsRequestLoginAndUi;
	PopupWindow m_PopupWindow;
	public void setUpdateProgressSync(float percent)
	{
		if(m_ProgressSync == null) return;
		// The first progress call after a login request swaps the status line for the progress
		// layout. It then sizes the popup to that layout and shows it. Later calls only update the
		// bar.
		if(m_IsRequestLoginAndUi)
		{
			m_IsRequestLoginAndUi = false;
			m_LoginStatusView.setVisibility(View.GONE);
			m_SyncLogLayout.setVisibility(View.VISIBLE);
			//显示同步进度窗口
			if(m_PopupWindow == null) return;
			m_PopupWindow.setHeight(m_SyncLogLayout.getHeight());
			m_PopupWindow.showAtLocation(m_Controller, Gravity.FILL_VERTICAL, 0, 0);
			m_PopupWindow.update();
		}
		m_ProgressSync.setProgress(percent);
	}
	public void onPopupWinDismiss(){
		if(m_PopupWindow != null){
			m_PopupWindow.dismiss();
		}
	}
	public void updateLoginStatus(String status){
		// Does nothing until initSyncLogView has run; EventReceived feeds it the status saved in
		// ClientConfigDao.
		if(m_LoginStatusView == null) return;
		m_SyncLogLayout.setVisibility(View.VISIBLE);
		m_LoginStatusView.setText(status);
	}
	public void refreshNavigationView(){
		// Every view on the controller stack refreshes, not just the top one.
		for (NavigationController.ViewItem current : m_Controller.getSubViews()) {
			current.View.Refresh();
		}
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			// Needs initSyncLogView to have run. A forced update shows a full-screen popup that
			// blocks the UI. Otherwise, only after a login request, a 50 dp popup at the bottom
			// shows the status line. A new popup is built only when none is showing; a showing one
			// is just updated.
			if(m_SyncLogView == null) return;
			boolean isForceUpdate = UpdateManager.Instance().GetStatus() == UpdateManager.Status.ExecutingVersion;
			if(isForceUpdate){
				//在此处屏蔽用户操作，显示进度条以及提示信息
				if(m_PopupWindow == null || !m_PopupWindow.isShowing())
				{
					m_PopupWindow = new PopupWindow(m_SyncLogView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					m_PopupWindow.setBackgroundDrawable(new BitmapDrawable());
					m_PopupWindow.showAtLocation(
							m_Controller, Gravity.FILL_VERTICAL, 0, 0);
					m_PopupWindow.setOutsideTouchable(true);
				}
				m_PopupWindow.update();
			}else{
				if(m_IsRequestLoginAndUi){
					m_LoginStatusView.setVisibility(View.VISIBLE);
					m_SyncLogLayout.setVisibility(View.GONE);
					//显示进度条以及提示信息
					if(m_PopupWindow == null || !m_PopupWindow.isShowing())
					{
						m_PopupWindow = new PopupWindow(m_SyncLogView, LayoutParams.MATCH_PARENT, Util.getDipPx(50));
						m_PopupWindow.showAtLocation(
								m_Controller, Gravity.BOTTOM, 0, 0);
						m_PopupWindow.setBackgroundDrawable(new BitmapDrawable());
						m_PopupWindow.setOutsideTouchable(true);
					}
					m_PopupWindow.update();
				}
			}
		}
	}
	
	//发送信息通知的处理
	private void SendMessageNotification(){
		// Outside integrate mode, it acts only when "statusNotification" is set. It switches Main
		// to the chat tab unless this is an office conversation, then opens the conversation, or
		// finishes if no id was given.
		if(!Util.IsIntegrateMode()) {
			if (getIntent().getStringExtra("statusNotification") != null) {
				String conversationId = getIntent().getStringExtra("openMessageView");
				//切换"聊天"tab显示
				if(!OfficeView.isOfficeConversation(conversationId)) {
					if (Main.getInstance() != null)
						Main.getInstance().SetSelectedTab(InternalAppType.Chat);
				}
				if (conversationId != null) {
					MessageView.StartByNotify(conversationId, MessageListView.GetMessageNavigation());
				} else {
					finish();
				}
			}
		}else {
			// In integrate mode, g_Instance is cleared before finishing, and the conversation id
			// is broadcast through the IM service. If the service is not running, nothing happens.
			if(ImService.getInstance() == null){
				return;
			}
			g_Instance = null;
			finish();
			Intent intent = new Intent();
			intent.setAction("cn.rennevex.ECM_OPEN_INTEGRATE");
			String openMessageView = getIntent().getStringExtra("openMessageView");
			if(openMessageView !=null){
				intent.putExtra("openMessageView", openMessageView);
			}
			ImService.getInstance().sendBroadcast(intent);
		}
	}
	
	private void ShowMessageView(){
		String conversationId = getIntent().getStringExtra("chatConversation");
		int conversationType = getIntent().getIntExtra("chatConversationType", 0);
		ArrayList<Integer> participants = getIntent().getIntegerArrayListExtra("chatParticipants");
		String name = getIntent().getStringExtra("chatConversationName");
		boolean isMass = getIntent().getBooleanExtra("isMass", false);
		List<Long> participantsIntoLong = new ArrayList<>();
		// Participant ids arrive as Integer extras and are widened to long for the message views;
		// a missing conversation type becomes 0 before CType.findByValue maps it.
		for(int a : participants){
			long num = a;
			participantsIntoLong.add(num);
		}
		// Mass conversations open in MassMessageView, which also gets the isFromMassCreate extra.
		if(isMass){
			boolean isFromMassCreate = getIntent().getBooleanExtra("isFromMassCreate", false);
			MassMessageView.start(conversationId, name, participantsIntoLong, m_Controller, CType.findByValue(conversationType),isFromMassCreate);
		}else{
			MessageView.Start(conversationId, name, participantsIntoLong, m_Controller, CType.findByValue(conversationType));
		}
	}

	private void ShowWeb(String url) {
		Intent intent = new Intent(Util.getContext(), WebBrowseActivity.class);
		intent.putExtra("url", url);
		Util.getContext().startActivity(intent);	
	}

	
	private void ShowMessageList() {
		//生成App对象，适配现有的MessageListView
		AppPage tempApp;
		AppConfig tempConfig;
		tempApp = new AppPage();
		tempConfig = new AppConfig();
		tempConfig.setChat(new ChatConfig(true,true,true,new ArrayList<String>(),new ArrayList<String>()));
		tempApp.setPageConfig(tempConfig);
		tempApp.setPageNumber((short) -32768);
		
		MessageListView view = new MessageListView(NavigationActivity.this,tempApp);
		String tag = Util.getContext().getString(R.string.chatting_title);
		m_Controller.Push(view, tag);

		// Opening the chat list or the organization view also asks the server session to check for
		// an application update.
		CheckVersionUpdate();		
	}
	
	private void ShowOrganization() {
		OrganizationView view = new OrganizationView(Organization.INSIDE_ORGANIZATION,m_Controller);
		// The inside organization's own name from OrganizationDao becomes the view title.
		m_Controller.Push(view, OrganizationDao.getOrganizationById(Organization.INSIDE_ORGANIZATION).getName());

		CheckVersionUpdate();		
	}
	private void ShowSettingView(String title) {
		SettingView view = new SettingView();
		m_Controller.Push(view, title);
	}

    /*私有变量*/
    private NavigationController m_Controller;
    /*把Controller传递给子View*/
    public NavigationController getController() {
		return m_Controller;
	}
    
    /**
     * Set in init; cleared in onDestroy and in integrate-mode notification handling.
     */
    static NavigationActivity g_Instance;
    public static NavigationActivity Instance(){
    	return g_Instance;
    }


	/** 检查更新 */
	private void CheckVersionUpdate() {
		// 发送检查版本更新
		ImManage.Instance().getServerSession().CheckApplicationUpdate(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A contact picked from the system picker started by EmailChoiceView is returned unchanged
		// to this activity's caller, and the activity finishes. The switch below still runs for
		// the same request code.
		if(requestCode==RequestLocalContact && resultCode == RESULT_OK){
			//联系人选择回调
			this.setResult(resultCode, data);
			this.finish();
		}
		// Photo, video and file results go to whichever MessageView or SettingView is current;
		// they are dropped if none is.
		switch (requestCode) {
		case MessageView.ACTION_TAKE_PHOTO_BIG:
		case MessageView.ACTION_TAKE_PHOTO_SMALL:
		case MessageView.ACTION_TAKE_VIDEO:
		case MessageView.ACTION_SELECT_PHOTO:
		case MessageView.ACTION_SELECT_VIDEO:
		case MessageView.ACTION_SELECT_FILE:
		case MessageView.ACTION_SAVE_FILE:
			MessageView view = MessageView.CurrentView();
			if(view!=null){
				view.onActivityResult(requestCode, resultCode, data);
			}
			break;
		case SettingView.ACTION_SELECT_PHOTO:
		case SettingView.ACTION_TAKE_PHOTO:
			SettingView settingView = SettingView.CurrentView();
			if(settingView != null){
				settingView.onActivityResult(requestCode, resultCode, data);
			}
			break;
		}
		
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		ManifestUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Request code for the system contact picker opened by the "本地" title button.
	 */
	private final static int RequestLocalContact = 101;
	/**
	 * An OrganizationChoiceView that adds a "本地" title button during email selection. The button
	 * opens the system contact picker, and onActivityResult handles the picked contact.
	 */
	class EmailChoiceView extends OrganizationChoiceView
	{
		public EmailChoiceView(int orgId, OrganizationChoiceView.ISelectedCallback callback)
		{
			super(orgId, "1", false, callback);
		}
		@Override
		public void UpdateTitle(String title)
		{
			super.UpdateTitle(title);
			String action = NavigationActivity.this.getIntent().getStringExtra("cn.rennevex.navigation");
			if(action.equals("EmailSelection")){
				//添加本地通讯录
				Button rightButton=(Button)findViewById(R.id.button_mm_title_right);
				rightButton.setText("本地");
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intentaddcontact = new Intent(Intent.ACTION_PICK,
								ContactsContract.Contacts.CONTENT_URI);
						NavigationActivity.this.startActivityForResult(intentaddcontact, RequestLocalContact);
					}
				});
			}
		}
	}

	/**
	 * 需要重新登录
	 */
	private void needReLogin() {
		// A missing IM manager counts as not logged on.
		if(ImManage.Instance() == null || !ImManage.Instance().isLogon()) {
			Util.ReLogon();
		}
	}

	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Back without key repeat pops one view while more than one is stacked. On the last view
		// it finishes the activity, popping that view first in integrate mode. Back is always
		// consumed, and other keys return false without calling super.
		if(keyCode== KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
			if(m_Controller.getSubViews().size() > 1){
				m_Controller.Pop();
			} else {
				if(Util.IsIntegrateMode()){
					m_Controller.Pop();
				}
				finish();
			}
			return true;
		}
		return false;
	}

	private void ShowMainDisk() {
	}

	private void ShowEmailSelectionView(){
		EmailChoiceView view = new EmailChoiceView(Organization.INSIDE_ORGANIZATION, new OrganizationChoiceView.ISelectedCallback(){
			@Override
			public void OnSelected(List<Long> contacts){
				// An empty selection finishes the activity without setting a result.
				if(contacts.size() == 0){
					NavigationActivity.this.finish();
					return;
				}
				Intent intent = getIntent();
				intent.putExtra("IsOrganization", true);
				
				List<Address> m_TargetAddresses = new ArrayList<>();
				StringBuilder accountNoList = new StringBuilder();
				for(long cid : contacts){
					String name = ContactDao.getContact((int)cid).getName();	
					List<Email> emails = EmailDao.getEmailsByContactId((int)cid);
					// A contact with no email is skipped, and its name is added to the alert
					// listing who has no mailbox.
					if(emails.size() == 0)
					{
						accountNoList.append(name).append(" ");
						continue;
					}
					String address = null;
					// The default email wins; without one, the last listed email is used. Example:
					// [x, y(default)] gives y, and [p, q] with no default gives q.
					for(Email email : emails)
					{
						address = email.getContactEmail();
						if(email.isDefault())
							break;
					}
					m_TargetAddresses.add(new Address(address, name));
				}
				// The addresses go back as a Parcelable array, together with the IsOrganization
				// flag, on the activity's own intent, which becomes the result.
				Parcelable[] p = new Parcelable[m_TargetAddresses.size()];
				m_TargetAddresses.toArray(p);
				intent.putExtra("Addresses", p);
				if(accountNoList.length() > 0){
					Util.Alert(accountNoList.append("\n没有邮箱").toString(), "系统提示");
				}
				NavigationActivity.this.setResult(RESULT_OK,intent);
				NavigationActivity.this.finish();
			}
		});
		m_Controller.Push(view, "企业通讯录");
	}

	@Override
	public void EventReceived(Object sender, EventArgs e) {
		if(sender == UiEventManager.updateLoginStatus) {
			updateLoginStatus(ClientConfigDao.GetLoginStatus());
		}
	}

	/**
	 * For a VIEW URI, the user name comes from "user_name" and the password is a fixed login
	 * constant. Missing server, port or enterprise values fall back to string resources. A scheme
	 * without VIEW action or data leaves every value empty and the user name null. Without a
	 * scheme, all values come from extras with no defaults.
	 */
	private void requestLogin() {
		String enterprise = "";
		String localServer = "";
		String localPort = "";
		String outServer = "";
		String outPort = "";
		if(getIntent().getScheme() != null) {
			Intent intentUrl = getIntent();
			String action = intentUrl.getAction();
			Uri data = intentUrl.getData();
			if(Intent.ACTION_VIEW.equals(action) && data != null){
				m_UserName = data.getQueryParameter("user_name");
				m_UserPassword = Login.LOGIN_COMMON_PASSWORD;
				enterprise = data.getQueryParameter("Enterprise");
				localServer = data.getQueryParameter("LanServer");
				outServer = data.getQueryParameter("WanServer");
				localPort = data.getQueryParameter("LanPort");
				outPort = data.getQueryParameter("WanPort");
				if(enterprise == null || enterprise.equals("")) enterprise = Util.getContext().getResources().getString(R.string.enterpriseNumber);
				if(localServer == null || localServer.equals("")) localServer = Util.getContext().getResources().getString(R.string.lanServiceIp);
				if(outServer == null || outServer.equals("")) outServer = Util.getContext().getResources().getString(R.string.outerServiceIp);
				if(localPort == null || localPort.equals("")) localPort = Util.getContext().getResources().getString(R.string.lanServiceIpPort);
				if(outPort == null || outPort.equals("")) outPort = Util.getContext().getResources().getString(R.string.outerServiceIpPort);
			}
		} else {
			enterprise = getIntent().getStringExtra("Enterprise");
			localServer = getIntent().getStringExtra("LanServer");
			localPort = getIntent().getStringExtra("LanPort");
			outServer = getIntent().getStringExtra("WanServer");
			outPort = getIntent().getStringExtra("WanPort");
			m_UserName = getIntent().getStringExtra("UserName");
			m_UserPassword = getIntent().getStringExtra("UserPassword");
		}
		requestLoginEcm(enterprise, localServer, localPort, outServer, outPort);
	}

	private void requestLoginEcm(String enterprise, String localServer, String localPort, String outServer, String outPort) {
		//判断用户是否已经登录过，如果已登陆，则直接进入到首屏
		if(ImManage.Instance() == null || !ImManage.Instance().isLogon() || !ClientConfigDao.getHaveLogin()) {
			Util.setTempContext(Util.getContext());
			// 登录参数不全时不登录
			if (Util.IsStringNullOrEmpty(enterprise) || Util.IsStringNullOrEmpty(localServer) || Util.IsStringNullOrEmpty(localPort)
					|| Util.IsStringNullOrEmpty(outServer) || Util.IsStringNullOrEmpty(outPort)
					|| Util.IsStringNullOrEmpty(m_UserName) || Util.IsStringNullOrEmpty(m_UserPassword)) {
				// If any value is missing, no login starts and m_IsRequestLoginAndUi stays false,
				// so no login popup appears.
				return;
			}
			m_IsRequestLoginAndUi = true;
			// The enterprise value is passed twice, as both of the first two settings, before the
			// IM logon uses the stored configuration.
			Login.SetClientConfigInfo(Util.getContext(), enterprise, enterprise, localServer, localPort, outServer, outPort, false);

			// 登录IM
			Util.LogonIm(m_UserName, m_UserPassword);
		} else {
			StartMain();
		}
	}
}
