/*
 * Shows a network-check page. The start button tests LAN and mobile connectivity, then turns the
 * one setting button into either a server-reconnect action or a shortcut to the system network
 * settings. The most recently built instance is kept in a static field so status text can be
 * pushed to it through getInstance. Popping the view clears that field, after which getInstance
 * returns null.
 */
package cn.rennevex.view;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.NavigationView;
import cn.rennevex.util.Util;

public class NetWorkView extends NavigationView {
	/**
	 * Set by every constructor call and reset to null in OnPop when this view is popped.
	 */
	private static NetWorkView g_Instance;
	
	TextView m_NetWorkMsg;
	Button m_SettingView;
	
	public NetWorkView() {
		super(Util.getContext());
		g_Instance = this;
		Init();
	}

	public static NetWorkView getInstance() {
		return g_Instance;
	}
	
	private void Init() {
		addView(Inflate(R.layout.network_check));
		View btnStart = findViewById(R.id.network_start);
		m_NetWorkMsg = (TextView) findViewById(R.id.network_check_msg);
		m_SettingView = (Button) findViewById(R.id.network_setting);
		
		btnStart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_NetWorkMsg.setVisibility(View.VISIBLE);
				boolean lanConnected = Util.IsLanConnected();
				boolean mobileConnected = Util.IsMobileConnected();
				
				// Either connection type is enough to offer a reconnect; only when both are down
				// does the button lead to the settings screen.
				if (lanConnected || mobileConnected) {
					m_NetWorkMsg.setVisibility(View.GONE);
					ReConnectServer();
				} else {
					m_NetWorkMsg.setVisibility(View.GONE);
					noLanAndMobileConnect();
				}
			}
		});
	}
	
	private void ReConnectServer() {
		m_SettingView.setVisibility(View.VISIBLE);
		m_SettingView.setText("重新连接服务器");
		// Each mode switch replaces the button's single click listener, so the button performs
		// only the action of the last mode chosen.
		m_SettingView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_NetWorkMsg.setVisibility(View.VISIBLE);
				Util.ReLogon();
			}
		});
	}
	
	private void noLanAndMobileConnect() {
		m_SettingView.setVisibility(View.VISIBLE);
		m_SettingView.setText("立即设置网络");
		m_SettingView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT > 10 ) {
					Util.getActiveActivity().startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				} else {
					Util.getActiveActivity().startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
		       }
				// After opening the settings screen the button switches straight to reconnect
				// mode, so coming back from settings takes one more tap to log on again.
				ReConnectServer();
			}
		});
	}
	
	public void UpdateNewWorkStatusMsg(String msg) {
		m_NetWorkMsg.setText(msg);
		// Matching is on the exact message text; any other message only updates the label.
		if (msg.equals("登录成功")) {
			Util.Alert("连接服务器成功！", "");
			Pop();
		} else if (msg.equals("无网络连接")) {
			noLanAndMobileConnect();
		}
	}
	
	@Override
	protected void OnPop(NavigationController controller) {
		super.OnPop(controller);
		g_Instance = null;
	}
}
