/*
 * Shows the conversations of one stored type as a tappable list and tracks their total unread
 * count. Create inflates the message layout and wires two list handlers: a tap opens the
 * conversation through MessageView on the supplied controller, and a long press offers a single
 * delete action. Refresh reloads the conversations, sums their unread counts into m_CustomCount
 * and installs a new adapter. Both handlers read rows from whichever adapter Refresh installed
 * last, so Refresh must run before the list is used.
 */
package cn.rennevex.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.rennevex.R;
import cn.rennevex.adapter.ConversationAdapter;
import cn.rennevex.control.NavigationController;
import cn.rennevex.dao.ConversationDao;
import cn.rennevex.dao.ImMessageDao;
import cn.rennevex.event.EventArgs;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImConversation;
import cn.rennevex.util.Util;

import java.util.List;

public class CustomerChatsView extends LinearLayout {
    ListView m_Conversations;
    ConversationAdapter m_ConversationAdapter;
    NavigationController m_Controller;
    /**
     * Sum of unread counts from the latest Refresh; zero until the first one.
     */
    private int m_CustomCount = 0;

    public CustomerChatsView(NavigationController controller) {
        super(Util.getContext());
        this.m_Controller = controller;
        Create();
    }

    public CustomerChatsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void Create() {
        View view = LayoutInflater.from(Util.getContext()).inflate(R.layout.main_message, null);
        // Added with MATCH_PARENT on both axes, so the inflated layout fills this container.
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        m_Conversations = (ListView) findViewById(R.id.listView_Message);
        m_Conversations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                ImConversation conversation = m_ConversationAdapter.getItem(position);
                // A null title is passed; the conversation's own id, participants and type are
                // used as they are.
                MessageView.Start(conversation.Id, null, conversation.GetParticipants(), m_Controller, conversation.ConversationType);
            }
        });
        m_Conversations.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
                final ImConversation conversation = m_ConversationAdapter.getItem(position);
                String[] pluginItems = {"删除该会话"};
                AlertDialog.Builder builder = new AlertDialog.Builder(Util.getContext());
                builder.setTitle("操作");
                builder.setItems(pluginItems, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes every message in the conversation, then reloads this list and
                        // fires ConversationChanged so listening views can update too.
                        ImMessageDao.DeleteConversationAllMessages(conversation.Id);
                        Refresh();
                        UiEventManager.ConversationChanged.Fire(EventArgs.Empty);
                    }
                });
                builder.create().show();
                // Returning true consumes the long press, so the item click does not fire as well.
                return true;
            }
        });
    }

    public int GetCustomerUnRead() {
        return m_CustomCount;
    }

    public void Refresh() {
        m_CustomCount = 0;
        // The type goes to the DAO as the string '11' with its quotes included.
        List<ImConversation> conversations = ConversationDao.GetConversationsByType("'11'");
        for (ImConversation conversation : conversations) {
            // For example, unread counts 2, 0 and 5 give 7.
            m_CustomCount += conversation.UnReadCount;
        }
        m_ConversationAdapter = new ConversationAdapter(conversations);
        m_Conversations.setAdapter(m_ConversationAdapter);
    }
}
