/*
 * Shows the account's devices as a collapsible section: a title row with an online/total count and
 * an expand arrow, above a list of device rows. Data comes from DeviceDao; Refresh asks it to
 * reload, and the view redraws in EventReceived when the DeviceChange event fires, removing itself
 * from that event on detach. Tapping a row opens a system conversation, and a long press opens a
 * menu that sends a DeviceControl request for that device to the server and reports the result in
 * an alert. The expanded or collapsed state is kept in ClientConfigDao.MyDevicesExpand.
 */
package cn.rennevex.view;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.adapter.CommonTableAdapter;
import cn.rennevex.adapter.DialogAdapter;
import cn.rennevex.control.CellPosition;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.DeviceDao;
import cn.rennevex.event.EventArgs;
import cn.rennevex.event.IEventListener;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImSession;
import cn.rennevex.util.Util;
import cn.rennevex.util.ViewUtil;

import im.CType;
import im.DeviceControlRequest;
import im.DeviceInfo;
import im.ImStatus;
import im.MessageType;
import im.ResponseType;
import im.SystemMessageType;

import java.util.ArrayList;
import java.util.List;

public class DevicesView extends LinearLayout implements IEventListener<EventArgs> {
    ListView m_ListDevicesView;
    LayoutInflater m_Inflater;
    TextView m_DeviceOnlineText;
    /**
     * Row adapter over DeviceDao's device list; EventReceived swaps in the latest list and redraws
     * it.
     */
    CommonTableAdapter<DeviceInfo> m_adapter;

    public DevicesView() {
        super(Util.getContext());
        initView();
    }

    public DevicesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        m_Inflater = LayoutInflater.from(Util.getContext());
        // Inflated with this view as parent but not attached (attachToRoot false), then added
        // explicitly.
        LinearLayout view = (LinearLayout) m_Inflater.inflate(R.layout.main_user_group, this, false);
        addView(view);

        LinearLayout titleContainer = view;
        titleContainer.setFocusable(false);
        // The title row is inserted at index 0 of the inflated container so it sits above the
        // device list.
        final View titleView = m_Inflater.inflate(R.layout.common_group_item_title, null);
        titleView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        titleContainer.addView(titleView, 0);//设置标题
        TextView title = (TextView) titleView.findViewById(R.id.textView_common_item_title);
        title.setText("我的设备");
        final ImageView imageDevice = (ImageView) titleView.findViewById(R.id.image_common_item_expand);

        m_DeviceOnlineText = (TextView) titleView.findViewById(R.id.textView_common_item_title_right);
        m_DeviceOnlineText.setVisibility(VISIBLE);
        // The count text is online/total; with 2 devices online out of 3 it reads "2/3".
        // EventReceived rewrites it the same way.
        m_DeviceOnlineText.setText(String.format("%s/%s", DeviceDao.instance().OnLine(), DeviceDao.instance().devices().size()));

        m_ListDevicesView = (ListView) findViewById(R.id.listView_contact_groups);
        // Restores the saved expanded state; the title click listener below flips it and stores
        // the new value.
        if (ClientConfigDao.MyDevicesExpand.get()) {
            imageDevice.setImageResource(R.drawable.unfolding);
            m_ListDevicesView.setVisibility(VISIBLE);
        } else {
            imageDevice.setImageResource(R.drawable.folding);
            m_ListDevicesView.setVisibility(GONE);
        }

