/*
 * Builds a work page that shows the AppItems of an AppPage in one of three layouts: paged icon
 * grids, a plain list, or full-height cards. Locally stored app-store apps from AppStoreDao are
 * added to the page items. Every shown AppItem is paired by position with an OfficeAppItem in
 * officeAppItems, and the click and long-click handlers use that entry to tell configured items
 * from private store apps and to offer delete or uninstall. Tapping an item dispatches on its
 * AppType. App and AppStore items decode a Base64 Thrift Flow from appParm and run its Android or
 * Common actions: sub page, URL, intent or reflection. The view also registers UI event listeners
 * (removed in OnPop), a package-removal listener, and a static map from conversation id to app
 * group that the static unread helpers read.
 */
package cn.rennevex.view;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rennevex.Main;
import cn.rennevex.R;
import cn.rennevex.activity.WebDownloadManageActivity;
import cn.rennevex.activity.WebViewActivity;
import cn.rennevex.adapter.CommonTableAdapter;
import cn.rennevex.adapter.CommonTableAdapter.IGetView;
import cn.rennevex.adapter.OfficeAdapter;
import cn.rennevex.appstore.AppStoreManage;
import cn.rennevex.appstore.AppStoreManage.AppStatus;
import cn.rennevex.appstore.dao.AppStoreDao;
import cn.rennevex.appstore.dao.AppStoreDao.AppStoreType;
import cn.rennevex.appstore.model.WebAppInfo;
import cn.rennevex.control.CellPosition;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.NavigationView;
import cn.rennevex.control.PageView;
import cn.rennevex.control.ScrollLayout;
import cn.rennevex.dao.ChannelDao;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.OfficeDao;
import cn.rennevex.dao.OrganizationDao;
import cn.rennevex.dao.PageConfigDao;
import cn.rennevex.event.EventArgs;
import cn.rennevex.event.IEventListener;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImManage;
import cn.rennevex.mail.MailManager;
import cn.rennevex.mail.MailNotification;
import cn.rennevex.model.Contact;
import cn.rennevex.model.Office;
import cn.rennevex.model.OfficeAppItem;
import cn.rennevex.model.Organization;
import cn.rennevex.netdisk.im.DiskSessionManage;
import cn.rennevex.netdisk.util.DiskUtil;
import cn.rennevex.receiver.PackageReceiver;
import cn.rennevex.receiver.PackageReceiver.NativeAppState;
import cn.rennevex.receiver.PackageReceiver.PackageListener;
import cn.rennevex.update.UpdateManager;
import cn.rennevex.util.AsyncBitmapLoader;
import cn.rennevex.util.AsyncBitmapLoader.ImageCallBack;
import cn.rennevex.util.Base64;
import cn.rennevex.util.FileUtility;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.util.Reflection;
import cn.rennevex.util.ServerConfig;
import cn.rennevex.util.UrlUtility;
import cn.rennevex.util.UrlUtility.IUrlCallBack;
import cn.rennevex.util.Util;
import cn.rennevex.util.Util.FinishDelegate;
import cn.rennevex.util.Util.FinishResult;

import com.dtr.zbar.scan.CaptureActivity;
import com.welsanex.friendcircle.views.MainActivity;

import im.Action;
import im.AppItem;
import im.AppListDisplayType;
import im.AppPage;
import im.AppType;
import im.DeviceType;
import im.ExtraValue;
import im.Flow;
import im.InternalAppType;
import im.Param;
import im.Step;
import im.Value;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TMemoryBuffer;

/**
 * 工作页面
 * 
 * @method CreateListItems 添加list项
 * @method CreateMaxListItems 添加卡片项
 * @method CreateIconItems 添加app
 *
 */
public class OfficeView extends NavigationView {

	/**
	 * Items shown by the current layout. Index i here and index i in officeAppItems describe the
	 * same entry, because both lists are always appended together.
	 */
	private ArrayList<AppItem> m_Items;
	private ArrayList<OfficeAppItem> officeAppItems;
	/**
	 * Entry chosen by the last tap or long press. It is shared with the alert callbacks and with
	 * the package listener, which compares an uninstalled package name against its app key.
	 */
	private OfficeAppItem officeAppItem;
	/**
	 * Number of store entries of type Update. It is added to the AppStore badge and the tab tip,
	 * and it is reset to 0 only when the store list is non-empty.
	 */
	private int indexUpdateSize = 0;
	private AppPage m_Page;
	/**
	 * Static, so each constructor overwrites it with its own context. It is used as the Intent
	 * context when opening FriendCircle.
	 */
	private static Context mContent;
	private IEventListener<EventArgs> mOfficeAndAppStoreListener;
	private IEventListener<EventArgs> mRefreshEventListener;
	private ScrollLayout mScrollLayout; // 主页中的ScrollLayout
	/**
	 * One dot per icon page, or null when there are fewer than two pages.
	 */
	private ImageView[] dots; // 记录小圆点的View数组
	private boolean mIsSubPage = false;		// 标记是否是子页面
	private int m_PageCount; // 表示该页面图标总页数
	/**
	 * Icons per grid page. It drives both the page count and the mapping from a grid position back
	 * to a list index.
	 */
	private static final int APP_PAGE_SIZE = 16; // 每页图标的数量
	/**
	 * Shared by every instance. Each full constructor replaces it with a new map and refills it,
	 * and the static helpers treat null as "no conversation apps".
	 */
	private static Map<String, String> g_ConversationAppItems;	// 会话id -> 应用分组

	/**
	 * Builds nothing: m_Page stays null and no listeners are added, so methods that read m_Page
	 * need one of the other constructors.
	 */
	public OfficeView(Context context) {
		super(context);
	}

	/**
	 * The conversation map must be refilled before the content is built. After that comes the
	 * optional refresh request, then the event listeners, then the package listener. With
	 * isSubPage true, private store apps are not appended to the lists.
	 */
	public OfficeView(final Context mContext, AppPage appPage, boolean isSubPage) {
		super(mContext);
		mContent = mContext;
		g_ConversationAppItems = new HashMap<String, String>();
		getConversationAppItems();
		m_Page = appPage;
		mIsSubPage=isSubPage;
		CreateContent();
		// Pages that allow refresh send their refresh URL once, on a background thread, as soon as
		// they are created.
		if (m_Page.pageConfig.appList.canRefresh) {
			SendRefreshUrl();
		}

		AppStoreFresh();

		// Assigns the static PackageReceiver.packageListener, so only the most recently
		// constructed view receives uninstall callbacks.
		setPackageListener(); /* 添加广播监听 */
	}
	
	/**
	 * Same sequence as the three-argument constructor, but mIsSubPage keeps its default of false,
	 * so private store apps are merged in.
	 */
	public OfficeView(final Context mContext, AppPage appPage) {
		super(mContext);
		mContent = mContext;
		g_ConversationAppItems = new HashMap<String, String>();
		getConversationAppItems();
		m_Page = appPage;
		CreateContent();
		if (m_Page.pageConfig.appList.canRefresh) {
			SendRefreshUrl();
		}
		
		AppStoreFresh();

		setPackageListener();/* 添加广播监听 */
	}

	/**
	 * Walks every step and keeps only Android or Common actions of type HttpData. From their Param
	 * named "Url" it reads the values "Url" and "Height", and later matches overwrite earlier
	 * ones. A null flow or a non-numeric Height throws, which the only caller chain ends in
	 * CreateUserAndWebInfo's catch and alert.
	 */
	private WebItemConfig GetWebConfig(Flow flow) {
		WebItemConfig config = new WebItemConfig();
		for (Step step : flow.getSteps()) {
			for (Action action : step.getActions()) {
				if (action.getDevice() != DeviceType.Android && action.getDevice() != DeviceType.Common)
					continue;
				switch (action.getActionId()) {
				case HttpData:
					for (Param param : action.getParameters()) {
						if (param.getName().equals("Url")) {
							for (Value value : param.getValues()) {
								if (value.getName().equals("Url")) {
									config.Url = value.getContent();
								} else if (value.getName().equals("Height")) {
									config.Height = Integer.parseInt(value.getContent());
								}
							}
						}
					}
					break;
				default:
					break;
				}
			}

		}
		// With no matching action, Url stays null and Height stays 0.
		return config;
	}
	
	/**
	 * 解析应用项中的集成流程配置
	 * @param item
	 * @return 解析失败或未配置时返回null
	 */
	private static Flow GetItemConfig(AppItem item) {
		// appParm holds Base64 text of a Thrift binary-encoded Flow. An empty or missing value
		// means the item has no integration config.
		String appParm = item.getAppParm();
		if (appParm == null || appParm.length() == 0)
			return null;

		byte[] buff = Base64.decode(appParm, 0);
		int buff_length = buff.length;
		Flow value = new Flow();
		try {
			// The buffer is sized to the decoded bytes and filled before TBinaryProtocol reads
			// from it. A malformed payload raises TException, which becomes the null "not
			// configured" result.
			TMemoryBuffer trans = new TMemoryBuffer(buff_length);
			trans.write(buff, 0, buff_length);
			TBinaryProtocol protocol = new TBinaryProtocol(trans);
			value.read(protocol);
		} catch (TException e) {
			return null;
		}
		return value;
	}

