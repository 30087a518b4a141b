/*
 * Builds the settings tab page. At the top is a profile header for the logged-in contact. Below it
 * are rows for the friend circle, favourites, app store, portal settings, scanning, settings, an
 * integration page, about, and a mobile development page, all bound to onClick. The no-argument
 * constructor registers this page on three UiEventManager events, inflates the layout, records
 * itself in g_Instance and fills the header. OnPop removes the same three listeners. EventReceived
 * routes each event to Refresh, RefreshHead or refreshContactLoginStatus, which read the logged-in
 * contact id from ClientConfigDao and update the header, the owning tab's tip and the
 * friend-circle red dot. onActivityResult turns a picked or taken photo into avatar.jpg, pushes a
 * clipping page and uploads the clipped image as the new avatar.
 */
package cn.rennevex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rennevex.Main;
import cn.rennevex.R;
import cn.rennevex.activity.AboutAndWPSActivity;
import cn.rennevex.activity.BrowseImageActivity;
import cn.rennevex.activity.PortalSettingsActivity;
import cn.rennevex.activity.UserSynchronousSettingActivity;
import cn.rennevex.activity.WebBrowseActivity;
import cn.rennevex.activity.WebViewActivity;
import cn.rennevex.appstore.dao.AppStoreDao;
import cn.rennevex.control.NavigationActivity;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.NavigationView;
import cn.rennevex.control.PageView;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.OfficeDao;
import cn.rennevex.dao.PhoneDao;
import cn.rennevex.event.IEventListener;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImSession;
import cn.rennevex.model.Contact;
import cn.rennevex.model.Office;
import cn.rennevex.netdisk.view.CircleImageView;
import cn.rennevex.update.DownloadLogTask;
import cn.rennevex.util.BatchRefresh;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.util.ServerConfig;
import cn.rennevex.util.Util;
import cn.rennevex.view.component.RoundedImageView;

import com.dtr.zbar.scan.CaptureActivity;
import com.welsanex.friendcircle.views.MainActivity;

import im.AppItem;
import im.ChangePersonalInfoRequest;
import im.MessageType;
import im.Phone;
import im.ResponseType;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click listener for every row and its own listener for EventArgs events; the
 * view fields are filled only by createView, which only the no-argument constructor runs.
 */
public class SettingView extends NavigationView implements View.OnClickListener, IEventListener<cn.rennevex.event.EventArgs> {
    private View mIncludeSettingContactHead; //个人头像栏
    private RoundedImageView mIvContacHead; //个人头像
    private TextView mTvContacHeadName; //个人姓名栏
    private TextView mTvContacHeadAccount;   //登陆账号

    private TextView mTvContacHeadStatus;  //个人登陆状态

    private View mIncludeSettingCircleofFriends; //朋友圈
    private View mPersonQRCode;//个人二维码

    private View mIncludeSettingKeep;  //收藏
    private View mIncludeSettingApplicationStore;  //应用市场
    private View mIncludeSettingPortalSetting;  //门户设置
    private View mIncludeSettingScanQRCode;   //扫一扫
    private View mIncludeSettingSetting;  //设置
    private View mIncludeSettingWPS;   //WPS集成
    private View mIncludeSettingAbout;  //关于

    private View mIncludeSettingMobileDevelopement; //移动开发平台

    private ImageView mIvCircleofFriendsStatus;  //朋友圈消息
    private ImageView mIvStore;  //应用市场消息
    private CircleImageView mImageViewFriends;  //朋友圈圆圈
    private ImageView mCirecleTip;     //朋友圈红点
    private ImageView mIvApplicationStoreMsg;  //应用市场
    /**
     * Last page built by the no-argument constructor; getInstance returns it as is, and
     * CurrentView falls back to it only when no NavigationActivity exists.
     */
    private static SettingView g_Instance = null;
    private View mAppstoreLine;//appstore分割线
    /**
     * App store address read once in createView; Refresh hides the store row when it is empty, and
     * onClick opens it in WebViewActivity.
     */
    private String appStoreUrl;

