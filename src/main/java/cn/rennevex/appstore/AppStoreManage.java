/*
 * Runs an app store that is shown in a web view. It reads the store's app list from JSON, matches
 * each entry against installed packages and a local store table, and sends each app's state back
 * to the page as "javascript:setAppStatus(...)" URLs fired through UiEventManager. Downloads are
 * started and cancelled by broadcasting a DownloadNotifyInfo intent to DownloadService. Finished
 * files reach installApp, which either hands an APK to the system installer or unpacks a zip or
 * rar mini app into a folder named after its app id. Package and decompression callbacks look up
 * pending entries, keyed by "package:"+appKey or by download URL, to update the table and the
 * page. setAppList creates the status maps and installs the package listener, so it should run
 * before downloads or installs are reported.
 */
package cn.rennevex.appstore;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import cn.rennevex.activity.WebBrowseActivity;
import cn.rennevex.activity.WebViewActivity;
import cn.rennevex.appstore.dao.AppStoreDao;
import cn.rennevex.appstore.download.DownloadHttpTool;
import cn.rennevex.appstore.download.DownloadNotifyInfo;
import cn.rennevex.appstore.download.DownloadService;
import cn.rennevex.appstore.download.DownloadUtil;
import cn.rennevex.appstore.model.AppInfo;
import cn.rennevex.appstore.model.WebAppInfo;
import cn.rennevex.event.EventArgs;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImManage;
import cn.rennevex.receiver.PackageReceiver;
import cn.rennevex.util.DecompressUtil;
import cn.rennevex.util.Util;
import cn.rennevex.view.OfficeView;

import com.welsanex.friendcircle.global.JsonUtil;

import de.innosystec.unrar.exception.RarException;