	/**
	 * Inflates the page, adds the user/web header, then picks the layout from the display type.
	 * Icon and List each hide the other containers. Any other type is card mode, which needs the
	 * screen height before the cards are built, because card height is divided from it.
	 */
	void CreateContent() {
		View view = Inflate(R.layout.main_office);
		addView(view);

		CreateUserAndWebInfo();

		if (m_Page.pageConfig.appList.getDisplayType() == AppListDisplayType.Icon) {
			findViewById(R.id.ListView_OfficeList).setVisibility(View.GONE);
			findViewById(R.id.layout_maxlist).setVisibility(View.GONE);
			CreateIconItems();
		} else if (m_Page.pageConfig.appList.getDisplayType() == AppListDisplayType.List) {
			findViewById(R.id.Office_ScrollLayout).setVisibility(View.GONE);
			findViewById(R.id.layout_maxlist).setVisibility(View.GONE);
			findViewById(R.id.ListView_OfficeList).setVisibility(View.VISIBLE);
			CreateListItems();
		} else {
			findViewById(R.id.Office_ScrollLayout).setVisibility(View.GONE);
			findViewById(R.id.ListView_OfficeList).setVisibility(View.GONE);
			findViewById(R.id.layout_maxlist).setVisibility(View.VISIBLE);
			m_ScreenHeight = Util.getActiveActivity().getWindowManager().getDefaultDisplay().getHeight();
			CreateMaxListItems();
		}
	}

	/**
	 * Unregisters the two listeners added in AppStoreFresh, so a popped view stops reacting to
	 * refresh events.
	 */
	@Override
	protected void OnPop(NavigationController controller) {
		super.OnPop(controller);

		if (mRefreshEventListener != null) {
			UiEventManager.PublicLogFinish.Remove(mRefreshEventListener);
		}

		if (mOfficeAndAppStoreListener != null) {
			UiEventManager.OfficeAndAppStoreView.Remove(mOfficeAndAppStoreListener);
		}
	}

	// 添加列表项
	private void CreateListItems() {
		// 添加动态appItem到m_Items
		ListView listView = (ListView) this.findViewById(R.id.ListView_OfficeList);
		// Rebuilds both parallel lists from the page items first, so configured items always take
		// the leading indexes. Private store apps are appended later from their icon callbacks.
		m_Items = new ArrayList<AppItem>();
		officeAppItems = new ArrayList<OfficeAppItem>();
		// A one-element array lets the anonymous callbacks reassign the shared temporary entry.
		final OfficeAppItem[] officeAppTemp = new OfficeAppItem[1];
		for (AppItem pageItem : m_Page.getItems()) {
			// Both branches create the same plain entry, so every configured page item is marked
			// non-private whatever its type.
			if (pageItem.type == AppType.Announcement || pageItem.type == AppType.App || pageItem.type == AppType.Favorite
					|| pageItem.type == AppType.MeetingNotice || pageItem.type == AppType.Schedule
					|| pageItem.type == AppType.Mail || pageItem.type == AppType.FriendCircle) {
				officeAppTemp[0] = new OfficeAppItem();
			} else {
				officeAppTemp[0] = new OfficeAppItem();
			}
			officeAppTemp[0].setPrivate(false);
			officeAppTemp[0].setAppItem(pageItem);
			officeAppItems.add(officeAppTemp[0]);
			m_Items.add(pageItem);
		}

		// 端内自建的APP
		List<WebAppInfo> webAppInfos = AppStoreDao.getAppStore();
		// When the store list is empty, indexUpdateSize keeps its earlier value rather than
		// dropping to 0.
		if (webAppInfos.size() > 0) {
			indexUpdateSize = 0;
			for (final WebAppInfo info : webAppInfos) {
				if (info.getType() == AppStoreType.Update) {
					indexUpdateSize++;
					// Tells any loaded web views about the pending update. For app id "a1" the
					// fired URL is "javascript:setAppStatus('a1',N)", where N is the value of
					// AppStatus.update.
					String jsUrl = "javascript:" + String.format("setAppStatus('%s',%d)", info.getAppId(), AppStatus.update.getValue());
					UiEventManager.WebViewLoadUrl.Fire(jsUrl);
				}
				final AppItem item = new AppItem();
				item.setName(info.getAppName());
				item.setType(AppType.App);
				item.setSortIndex(info.getSort());
				item.setDisplayName(info.getAppName());
				item.setAppParm(info.getAppParm());

				// A store app enters the lists only once its icon callback runs, using the
				// backicon drawable when the bitmap is null. Appended order therefore follows
				// callback order.
				AsyncBitmapLoader.loadBitmap(info.getAppIcon(), new ImageCallBack() {
					@Override
					public void imageLoad(Bitmap bitmap) {
						byte[] bytes;
						if(bitmap == null){
							bytes = Util.ResourceToBytes(R.drawable.backicon);
						}else{
							bytes = Util.BitmapToBytes(bitmap);
						}
						item.setIconPic(bytes);

						officeAppTemp[0] = new OfficeAppItem();
						officeAppTemp[0].setPrivate(true);
						officeAppTemp[0].setAppItem(item);
						officeAppTemp[0].setAppId(info.getAppId());
						officeAppTemp[0].setAppKey(info.getAppKey());
						officeAppTemp[0].setAppType(info.getAppType());
						officeAppTemp[0].setType(info.getType());
						// 判断是否是集成模块
						if (!officeAppItems.contains(officeAppTemp[0]) && mIsSubPage == false) {
							officeAppItems.add(officeAppTemp[0]);
						}

						if (!m_Items.contains(item) && mIsSubPage == false) {
							m_Items.add(item);
							// Redraws the visible rows so that a newly appended app can show up.
							listView.invalidateViews();
						}
					}
				});
			}
		}

		// 把appeItem内容装载到ListView中
		CommonTableAdapter<AppItem> adapter = new CommonTableAdapter<AppItem>(m_Items, new IGetView<AppItem>() {
			@Override
			public View getView(final AppItem listItem, final CellPosition locate, View convertView) {
				// Rows are recycled, so every field below is set on each call, including the
				// hidden states.
				if (convertView == null) {
					convertView = Inflate(R.layout.listviewitem_office_list, null);
				}

				// 显示图标
				ImageView imageView = (ImageView) convertView.findViewById(R.id.ImageView_Icon);
				// An item without icon bytes hides its image but keeps its space, so titles stay
				// aligned.
				if (listItem.iconPic != null) {
					Bitmap bitmap = Util.BytesToBitmap(listItem.iconPic.array());
					imageView.setImageBitmap(bitmap);
				} else {
					imageView.setVisibility(View.INVISIBLE);
				}

				// 显示小红点
				TextView TextView_UnReadCount = (TextView) convertView.findViewById(R.id.TextView_UnReadCount);
				// && binds tighter than ||, so pending updates count only for the app-store item,
				// matched by type, Name or display name. Example: unread 0 with 2 updates shows
				// "2" on that item and hides the badge elsewhere; unread 3 with 2 updates shows
				// "5".
				Office office = OfficeDao.GetOfficeByName(listItem.Name);
				if (office.getUnreadCount() > 0 || (listItem.getType() == AppType.AppStore || "AppStore".equals(listItem.Name) || "应用市场".equals(listItem.displayName)) && indexUpdateSize > 0) {
					TextView_UnReadCount.setVisibility(View.VISIBLE);
					if (listItem.getType() == AppType.AppStore || "AppStore".equals(listItem.Name) || "应用市场".equals(listItem.displayName)) {
						TextView_UnReadCount.setText(String.valueOf(office.getUnreadCount() + indexUpdateSize));
					} else {
						TextView_UnReadCount.setText(String.valueOf(office.getUnreadCount()));
					}
				}else{
					// INVISIBLE must be set explicitly because a recycled row may still show a
					// badge from its earlier item.
					TextView_UnReadCount.setVisibility(View.INVISIBLE);
				}

				// 显示标题
				TextView TextView_Title = (TextView) convertView.findViewById(R.id.TextView_Title);
				TextView_Title.setText(listItem.getDisplayName());
				
				// 动态应用的点击事件
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// Finds the paired entry through the item's position in m_Items. If
							// the lookup throws, the field keeps the entry from the previous
							// selection.
							officeAppItem = officeAppItems.get(m_Items.indexOf(listItem));
						} catch (ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
						}

						// A withdrawn private app (Undercarriage) is not opened. After
						// confirmation it is uninstalled through the system screen if its package
						// exists; otherwise its store record is deleted and the list is rebuilt.
						if(officeAppItem != null && officeAppItem.isPrivate()){
							if (officeAppItem.getType() == AppStoreType.Undercarriage) {
								String msg = "该应用已经下架，是否删除？";

								Util.Alert(msg, "提示", new FinishDelegate() {

									@Override
									public void OnFinish(FinishResult result) {
										if (result == FinishResult.YES) {
											if (isPkgInstalled(officeAppItem.getAppKey())) {
												// The "package:" URI names the app for
												// ACTION_DELETE. NEW_TASK lets the screen start from
												// a context that is not an activity.
												Uri packageUri = Uri.parse("package:" + officeAppItem.getAppKey());
												Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
												uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												Util.getContext().startActivity(uninstallIntent);
											} else {
												AppStoreDao.deleteAppStore(officeAppItem.getAppId());
												CreateListItems();
											}
										}
									}
								});
								return;
							}
						} else if(officeAppItem == null){
							CreateListItems();
						}
						
						AppItemSelected(listItem);

						Util.appItem = listItem;
					}
				});