    /**
     * onActivityResult switches on these two values; any other request code is ignored there.
     */
    public static final int ACTION_SELECT_PHOTO = 11; //选择系统图片
    public static final int ACTION_TAKE_PHOTO = 12; //拍照


    /**
     * Returns the static field directly without building a page, so it is null until the
     * no-argument constructor has run.
     */
    public static SettingView getInstance() {
        return g_Instance;
    }

    /**
     * Only passes the context to the base class: no layout is inflated, no fields are set and no
     * events are registered, so methods that touch the row views need the no-argument constructor
     * instead.
     */
    public SettingView(Context context) {
        super(context);
    }

    /**
     * Appends every IP phone stored for the logged-in contact to the caller's list, so the list
     * passed in is changed and sent together with those phones. The request is serialized with 0
     * as the last argument and sent on the server session. Only a Success response shows the alert
     * and starts DownloadLogTask at once; any other result passes without notice.
     */
    private static void ChangePersonInfo(List<Phone> items) {

        List<cn.rennevex.model.Phone> phones = PhoneDao.getIpPhonesByCid(ClientConfigDao.LastLogonContactId.get());
        for (cn.rennevex.model.Phone phone : phones) {
            Phone item = new Phone(phone.getPhoneType(), phone.getPhoneNumber(), phone.isDefault(), phone.getSecurityLevel(), true);
            items.add(item);
        }
        ChangePersonalInfoRequest request = new ChangePersonalInfoRequest(ClientConfigDao.LastLogonContactId.get(), items);
        ImManage.SerializeResult sr = ImManage.Instance().SerializeRequest(MessageType.ChangePersonalInfo, request, 0);
        ImManage.Instance().getServerSession().Send(sr, new ImSession.ISendCallback() {
            @Override
            public void SendFinished(ResponseType result, Object state) {
                if (result == ResponseType.Success) {
                    Util.Alert("更新成功", "");//无提示信息提示栏
                    DownloadLogTask.Instance().ExecuteNow();
                }
            }
        });
    }

    /**
     * Registers the listeners before building the view, so they stay subscribed until OnPop.
     * createView must run before the title lookup and refreshContactLoginStatus, because both read
     * views it inflates.
     */
    public SettingView() {
        super(Util.getContext());
        UiEventManager.PublicLogFinish.Add(this);
        UiEventManager.RefreshHeader.Add(this);
        UiEventManager.updateLoginStatus.Add(this);
        createView();
        Util.InitDipUnit(Util.getContext());

        // Set after createView, so getInstance does not hand out this page while its row fields
        // are still unset.
        g_Instance = this;

        TextView tvTitle = (TextView) this.findViewById(R.id.title_text);
        tvTitle.setText("设置");
        refreshContactLoginStatus();
    }

    /**
     * Walks the controller's sub-view stack from the last entry back to the first and returns the
     * first SettingView it meets, which is the topmost one; with views [A, s1, B, s2] where s1 and
     * s2 are SettingViews it returns s2. When a NavigationActivity exists but holds no
     * SettingView, null is returned without consulting g_Instance.
     */
    public static SettingView CurrentView() {
        if (NavigationActivity.Instance() != null) {
            ArrayList<NavigationController.ViewItem> views = NavigationActivity.Instance().getController().getSubViews();

            for (int i = views.size() - 1; i >= 0; --i) {
                NavigationController.ViewItem item = views.get(i);
                if (item.View instanceof SettingView) {
                    return (SettingView) item.View;
                }
            }
        } else if (g_Instance != null) {
            return g_Instance;
        }
        return null;
    }

    @Override
    public void UpdateTitle(String title) {
        super.UpdateTitle(title);
    }

