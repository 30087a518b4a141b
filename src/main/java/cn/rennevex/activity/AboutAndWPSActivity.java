/*
 * Shows one of two panels, chosen by the boolean extra wps_about. One is a WPS setting panel; the
 * other is an about panel with the app version, an update entry and a button that opens the
 * download URL in WebViewActivity. initView must run before initTitlebar, because initTitlebar
 * picks the panel using the fields that initView assigns. initView also reflects the stored
 * WpsSharePlayUseInternal flag into the radio buttons. While the about panel is shown, the
 * activity is published in Util.aboutAndWPSActivity, and both the title back button and the back
 * key clear that reference before finishing.
 */
package cn.rennevex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.rennevex.BasicActivity;
import cn.rennevex.R;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.im.ImManage;
import cn.rennevex.util.ServerConfig;
import cn.rennevex.util.Util;

/**
 * 描述：关于和wps设置界面
 */
public class AboutAndWPSActivity extends BasicActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Assigned in initView and read in initTitlebar to show one panel and hide the other.
     */
    private LinearLayout llAbout;
    private LinearLayout llWPS;
    private TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_wps_setting);
        initView();
        initTitlebar();
    }

    private void initTitlebar() {
        View titleView = findViewById(R.id.title_layout);
        Button goBack = (Button) titleView.findViewById(R.id.button_title_goBack);
        goBack.setVisibility(View.VISIBLE);
        goBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 清空该界面对象
                Util.aboutAndWPSActivity = null;
                finish();
            }
        });

        TextView textView = (TextView) titleView.findViewById(R.id.title_text);
        // The extra defaults to false, so a launch without it shows the about panel.
        boolean isWpsShow = getIntent().getBooleanExtra("wps_about",false);
        if(isWpsShow){
            llWPS.setVisibility(View.VISIBLE);
            llAbout.setVisibility(View.GONE);
            textView.setText("WPS集成");
        }else {
            llWPS.setVisibility(View.GONE);
            llAbout.setVisibility(View.VISIBLE);
            textView.setText("关于");

            // The version name is read from the package info of this app's own package.
            String versionName = String.valueOf(Util.GetPackageInfo(Util.getContext().getPackageName()).versionName);
            tvVersion.setText(versionName);
            // Only the about panel publishes the shared reference; the WPS path never sets it.
            Util.aboutAndWPSActivity = this;
        }
    }

    private void initView() {
        // 关于界面
        Button btnSweep = (Button) findViewById(R.id.btn_scan_share_ecm);
        llAbout = (LinearLayout) findViewById(R.id.ll_about);

        // WPS界面
        llWPS = (LinearLayout) findViewById(R.id.ll_wps);
        RadioGroup rgWpsMis = (RadioGroup) findViewById(R.id.rg_wps_mis);
        rgWpsMis.setOnCheckedChangeListener(this);
        RadioButton rbWpsMis1 = (RadioButton) findViewById(R.id.rb_wps_mis1);
        RadioButton rbWpsMis2 = (RadioButton) findViewById(R.id.rb_wps_mis2);
        // The group listener is already registered, so checking a button here calls
        // onCheckedChanged, which writes the same value back to the config.
        if(ClientConfigDao.WpsSharePlayUseInternal.get()){
            rbWpsMis1.setChecked(true);
        }else {
            rbWpsMis2.setChecked(true);
        }

        tvVersion = (TextView) findViewById(R.id.tv_version);
        View versionLayout = findViewById(R.id.ll_version_update);
        // The update row is hidden when no upgrade is available.
        if (!Util.IsUpgradeVersion()) {
            versionLayout.setVisibility(View.GONE);
        }
        versionLayout.setOnClickListener(this);
        btnSweep.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_version_update:
                // Checked again at click time: with an upgrade available the server session is
                // asked to check for an update, otherwise a message says the version is already
                // current.
                if (Util.IsUpgradeVersion()) {
                    ImManage.Instance().getServerSession().CheckApplicationUpdate(true);
                } else {
                    Util.Alert("当前已经是最新版本", "提示");
                }
                break;
            case R.id.btn_scan_share_ecm:
                String url = ServerConfig.DownloadAppFileUrl.get();
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url",url);
                intent.putExtra("hideThirdMenus",true);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than the two known buttons stores false.
        boolean useInternal = false;
        switch (checkedId){
            case R.id.rb_wps_mis1:
                useInternal = true;
                break;
            case R.id.rb_wps_mis2:
                useInternal = false;
                break;
        }
        ClientConfigDao.WpsSharePlayUseInternal.set(useInternal);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key clears the shared reference and finishes; the super call still runs
        // afterwards and its result is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 清空该界面对象
            Util.aboutAndWPSActivity = null;
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
