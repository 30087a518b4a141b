/*
 * Shows the current login details from ClientConfigDao (enterprise server, user name, login state
 * and login time) and offers buttons to log in again or to log out. onCreate pushes the activity
 * onto the shared activity stack and subscribes to UiEventManager.updateLoginStatus, and onDestroy
 * undoes both, so the two must stay paired. When that event fires, EventReceived calls
 * RefreshLoginStaus, which re-reads the name, time and state into the same TextViews that initView
 * filled at start.
 */
package cn.rennevex.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import cn.rennevex.BasicActivity;
import cn.rennevex.R;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.event.EventArgs;
import cn.rennevex.event.IEventListener;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImServerSession;
import cn.rennevex.im.ImService;
import cn.rennevex.model.Contact;
import cn.rennevex.util.Util;

public class LoginSettingActivity extends BasicActivity implements
		OnClickListener,IEventListener<EventArgs> {

	private TextView tvLoginServer;
	private TextView tvLoginUserName;
	private TextView tvLoginState;
	private TextView tvLoginTime;
	private TextView tvLoginCancel;
	private TextView tvLoginAgin;
	private Button btnLoginBack;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_setting);
		Util.setTempContext(this);
		BasicActivity.getActivityStack().add(this);
		initTitlebar();
		initView();
		// Subscribed last, after initView has assigned the TextViews that RefreshLoginStaus writes
		// to, so an early event cannot reach unassigned fields.
		UiEventManager.updateLoginStatus.Add(this);
	}

	private void initTitlebar() {
		View title = findViewById(R.id.title_layout);
		TextView textview = (TextView)title.findViewById(R.id.title_text);
		textview.setText("登录设置");
		Button button = (Button)title.findViewById(R.id.button_title_goBack);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
	}

	private void initView() {
		tvLoginServer = (TextView) findViewById(R.id.tv_login_server);
		tvLoginUserName = (TextView) findViewById(R.id.tv_login_username);
		tvLoginState = (TextView) findViewById(R.id.tv_login_state);
		tvLoginTime = (TextView) findViewById(R.id.tv_login_time);
		tvLoginAgin = (TextView) findViewById(R.id.tv_login_agin);
		tvLoginAgin.setOnClickListener(this);
		tvLoginCancel = (TextView) findViewById(R.id.tv_login_cancel);
		tvLoginCancel.setOnClickListener(this);
		View llCancel = findViewById(R.id.ll_login_cancel);
		// In integrate mode the whole logout row is hidden, so the cancel text cannot be tapped
		// there.
		if(Util.IsIntegrateMode())
			llCancel.setVisibility(View.GONE);
		getLoginServer();
		getLoginUserName();
		getLoginState();
		getLoginTime();
	}

	private void getLoginServer() {
		String enterprise = ClientConfigDao.getCurrentEnterprise();
		// getCurrentEnterprise must not return null, since equals is called on its result; an
		// empty string shows the placeholder text instead of a blank label.
		if (enterprise.equals("")) {
			tvLoginServer.setText("未设置");
		}else{
			tvLoginServer.setText(ClientConfigDao.getCurrentEnterprise());
		}
	}

	private void getLoginUserName(){
		// The contact for the last logged-on id must exist, because getName is called on the
		// result without a null check.
		Contact contact = ContactDao.getContact(ClientConfigDao.LastLogonContactId.get());
		tvLoginUserName.setText(contact.getName());
	}

	private void getLoginState(){
		tvLoginState.setText(ClientConfigDao.GetLoginStatus());
	}
	
	private void getLoginTime(){
		tvLoginTime.setText(ClientConfigDao.GetLoginTime());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BasicActivity.getActivityStack().remove(this);
		UiEventManager.updateLoginStatus.Remove(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_login_agin) {
			// Logging in again needs a stored password: a null or empty password only raises an
			// alert and Util.ReLogon is not called.
			if(ClientConfigDao.UserPassword.get() == null || ClientConfigDao.UserPassword.get().length() == 0){
				Util.Alert("请先输入密码", "提示");
			}else{

				Util.ReLogon();
			}
		} else if (id == R.id.tv_login_cancel) {
			// The static flag is set before Util.Logout runs, so it is already true while the
			// logout proceeds.
			ImServerSession.IS_MANUAL_LOGOUT = true;
			Util.Logout();
			// In integrate mode a logout also closes every activity on the stack and stops the
			// running ImService; the null check covers the case where no service instance exists.
			if (Util.IsIntegrateMode()) {
			    // 退出应用
                BasicActivity.stopAllActivity();
                if (ImService.getInstance() != null) {
                    ImService.getInstance().stopSelf();
                }
            }
		}
	}
	
	/**
	 * 更新登录状态
	 */
	public void RefreshLoginStaus() {
		// 帐号
		Contact contact = ContactDao.getContact(ClientConfigDao.LastLogonContactId.get());
		// The name label changes only when the contact has an account; otherwise it keeps its
		// earlier text, while time and state are always re-read.
		if(contact.getAccount() != null){
			tvLoginUserName.setText(contact.getName());
		}

		// 登录时间
		tvLoginTime.setText(ClientConfigDao.GetLoginTime());

		// 登录状态
		tvLoginState.setText(ClientConfigDao.GetLoginStatus());
	}

	@Override
	public void EventReceived(Object sender, EventArgs e) {

		// The sender is the event object itself, so only updateLoginStatus notifications lead to a
		// refresh.
		if (sender == UiEventManager.updateLoginStatus) {
			RefreshLoginStaus();
		}
	}
}
