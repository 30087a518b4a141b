/*
 * Personal settings screen for the logged-in contact. It shows the head image, switches for
 * vibration, ring sound and receiver mode, a three-way ring tone choice and the contact's phone
 * numbers, and saves each change through ClientConfigDao as it happens. Tapping the head row opens
 * a gallery-or-camera chooser. The picked image is written to avatar.jpg, clipped in a screen
 * shown inside the llAll overlay, and the confirmed clip is sent as the new avatar through the IM
 * server session. onCreate subscribes to three UiEventManager events that redraw the head image or
 * the phone list, and onDestroy unsubscribes the same three; other rows open web pages in
 * WebViewActivity or clear all conversations after confirmation.
 */
package cn.rennevex.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import cn.rennevex.BasicActivity;
import cn.rennevex.R;
import cn.rennevex.adapter.DialogAdapter;
import cn.rennevex.control.NavigationController;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.ConversationDao;
import cn.rennevex.dao.MeetingNoticeDao;
import cn.rennevex.dao.PhoneDao;
import cn.rennevex.event.EventArgs;
import cn.rennevex.event.IEventListener;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImManage;
import cn.rennevex.model.Phone;
import cn.rennevex.netdisk.view.SwitchButton;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.util.MIUIUtils;
import cn.rennevex.util.ManifestUtil;
import cn.rennevex.util.ServerConfig;
import cn.rennevex.util.Util;
import cn.rennevex.view.ClipImageControl;
import cn.rennevex.view.MessageListView;
import cn.rennevex.view.component.RoundedImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

//////////////////////////////////////////////////////////////////////////////////////
//
// 个人设置界面。
//
//////////////////////////////////////////////////////////////////////////////////////
public class UserSynchronousSettingActivity extends BasicActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, IEventListener<EventArgs>
{
    // region Member

    private RoundedImageView imageUserP;
    /**
     * Overlay that hosts the clipping screen; it stays GONE except while an avatar is being
     * clipped, and both photo paths in onActivityResult share it.
     */
    private FrameLayout llAll;
    /**
     * False until the first RadioGroup callback. initView checks the saved ring tone button after
     * attaching the listener, so that first callback only reports the restored state, and bFirst
     * keeps it from saving and playing the tone again.
     */
    private boolean bFirst = false;
    /**
     * Editable header row of the phone section; refreshPhoneNumber puts it back at the top after
     * clearing the list.
     */
    private View mMyPhoneNumber;
    private LinearLayout mPhoneNumberList;

    // endregion

