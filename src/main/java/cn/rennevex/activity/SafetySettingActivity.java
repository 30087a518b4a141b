/*
 * Shows a safety-settings screen made of two panels, where showing one hides the other: a
 * scrolling list (slSafety) and a password form (llUpdatePwd). The list holds a data-wipe button,
 * a three-way offline-time choice and the row that opens the form. The offline-time choice is read
 * from and written to ClientConfigDao.OfflineTimeType as 0, 1 or 2, and a change is kept only
 * while ImManage reports a logon. The password form checks its three fields live through text and
 * focus listeners, then savePwd checks them again and sends a change request to the server
 * session. The reply comes back through EventReceived, registered on UiEventManager.ChangePassword
 * in initView and removed in onDestroy; on success the pending new password is stored locally.
 */
package cn.rennevex.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rennevex.BasicActivity;
import cn.rennevex.R;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.event.IEventListener;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImService;
import cn.rennevex.manager.FriendCircleManage;
import cn.rennevex.util.DbHelper;
import cn.rennevex.util.Util;

import im.ResponseType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own click listener for the buttons and entry row, as the listener for the
 * offline-time group, and as the receiver of password-change results.
 */
public class SafetySettingActivity extends BasicActivity implements
		android.view.View.OnClickListener,RadioGroup.OnCheckedChangeListener,IEventListener<ResponseType> {
	private Button btnSafetyDel;
	private LinearLayout llUpdatePwd;
	private ScrollView slSafety;
	private LinearLayout llSafetyUpdatePwd;
	private RadioGroup rgSafetyMis;
	private RadioButton rbSafetyMis1;
	private RadioButton rbSafetyMis2;
	private RadioButton rbSafetyMis3;

	// 旧密码
	private EditText etOldPwd;
	// 新密码
	private EditText etNewPwd;
	// 确认密码
	private EditText etAgainNewPwd;
	// 错误提示
	private TextView mErrorTips;
	// 显示/不显示旧密码按钮
	private CheckBox mCbOldPassword;
	// 显示/不显示新密码按钮
	private CheckBox mCbNewPassword;
	// 显示/不显示确认密码按钮
	private CheckBox mCbAgainNewPassword;
	/**
	 * New password held between sending the change request in savePwd and the server's reply in
	 * EventReceived, where it is stored on success and then emptied.
	 */
	private String m_Password;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safety_setting);
        initView();
		initTitlebar();
    }

	private void initTitlebar() {
		View titlebar= this.findViewById(R.id.title_layout);
		TextView title=(TextView) titlebar.findViewById(R.id.title_text);
		title.setText("安全设置");
		
        Button btnGoBack=(Button) titlebar.findViewById(R.id.button_title_goBack);
		btnGoBack.setVisibility(View.VISIBLE);
		btnGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same two-step back as onKeyDown: from the password form return to the settings
				// list, otherwise close the activity.
				if(llUpdatePwd.getVisibility()==View.VISIBLE)
				{
					llUpdatePwd.setVisibility(View.GONE);
					slSafety.setVisibility(View.VISIBLE);
				}else
				{
					finish();
				}
			}
		});
	}

	private void initView() {
		btnSafetyDel = (Button) this.findViewById(R.id.btn_safety_del);
		btnSafetyDel.setOnClickListener(this);
		Button btnSafetySave = (Button) this.findViewById(R.id.btn_safety_save);
		btnSafetySave.setOnClickListener(this);

		// Starts on the settings list with the password form hidden; every switch in this class
		// shows one panel and hides the other.
		slSafety = (ScrollView) this.findViewById(R.id.sl_safety);
		slSafety.setVisibility(View.VISIBLE);
		llUpdatePwd = (LinearLayout) this.findViewById(R.id.ll_update_pwd);
		llUpdatePwd.setVisibility(View.GONE);
		
		llSafetyUpdatePwd = (LinearLayout) this.findViewById(R.id.ll_safety_update_pwd);
		llSafetyUpdatePwd.setOnClickListener(this);
		rgSafetyMis=(RadioGroup) findViewById(R.id.rg_safety_mis);
		rbSafetyMis1=(RadioButton) findViewById(R.id.rb_safety_mis1);
		rbSafetyMis2=(RadioButton) findViewById(R.id.rb_safety_mis2);
		rbSafetyMis3=(RadioButton) findViewById(R.id.rb_safety_mis3);
		
		etOldPwd = (EditText) findViewById(R.id.et_old_pwd);
		etNewPwd = (EditText) findViewById(R.id.et_new_pwd);
		etAgainNewPwd = (EditText) findViewById(R.id.et_new_pwds);
		mErrorTips = (TextView) findViewById(R.id.tv_change_password_error);
		// INVISIBLE keeps the tip's space while hidden, so showing a tip later doesn't move the
		// layout.
		mErrorTips.setVisibility(View.INVISIBLE);
		
		Drawable errorImage = getResources().getDrawable(R.drawable.net_warn_icon);
		// Icon sized to 15 dp square and drawn left of the tip text; setCompoundDrawables needs
		// the bounds set first.
		errorImage.setBounds(0, 0, Util.getDipPx(15), Util.getDipPx(15));
		mErrorTips.setCompoundDrawables(errorImage, null, null, null);
		
		mCbOldPassword=(CheckBox) findViewById(R.id.cb_old_password);
		mCbNewPassword=(CheckBox) findViewById(R.id.cb_new_password);
		mCbAgainNewPassword=(CheckBox) findViewById(R.id.cb_again_new_password);
		// Stored offline-time value maps 0, 1, 2 to the three radio buttons; any other value
		// leaves none checked.
		int sign=ClientConfigDao.OfflineTimeType.get();
		if(sign==0){
			rbSafetyMis1.setChecked(true);
		}else if(sign==1){
			rbSafetyMis2.setChecked(true);
		}else if(sign==2){
			rbSafetyMis3.setChecked(true);
		}
		// Attached only after the stored choice is checked, so restoring it doesn't fire
		// onCheckedChanged, write it back or show the logon toast.
		rgSafetyMis.setOnCheckedChangeListener(this);
		// Password-change entry row appears only when Util.IsChangePassword() is true.
		if(Util.IsChangePassword())
			llSafetyUpdatePwd.setVisibility(View.VISIBLE);
		else
			llSafetyUpdatePwd.setVisibility(View.GONE);
		
		etOldPwd.addTextChangedListener(new TextWatcher() {
			// Per-field state filled by beforeTextChanged and onTextChanged, used by
			// afterTextChanged to cut text over 16 characters.
			int beforeLength=0;
			int cursor=0;
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				beforeLength=s.length();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				cursor=start;
				// Spaces are stripped as they are typed: for example "ab c" splits into "ab" and
				// "c" and is set back as "abc".
				if(s.toString().contains(" ")){
					showErrorTips(getString(R.string.setting_view_change_password_error7));
					String[] str = s.toString().split(" ");
					String str2 = "";
					for (int i = 0; i < str.length; i++) {
						str2 += str[i];
					}
					// setText re-enters this watcher at once; the nested pass finds no space and
					// hides the tip, which is why the tip is shown again right after.
					etOldPwd.setText(str2);
					etOldPwd.setSelection(start);
					showErrorTips(getString(R.string.setting_view_change_password_error7));
				}else{
					mErrorTips.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				int amount=s.length();
				if (amount>0) {
					mCbOldPassword.setVisibility(View.VISIBLE);
				}
				
				// Over 16 characters the just-inserted run is cut to fit: with 15 characters and
				// the cursor at 15, pasting 3 gives amount 18, inserted 3, cutStart 3-2+15 = 16,
				// and deleting 16..18 leaves 16 characters with the cursor at 16.
				if (amount>16) {
					//删除多余输入的字（不会显示出来)  
					int inserted=amount-beforeLength;
					int cutStart=inserted-(amount-16)+cursor;
					Editable edt = s.delete(cutStart, cursor+inserted);   
		            // Setting the cut text runs this watcher again with 16 characters, which takes
		            // the else branch.
		            etOldPwd.setText(edt.toString());   
		            etOldPwd.setSelection(cutStart);  
		            showErrorTips(getString(R.string.setting_view_change_password_error4));
				}else{
					String input=s.toString();
					// Chinese characters are flagged here, not removed; savePwd still refuses them
					// through the confirmation field, which must equal the new password by then.
					if(isContainChinese(input)){	
						showErrorTips(getString(R.string.setting_view_change_password_error7));
						mErrorTips.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		// Same space stripping and 16-character cut as the old-password watcher, applied to the
		// new password.
		etNewPwd.addTextChangedListener(new TextWatcher() {
			int beforeLength=0;
			int cursor=0;
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				beforeLength=s.length();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				cursor=start;
				if(s.toString().contains(" ")){
					showErrorTips(getString(R.string.setting_view_change_password_error7));
					String[] str = s.toString().split(" ");
					String str2 = "";
					for (int i = 0; i < str.length; i++) {
						str2 += str[i];
					}
					etNewPwd.setText(str2);
					etNewPwd.setSelection(start);
					showErrorTips(getString(R.string.setting_view_change_password_error7));
				}else{
					mErrorTips.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				int amount=s.length();
				if (amount>0) {
					mCbNewPassword.setVisibility(View.VISIBLE);
				}
				
				if (amount>16) {
					//删除多余输入的字（不会显示出来)  
					int inserted=amount-beforeLength;
					int cutStart=inserted-(amount-16)+cursor;
					Editable edt = s.delete(cutStart, cursor+inserted);   
		            etNewPwd.setText(edt.toString());   
		            etNewPwd.setSelection(cutStart);  
					showErrorTips(getString(R.string.setting_view_change_password_error4));
				}else{
					String input=s.toString();
					if(isContainChinese(input)){
						showErrorTips(getString(R.string.setting_view_change_password_error7));
					}
				}
			}
		});
		
		// Same space stripping and 16-character cut again, for the confirmation field.
		etAgainNewPwd.addTextChangedListener(new TextWatcher() {
			int beforeLength=0;
			int cursor=0;
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				beforeLength=s.length();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				cursor=start;
				if(s.toString().contains(" ")){
					showErrorTips(getString(R.string.setting_view_change_password_error7));
					String[] str = s.toString().split(" ");
					String str2 = "";
					for (int i = 0; i < str.length; i++) {
						str2 += str[i];
					}
					etAgainNewPwd.setText(str2);
					etAgainNewPwd.setSelection(start);
					showErrorTips(getString(R.string.setting_view_change_password_error7));
				}else{
					mErrorTips.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				int amount=s.length();
				if (amount>0) {
					mCbAgainNewPassword.setVisibility(View.VISIBLE);
				}
				
				if (amount>16) {
					//删除多余输入的字（不会显示出来)  
					int inserted=amount-beforeLength;
					int cutStart=inserted-(amount-16)+cursor;
					Editable edt = s.delete(cutStart, cursor+inserted);   
		            etAgainNewPwd.setText(edt.toString());   
		            etAgainNewPwd.setSelection(cutStart);  
					showErrorTips(getString(R.string.setting_view_change_password_error4));
				}else{
					String input=s.toString();
					if(isContainChinese(input)){
						showErrorTips(getString(R.string.setting_view_change_password_error7));
					}
				}
			}
		});
		
		etOldPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Every focus change first hides the tip; losing focus re-shows it if the old
				// password is empty or holds Chinese characters.
				mErrorTips.setVisibility(View.INVISIBLE);
				// 失去焦点时隐藏CheckBox
				if (!hasFocus) {
				    // The show-password toggle is hidden when the field loses focus and shown
				    // again on focus if the field has text.
				    mCbOldPassword.setVisibility(View.GONE);
					if (TextUtils.isEmpty(etOldPwd.getText().toString())) {
						showErrorTips(getString(R.string.setting_view_change_password_error1));
					}else{
						String input=etOldPwd.getText().toString();
						if(isContainChinese(input)){
							showErrorTips(getString(R.string.setting_view_change_password_error7));
						}
					}
				}else {
					if(etOldPwd.getText().length()>0){
						mCbOldPassword.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		etNewPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mErrorTips.setVisibility(View.INVISIBLE);
				// 失去焦点时隐藏CheckBox
				if (!hasFocus) {
				    mCbNewPassword.setVisibility(View.GONE);
					// Leaving the new field reports the first problem in order: empty old
					// password, empty new password, then fewer than 8 characters.
					if (TextUtils.isEmpty(etOldPwd.getText().toString())) {
						showErrorTips(getString(R.string.setting_view_change_password_error1));
					}else if (TextUtils.isEmpty(etNewPwd.getText().toString())) {
						showErrorTips(getString(R.string.setting_view_change_password_error3));
					}else if(etNewPwd.getText().length()>0&&etNewPwd.getText().length()<8){
						showErrorTips(getString(R.string.setting_view_change_password_error4));
					}
				}else {
					if(etNewPwd.getText().length()>0){
						mCbNewPassword.setVisibility(View.VISIBLE);
					}
					// 获得焦点时也要提示用户输入旧密码
					if (TextUtils.isEmpty(etOldPwd.getText().toString())) {
						showErrorTips(getString(R.string.setting_view_change_password_error1));
					}else{
						String input=etOldPwd.getText().toString();
						if(isContainChinese(input)){
							showErrorTips(getString(R.string.setting_view_change_password_error7));
						}
					}
				}
			}
		});
		
		etAgainNewPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mErrorTips.setVisibility(View.INVISIBLE);
				// 失去焦点时隐藏CheckBox
				if (!hasFocus) {
				    mCbAgainNewPassword.setVisibility(View.GONE);
				} else {
					if(etAgainNewPwd.getText().length()>0){
						mCbAgainNewPassword.setVisibility(View.VISIBLE);
					}
					// 获得焦点时也要提示用户输入旧密码
					if (TextUtils.isEmpty(etOldPwd.getText().toString())) {
						showErrorTips(getString(R.string.setting_view_change_password_error1));
					} else if (TextUtils.isEmpty(etNewPwd.getText().toString())) {
						showErrorTips(getString(R.string.setting_view_change_password_error3));
					} else if(8>etNewPwd.getText().length()||16<etNewPwd.getText().length()){
						showErrorTips(getString(R.string.setting_view_change_password_error4));
					}else{
						String input=etOldPwd.getText().toString();
						if(isContainChinese(input)){
							showErrorTips(getString(R.string.setting_view_change_password_error7));
						}
						String input2=etNewPwd.getText().toString();
						if(isContainChinese(input2)){
							showErrorTips(getString(R.string.setting_view_change_password_error7));
						}
					}
				}
			}
		});
		
		// 显示/不显示旧密码
		mCbOldPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		        if (isChecked) {
		            // 显示为普通文本
		        	etOldPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		        	mCbOldPassword.setBackgroundResource(R.drawable.ic_ecm_show_password);
		        } else {
		            // Masks.
		        	etOldPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		        	mCbOldPassword.setBackgroundResource(R.drawable.ic_ecm_hint_password);
		        }
		        // Keeps the cursor at the end of the text after the input type changes.
		        etOldPwd.setSelection(etOldPwd.getText().toString().length());
		     }
		});
		// 显示/不显示新密码
		mCbNewPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		        if (isChecked) {
		            // 显示为普通文本
		        	etNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		        	mCbNewPassword.setBackgroundResource(R.drawable.ic_ecm_show_password);
		        } else {
		            // Masks.
		        	etNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		        	mCbNewPassword.setBackgroundResource(R.drawable.ic_ecm_hint_password);
		        }
		        etNewPwd.setSelection(etNewPwd.getText().toString().length());
		    }
		});
		// 显示/不显示确认密码
		mCbAgainNewPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		        if (isChecked) {
		            // 显示为普通文本
		        	etAgainNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		        	mCbAgainNewPassword.setBackgroundResource(R.drawable.ic_ecm_show_password);
		        } else {
		            // Masks.
		        	etAgainNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		        	mCbAgainNewPassword.setBackgroundResource(R.drawable.ic_ecm_hint_password);
		        }
		        
		        etAgainNewPwd.setSelection(etAgainNewPwd.getText().toString().length());
		     }
		});
		
		// Registers for password-change replies; onDestroy removes this registration.
		UiEventManager.ChangePassword.Add(this);
	}

	@Override
	public void onClick(View v){
		// The entry row opens the password form; saving and clearing data run only from their
		// buttons.
		int id = v.getId();
		if (id == R.id.btn_safety_del) {
			deleteMsg();
		} else if (id == R.id.btn_safety_save) {
			savePwd();
		} else if (id == R.id.ll_safety_update_pwd) {
			llUpdatePwd.setVisibility(View.VISIBLE);
			slSafety.setVisibility(View.GONE);
		}
	}

	private void deleteMsg() {
		// Nothing is erased unless the confirmation dialog answers YES.
		Util.Alerts(this, "清除数据后，聊天记录与收藏将不能恢复。确认删除？", "操作提示", new Util.FinishDelegate() {
			@Override
			public void OnFinish(Util.FinishResult result) {
				if (result == Util.FinishResult.YES) {
					Util.DeleteAllFiles();
					// 上次收到的消息编号：保存下次开始获取的位置
					ClientConfigDao.LastReceivedMessageId.set(0);
					ClientConfigDao.LastPersonDataStartId.set(0);
					//清除朋友圈历史评论
					if(Util.IsShowFriendCircle())
					{
						FriendCircleManage.clearHistoryComments();
					}
					// Local database erased and the user logged out after files and counters are
					// cleared.
					DbHelper.EraseDb();
					Util.Logout();

					// In integrate mode the running IM service, if there is one, is stopped too.
					if(Util.IsIntegrateMode())
					{
						//stop im service
						if(ImService.getInstance()!=null){
							ImService.getInstance().stopSelf();
						}
					}
				}
			}
		});
	}
	
	private void savePwd() {
		// Fields are trimmed for the empty, match and Chinese checks, while the length checks
		// below use the untrimmed field text.
		String oldPwd = etOldPwd.getText().toString().trim();
		String newPwd = etNewPwd.getText().toString().trim();
		String againNewPwd = etAgainNewPwd.getText().toString().trim();
		// Both a logon and a live connection are required before any field check, so without a
		// server only a toast appears.
		if(!ImManage.Instance().isLogon())
		{
			Tosts("无法连接服务器");
			return ;
		}
		
		if(!ImManage.Instance().isConnected())
		{
			Tosts("无法连接服务器");
			return ;
		}		
		// Checks run in order and only the first failure is shown; the old password is compared
		// with the one stored in ClientConfigDao before any request is sent.
		if (TextUtils.isEmpty(oldPwd)) {
			showErrorTips(getString(R.string.setting_view_change_password_error1));
		} else if (!oldPwd.equals(ClientConfigDao.UserPassword.get())) {
			showErrorTips(getString(R.string.setting_view_change_password_error2));
		} else if (TextUtils.isEmpty(newPwd)) {
			showErrorTips(getString(R.string.setting_view_change_password_error3));
		} else if (TextUtils.isEmpty(againNewPwd)) {
			showErrorTips(getString(R.string.setting_view_change_password_error3));
		} else if(!newPwd.equals(againNewPwd)){
			showErrorTips(getString(R.string.setting_view_change_password_error5));
		} else if(8>etNewPwd.getText().length()||16<etNewPwd.getText().length()){
			showErrorTips(getString(R.string.setting_view_change_password_error4));	
		} else if(8>etAgainNewPwd.getText().length()||16<etAgainNewPwd.getText().length()){
			showErrorTips(getString(R.string.setting_view_change_password_error4));	
		} else if(isContainChinese(againNewPwd)){
			showErrorTips(getString(R.string.setting_view_change_password_error7));	
		} else {
			// 请求服务器修改用户密码
			ImManage.Instance().getServerSession().ChangePassword(oldPwd,newPwd);
			// Read before the fields are cleared below, since clearing empties etNewPwd.
			m_Password = etNewPwd.getText().toString();
			// 清空认证输入框的信息
			etOldPwd.setText("");
			etNewPwd.setText("");
			etAgainNewPwd.setText("");
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// sign stays -1 if the checked id matches none of the three buttons.
		int sign=-1;
		if (checkedId == R.id.rb_safety_mis1) {
			sign=0;
		} else if (checkedId == R.id.rb_safety_mis2) {
			sign=1;
		} else if (checkedId == R.id.rb_safety_mis3) {
			sign=2;
		}
		
		// Without a logon the change is undone: the stored value is re-checked with this listener
		// detached, so restoring it doesn't re-enter this method and toast again; a stored value
		// outside 0 to 2 clears the group.
		if(!ImManage.Instance().isLogon())
		{
			Tosts("必须登陆服务器后才能设置离线时间");
			int saved=ClientConfigDao.OfflineTimeType.get();
			group.setOnCheckedChangeListener(null);
			if(saved==0){
				rbSafetyMis1.setChecked(true);
			}else if(saved==1){
				rbSafetyMis2.setChecked(true);
			}else if(saved==2){
				rbSafetyMis3.setChecked(true);
			}else{
				group.clearCheck();
			}
			group.setOnCheckedChangeListener(this);
			return ;
		}else{
			// When logged on, the chosen value is stored locally at once.
			ClientConfigDao.OfflineTimeType.set(sign);
		}
	}

	private void Tosts(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back from the password form returns to the settings list instead of closing; from
			// the list it finishes the activity.
			if(llUpdatePwd.getVisibility()==View.VISIBLE)
			{
				llUpdatePwd.setVisibility(View.GONE);
				slSafety.setVisibility(View.VISIBLE);
				return false;
			}else{
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void EventReceived(Object sender, ResponseType e) {
		// Only Success stores m_Password as the user's password and returns to the settings list;
		// WrongPassword and any other reply just show an alert and leave the form open.
		if (e==ResponseType.Success) {
			llUpdatePwd.setVisibility(View.GONE);
			slSafety.setVisibility(View.VISIBLE);
			
			Util.Alert("密码修改成功。","提示");
			ClientConfigDao.UserPassword.set(m_Password);
			m_Password="";
		} else if (e==ResponseType.WrongPassword) {
			Util.Alert("密码修改失败，原密码不正确。","提示");
		} else {
			Util.Alert("密码修改失败。","提示");
		}
	}
	
	/**
	 * One tip view is shared by all three fields, so each call replaces whatever tip was shown
	 * before.
	 */
	private void showErrorTips(String text) {
		mErrorTips.setText(text);
		if (mErrorTips.getVisibility() != View.VISIBLE) {
			mErrorTips.setVisibility(View.VISIBLE);
		}
	}
	
	// 判断汉字
	private boolean isContainChinese(String str) {  
	    // Matches any single character from U+4E00 to U+9FA5, the main CJK unified ideograph
	    // block, so one such character anywhere makes the result true.
	    Pattern p = Pattern.compile("[\u4E00-\u9FA5]");  
	    Matcher m = p.matcher(str);  
	    if (m.find()) {  
	        return true;  
	    }  
	    return false;  
	}  
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the Add in initView so a destroyed activity no longer receives replies.
		UiEventManager.ChangePassword.Remove(this);
	}
}
