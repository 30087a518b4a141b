/*
 * Hosts web content as a page inside the app's navigation stack, with a title bar, a "more" popup
 * menu, JavaScript dialogs, file upload and download handling. Each constructor first resolves an
 * address through UrlUtility.HandleVariables and calls Init from the callback, so the WebView and
 * its layout exist only after that callback runs. A view built from an AppPage waits for an IM
 * login, polling with a Timer before resolving the page's configured URL. The popup menu can share
 * the current link to an IM chat, to the friend circle or to an outside browser, using link data
 * pushed in through setLinkInfo when present. A static reference to the latest instance lets other
 * code reach the WebView; OnPop destroys the WebView and clears that reference.
 */
package cn.rennevex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.rennevex.R;
import cn.rennevex.activity.WebDownloadManageActivity;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.NavigationView;
import cn.rennevex.dao.PageConfigDao;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImMessage;
import cn.rennevex.manager.WebAppJsInterface;
import cn.rennevex.util.UrlUtility;
import cn.rennevex.util.Util;
import cn.rennevex.webfiledownloader.TasksManager;

import com.welsanex.friendcircle.bean.QueryLinkInfo;
import com.welsanex.friendcircle.bean.QueryLinkInfoResult;
import com.welsanex.friendcircle.global.App;
import com.welsanex.friendcircle.global.Constants;
import com.welsanex.friendcircle.global.HttpUtil;
import com.welsanex.friendcircle.global.JsonUtil;
import com.welsanex.friendcircle.views.AddLinkContentActivity;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import im.AppPage;
import im.LinkInfo;
import im.MediaType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class WebBrowserView extends NavigationView {

    static int ANNOUNCEMENT_TYPE_PARENT = 1;
    /**
     * Set by the constructors that get past their early checks and cleared in OnPop, so Instance()
     * returns null once the page has been popped. The JS alert and confirm dialogs take their
     * context from it.
     */
    private static WebBrowserView g_Instance;
    private View mTitleView;
    private Button btnClose;
    /**
     * Null until Init has run, which happens only after the URL callback fires, so code reached
     * earlier must tolerate null.
     */
    WebView webView;
    /**
     * Address after variable substitution. When Init runs with it still null, the bundled error
     * page is shown instead.
     */
    String m_Url;
    PopupWindow m_popupMenus;
    View webBrowserView;
    /**
     * Read only when the popup menu is built, so it must be set before the menu is first opened to
     * take effect.
     */
    private boolean mIsHideThirdMenus = false;
    /**
     * Read in Init and UpdateTitle, so it must be set before either runs. The three-argument
     * constructor sets it ahead of the URL callback for this reason.
     */
    private boolean mIsHideTitleView = false;
    /**
     * Link data parsed in setLinkInfo. Each share action uses it once and then resets it to null,
     * so a later share falls back to the current page address.
     */
    private WebAppJsInterface.ClickVottingUrlMessageAction action = null;
    private boolean mIsHideBack = false;
    /**
     * Guarded by the synchronized start and stop methods because the timer's own thread calls
     * stopTimer.
     */
    private Timer mTimer = null;
    private AppPage m_Page;

    /**
     * Defers loading until an IM session is logged on. Without a session the timer polls for one,
     * because the page URL may carry per-user variables.
     */
    public WebBrowserView(Context context, AppPage appPage) {
        super(context);
        g_Instance = this;
        m_Page = appPage;
        if (ImManage.Instance() == null || !ImManage.Instance().isLogon()) {
            startTimer();
        } else {
            initPageUrl(m_Page);
        }
    }

    public WebBrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        g_Instance = this;
        Init();
    }

    private String mOriginalUrl;

    public WebBrowserView(Context context, String url) {
        super(context);
        if (TextUtils.isEmpty(url))
            return;
        if (!url.startsWith("http://", 0) && !url.startsWith("https://", 0)) {
            url = "http://" + url;
        }
        // The address as given, before variable substitution. The share actions fall back to it
        // for the first two seconds after loading and whenever the WebView is still on its
        // original URL.
        mOriginalUrl = url;
        UrlUtility.HandleVariables(url, new UrlUtility.IUrlCallBack() {
            @Override
            public void HandlerEncrypt(String url) {
                m_Url = url;
                Init();
            }

        });
        g_Instance = this;
    }


    /**
     * Same as the single-URL constructor, except that the title-bar flag is stored before the
     * callback can reach Init, which reads it.
     */
    public WebBrowserView(Context context, String url, boolean isHideTitleView) {
        super(context);
        if (TextUtils.isEmpty(url))
            return;
        if (!url.startsWith("http://", 0) && !url.startsWith("https://", 0)) {
            url = "http://" + url;
        }
        mIsHideTitleView = isHideTitleView;
        mOriginalUrl = url;
        UrlUtility.HandleVariables(url, new UrlUtility.IUrlCallBack() {
            @Override
            public void HandlerEncrypt(String url) {
                m_Url = url;
                Init();
            }

        });
        g_Instance = this;
    }


    public static WebBrowserView Instance() {
        return g_Instance;
    }

    /**
     * Any running timer is cancelled first, so only one poll is active at a time. The task starts
     * after 500 ms and repeats every 1000 ms until IM reports a logon.
     */
    private synchronized void startTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimer == null)
            mTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread. Init touches views, so page setup is posted to the UI
                // thread, and the timer is cancelled from inside its own task once login is seen.
                if (ImManage.Instance() != null && ImManage.Instance().isLogon()) {
                    Util.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initPageUrl(m_Page);
                        }
                    });
                    stopTimer();
                }
            }
        };
        if (mTimer != null)
            mTimer.schedule(timerTask, 500, 1000);
    }

    private synchronized void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Resolves the page's configured web URL and builds the view. Pages from app configuration
     * always hide the third-party share entries.
     */
    private void initPageUrl(AppPage appPage) {
        UrlUtility.HandleVariables(appPage.pageConfig.web.url, new UrlUtility.IUrlCallBack() {
            @Override
            public void HandlerEncrypt(String url) {
                m_Url = url;
                Init();
                setHideThirdMenus(true);

            }

        });
    }

    public void setHideThirdMenus(boolean hideThirdMenus) {
        mIsHideThirdMenus = hideThirdMenus;
    }

    public void setHideTitleView(boolean hideTitleView) {
        mIsHideTitleView = hideTitleView;
    }

    /**
     * The change applies at once only if the title bar already exists. onPageFinished later sets
     * the close button by back history alone, so that can overwrite this value.
     */
    public void setHideBack(boolean hideBack) {
        mIsHideBack = hideBack;
        if (btnClose != null) {
            btnClose.setVisibility(hideBack ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Pending upload callbacks from the WebView. The host activity answers them in
     * onActivityResult by request code: 1005 for the single-Uri form and 1006 for the Uri-array
     * form. After delivering, it calls the matching clear method.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessages;
    public final static int FILECHOOSER_RESULTCODE = 1005;
    public final static int NEW_FILECHOOSER_RESULTCODE = 1006;

    public ValueCallback<Uri> getUploadMessage() {
        return mUploadMessage;
    }

    public ValueCallback<Uri[]> getUploadMessages() {
        return mUploadMessages;
    }

    public void clearUploadMessage() {
        mUploadMessage = null;
    }

    public void clearUploadMessages() {
        mUploadMessages = null;
    }

    /**
     * Parses JSON into the link action used by both share entries. Each new call replaces the
     * previous one.
     */
    public void setLinkInfo(String msg) {
        action = JsonUtil.getGson().fromJson(msg, WebAppJsInterface.ClickVottingUrlMessageAction.class);
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Builds the layout and configures the WebView, then installs the chrome and page clients. It
     * loads m_Url and records the load start time for the two-second share window. When m_Url is
     * null it shows the bundled error page and returns early, so no download listener or start
     * time is set.
     */
    void Init() {
        webBrowserView = Inflate(R.layout.web_browser);
        webView = (WebView) webBrowserView.findViewById(R.id.webViewChannel);

        mTitleView = findViewById(R.id.ecm_title_layout);
        if (mIsHideTitleView)
            mTitleView.setVisibility(View.GONE);
        btnClose = (Button) findViewById(R.id.button_title_close);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSaveFormData(true);
        // Below KitKat, images are held back and onPageFinished turns them on, so the page text
        // can render first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        String appCacheDir = Util.getContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCacheDir);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // With no network, cached copies are used even if stale, and the network is used only when
        // nothing is cached.
        if (!Util.IsNetworkAvailable()) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // Pages reach the app's JavaScript bridge under the name "ecm". The same shared interface
        // object is pointed at this WebView.
        webView.addJavascriptInterface(WebAppJsInterface.instance().setWebView(webView), "ecm");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= 17) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        // Remote debugging of web contents is turned on only in builds whose application info
        // carries the debuggable flag.
        if (Build.VERSION.SDK_INT >= 19 && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // The title shows blank spaces until the page reports its own title through
        // onReceivedTitle.
        final TextView txtTitle = (TextView) findViewById(R.id.title_text);
        txtTitle.setText("  ");
        txtTitle.setEms(8);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                txtTitle.setText(title);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult jsResult) {
                AlertDialog.Builder localBuilder = new AlertDialog.Builder(WebBrowserView.Instance().getContext());
                localBuilder.setTitle("");
                localBuilder.setMessage(message);
                localBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        jsResult.confirm();
                        dialog.dismiss();
                    }
                });
                localBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        jsResult.cancel();
                    }
                });

                localBuilder.create();
                localBuilder.show();
                return true;
            }

            // Confirm returns true to the page from the OK button. Cancel, or dismissing the
            // dialog, returns false.
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder localBuilder = new AlertDialog.Builder(WebBrowserView.Instance().getContext());
                localBuilder.setTitle("");
                localBuilder.setMessage(message);
                localBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                        dialog.dismiss();
                    }
                });
                localBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                        dialog.dismiss();
                    }
                });
                localBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                localBuilder.create();
                localBuilder.show();
                return true;
            }

            @Override
            public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                quotaUpdater.updateQuota(spaceNeeded * 2);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            // These openFileChooser overloads are not overrides. They are picked up by older
            // WebView versions that lack onShowFileChooser, and all of them store the callback and
            // open a chooser for any file type.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                Activity activity = Util.getActiveActivity();
                activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                Util.getActiveActivity().startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                Util.getActiveActivity().startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // An earlier request still waiting is answered with null first, since the WebView
                // expects each callback to be answered once before it can start another upload.
                if (mUploadMessages != null) {
                    mUploadMessages.onReceiveValue(null);
                }
                mUploadMessages = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "文件选择");
                // If no activity is active or the chooser cannot start, the callback gets null at
                // once so the page is not left waiting, and a toast tells the user.
                try {
                    Util.getActiveActivity().startActivityForResult(chooserIntent, NEW_FILECHOOSER_RESULTCODE);
                } catch (Exception e) {
                    e.printStackTrace();
                    filePathCallback.onReceiveValue(null);
                    mUploadMessages = null;
                    Toast.makeText(getContext(), "不能打开文件选择器", Toast.LENGTH_LONG).show();
                }
                return true;
            }

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            }
        });

        addView(webBrowserView);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                final String regex = "^(((file|gopher|news|nntp|telnet|http|ftp|https|ftps|sftp)://)|(www\\.))";
                final Pattern pattern = Pattern.compile(regex);
                final Matcher matcher = pattern.matcher(url);
                // When no app can handle the intent, the exception is only printed and the link
                // does nothing.
                if (!matcher.find()) {
                    try {
                        String urlx = matcher.replaceAll("");
                        Uri uri = Uri.parse(urlx);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        Util.getActiveActivity().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (url.endsWith("/workflow/null")) {
                    if (view.canGoBack()) {
                        view.goBack();
                    }
                } else {
                    // Returning true below means the WebView never loads by itself, so every
                    // in-page navigation goes through variable substitution first.
                    url = UrlUtility.HandleVariables(url);
                    view.loadUrl(url);

                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns on the image loading that Init held back on older releases.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                // The close button is shown only while there is back history.
                if (view.canGoBack()) {
                    btnClose.setVisibility(View.VISIBLE);
                } else {
                    btnClose.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels that load. The page stays on its current content
                // and the user is not prompted.
                handler.cancel();
            }
        });
        if (m_Url == null) {
            webView.loadUrl("file:///android_asset/error.html");
            return;
        }
        webView.loadUrl(m_Url);
        // Recorded only after a real URL load. The share actions compare against it to tell
        // whether two seconds have passed.
        mStartTime = Calendar.getInstance().getTimeInMillis();
        webView.setDownloadListener(new MyWebViewDownLoadListener());
    }

    @Override
    public void Refresh() {
        if (m_Page != null) {
            AppPage pageAfterLoginByPageNumber = PageConfigDao.getPageAfterLoginByPageNumber(m_Page.pageNumber);
            if (pageAfterLoginByPageNumber != null) {
                m_Page = pageAfterLoginByPageNumber;
            }
            String url = UrlUtility.HandleVariablesWithToken(m_Page.pageConfig.web.url);
            if (m_Url != null && !m_Url.equals(url)) {
                m_Url = url;
                final WebView webView = (WebView) findViewById(R.id.webViewChannel);
                webView.loadUrl(m_Url);

            }

        }
    }

    private long mStartTime;

    /**
     * Creates at most one dialog. The dismiss listener nulls the field, so a dialog closed by the
     * user can be shown again later.
     */
    private void showProgressDialog() {
        if (mDialog == null) {
            mDialog = new ProgressDialog(Util.getContext());
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setMessage("正在加载 ，请等待...");
            mDialog.setIndeterminate(false);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mDialog = null;
                }
            });
            mDialog.show();
        }
    }

    private void closeProgressDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    private ProgressDialog mDialog;


    /**
     * Copies the stream to the named file in 2048-byte chunks, and only while external storage is
     * mounted. Errors are printed, not thrown. The output file is closed in finally, but the input
     * stream stays open for the caller to close.
     */
    public void writeToSDCard(String fileName, InputStream inputStream) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            FileOutputStream fos = null;
            try {
                File file = new File(fileName);
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[2048];
                int count = 0;
                while ((count = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, count);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void OnPop(NavigationController navi) {
        super.OnPop(navi);
        if (webView != null) {
            webView.destroy();
        }
        stopTimer();
        g_Instance = null;
    }

    @Override
    public void UpdateTitle(String title) {
        super.UpdateTitle(title);
        // Until the page's address is ready (Init) there is no title bar to set up.
        if (webBrowserView == null)
            return;
        // Views are looked up again here because the navigation base may have rebuilt the title
        // bar. The close button pops this page, and the menu button is set up after the click
        // handler is wired.
        mTitleView = findViewById(R.id.ecm_title_layout);
        if (mIsHideTitleView)
            mTitleView.setVisibility(View.GONE);
        btnClose = (Button) findViewById(R.id.button_title_close);
        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getController().Pop();
                TitleView();
            }
        });
        TitleView();
    }

    /**
     * Turns the right title button into the "more" button. A fast double tap is ignored, and the
     * popup is built lazily on the first tap.
     */
    private void TitleView() {
        ImageButton btnMenu = (ImageButton) findViewById(R.id.imageButton_title_right);
        btnMenu.setImageDrawable(null);
        btnMenu.setBackgroundResource(R.drawable.mm_title_btn_more_selector);
        btnMenu.setVisibility(View.VISIBLE);
        btnMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.IsFastDoubleClick()) {
                    return;
                }
                if (m_popupMenus == null) {
                    CreatePopupMenus();
                }
                m_popupMenus.showAtLocation(v, Gravity.CENTER, -1, -1);
            }
        });
    }

    private void CreatePopupMenus() {
        // Before the menu appears, the page is asked through a UI event to run its shareLinkInfo
        // script, so it can supply link data for the share items.
        String url = String.format("javascript:shareLinkInfo()");
        UiEventManager.WebViewLoadUrl.Fire(url);
        View layout = Inflate(R.layout.menu_more_setting);
        m_popupMenus = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        ColorDrawable drawable = new ColorDrawable(getResources().getColor(R.color.black_transparent_light2));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            m_popupMenus.setClippingEnabled(false);
        }
        m_popupMenus.setBackgroundDrawable(drawable);
        m_popupMenus.setAnimationStyle(R.style.AnimationMenuTitle);
        // A touch anywhere on the overlay dismisses the popup and drops it, so the next tap
        // rebuilds the menu. Item clicks only dismiss, so the same popup is reused.
        layout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (m_popupMenus != null && m_popupMenus.isShowing()) {
                    m_popupMenus.dismiss();
                    m_popupMenus = null;
                }
                return true;
            }
        });

        layout.findViewById(R.id.menu_refresh).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the error page is showing, refresh goes back to the previous page, and only
                // if some connection is up. Otherwise the current page is reloaded.
                if (("file:///android_asset/error.html").equals(webView.getUrl())) {
                    if (Util.IsLanConnected() || Util.IsMobileConnected()) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        }
                    }
                } else {
                    webView.reload();
                }
                m_popupMenus.dismiss();
            }
        });
        View menuShareCustomer = layout.findViewById(R.id.menu_share_customer);
        menuShareCustomer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkShare();
                m_popupMenus.dismiss();
            }
        });
        menuShareCustomer.setVisibility(View.VISIBLE);
        final View menuShareFriendCircle = layout.findViewById(R.id.menu_share_friendcircle);
        TextView textView = (TextView) layout.findViewById(R.id.textView_menu_share_friendcircle);
        textView.setText("分享到" + getResources().getString(R.string.ecm_friend_title_activity));
        menuShareFriendCircle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharedIntent = new Intent(Util.getContext(), AddLinkContentActivity.class);
                // Link data from the page takes priority over the WebView address and is used only
                // once.
                if (action != null) {
                    sharedIntent.putExtra("Url", action.getStrUrl());
                    sharedIntent.putExtra("Title", action.getStrTitle());
                    sharedIntent.putExtra("PictureUrl", action.getStrPictureUrl());
                    action = null;
                } else {
                    String url = webView.getUrl();
                    // The original address is used when the current one is null, equals the
                    // WebView's original URL, or when the tap comes within 2000 ms of the load. A
                    // tap 1500 ms after loading therefore shares mOriginalUrl.
                    url = url == null || url.equals(webView.getOriginalUrl()) || Calendar.getInstance().getTimeInMillis() - mStartTime <= 2000 ? mOriginalUrl : url;
                    sharedIntent.putExtra("Url", url);
                }
                Util.getContext().startActivity(sharedIntent);
                m_popupMenus.dismiss();
            }
        });

        View menuOpenByBrowser = layout.findViewById(R.id.menu_share_browser);
        menuOpenByBrowser.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the resolved m_Url, not the page currently shown, and does nothing before
                // a URL has been resolved.
                if (m_Url == null)
                    return;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(m_Url);
                intent.setData(uri);
                Util.getContext().startActivity(intent);
                m_popupMenus.dismiss();
            }
        });

        // The app-wide switches run first, then the hide flag removes all three share entries
        // whatever the switches say. The IM share entry is otherwise always visible.
        if (!Util.IsShowFriendCircle()) {
            menuShareFriendCircle.setVisibility(View.GONE);
        }
        if (!Util.IsEnableThirdPartyBrowser()) {
            menuOpenByBrowser.setVisibility(View.GONE);
        }
        if (mIsHideThirdMenus) {
            menuShareCustomer.setVisibility(View.GONE);
            menuShareFriendCircle.setVisibility(View.GONE);
            menuOpenByBrowser.setVisibility(View.GONE);
        }
    }

    /**
     * With page-supplied link data it sends at once. Otherwise it fetches the current page's HTML
     * off the UI thread and asks the server for the link's title, image and summary.
     */
    private void LinkShare() {
        if (action != null) {
            LinkInfo linkInfo = new LinkInfo();
            linkInfo.setUrl(action.getStrUrl());
            linkInfo.setTitle(action.getStrTitle());
            linkInfo.setPicUrl(action.getStrPictureUrl());
            linkInfo.setContent(action.getDescription());
            action = null;
            sendingLinkMessage(linkInfo);
            return;
        }
        final String currentUrl = webView.getUrl();
        if (currentUrl == null)
            return;
        // Same choice as the friend-circle share, except that a null current URL stops sharing.
        // The HTML is fetched from the live URL, while the shared link uses the chosen one.
        final String finalUrl = currentUrl.equals(webView.getOriginalUrl()) || Calendar.getInstance().getTimeInMillis() - mStartTime <= 2000 ? mOriginalUrl : currentUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String content = HttpUtil.getHtmlContent(currentUrl);
                QueryLinkInfo queryLinkInfo = new QueryLinkInfo(finalUrl, content);
                doLinkShare(queryLinkInfo);
            }
        }).start();

    }

    private void doLinkShare(final QueryLinkInfo queryLinkInfo) {
        // Only a successful status with a body produces a message. A failed call or non-success
        // status is printed or ignored, and the user sees nothing.
        App.getFriendsOperation().QueryLinkInfo(queryLinkInfo).enqueue(new Callback<QueryLinkInfoResult>() {
            @Override
            public void onResponse(Response<QueryLinkInfoResult> response, Retrofit retrofit) {
                if (response.body() == null)
                    return;
                QueryLinkInfoResult queryLinkInfoResult = response.body();
                if (queryLinkInfoResult.getStatus() == Constants.ResultType.Success) {
                    try {
                        LinkInfo linkInfo = new LinkInfo();
                        linkInfo.setUrl(queryLinkInfo.getUrl());
                        // A missing title becomes an empty string, so the link card never carries
                        // null there.
                        linkInfo.setTitle(queryLinkInfoResult.getTitle() == null ? "" : queryLinkInfoResult.getTitle().trim());
                        linkInfo.setPicUrl(queryLinkInfoResult.getImageUrl());
                        linkInfo.setContent(queryLinkInfoResult.getSummary());
                        sendingLinkMessage(linkInfo);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * The link is serialized into the message's FileName field and marked as a link. A contact
     * picker page is then pushed onto this page's navigation stack.
     */
    private void sendingLinkMessage(LinkInfo linkInfo) {
        ImMessage message = new ImMessage();
        message.FileName = ImManage.SerializeObject(linkInfo);
        message.MediaType_2 = MediaType.Link;
        MessageListHistoryView view = new MessageListHistoryView(message, MessageListHistoryView.ViewType.Link);
        getController().Push(view, "发送给");
    }

    /**
     * Keeps only the text after the last '/' or '\\', so "dir/report.pdf" gives "report.pdf". An
     * empty, "." or ".." result, for example from "folder/", falls back to a name guessed from the
     * URL and MIME type.
     */
    private static String baseFileName(String filename, String url, String mimetype) {
        int sep = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
        String name = filename.substring(sep + 1).trim();
        if (name.isEmpty() || name.equals(".") || name.equals("..")) {
            name = URLUtil.guessFileName(url, null, mimetype);
        }
        return name;
    }

    class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            String filename = null;
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Util.Alert("需要SD卡", "");
                return;
            }
            // check content disposition first
            if (contentDisposition == null || !contentDisposition.contains("filename")) {
                filename = "";
            } else if (contentDisposition.contains("filename*=UTF-8")) {
                // For a header like filename*=UTF-8''a.txt, skipping two characters past the first
                // quote gives "a.txt".
                filename = contentDisposition.substring(contentDisposition.indexOf("'") + 2, contentDisposition.length());
            } else {
                // For a header like filename="a.txt", the text after '=' is "\"a.txt\"", and the
                // quote check below unwraps it.
                filename = contentDisposition.substring(contentDisposition.indexOf("=") + 1, contentDisposition.length());
            }
            // filename wrapped in quotes ? unwrap them
            if (filename.startsWith("\"") && filename.endsWith("\"")) {
                filename = filename.substring(1, filename.length() - 1);
            }
            filename = baseFileName(filename, url, mimetype);
            // The save root is set just before each task is added, so every web download lands in
            // the browse directory.
            FileDownloadUtils.setDefaultSaveRootPath(Util.GetWebBrowseFileDirPath());
            TasksManager.getImpl().addNewTask(url, filename);
            Util.Alert("已加入下载任务", "操作提示", "前往查看", "取消", new Util.FinishDelegate() {
                @Override
                public void OnFinish(Util.FinishResult result) {
                    if (result == Util.FinishResult.YES) {
                        Intent intent = new Intent(Util.getContext(), WebDownloadManageActivity.class);
                        Util.getContext().startActivity(intent);
                    }
                }
            });
        }
    }


}
