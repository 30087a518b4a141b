/*
 * Settings hub whose rows open the login, sync, personal, RTX, safety and WPS screens, routed by
 * view id in onClick. The RTX row is shown only when the configured channels contain an RTX entry;
 * UpdateRtxSetting checks this during initView and again each time RTXChanged fires. onCreate adds
 * the activity to the shared stack and subscribes to RTXChanged, and onDestroy removes both.
 */
package cn.rennevex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rennevex.BasicActivity;
import cn.rennevex.R;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.event.EventArgs;
import cn.rennevex.event.IEventListener;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.util.Util;

public class PortalSettingsActivity extends BasicActivity implements OnClickListener,IEventListener<EventArgs> {

	private LinearLayout llLoginSetting;
	private LinearLayout llSynchronizedSetting;
	private LinearLayout llPersonalSetting;
	private LinearLayout llRTXSetting;
	private LinearLayout llWPSSetting;
	private LinearLayout llSafetySetting;
	private Button btnPortalBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_portal_setting);
		Util.setTempContext(this);
		BasicActivity.getActivityStack().add(this);
		initTitlebar();
		initView();
		UiEventManager.RTXChanged.Add(this);
	}

	private void initTitlebar() {
		View title = findViewById(R.id.title_layout);
		TextView textview = (TextView)title.findViewById(R.id.title_text);
		textview.setText("设置");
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
		llLoginSetting = (LinearLayout) findViewById(R.id.ll_login_setting);
		llLoginSetting.setOnClickListener(this);
		llSynchronizedSetting = (LinearLayout) findViewById(R.id.ll_synchronized_setting);
		llSynchronizedSetting.setOnClickListener(this);
		llPersonalSetting = (LinearLayout) findViewById(R.id.ll_personal_setting);
		llPersonalSetting.setOnClickListener(this);
		// The personal settings row is always hidden on this screen.
		llPersonalSetting.setVisibility(View.GONE);
		llRTXSetting = (LinearLayout) findViewById(R.id.ll_rtx_setting);
		llRTXSetting.setOnClickListener(this);
		llSafetySetting = (LinearLayout) findViewById(R.id.ll_safety_setting);
		llSafetySetting.setOnClickListener(this);

		llWPSSetting = (LinearLayout) findViewById(R.id.ll_wps_settings);
		llWPSSetting.setOnClickListener(this);
		// The WPS row stays visible only when Util.IsSharePlay reports true.
		if(!Util.IsSharePlay()) {
			llWPSSetting.setVisibility(View.GONE);
		}
		UpdateRtxSetting();
	}
	
	/**
	 * Splits the channels value on ';' into entries and each entry on ':'; an entry counts only
	 * with exactly two parts whose first is "RTX". Example: "RTX:x;abc:y" shows the row, while
	 * "RTX" alone or "RTX:a:b" leaves it hidden.
	 */
	public void UpdateRtxSetting(){
		boolean need = false;
		String channelsValue = ClientConfigDao.getChannels();
		// A null or empty channels value leaves need false, so the row is hidden.
		if (channelsValue != null && channelsValue.length() > 0) {
			String[] channels = channelsValue.split(";");
			if (channels.length > 0) {
				for (String channel:channels) {
					String[] dials = channel.split(":");
					if (dials.length == 2) {
						if (dials[0].equals("RTX")) {
							need = true;
						}
					}
				}
			}
		}
		llRTXSetting.setVisibility(need ? View.VISIBLE : View.GONE);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		UiEventManager.RTXChanged.Remove(this);
		BasicActivity.getActivityStack().remove(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ll_login_setting) {
			startActivity(new Intent(PortalSettingsActivity.this,LoginSettingActivity.class));
		} else if (id == R.id.ll_synchronized_setting) {
			startActivity(new Intent(PortalSettingsActivity.this,SynchronizedSettingActivity.class));
		} else if (id == R.id.ll_personal_setting) {
			startActivity(new Intent(PortalSettingsActivity.this,UserSynchronousSettingActivity.class));
		} else if (id == R.id.ll_rtx_setting) {
			startActivity(new Intent(PortalSettingsActivity.this,RTXSettingActivity.class));
		} else if (id == R.id.ll_safety_setting) {
			startActivity(new Intent(PortalSettingsActivity.this,SafetySettingActivity.class));
		} else if (id == R.id.ll_wps_settings) {
			// The WPS row opens the shared about screen with the wps_about extra set to true.
			Intent intent = new Intent(this,AboutAndWPSActivity.class);
			intent.putExtra("wps_about",true);
			startActivity(intent);
		}
	}

	@Override
	public void EventReceived(Object sender, EventArgs e) {
		// Only RTXChanged notifications re-run the RTX visibility check; other senders are
		// ignored.
		if(sender == UiEventManager.RTXChanged)
			UpdateRtxSetting();
	}
}