    /**
     * Inflates activity_setting_view and binds every row to this listener. Each row gets its icon
     * and caption through the shared iv_setting_view_icon and tv_setting_view_msg ids. The method
     * ends with Refresh, which hides rows that configuration turns off.
     */
    private void createView() {
        setBackgroundResource(R.color.ecm_all_message_bg);
        LayoutInflater inflater = LayoutInflater.from(Util.getContext());

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        View content = inflater.inflate(R.layout.activity_setting_view, null);
        // Index 1 places the content after the base view's first child; ViewGroup.addView throws
        // when the index exceeds the current child count, so the base class must already hold at
        // least one child here.
        addView(content, 1, layoutParams);

        mIncludeSettingContactHead = this.findViewById(R.id.include_setting_contact_head);
        mIncludeSettingContactHead.setOnClickListener(this);
        mPersonQRCode = mIncludeSettingContactHead.findViewById(R.id.ll_personl_query_code);
        mPersonQRCode.setOnClickListener(this);
        mIvContacHead = (RoundedImageView) mIncludeSettingContactHead.findViewById(R.id.image_contacthead);
        mIvContacHead.setOnClickListener(this);
        // Shows the cached head image at size 640 right away; RefreshHead later redraws it with
        // the stored image version.
        ImageUtility.DisplayHeadImage(mIvContacHead, ClientConfigDao.LastLogonContactId.get(), 640);
        mTvContacHeadName = (TextView) mIncludeSettingContactHead.findViewById(R.id.textview_contacthead_name);
        mTvContacHeadAccount = (TextView) mIncludeSettingContactHead.findViewById(R.id.textview_contacthead_account);
        mTvContacHeadStatus = (TextView) mIncludeSettingContactHead.findViewById(R.id.textview_contacthead_status);

        mIncludeSettingCircleofFriends = this.findViewById(R.id.include_setting_circleoffriends);
        mIncludeSettingCircleofFriends.setOnClickListener(this);

        mIncludeSettingKeep = this.findViewById(R.id.include_setting_keep);
        mIncludeSettingKeep.setOnClickListener(this);
        mAppstoreLine = findViewById(R.id.appstore_line);
        mIncludeSettingApplicationStore = this.findViewById(R.id.include_setting_application_store);
        mIncludeSettingApplicationStore.setOnClickListener(this);
        // Read before Refresh runs at the end of this method, because Refresh tests it to decide
        // whether the store row stays.
        appStoreUrl = ServerConfig.getAppStoreUrl.get();

        mIncludeSettingPortalSetting = this.findViewById(R.id.include_setting_portal_setting);
        mIncludeSettingPortalSetting.setOnClickListener(this);
        mIncludeSettingScanQRCode = this.findViewById(R.id.include_setting_scan_QR_code);
        mIncludeSettingScanQRCode.setOnClickListener(this);
        mIncludeSettingSetting = this.findViewById(R.id.include_setting_setting);
        mIncludeSettingSetting.setOnClickListener(this);
        mIncludeSettingWPS = this.findViewById(R.id.include_setting_wps);
        mIncludeSettingWPS.setOnClickListener(this);
        mIncludeSettingAbout = this.findViewById(R.id.include_setting_about);
        mIncludeSettingAbout.setOnClickListener(this);
        mIncludeSettingMobileDevelopement = this.findViewById(R.id.include_setting_mobile_developement);
        mIncludeSettingMobileDevelopement.setOnClickListener(this);

        ((ImageView) mIncludeSettingCircleofFriends.findViewById(R.id.iv_setting_view_icon)).setImageResource(R.drawable.devices_circle_of_friends);
        ((TextView) mIncludeSettingCircleofFriends.findViewById(R.id.tv_setting_view_msg)).setText(ServerConfig.GetFriendCircleName());
        // The friend-circle row reuses the badge image slot for the avatar of the latest poster;
        // both it and the red dot start visible, and RefreshTabUnReadCount decides their final
        // state.
        mImageViewFriends = (CircleImageView) mIncludeSettingCircleofFriends.findViewById(R.id.iv_setting_view_msg);
        mImageViewFriends.setBorderColor(Util.getContext().getResources().getColor(R.color.border_color));
        mImageViewFriends.setBorderWidth(1);
        mCirecleTip = (ImageView) mIncludeSettingCircleofFriends.findViewById(R.id.iv_appstore_state);
        mImageViewFriends.setVisibility(View.VISIBLE);
        mCirecleTip.setVisibility(View.VISIBLE);

        ((ImageView) mIncludeSettingKeep.findViewById(R.id.iv_setting_view_icon)).setImageResource(R.drawable.devices_collect);
        ((TextView) mIncludeSettingKeep.findViewById(R.id.tv_setting_view_msg)).setText("收藏");
        ((ImageView) mIncludeSettingApplicationStore.findViewById(R.id.iv_setting_view_icon)).setImageResource(R.drawable.devices_appstor);
        ((TextView) mIncludeSettingApplicationStore.findViewById(R.id.tv_setting_view_msg)).setText("企业应用市场");
        // The store row's avatar slot is hidden here and not shown again in this class; only
        // mIvStore, the red-dot image, is toggled later.
        CircleImageView iv_setting_view_msg = (CircleImageView) mIncludeSettingApplicationStore.findViewById(R.id.iv_setting_view_msg);
        iv_setting_view_msg.setBorderWidth(1);
        iv_setting_view_msg.setBorderColor(Util.getContext().getResources().getColor(R.color.border_color));
        iv_setting_view_msg.setVisibility(View.GONE);
        mIvStore = (ImageView) mIncludeSettingApplicationStore.findViewById(R.id.iv_appstore_state);
        mIvStore.setVisibility(View.GONE);
        ((ImageView) mIncludeSettingMobileDevelopement.findViewById(R.id.iv_setting_view_icon)).setImageResource(R.drawable.ic_mobile_development);
        ((TextView) mIncludeSettingMobileDevelopement.findViewById(R.id.tv_setting_view_msg)).setText("移动开发平台");
        // The mobile development row also keeps its avatar slot hidden; nothing in this class
        // shows it again.
        CircleImageView iv_setting_view_msgDevelopment = (CircleImageView) mIncludeSettingMobileDevelopement.findViewById(R.id.iv_setting_view_msg);
        iv_setting_view_msgDevelopment.setBorderWidth(1);
        iv_setting_view_msgDevelopment.setBorderColor(Util.getContext().getResources().getColor(R.color.border_color));
        iv_setting_view_msgDevelopment.setVisibility(View.GONE);
        ((ImageView) mIncludeSettingPortalSetting.findViewById(R.id.iv_setting_view_icon)).setImageResource(R.drawable.devices_portal_setings);
        ((TextView) mIncludeSettingPortalSetting.findViewById(R.id.tv_setting_view_msg)).setText("门户设置");
        ((ImageView) mIncludeSettingScanQRCode.findViewById(R.id.iv_setting_view_icon)).setImageResource(R.drawable.devices_richscan);
        ((TextView) mIncludeSettingScanQRCode.findViewById(R.id.tv_setting_view_msg)).setText("扫一扫");
        ((ImageView) mIncludeSettingSetting.findViewById(R.id.iv_setting_view_icon)).setImageResource(R.drawable.devices__setings);
        ((TextView) mIncludeSettingSetting.findViewById(R.id.tv_setting_view_msg)).setText("设置");
        ((ImageView) mIncludeSettingWPS.findViewById(R.id.iv_setting_view_icon)).setImageResource(R.drawable.devices_with_wps);
        ((TextView) mIncludeSettingWPS.findViewById(R.id.tv_setting_view_msg)).setText("WPS集成");
        ((ImageView) mIncludeSettingAbout.findViewById(R.id.iv_setting_view_icon)).setImageResource(R.drawable.devices_with_respect);
        ((TextView) mIncludeSettingAbout.findViewById(R.id.tv_setting_view_msg)).setText("关于");

        // Reads appStoreUrl and mAppstoreLine, so it has to come after both are assigned above.
        Refresh();

    }


