/*
 * Runs the login screen: it collects an enterprise number, account and password, resolves that
 * enterprise's server settings, saves them, starts the IM service and logs on, then opens Main and
 * closes itself. In integrate mode there is no form; the settings come from intent extras or
 * resources and the logon starts at once with a shared password. Otherwise a ViewPager shows the
 * login form as page 0, followed by any pages the server offers before login. Server settings come
 * either from built-in resources or from an HTTP lookup on a worker thread. Progress comes back
 * through updateLoginStatus events and through public methods such as LogonSuccess, LogonFailed,
 * CheckClientVersion, setConnected and OnQueryPageConfigResponse, and a static instance lets other
 * code reach the live screen.
 */
package cn.rennevex;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.rennevex.control.NavigationActivity;
import cn.rennevex.control.NavigationController;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ConversationDao;
import cn.rennevex.dao.EnterpriseDao;
import cn.rennevex.event.IEventListener;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImService;
import cn.rennevex.mail.MailManager;
import cn.rennevex.util.ManifestUtil;
import cn.rennevex.util.UrlUtility;
import cn.rennevex.util.Util;
import cn.rennevex.view.OfficeView;
import cn.rennevex.view.SettingView;
import cn.rennevex.view.WebBrowserView;

import im.AppPage;
import im.DeviceType;
import im.InternalAppType;
import im.MessageType;
import im.QueryAppPageRequest;
import im.QueryAppPageResponse;
import im.QueryClientApplicationVersionResponse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class Login extends BasicActivity implements
        IEventListener<cn.rennevex.event.EventArgs> {
    /**
     * Password passed to Util.LogonIm in integrate mode for whatever account name the launching
     * intent supplies.
     */
    public static String LOGIN_COMMON_PASSWORD = "<LOGIN_COMMON_PASSWORD>";
    public TextView txtConnectMsg;
    /**
     * While false, UpdateLoginStatus ignores status events. Integrate mode sets it at once; the
     * form sets it only after the login button passes validation, so no status text appears before
     * the user has tried to log on.
     */
    public boolean hasShowMsg;
    /**
     * Holds the first Login created. onCreate sets it only while it is null, and onDestroy clears
     * it only if it still points at that activity, so a later instance never replaces or clears
     * the first.
     */
    static Login g_Instance;
    EditText mLoginName;
    EditText mLoginPwd;
    /**
     * Pages the server offers before login. The list is empty until OnQueryPageConfigResponse
     * fills it, and InitPages builds one pager view per entry after the login form.
     */
    List<AppPage> m_Pages = new ArrayList<AppPage>();
    /**
     * True when resources hold both an enterprise name and number; the login button then skips the
     * HTTP lookup.
     */
    boolean hasEnterpriseConfig;
    /**
     * Keeps StartMain from launching Main a second time if it runs again before Main has
     * registered its instance.
     */
    boolean m_MainStarted;
    /**
     * Set by CheckClientVersion when the server demands an update; LogonSuccess then keeps the
     * user on this screen.
     */
    boolean m_IsForce = false;

    public static Login getInstance() {
        return g_Instance;
    }

    private EditText mEnterpriseEidt;

    /**
     * In integrate mode the pager is never built and m_PageViews stays empty, so the page lookup
     * below would fail; the key goes straight to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (Util.IsIntegrateMode()) {
            return super.onKeyDown(keyCode, event);
        }
        // Back first steps back inside the current pager page and consumes the key. A
        // NavigationController with more than one view pops its top view, and a WebView with
        // history goes back. Otherwise Back reaches the default handler.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0)
        {
            View view = m_PageViews.get(m_Position);
            if (view instanceof NavigationController)
            {
                NavigationController navi = (NavigationController) view;
                if (navi.getSubViews().size() > 1)
                {
                    navi.Pop();
                    return true;
                }
            }
            else if (view instanceof WebView)
            {
                WebView web = (WebView) view;
                if (web.canGoBack())
                {
                    web.goBack();
                    return true;
                }
            }
        }
        // 控制系统音量键
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Volume keys adjust the music stream and show the system volume UI. They are consumed
            // so the default handler does not act on them as well.
            AudioManager audio_Manager;
            audio_Manager = (AudioManager) this
                    .getSystemService(Context.AUDIO_SERVICE);
            audio_Manager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            AudioManager audio_Manager;
            audio_Manager = (AudioManager) this
                    .getSystemService(Context.AUDIO_SERVICE);
            audio_Manager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean NeedCheckPassword() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for login-status events before any view exists; onDestroy removes the
        // registration.
        UiEventManager.updateLoginStatus.Add(this);
        if (g_Instance == null) {
            g_Instance = this;
        }
        // An extra from the launching intent can carry a message about the device's status, which
        // is shown as an alert before the screen is built.
        String text = getIntent().getStringExtra("change_device_status_dialog_text");
        if (!TextUtils.isEmpty(text)) {
            Util.Alert(text, "系统提示", "确定", null);
        }
        // Integrate mode shows only a status screen and logs on without input; otherwise the pager
        // with the login form is built.
        if (!Util.IsIntegrateMode()) {
            InitGuideView();
        } else {
            InitComponentView();
        }
        // Storage permissions are requested with code 0 when either is missing, and
        // onRequestPermissionsResult hands the result to EasyPermissions.
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            EasyPermissions.requestPermissions(this, "请求必要的权限,拒绝权限可能会无法使用app", 0, permissions);
        }
    }

    /**
     * Builds the integrate-mode screen: a status line plus a hidden back bar that LogonFailed
     * reveals. It then saves the enterprise settings and logs on with the intent's user name.
     */
    private void InitComponentView() {
        setContentView(R.layout.guide_page);
        txtConnectMsg = (TextView) findViewById(R.id.textView_login_msg);
        txtConnectMsg.getPaint().setFakeBoldText(true);
        backView = (LinearLayout) findViewById(R.id.layout_back);
        backView.setVisibility(View.GONE);
        hasShowMsg = true;
        String eid = Util.getContext().getResources().getString(R.string.enterpriseNumber);
        String ename = Util.getContext().getResources().getString(R.string.enterpriseName);
        String slocalip = Util.getContext().getResources().getString(R.string.lanServiceIp);
        String slocalport = Util.getContext().getResources().getString(R.string.lanServiceIpPort);
        String soutip = Util.getContext().getResources().getString(R.string.outerServiceIp);
        String soutport = Util.getContext().getResources().getString(R.string.outerServiceIpPort);
        //客户端提供参数：账号、编号、名称、内、外IP等, 无IP则使用默认参数
        String ueid = getIntent().getStringExtra("enterpriseNumber");
        String lanip = getIntent().getStringExtra("lanServiceIp");
        String outip = getIntent().getStringExtra("outerServiceIp");

        // Intent addresses are used only when the resource enterprise name is set and both
        // addresses are given. Otherwise the enterprise number and both addresses all come from
        // resources, so values from the two sources are never mixed. For example, an intent with a
        // LAN address but no outer address falls back to resources for all three. Ports always
        // come from resources.
        if (ename.equals("") || TextUtils.isEmpty(lanip) || TextUtils.isEmpty(outip)) {
            ueid = Util.getContext().getResources().getString(R.string.enterpriseNumber);
            lanip = Util.getContext().getResources().getString(R.string.lanServiceIp);
            outip = Util.getContext().getResources().getString(R.string.outerServiceIp);
        }
        // Passing false leaves connecting to Util.LogonIm, which runs right after.
        SetClientConfigInfo(this, ueid, ename, lanip, slocalport, outip, soutport, false);
        String account = getIntent().getStringExtra("user_name");
        Util.LogonIm(account, LOGIN_COMMON_PASSWORD);
    }

    LinearLayout backView;

    /**
     * Shows the failure text and turns the back bar into a button that closes this screen. It uses
     * txtConnectMsg and backView as set up by InitComponentView.
     */
    public void LogonFailed(String status) {
        txtConnectMsg.setText(status);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds the normal screen. The inflated login form becomes page 0 of the pager, then the
     * clear buttons, saved values and login button are wired up.
     */
    private void InitGuideView() {
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup loginView = (ViewGroup) inflater.inflate(R.layout.login, null);
        m_PageViews.add(loginView);
        m_Views = (ViewGroup) inflater.inflate(R.layout.view_pics, null);
        setContentView(m_Views);
        // InitPages keeps only the first entry of m_PageViews, so the login view must be added
        // before this call.
        InitPages(m_Views);

        mEnterpriseEidt = loginView
                .findViewById(R.id.editText_eid);
        final Button btnEnterpriseClear = loginView
                .findViewById(R.id.btn_enterprise_empty);
        ImageView imageView = loginView
                .findViewById(R.id.iv_test);

        mLoginName = loginView
                .findViewById(R.id.editText_login_name);
        final Button btnAccountClear = loginView
                .findViewById(R.id.btn_account_empty);
        mLoginPwd = loginView
                .findViewById(R.id.editText_login_pwd);
        final Button btnPasswordClear = loginView
                .findViewById(R.id.btn_password_empty);
        txtConnectMsg = loginView
                .findViewById(R.id.textView_login_msg);
        Button loginButton = loginView
                .findViewById(R.id.button_login);
        TextView findPwd = loginView
                .findViewById(R.id.button_login_find_pwd);
        View v = loginView
                .findViewById(R.id.layout_login_eid);
        View eid_line = loginView.findViewById(R.id.v_eid_line);
        hasShowMsg = false;

        btnEnterpriseClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEnterpriseEidt.setText("");
            }
        });
        // Each field gets the same clear-button logic. An edit that replaces no characters hides
        // the button first, then afterTextChanged shows it only while text remains; for example,
        // deleting the last character leaves length 0 and hides it.
        mEnterpriseEidt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (count <= 0) {
                    btnEnterpriseClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    btnEnterpriseClear.setVisibility(View.VISIBLE);
                } else {
                    btnEnterpriseClear.setVisibility(View.GONE);
                }
            }
        });
        // The clear button also hides when the field loses focus, and on focus it reappears only
        // if the field has text.
        mEnterpriseEidt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mEnterpriseEidt.getText().length() > 0)
                        btnEnterpriseClear.setVisibility(View.VISIBLE);
                } else {
                    btnEnterpriseClear.setVisibility(View.GONE);
                }
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConversationDao.TestConversationData();
            }
        });


        btnAccountClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoginName.setText("");
            }
        });
        mLoginName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (count <= 0) {
                    btnAccountClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    btnAccountClear.setVisibility(View.VISIBLE);
                } else {
                    btnAccountClear.setVisibility(View.GONE);
                }
            }
        });
        mLoginName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mLoginName.getText().length() > 0)
                        btnAccountClear.setVisibility(View.VISIBLE);
                } else {
                    btnAccountClear.setVisibility(View.GONE);
                }
            }
        });


        btnPasswordClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoginPwd.setText("");
            }
        });
        mLoginPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (count <= 0) {
                    btnPasswordClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    btnPasswordClear.setVisibility(View.VISIBLE);
                } else {
                    btnPasswordClear.setVisibility(View.GONE);
                }
            }
        });
        mLoginPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mLoginPwd.getText().length() > 0)
                        btnPasswordClear.setVisibility(View.VISIBLE);
                } else {
                    btnPasswordClear.setVisibility(View.GONE);
                }
            }
        });

        // When Util.loginEditEnable() is false, the account and password cannot be typed; the
        // enterprise field stays editable.
        if (!Util.loginEditEnable()) {
            mLoginName.setEnabled(false);
            mLoginPwd.setEnabled(false);
        }
        // This runs before the saved enterprise is read because InitEnterpriseConfig may switch
        // the current enterprise to the built-in one.
        InitEnterpriseConfig(v, eid_line);
        String enterprise = ClientConfigDao.getCurrentEnterprise();
        mEnterpriseEidt.setText(enterprise);
        String loginName = ClientConfigDao.GetLoginAccount();
        // With a login prefix enabled, the account is shown without its prefix; the button handler
        // adds the prefix back before logging on.
        if (Util.isLoginPrefixEnable()) {
            mLoginName.setText(Util.getClearLoginPrefixAccount(loginName));
        } else {
            mLoginName.setText(loginName);
        }
        // Filling the fields through setText fires afterTextChanged, which shows the clear buttons
        // even without focus. When both fields are prefilled, the buttons are hidden again and
        // focus moves to the password.
        if (!TextUtils.isEmpty(mEnterpriseEidt.getText()) && !TextUtils.isEmpty(mLoginName.getText())) {
            btnEnterpriseClear.setVisibility(View.GONE);
            btnAccountClear.setVisibility(View.GONE);
            mLoginPwd.requestFocus();
        }
        // Checks the trimmed enterprise number, account and password in that order. Each empty
        // value shows an alert and returns before anything is sent.
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btnPasswordClear.setVisibility(View.GONE);
                String eid = mEnterpriseEidt.getText().toString().trim();
                String login_name = mLoginName.getText().toString().trim();
                String login_pwd = mLoginPwd.getText().toString().trim();
                if (eid.length() == 0) {
                    Util.Alert("请先输入企业号", "操作提示");
                    return;
                }
                if (login_name.length() == 0) {
                    Util.Alert("请先输入帐号", "操作提示");
                    return;
                }
                if (login_pwd.length() == 0) {
                    Util.Alert("请先输入密码", "操作提示");
                    return;
                }
                // Stops only when both storage permissions are denied; holding either one lets the
                // login continue.
                boolean useFileCall = ManifestUtil.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                boolean useFileRead = ManifestUtil.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                if (!useFileCall && !useFileRead) {
                    String per_storage = getResources().getString(R.string.no_write_read_storage_permission);
                    String per_hint = getResources().getString(R.string.setting_permission_hint);
                    String per = per_storage + per_hint;
                    String appName = getResources().getString(R.string.app_name);
                    ManifestUtil.showMissingPermissionDialog(Login.this, appName, per);
                    return;
                }
                // From here on, status events update txtConnectMsg.
                hasShowMsg = true;

                if (Util.isLoginPrefixEnable()) {
                    login_name = (Util.getLoginPrefix() + login_name).trim();
                }
                // Without built-in settings, the enterprise's server addresses are fetched over
                // HTTP first. With them, InitEnterpriseConfig already saved the settings and
                // started connecting, so only the logon remains.
                if (!hasEnterpriseConfig) {
                    eid = mEnterpriseEidt.getText().toString().trim();
                    QueryEnterpriseInfo(eid, login_name, login_pwd);
                } else {
                    Util.LogonIm(login_name, login_pwd);
                }
            }
        });


        // 判断注册地址是否为空，如果不为空，就显示按钮，否则隐藏按钮
        String registerUrl = getResources().getString(R.string.registerUrl);
        // The text view with the find-password id serves as the register entry. It opens
        // NavigationActivity with the register URL as an extra, and it stays hidden when the
        // resource is empty.
        if (!TextUtils.isEmpty(registerUrl)) {
            findPwd.setVisibility(View.VISIBLE);
            findPwd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("cn.rennevex.navigation", "registerUrl");
                    intent.putExtra("registerUrl", registerUrl);
                    intent.setClass(Login.this, NavigationActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            findPwd.setVisibility(View.GONE);
        }

    }


    /**
     * Hands the results to EasyPermissions so that its callbacks run for the request made in
     * onCreate.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private final String requestPermissionsMessage = "为了软件的良好运行，需获取IMEI、IMSI、存储等权限";
    private final int requestPermissionCode = 1;

    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };


    /// <summary>
    /// 显示导航数
    /// </summary>
    private LinearLayout m_DotView;

    private int m_Position;
    ViewGroup m_Views;

    /**
     * Rebuilds the pager from scratch. It keeps the login view at index 0, adds one view per
     * server page and adds one dot per view. For example, three pages give four views and four
     * dots; with no pages there is a single view and the dot row is hidden.
     */
    private void InitPages(ViewGroup view) {
        m_DotView = (LinearLayout) view.findViewById(R.id.ecmDots);
        final ViewPager pager = (ViewPager) view.findViewById(R.id.pages);
        View first = m_PageViews.get(0);
        m_PageViews.clear();
        m_PageViews.add(first);

        for (AppPage p : m_Pages) {
            m_PageViews.add(CreatePage(p));
        }


        m_DotView.removeAllViews();
        for (int i = 0; i < m_Pages.size() + 1; i++) {
            ImageView view1 = new ImageView(this);
            // The dot size and margin are given in pixels, not density-independent units.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(12, 12);
            layoutParams.setMargins(0, 0, 5, 0);
            view1.setLayoutParams(layoutParams);
            m_DotView.addView(view1);
        }
        if (m_PageViews.size() <= 1) {
            m_DotView.setVisibility(View.GONE);
        } else {
            m_DotView.setVisibility(View.VISIBLE);
        }

        // A new adapter is set on every rebuild, so the page count can change without
        // notifyDataSetChanged. Afterwards the remembered page is reselected, falling back to 0
        // when the new dot count no longer reaches it; for example, m_Position 3 with only two
        // dots selects 0.
        pager.setAdapter(new GuidePageAdapter());
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                Login.this.SetSelectedPosition(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });
        // 当前显示的页面
        if (m_Position < m_DotView.getChildCount())
            SetSelectedPosition(m_Position);
        else
            SetSelectedPosition(0);
    }

    /**
     * Views shown by the pager, index-aligned with the dots. Entry 0 is the login form, and later
     * entries are null wherever CreatePage returns null.
     */
    private ArrayList<View> m_PageViews = new ArrayList<View>();

    /**
     * Maps a server page to a pager view. Only the AppList and Setting internal types and web
     * pages get a view, each wrapped in a NavigationController so that Back can pop inside it;
     * every other case yields null. An external page also shows an alert with its app id and
     * plugin name.
     */
    private View CreatePage(AppPage p) {
        switch (p.appSource) {
            case Internal:
                if (p.appId.equals(InternalAppType.Login.toString())) {
                    return null;
                } else if (p.appId.equals(InternalAppType.AppList.toString())) {
                    NavigationController controller = new NavigationController(Util.getContext());
                    controller.Push(new OfficeView(Util.getContext(), p), p.getName());
                    return controller;
                } else if (p.appId.equals(InternalAppType.Organization.toString())) {
                    return null;
                } else if (p.appId.equals(InternalAppType.Voip.toString())) {
                    return null;
                } else if (p.appId.equals(InternalAppType.Chat.toString())) {
                    return null;
                } else if (p.appId.equals(InternalAppType.Setting.toString())) {
                    NavigationController controller = new NavigationController(Util.getContext());
                    controller.Push(new SettingView(), p.getName());
                    return controller;
                } else if (p.appId.equals(InternalAppType.Favorite.toString())) {
                }
                break;
            case External:
                p.appId.equals("packgeName");
                Util.Alert(p.getAppId() + p.getPageConfig().getExternal().getPluginName(), "");
                return null;
            case Web:
                NavigationController controller = new NavigationController(Util.getContext());
                controller.Push(new WebBrowserView(Util.getContext(), p.pageConfig.web.url), p.getName());
                return controller;
            default:
                break;
        }

        return null;

    }

    /**
     * Reads the built-in enterprise settings. When the name or number is empty, the enterprise row
     * and its divider are shown for manual input. Otherwise the settings are saved and the IM
     * connection starts at once through the overload that connects.
     */
    private void InitEnterpriseConfig(View v, View eid_line) {
        String enterpriseNumber = getResources().getString(R.string.enterpriseNumber);
        String enterpriseName = getResources().getString(R.string.enterpriseName);
        String lanServiceIp = getResources().getString(R.string.lanServiceIp);
        String lanServiceIpPort = getResources().getString(R.string.lanServiceIpPort);
        String outerServiceIp = getResources().getString(R.string.outerServiceIp);
        String outerServiceIpPort = getResources().getString(R.string.outerServiceIpPort);
        if (enterpriseName.equals("") || enterpriseNumber.equals("")) {
            hasEnterpriseConfig = false;
            if (v != null)
                v.setVisibility(View.VISIBLE);
            if (eid_line != null)
                eid_line.setVisibility(View.VISIBLE);
        } else {
            hasEnterpriseConfig = true;
            SetClientConfigInfo(this, enterpriseNumber, enterpriseName, lanServiceIp, lanServiceIpPort, outerServiceIp, outerServiceIpPort);
        }
    }

    // 企业号配置保存
    public static void SetClientConfigInfo(Context context, String enterpriseNumber, String EnterpriseName, String lanServiceIp, String lanServicePort, String outServiceIp, String outServicePort, boolean begin_connect) {
        // Adds the enterprise number to the saved list only if it is absent, so repeated logons
        // keep one entry per number.
        ArrayList<String> list = EnterpriseDao.getEnterpriseNumbers();
        Boolean ishave;
        ishave = list.contains(enterpriseNumber);
        if (!ishave) {
            list.add(enterpriseNumber);
            EnterpriseDao.saveEnterpriseNumbers(list);
        }
        String currEnterprise = ClientConfigDao.getCurrentEnterprise();
        // Switches the current enterprise only when the number differs; the name, addresses and
        // ports are then overwritten unconditionally.
        if (!currEnterprise.equals(enterpriseNumber)) {
            ClientConfigDao.SwitchEnterprise(enterpriseNumber);
        }
        ClientConfigDao.setEnterpriseName(EnterpriseName);
        ClientConfigDao.setLanServiceIp(lanServiceIp);
        ClientConfigDao.setLanServicePort(lanServicePort);
        ClientConfigDao.setOuterServiceIp(outServiceIp);
        ClientConfigDao.setOuterServicePort(outServicePort);
        // 启动IM服务
        if (ImService.getInstance() == null) {
            // A freshly started service begins with the server-login flag cleared; only
            // begin_connect sets the flag and connects.
            ClientConfigDao.SetLoginToServer(false);
            StartImService(context);
        }
        // Marks the session as not logged in, which setConnected checks before asking for
        // pre-login pages, then sets the flag and connects. Callers that pass false connect later
        // through Util.LogonIm instead.
        if (begin_connect) {
            ImManage.Instance().setNotLogin(true);
            ClientConfigDao.SetLoginToServer(true);
            ImManage.Instance().ConnectServer();
        }
    }

    /**
     * Saves the settings and connects immediately; InitEnterpriseConfig uses this overload.
     */
    public static void SetClientConfigInfo(Context context, String enterpriseNumber, String EnterpriseName, String lanServiceIp, String lanServicePort, String outServiceIp, String outServicePort) {
        SetClientConfigInfo(context, enterpriseNumber, EnterpriseName, lanServiceIp, lanServicePort, outServiceIp, outServicePort, true);
    }

    static void StartImService(Context p) {
        Intent s = new Intent(p, ImService.class);
        // From API 26 the service is started with startForegroundService, which requires it to
        // call startForeground shortly after starting; earlier versions use startService.
        if (Build.VERSION.SDK_INT >= 26) {
            p.startForegroundService(s);
        } else {
            p.startService(s);
        }
    }

    /**
     * While a forced update from CheckClientVersion is pending, a successful logon does not open
     * Main.
     */
    public void LogonSuccess() {
        if (m_IsForce)
            return;
        StartMain();
    }

    public void CheckClientVersion(QueryClientApplicationVersionResponse response) {
        // A forced update sets m_IsForce and shows the download link after
        // UrlUtility.HandleVariables processes it. A non-forced response clears the flag and shows
        // nothing.
        if (response.isForce) {
            m_IsForce = true;
            Util.AlertNewVersion(UrlUtility.HandleVariables(response.downloadUrl), response.isForce, response.detail);
        } else {
            m_IsForce = false;
        }
    }

    public void StartMain() {
        // The mail account is configured only outside integrate mode.
        if (!Util.IsIntegrateMode()) {
            MailManager.ConfigMailAccount();
        }
        // Main is launched only if no Main instance exists and this screen has not launched it
        // already, and the extras of this intent are forwarded to it. This screen finishes in
        // every case.
        if (Main.getInstance() == null) {
            if (!m_MainStarted) {
                m_MainStarted = true;
                Intent i = new Intent(this, Main.class);
                Bundle bundle = getIntent().getExtras();
                if (null != bundle) {
                    i.putExtras(bundle);
                }
                startActivity(i);
            }
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it belongs to this activity, so destroying a second
        // instance leaves the first reachable.
        if (g_Instance == this)
            g_Instance = null;
        UiEventManager.updateLoginStatus.Remove(this);
        super.onDestroy();
    }

    public void setConnected(boolean connected) {
        // On connect, pre-login page configuration for Android is requested only while the session
        // is marked as not logged in.
        if (connected) {
            if (ImManage.Instance().isNotLogin()) {
                QueryAppPageRequest q = new QueryAppPageRequest(true, DeviceType.Android);
                ImManage.SerializeResult s = ImManage.Instance().SerializeRequest(MessageType.QueryPageConfig, q, 0);
                ImManage.Instance().getServerSession().Send(s);
            }
        }
    }

    public void OnQueryPageConfigResponse(QueryAppPageResponse message) {
        // Responses for pages shown after login are ignored. Otherwise m_Pages is replaced and the
        // pager is rebuilt through Util.runOnUiThread because InitPages touches views.
        if (!message.beforeLogin)
            return;
        {
            m_Pages = message.getPages();
            Util.runOnUiThread(new Runnable() {
                public void run() {
                    InitPages(m_Views);
                }
            });
        }
    }

    /**
     * Fetches the enterprise's server settings. After a local connectivity check, a worker thread
     * posts the URL-encoded enterprise number as a form body and hands the response to
     * ParaseHttpEntity, which saves it and logs on. Every failure shows an alert on the UI thread,
     * and the connection is closed in finally.
     */
    private void QueryEnterpriseInfo(final String enterpriseNumber, final String account, final String pasword) {
        if (!isNetworkAvailable()) {
            Util.Alert("网络连接不可用，请检查网络设置", "温馨提醒");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL("http://query.example:9080/ECM/Query.aspx");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    // Timeouts are in milliseconds: 30 s to connect and 10 s to read.
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(10000);
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    String content = "enterprise=" + URLEncoder.encode(enterpriseNumber, "UTF-8");
                    // Closing the writer at the end of the try block sends the whole body before
                    // the status code is read.
                    try (BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8))) {
                        writer.write(content);
                    }

                    int responseCode = connection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream in = connection.getInputStream();
                        StringBuilder sb = new StringBuilder();
                        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
                            String str = null;
                            // Lines are joined without separators, so the parser sees one
                            // comma-separated string.
                            while ((str = reader.readLine()) != null) {
                                sb.append(str);
                            }
                        }
                        String result = sb.toString();

                        ParaseHttpEntity(result, enterpriseNumber, account, pasword);

                    } else {
                        Util.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Util.Alert("获取企业号失败，请检查网络是否连通", "提示");
                            }

                        });
                    }
                } catch (SocketException e) {
                    Util.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Util.Alert("无法访问网络，连接失败。", "提示");
                        }

                    });
                } catch (Exception e) {
                    // Any error other than a SocketException, including an exception thrown while
                    // parsing or saving, is logged and reported as a failed lookup.
                    Log.e("http", "EnterpriseManage Method: QueryEnterpriseInfo ,error:" + e.getMessage());
                    Util.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Util.Alert("获取企业号失败，请检查网络是否连通", "提示");
                        }

                    });
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private boolean ReadCurrentEnterprise(String enterpriseNumber, String login_name, String login_pwd) {
        String eid = ClientConfigDao.getCurrentEnterprise();
        String ename = ClientConfigDao.getEnterpriseName();
        String slocalip = ClientConfigDao.getLanServiceIp();
        String slocalport = ClientConfigDao.getLanServicePort();
        String soutip = ClientConfigDao.getOuterServiceIp();
        String soutport = ClientConfigDao.getOuterServicePort();
        boolean has_vaildip = !(slocalip.equals("") && soutip.equals(""));
        if (has_vaildip && enterpriseNumber.equals(eid)) {
            SetClientConfigInfo(this, enterpriseNumber, ename, slocalip, slocalport, soutip, soutport, false);
            Util.LogonIm(login_name, login_pwd);
            return true;
        }
        return false;
    }

    /**
     * Parses comma-separated key=value items, matching keys by prefix. An item without exactly two
     * parts after splitting on '=' is skipped, which covers an empty value, and its field stays
     * "". For example, "EnterpriseNumber=7,Name=Demo,ServicePort=8000,OuterPort=" gives ename
     * "Demo", slocalport "8000" and soutport "". The number in the response is ignored in favour
     * of the typed one. This runs on the worker thread.
     */
    private void ParaseHttpEntity(String result, String enterpriseNumber, String login_name, String login_pwd) throws IOException {
        String[] aParames = result.split(",");
        String slocalip = "";
        String slocalport = "";
        String ename = "";
        String soutip = "";
        String soutport = "";
        for (String str : aParames) {
            if (str.startsWith("EnterpriseNumber")) {
                continue;
            } else if (str.startsWith("Name")) {
                if (str.split("=").length == 2) {
                    ename = str.split("=")[1];
                }
            } else if (str.startsWith("ServiceIp")) {
                if (str.split("=").length == 2) {
                    slocalip = str.split("=")[1];
                }
            } else if (str.startsWith("ServicePort")) {
                if (str.split("=").length == 2) {
                    slocalport = str.split("=")[1];
                }
            } else if (str.startsWith("OuterServiceIp")) {
                if (str.split("=").length == 2) {
                    soutip = str.split("=")[1];
                }
            } else if (str.startsWith("OuterPort")) {
                if (str.split("=").length == 2) {
                    soutport = str.split("=")[1];
                }
            }
        }
        SetClientConfigInfo(this, enterpriseNumber, ename, slocalip, slocalport, soutip, soutport, false);
        Util.LogonIm(login_name, login_pwd);
    }

    private boolean isNetworkAvailable() {
        // Returns true when any network reported by getAllNetworkInfo is CONNECTED; a missing
        // ConnectivityManager or an empty list gives false.
        ConnectivityManager connectivityManager = (ConnectivityManager) Util.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            // 获取NetworkInfo对象
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
            if (networkInfo != null && networkInfo.length > 0) {
                for (int i = 0; i < networkInfo.length; i++) {
                    // 判断当前网络状态是否为连接状态
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void EventReceived(Object sender, cn.rennevex.event.EventArgs e) {
        // Reacts only to the updateLoginStatus event and reads the current text from
        // ClientConfigDao rather than from the event arguments.
        if (sender == UiEventManager.updateLoginStatus) {
            String loginStatus = ClientConfigDao.GetLoginStatus();
            UpdateLoginStatus(loginStatus);
        }
    }

    public void UpdateLoginStatus(String loginStatus) {
        // Nothing is shown until hasShowMsg is set. A status that starts with the success text is
        // replaced by the fixed initializing text unless it already begins with that text; any
        // other status is shown as it is.
        if (hasShowMsg) {
            if (loginStatus.startsWith("登录成功") && !loginStatus.startsWith("登录成功，正在初始化")) {
                txtConnectMsg.setText("登录成功，正在初始化");
            } else {
                txtConnectMsg.setText(loginStatus);
            }
        }
    }

    /**
     * Serves the views in m_PageViews directly, using each view as its own key; isViewFromObject
     * compares the two by identity. A null page is logged and returned without being added to the
     * pager. The adapter overrides the View-based PagerAdapter overloads.
     */
    private class GuidePageAdapter extends PagerAdapter {
        // 获得size
        @Override
        public int getCount() {
            return m_PageViews.size();
        }

        @Override
        public void destroyItem(View v, int position, Object arg2) {
            ((ViewPager) v).removeView(m_PageViews.get(position));
        }

        @Override
        public void finishUpdate(View arg0) {

        }

        @Override
        public Object instantiateItem(View v, int position) {

            View result = m_PageViews.get(position);
            if (result != null) {
                ViewPager pager = (ViewPager) v;
                if (pager != null)
                    pager.addView(result);
                else
                    Log.e("Login", String.format("pager is null, position is %d", position));
            } else {
                Log.e("Login", String.format("result is null, position is %d", position));
            }

            return result;
        }

        @Override
        public boolean isViewFromObject(View view, Object arg1) {
            return view == arg1;
        }

        @Override
        public void restoreState(Parcelable p, ClassLoader p2) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {

        }
    }

    private void SetSelectedPosition(int position) {
        // Stores the position for later rebuilds and gives the matching dot the enable drawable
        // and every other dot the disable drawable. A position beyond the last dot leaves all dots
        // disabled.
        m_Position = position;
        for (int i = 0; i < m_DotView.getChildCount(); i++) {
            ImageView view = (ImageView) m_DotView.getChildAt(i);
            if (position != i)
                view.setBackgroundResource(R.drawable.disable);
            else
                view.setBackgroundResource(R.drawable.enable);
        }
    }
}
