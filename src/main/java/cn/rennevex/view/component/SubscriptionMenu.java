/*
 * Builds the custom menu bar of a service-number conversation from a MenuConfig. setCustomMenu
 * hides the bar when there are no items. Otherwise it rebuilds the row with one equally weighted
 * view per top-level MenuItem and wires each one's click. An item with sub-items opens a PopMenus
 * popup at the clicked view. A leaf of type View opens its target in WebBrowseActivity, and a leaf
 * of type Button sends a CLICK event to the server for the logged-on user. Callers reach the
 * single instance through getInstance, and it holds the popup opened most recently.
 */
package cn.rennevex.view.component;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.activity.WebBrowseActivity;
import cn.rennevex.control.NavigationController;
import cn.rennevex.im.ImConversation;
import cn.rennevex.im.ImManage;
import cn.rennevex.util.Util;

import im.EventInfo;
import im.MenuConfig;
import im.MenuItem;
import im.MenuItemType;
import im.MessageType;
import im.SendEventRequest;

public class SubscriptionMenu
{
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static SubscriptionMenu g_Instance;
    /**
     * Replaced each time a submenu is opened, so only the latest popup is referenced.
     */
    private PopMenus popupWindow_custommenu;

    private SubscriptionMenu()
    {
    }

    public static SubscriptionMenu getInstance()
    {
        if (g_Instance == null)
            g_Instance = new SubscriptionMenu();
        return g_Instance;
    }

    /**
     * 设置自定义菜单
     */
    public void setCustomMenu(final NavigationController controller,
            final ImConversation conversation, MenuConfig config, View view)
    {
        // layout_customemenu is the outer container whose visibility is toggled, while
        // layout_custommenu below is the row that the item views go into.
        LinearLayout linearlayout_customemenu = (LinearLayout) view
                .findViewById(R.id.layout_customemenu);
        LinearLayout linearlayout_custommenu = (LinearLayout) view
                .findViewById(R.id.layout_custommenu);

        // A null or empty config hides the bar and returns before the row is cleared. The old
        // items stay in the row, hidden.
        if (config == null || config.items.size() <= 0)
        {
            linearlayout_customemenu.setVisibility(View.GONE);
            return;
        }

        linearlayout_customemenu.setVisibility(View.VISIBLE);

        // Clears the views from any earlier call, so rebuilding for another conversation does not
        // stack items.
        linearlayout_custommenu.removeAllViews();
        // Every item gets the same weight, so n items share the row equally. For example, three
        // items each take one third of its width.
        float itemWeight = 1f;

        for (int i = 0; i < config.items.size(); i++)
        {
            final MenuItem menuItem = config.items.get(i);
            // Inflated with a null parent, so the root's layout params are not applied. That is
            // why they are set explicitly on the next line.
            LinearLayout linearLayout = (LinearLayout) ((LayoutInflater) Util.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_custommenu, null);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,
                    itemWeight));
            final TextView textView = (TextView) linearLayout
                    .findViewById(R.id.tv_custommenu_name);
            textView.setText(menuItem.item.name);
            // An arrow on the right marks items that open a submenu. Other items get no drawable.
            if (menuItem.subMenu != null && menuItem.subMenu.size() > 0)
            {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_arrow_up_black, 0);
            }
            else
            {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            linearLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Any exception thrown during the click is printed and swallowed, so a failing
                    // item does nothing further.
                    try
                    {
                        if (menuItem.subMenu == null
                                || menuItem.subMenu.size() == 0)
                        {
                            // Leaf items of other types do nothing when clicked.
                            if (menuItem.type == MenuItemType.View)
                            {
                                Intent intent = new Intent(Util.getContext(),
                                        WebBrowseActivity.class);
                                // The item's target is handed to the browser under the "url"
                                // extra.
                                intent.putExtra("url", menuItem.item.getTarget());
                                Util.getContext().startActivity(intent);
                            }
                            else if (menuItem.type == MenuItemType.Button)
                            {
                                // The event request copies the conversation id, name, participants
                                // and type, and the logged-on contact's id and name. It carries a
                                // CLICK event with the item's target.
                                SendEventRequest request = new SendEventRequest();
                                request.conversation = conversation.Id;
                                request.conversationName = conversation.UsersName;
                                request.sender = Util.getLastLogonContact()
                                        .getId();
                                request.senderName = Util
                                        .getLastLogonContact().getName();
                                request.participants = conversation
                                        .GetParticipants();
                                request.SendTime = Util.DateNowToString();
                                request.Type = conversation.ConversationType;
                                request.Event = new EventInfo("CLICK",
                                        menuItem.item.target);

                                ImManage.SerializeResult sr = ImManage.Instance()
                                        .SerializeRequest(
                                                MessageType.SendEvent, request,
                                                0);
                                // Sent without a callback, so no response is handled.
                                ImManage.Instance().getServerSession()
                                        .Send(sr);
                            }
                        }
                        else
                        {
                            // A new popup is built on every click, from this item's sub-items and
                            // the current conversation.
                            popupWindow_custommenu = new PopMenus(
                                    controller, Util.getContext(),
                                    menuItem.subMenu, conversation);

                            popupWindow_custommenu.showAtLocation(v);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            linearlayout_custommenu.addView(linearLayout);
        }
    }
}