    /**
     * Header text is filled only when the contact has an account; otherwise the name, account and
     * status labels keep their previous text. When the login-prefix option is on, the prefix is
     * stripped from the shown account. The head image and tab unread state are refreshed in either
     * case.
     */
    public void refreshContactLoginStatus() {
        Contact contact = ContactDao.getContact(ClientConfigDao.LastLogonContactId.get());
        if (contact.getAccount() != null) {
            String userName = contact.getAccount();
            userName = Util.isLoginPrefixEnable() ? Util.getClearLoginPrefixAccount(userName) : userName;
            mTvContacHeadAccount.setText(userName);
            mTvContacHeadName.setText(contact.getName());
            mTvContacHeadStatus.setText(ClientConfigDao.GetLoginStatus());
        }
        RefreshHead();
        RefreshTabUnReadCount();
    }

    /**
     * Redraws the header avatar only when the logged-in contact has an account, passing the head
     * image version ContactDao holds for that contact along with size 640.
     */
    public void RefreshHead() {
        String account = ContactDao.getContact(ClientConfigDao.LastLogonContactId.get()).getAccount();
        if (account != null) {
            int version = ContactDao.GetHeadImageVersion(ClientConfigDao.LastLogonContactId.get());
            ImageUtility.DisplayHeadImage(mIvContacHead, ClientConfigDao.LastLogonContactId.get(), 640, version, null);
        }
    }

