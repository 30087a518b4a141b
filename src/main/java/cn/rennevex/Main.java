/*
 * Hosts the tabbed main screen. Each page in the post-login configuration becomes a tab whose id
 * is its position in m_Pages, and most lookups walk m_Pages, matching Internal pages whose appId
 * names an InternalAppType. Refresh requests are posted through BatchRefresh under a type's name,
 * then re-run Refresh on every view in the matching page's navigation stack. onCreate finishes any
 * earlier instance held in the static g_Instance, builds the tabs and asks the server for the app
 * list, so local apps get marked as updatable or withdrawn. Back presses act on the current tab's
 * stack, and activity results go to the settings, message or meeting views or to a pending web
 * upload callback.
 */
package cn.rennevex;

import android.content.ClipData;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TabHost;

import androidx.core.content.FileProvider;

import cn.rennevex.activity.WebBrowseActivity;
import cn.rennevex.appstore.dao.AppStoreDao;
import cn.rennevex.appstore.model.WebAppInfo;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.NavigationController.ViewItem;
import cn.rennevex.control.PageView;
import cn.rennevex.dao.PageConfigDao;
import cn.rennevex.event.EventArgs;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImService;
import cn.rennevex.im.ImSession;
import cn.rennevex.util.BatchRefresh;
import cn.rennevex.util.FileToPathUtil;
import cn.rennevex.util.ManifestUtil;
import cn.rennevex.util.Reflection;
import cn.rennevex.util.UrlUtility;
import cn.rennevex.util.Util;
import cn.rennevex.view.MeetingNoticeView;
import cn.rennevex.view.MessageListView;
import cn.rennevex.view.MessageView;
import cn.rennevex.view.OfficeView;
import cn.rennevex.view.SettingView;
import cn.rennevex.view.WebBrowserView;
import cn.rennevex.vp.CallStatus;
import cn.rennevex.vp.RealCallInfo;
import cn.rennevex.vp.SoftPhone;
import cn.rennevex.vp.SoftPhoneEventHandler;

