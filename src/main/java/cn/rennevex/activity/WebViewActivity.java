/*
 * Hosts an in-app web page: the activity reads a URL from its launch intent, normalises it, passes
 * it through UrlUtility for variable substitution and loads it into a WebView set up with
 * JavaScript, DOM storage, app cache and a JavaScript bridge named "ecm". Links keep loading
 * inside the WebView unless they lack a recognised web scheme, in which case they go to other
 * apps, and a failed top-level load shows a bundled error page. A title-bar menu offers refresh,
 * sharing the page as a chat link or friend-circle post, and opening it in an external browser; it
 * uses link details stored through setLinkInfo when there are any. File-chooser requests come back
 * through onActivityResult, downloads go to a download task manager, and a weak static reference
 * lets other code reach or finish the live instance.
 */
package cn.rennevex.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

import androidx.core.content.FileProvider;

import cn.rennevex.BasicActivity;
import cn.rennevex.R;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.manager.WebAppJsInterface;
import cn.rennevex.util.FileToPathUtil;
import cn.rennevex.util.UrlUtility;
import cn.rennevex.util.Util;
import cn.rennevex.view.MeetingNoticeView;
import cn.rennevex.view.MessageView;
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

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class WebViewActivity extends BasicActivity {
    /**
     * Intent extra keys read at creation: WEB_VIEW_URL is the page address, HIDE_THIRD_MENUS hides
     * the three sharing and browser entries when the menu is built, and WEB_TITLE_VIEW hides the
     * title bar.
     */
    public static final String WEB_VIEW_URL = "url";
    public static final String HIDE_THIRD_MENUS = "hideThirdMenus";
    public static final String WEB_TITLE_VIEW = "titleView";
    private static final String TAG = "WebViewActivity";
    /**
     * Weak, so the static holder does not keep a finished activity in memory; onCreate overwrites
     * it, so with two open instances only the one created last is reachable.
     */
    private static WeakReference<WebViewActivity> mInstance;
    /**
     * Request codes matched in onActivityResult: the first answers the single-Uri callback, the
     * second the Uri-array callback stored by onShowFileChooser.
     */
    public static final int FILECHOOSER_RESULTCODE = 1005;
    public static final int NEW_FILECHOOSER_RESULTCODE = 1006;

    /**
     * Pending WebView file-chooser callbacks; each must be answered once, with a result or null,
     * and then cleared.
     */
    private ValueCallback<Uri>   mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessages;

	private TextView mWebTitle;
	private Button btnBack;
	private Button btnClose;
	private Button mBtnBack;
	private View mTitleBar;
    private boolean mIsHideThirdMenus = false;
    private boolean mIsHideTitleView = false;
	private long mStartTime;
	/**
	 * Normalised launch URL before substitution; the share actions fall back to it when the
	 * current page counts as unchanged.
	 */
	private String mOriginalUrl;
	private AppPage m_Page;
	private WebAppJsInterface.ClickVottingUrlMessageAction action = null;
	private boolean mIsHideBack = false;
	private ProgressDialog mDialog;
	/**
	 * Address actually loaded after UrlUtility substitution; the external-browser entry opens
	 * this, not the page currently shown.
	 */
	String m_Url;
	WebView webView;
	
	/**
	 * True only between onResume and onPause; JavaScript dialogs are shown only while it is set
	 * and are cancelled otherwise.
	 */
	private boolean mActivityIsForeground = false;

	/**
	 * Does nothing when no instance was ever created or the referenced activity has been
	 * collected.
	 */
	public static void finishActivity() {
		if (mInstance == null)
			return;
		if (mInstance.get() != null)
			mInstance.get().finish();
	}

	public static WebViewActivity getInstance() {
		if (mInstance == null)
			return null;
		return mInstance.get();
	}
 
	/**
	 * The title bar is set up before the WebView settings because the WebView clients write to
	 * mWebTitle and btnClose.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mInstance = new WeakReference<WebViewActivity>(this);

        initTitlebar();
        webView = (WebView) this.findViewById(R.id.web_view);
        initWebViewSettings();
		

        Intent intent = getIntent();

		// WebView只接受一个URl
		String url = intent.getStringExtra(WEB_VIEW_URL);
		mIsHideThirdMenus = intent.getBooleanExtra(HIDE_THIRD_MENUS, false);

		// With no URL the bundled error page is shown and the rest of setup is skipped, so
		// mOriginalUrl and m_Url stay null.
		if (TextUtils.isEmpty(url) == true) {
			webView.loadUrl("file:///android_asset/error.html");
			return;
		}
		if(url.startsWith("http://", 0) == false && url.startsWith("https://", 0) == false && url.startsWith("file://") == false)
		{
			url = "http://" + url;
		}
		
		mOriginalUrl = url;
		
		// The WebView is loaded only inside the callback, after UrlUtility has substituted
		// variables in the address; m_Url is set at the same moment.
		UrlUtility.HandleVariables(url,
				new UrlUtility.IUrlCallBack() {
				
				@Override
				public void HandlerEncrypt(String strUrl) {
					m_Url = strUrl;
					webView.loadUrl(m_Url);
				}
			}
		);
        
    }
    

    /**
     * Must run after webView is looked up and before any URL is loaded, since it installs the
     * clients that handle titles, dialogs, errors and link overriding.
     */
    private void initWebViewSettings() {
        webView.setInitialScale(0);
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setDownloadListener(new MyWebViewDownLoadListener());
        WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportMultipleWindows(false);

		settings.setAllowFileAccess(true);
		settings.setDisplayZoomControls(false);
				
		
        // The cache mode is chosen once at creation: when offline, cached copies are used even if
        // stale, and the network only for entries that are not cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // Fall back to the cache when offline
        if (!Util.IsNetworkAvailable()) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        
        // Compatibility mode lets an https page load some http subresources, such as images,
        // instead of blocking all of them.
        if (Build.VERSION.SDK_INT >= 21) {
        	settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        
        // setNavDump is looked up by reflection; where the platform lacks it the lookup throws
        // NoSuchMethodException, which is only logged. It is invoked only on HTC devices below
        // Honeycomb.
        try {
            Method gingerbread_getMethod =  WebSettings.class.getMethod("setNavDump", new Class[] { boolean.class });

            String manufacturer = android.os.Build.MANUFACTURER;
            Log.d(TAG, "CordovaWebView is running on device made by: " + manufacturer);
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && android.os.Build.MANUFACTURER.contains("HTC")) {
            	gingerbread_getMethod.invoke(settings, true);
            }
        } catch (NoSuchMethodException e) {
            Log.d(TAG, "We are on a modern version of Android, we will deprecate HTC 2.3 devices in 2.8");
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "Doing the NavDump failed with bad arguments");
        } catch (IllegalAccessException e) {
            Log.d(TAG, "This should never happen: IllegalAccessException means this isn't Android anymore");
        } catch (InvocationTargetException e) {
            Log.d(TAG, "This should never happen: InvocationTargetException means this isn't Android anymore.");
        }

        //We don't save any form data in the application
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowUniversalAccessFromFileURLs(true);
        }
        
        // HTML5中播放视频需要用户手势，设置为false 后系统自动播放
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        
        // The cache directory doubles as the database, geolocation and app-cache path.
        String databasePath = this.getCacheDir().getAbsolutePath();
          
        settings.setDatabaseEnabled(false);
        settings.setDatabasePath(databasePath);
        
        // Remote debugging of page content is switched on only for builds flagged debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        
        settings.setGeolocationDatabasePath(databasePath);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(1024 * 1024 * 8); // set to 8MB
        settings.setAppCachePath(databasePath); //use path we've already calculated for database
        settings.setAppCacheEnabled(true);
        
        // The shared WebAppJsInterface is bound to this WebView through setWebView, and its return
        // value is what gets registered, so page scripts reach it as window.ecm.
        webView.addJavascriptInterface(WebAppJsInterface.instance().setWebView(webView), "ecm");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Each title the WebView reports replaces the title-bar text.
				mWebTitle.setText(title);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		         // Returning true tells the WebView the alert is handled here, so the JsResult
		         // must then be confirmed or cancelled or the page's script stays blocked; in the
		         // background it is cancelled at once instead of shown.
		         AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
					builder.setTitle("");
					builder.setMessage(message);
					builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.confirm(); 
							dialog.dismiss();
						}
					});
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							result.cancel();
						}
					});
					builder.create();
					if(mActivityIsForeground)
						builder.show();
					else
						result.cancel();

		         return true;
			}

			@Override
			public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
			{
				// Grants double the requested space each time the cache limit is hit, e.g. 3 MB
				// needed gives a 6 MB quota.
				quotaUpdater.updateQuota(spaceNeeded * 2);
			}

            // Left empty, so requests from the page to show a custom view, such as full-screen
            // video, do nothing.
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
            };

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				// Same pattern as the alert: OK confirms, Cancel or a back-dismiss cancels, and
				// when the activity is not in the foreground the page's confirm() gets a cancel
				// straight away.
				AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
				builder.setTitle("");
				builder.setMessage(message);
				builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm(); 
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("取消", new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
						dialog.dismiss();
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});
				builder.create();
				
				if(mActivityIsForeground)
					builder.show();
				else
					result.cancel();
				return true;
            }
            
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            	super.onProgressChanged(view, newProgress);
            }
            
            //Android>=5时做文件上传
            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                // A callback still pending from an earlier request is answered with null first;
                // the new one is kept until onActivityResult answers it. The chooser accepts any
                // MIME type.
                if(mUploadMessages != null){
                	mUploadMessages.onReceiveValue(null);
                }
                mUploadMessages = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                Intent intent = new Intent(Intent.ACTION_CHOOSER);
                intent.putExtra(Intent.EXTRA_INTENT, i);
                intent.putExtra(Intent.EXTRA_TITLE, "文件选择");
                // If no chooser can be started, the callback is answered with null and cleared at
                // once so the page can ask again.
                try {
                	startActivityForResult(intent, NEW_FILECHOOSER_RESULTCODE);
                } catch (Exception e) {
                	e.printStackTrace();
                	filePathCallback.onReceiveValue(null);
                	mUploadMessages = null;
                	Toast.makeText(webView.getContext(), "不能打开文件选择器", Toast.LENGTH_LONG)
                			.show();
                	return true;
                }
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            	super.onReceivedError(view, request, error);
            	// Only a failing top-level document swaps in the error page; failed images,
            	// scripts or frames leave the page as it is.
            	if (request.isForMainFrame())
            		view.loadUrl("file:///android_asset/error.html");
            }
        	
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	//先处理特殊网址
				String patternRadio="^(((file|gopher|news|nntp|telnet|http|ftp|https|ftps|sftp)://)|(www\\.))";
                Pattern pattern=Pattern.compile(patternRadio);  
                Matcher m=pattern.matcher(url); 
            	if(!m.find())
            	{
            		try {
            			
            			Uri uri = Uri.parse(m.replaceAll(""));
            			Intent it = new Intent(Intent.ACTION_VIEW, uri);
            			startActivity(it);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
            		return true;
            	}
            	
            	
                // An address ending in "/workflow/null" is never loaded; the WebView steps back
                // instead, or stays put when it has no history.
                if (url.endsWith("/workflow/null")) {
                    if (view.canGoBack()) {
                    	view.goBack();
                    }
                } else {
                	// Every other link has its variables substituted and is loaded here; returning
                	// true stops the WebView from also loading the raw URL.
                	url = UrlUtility.HandleVariables(url);
					view.loadUrl(url);

                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
            	// Turns automatic image loading back on once a page has finished, if it was off.
            	if(!view.getSettings().getLoadsImagesAutomatically())
            	{
            		view.getSettings().setLoadsImagesAutomatically(true);
            	}
            	// The close button's visibility mirrors whether the WebView has history; the
            	// title-bar back button reads it to choose between going back and finishing.
            	if(view.canGoBack())
            		btnClose.setVisibility(View.VISIBLE);
            	else
            		btnClose.setVisibility(View.GONE);
            }


			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				handler.cancel();
			}
	        
        });
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	mActivityIsForeground = true;
    }
    @Override
    protected void onPause() {
    	super.onPause();
    	mActivityIsForeground = false;
    }

	private void initTitlebar() {
		mTitleBar = this.findViewById(R.id.title_layout);
		mWebTitle = (TextView) mTitleBar.findViewById(R.id.title_text);
        // The launch intent decides the first state; setHideTitleView can hide the bar later.
        mIsHideTitleView = getIntent().getBooleanExtra(WEB_TITLE_VIEW, false);
        if(mIsHideTitleView)
            mTitleBar.setVisibility(View.GONE);
		// CloseButton
		btnClose = (Button) mTitleBar.findViewById(R.id.button_title_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebViewActivity.this.finish();
			}
		});

		mBtnBack = (Button) mTitleBar.findViewById(R.id.button_title_goBack);
		mBtnBack.setVisibility(View.VISIBLE);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
                // GONE on the close button means the page has no history (see onPageFinished), so
                // back leaves the activity; otherwise it steps back in the WebView.
                if(btnClose.getVisibility() == View.GONE)
                	finish();
                else
					webView.goBack();
            }
		});

        ImageButton rightButton = (ImageButton) mTitleBar.findViewById(R.id.imageButton_title_right);
		rightButton.setImageDrawable(null);
		rightButton.setBackgroundResource(R.drawable.mm_title_btn_more_selector);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fast repeated taps are ignored. The popup is built lazily and reused, and is
				// rebuilt after a touch on its background has dismissed and discarded it.
				if(Util.IsFastDoubleClick())
		        {
		            return;
		        }
				if(null == m_popupMenus)
				{
					CreatePopupMenus();
				}
				m_popupMenus.showAtLocation(v, Gravity.CENTER, -1, -1);
				
			}
		});
	}
	
	PopupWindow m_popupMenus;
    private void CreatePopupMenus() {
        // Each build fires a WebViewLoadUrl UI event carrying a call to the page's shareLinkInfo()
        // function before the menu views are created.
        UiEventManager.WebViewLoadUrl.Fire("javascript:shareLinkInfo()");
    	
    	// 取得popupwindow的view
		final View view = LayoutInflater.from(this).inflate(R.layout.menu_more_setting, null);
		// 创建一个popupwindow
		m_popupMenus = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.black_transparent_light2));
		if (Build.VERSION.SDK_INT >= 21) // API21也就是5.0
			m_popupMenus.setClippingEnabled(false);// 设置window延伸方位
		// 设置popupwindow的背景
		m_popupMenus.setBackgroundDrawable(dw);
		// 设置popupwindow显示的动画
		m_popupMenus.setAnimationStyle(R.style.AnimationMenuTitle);
		//使桌面内内容不被点击
		view.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Dropping the reference here means the next tap on the more button builds a new
				// popup and fires the shareLinkInfo event again.
				if(m_popupMenus != null && m_popupMenus.isShowing())
				{
					m_popupMenus.dismiss(); // 关闭
					m_popupMenus = null;
				}
				return true;
			}
		});

		// 按钮监听
		View menuRefresh = view.findViewById(R.id.menu_refresh);
		menuRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				refreshWebUrl();
				m_popupMenus.dismiss(); // 关闭
			}
		});

		View menuShareCustomer = view.findViewById(R.id.menu_share_customer);
		menuShareCustomer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LinkShare();
				m_popupMenus.dismiss(); // 关闭
			}
		});
		menuShareCustomer.setVisibility(View.VISIBLE);

		View menuShareFriendCircle = view.findViewById(R.id.menu_share_friendcircle);
		TextView text = (TextView)view.findViewById(R.id.textView_menu_share_friendcircle);
		text.setText("分享到" + getResources().getString(R.string.ecm_friend_title_activity));
		menuShareFriendCircle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(WebViewActivity.this, AddLinkContentActivity.class);
				// Link details stored through setLinkInfo take priority and are used only once;
				// action is cleared, so a later share falls back to the WebView URL.
				if(action != null) {
					intent.putExtra("Url", action.getStrUrl());
					intent.putExtra("Title", action.getStrTitle());
					intent.putExtra("PictureUrl", action.getStrPictureUrl());
					action = null;
				} else {
					// The launch URL is shared instead when the WebView has no URL, when its URL
					// equals the original URL of the current entry, or when at most 2000 ms have
					// passed since mStartTime.
					String url = webView.getUrl();
					//if url has not been refresh, continue using first url
					if(url == null || url.equals(webView.getOriginalUrl()) || (Calendar.getInstance().getTimeInMillis() - mStartTime) <= 2000)
						url = mOriginalUrl;
					intent.putExtra("Url", url);
				}
				
				startActivity(intent);
				m_popupMenus.dismiss(); // 关闭
			}
		});

		View menuShareBrowser = view.findViewById(R.id.menu_share_browser);
		menuShareBrowser.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// m_Url is set only once loading has started from onCreate; without it this entry
				// does nothing and the popup stays open.
				if(m_Url == null)
					return;
				Intent intent = new Intent();
		        intent.setAction("android.intent.action.VIEW");
		        Uri content_url = Uri.parse(m_Url);
		        intent.setData(content_url);
		        startActivity(intent);
				m_popupMenus.dismiss();
			}
		});
		
        // Entries are filtered at build time: global settings hide the friend-circle and browser
        // entries, and mIsHideThirdMenus hides all three, so later changes show only in a rebuilt
        // popup.
        if(!Util.IsShowFriendCircle())
            menuShareFriendCircle.setVisibility(View.GONE);
		if (!Util.IsEnableThirdPartyBrowser())
			menuShareBrowser.setVisibility(View.GONE);
		if(mIsHideThirdMenus) {
			menuShareCustomer.setVisibility(View.GONE);
			menuShareFriendCircle.setVisibility(View.GONE);
			menuShareBrowser.setVisibility(View.GONE);
		}
    }
    
    public void refreshWebUrl() {
		// Reloading the bundled error page would only show it again, so with a LAN or mobile
		// connection the WebView steps back one entry instead; without a connection nothing
		// happens.
		if ("file:///android_asset/error.html".equals(webView.getUrl())) {
            if(Util.IsLanConnected() || Util.IsMobileConnected()) {
                if (webView.canGoBack())
                    webView.goBack();
            }
        } else {
			webView.reload();
		}
	}

    /**
     * Link details stored through setLinkInfo go straight to sendingLinkMessage; otherwise the
     * page is fetched on a background thread and its metadata looked up through doLinkShare.
     */
    private void LinkShare() {
    	String currentUrl;
    	String finalUrl;
    	if(action != null) {
            LinkInfo info = new LinkInfo();
            info.setUrl(action.getStrUrl());
            info.setTitle(action.getStrTitle());
            info.setPicUrl(action.getStrPictureUrl());
            info.setContent(action.getDescription());
            action = null;
            sendingLinkMessage(info);
            return;
        } else {
    		// Nothing is shared while the WebView has no URL.
    		currentUrl = webView.getUrl();
    		if(currentUrl == null)
    			return;
			//if url has not been refresh, continue using first url
    		finalUrl = (!currentUrl.equals(webView.getOriginalUrl()) && Calendar.getInstance().getTimeInMillis() - mStartTime > 2000)
    				? currentUrl : mOriginalUrl;
        }
    	
    	// The HTML is fetched from currentUrl off the main thread because it is a network call,
    	// while the lookup is keyed by finalUrl, which can be the launch URL instead.
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				String htmlContent = HttpUtil.getHtmlContent(currentUrl);
				QueryLinkInfo queryInfo = new QueryLinkInfo(finalUrl, htmlContent);
				doLinkShare(queryInfo);
			}
    		
    	}).start();
	}
    
    private void doLinkShare(final QueryLinkInfo queryLinkInfo) {
		// The URL and the fetched HTML are sent for lookup; only a non-null body with Success
		// status yields a LinkInfo, with the title trimmed (null becomes empty). Failures and
		// other statuses are only logged or dropped, so the user sees nothing.
		Call<QueryLinkInfoResult> result = App.getFriendsOperation().QueryLinkInfo(queryLinkInfo);
		result.enqueue(new Callback<QueryLinkInfoResult>() {

			@Override
			public void onResponse(Response<QueryLinkInfoResult> response, Retrofit retorfit) {
				if (response.body() == null)
					return;
				QueryLinkInfoResult queryLinkInfoResult = response.body();
				if (queryLinkInfoResult.getStatus() == Constants.ResultType.Success) {
					try {
						LinkInfo info = new LinkInfo();
						info.setUrl(queryLinkInfo.getUrl());
			            info.setTitle(queryLinkInfoResult.getTitle() == null ? "" : queryLinkInfoResult.getTitle().trim());
			            info.setPicUrl(queryLinkInfoResult.getImageUrl());
			            info.setContent(queryLinkInfoResult.getSummary());
						sendingLinkMessage(info);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable t) {
				t.printStackTrace();
			}
		});
	}

    private void sendingLinkMessage(LinkInfo message) {
		// LinkInfo travels as a Serializable extra named "linkInfo", so the receiving activity
		// must read it under that key.
		Intent intent = new Intent(this, MessageListHistoryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("linkInfo", message);
        intent.putExtras(bundle);
        startActivity(intent);
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) { 
        super.onActivityResult(requestCode, resultCode, intent);
        // Routed by request code: photo, video and file picks go to the current MessageView when
        // there is one, 7 goes to MeetingNoticeView, and 11 and 12 are accepted without action.
        switch (requestCode)
        {
        case MessageView.ACTION_TAKE_PHOTO_BIG:
        case MessageView.ACTION_TAKE_PHOTO_SMALL:
        case MessageView.ACTION_TAKE_VIDEO:
        case MessageView.ACTION_SELECT_PHOTO:
        case MessageView.ACTION_SELECT_VIDEO:
        case MessageView.ACTION_SELECT_FILE:
            {
            	MessageView view = MessageView.CurrentView();
            	if(view != null)
            		view.onActivityResult(requestCode, resultCode, intent);
            }
        	break;
        	
        case 7:
        	MeetingNoticeView.getInstance().onActivityResult(requestCode, resultCode, intent);
        	break;
        case 11:
        	break;
        case 12:
        	break;
        // 本地文件选取
        case FILECHOOSER_RESULTCODE:
            // Without a pending single-Uri callback there is nothing to answer. Each exit below
            // answers it, with null on cancel, missing data or an unresolvable path, and then
            // clears it.
            if (getUploadMessage() == null) {
                return;
            }
            if (resultCode == RESULT_CANCELED) {
                // 取消选取
            	if (getUploadMessage() != null) {
            		getUploadMessage().onReceiveValue(null);
                    clearUploadMessage();
                }
                return;
            }
            Uri uri = null;
            if (intent != null && resultCode == RESULT_OK) {
                uri = intent.getData();
            }
            if(uri ==null){
                getUploadMessage().onReceiveValue(null);
                clearUploadMessage();
                return;
            }
            String filePath = FileToPathUtil.getPath(this, uri);
            if (TextUtils.isEmpty(filePath)) {
                getUploadMessage().onReceiveValue(null);
                clearUploadMessage();
                return;
            }

            File uploadFile = new File(filePath);

            Uri fileUri = null;
            if (Build.VERSION.SDK_INT < 24) {
            	fileUri = Uri.fromFile(uploadFile);
            } else {
            	fileUri = FileProvider.getUriForFile(this, "cn.rennevex.fileProvider", uploadFile);
            }

            // From API 21 the result goes to the array callback as a one-element array, below that
            // to the single-Uri callback.
            if (Build.VERSION.SDK_INT >= 21) {
                Uri[] results = new Uri[]{fileUri};
                getUploadMessages().onReceiveValue(results);
            } else {
            	getUploadMessage().onReceiveValue(fileUri);
            }
            clearUploadMessage();
            break;

        case NEW_FILECHOOSER_RESULTCODE:
            // Same cancel handling for the array callback: a cancel answers null and clears it.
            if (mUploadMessages==null){
                return;
            }
            if (resultCode == RESULT_CANCELED){
            	if(getUploadMessages() != null) {
            		getUploadMessages().onReceiveValue(null);
            		clearUploadMessages();
            	}
                return;
            }
            // Multiple picks arrive as ClipData, e.g. three files give a three-element array; a
            // non-null data string then replaces that array with a single Uri. A result that is
            // not OK, or has no data, leaves results null, which tells the page nothing was
            // chosen.
            Uri[] results = null;
            if (resultCode == RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int j = 0; j < clipData.getItemCount(); j++) {
                        ClipData.Item item = clipData.getItemAt(j);
                        results[j] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }

            getUploadMessages().onReceiveValue(results);
            clearUploadMessages();
            break;
        default:
            break;
        }
    }

	/**
	 * Stores parsed JSON link details in action for the next share or friend-circle post, which
	 * use them once and clear them.
	 */
	public void setLinkInfo(String linkJsonStr) {
		action = JsonUtil.getGson().fromJson(linkJsonStr, WebAppJsInterface.ClickVottingUrlMessageAction.class);
	}

	/**
	 * Read only when the popup is built, so a popup already built keeps its entries until it is
	 * rebuilt.
	 */
	public void setHideThirdMenus(boolean hideMenus) {
		mIsHideThirdMenus = hideMenus;
	}

	/**
	 * Can only hide the bar, since false leaves its visibility as it is; mTitleBar must already be
	 * set by initTitlebar.
	 */
	public void setHideTitleView(boolean hideTitleView) {
		mIsHideTitleView = hideTitleView;
		if (mIsHideTitleView)
			mTitleBar.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key walks the WebView history first and leaves the activity only when there is
		// none.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack())
			{
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public ValueCallback<Uri> getUploadMessage() {
		return mUploadMessage;
	}

	public ValueCallback<Uri[]> getUploadMessages() {
		return mUploadMessages;
	}

	/**
	 * Clearing only drops the reference; callers answer the callback before clearing it.
	 */
	public void clearUploadMessage() {
		this.mUploadMessage = null;
	}

	public void clearUploadMessages() {
		this.mUploadMessages = null;
	}
	
	/**
	 * Receives each download the WebView starts: works out a file name from Content-Disposition,
	 * queues the URL in TasksManager under the web-browse directory and offers to open the
	 * download list.
	 */
	class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads need mounted external storage; otherwise an alert is shown and nothing is
			// queued.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	            /*
	             * SD卡不可用
	             */
				Util.Alert("需要SD卡", "");
	            return;
	        }

			// 从contentDisposition中取出文件名
			String filename = "";

			String strCU = "filename*=UTF-8";
			if(contentDisposition == null || !contentDisposition.contains("filename"))
			{
				// no name given: the download list takes it from the address
				filename = "";
			}
			else if(contentDisposition.contains(strCU))  
			{  
				// For the UTF-8 form the name starts two characters after the first apostrophe,
				// e.g. "attachment; filename*=UTF-8''a.txt" gives "a.txt"; percent-escapes are not
				// decoded.
				filename =
						contentDisposition.substring(
								contentDisposition.indexOf("'")+2, contentDisposition.length()
						);
			}
			else
			{
				// Otherwise everything after the first '=' is taken, e.g. attachment;
				// filename="r.pdf" gives "r.pdf" with its quotes, which the next step strips.
				filename =
						contentDisposition.substring(
								contentDisposition.indexOf("=")+1, contentDisposition.length()
						);
			}
			if(filename.startsWith("\"") && filename.endsWith("\"")) {  
				filename =
						filename.substring(
								1, filename.length()-1
						);
			} 
			// Only the last path segment is kept, e.g. "a/b\c.txt" becomes "c.txt", and a bare "."
			// or ".." is replaced by a name guessed from the URL and MIME type.
			filename = lastPathSegment(filename);
			if (".".equals(filename) || "..".equals(filename)) {
				filename = URLUtil.guessFileName(url, null, mimetype);
			}
			
			// The save root is set on the download library as a whole before each task is added,
			// so every task queued after this uses the web-browse directory.
			FileDownloadUtils.setDefaultSaveRootPath(Util.GetWebBrowseFileDirPath());
			TasksManager.getImpl().addNewTask(url, filename);
			Util.Alert("已加入下载任务",
					"操作提示",
					"前往查看", "取消",
					new Util.FinishDelegate() {
						@Override
						public void OnFinish(Util.FinishResult result) {
							if(result == Util.FinishResult.YES)
							{
								Intent intent = new Intent(WebViewActivity.this, WebDownloadManageActivity.class);
								WebViewActivity.this.startActivity(intent);
							}
						}
					});
		}

		private String lastPathSegment(String name) {
			// Splits on both kinds of slash; with neither present lastIndexOf gives -1 and the
			// whole name is kept, and an empty name stays empty.
			int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
			return name.substring(index + 1);
		}

	}
}