    /**
     * Both request codes end the same way. The image is placed in avatar.jpg under the current
     * enterprise path, and a ClipImageControl page is pushed on this page's controller. The
     * clipped bitmap is then written back over avatar.jpg at its own width and height before
     * SetAvatar uploads that file. Results other than RESULT_OK do nothing.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case ACTION_SELECT_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    // A picked photo needs the returned Intent for its Uri; without it nothing is
                    // done.
                    if (data == null) {
                        return;
                    }

                    // Checked before any file work, so when offline the user gets the alert and
                    // avatar.jpg is not touched.
                    if (!ImManage.Instance().isConnected()) {
                        Util.Alert("无法连接服务器", "操作提示");
                        return;
                    }

                    final Uri uri = data.getData();
                    final String filePath = Util.getCurrentEnterprisePath("avatar.jpg");
                    Util.CopyUriContent(uri, filePath);
                    // Resizes in place, with the same path as source and target and 1280 by 1280
                    // as the bound.
                    Util.ResizeImage(filePath, filePath, 1280, 1280);
                    ClipImageControl clip = new ClipImageControl(filePath, new ClipImageControl.IClipImageCallback() {
                        @Override
                        public void OnClipImage(Bitmap bmp) {
                            Util.ResizeBitmap(bmp, filePath, bmp.getWidth(), bmp.getHeight());
                            ImManage.Instance().getServerSession().SetAvatar(filePath);
                        }
                    });
                    // The clip page is pushed with a single-space title.
                    this.getController().Push(clip, " ");
                }
                break;
            case ACTION_TAKE_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    // The taken photo is read from temp.jpg in the same enterprise path and the
                    // resized copy goes to avatar.jpg. Unlike the select branch, this one checks
                    // neither the Intent nor the server connection.
                    final String capturePath = Util.getCurrentEnterprisePath("temp.jpg");
                    final String filePath = Util.getCurrentEnterprisePath("avatar.jpg");
                    Util.ResizeImage(capturePath, filePath, 1280, 1280);
                    ClipImageControl clip = new ClipImageControl(filePath, new ClipImageControl.IClipImageCallback() {
                        @Override
                        public void OnClipImage(Bitmap bmp) {
                            Util.ResizeBitmap(bmp, filePath, bmp.getWidth(), bmp.getHeight());
                            ImManage.Instance().getServerSession().SetAvatar(filePath);
                        }
                    });
                    this.getController().Push(clip, " ");
                }
                break;
        }


    }

    /**
     * Dispatches on the clicked view's id; each branch starts one activity or the scanner, and
     * only the friend-circle branch also changes stored state.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.include_setting_circleoffriends) {
            // 朋友圈
            Intent intent = new Intent(this.getContext(), MainActivity.class);
            // Launched from the active activity rather than from this view's context.
            Util.getActiveActivity().startActivity(intent);
            // Storing the user's own account as the latest poster makes the next
            // RefreshTabUnReadCount take the else branch and keep the dot hidden; the avatar and
            // dot are also hidden right away.
            ClientConfigDao.FriendCircleNewArticle.set(ClientConfigDao.GetAccount());
            mImageViewFriends.setVisibility(View.GONE);
            mCirecleTip.setVisibility(View.GONE);
        } else if (viewId == R.id.ll_personl_query_code) {//个人二维码
            Intent codeIntent = new Intent(getContext(), WebViewActivity.class);
            // The personal QR code page is the server-configured URL shown in WebViewActivity.
            codeIntent.putExtra("url", ServerConfig.UserQrCodeUrl.get());
            getContext().startActivity(codeIntent);
        } else if (viewId == R.id.include_setting_application_store) {
            // 应用市场
            Intent serv = new Intent(Util.getContext(), WebViewActivity.class);
            // Uses the URL read in createView, so a changed server setting shows up only on a
            // newly built page.
            serv.putExtra("url", appStoreUrl);
            Util.getContext().startActivity(serv);
        } else if (viewId == R.id.include_setting_scan_QR_code) {
            // 启动扫一扫界面
            Util.startScan(CaptureActivity.SELFE_USED, "");
        } else if (viewId == R.id.include_setting_setting) {
            // 设置
            Intent intent2 = new Intent(getContext(), PortalSettingsActivity.class);
            getContext().startActivity(intent2);
        } else if (viewId == R.id.include_setting_wps) {
            // WPS集成
            Intent wpsInt = new Intent(getContext(), AboutAndWPSActivity.class);
            // One activity serves two rows: wps_about true here and false in the about branch
            // picks what AboutAndWPSActivity shows.
            wpsInt.putExtra("wps_about", true);
            getContext().startActivity(wpsInt);
        } else if (viewId == R.id.include_setting_about) {
            // 关于
            Intent aboutInt = new Intent(getContext(), AboutAndWPSActivity.class);
            aboutInt.putExtra("wps_about", false);
            getContext().startActivity(aboutInt);
        } else if (viewId == R.id.include_setting_contact_head) {
            // 个人头像和信息
            Intent settingIntent = new Intent(getContext(), UserSynchronousSettingActivity.class);
            getContext().startActivity(settingIntent);
        } else if (viewId == R.id.image_contacthead) {
            Intent headIntent = new Intent();
            headIntent.setClass(Util.getActiveActivity(), BrowseImageActivity.class);
            // Opens the logged-in user's head image file at size 640 in the image browser.
            String path = ImageUtility.getHeadImagePath(ClientConfigDao.LastLogonContactId.get(),640);
            headIntent.putExtra("path", path);
            Util.getContext().startActivity(headIntent);
        } else if (viewId == R.id.include_setting_mobile_developement) {
            Intent webIntent = new Intent(Util.getContext(), WebBrowseActivity.class);
            // Loads a page bundled in the app assets, with the loacl_url flag set to true.
            webIntent.putExtra("url", "file:///android_asset/index.html");
            webIntent.putExtra("loacl_url", true);
            Util.getContext().startActivity(webIntent);
        }
    }


    /**
     * Finds the page whose controller is this view's. Only if this view is the root of that stack
     * does it sum the unread counts of the offices named by the page's app items; names with no
     * office add nothing. Example: counts 3 and 2 give 5, so the tip becomes 5 and mIvStore shows.
     * The app store check then runs: with type 0 the tip is cleared and mIvStore hidden again;
     * above 0 the tip is cleared and mIvStore shown.
     */
    private void RefreshTabUnReadCount() {
        int mAppStoreType = AppStoreDao.getAppStoreType();//判断应用市场有无更新
        //有消息提示或者应用市场有更新，显示未读标志
        if (Main.getInstance() == null) {
            // Returning here also skips the friend-circle dot update at the end of the method.
            return;
        }
        for (PageView page : Main.getInstance().getPageViews()) {

            if (page.getController() != this.getController()) {
                continue;
            }

            // Stops the whole method, dot update included, when the stack is empty or another view
            // sits at its root.
            if (page.getController().getSubViews().size() == 0 ||
                    page.getController().getSubViews().get(0).View != this) {
                return;
            }

            int tabunread = 0;
            for (AppItem item : page.getConfig().getItems()) {
                Office office = OfficeDao.GetOfficeByName(item.Name);
                if (office != null) {
                    tabunread += office.getUnreadCount();
                }
            }

            if (tabunread > 0) {
                page.SetTipText(String.valueOf(tabunread));
                mIvStore.setVisibility(View.VISIBLE);
            } else {
                page.SetTipText("");//暂时不显示未读消息图标

                mIvStore.setVisibility(View.GONE);
            }
            // Runs after the unread branch and sets both the tip text and mIvStore again, so its
            // outcome is the one that remains.
            if (mAppStoreType > 0) {
                page.SetTipText("");//如果应用市场有更新就显示消息
                mIvStore.setVisibility(View.VISIBLE);
            } else {
                page.SetTipText("");//暂时不显示未读消息图标
                mIvStore.setVisibility(View.GONE);
            }
            // Only the first page sharing this controller is handled.
            break;

        }
        //设置消息红点
        Contact contact = ContactDao.GetContactByAccount(ClientConfigDao.FriendCircleNewArticle.get());
        // FriendCircleNewArticle holds the account of the latest friend-circle poster; the dot is
        // shown only for a known contact other than the logged-in user.
        if (contact != null && contact.getId() != ClientConfigDao.LastLogonContactId.get()) {//异常处理，logincontactid相同时
            ImageUtility.DisplayHeadImage(mImageViewFriends, contact.getId(), 96);//圆形头像
            mImageViewFriends.setVisibility(View.VISIBLE);
            mCirecleTip.setVisibility(View.VISIBLE);//显示朋友圈红点
        } else {
            // Any other case resets the stored account to the user's own, so the dot stays hidden
            // until a different account is stored.
            ClientConfigDao.FriendCircleNewArticle.set(ClientConfigDao.GetAccount());
            mImageViewFriends.setVisibility(View.GONE);
            mCirecleTip.setVisibility(View.GONE);//隐藏朋友圈红点
        }
    }