        List<DeviceInfo> source = DeviceDao.instance().devices();
        m_adapter = new CommonTableAdapter<DeviceInfo>(source, new CommonTableAdapter.IGetView<DeviceInfo>() {
            @Override
            public View getView(DeviceInfo device, @SuppressWarnings("unused") CellPosition position, View convertView) {
                // A null device hides the divider line in the title row before the cell is built.
                if (device == null) {
                    titleView.findViewById(R.id.common_item_line).setVisibility(GONE);
                }
                return getCellView(device, convertView);
            }
        });
        m_ListDevicesView.setAdapter(m_adapter);
        m_ListDevicesView.setFocusable(false);
        // Repeated in EventReceived after each data change.
        ViewUtil.setListViewHeightBasedOnChildren(m_ListDevicesView);
        UiEventManager.DeviceChange.Add(this);//注册设备已改变事件
        //标题单击事件
        titleView.setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                        // The list's visibility is the toggle state: visible collapses and stores
                        // false, gone expands and stores true.
                        if (m_ListDevicesView.getVisibility() == VISIBLE) {
                            ClientConfigDao.MyDevicesExpand.set(false);
                            m_ListDevicesView.setVisibility(GONE);
                            imageDevice.setImageResource(R.drawable.folding);
                        } else {
                            ClientConfigDao.MyDevicesExpand.set(true);
                            m_ListDevicesView.setVisibility(VISIBLE);
                            imageDevice.setImageResource(R.drawable.unfolding);
                        }

                    }
                }
        );
    }

    /**
     * Builds or recycles a row: a new view gets a devicesHolder in its tag, a recycled convertView
     * reuses that holder, and then the label, icon, time and listeners are rebound for the given
     * device.
     */
    private View getCellView(DeviceInfo device, View convertView) {
        final devicesHolder holder;
        View view;
        if (convertView == null) {
            holder = new devicesHolder();
            view = m_Inflater.inflate(R.layout.listviewitem_device, null);
            holder.deviceIcon = (ImageView) view.findViewById(R.id.imageView_device);
            holder.deviceNameView = (TextView) view.findViewById(R.id.textView_device_name);
            holder.timeView = (TextView) view.findViewById(R.id.textView_device_time);
            holder.deviceName = "未知设备";
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (devicesHolder) view.getTag();
        }
        // iPad and iPhone share one label and icon pair, as do AndroidPad and Android. Each icon
        // has a plain form for any status other than OffLine and a _d form for OffLine.
        switch (device.type) {
            case PC:
                holder.deviceName = "PC";
                if (device.status != ImStatus.OffLine)
                    holder.deviceIcon.setImageResource(R.drawable.me_computer);
                else
                    holder.deviceIcon.setImageResource(R.drawable.me_computer_d);

                break;
            case iPad:
            case iPhone:
                holder.deviceName = "iPhone";
                if (device.status != ImStatus.OffLine)
                    holder.deviceIcon.setImageResource(R.drawable.me_iphone);
                else
                    holder.deviceIcon.setImageResource(R.drawable.me_iphone_d);
                break;
            case AndroidPad:
            case Android:
                holder.deviceName = "Android";
                if (device.status != ImStatus.OffLine)
                    holder.deviceIcon.setImageResource(R.drawable.me_android);
                else
                    holder.deviceIcon.setImageResource(R.drawable.me_android_d);
                break;

        }
        holder.deviceNameView.setText(holder.deviceName);
        // lastLogon is a string, parsed by Util.StringToDate and then formatted by Util.ShowDate
        // after the prefix.
        String time = "上次登录：" + Util.ShowDate(Util.StringToDate(device.lastLogon));
        holder.timeView.setText(time);
        //单击事件
        view.setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                        // The conversation id is generated from the last logon contact's id plus
                        // 1002, in that order, and opened as a CType.System message view.
                        List<Long> contactIds = new ArrayList<Long>();
                        long id = ClientConfigDao.LastLogonContactId.get();//最后登录的联系人ID
                        contactIds.add(id);
                        contactIds.add((long) 1002);
                        String cId = ImManage.Instance().GenerateConversationId(contactIds);//生成会话ID
                        String name = "通讯助手";
                        MessageView.Start(cId, name, contactIds, null, CType.System);
                    }
                }
        );
        //长单击事件
        view.setOnLongClickListener(
                new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        onCellOnLongClick(device);
                        return true;
                    }
                });
        return view;
    }


    /**
     * Lists the device actions in a dialog. The log-out entry appears only while the device is not
     * OffLine, so positions differ between online and offline devices.
     */
    private void onCellOnLongClick(final DeviceInfo device) {
        final Dialog dialog = new Dialog(Util.getContext(), R.style.dialog_no_title);
        View view = LayoutInflater.from(Util.getContext()).inflate(R.layout.dialog_message_cellview, null);
        ListView list = (ListView) view.findViewById(R.id.lv_message_celview);
        // Tapping outside closes the dialog without sending anything.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        final List<String> data = new ArrayList<String>();
        data.add("锁定");
        data.add("解锁");
        if (device.status != ImStatus.OffLine)
            data.add("注销");
        data.add("清除数据");
        data.add("删除记录");
        list.setAdapter(new DialogAdapter(getContext(), data));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                DeviceControlRequest deviceMessageRequest = new DeviceControlRequest();
                deviceMessageRequest.account = Util.getLastLogonContact().getAccount();//当前登录账户
                deviceMessageRequest.uid = device.uid;//设备uid
                int action = -1;
                // Actions are chosen by label text rather than by position because the optional
                // entry shifts positions; for an offline device position 2 is the data-erase
                // label, giving action 3 and EraseData.
                switch (data.get(position)) {
                    case "锁定":
                        action = 0;
                        break;
                    case "解锁":
                        action = 1;
                        break;
                    case "注销":
                        action = 2;
                        break;
                    case "清除数据":
                        action = 3;
                        break;
                    case "删除记录":
                        action = 4;
                        break;

                }
                switch (action) {
                    case 0:
                        //锁定机
                        deviceMessageRequest.type = SystemMessageType.LockClient;
                        break;
                    case 1:
                        //解锁机
                        deviceMessageRequest.type = SystemMessageType.UnlockClient;
                        break;
                    case 2:
                        //注销
                        deviceMessageRequest.type = SystemMessageType.Logout;
                        break;
                    case 3:
                        //清除数据
                        deviceMessageRequest.type = SystemMessageType.EraseData;
                        break;
                    case 4:
                        //删除记录
                        deviceMessageRequest.type=SystemMessageType.ServerDelete;
                        break;
                }
                // Serialized as a DeviceControl message carrying the account, device uid and type
                // set above.
                ImManage.SerializeResult result = ImManage.Instance().SerializeRequest(
                        MessageType.DeviceControl,deviceMessageRequest, 0);
                ImManage.Instance().getServerSession().Send(result, new ImSession.ISendCallback() {

                    @Override
                    public void SendFinished(ResponseType result, Object tag) {
                        if (result == ResponseType.Success) {
                            Util.Alert("操作成功","");

                        } else {
                            Util.Alert("操作失败","");
                        }
                    }
                });
                // The dialog closes as soon as the request is handed to Send; the outcome arrives
                // later through SendFinished as an alert.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    //刷新设备列表
    public void Refresh() {
        // Only asks DeviceDao to reload; the rows and count are redrawn in EventReceived, not
        // here.
        DeviceDao.instance().refresh();
    }

    /** Shown: listens again (a detach stopped it) and fetches the account's devices. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        UiEventManager.DeviceChange.Add(this);
        Refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //删除设备已改变事件
        UiEventManager.DeviceChange.Remove(this);
    }

    @Override
    public void EventReceived(Object sender, EventArgs args) {
        // Re-reads the device list and online count from DeviceDao on every event, then hands the
        // list to the adapter, notifies it and resizes the list view.
        List<DeviceInfo> list = DeviceDao.instance().devices();
        m_DeviceOnlineText.setText(String.format("%s/%s", DeviceDao.instance().OnLine(), list.size()));
        m_adapter.SetData(list);
        m_adapter.notifyDataSetChanged();
        ViewUtil.setListViewHeightBasedOnChildren(m_ListDevicesView);
    }

    //定义变量
    class devicesHolder {
        private ImageView deviceIcon;
        private TextView deviceNameView;
        private TextView timeView;
        /**
         * Label text for the row; it starts as the unknown-device text for a newly built row and
         * is overwritten by the type switch for the handled types.
         */
        private String deviceName;
    }

}