import im.AppPage;
import im.AppSourceType;
import im.Apps;
import im.InternalAppType;
import im.MessageType;
import im.QueryClientApplicationVersionResponse;
import im.QueryContactAppsRequest;
import im.QueryContactAppsResponse;
import im.ResponseType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Main extends BasicActivity{
	/**
	 * Static handle to the live instance. It is set in onCreate and cleared in onDestroy only if
	 * it still points here, so other classes can reach the tabs through getInstance.
	 */
	public static Main g_Instance;
	/**
	 * Pages in tab order: entry i is tab i and its tab id is String.valueOf(i), which onTabChanged
	 * parses back into an index.
	 */
	private List<PageView> m_Pages = new ArrayList<PageView>();
	private TabHost tabHost;
	/**
	 * Item id of the logout entry; it is set only when option menus are enabled and otherwise
	 * keeps the int default of 0.
	 */
	int m_LogoutMenuId;

	public List<PageView> getPageViews() {
		return m_Pages;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		boolean res = super.onCreateOptionsMenu(menu);
		if (!Util.IsOptionMenus())
			return res;

		// The size is read before add, so the stored id equals the new item's id; a menu holding 2
		// items gives logout the id 3.
		m_LogoutMenuId = menu.size() + 1;
		menu.add(0, menu.size() + 1, 0, "注销");
		
		return res;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == m_LogoutMenuId) {
			Util.Logout();
			// In integrate mode, logout also closes every activity and stops the IM service if an
			// instance exists.
			if (Util.IsIntegrateMode()) {
				BasicActivity.stopAllActivity();
                if (ImService.getInstance() != null)
                    ImService.getInstance().stopSelf();
            }
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public SettingView getSettingView() {
		// Requires the Setting stack to hold at least one view, with a SettingView at the bottom.
		NavigationController settingNav = GetControllerByType(InternalAppType.Setting);
		if (settingNav != null ) {
			List<ViewItem>views = settingNav.getSubViews();
			return (SettingView)(views.get(0).View);
		}
		return null;
	}

	/**
	 * Each Refresh* call here only posts a deferred worker, while the message list refresh and the
	 * RTXChanged event are invoked directly.
	 */
	public void RefreshAllTabs() {
		RefreshOffice();
		RefreshOrganizations();
		RefreshMeeting();
		RefreshWeb();
		MessageListView.RefreshMessageList();
		
		UiEventManager.RTXChanged.Fire(EventArgs.Empty);
	}

	public void NavigateToRootAndRefresh() {
		// Stacks are trimmed before the refresh is posted, so the workers only touch the views
		// that remain.
		pageViewPopChildren();
		RefreshAllTabs();
	}

	/**
	 * Pops each internal stack back to its root: AppList, Voip and Chat keep one view and
	 * Organization keeps two; other pages are left as they are.
	 */
	public void pageViewPopChildren() {
		for(PageView page : m_Pages) {
			AppPage config = page.getConfig();
			if (config.getAppSource() != AppSourceType.Internal)
				continue;
			if (config.appId.equals(InternalAppType.AppList.toString())) {
				while (page.getController().getSubViews().size()>1)
					page.getController().Pop();					
			} else if (config.appId.equals(InternalAppType.Organization.toString())) {
				while (page.getController().getSubViews().size()>2)
					page.getController().Pop();
			} else if (config.appId.equals(InternalAppType.Voip.toString())) {
				while (page.getController().getSubViews().size()>1)
					page.getController().Pop();					
			} else if (config.appId.equals(InternalAppType.Chat.toString())) {
				while (page.getController().getSubViews().size()>1)
					page.getController().Pop();		
			}
		}
	}

	/**
	 * Empties the Organization and Chat stacks with PopAll, repeating until getSubViews reports
	 * none.
	 */
	public void pageViewPopCustomer(){
		for(PageView page : m_Pages) {
			AppPage config = page.getConfig();
			if (config.getAppSource() != AppSourceType.Internal)
				continue;
			if (config.appId.equals(InternalAppType.Organization.toString())) {
				while (page.getController().getSubViews().size() > 0)
					page.getController().PopAll();
			} else if (config.appId.equals(InternalAppType.Chat.toString())) {
				while (page.getController().getSubViews().size() > 0)
					page.getController().PopAll();
			}
		}
	}

	/**
	 * Posts one worker through BatchRefresh under the type's name; when it runs, it refreshes
	 * every view in each Internal page whose appId is that name.
	 */
	void RefreshInternalApp(final InternalAppType type) {
		BatchRefresh.PostRefreshWorker(type.toString(), 500, new Runnable() {
			@Override
			public void run() {
				for(PageView page : m_Pages) {
					AppPage config = page.getConfig();
					if (config.getAppSource() != AppSourceType.Internal)
						continue;
					if (config.appId.equals(type.toString()))
					{
						RefreshNavigationController(page.getController());
					}
				}
			}
		});
	}

	/**
	 * Same scheme for Web-source pages, except that appId is matched against the source type's
	 * string form rather than an InternalAppType name.
	 */
	void RefreshWebView(final AppSourceType type) {
		BatchRefresh.PostRefreshWorker(type.toString(), 500, new Runnable() {
			@Override
			public void run() {
				for(PageView page : m_Pages) {
					AppPage config = page.getConfig();
					if (config.getAppSource() != AppSourceType.Web)
						continue;
					if (config.appId.equals(type.toString()))
					{
						RefreshNavigationController(page.getController());
					}
				}
			}
		});
	}

	public void RefreshOffice() {
		RefreshInternalApp(InternalAppType.AppList);
	}

	public void RefreshWeb(){
        RefreshWebView(AppSourceType.Web);
    }

	/**
	 * Unlike the other refreshes, this posts one worker per OfficeView in the AppList stack, keyed
	 * by that view's page name, and each worker only updates unread counts.
	 */
	public void RefreshChannelUnReadCount() {
		for (PageView page : m_Pages) {
			AppPage config = page.getConfig();
			if (config.getAppSource() != AppSourceType.Internal)
				continue;
			if (config.appId.equals(InternalAppType.AppList.toString())) {
				List<ViewItem > items = page.getController().getSubViews();
				for( ViewItem item  :   items) {
					if( item.View instanceof OfficeView) {
						final OfficeView officeView = (OfficeView)item.View;
						BatchRefresh.PostRefreshWorker(officeView.getPage().getName(), 500, new Runnable() {
							@Override
							public void run() {
								officeView.RefreshUnreadCount();
							}
						});
					}
				}
			}
		}
	}

	public void RefreshMeeting() {
		RefreshInternalApp(InternalAppType.Voip);
	}

	/**
	 * A null controller is ignored; otherwise every view in the stack, not just the top one, is
	 * refreshed in stack order.
	 */
	private void RefreshNavigationController(NavigationController navigation) {
		if (navigation == null)
			return;
		List<ViewItem > items = navigation.getSubViews();
		for( ViewItem item  :   items)
		{
			item.View.Refresh();
		}
	}

	public void RefreshOrganizations() {
		RefreshInternalApp(InternalAppType.Organization);
	}

	/**
	 * Returns the first Internal page whose appId names the type, or null when that app has no
	 * tab; GetControllerByType uses the same match.
	 */
	public PageView GetPageByType(InternalAppType type) {
		for(PageView page : m_Pages) {
			AppPage pageConfig = page.getConfig();
			if (pageConfig.getAppSource() != AppSourceType.Internal)
				continue;
			if (pageConfig.appId.equals(type.toString()))
				return page;
		}
		return null;
	}


	NavigationController GetControllerByType(InternalAppType type) {
		for(PageView page : m_Pages) {
			AppPage config = page.getConfig();
			if (config.getAppSource() != AppSourceType.Internal)
				continue;
			if (config.appId.equals(type.toString()))
				return page.getController();
		}
		return null;
	}

	public NavigationController getOfficeNavigation() {
		return GetControllerByType(InternalAppType.AppList);
	}

	public NavigationController getOrganizationNavigation() {
		return GetControllerByType(InternalAppType.Organization);
	}

	public NavigationController getMeetingNavigation() {
		return GetControllerByType(InternalAppType.Voip);
	}

	public NavigationController getMessageNavigation() {
		return GetControllerByType(InternalAppType.Chat);
	}

	public NavigationController getSettingNavigation() {
		return GetControllerByType(InternalAppType.Setting);
	}

    void StartImService() {
        startService(new Intent(this, ImService.class));
    }

    /**
     * Called when the activity is first created.
     */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Only one Main is kept: the earlier instance is finished before g_Instance is replaced,
        // and its onDestroy then skips cleanup because g_Instance no longer points to it.
        if (Main.getInstance() != null)
             Main.getInstance().finish();
        super.onCreate(savedInstanceState);

		ManifestUtil.checkWriteExternalStoragePermission();

        // Set before init runs, so code reached while the tabs are built already sees this
        // instance through getInstance.
        g_Instance = this;
		Util.InitDipUnit(this);
		Util.setTempContext(this);
        StartImService();
		getWindow().setSoftInputMode(
		WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|
		WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The layout must be in place before init, which looks up android.R.id.tabhost in it.
        setContentView(R.layout.ecm_main);
		init();
		// Runs after the tabs exist; the server's reply later fires OfficeAndAppStoreView.
		appStoreListUpdate();
    }

    private void init() {
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() is required on a TabHost found by id before any tab can be added.
        tabHost.setup();
        InitPages();
        Util.CheckOfflineTime();
        // The listener is attached after InitPages, so the first selection does not trigger it;
        // that is why InitPages marks the chosen icon itself.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
            public void onTabChanged(String tabId) {
                if (tabId == null) // no tab yet (a host that reports setCurrentTab(0) on an empty TabHost)
                    return;
                // Tab ids are positions in m_Pages, so the id "2" selects the icon of
                // m_Pages.get(2) and deselects every other icon.
                final int index = Integer.parseInt(tabId);

				for(int i = 0; i < m_Pages.size(); i++) {
                    PageView page = m_Pages.get(i);
                    if(i == index) {
						page.getIcon().setSelected(true);
                        page.getController().UpdateTitle();
                    } else {
						page.getIcon().setSelected(false);
                    }
                }
            }
        });
		// Any non-null IsBoot extra shows the home screen.
		if(getIntent().getStringExtra("IsBoot") != null){
			Util.ShowHomeScreen();
		}
        HandleIncomingCall();

		startReflectionInit();

	}
	/**
	 * Reflectively calls a static init on cn.rennevex.IntegrationPlugins with no arguments; an
	 * exception is printed and startup continues.
	 */
	private void startReflectionInit() {
		try {
			Reflection instance = Reflection.instance();
			instance.invokeStaticMethod("cn.rennevex.IntegrationPlugins", "init", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Alerts only when ClientVersionAvailable holds a version; the download URL passes through
	 * HandleVariables, while isForce and detail go to the alert unchanged.
	 */
	private void CheckClientVersion() {
		QueryClientApplicationVersionResponse versionInfo = UiEventManager.ClientVersionAvailable.GetVersion();
		if( versionInfo != null ) {
			Util.AlertNewVersion(UrlUtility.HandleVariables(versionInfo.downloadUrl), versionInfo.isForce, versionInfo.detail);
		}
	}
	/**
	 * A different page count, or a different type at any position, counts as changed. Pages the
	 * factory skipped leave m_Pages shorter than the saved list, so they also report a change.
	 */
	public boolean IsPageChanged() {
		List<AppPage> pages = PageConfigDao.getPagesAfterLogin();
		if(m_Pages.size()!=pages.size()) return true;
		for(int i=0; i < pages.size(); i++) {
			AppPage page = pages.get(i);
			if(!PageViewFactory.isSameType(m_Pages.get(i), page)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Rebuilds every tab from the post-login configuration and picks the starting one:
	 * statusNotification "showMessageListView" opens the Chat tab, and otherwise the selectTab
	 * extra is used, defaulting to 0.
	 */
	public void InitPages() {
		m_Pages.clear();
		Intent intent = getIntent();
		int pageSeletor = intent.getIntExtra("selectTab", 0);
		tabHost.setCurrentTab(0);
		tabHost.clearAllTabs();
		int showMsgPage = 0;
		String statusNotification = getIntent().getStringExtra("statusNotification");
		List<AppPage> pages = PageConfigDao.getPagesAfterLogin();
		// With no configured pages, the user is alerted and logged out, and no tabs are created.
		if(pages.size() == 0) {
			Util.Alert("数据不完整，界面无法正常初始化，请重新登录","");
			Util.Logout();
			return;
		}
		for(int i=0; i < pages.size(); i++) {
			AppPage page = pages.get(i);
			PageView pageView = PageViewFactory.create(page);
			// A page the factory cannot build gets no tab. The tab id is the page's position in
			// m_Pages.
			if (pageView == null) {
				continue;
			}
			// Using m_Pages.size() rather than i keeps ids contiguous when pages are skipped; if
			// page 1 cannot be built, page 2 gets the id "1".
			TabHost.TabSpec spec = tabHost.newTabSpec(Integer.valueOf(m_Pages.size()).toString());
			spec.setContent(pageView.getContentFactory());
			spec.setIndicator(pageView.getIcon().GetLinearLayout());
			tabHost.addTab(spec);
			// showMsgPage is taken before the page is added, so it equals the Chat tab's index.
			if(page.appId.equals(InternalAppType.Chat.toString())) {
				MessageListView.RefreshMessageList();
				showMsgPage = m_Pages.size();
			}
			m_Pages.add(pageView);
		}
		// With no Chat page, showMsgPage stays 0, so the first tab is selected whenever at least
		// one tab exists.
		if (statusNotification != null && statusNotification.equals("showMessageListView") && m_Pages.size() > showMsgPage) {
			tabHost.setCurrentTab(showMsgPage);
			m_Pages.get(showMsgPage).getIcon().setSelected(true);
			String session =  getIntent().getStringExtra("openMessageView");
			if(null != session) {
				MessageView.StartByNotify(session, null);
			}
		}
		else if (m_Pages.size() > 0) {
			// selectTab is used directly as an index into m_Pages, so it must be below the tab
			// count.
			tabHost.setCurrentTab(pageSeletor);
			m_Pages.get(pageSeletor).getIcon().setSelected(true);
		}
		for (int i = 0; i < m_Pages.size(); i++) {
			final PageView pageView = m_Pages.get(i);
			// Tapping an External tab finishes this activity and starts an activity whose action
			// is the plugin name; its appId is passed as the Integer extra tabIndex, so that appId
			// must be numeric.
			if (pageView.getConfig().appSource == AppSourceType.External) {
				tabHost.getTabWidget().getChildTabViewAt(i).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						pageView.getIcon().setSelected(true);
						finish();
						String appId = pageView.getConfig().getAppId();
						String pluginName = pageView.getConfig().getPageConfig().getExternal().getPluginName();
						Intent it = new Intent(pluginName);
						it.putExtra("tabIndex", Integer.valueOf(appId));
						startActivity(it);
					}
				});
			}
		}
        // Unread counts are requested only after the tabs exist, so the OfficeView lookup can find
        // them.
        RefreshChannelUnReadCount();
	}

    private void HandleIncomingCall() {
        SoftPhone sp = SoftPhone.Instance();
        SoftPhoneEventHandler spCallBack = SoftPhoneEventHandler.Instance();

		// Re-dispatch calls that were already ringing before this activity existed
		for (RealCallInfo call : SoftPhone.Instance().GetCurrentCalls()) {
            if (call.Status == CallStatus.Incoming)
                SoftPhoneEventHandler.Instance().EvtCallStatus(call);
        }
    }

	/**
	 * Returns -1 for non-internal pages, otherwise the InternalAppType value; appId must match an
	 * enum constant name exactly, or valueOf throws IllegalArgumentException.
	 */
	int GetAppType(int index){
		AppPage config = m_Pages.get(index).getConfig();   
		if (config.getAppSource() != AppSourceType.Internal) return -1;
		InternalAppType type = InternalAppType.valueOf(config.appId);
		return type.getValue();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press is handled; key repeats fall through to the default
		// handler.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
			if (tabHost == null) return true;
			int index = tabHost.getCurrentTab();
			if (index < 0) return super.onKeyDown(keyCode, event);
			if ( GetAppType(index) == -1)	return super.onKeyDown(keyCode, event);
			
			PageView view = m_Pages.get(index);

			// A stack deeper than its root is popped one level per press. At the root, the task
			// moves to the background unless option menus and integrate mode are both on, in which
			// case Util.BackComponent runs instead. An empty stack falls through to the default
			// handler.
			if( view.getController().getSubViews().size() > 1 ) {
				view.getController().Pop();
				return true;
			} else if (view.getController().getSubViews().size() == 1) {
				if (!Util.IsOptionMenus()) {
					moveTaskToBack(true);
					return true;
				}
				if (!Util.IsIntegrateMode()) {
					moveTaskToBack(true);
					return true;
				}

				Util.BackComponent();

				return true;
			}
		}else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP){
			AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			return true;
		}else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request codes route the result: the photo codes go to the settings view, 103 and 1 to 6
		// go to the open MessageView, 7 goes to the meeting notice view, and the two file-chooser
		// codes go to WebBrowseActivity's pending upload callback.
		if (requestCode == SettingView.ACTION_SELECT_PHOTO || requestCode == SettingView.ACTION_TAKE_PHOTO) {
			SettingView setView = getSettingView();
			if (setView != null)
				setView.onActivityResult(requestCode, resultCode, intent);
		} else if (requestCode == 103 || (requestCode >= 1 && requestCode <= 6)) {
			MessageView current = MessageView.CurrentView();
			if (current != null)
				current.onActivityResult(requestCode, resultCode, intent);
		} else if (requestCode == 7) {
			MeetingNoticeView.getInstance().onActivityResult(requestCode, resultCode, intent);
		} else if (requestCode == WebBrowserView.FILECHOOSER_RESULTCODE) {
			// File chooser result for the single-callback upload
			if (WebBrowseActivity.getInstance() == null) {
				return;
			}
			if (WebBrowseActivity.getInstance().getUploadMessage() == null) {
				return;
			}

			// A cancel delivers null to the callback and then clears it.
			if (resultCode == RESULT_CANCELED) {
				if (WebBrowseActivity.getInstance().getUploadMessage() != null) {
					WebBrowseActivity.getInstance().getUploadMessage().onReceiveValue(null);
					WebBrowseActivity.getInstance().clearUploadMessage();
				}
				return;
			}

			Uri result = null;
			if (resultCode == RESULT_OK && intent != null) {
				result = intent.getData();
			}

			// A picked item is resolved to a file path; an empty path falls through to the null
			// delivery below.
			if (null != result) {
				String path = FileToPathUtil.getPath(this, result);
				if (!TextUtils.isEmpty(path)) {
					File file = new File(path);
					Uri uri = null;

					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
						uri = Uri.fromFile(file);
					} else {
						uri = FileProvider.getUriForFile(this, "cn.rennevex.fileProvider", file);
					}

					// On Lollipop and later the Uri goes to the multi-file callback, otherwise to
					// the single one; the single-callback slot is cleared either way.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						WebBrowseActivity.getInstance().getUploadMessages().onReceiveValue(new Uri[]{uri});

					} else {
						WebBrowseActivity.getInstance().getUploadMessage().onReceiveValue(uri);
					}

					WebBrowseActivity.getInstance().clearUploadMessage();
					return;
				}
			}

			//失败方法
			WebBrowseActivity.getInstance().getUploadMessage().onReceiveValue(null);
			WebBrowseActivity.getInstance().clearUploadMessage();
		} else if (requestCode == WebBrowserView.NEW_FILECHOOSER_RESULTCODE) {
			// File chooser result for the multi-file upload
			if (WebBrowseActivity.getInstance() == null) {
				return;
			}
			if (WebBrowseActivity.getInstance().getUploadMessages() == null) {
				return;
			}

			// results stays null unless the result is OK and carries data, and null is then what
			// the callback receives.
			Uri[] results = null;
			if (resultCode == RESULT_CANCELED) {
				if (WebBrowseActivity.getInstance().getUploadMessages() != null) {
					WebBrowseActivity.getInstance().getUploadMessages().onReceiveValue(null);
					WebBrowseActivity.getInstance().clearUploadMessages();
				}
				return;
			}

			if (resultCode == RESULT_OK) {
				if (intent != null) {
					String dataString = intent.getDataString();
					ClipData clipData = intent.getClipData();
					// For several picks, ClipData lists each Uri; when a data string is present,
					// it replaces that array with a single Uri.
					if (clipData != null) {
						results = new Uri[clipData.getItemCount()];
						for (int i = 0; i < clipData.getItemCount(); i++) {
							ClipData.Item item = clipData.getItemAt(i);
							results[i] = item.getUri();
						}
					}
					if (dataString != null) {
						results = new Uri[]{Uri.parse(dataString)};
					}
				}
			}

			// Past the cancel case, the callback is answered once and then cleared.
			WebBrowseActivity.getInstance().getUploadMessages().onReceiveValue(results);
			WebBrowseActivity.getInstance().clearUploadMessages();
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		ManifestUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public static Main getInstance() {
		return g_Instance;
	}

    /**
     * Database names are used unchanged as file paths instead of being placed under the app's
     * database directory.
     */
    @Override
    public File getDatabasePath(String name) {
        return new File(name);
    }

	@Override
	protected void onDestroy() {
		// Cleanup runs only for the current instance: the player is released, the static handle is
		// cleared, and every page's controller is told of the destruction.
		if (g_Instance == this) {
			Util.ReleasePlayer();
			g_Instance = null;
			NotifyViewPop();
		}
		super.onDestroy();
	}

	private void NotifyViewPop() {
		for(PageView view : m_Pages) {
			view.getController().NotifyDestroy();
		}
	}

	public void SetSelectedTab(NavigationController controller) {
		//当前没有View则不需要切换
		for (int i = 0; i < m_Pages.size(); i++) {
			PageView pageView = m_Pages.get(i);
			if (pageView.getController() == controller) {
				TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
				tabHost.setCurrentTab(i);
				return;
			}
		}
	}

	public void SetSelectedTab(InternalAppType selectType) {
		//当前没有View则不需要切换
		for (int i = 0; i < m_Pages.size(); i++) {
			PageView pageView = m_Pages.get(i);
			AppPage config = pageView.getConfig();
			if (config.getAppSource() != AppSourceType.Internal) continue;
			if (config.appId.equals(selectType.toString())) {
				TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
				tabHost.setCurrentTab(i);
				return;
			}
		}
	}

	/**
	 * 应用列表更新
	 */
	private void appStoreListUpdate() {
		// Requests the contact app list from the server; only a Success reply changes the local
		// app store.
		QueryContactAppsRequest request =new QueryContactAppsRequest();
		ImManage.SerializeResult result = ImManage.Instance().SerializeRequest(MessageType.QueryContactApps, request, 0);
		ImManage.Instance().getServerSession().Send(result, new ImSession.ISendCallback() {            
			@Override
			public void SendFinished(ResponseType code, Object response) {
				if (code == ResponseType.Success) {

					QueryContactAppsResponse msResponse = (QueryContactAppsResponse)response;

					ArrayList<WebAppInfo> appLocals = AppStoreDao.getAppStore();
					List<Apps> appSyncs = msResponse.getAppList();

					for (Apps appSync : appSyncs) {
						WebAppInfo appStoreLocal = AppStoreDao.getAppStore(appSync.getAppId());
						if (appStoreLocal == null) continue;
						try {
							// Versions are compared as integers: local "3" with server "4" marks
							// the app Update, an equal or lower version leaves it alone, and a
							// non-numeric version is logged and skipped. Apps unknown locally are
							// ignored.
							if (Integer.parseInt(appSync.getAppVersion()) > Integer.parseInt(appStoreLocal.getVersion())) {
								AppStoreDao.updateAppStoreType(appStoreLocal.getAppId(), AppStoreDao.AppStoreType.Update);
							}
						} catch (Exception e) {
							Log.d("versionLocal", "强转异常");
						}
					}

					// Any local app missing from the server list is marked Undercarriage.
					for (WebAppInfo webAppInfo : appLocals) {
						String appId = webAppInfo.getAppId();
						boolean stillListed = false;
						for (Apps appSync : appSyncs) {
							if (appId.equals(appSync.getAppId())) {
								stillListed = true;
							}
						}
						if (!stillListed) {
							//以下架
							AppStoreDao.updateAppStoreType(webAppInfo.getAppId(), AppStoreDao.AppStoreType.Undercarriage);
						}
					}
					// Fired only after both passes, so listeners see the updated marks.
					UiEventManager.OfficeAndAppStoreView.Fire(new EventArgs());
				}
			}
		});
	}
}