    @Override
    public void Pop() {
        super.Pop();
    }

    /**
     * Only hides rows: none of these checks makes a row visible again, so a row hidden once stays
     * hidden for this page. The shared divider goes when either the store or the friend circle is
     * off.
     */
    @Override
    public void Refresh() {
        super.Refresh();
        if (!Util.IsEnableAppStore() || TextUtils.isEmpty(appStoreUrl)) {
            mIncludeSettingApplicationStore.setVisibility(View.GONE);
            mAppstoreLine.setVisibility(View.GONE);

        }
        if (!Util.IsShowFriendCircle()) {
            mIncludeSettingCircleofFriends.setVisibility(View.GONE);
            mAppstoreLine.setVisibility(View.GONE);
        }
        // Tests IsEnableAppStore alone, not the URL, so an enabled store with an empty URL keeps
        // this container while its row is gone.
        if (!Util.IsShowFriendCircle() && !Util.IsEnableAppStore())

            findViewById(R.id.ll_circle_appstore).setVisibility(View.GONE);
        if (!Util.IsShowMobileDevelopment())
            mIncludeSettingMobileDevelopement.setVisibility(View.GONE);

    }


    /**
     * Removes the three listeners added by the no-argument constructor; without this the event
     * lists would keep calling a popped page.
     */
    @Override
    protected void OnPop(NavigationController controller) {
        super.OnPop(controller);
        UiEventManager.PublicLogFinish.Remove(this);
        UiEventManager.updateLoginStatus.Remove(this);
        UiEventManager.RefreshHeader.Remove(this);
    }

    /**
     * Matches the sender against each event source by identity. PublicLogFinish hands a Runnable
     * to BatchRefresh under the key refreshSettingView with 1000 instead of refreshing at once;
     * that Runnable calls Refresh and then RefreshHead. The other two events call their refresh
     * method directly.
     */
    @Override
    public void EventReceived(Object sender, cn.rennevex.event.EventArgs e) {
        if (sender == UiEventManager.PublicLogFinish) {
            BatchRefresh.PostRefreshTimeout("refreshSettingView", 1000, new Runnable() {
                @Override
                public void run() {
                    Refresh();
                    RefreshHead();
                }
            });
        } else if (sender == UiEventManager.updateLoginStatus) {
            refreshContactLoginStatus();
        } else if (sender == UiEventManager.RefreshHeader) {
            RefreshHead();
        }
    }


}
