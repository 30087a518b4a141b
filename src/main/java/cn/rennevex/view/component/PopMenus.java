/*
 * Shows a list of sub-menu items in a PopupWindow above an anchor view and acts on the tapped
 * item. The constructor inflates the container and fills it through setSubMenu before the window
 * is created, so the rows exist before the first call to showAtLocation. The same item list sets
 * both the rows and, on API 24, the vertical offset. A tap on a View item opens a web page. A tap
 * on a Button item sends a CLICK event for the conversation. Any tap closes the popup.
 */
package cn.rennevex.view.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.activity.WebViewActivity;
import cn.rennevex.control.NavigationController;
import cn.rennevex.im.ImConversation;
import cn.rennevex.im.ImManage;
import cn.rennevex.util.Util;

import im.EventInfo;
import im.MenuItemType;
import im.MessageType;
import im.SendEventRequest;
import im.SubMenuItem;

import java.util.List;

public class PopMenus {

    private PopupWindow popupWindow;
    private android.content.Context context;
    private ImConversation mConversation;
    private View containerView;
    private LinearLayout listView;
    private NavigationController mController;

    /**
     * Read by setSubMenu to build one row per item and by showAtLocation, where its size picks the
     * API 24 offset.
     */
    private List<SubMenuItem> mSubMenus;

    public PopMenus(NavigationController controller, Context context, List<SubMenuItem> subMenus, ImConversation conversation) {
        this.context = context;
        this.mSubMenus = subMenus;
        mController = controller;
        this.mConversation = conversation;
        this.containerView = LayoutInflater.from(context).inflate(R.layout.popmenus, null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        containerView.setLayoutParams(params);
        listView = containerView.findViewById(R.id.layout_subcustommenu);

        // Exceptions while building rows are printed and swallowed, so the popup is still created,
        // possibly with fewer rows.
        try {
            setSubMenu(mController);
        } catch (Exception e) {
            e.printStackTrace();
        }
        listView.setBackgroundResource(R.color.black);
        listView.setFocusableInTouchMode(true);
        listView.setFocusable(true);


        popupWindow = new PopupWindow(containerView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    //显示popupWindow
    public void showAtLocation(View anchor) {

        popupWindow.setBackgroundDrawable(new ColorDrawable());
        //测量内容视图
        containerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Centres the popup on the anchor's horizontal middle, shifted 17 px left; an anchor at
        // x=100 with width 60 gives 100+30-17=113.
        int x=(int)anchor.getX()+anchor.getWidth()/2-17;

        // With BOTTOM gravity this is the distance from the screen bottom; an anchor height of 90
        // gives 90-30=60.
        int y=  (anchor.getHeight()-anchor.getHeight()/3);
        //Android 7.0 上按菜单项数修正弹出的纵向位置
        if(Build.VERSION.SDK_INT==24){
            if (mSubMenus.size() == 1) {
                int y1=Util.getScreenHeight(context);
                int y2=mSubMenus.size()*300;
                y  =y1-y2;
            } else if (mSubMenus.size() == 2) {
                int y1=Util.getScreenHeight(context);
                int y2=mSubMenus.size()*210;
                y=y1-y2;
            }else if(mSubMenus.size()==3){
                int y1=Util.getScreenHeight(context);
                int y2=mSubMenus.size()*182;
                y=y1-y2;
            }else if(mSubMenus.size()==4){
                int y1=Util.getScreenHeight(context);
                int y2=mSubMenus.size()*170;
                y=y1-y2;
            }else if(mSubMenus.size()==5){
                int y1=Util.getScreenHeight(context);
                int y2=mSubMenus.size()*160;
                y=y1-y2;
            }else if(mSubMenus.size()==6){
                int y1=Util.getScreenHeight(context);
                int y2=mSubMenus.size()*150;
                y=y1-y2;
            }
        }

        popupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, x, y);
        // These flags are set after the window is shown, so the update call below is needed to
        // apply them.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.update();



        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });
    }

    public void dismiss() {
        popupWindow.dismiss();
    }


    //设置子项菜单
    void setSubMenu(final NavigationController controller) {
        // Clears earlier rows so calling this again does not duplicate items.
        listView.removeAllViews();
        //逐项添加菜单视图
        for (int i = 0; i < mSubMenus.size(); i++) {
            final SubMenuItem subMenuItem = mSubMenus.get(i);
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.pomenu_menuitem, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            view.setLayoutParams(params);
            view.setFocusable(true);
            TextView textView = view.findViewById(R.id.pop_item_textView);
           final View line= view.findViewById(R.id.pop_item_line);
            // Hides the divider under the last row only, so separators appear only between items.
            if((i+1)==mSubMenus.size()){
                line.setVisibility(View.GONE);
            }
            textView.setText(subMenuItem.item.name);
            textView.setGravity(Gravity.CENTER);
            //给菜单项设置点击事件
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Types other than View and Button do nothing here except close the popup.
                    if (subMenuItem.type == MenuItemType.View) {
                        Intent intent=new Intent(Util.getContext(), WebViewActivity.class);
                        // The item's target is passed to WebViewActivity under the key "url".
                        intent.putExtra("url",subMenuItem.item.getTarget());
                        Util.getContext().startActivity(intent);
                    } else if (subMenuItem.type == MenuItemType.Button) {
                        // Builds the event from the current conversation and the last logged-on
                        // contact; the click target travels in the EventInfo.
                        SendEventRequest request = new SendEventRequest();
                        request.conversation = mConversation.Id;
                        request.conversationName = mConversation.UsersName;
                        request.sender = Util.getLastLogonContact().getId();
                        request.senderName = Util.getLastLogonContact().getName();
                        request.participants = mConversation.GetParticipants();
                        request.SendTime = Util.DateNowToString();
                        request.Type = mConversation.ConversationType;

                        request.Event = new EventInfo("CLICK", subMenuItem.item.target);

                        // The request is serialized with MessageType.SendEvent and sent on the
                        // server session; the result is not checked here.
                        ImManage.SerializeResult serializeResult = ImManage.Instance().SerializeRequest(MessageType.SendEvent, request, 0);
                        ImManage.Instance().getServerSession().Send(serializeResult);
                    }
                    // Closes the popup after every tap, whatever the item type.
                    dismiss();
                }
            });
            listView.addView(view);
        }

        listView.setVisibility(View.VISIBLE);
    }



}