import im.AppItem;
import im.AppType;
import im.Flow;
import im.Step;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AppStoreManage {
    /**
     * Created lazily by instance(). The constructor is public and runs initDownload, so every new
     * instance binds the download service again.
     */
    private static AppStoreManage g_Install;

    /**
     * Compared with getAppType(): 3 opens WebViewActivity and 4 opens WebBrowseActivity. In
     * openApp, any other value, including 2, goes through OfficeView.
     */
    public static final int NATIVE_APP = 2;
    public static final int WEB_APP = 3;
    public static final int MINA_APP = 4;
    /**
     * Keyed by download URL. setAppList replaces it with an empty map each time it runs.
     */
    private ConcurrentHashMap<String,WebAppInfo> mDownloadApps = new ConcurrentHashMap<>();//下载应用对象
    /**
     * One intent is reused for every start and cancel broadcast. Its "info" extra is overwritten
     * before each send.
     */
    private Intent mIntentBro = new Intent(DownloadService.DOWNLOAD_RECEIVE);//通知消息
    private DownloadUtil mDownloadManager;
    /**
     * Maps app id to download URL, so cancelDownloadApp can recover the URL when it is given only
     * an id.
     */
    private ConcurrentHashMap<String, String> mDownloadAppUrls = new ConcurrentHashMap<>();
    private List<WebAppInfo> mWebApps = null;
    private DownloadNotifyInfo info;
    /**
     * Null until setAppList creates it. The package and decompress callbacks write into it.
     */
    private ConcurrentHashMap<String,AppStatus> appStatuses = null;
    private AgainBroadcastReceiver broadcastReceiver = null;
    /**
     * Holds the stored record found by the last openApp, or null when that app had no stored
     * record. getAppId and openAppError read it.
     */
    private WebAppInfo mOpenAppErrorInfo;

    /**
     * Set to true by AgainBroadcastReceiver when resumed downloads arrive. Nothing in this class
     * resets it.
     */
    public static boolean bAgainDown = false;
    /**
     * Set to true when a web or mini app page is launched. While it is true, unregisterReceiver
     * leaves the receiver registered.
     */
    private boolean bOpenApp = false;
    private boolean mRegisterReceiverFlag = false;
    /**
     * Pending native installs and uninstalls, keyed by "package:"+appKey. The package listener
     * looks entries up with the name it is given, unchanged.
     */
    private ConcurrentHashMap<String, WebAppInfo> webAppInfoReceivers = new ConcurrentHashMap<>();
    /**
     * Mini apps waiting to be unpacked, keyed by download URL. installApp reads it to build the
     * target folder, and the decompress listener reads it to find the record to store.
     */
    private ConcurrentHashMap<String, WebAppInfo> mWebAppInfoDecompress = new ConcurrentHashMap<>();

    /**
     * Each value is the integer passed to the page's setAppStatus, for example 3 for downloading.
     */
    public enum AppStatus {
        init(1),
        update(2),
        downloading(3),
        installed(4);

        private final int value;
        private AppStatus(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    /**
     * No locking is used. The first call constructs the instance, which binds the download
     * service.
     */
    public static AppStoreManage instance(){
        if(g_Install == null){
            g_Install = new AppStoreManage();
        }
        return g_Install;
    }

    public AppStoreManage(){
        initDownload();
    }

    /**
     * Queries the package manager on every call and keeps only packages without FLAG_SYSTEM. Each
     * one is copied into an AppInfo with its label, package name, icon and version. The result is
     * a new list, so callers can change it freely.
     */
    public static List<AppInfo> getAppList(){
        PackageManager packageManager = Util.getApp().getPackageManager();

        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        List<AppInfo> apps = new ArrayList<AppInfo>();

        for (PackageInfo packageInfo : packageInfos) {
            // Masks the flags. A package whose flags include FLAG_SYSTEM gives a non-zero result
            // and is skipped.
            if ((packageInfo.applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM)==0) {
                AppInfo app = new AppInfo();
                app.appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();//得到应用名
                app.packageName = packageInfo.packageName;//得到包名
                app.appIcon = packageInfo.applicationInfo.loadIcon(packageManager);
                app.versionName = packageInfo.versionName;
                app.versionCode = packageInfo.versionCode;

                apps.add(app);
            }
        }

        return apps;
    }

    /**
     * Stores the app on first open, then starts it according to its type. Any exception, including
     * bad JSON or a missing field, ends in the "parameter error" alert instead of propagating.
     */
    public void openApp(String json) {
        try {
            WebAppInfo info = JsonUtil.getGson().fromJson(json, WebAppInfo.class);

            // Looked up before the branches. When no record exists, one is inserted with type Init
            // and the office view is told to refresh.
            mOpenAppErrorInfo = AppStoreDao.getAppStore(info.getAppId());
            if (mOpenAppErrorInfo == null) {
                info.setType(AppStoreDao.AppStoreType.Init);
                AppStoreDao.insertAppStore(info);
                UiEventManager.OfficeAndAppStoreView.Fire(new EventArgs());
            }

            if (info.getAppType() == WEB_APP){ //打开webview
                bOpenApp = true;

                Intent intent = new Intent(Util.getContext(), WebViewActivity.class);
                intent.putExtra("url", info.getUrl());
                Util.getContext().startActivity(intent);
            }
            else if (info.getAppType() == MINA_APP){ //打开WebBrowse小程序
                bOpenApp = true;
                Intent intent = new Intent(Util.getContext(), WebBrowseActivity.class);
                intent.putExtra("url", mOpenAppErrorInfo != null ? mOpenAppErrorInfo.getUrl() : info.getUrl());
                Util.getContext().startActivity(intent);
            }
            else { //打开安装包
                bOpenApp = false;
                String appParm = null;
                // When appAuth has entries, they are wrapped in a single Step inside a Flow named
                // after the app and serialized into appParm. Otherwise appParm stays null.
                if(info.getAppAuth() != null && info.getAppAuth().size() > 0){
                    Step step = new Step(info.getAppName(), info.getAppAuth());
                    List<Step> steps = new ArrayList<Step>();
                    steps.add(step);
                    Flow flow = new Flow(info.getAppName(), steps);
                    appParm = ImManage.SerializeObject(flow);
                }

                // An OfficeView is built only to run OnIntegration with an AppItem of type App.
                OfficeView officeView = new OfficeView(Util.getContext());
                AppItem appItem = new AppItem();
                appItem.setName(info.getAppName());
                appItem.setType(AppType.App);
                appItem.setSortIndex(info.getSort());
                appItem.setDisplayName(info.getAppName());
                appItem.setAppParm(appParm);
                officeView.OnIntegration(appItem);
            }
        }
        catch (Exception e) {
            Util.Alert("参数错误，启动失败!", "");
        }
    }

    /**
     * Returns the id of the record kept by the last openApp, or null if that call found none.
     */
    public String getAppId(){
        if (mOpenAppErrorInfo != null) {
            return mOpenAppErrorInfo.getAppId();
        }
        return null;
    }

    public void openAppError() {
        // Offers two buttons. A YES result only forgets the record. Any other result reads
        // mOpenAppErrorInfo, so openApp must have set it before the dialog is answered.
        Util.Alert("该应用不存在或数据配置错误！", "提示", "取消", "卸载", new Util.FinishDelegate() {
            @Override
            public void OnFinish(Util.FinishResult result) {
                if (result == Util.FinishResult.YES) {
                    mOpenAppErrorInfo = null;
                }
                else {
                    // If the package is still installed, the system uninstall screen opens.
                    // Otherwise only the store entry is deleted and the views are refreshed.
                    if (Util.isPkgInstalled(mOpenAppErrorInfo.getAppKey())) {
                        Uri uri = Uri.parse("package:" + mOpenAppErrorInfo.getAppKey());
                        Intent intent = new Intent(Intent.ACTION_DELETE, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Util.getContext().startActivity(intent);
                    }
                    else {
                        AppStoreDao.deleteAppStore(mOpenAppErrorInfo.getAppId());
                        UiEventManager.OfficeAndAppStoreView.Fire(new EventArgs());
                    }

                    mOpenAppErrorInfo = null;
                }
            }
        });
    }

    /**
     * Chooses the branch by substring, not by suffix. For example, "/a/b.zip.apk" contains ".zip",
     * so it is unpacked rather than installed.
     */
    public void installApp(String filePath, String url) {
        if (filePath.contains(".zip")) {
            try {
                // Unpacks to GetAppStoreSmallRoutine()/appId. The URL must already be in
                // mWebAppInfoDecompress, which downloadApp fills for mini apps. The URL is passed
                // along so the listener can match the result back.
                DecompressUtil.decompression(filePath, Util.GetAppStoreSmallRoutine() + "/" + mWebAppInfoDecompress.get(url).getAppId(), "zip", url, setDecompressListenner());
            }
            catch (RarException | IOException e) {
                e.printStackTrace();
                // When unpacking fails, the page is reset to init so the app can be downloaded
                // again.
                setAppStatus(url, AppStatus.init);
            }
        }
        else if (filePath.contains(".rar")) {
            try {
                DecompressUtil.decompression(filePath, Util.GetAppStoreSmallRoutine() + "/" + mWebAppInfoDecompress.get(url).getAppId(), "rar", url, setDecompressListenner());
            }
            catch (RarException | IOException e) {
                e.printStackTrace();
                setAppStatus(url, AppStatus.init);
            }
        }
        else {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);

            //安装包的文件
            File file = new File(filePath);
            Uri uri;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri = Uri.fromFile(file);
            } else {
                // Must match the authority of the FileProvider declared in the app manifest, or
                // getUriForFile throws.
                String authority = "cn.rennevex.fileProvider";
                uri = FileProvider.getUriForFile(Util.getContext(), authority, file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            Util.getContext().startActivity(intent);
        }
    }

    /**
     * Scans the full list returned by getAppList for a package name equal to appKey.
     */
    private boolean isInstalled(WebAppInfo info){
        List<AppInfo> appInfos = getAppList();
        for (AppInfo app : appInfos){
            if(app.packageName.equals(info.getAppKey()))
                return true;
        }

        return false;
    }

    /**
     * Opens the system uninstall screen. It also records the app so the package listener can reset
     * its status when removal is reported. If the user cancels, the entry simply stays in the map.
     */
    public void uninstallApp(String json) {
        WebAppInfo info = JsonUtil.getGson().fromJson(json, WebAppInfo.class);

        Uri uri = Uri.parse("package:" + info.getAppKey());

        Intent intent = new Intent(Intent.ACTION_DELETE, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Util.getContext().startActivity(intent);

        webAppInfoReceivers.put("package:" + info.getAppKey(), info);
    }

    public interface IContent{
        void Result(String msg);
    }
    /**
     * Registers the receiver once, reads the store list, marks installed apps and returns them
     * through content. It then asks the page to check for updates and makes sure the bundled
     * cordova files are unpacked.
     */
    public void setAppList(String json, final IContent content){
        setPackageListener();

        bOpenApp = false;
        if (broadcastReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.appstore.back");
            broadcastReceiver = new AgainBroadcastReceiver();
            mRegisterReceiverFlag = true;
            // From Android 13 (TIRAMISU) on, dynamic receivers need an export flag.
            // RECEIVER_NOT_EXPORTED limits delivery to this app's own broadcasts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Util.getActiveActivity().registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                Util.getActiveActivity().registerReceiver(broadcastReceiver, intentFilter);
            }
        }

        // The JSON is expected to wrap the list in a "data" field. Both status maps are reset
        // here, so state from earlier lists is dropped.
        mWebApps = JsonUtil.getGson().fromJson(json, WebApps.class).data;
        List<WebAppInfo> appInfos = new ArrayList<>();
        appStatuses = new ConcurrentHashMap<>();
        mDownloadApps =new ConcurrentHashMap<>();

        // First pass: a stored web or mini app whose id matches a store entry is marked installed.
        // The entry takes the stored version, so a stored "3" replaces the version sent by the
        // store.
        List<WebAppInfo> infos = AppStoreDao.getAppStore();
        for(WebAppInfo webAppInfo:mWebApps){
            for(WebAppInfo webAppInfo1:infos){
                if((webAppInfo1.getAppType() == WEB_APP || webAppInfo1.getAppType() == MINA_APP) && webAppInfo1.getAppId().equals(webAppInfo.getAppId())){
                    appStatuses.put(webAppInfo.getAppId(),AppStatus.installed);
                    webAppInfo.setVersion( String.valueOf(webAppInfo1.getVersion()));
                    appInfos.add(webAppInfo);
                }
            }
        }

        // Second pass, over installed packages. A package whose name equals appKey adds the app
        // with the stored version, or with the package versionCode if there is no stored record.
        // For example, no record and versionCode 5 gives version "5".
        List<AppInfo> appInfoList = AppStoreManage.getAppList();
        for(WebAppInfo webAppInfo:mWebApps){
            for(AppInfo appInfo:appInfoList){
                if(!appInfo.packageName.equals(webAppInfo.getAppKey())){
                    appStatuses.put(webAppInfo.getAppId(),AppStatus.init);
                }else {
                    appStatuses.put(webAppInfo.getAppId(),AppStatus.installed);
                    String version = "";
                    WebAppInfo info = AppStoreDao.getAppStore(webAppInfo.getAppId());
                    if (info != null) {
                        version = info.getVersion();
                    }
                    else {
                        version = String.valueOf(appInfo.versionCode);
                    }

                    webAppInfo.setVersion(version);
                    appInfos.add(webAppInfo);
                }
            }
        }

        // Only apps matched in either pass are returned. Apps that are not installed are left out
        // of this JSON.
        content.Result(JsonUtil.getGson().toJson(appInfos));

        String js = String.format("javascript:getUpdate(%d)", AppStoreDao.getAppStoreType());
        UiEventManager.WebViewLoadUrl.Fire(js);

        cordovaFile();
    }

    /**
     * Uses the type stored for this id and checks name, package and version. Web apps are stored
     * at once. Every other type is registered in the pending maps and handed to DownloadService.
     */
    public void downloadApp(String json){
        WebAppInfo info = JsonUtil.getGson().fromJson(json, WebAppInfo.class);

        int appStoreType = AppStoreDao.getAppStoreTypeById(info.getAppId());
        info.setType(AppStoreDao.AppStoreType.findByValue(appStoreType));

        if(TextUtils.isEmpty(info.getAppName())){
            Util.Alert("应用名称不能为空!", "");
            return;
        }
        // A package name is required for every type except web apps, because the package listener
        // matches on it.
        if(TextUtils.isEmpty(info.getAppKey()) && info.getAppType() != WEB_APP){
            Util.Alert("应用包名不能为空!", "");
            return;
        }
        if(TextUtils.isEmpty(info.getVersion())){
            Util.Alert("应用版本不能为空!", "");
            return;
        }

        // Web apps need no download. The page is told they are installed, and they are stored with
        // type Init.
        if(info.getAppType() == WEB_APP){
            String js = String.format("javascript:setAppStatus(%s,%d)",
                    jsStringLiteral(info.getAppId()), AppStoreManage.AppStatus.installed.getValue());
            UiEventManager.WebViewLoadUrl.Fire(js);

            info.setType(AppStoreDao.AppStoreType.Init);
            AppStoreDao.insertAppStore(info);
            UiEventManager.OfficeAndAppStoreView.Fire(new EventArgs());
            return;
        }

        if(info.getAppType() == MINA_APP){
            mWebAppInfoDecompress.put(info.getUrl(), info);
        }

        // Mini apps are registered here too, but their completion arrives through the decompress
        // listener, not a package event.
        webAppInfoReceivers.put("package:" + info.getAppKey(), info);

        UiEventManager.WebViewLoadUrl.Fire(String.format("javascript:setAppStatus(%s,%d)",
                jsStringLiteral(info.getAppId()), AppStatus.downloading.getValue()));
        mDownloadAppUrls.put(info.getAppId(), info.getUrl());

        // The first record for a URL is kept in this map, while DownloadHttpTool's map is
        // overwritten with the newest one.
        if (!mDownloadApps.containsKey(info.getUrl())) {
            mDownloadApps.put(info.getUrl(), info);
        }

        DownloadHttpTool.mDownloadApps.put(info.getUrl(), info);

        // Type 1 in this broadcast starts a download. cancelDownloadApp sends type 2, as the
        // inline comments show.
        this.info = new DownloadNotifyInfo();
        this.info.setStrUrl(info.getUrl());
        this.info.setPosition(1);
        this.info.setStrName(info.getAppName());
        this.info.setBitmap(info.getAppIcon());
        this.info.setType(1);
        mIntentBro.putExtra("info", this.info);

        Util.getContext().sendBroadcast(mIntentBro);// 告诉Service开始下载
    }

    public void cancelDownloadApp(String json){
        WebAppInfo info = JsonUtil.getGson().fromJson(json, WebAppInfo.class);
        // Only the app id from the JSON is used to find the URL. For an id that was never
        // downloaded, the URL becomes null.
        info.setUrl(mDownloadAppUrls.get(info.getAppId()));

        if (mWebAppInfoDecompress.containsKey(info.getUrl())) {
            mWebAppInfoDecompress.remove(info.getUrl());
        }

        this.info = new DownloadNotifyInfo();
        this.info.setStrUrl(info.getUrl());
        this.info.setPosition(1);
        this.info.setStrName("当前有" + 1 + "个应用在下载");
        this.info.setBitmap(null);
        this.info.setType(2);
        mIntentBro.putExtra("info", this.info);

        Util.getContext().sendBroadcast(mIntentBro);// 告诉Service取消下载
        // Resets the page through setAppStatus. That call silently does nothing if the URL is in
        // neither download map.
        setAppStatus(info.getUrl(),AppStatus.init);
    }

    /**
     * Finds the app by URL in this class's map first and then in DownloadHttpTool's. It returns
     * without firing anything if neither map has it.
     */
    public void setAppStatus(final String url, AppStatus appStatus){
        WebAppInfo webAppInfo = mDownloadApps.get(url);
        if(webAppInfo ==null){
            webAppInfo = DownloadHttpTool.mDownloadApps.get(url);
            if(webAppInfo == null)
                return;
        }

        String js = String.format("javascript:setAppStatus(%s,%d)",
                jsStringLiteral(webAppInfo.getAppId()), appStatus.getValue());

        UiEventManager.WebViewLoadUrl.Fire(js);
    }

    public void setAppProgress(String appId, double progress){
        // %f always prints six decimals. For example, 0.5 becomes 0.500000 in the script.
        String js = String.format("javascript:setAppProgress(%s,%f)", jsStringLiteral(appId), progress);
        UiEventManager.WebViewLoadUrl.Fire(js);
    }

    private static String jsStringLiteral(String value) {
        // Gson turns the value into a quoted, escaped JSON string, so a quote inside an id cannot
        // end the JavaScript string early. For example, a"b becomes "a\"b". A null id becomes the
        // string "null".
        return JsonUtil.getGson().toJson(String.valueOf(value));
    }

    /**
     * Binds DownloadService with BIND_AUTO_CREATE using DownloadHttpTool's connection. It then
     * points DownloadUtil at the app store folder with at most 3 download threads. If creating the
     * folder throws, the path and thread count are not set.
     */
    private void initDownload() {
        try {
            Intent intent = new Intent(Util.getContext(), DownloadService.class);
            Util.getApp().bindService(intent, DownloadHttpTool.mServiceConnection, Context.BIND_AUTO_CREATE);

            //下载文件管理对象
            mDownloadManager = DownloadUtil.getInstance();
            Util.CreateFileDir(Util.GetAppStorePath());
            mDownloadManager.setStrFilePath(Util.GetAppStorePath());
            mDownloadManager.setThreadDownMaxCount(3);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles two broadcasts: a stop notice, and a map of downloads to resume.
     */
    private class AgainBroadcastReceiver extends BroadcastReceiver  {
        public void onReceive(Context contxt, Intent i) {
            String isStop =  i.getStringExtra("download_stop");
            // On stop, every listed app whose appKey matches no installed package is set back to
            // init on the page.
            if (isStop != null && isStop.length() > 0 && isStop.equals("download_stop")) {
                if (mWebApps != null && mWebApps.size() > 0) {
                    List <AppInfo>appInfoList = getAppList();

                    for(WebAppInfo webAppInfo:mWebApps){
                        boolean installed = false;
                        for(AppInfo appInfo:appInfoList){
                            if(appInfo.packageName.equals(webAppInfo.getAppKey())){
                                installed = true;
                            }
                        }
                        if(!installed){
                            String js = String.format("javascript:setAppStatus(%s,%d)",
                                    jsStringLiteral(webAppInfo.getAppId()), AppStoreManage.AppStatus.init.getValue());
                            UiEventManager.WebViewLoadUrl.Fire(js);
                        }
                    }
                }

                return;
            }

            // Otherwise the extras must hold a map keyed by download URL. Each key is shown as
            // downloading again, and only if this class or DownloadHttpTool knows the URL.
            bAgainDown = true;
            Map<String, ?> mAginDownloadApps = (Map<String, ?>) i.getExtras().getSerializable("aginDownload");
            if (mAginDownloadApps == null) {
                return;
            }
            Set<String> keys = mAginDownloadApps.keySet();
            for (String key:keys) {
                setAppStatus(key, AppStatus.downloading);
            }
        }
    };

    /**
     * Does nothing while a web page opened by openApp is active. The flag is cleared before
     * unregistering, and any exception is ignored.
     */
    public void unregisterReceiver() {
        if (broadcastReceiver != null && !bOpenApp && mRegisterReceiverFlag) {
            try{
                mRegisterReceiverFlag = false;
                Util.getActiveActivity().unregisterReceiver(broadcastReceiver);
                broadcastReceiver = null;
            }catch (Exception e){            }
        }
    }

    private void setPackageListener(){
        // Replaces the static listener on PackageReceiver each time setAppList runs.
        PackageReceiver.appstorePackageListener = new PackageReceiver.PackageListener() {
            @Override
            public void getNativeAppState(PackageReceiver.NativeAppState state, String packageName) {
                if (state == PackageReceiver.NativeAppState.UnInstalled) {
                    if (webAppInfoReceivers != null && webAppInfoReceivers.size() > 0) {
                        WebAppInfo webAppInfo = webAppInfoReceivers.get(packageName);
                        if (webAppInfo != null) {
                            String js = String.format("javascript:setAppStatus(%s,%d)",
                                    jsStringLiteral(webAppInfo.getAppId()), AppStatus.init.getValue());

                            // Entries of type Update stay in the map and the store table, so the
                            // later Installed event for the same package still finds them.
                            if (webAppInfo.getType() != AppStoreDao.AppStoreType.Update) {
                                webAppInfoReceivers.remove(packageName);
                                AppStoreDao.deleteAppStore(webAppInfo.getAppId());
                            }

                            UiEventManager.WebViewLoadUrl.Fire(js);
                            WebViewActivity.getInstance().refreshWebUrl();
                            UiEventManager.OfficeAndAppStoreView.Fire(new EventArgs());
                        }
                    }
                }
                else if (state == PackageReceiver.NativeAppState.Installed) {
                    if (webAppInfoReceivers != null && webAppInfoReceivers.size() > 0) {
                        WebAppInfo webAppInfo = webAppInfoReceivers.get(packageName);

                        if (webAppInfo != null) {
                            String js = String.format("javascript:setAppStatus(%s,%d)",
                                    jsStringLiteral(webAppInfo.getAppId()), AppStatus.installed.getValue());
                            webAppInfoReceivers.remove(packageName);
                            UiEventManager.WebViewLoadUrl.Fire(js);
                            // Writes into appStatuses, which exists only after setAppList has run.
                            appStatuses.put(webAppInfo.getAppId(), AppStatus.installed);

                            // The old record is deleted and then inserted again with type Init, so
                            // each app keeps one row.
                            if (AppStoreDao.isAppStore(webAppInfo.getAppId()))
                                AppStoreDao.deleteAppStore(webAppInfo.getAppId());

                            webAppInfo.setType(AppStoreDao.AppStoreType.Init);
                            AppStoreDao.insertAppStore(webAppInfo);
                            UiEventManager.OfficeAndAppStoreView.Fire(new EventArgs());
                        }
                    }
                }
            }
        };
    }

    /**
     * Creates a new listener on each call. Only decompressSuccess is handled.
     */
    private DecompressUtil.DecompressListenner setDecompressListenner() {
        return new DecompressUtil.DecompressListenner() {
            @Override
            public void decompressSuccess(String strFileFullPath, String strUrl) {
                WebAppInfo webAppInfo = mWebAppInfoDecompress.get(strUrl);
                if (webAppInfo != null) {
                    String js = String.format("javascript:setAppStatus(%s,%d)",
                            jsStringLiteral(webAppInfo.getAppId()), AppStatus.installed.getValue());
                    UiEventManager.WebViewLoadUrl.Fire(js);
                    appStatuses.put(webAppInfo.getAppId(), AppStatus.installed);

                    if (AppStoreDao.isAppStore(webAppInfo.getAppId()))
                        AppStoreDao.deleteAppStore(webAppInfo.getAppId());

                    webAppInfo.setType(AppStoreDao.AppStoreType.Init);
                    webAppInfo.setUrl("file://" + strFileFullPath + "/" + webAppInfo.getStartup());
                    AppStoreDao.insertAppStore(webAppInfo);
                    UiEventManager.OfficeAndAppStoreView.Fire(new EventArgs());
                }
            }
        };
    }

    /**
     * The copied zip file marks the job as done. If it exists, nothing runs. Otherwise it is
     * copied from assets and unpacked into the mini app root.
     */
    private void cordovaFile(){
        String cordovaFileStr = "cordova.zip";
        String cordovaZipName = Util.GetAppStoreSmallRoutine() + "/" + cordovaFileStr;

        File cordovaZip = new File(cordovaZipName);
        if (cordovaZip.exists()){
            return;
        }

        Util.assetToSdcard(cordovaFileStr, cordovaZipName);
        //文件解压
        try {
            // A null URL and a null listener mean no page status or store record is touched.
            DecompressUtil.decompression(cordovaZipName, Util.GetAppStoreSmallRoutine(),"zip",null,null);
        }
        catch (RarException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gson target for the store list. Only its "data" array is read.
     */
    class WebApps {
        public List<WebAppInfo> data;
    }
}