				// 长按点击
				convertView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {

						try {
							// Same lookup as for a tap; the result decides whether removal is
							// offered.
							officeAppItem = officeAppItems.get(m_Items.indexOf(listItem));
						} catch (ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
						}

						if(officeAppItem != null && officeAppItem.isPrivate()){
							String msg = "是否卸载该App";
							Util.Alert(msg, "提示", new FinishDelegate() {

								@Override
								public void OnFinish(FinishResult result) {
									if (result == FinishResult.YES) {
										// Web apps only lose their record. MINA apps also lose
										// their unpacked files. Other private apps are uninstalled
										// when their package exists, or else have their record
										// deleted.
										if (officeAppItem.getAppType() == AppStoreManage.WEB_APP) {
											AppStoreDao.deleteAppStore(officeAppItem.getAppId());
											CreateListItems();
										} else if (officeAppItem.getAppType() == AppStoreManage.MINA_APP) {
											WebAppInfo webAppInfo = AppStoreDao.getAppStore(officeAppItem.getAppId());
											String urlStr = webAppInfo.getUrl();
											String startUpStr = webAppInfo.getStartup();
											urlStr = urlStr.substring(6, (urlStr.length() - (startUpStr.length() + 1)));
											FileUtility.removeDirAtPath(urlStr);

											AppStoreDao.deleteAppStore(officeAppItem.getAppId());
											CreateListItems();
										} else if (isPkgInstalled(officeAppItem.getAppKey())) {
											Uri packageUri = Uri.parse("package:" + officeAppItem.getAppKey());
											Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
											uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											Util.getContext().startActivity(uninstallIntent);
										} else {
											AppStoreDao.deleteAppStore(officeAppItem.getAppId());
											CreateListItems();
										}

									}
								}
							});
						}else if(officeAppItem == null){
							CreateListItems();
						}else{
							Util.Alert("该应用为系统应用，无法进行该操作!", "");
						}
						// Returning false leaves the long press unconsumed, so the click listener
						// may also run when the finger lifts.
						return false;
					}
				});

				return convertView;
			}
		});

		listView.setAdapter(adapter);

	}
	
	/**
	 * Measured only in card mode, right before the cards are built or shown.
	 */
	private int m_ScreenHeight = 0;	// 屏幕高度

	// 添加list_max卡片项
	private void CreateMaxListItems() {
		// Clears the card container and rebuilds the parallel lists the same way as list mode.
		// Cards are then created from m_Items as it stands after the loop, so an icon callback
		// that runs later only updates the lists, and its card appears on the next rebuild.
		LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.layout_maxlist);// 获取父布局的
		linearLayout.removeAllViews();

		// 添加动态appItem到m_Items
		m_Items = new ArrayList<AppItem>();
		officeAppItems = new ArrayList<OfficeAppItem>();
		final OfficeAppItem[] officeAppTemp = new OfficeAppItem[1];
		for (AppItem pageItem : m_Page.getItems()) {
			if (pageItem.type == AppType.Announcement || pageItem.type == AppType.App || pageItem.type == AppType.Favorite
					|| pageItem.type == AppType.MeetingNotice || pageItem.type == AppType.Schedule
					|| pageItem.type == AppType.Mail || pageItem.type == AppType.FriendCircle) {
				officeAppTemp[0] = new OfficeAppItem();
			} else {
				officeAppTemp[0] = new OfficeAppItem();
			}
			officeAppTemp[0].setPrivate(false);// 应用市场的应用和端内自建的应用标记为true
			officeAppTemp[0].setAppItem(pageItem);
			officeAppItems.add(officeAppTemp[0]);

			m_Items.add(pageItem);
		}

		// 端内自建的APP
		List<WebAppInfo> webAppInfos = AppStoreDao.getAppStore();
		if (webAppInfos.size() > 0) {
			indexUpdateSize = 0;
			for (final WebAppInfo info : webAppInfos) {
				if (info.getType() == AppStoreType.Update) {
					indexUpdateSize++;
					String jsUrl = "javascript:"
							+ String.format("setAppStatus('%s',%d)", info.getAppId(), AppStatus.update.getValue());
					UiEventManager.WebViewLoadUrl.Fire(jsUrl);
				}
				final AppItem item = new AppItem();
				item.setName(info.getAppName());
				item.setType(AppType.App);
				item.setSortIndex(info.getSort());
				item.setDisplayName(info.getAppName());
				item.setAppParm(info.getAppParm());

				AsyncBitmapLoader.loadBitmap(info.getAppIcon(), new ImageCallBack() {
					@Override
					public void imageLoad(Bitmap bitmap) {
					
						byte[] bytes;
						if(bitmap == null){
							bytes = Util.ResourceToBytes(R.drawable.backicon);
						}else{
							bytes = Util.BitmapToBytes(bitmap);
						}

						item.setIconPic(bytes);

						officeAppTemp[0] = new OfficeAppItem();
						officeAppTemp[0].setPrivate(true);
						officeAppTemp[0].setAppItem(item);
						officeAppTemp[0].setAppId(info.getAppId());
						officeAppTemp[0].setAppKey(info.getAppKey());
						officeAppTemp[0].setAppType(info.getAppType());
						officeAppTemp[0].setType(info.getType());

						// 判断是否是集成模块
						if (!officeAppItems.contains(officeAppTemp[0]) && mIsSubPage == false) {
							officeAppItems.add(officeAppTemp[0]);
						}

						if (!m_Items.contains(item) && mIsSubPage == false) {
							m_Items.add(item);
						}
					}
				});
			}
		}

		// 计算每页展示icon大小及页距
		int iconSize = 0; // icon的Size
		// cardHeight is the screen height divided by the item count. Example for 1920 px: 4 items
		// give 480, margin 480/(1.8·4)=66, icon 480−132=348; 6 items give 320, margin 13, icon
		// 294; 1 item uses margin 1920/2.54=755, icon 410. With no items the guard leaves iconSize
		// at 0.
		int cardHeight = (int) ((double) m_ScreenHeight / (double) m_Items.size()); // 每个卡片高度：屏幕高度/条目数
		if (m_Items.size() > 0) {
			int iconMargin = 0; // icon边距大小
			if (m_Items.size() > 1) {
				if (m_Items.size() == 5) {
					iconMargin = (int) ((double) cardHeight / (2.9 * (double) m_Items.size()));
				} else if (m_Items.size() > 5) {
					iconMargin = (int) ((double) cardHeight / (4 * (double) m_Items.size()));
				} else if (m_Items.size() == 4) {
					iconMargin = (int) ((double) cardHeight / (1.8 * (double) m_Items.size()));
				} else {
					iconMargin = (int) ((double) cardHeight / (1.6 * (double) m_Items.size()));
				}
			} else {
				iconMargin = (int) ((double) m_ScreenHeight / 2.54D);
			}
			iconSize = cardHeight - 2 * iconMargin;
		}

		// The same value sets both width and height, so icons are square.
		int mCellHeight = iconSize;// icon高度值
		
		// 添加卡片项
		for (final AppItem appItem : m_Items) {
			View view = Inflate(R.layout.listviewitem_office_maxlist, null);
			ImageView mImageView = (ImageView) view.findViewById(R.id.imageView_icon);// 应用图标
			RelativeLayout relative_icon = (RelativeLayout) view.findViewById(R.id.relative_icon); // 图标父布局，用于撑开图标高度

			// 显示图标
			if (appItem.iconPic != null) {
				// The icon's parent is sized to the icon so that the row is tall enough for it.
				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(mCellHeight, mCellHeight);
				relative_icon.setLayoutParams(linearParams);
				android.widget.RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(mCellHeight, mCellHeight);
				lParams.setMargins(Util.getDipPx(19), 0, Util.getDipPx(17), 0);
				mImageView.setLayoutParams(lParams);

				Bitmap bitmap = Util.BytesToBitmap(appItem.iconPic.array());
				mImageView.setImageBitmap(bitmap);
			} else {
				mImageView.setVisibility(View.INVISIBLE);
			}

			// 显示红点数量
			TextView TextView_UnReadCount = (TextView) view.findViewById(R.id.TextView_UnReadCount);
			Office office = OfficeDao.GetOfficeByName(appItem.Name);
			if (office.getUnreadCount() > 0 || (appItem.getType() == AppType.AppStore || "AppStore".equals(appItem.Name) || "应用市场".equals(appItem.displayName)) && indexUpdateSize > 0) {
				TextView_UnReadCount.setVisibility(View.VISIBLE);
				if (appItem.getType() == AppType.AppStore || "AppStore".equals(appItem.Name) || "应用市场".equals(appItem.displayName)) {
					TextView_UnReadCount.setText(String.valueOf(office.getUnreadCount() + indexUpdateSize));
				} else {
					TextView_UnReadCount.setText(String.valueOf(office.getUnreadCount()));
				}
			}else{
				TextView_UnReadCount.setVisibility(View.INVISIBLE);
			}
			
			// 显示标题名称
			TextView tvName = (TextView) view.findViewById(R.id.TextView_Title);
			tvName.setText(appItem.getDisplayName());
			// 显示内容描述
			TextView tvDescription = (TextView) view.findViewById(R.id.textView_Description);
			tvDescription.setText(appItem.getContent());
			// 设置卡片布局参数
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// MATCH_PARENT with weight 1 makes every card share the container's height equally.
			linearParams.weight = 1.0f;
			view.setLayoutParams(linearParams);

			// 添加卡片进入Layout
			linearLayout.addView(view);

			// 添加点击事件
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Card taps resolve their entry exactly as list rows do. Here a missing
						// entry does not trigger a rebuild; the item is simply opened.
						officeAppItem = officeAppItems.get(m_Items.indexOf(appItem));
					} catch (ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
					}

					if (officeAppItem != null && officeAppItem.isPrivate()) {
						if (officeAppItem.getType() == AppStoreType.Undercarriage) {
							String msg = "该应用已经下架，是否删除？";

							Util.Alert(msg, "提示", new FinishDelegate() {

								@Override
								public void OnFinish(FinishResult result) {
									if (result == FinishResult.YES) {
										if (isPkgInstalled(officeAppItem.getAppKey())) {
											Uri packageUri = Uri.parse("package:" + officeAppItem.getAppKey());
											Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
											uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											Util.getContext().startActivity(uninstallIntent);
										} else {
											AppStoreDao.deleteAppStore(officeAppItem.getAppId());
											CreateMaxListItems();
										}
									}
								}
							});
							return;
						}
					}

					AppItemSelected(appItem);

				}
			});

			// 长按点击
			view.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					try {
						officeAppItem = officeAppItems.get(m_Items.indexOf(appItem));
					} catch (ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
					}

					if (officeAppItem != null && officeAppItem.isPrivate()) {
						String msg = "是否卸载该App";
						Util.Alert(msg, "提示", new FinishDelegate() {

							@Override
							public void OnFinish(FinishResult result) {
								if (result == FinishResult.YES) {
									if (officeAppItem.getAppType() == AppStoreManage.WEB_APP) {
										AppStoreDao.deleteAppStore(officeAppItem.getAppId());
										CreateMaxListItems();
									} else if (officeAppItem.getAppType() == AppStoreManage.MINA_APP) {
										WebAppInfo webAppInfo = AppStoreDao.getAppStore(officeAppItem.getAppId());
										String urlStr = webAppInfo.getUrl();
										String startUpStr = webAppInfo.getStartup();
										urlStr = urlStr.substring(6, (urlStr.length() - (startUpStr.length() + 1)));
										FileUtility.removeDirAtPath(urlStr);

										AppStoreDao.deleteAppStore(officeAppItem.getAppId());
										CreateMaxListItems();
									} else if (isPkgInstalled(officeAppItem.getAppKey())) {
										Uri packageUri = Uri.parse("package:" + officeAppItem.getAppKey());
										Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
										uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										Util.getContext().startActivity(uninstallIntent);
									} else {
										AppStoreDao.deleteAppStore(officeAppItem.getAppId());
										CreateMaxListItems();
									}

								}
							}
						});
					} else {
						Util.Alert("该应用为系统应用，无法进行该操作!", "");
					}

					// Unconsumed long press, as in list mode.
					return false;
				}
			});

		}
	}

	/**
	 * 创建用户信息与web信息视图
	 */
	private ArrayList<View> GetUserAndWebItems(AppPage page) {
		// Only UserInfo and Web items produce header views, and other types are skipped. A null
		// page yields an empty list.
		ArrayList<View> views = new ArrayList<View>();
		if (page == null) {
			return views;
		}

		for (AppItem appItem : page.getItems()) {
			if (appItem.getType() == AppType.UserInfo) {
				View layout = LayoutInflater.from(Util.getContext()).inflate(R.layout.app_user_info, null);

				ImageButton imageButton = (ImageButton) layout.findViewById(R.id.imageButton_app_userInfo_avatar);
				TextView name = (TextView) layout.findViewById(R.id.textView_app_userInfo_name);
				TextView department = (TextView) layout.findViewById(R.id.textView_app_userInfo_department);

				// The header shows the last signed-in contact. Its organization names are joined
				// with commas, for example ["Sales","East"] becomes "Sales,East".
				Contact contact = ContactDao.getContact(ClientConfigDao.LastLogonContactId.get());
				List<Organization> organizations = OrganizationDao.GetOrganizationsByIds(ContactDao
						.getOrganizationIdsByContactId(contact.getId()));

				ImageUtility.DisplayHeadImage(imageButton, contact.getId(), 96);

				name.setText(contact.getName());

				String depStr = "";
				for (int i = 0; i < organizations.size(); i++) {
					if (i < organizations.size() - 1) {
						depStr += organizations.get(i).getName() + ",";
					} else {
						depStr += organizations.get(i).getName();
					}
				}
				department.setText(depStr);

				// The avatar switches to the Setting tab and pops that tab's stack down to its
				// root view.
				imageButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Main.getInstance() != null) {
							Main.getInstance().SetSelectedTab(InternalAppType.Setting);

							if (Main.getInstance().getSettingView() != null) {
								NavigationController controller = Main.getInstance().getSettingView().getController();
								while (controller.getSubViews().size() > 1) {
									controller.Pop();
								}
							}
						}
					}
				});

				views.add(layout);
			} else if (appItem.getType() == AppType.Web) {
				// Web items get a WebView with JavaScript, DOM storage and a database under the
				// enterprise path. Any load error replaces the page with the bundled error.html.
				final WebView webview = new WebView(Util.getContext());
				webview.getSettings().setJavaScriptEnabled(true);
				webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
				webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
				webview.getSettings().setDomStorageEnabled(true);
				// 启用数据库
				webview.getSettings().setDatabaseEnabled(true);

				webview.getSettings().setDatabaseEnabled(true);
				webview.getSettings().setDatabasePath(Util.getCurrentEnterprisePath("WebDb"));
				webview.setWebChromeClient(new WebChromeClient());
				webview.setWebViewClient(new WebViewClient() {
					@Override
					public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
						webview.loadUrl("file:///android_asset/error.html");
					}
				});

				// The URL comes from the item's flow with token variables substituted. The height
				// is the configured value in dp, or 0 when it is not configured.
				WebItemConfig config = GetWebConfig(GetItemConfig(appItem));
				webview.loadUrl(UrlUtility.HandleVariablesWithToken(config.Url));
				webview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.getDipPx(config.Height)));

				views.add(webview);
			}
		}

		return views;
	}

	private static class WebItemConfig {
		public String Url;
		public int Height;
	}

	/**
	 * The right title button becomes a refresh button only on pages that allow refresh. A tap
	 * sends the refresh URL and rebuilds the header; otherwise the button is hidden.
	 */
	@Override
	public void UpdateTitle(String data) {
		super.UpdateTitle(data);
		ImageButton rightButton = (ImageButton) findViewById(R.id.imageButton_title_right);
		rightButton.setImageBitmap(null);
		rightButton.setBackgroundResource(R.drawable.mm_title_btn_refresh_selector);

		if (m_Page.pageConfig.appList.canRefresh) {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SendRefreshUrl();

					// 刷新用户信息和web信息
					CreateUserAndWebInfo();
				}
			});
		} else {
			rightButton.setVisibility(View.GONE);
		}

	}

	/**
	 * The GET request runs off the UI thread with a 30 s connect timeout. Only HTTP 200 counts as
	 * success; any exception or other status shows an alert. A null or empty URL does nothing and
	 * shows no alert.
	 */
	private void SendRefreshUrl() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = m_Page.pageConfig.appList.refreshUrl;
				if (url != null && url.length() > 0) {
					url = UrlUtility.HandleVariablesWithToken(url);
					boolean isSuccessed = false;
					HttpURLConnection conn = null;
					try {
						conn = (HttpURLConnection) new URL(url).openConnection();
						conn.setRequestMethod("GET");
						conn.setConnectTimeout(30 * 1000);
						
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							isSuccessed = true;
						}

					} catch (Exception ex) {
					} finally {
						if (conn != null) {
							conn.disconnect();
						}
					}

					if (!isSuccessed) {
						// The alert is posted to the UI thread because this code runs on the
						// worker thread.
						Util.runOnUiThread(new Runnable() {
							public void run() {
								Util.Alert("刷新失败", "操作提示");
							}
						});
					}
				}
			}
		}).start();
	}

	/**
	 * Badges are read from OfficeDao while the layout is built, so the layout is rebuilt before
	 * the tab total is updated.
	 */
	public void RefreshUnreadCount() {
		createViews();

		RefreshTabUnReadCount();
	}

	/**
	 * 创建显示用户信息, Web信息
	 */
	public void CreateUserAndWebInfo() {
		try {
			ViewGroup layoutUserAndWeb = (ViewGroup) this.findViewById(R.id.Layout_UserAndWeb);// 获取父布局的，
			layoutUserAndWeb.removeAllViews();

			for (View view : GetUserAndWebItems(m_Page)) {
				layoutUserAndWeb.addView(view);
			}
		} catch (Exception e) {
			Util.Alert("集成内嵌Web步骤解析错误:" + e.getMessage(), "提示");
		}
	}

	/*
	 * 刷新工作界面
	 */
	@Override
	public void Refresh() {

		// The page is reloaded first because its display type and items may have changed. The
		// header, visibility and layout are then rebuilt from it, and the tab count is updated
		// only when Main exists.
		RefreshData();

		CreateUserAndWebInfo();
		
		updateDisplayVisibility();
		
		createViews();

		if (Main.getInstance() == null)
			return;

		RefreshTabUnReadCount();
	}

	/**
	 * 刷新界面
	 */
	private void updateDisplayVisibility() {
		// Mirrors the branches in CreateContent but only toggles visibility. Card mode re-measures
		// the screen height.
		if (m_Page.pageConfig.appList.getDisplayType() == AppListDisplayType.Icon) {
			findViewById(R.id.ListView_OfficeList).setVisibility(View.GONE);
			findViewById(R.id.layout_maxlist).setVisibility(View.GONE);
			findViewById(R.id.Office_ScrollLayout).setVisibility(View.VISIBLE);
		} else if (m_Page.pageConfig.appList.getDisplayType() == AppListDisplayType.List) {
			findViewById(R.id.Office_ScrollLayout).setVisibility(View.GONE);
			findViewById(R.id.layout_maxlist).setVisibility(View.GONE);
			findViewById(R.id.ListView_OfficeList).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.Office_ScrollLayout).setVisibility(View.GONE);
			findViewById(R.id.ListView_OfficeList).setVisibility(View.GONE);
			findViewById(R.id.layout_maxlist).setVisibility(View.VISIBLE);
			m_ScreenHeight = Util.getActiveActivity().getWindowManager().getDefaultDisplay().getHeight();
		}
	}
	

	/**
	 * Updates only the tab whose controller hosts this view, and only when this view is that
	 * stack's root. The tip is the sum of unread counts of the tab's items (null offices skipped)
	 * plus pending updates. Example: unread 2 and 1 with 1 update gives "4"; all zeros clear the
	 * tip.
	 */
	private void RefreshTabUnReadCount() {
		if (Main.getInstance() == null)
			return;

		for (PageView tab : Main.getInstance().getPageViews()) {
			if (tab.getController() != getController())
				continue;

			if (tab.getController().getSubViews().size() != 0 && tab.getController().getSubViews().get(0).View == this) {
				int count = 0;
				for (AppItem appItem : tab.getConfig().getItems()) {
					Office office = OfficeDao.GetOfficeByName(appItem.Name);
					if (office == null)
						continue;
					count += office.getUnreadCount();
				}

				if (count > 0 || indexUpdateSize > 0) {
					tab.SetTipText(String.valueOf(count + indexUpdateSize));
				} else {
					tab.SetTipText("");
				}

				// Sends the update count to web views as "javascript:getUpdate(n)".
				String jsUrl = "javascript:" + String.format("getUpdate(%d)", indexUpdateSize);
				UiEventManager.WebViewLoadUrl.Fire(jsUrl);
			}
			// Reached only for the matching tab, because the other tabs continue above.
			break;
		}
	}

	private void RefreshData() {
		// Keeps the current page when no after-login page exists for this page number.
		AppPage afterLoginPage = PageConfigDao.getPageAfterLoginByPageNumber(m_Page.pageNumber);
		if (afterLoginPage != null) {
			m_Page = afterLoginPage;
		}
	}

	// -----------------------图标模式

	private void CreateIconItems() {

		// Clears the grid pages and rebuilds the parallel lists. With store apps present, pages,
		// dots and grids are rebuilt inside each icon callback, once per app. Without store apps
		// they are built right away.
		mScrollLayout = (ScrollLayout) findViewById(R.id.Office_ScrollLayout);
		mScrollLayout.removeAllViews();

		// 添加动态appItem到m_Items
		officeAppItems = new ArrayList<OfficeAppItem>();
		m_Items = new ArrayList<AppItem>();
		final OfficeAppItem[] officeAppTemp = new OfficeAppItem[1];
		for (AppItem pageItem : m_Page.getItems()) {
			if (pageItem.type == AppType.Announcement || pageItem.type == AppType.App || pageItem.type == AppType.Favorite
					|| pageItem.type == AppType.MeetingNotice || pageItem.type == AppType.Schedule
					|| pageItem.type == AppType.Mail || pageItem.type == AppType.FriendCircle) {
				officeAppTemp[0] = new OfficeAppItem();
			} else {
				officeAppTemp[0] = new OfficeAppItem();
			}
			officeAppTemp[0].setPrivate(false);
			officeAppTemp[0].setAppItem(pageItem);
			officeAppItems.add(officeAppTemp[0]);
			m_Items.add(pageItem);
		}

		// 端内自建的APP
		List<WebAppInfo> webAppInfos = AppStoreDao.getAppStore();
		if (webAppInfos.size() > 0) {
			indexUpdateSize = 0;
			for (final WebAppInfo info : webAppInfos) {
				if (info.getType() == AppStoreType.Update) {
					indexUpdateSize++;
					String jsUrl = "javascript:" + String.format("setAppStatus('%s',%d)", info.getAppId(), AppStatus.update.getValue());
					UiEventManager.WebViewLoadUrl.Fire(jsUrl);
				}

				final AppItem item = new AppItem();
				item.setName(info.getAppName());
				item.setType(AppType.App);
				item.setSortIndex(info.getSort());
				item.setDisplayName(info.getAppName());
				item.setAppParm(info.getAppParm());

				AsyncBitmapLoader.loadBitmap(info.getAppIcon(), new ImageCallBack() {
					@Override
					public void imageLoad(Bitmap bitmap) {
						byte[] bytes;
						if(bitmap == null){
							bytes = Util.ResourceToBytes(R.drawable.backicon);
						}else{
							bytes = Util.BitmapToBytes(bitmap);
						}
							
						item.setIconPic(bytes);
						
						officeAppTemp[0] = new OfficeAppItem();
						officeAppTemp[0].setPrivate(true);
						officeAppTemp[0].setAppItem(item);
						officeAppTemp[0].setAppId(info.getAppId());
						officeAppTemp[0].setAppKey(info.getAppKey());
						officeAppTemp[0].setAppType(info.getAppType());
						officeAppTemp[0].setType(info.getType());
						
						// 判断是否是集成模块
						if (!officeAppItems.contains(officeAppTemp[0]) && mIsSubPage == false) {
							officeAppItems.add(officeAppTemp[0]);
						}

						if (!m_Items.contains(item) && mIsSubPage == false) {
							m_Items.add(item);
						}
						
						// Ceiling division: 17 items give (17+15)/16 = 2 pages, 16 give 1, and 0
						// give 0.
						m_PageCount = ((m_Items.size() + APP_PAGE_SIZE - 1) / APP_PAGE_SIZE);

						initDots();

						mScrollLayout.initDots(dots);

						initViews();

						RefreshTabUnReadCount();
					}
				});
			}
		} else {
			m_PageCount = ((m_Items.size() + APP_PAGE_SIZE - 1) / APP_PAGE_SIZE); // 计算此列表的图标总页数

			initDots(); // 初始化小圆点

			mScrollLayout.initDots(dots);

			initViews();
			
			RefreshTabUnReadCount();
		}
	}

	/**
	 * 初始化GridView
	 */
	public void initViews() {

		// Reuses the grid at page index i when one exists and otherwise creates a 4-column grid
		// with listeners. Every call installs a new adapter, which is given the full list, the
		// page index and the update count.
		for (int i = 0; i < m_PageCount; i++) {
			GridView gView = (GridView) mScrollLayout.getChildAt(i);// 获取baseLayout中的容器

			if (gView == null) {
				gView = new GridView(Util.getContext());// 图标
				gView.setNumColumns(4);// gridView每行列数
				gView.setBackgroundColor(Color.WHITE);// 设置颜色
				gView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 选中时为透明
				// Captured so a grid position maps back to a list index: page 1, position 3 gives
				// 16+3 = 19.
				final int pageNumber = i;
				gView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,  View view, int position, long id) {

						AppItem item = (AppItem) parent.getItemAtPosition(position);
						int nPos = pageNumber * APP_PAGE_SIZE + position; // nPos为当前应用节点
						// Indexes officeAppItems directly, which holds because both lists are
						// filled in the same order.
						officeAppItem = officeAppItems.get(nPos);
						
						// 端内自建的APP
						if (officeAppItem.isPrivate() && officeAppItem.getType() == AppStoreType.Undercarriage) {
							
							String msg = "该应用已经下架，是否删除？";
									Util.Alert(msg, "提示", new FinishDelegate() {
										@Override
										public void OnFinish(FinishResult result) {
											if (result == FinishResult.YES) {
												if (isPkgInstalled(officeAppItem.getAppKey())) {
													Uri packageUri = Uri.parse("package:"
															+ officeAppItem.getAppKey());
													Intent uninstallIntent = new Intent(
															Intent.ACTION_DELETE, packageUri);
													uninstallIntent
															.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													Util.getContext()
															.startActivity(uninstallIntent);
												} else { 
													AppStoreDao.deleteAppStore(officeAppItem.getAppId());
													CreateIconItems();
												}
											}
										}
									});
									return;
						} else {
							AppItemSelected(item);
						}

					}
				});
				gView.setOnItemLongClickListener(new OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long arg3) {

						int nPos = pageNumber * APP_PAGE_SIZE + position; // nPos为当前应用节点
						// A final local keeps the pressed entry for the alert callback.
						// officeAppItem is set only on the native-uninstall path, so the package
						// listener can match the removal.
						final OfficeAppItem pressedItem = officeAppItems.get(nPos);
						if (pressedItem.isPrivate()) {
							String msg = "是否卸载该App";
							Util.Alert(msg, "提示", new FinishDelegate() {

								@Override
								public void OnFinish(FinishResult result) {
									if (result == FinishResult.YES) {
										if (pressedItem.getAppType() == AppStoreManage.WEB_APP) {
											AppStoreDao.deleteAppStore(pressedItem.getAppId());
											CreateIconItems();
										} else if (pressedItem.getAppType() == AppStoreManage.MINA_APP) {

											WebAppInfo webAppInfo = AppStoreDao.getAppStore(pressedItem.getAppId());
											String urlStr = webAppInfo.getUrl();
											String startUpStr = webAppInfo.getStartup();
											urlStr = urlStr.substring(6, (urlStr.length() - (startUpStr.length() + 1)));
											FileUtility.removeDirAtPath(urlStr);

											AppStoreDao.deleteAppStore(pressedItem.getAppId());
											CreateIconItems();
										} else if (isPkgInstalled(pressedItem.getAppKey())) {
											officeAppItem = pressedItem;
											Uri packageUri = Uri.parse("package:" + pressedItem.getAppKey());
											Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
											uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											Util.getContext().startActivity(uninstallIntent);
										} else {
											AppStoreDao.deleteAppStore(pressedItem.getAppId());
											CreateIconItems();
										}
									}
								}
							});
						} else {
							Util.Alert("该应用为系统应用，无法进行该操作!", "");
						}
						// Returning true consumes the long press, so the item click does not also
						// fire.
						return true;
					}
				});
				// 添加到自定义的baseLayout
				mScrollLayout.addView(gView);
			}

			OfficeAdapter adapter = new OfficeAdapter(Util.getContext(), m_Items, i);
			adapter.setUpdateSize(indexUpdateSize);
			gView.setAdapter(adapter);
		}
	}

	/**
	 * 点击事件
	 * 
	 * @param appItem
	 */
	public void AppItemSelected(AppItem appItem) {
		try {
			// Does nothing when the view is not inside a navigation stack. Any exception thrown by
			// a handler becomes an alert.
			if (this.getController() == null)
				return;

			switch (appItem.getType()) {
			case Announcement:
				// 公告
				NotifyManage.ShowUI(appItem.displayName, appItem.Name, this.getController());
				break;
			case App:
				// App and AppStore both record the item in Util.appItem and then run the
				// integration flow.
				Util.appItem = appItem;
				OnIntegration(appItem);
				break;
			case AppStore: // 应用管理
				Util.appItem = appItem;
				OnIntegration(appItem);
				break;
			case Favorite:
				GroupManageView groupFavoriteView = new GroupManageView();
				getController().Push(groupFavoriteView, appItem.getDisplayName());
				break;
			case MeetingNotice:
				MeetingNoticeView meetingNoticeView = new MeetingNoticeView(Util.getContext());
				getController().Push(meetingNoticeView, appItem.getDisplayName());
				break;
			case Schedule:
				ScheduleView scheduleView = new ScheduleView(Util.getContext());
				getController().Push(scheduleView, appItem.getDisplayName());
				break;
			case Mail:
				// The mail unread count is cleared before the mail list is shown.
				MailNotification.cleanUnReadCount();
				MailManager.ShowMails();
				break;
			case FriendCircle:
				Intent intent = new Intent(mContent, MainActivity.class);
				Util.getActiveActivity().startActivity(intent);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			Util.Alert("集成步骤解析错误:" + e.getMessage(), "提示");
		}
	}

	/**
	 * 集成入口
	 */
	public void OnIntegration(AppItem appItem) {
		// Every Android or Common action of every step runs in order, so one flow may trigger
		// several actions. Parse errors raised here, such as from parseInt, become alerts.
		Flow flow = GetItemConfig(appItem);
		if (flow == null) {
			Util.Alert("集成流程配置错误", "提示");
			return;
		}

		try {
			for (Step step : flow.getSteps()) {
				for (Action action : step.getActions()) {
					// 只处理android配置
					if (action.getDevice() != DeviceType.Android && action.getDevice() != DeviceType.Common)
						continue;
					switch (action.getActionId()) {
					case SubPage:
						HandleSubPage(action);
						break;
					case Url:
						HandleUrl(action, appItem.getDisplayName());
						break;
					case Intent:
						HandleIntent(action, appItem.getDisplayName());
						break;
					default:
						break;
					}
				}
			}
		} catch (Exception e) {
			Util.Alert("集成步骤解析错误:" + e.getMessage(), "提示");
		}
	}

	/**
	 * Handles the first "SubPage" value that is recognized, then returns. A PageNumber opens that
	 * sub page; a known PageType opens its screen; unknown page types fall through to the next
	 * value.
	 */
	private void HandleSubPage(Action action) {
		for (Param param : action.getParameters()) {
			if (!param.name.equals("SubPage"))
				continue;
			if (param.values == null)
				continue;
			for (Value value : param.values) {
				if (value.getName().equals("PageNumber")) {
					OpenSubPage(Integer.parseInt(value.getContent()));
					return;
				} else if (value.getName().equals("PageType")) {
					String pageType = value.getContent();
					switch (pageType) {
					case "file":
						OpenSubFile();
						return;
					case "qrcode":
						ExecuteQrCode();
						return;
					case "netdisk":
						OpenNetDisk();
						return;
					case "webfile":
						Intent mIntent = new Intent(Util.getContext(), WebDownloadManageActivity.class);
						Util.getContext().startActivity(mIntent);
						return;
					default:
						break;
					}
				}
			}
		}
	}
	
	/** 执行反射应用 */
	private void ExecuteReflectionApp(Param param){
		// Gathers class, method and typed arguments from the param's values, then calls the static
		// method by reflection. Example: extras [String "abc", Integer "5"] give types {String,
		// Integer} and values {"abc", 5}. Without parameters, empty arrays are passed, and any
		// failure becomes an alert.
		String className = "";
		String methodName = "";
		Class<?>[] paramClassArray = null;
		Object[] paramValueArray = null;
		try 
		{
			for (Value value : param.values) 
			{
				switch(value.name)
				{
				case "class":
					className = value.content;
					break;
				case "method":
					methodName = value.content;
					break;
				case "parameter":
					// Both arrays are sized from the first parameter value's extra count.
					for (int i = 0; i < value.extras.size(); i++) {
						if(paramValueArray==null)
							paramValueArray = new Object[value.extras.size()];
						
						if(paramClassArray == null)
							paramClassArray = new Class[value.extras.size()];
							
						ExtraValue extra = value.extras.get(i);
						String paramValue = UrlUtility.HandleVariables(extra.content); 
						switch(extra.getDataType())
						{
						case String:
							// The literal "context" passes a Context instead of a string.
							if(paramValue.equals("context")){
								paramClassArray[i] = Context.class;
								paramValueArray[i] = Util.getContext();
							}else{
								paramClassArray[i] = String.class;
								paramValueArray[i] = paramValue;
							}
							break;
						case Integer:
							paramClassArray[i] = Integer.class;
							paramValueArray[i] = Integer.parseInt(paramValue);
							break;
						case Decimal:
							paramClassArray[i] = Double.class;
							paramValueArray[i] = Double.parseDouble(paramValue);
							break;
						case DateTime:
							paramClassArray[i] = Date.class;
							paramValueArray[i] = Util.StringToDate(paramValue);
							break;
						case Binary:
							paramClassArray[i] = byte[].class;
							paramValueArray[i] = Base64.decode(paramValue, 0);
							break;
						}
					}
					break;
				}
			}
			
			if(paramValueArray==null)
				paramValueArray = new Object[]{};
			
			if(paramClassArray==null)
				paramClassArray = new Class[]{};
				
			Reflection.instance().invokeStaticMethod(className, methodName, paramValueArray,paramClassArray);
		}
		catch (Exception e) {
			e.printStackTrace();
			Util.Alert("集成步骤解析错误:" + e.getMessage(), "提示");
		}
		
	}
	
	private void ExecuteQrCode(){
		// Opens the barcode scanner screen.
		Intent mIntent = new Intent(Util.getContext(), CaptureActivity.class);
		Util.getContext().startActivity(mIntent);
	}

	private void OpenSubPage(int pageNumber) {
		// AppList pages open a nested OfficeView marked as a sub page. Conversation pages open the
		// chat for the configured accounts plus the current user. Organization pages open the
		// inside organization, and other app ids are ignored.
		AppPage appPage = PageConfigDao.GetSubPage(pageNumber);

		if (appPage.getAppId().equals(InternalAppType.AppList.toString())) {
			OfficeView containerView = new OfficeView(Util.getContext(), appPage, true);
			getController().Push(containerView, appPage.getName());
		} else if (appPage.getAppId().equals(InternalAppType.Conversation.toString())) {
			// Accounts are comma-separated, so "a,b" gives two contacts, and the signed-in contact
			// id is added to form the conversation.
			String[] accounts = appPage.getPageConfig().getConversation().getAccounts().split(",");
			List<Long> contactIds = ContactDao.GetContactIdsByAccounts(accounts);
			long meContactId = ClientConfigDao.LastLogonContactId.get();
			contactIds.add(meContactId);
			String conversationId = ImManage.Instance().GenerateConversationId(contactIds);
			MessageView.StartByNotify(conversationId, MessageListView.GetMessageNavigation());
		} else if (appPage.getAppId().equals(InternalAppType.Organization.toString())) {
			OpenOrganizationView();
		}
	}
	
	public static boolean isOfficeConversation(String id)
	{
		// True only for conversation ids collected from integration flows.
		if(g_ConversationAppItems==null)
			return false;
		
		return g_ConversationAppItems.containsKey(id);
	}
	
	public void getConversationAppItems(){
		// Rebuilds the map from app items that have ids. Only App items with a decodable flow are
		// parsed, and one item's failure is logged without stopping the rest.
		if(g_ConversationAppItems==null)
			return;
		
		g_ConversationAppItems.clear();
		
		List<AppItem> appItems = PageConfigDao.getAppItemHasIds();
		for (final AppItem item : appItems) {
			if (item.type != AppType.App)
				continue;

			final Flow flow = GetItemConfig(item);
			if (flow == null)
				continue;
			try {
				parseConversationAppItemFlow(item, flow);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void SetOfficeUnReadCount(String id, int unRead)
	{
		// Ids not in the map are ignored. Otherwise the unread count is stored on the mapped
		// group's channel and Main is asked to redraw channel counts.
		if(g_ConversationAppItems==null)
			return;
		
		if(!g_ConversationAppItems.containsKey(id))
			return;
		
		ChannelDao.setUnReadCount(unRead, g_ConversationAppItems.get(id));
		
		if(Main.getInstance()!=null)
			Main.getInstance().RefreshChannelUnReadCount();
	}
	
	private void parseConversationAppItemFlow(AppItem item,Flow flow) {
		// Follows the same SubPage and PageNumber path as HandleSubPage, but only records
		// Conversation pages. The id is built exactly as OpenSubPage builds it, so later lookups
		// match, and for a duplicate id the first group found is kept.
		for (Step step : flow.getSteps()) {
			for (Action action : step.getActions()) {
				// 只处理android配置
				if (action.getDevice() != DeviceType.Android && action.getDevice() != DeviceType.Common)
					continue;
				switch (action.getActionId()) {
				case SubPage:
					for (Param param : action.getParameters()) {
						if (!param.name.equals("SubPage"))
							continue;
						if (param.values == null)
							continue;
						for (Value value : param.values) {
							if (value.getName().equals("PageNumber")) {
								AppPage appPage = PageConfigDao.GetSubPage(Integer.parseInt(value.getContent()));
								if (appPage.getAppId().equals(InternalAppType.Conversation.toString())) {
									String[] accounts = appPage.getPageConfig().getConversation().getAccounts().split(",");
									List<Long> contactIds = ContactDao.GetContactIdsByAccounts(accounts);
									long meContactId = ClientConfigDao.LastLogonContactId.get();
									contactIds.add(meContactId);
									String conversationId = ImManage.Instance().GenerateConversationId(contactIds);
									if(!g_ConversationAppItems.containsKey(conversationId)){
										g_ConversationAppItems.put(conversationId, String.valueOf(item.appGroup));
									}
								}
							}
						}
					}
					break;
				default:
					break;
				}
			}
		}
	}

	public void HandleIntent(Action action, String appName) {
		// Reads only "component" and "reflection" params. Installation supplies the download URL
		// and description, activity supplies the class name and extras, and package supplies the
		// package name and extras.
		Intent mIntent = new Intent();

		String sComponent = null;
		String sActivity = null;

		String installUrl=null;
		String description=null;
		
		for (Param param : action.getParameters()) {
			if (!param.name.equals("component")&&!param.name.equals("reflection"))
				continue;
			if (param.values == null)
				continue;
			
			// 判断反射
			if(param.name.equals("reflection")){
				// Reflection runs immediately and returns, so no intent is started and any later
				// params are ignored.
				ExecuteReflectionApp(param);		//执行反射
				return;			//返回不执行其他代码
			}
			
			for (Value value : param.values) {
				if(value.getName().equals("installation")){
					installUrl = UrlUtility.HandleVariables(value.content);
					for (ExtraValue extra : value.getExtras()) {
						// 替换宏定义
						String extraValue = UrlUtility.HandleVariables(extra.content);
						switch (extra.getDataType()) {
						case String:
							// Under installation, only a String extra named "description" is used.
							if(extra.getName().equals("description"))
								description = extraValue;
							break;
						default:
							break;
						}
					}
				}else if (value.getName().equals("activity")) {   // 替换宏定义
					sActivity = UrlUtility.HandleVariables(value.content,false);
					for (ExtraValue extra : value.getExtras()) {
						String extraValue = UrlUtility.HandleVariables(extra.content,false);
						switch (extra.getDataType()) {
						case String:
							mIntent.putExtra(extra.getName(), extraValue);
							break;
						case Integer:
							mIntent.putExtra(extra.getName(), Integer.parseInt(extraValue));
							break;
						case Decimal:
							mIntent.putExtra(extra.getName(), Double.parseDouble(extraValue));
							break;
						case DateTime:
							mIntent.putExtra(extra.getName(), Util.StringToDate(extraValue));
							break;
						case Binary:
							mIntent.putExtra(extra.getName(), Base64.decode(extraValue, 0));
							break;
						default:
							break;
						}
					}
				} else if (value.getName().equals("package")) {     // 替换宏定义
					sComponent = UrlUtility.HandleVariables(value.content,false);

					if (value.extras == null)
						continue;

					// 加载参数
					for (ExtraValue extra : value.getExtras()) {
						String extraValue = UrlUtility.HandleVariables(extra.content,false);
						switch (extra.getDataType()) {
						case String:
							mIntent.putExtra(extra.getName(), extraValue);
							break;
						case Integer:
							mIntent.putExtra(extra.getName(), Integer.parseInt(extraValue));
							break;
						case Decimal:
							mIntent.putExtra(extra.getName(), Double.parseDouble(extraValue));
							break;
						case DateTime:
							mIntent.putExtra(extra.getName(), Util.StringToDate(extraValue));
							break;
						case Binary:
							mIntent.putExtra(extra.getName(), Base64.decode(extraValue, 0));
							break;
						default:
							break;
						}
					}
				}
			}
		}

		try {
			// The component pairs the package with the activity class. When no activity matches,
			// the fallback prompts installation if a URL is configured, else reports through
			// AppStoreManage if it has an app id, else offers install or uninstall.
			mIntent.setComponent(new ComponentName(sComponent, sActivity));
			Util.getContext().startActivity(mIntent);
		}  catch (ActivityNotFoundException e) {
			if(installUrl!=null){ 
				// Keeps the last "/" and everything after it, so ".../x.apk" gives "/x.apk".
				String apkName = installUrl.substring(installUrl.lastIndexOf("/"));
				UpdateManager.Instance().ShowNewActionApk(apkName, installUrl, appName, description);
			}else if(!TextUtils.isEmpty(AppStoreManage.instance().getAppId())){
				AppStoreManage.instance().openAppError();
			}else{
				Util.Alert("该应用不存在或数据配置错误！", "提示","安装应用","卸载",new FinishDelegate() {
					@Override
					public void OnFinish(FinishResult result) {
						if (result == FinishResult.YES) {
							if (officeAppItem != null) {
								Intent intent = new Intent(Util.getContext(),WebViewActivity.class);		// 启动WebView进行应用下载安装
								// The configured store URL is used when present. Otherwise a
								// Detail URL is built from the app id, the init status and user
								// and password placeholders.
								String urlStr = ServerConfig.getAppStoreUrl.get();
								if (TextUtils.isEmpty(urlStr)) {
									urlStr = Util.getContext().getString(R.string.app_store_url) + "Detail?id="+ officeAppItem.getAppId() + "&status="
											+ AppStatus.init + "&account={[user]}&password={[password]}";
								}
								intent.putExtra("url", urlStr);
								Util.getContext().startActivity(intent);
							}
						} else {
							if(officeAppItem != null){
								if(isPkgInstalled(officeAppItem.getAppKey())){
									Uri packageUri = Uri.parse("package:" + officeAppItem.getAppKey());
									Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
									uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									Util.getContext().startActivity(uninstallIntent);
								}else{
									AppStoreDao.deleteAppStore(officeAppItem.getAppId());
									createViews();
								}
								// Cleared after either choice, so a later removal broadcast no
								// longer matches this entry.
								officeAppItem = null;
							}
						}
					}
				});
			}
		}
	}

	private void HandleUrl(Action action, String displayName) {
		// "Scheme" opens another installed app by URI or prompts to install it. "Url" opens a page
		// in WebViewActivity, as a VIEW intent when IsApp and IsUri are both set, or in the system
		// browser when it is not embedded.
		String sOtherApp = null;
		String installUrl=null;
		String description=null;
		boolean isEmbedded = true;
		for (Param param : action.getParameters()) {
			if (param.name.equals("Scheme")) {
				for (Value value : param.getValues()) {
					if(value.getName().equals("installation")){
						installUrl = UrlUtility.HandleVariables(value.content);
						for (ExtraValue extra : value.getExtras()) {
							// 替换宏定义
							String extraValue = UrlUtility.HandleVariables(extra.content);
							switch (extra.getDataType()) {
							case String:
								if(extra.getName().equals("description"))
									description = extraValue;
								break;
							default:
								break;
							}
						}
					}else{
						// Values are read in order, so "package" and "installation" must come
						// before "Uri" for the install check and prompt to use them.
						if (value.getName().equals("package")) 
							sOtherApp = UrlUtility.HandleVariables(value.content);
						
						if (value.getName().equals("Uri")) {
							// 已安装则跳转，否则提示下载安装或报错
							if (isAppInstalled(getContext(), sOtherApp)) {
								String uri = UrlUtility.HandleVariablesWithToken(value.content);
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
								getContext().startActivity(intent);
							} else {
								if(installUrl!=null){ // 配置了安装包地址时提示下载安装
									String apkName = installUrl.substring(installUrl.lastIndexOf("/"));
									UpdateManager.Instance().ShowNewActionApk(apkName, installUrl, displayName, description);
								}else{
									Util.Alert("尚未配置相关部件，请联系管理员" , "系统错误");
								}
							}
						}
					}
				}
			}
			
			if (param.name.equals("Url")) {
				boolean isApp = false;
				boolean isUri = false;
				for (Value value : param.getValues()) {
					if (value.getName().equals("Url")) {
						for(ExtraValue extraValue : value.getExtras()){
							if(extraValue.getName().equals("IsEmbedded")){
								String embeddedString = extraValue.getContent();
								// Only "1" means embedded. The flag starts true and carries over
								// from one value to the next.
								if(embeddedString.equals("1")){
									isEmbedded = true;
								}else {
									isEmbedded = false;
								}
								
							}
							if(extraValue.getName().equals("IsApp")){
								String isAppString = extraValue.getContent();
								// IsApp and IsUri are true only for the exact string "true".
								if(isAppString.equals("true")){
									isApp = true;
								}else {
									isApp = false;
								}
							}
							
							if(extraValue.getName().equals("IsUri")){
								String isUriString = extraValue.getContent();
								if(isUriString.equals("true")){
									isUri = true;
								}else {
									isUri = false;
								}
							}
							if(extraValue.getName().equals("installation")){
								installUrl = UrlUtility.HandleVariables(extraValue.content);
							}
						}
						if (isEmbedded) {
							if (isApp && isUri) {
								final String finalInstallUrl = installUrl;
								final String finalDisplayName = displayName;
								// The processed URL arrives through the callback. Query pairs
								// become string extras split at the first "=": "a=1&t=x=y&z" gives
								// a="1" and t="x=y", and "z" is skipped.
								UrlUtility.HandleVariables(value.content, new IUrlCallBack() {
									@Override
									public void HandlerEncrypt(String urlString) {
										// 以VIEW意图打开，查询参数作为extra传入
										Uri uri = Uri.parse(urlString);
										final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										String query = uri.getQuery();
										if (query != null) {
											String[] split = query.split("&");
											if (split != null) {
												for (String s : split) {
													if (s.indexOf("=") < 0)
														continue;
													intent.putExtra(s.substring(0, s.indexOf("=")), s.substring(s.indexOf("=") + 1));
												}
											}
										}

										try {
											Util.getContext().startActivity(intent);
										} catch (ActivityNotFoundException e) {
											e.printStackTrace();
											if(finalInstallUrl!=null){
												String apkurl = UrlUtility.HandleVariables(finalInstallUrl); // 配置的apk包的地址
												String apkName = apkurl.substring(apkurl.lastIndexOf("/"));
												UpdateManager.Instance().ShowNewActionApk(apkName, apkurl, finalDisplayName, finalDisplayName+"未安装，是否下载安装?");
											}else{
												Util.Alert("尚未配置相关部件，请联系管理员" , "系统错误");
											}
										}
									}
								});
							}else {
								// The configured URL is passed without variable substitution.
								Intent intent = new Intent(Util.getContext(), WebViewActivity.class);
								intent.putExtra("url", value.content);
								Util.getContext().startActivity(intent);
							}
						}else{
							// 在系统浏览器中打开
							UrlUtility.HandleVariables(value.getContent(), new IUrlCallBack() {
								@Override
								public void HandlerEncrypt(String urlString) {
									Util.OpenUrlInBrowser(urlString);
								}
							});
						}
					}
				}
			}
		}
	}

	private boolean isAppInstalled(Context context, String packageName) {
		// Installed means PackageManager returns info; an unknown name is logged and reported as
		// false.
		PackageManager pm = context.getPackageManager();
		PackageInfo info = null;
		try {
			info = pm.getPackageInfo(packageName, 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return info == null ? false : true;
	}

	private void OpenSubFile() {
		// Opens the file manager screen.
		FileManageView.StartFileManageActivity(false, null);
	}

	private void OpenNetDisk() {
		// The disk screen is started first, then a logon runs if no disk session exists.
		Intent intent = new Intent(Util.getContext(), cn.rennevex.netdisk.MainActivity.class);
		Util.getActiveActivity().startActivity(intent);

		if (!DiskSessionManage.Instance().isLogon()) {
			DiskUtil.Logon();
		}
	}

	private void OpenOrganizationView() {
		// The view is titled with the inside organization's name from OrganizationDao.
		OrganizationView organizationView = new OrganizationView(Organization.INSIDE_ORGANIZATION, getController());
		
		String name = OrganizationDao.getOrganizationById(Organization.INSIDE_ORGANIZATION).getName();
		getController().Push(organizationView, name);
	}

	/**
	 * 初始化小圆点
	 */
	private void initDots() {
		// Clears the cursor row. Fewer than two pages leave dots null and show nothing; otherwise
		// one dot is made per page, with ids from 1, tags from 0, and only the first enabled.
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.cursorLayout);
		linearLayout.removeAllViews();
		dots = new ImageView[this.m_PageCount];

		if (m_PageCount < 2) {
			dots = null; // 如果只有一个图标页面不需要dots
			return;
		}

		// 循环创建小圆点
		for (int i = 0; i < m_PageCount; i++) {
			ImageView imageView = new ImageView(Util.getContext());
			imageView.setId(i + 1);// 区分小圆点，id从1开始
			imageView.setImageResource(R.drawable.dot);//设置每一个dot图片

			// 设置小圆点的布局参数
			android.widget.LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
					android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
			linearParams.setMargins(Util.getDipPx(10), 0, Util.getDipPx(10), 0);
			imageView.setLayoutParams(linearParams);

			linearLayout.addView(imageView);// 在加载过程中动态添加 -- 小圆点
			// Reading back child i returns the dot just added, because the row was cleared first.
			dots[i] = (ImageView) linearLayout.getChildAt(i);
			dots[i].setEnabled(false);
			dots[i].setTag(i);
		}
		dots[0].setEnabled(true);
	}

	public AppPage getPage() {
		return m_Page;
	}

	/**
	 * 提供刷新界面方法
	 */
	private void createViews() {
		// Rebuilds only the layout for the current display type and leaves container visibility
		// unchanged.
		if (m_Page.pageConfig.appList.getDisplayType() == AppListDisplayType.Icon) {
			CreateIconItems();
		} else if (m_Page.pageConfig.appList.getDisplayType() == AppListDisplayType.List){
			CreateListItems();
		} else {
			CreateMaxListItems();
		}
	}

	private void AppStoreFresh() {
		// Store and office events rebuild the layout and badges, while log-finish events run a
		// full Refresh. Both are removed in OnPop.
		mOfficeAndAppStoreListener = new IEventListener<EventArgs>() {

			@Override
			public void EventReceived(Object sender, EventArgs e) {
				RefreshUnreadCount();
			}
		};
		
		mRefreshEventListener = new IEventListener<EventArgs>() {
			@Override
			public void EventReceived(Object sender, EventArgs e) {
				Refresh();
			}
		};
		
		UiEventManager.OfficeAndAppStoreView.Add(mOfficeAndAppStoreListener);
		UiEventManager.PublicLogFinish.Add(mRefreshEventListener);
	}

	private void setPackageListener() {
		// 监听应用卸载
		PackageReceiver.packageListener = new PackageListener() {

			@Override
			public void getNativeAppState(NativeAppState nativeAppState, String packageName) {

				if (nativeAppState == NativeAppState.UnInstalled && officeAppItem != null) {
					if (packageName.equals("package:" + officeAppItem.getAppKey())) {

						// 从数据库删除
						AppStoreDao.deleteAppStore(officeAppItem.getAppId());
						if (officeAppItem.getType() == AppStoreDao.AppStoreType.Update)
							indexUpdateSize = indexUpdateSize - 1;
						// 重新刷新界面
						createViews();
						officeAppItem = null;
					}
				}
			}
		};
	}

	private boolean isPkgInstalled(String pckName) {
		// Null or empty names are never installed; otherwise a missing package raises
		// NameNotFoundException, which gives false.
		if (pckName == null || "".equals(pckName))
			return false;
		try {
			ApplicationInfo pkgInfo = Util.getContext().getPackageManager().getApplicationInfo(pckName, 0);
			if (pkgInfo != null) {
				return true;
			}
		} catch (NameNotFoundException e) {
			return false;
		}
		return false;
	}

}
