/*
 * Turns a list of ImConversation into list rows. Each row shows the title, the last message's text
 * and time, an unread badge and an avatar. The title falls back from display name to title to user
 * name. The avatar depends on the conversation type: a fixed image for service numbers, the other
 * participant's head image for one-to-one chats, and a composite group image with a fixed fallback
 * otherwise. Rows are recycled through convertView, so every field is set again on each bind.
 */
package cn.rennevex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import cn.rennevex.R;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.im.ImConversation;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.util.Util;

import im.CType;

/**
 * The rows of a conversation list: who it is with, the last message and its time, and the unread
 * count (hidden at 0, "99+" above 99).
 */
public class ConversationAdapter extends BaseAdapter {
    /**
     * setConversationList only swaps this reference; the list redraws after the owner calls
     * notifyDataSetChanged.
     */
    private List<ImConversation> m_Conversations;
    private boolean m_IsServiceNumberList;

    public ConversationAdapter(List<ImConversation> conversations) {
        m_Conversations = conversations;
    }

    public void setConversationList(List<ImConversation> conversations) {
        m_Conversations = conversations;
    }

    /** In the service-number list every row gets the service-number avatar. */
    public void setServiceNumberMessageListView(boolean isServiceNumberList) {
        m_IsServiceNumberList = isServiceNumberList;
    }

    /** The badge text for an unread count: empty for none, "99+" for more than 99. */
    static String unreadText(int count) {
        // Example: 0 or a negative count gives "", 5 gives "5", 100 gives "99+".
        if (count <= 0)
            return "";
        return count > 99 ? "99+" : String.valueOf(count);
    }

    @Override
    public int getCount() {
        return m_Conversations.size();
    }

    @Override
    public ImConversation getItem(int position) {
        return m_Conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null)
            view = LayoutInflater.from(Util.getContext()).inflate(R.layout.ui_conversation_item, parent, false);
        ImConversation c = m_Conversations.get(position);

        TextView name = (TextView) view.findViewById(R.id.ui_conversation_name);
        // An empty DisplayName counts as missing, but an empty Title does not, so UsersName is
        // used only when Title is null.
        String title = c.DisplayName != null && c.DisplayName.length() > 0 ? c.DisplayName
                : (c.Title != null ? c.Title : c.UsersName);
        name.setText(title);

        TextView text = (TextView) view.findViewById(R.id.ui_conversation_text);
        TextView time = (TextView) view.findViewById(R.id.ui_conversation_time);
        if (c.LastMessage != null) {
            text.setText(c.LastMessage.DisplayText());
            // Formatted as month-day hour:minute in the default locale; a message with no send
            // time shows an empty time.
            time.setText(c.LastMessage.SendTime == null ? ""
                    : new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(c.LastMessage.SendTime));
        } else {
            text.setText("");
            time.setText("");
        }

        TextView unread = (TextView) view.findViewById(R.id.ui_conversation_unread);
        String badge = unreadText(c.UnReadCount);
        unread.setText(badge);
        // The badge is hidden when unreadText returns empty, so a recycled row never shows an old
        // count.
        unread.setVisibility(badge.length() == 0 ? View.GONE : View.VISIBLE);

        ImageView avatar = (ImageView) view.findViewById(R.id.ui_conversation_avatar);
        // The service-number list flag overrides the conversation's own type.
        if (m_IsServiceNumberList || c.ConversationType == CType.ServiceNumber) {
            avatar.setImageResource(R.drawable.ecm_default_group_avatar);
        } else if (c.ConversationType == CType.Single || c.ConversationType == CType.Customer) {
            // Draws the head image of each participant other than the logged-on contact, so with
            // several others the last one drawn stays. The id is narrowed to int for the image
            // call.
            long myId = ClientConfigDao.LastLogonContactId.get();
            for (Long user : c.GetParticipants())
                if (user.longValue() != myId)
                    ImageUtility.DisplayHeadImage(avatar, user.intValue(), 96);
        } else if (!ImageUtility.DisplayHeadImage(avatar, c.Id, c.GetParticipants())) {
            avatar.setImageResource(R.drawable.ecm_default_group_avatar);
        }
        return view;
    }
}