    // region 生命周期

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);

        Util.setTempContext(this);

        // Each Add here is matched by a Remove in onDestroy; the events are handled in
        // EventReceived.
        UiEventManager.RefreshHeader.Add(this);
        UiEventManager.RefreshPersonalPhone.Add(this);
        UiEventManager.PublicLogFinish.Add(this);

        // Both init steps look up widgets by id, so they run after setContentView.
        initTitlebar();
        initView();
    }

    private void initTitlebar()
    {
        View vTitle = this.findViewById(R.id.title_layout);

        TextView txtTitle = (TextView) vTitle.findViewById(R.id.title_text);
        txtTitle.setText("个人设置");

        Button btnGoBack = (Button) vTitle.findViewById(R.id.button_title_goBack);
        btnGoBack.setVisibility(View.VISIBLE);
        btnGoBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UserSynchronousSettingActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Unsubscribes from the same three events so the managers stop calling back into a
        // destroyed activity.
        UiEventManager.RefreshHeader.Remove(this);
        UiEventManager.RefreshPersonalPhone.Remove(this);
        UiEventManager.PublicLogFinish.Remove(this);
    }

    // endregion

    // region PRIVATE

    private void initView()
    {
        llAll = (FrameLayout) findViewById(R.id.ll_all);
        // Hidden at start; shown only while a clipping screen is pushed into it.
        llAll.setVisibility(View.GONE);

        RelativeLayout rlUser = (RelativeLayout) findViewById(R.id.rl_user_setting);

        // 点击头像
        rlUser.setOnClickListener(this);
        imageUserP = (RoundedImageView) findViewById(R.id.image_user_p);
        imageUserP.setOnClickListener(this);

        // First load of the head image at size 640, without the version argument that refreshHead
        // passes.
        ImageUtility.DisplayHeadImage(imageUserP, ClientConfigDao.LastLogonContactId.get(), 640);

        SwitchButton cbShaky = (SwitchButton) findViewById(R.id.cb_shaky);
        // Each switch is set from its saved value before its listener is attached, so restoring
        // the state neither writes the setting back nor starts a vibration.
        cbShaky.setChecked(ClientConfigDao.getDeviceShake());
        cbShaky.setOnCheckedChangeListener(this);

        SwitchButton cbSound = (SwitchButton) findViewById(R.id.cb_sound);
        cbSound.setChecked(ClientConfigDao.getIsRingTone());
        cbSound.setOnCheckedChangeListener(this);

        SwitchButton cbSpeaker = (SwitchButton) findViewById(R.id.cb_speaker);
        cbSpeaker.setChecked(ClientConfigDao.getIsReceiverMode());
        cbSpeaker.setOnCheckedChangeListener(this);

        RadioGroup rg_mis = (RadioGroup) findViewById(R.id.rg_mis);
        // Unlike the switches, this listener is attached before the saved button is checked, which
        // is why onCheckedChanged needs bFirst.
        rg_mis.setOnCheckedChangeListener(this);
        RadioButton rb_mis1 = (RadioButton) findViewById(R.id.rb_mis1);
        RadioButton rb_mis2 = (RadioButton) findViewById(R.id.rb_mis2);
        RadioButton rb_mis3 = (RadioButton) findViewById(R.id.rb_mis3);

        // Saved ring tone index 0, 1 or 2 maps to rb_mis1, rb_mis2 or rb_mis3, the reverse of the
        // mapping in onCheckedChanged; any other value leaves no button checked.
        int id = ClientConfigDao.RingTone.get();
        if (id == 0)
        {
            rb_mis1.setChecked(true);
        }
        else if (id == 1)
        {
            rb_mis2.setChecked(true);
        }
        else if (id == 2)
        {
            rb_mis3.setChecked(true);
        }

        findViewById(R.id.ll_delete_msg).setOnClickListener(this);

        //完善资料
        View vModifyMsg = findViewById(R.id.ll_change_msg);
        vModifyMsg.setOnClickListener(this);
        // Hidden when user information editing is turned off.
        if (!Util.isEnableUserInformation())
        {
            vModifyMsg.setVisibility(View.GONE);
        }

        //二维码
        View vQrCode = findViewById(R.id.ll_personl_query_code);
        vQrCode.setOnClickListener(this);

        //个人手机号
        mMyPhoneNumber = findViewById(R.id.ll_personl_edite_phone);
        mPhoneNumberList = (LinearLayout) findViewById(R.id.ll_personl_edite_phone_list);
        // The row and its edit icon both open the same edit page in onClick.
        mMyPhoneNumber.setOnClickListener(this);

        ImageView ivEditPhoneNumber = (ImageView) mMyPhoneNumber.findViewById(R.id.iv_edit_phone_number);

        ivEditPhoneNumber.setOnClickListener(this);
        // With phone editing off, the icon is hidden and the row is disabled, so neither opens the
        // edit page.
        if (!Util.IsEnableEditPhone())
        {
            ivEditPhoneNumber.setVisibility(View.GONE);
            mMyPhoneNumber.setEnabled(false);
        }

        refreshPhoneNumber();
    }

    public void refreshHead()
    {
        // Redraws only when the logged-in contact has an account, passing the stored head image
        // version along with the 640 size.
        if (ContactDao.getContact(ClientConfigDao.LastLogonContactId.get()).getAccount() != null)
        {
            int headImageVersion = ContactDao.GetHeadImageVersion(ClientConfigDao.LastLogonContactId.get());

            ImageUtility.DisplayHeadImage(imageUserP, ClientConfigDao.LastLogonContactId.get(), 640, headImageVersion, null);
        }
    }

    private void refreshPhoneNumber()
    {
        //把原来添加的手机号移除
        mPhoneNumberList.removeAllViews();
        // removeAllViews also removed the header row, so it is added first to keep it above the
        // numbers.
        mPhoneNumberList.addView(mMyPhoneNumber);

        // The contact id is unboxed to long and then narrowed to int for the DAO call.
        List<Phone> phones = PhoneDao.getPhonesByContactId((int) (long) ClientConfigDao.LastLogonContactId.get());

        // One cell per stored phone, in DAO order; an empty list leaves only the header row.
        for (int index = 0; index < phones.size(); index++)
        {
            Phone phone = phones.get(index);
            mPhoneNumberList.addView(addPhoneCellView(phone));
        }
    }

    private void deleteMsg()
    {
        Util.Alerts(this, "确认清空所有聊天记录？", "操作提示", new Util.FinishDelegate()
        {
            @Override
            public void OnFinish(Util.FinishResult result)
            {
                // Nothing is removed unless the user answers YES.
                if (result == Util.FinishResult.YES)
                {
                    // Stored conversations go first, then the IM manager's conversations, then
                    // unread counts and the message list are refreshed so no view keeps showing
                    // removed chats.
                    ConversationDao.RemoveAllConversations();

                    ImManage.Instance().CleanConversations();

                    MeetingNoticeDao.RefreshUnReadCount();

                    MessageListView.RefreshMessages();

                    Util.Alert("完成清空", "操作提示");
                }
            }
        });
    }

    private void setUserDialog()
    {
        final Dialog dialog = new Dialog(this, R.style.dialog_no_title);
        LayoutInflater factory = LayoutInflater.from(this);
        View myView = factory.inflate(R.layout.dialog_message_cellview, null);


        ListView lvMessage = (ListView) myView.findViewById(R.id.lv_message_celview);

        // A tap outside closes the chooser without any action.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(myView);

        // Positions in this list drive onItemClick: 0 opens the gallery and 1 the camera.
        List<String> list = new ArrayList<>();
        list.add("相册选择");
        list.add("拍摄照片");

        lvMessage.setAdapter(new DialogAdapter(this, list));
        lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (position == 0)
                {
                    StartSelectPhoto(UserSynchronousSettingActivity.this);
                }
                else if (position == 1)
                {
                    final String permission = Manifest.permission.CAMERA;
                    // If the camera permission is already granted the camera starts at once;
                    // otherwise it starts only from a grantSuccess callback.
                    if (!ManifestUtil.checkSelfPermission(permission))
                    {
                        // When no rationale is due, an OK/Cancel message comes first, and the
                        // permission request is made only after OK.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(UserSynchronousSettingActivity.this, permission))
                        {
                            ManifestUtil.showMessageOKCancel("你需要接受访问照相机操作", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // The photo is taken only from grantSuccess.
                                    ManifestUtil.requestPermissions(permission, ManifestUtil.CAMERA_CODE, new ManifestUtil.IPermissionResponse()
                                    {
                                        @Override
                                        public void grantSuccess()
                                        {
                                            StartTakePhoto(UserSynchronousSettingActivity.this);
                                        }
                                    });
                                }
                            });
                            // 提示框显示期间选择框保持打开
                            return;
                        }
                        else
                        {
                            ManifestUtil.requestPermissions(permission, ManifestUtil.CAMERA_CODE, new ManifestUtil.IPermissionResponse()
                            {
                                @Override
                                public void grantSuccess()
                                {
                                    StartTakePhoto(UserSynchronousSettingActivity.this);
                                }
                            });
                        }
                    }
                    else
                        StartTakePhoto(UserSynchronousSettingActivity.this);
                }
                // Reached for the gallery, for the granted camera and for the direct request; the
                // rationale case returns above without closing the chooser.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private View addPhoneCellView(final Phone phone)
    {
        // Inflated against the list for its layout parameters but not attached, so the caller adds
        // it.
        View view = LayoutInflater.from(this).inflate(R.layout.item_personal_phone_number, mPhoneNumberList, false);
        TextView tvType = (TextView) view.findViewById(R.id.tv_personal_phone_type);
        TextView tvPhone = (TextView) view.findViewById(R.id.tv_personal_phone_number);

        tvType.setText(phone.getPhoneTypeName());
        tvPhone.setText(phone.getPhoneNumber());

        return view;
    }

    // endregion

    // region 拍照相关

    public static final int ACTION_SELECT_PHOTO = 11;
    /**
     * This code and ACTION_SELECT_PHOTO are the request codes matched in onActivityResult.
     */
    public static final int ACTION_TAKE_PHOTO = 12;

    private void StartSelectPhoto(Activity activity)
    {
        // Any app that returns image content can answer; the system chooser has no title.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, null), ACTION_SELECT_PHOTO);
    }

    private void StartTakePhoto(Activity activity)
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        PackageManager packageManager = Util.getContext().getPackageManager();
        List<ResolveInfo> infoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        // No installed activity handles the capture intent, so the user is alerted and nothing
        // starts.
        if (infoList.size() == 0)
        {
            Util.Alert("您没有安装照相机", "提示");
            return;
        }

        // The camera writes into temp.jpg under the current enterprise path; parent directories
        // are created first, and a failure there is only logged.
        String filePath = Util.getCurrentEnterprisePath("temp.jpg");
        try
        {
            Util.CreateFileDir(filePath);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        File file = new File(filePath);


        Uri uri;
        if (Build.VERSION.SDK_INT < 24)
        {
            uri = Uri.fromFile(file);
        }
        else
        {
            uri = FileProvider.getUriForFile(this, "cn.rennevex.fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, ACTION_TAKE_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Camera result: temp.jpg is resized with 1280 by 1280 arguments into avatar.jpg, which
        // then goes to the clipping screen.
        if (requestCode == ACTION_TAKE_PHOTO)
        {
            if (resultCode == UserSynchronousSettingActivity.RESULT_OK)
            {
                String tempPath = Util.getCurrentEnterprisePath("temp.jpg");

                final String filePath = Util.getCurrentEnterprisePath("avatar.jpg");
                Util.ResizeImage(tempPath, filePath, 1280, 1280);

                // The callback writes the clipped bitmap back over avatar.jpg at the bitmap's own
                // width and height, then sends that file as the new avatar.
                ClipImageControl clipControl = new ClipImageControl(filePath, new ClipImageControl.IClipImageCallback()
                {
                    @Override
                    public void OnClipImage(Bitmap bitmap)
                    {
                        Util.ResizeBitmap(bitmap, filePath, bitmap.getWidth(), bitmap.getHeight());
                        ImManage.Instance().getServerSession().SetAvatar(filePath);
                    }
                });

                // The clipping screen lives in a NavigationController inserted at index 0 of
                // llAll, beneath the overlay's existing children.
                final NavigationController userImageView = new NavigationController(this);

                llAll.setVisibility(View.VISIBLE);
                llAll.addView(userImageView, 0);
                userImageView.Push(clipControl, "");

                // Confirm clips through the static view and callback held by ClipImageControl,
                // which runs the callback above, then pops and removes the screen and hides the
                // overlay.
                Button btnNoAll = (Button) findViewById(R.id.btn_no_all);
                if (btnNoAll == null)
                    return;
                btnNoAll.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Bitmap image = ClipImageControl.m_ClipImageView.clip();
                        ClipImageControl.m_Callback.OnClipImage(image);
                        userImageView.Pop();
                        llAll.removeView(userImageView);
                        llAll.setVisibility(View.GONE);
                    }
                });

                // Cancel removes the screen and hides the overlay without clipping, so avatar.jpg
                // keeps the resized image and nothing is uploaded.
                Button btnOffAll = (Button) findViewById(R.id.btn_off_all);
                if (btnOffAll == null)
                    return;
                btnOffAll.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        llAll.removeView(userImageView);
                        llAll.setVisibility(View.GONE);
                    }
                });
            }
        }
        else if (requestCode == ACTION_SELECT_PHOTO)
        {
            if (resultCode == UserSynchronousSettingActivity.RESULT_OK)
            {
                // A successful result without data carries no image, so nothing happens.
                if (data == null)
                    return;

                // On MIUI a relogon runs first, and the not-connected alert below is shown only on
                // other systems.
                if (MIUIUtils.isMIUI() && ImManage.Instance() != null)
                    Util.ReLogon();

                if (!ImManage.Instance().isConnected())
                {
                    if (!MIUIUtils.isMIUI())
                    {
                        Util.Alert("无法连接服务器", "操作提示");
                        return;
                    }
                }

                Uri uri = data.getData();

                final String filePath = Util.getCurrentEnterprisePath("avatar.jpg");
                // The chosen content is copied into avatar.jpg and resized in place; from here the
                // flow matches the camera path.
                Util.CopyUriContent(uri, filePath);
                Util.ResizeImage(filePath, filePath, 1280, 1280);

                ClipImageControl clipControl = new ClipImageControl(filePath, new ClipImageControl.IClipImageCallback()
                {
                    @Override
                    public void OnClipImage(Bitmap bitmap)
                    {
                        Util.ResizeBitmap(bitmap, filePath, bitmap.getWidth(), bitmap.getHeight());
                        ImManage.Instance().getServerSession().SetAvatar(filePath);
                    }
                });

                final NavigationController userImageView = new NavigationController(this);

                llAll.setVisibility(View.VISIBLE);
                llAll.addView(userImageView, 0);
                userImageView.Push(clipControl, "");

                // Same confirm and cancel wiring as the camera path.
                Button btnNoAll = (Button) findViewById(R.id.btn_no_all);
                if (btnNoAll == null)
                    return;
                btnNoAll.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Bitmap image = ClipImageControl.m_ClipImageView.clip();
                        ClipImageControl.m_Callback.OnClipImage(image);
                        userImageView.Pop();
                        llAll.removeView(userImageView);
                        llAll.setVisibility(View.GONE);
                    }
                });

                Button btnOffAll = (Button) findViewById(R.id.btn_off_all);
                if (btnOffAll == null)
                    return;
                btnOffAll.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        llAll.removeView(userImageView);
                        llAll.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Delegates to the base class unchanged.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options)
    {
        super.startActivityForResult(intent, requestCode, options);
    }

    // endregion

    // region 按钮事件

    @Override
    public void onClick(View v)
    {
        int vId = v.getId();

        if (vId == R.id.rl_user_setting)
        {
            // The photo chooser opens only when head image changes are allowed.
            if (Util.IsChangeHeadImage())
                setUserDialog();
        }
        else if (vId == R.id.ll_personl_query_code)
        {
            Intent intent = new Intent(this, WebViewActivity.class);
            // QR code page URL comes from ServerConfig.
            intent.putExtra("url", ServerConfig.UserQrCodeUrl.get());
            startActivity(intent);
        }
        else if (vId == R.id.ll_delete_msg)
        {
            deleteMsg();
        }
        else if (vId == R.id.ll_personl_edite_phone)
        {
            String phoneUrl = ServerConfig.getEditPhoneUrl.get();
            // With no edit URL configured the tap does nothing; the WebViewActivity intent also
            // carries HIDE_THIRD_MENUS.
            if (phoneUrl != null)
            {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", phoneUrl);
                intent.putExtra(WebBrowseActivity.HIDE_THIRD_MENUS, true);
                startActivity(intent);
            }
        }
        else if (vId == R.id.iv_edit_phone_number)
        {
            // Same action as tapping the phone row itself.
            String phoneUrl = ServerConfig.getEditPhoneUrl.get();
            if (phoneUrl != null)
            {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", phoneUrl);
                intent.putExtra(WebBrowseActivity.HIDE_THIRD_MENUS, true);
                startActivity(intent);
            }
        }
        else if(vId == R.id.ll_change_msg)
        {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", ServerConfig.SetUserInformationUrl.get());
            intent.putExtra(WebBrowseActivity.HIDE_THIRD_MENUS, true);
            startActivity(intent);
        }
        else if (vId == R.id.image_user_p)
        {
            Intent intent = new Intent();
            // Opens the 640 head image file in the image viewer, with the class set against
            // Util.getActiveActivity().
            intent.setClass(Util.getActiveActivity(), BrowseImageActivity.class);
            intent.putExtra("path", ImageUtility.getHeadImagePath(ClientConfigDao.LastLogonContactId.get(), 640));
            startActivity(intent);
        }
    }

    // endregion

    // region Switch button event

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        int vViewId = buttonView.getId();

        if (vViewId == R.id.cb_shaky)
        {
            // Turning vibration on starts a device vibration and turning it off stops one, before
            // the choice is saved.
            if (isChecked)
                Util.DeviceShake();
            else
                Util.StopDeviceShake();
            ClientConfigDao.SetDeviceShake(isChecked);
        }
        else if (vViewId == R.id.cb_sound)
        {
            ClientConfigDao.SetIsRingTone(isChecked);
        }
        else if (vViewId == R.id.cb_speaker)
        {
            ClientConfigDao.SetIsReceiverMode(isChecked);
        }
    }

    // endregion

    // region Radio Group Event

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Stays -1 when checkedId matches none of the three buttons.
        int id = -1;

        if (checkedId == R.id.rb_mis1)
        {
            id = 0;
        }
        else if (checkedId == R.id.rb_mis2)
        {
            id = 1;
        }
        else if (checkedId == R.id.rb_mis3)
        {
            id = 2;
        }
        // Example: a saved index 1 checks rb_mis2 in initView, and that callback only sets bFirst;
        // a later tap on rb_mis3 saves 2 and plays tone 2 with the current sound setting.
        if (bFirst)
        {
            ClientConfigDao.RingTone.set(id);
            Util.PlayRingTone(id, ClientConfigDao.getIsRingTone());

        }
        else
            bFirst = true;
    }

    // endregion

    // region UI Event

    @Override
    public void EventReceived(Object sender, EventArgs e)
    {
        // Separate ifs matched by sender identity; both phone events rebuild the list.
        if (sender == UiEventManager.RefreshHeader)
        {
            refreshHead();
        }
        if (sender == UiEventManager.RefreshPersonalPhone)
        {
            refreshPhoneNumber();
        }
        if (sender == UiEventManager.PublicLogFinish)
        {
            refreshPhoneNumber();
        }
    }

    // endregion
}
