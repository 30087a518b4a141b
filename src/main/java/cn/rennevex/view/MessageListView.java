package cn.rennevex.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import cn.rennevex.adapter.ConversationAdapter;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.NavigationView;
import cn.rennevex.Main;
import cn.rennevex.control.PageView;
import cn.rennevex.dao.ConversationDao;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImConversation;
import cn.rennevex.im.ImManage;
import cn.rennevex.model.DraftInfo;
import cn.rennevex.util.Util;

import im.AppPage;
import im.CType;

/**
 * The chat tab: every conversation except the customer and service-number ones (which have views
 * of their own), each with its last message and unread count; a tap opens the conversation in
 * this tab's navigation. A warning bar shows while the IM server is not reached. The last view
 * built is the instance the rest of the app refreshes and pushes conversations onto; the drafts
 * typed into conversations are kept here by conversation id.
 */
public class MessageListView extends NavigationView {
    private static MessageListView g_Instance;
    private static final HashMap<String, DraftInfo> mDraftMap = new HashMap<>();

    static {
        // a message stored or removed, a conversation changed: the list and the tab's count follow
        UiEventManager.DbMessageChanged.Add((sender, e) -> RefreshMessages());
        UiEventManager.ConversationChanged.Add((sender, e) -> RefreshMessages());
    }

    private final AppPage m_Page;
    private final ListView m_ListView;
    private final TextView m_NetWarn;
    private ConversationAdapter m_Adapter;
    private int m_UnreadCount;

    public MessageListView(Context context, AppPage page) {
        super(context);
        m_Page = page;
        g_Instance = this;
        setOrientation(VERTICAL);
        m_NetWarn = new TextView(context);
        m_NetWarn.setText("网络连接不可用");
        m_NetWarn.setBackgroundColor(0xFFFFE0E0);
        m_NetWarn.setPadding(Util.getDipPx(12), Util.getDipPx(8), Util.getDipPx(12), Util.getDipPx(8));
        addView(m_NetWarn, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        m_ListView = new ListView(context);
        addView(m_ListView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImConversation c = m_Adapter.getItem(position);
                MessageView.Start(c.Id, null, c.GetParticipants(), getController(), c.ConversationType);
            }
        });
        updateNetWarnStatus();
        Refresh();
    }

    public static MessageListView getInstance() {
        return g_Instance;
    }

    /** The navigation of the chat tab, or null before the tab is built or pushed. */
    public static NavigationController GetMessageNavigation() {
        return g_Instance == null ? null : g_Instance.getController();
    }

    /** Rebuilds the list on the UI thread, if the tab exists. */
    public static void RefreshMessages() {
        Util.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (g_Instance != null)
                    g_Instance.Refresh();
            }
        });
    }

    public static void RefreshMessageList() {
        RefreshMessages();
    }

    public static DraftInfo getDraft(String conversationId) {
        return mDraftMap.get(conversationId);
    }

    public static void setDraft(String conversationId, DraftInfo draft) {
        mDraftMap.put(conversationId, draft);
    }

    public static HashMap<String, DraftInfo> getmDraftMap() {
        return mDraftMap;
    }

    public AppPage GetMessageListAppPage() {
        return m_Page;
    }

    /** The CType values listed here, as the quoted list ConversationDao.GetConversationsByType takes. */
    static String listedTypes() {
        StringBuilder sb = new StringBuilder();
        for (CType t : CType.values()) {
            if (t == CType.Customer || t == CType.ServiceNumber)
                continue;
            if (sb.length() > 0)
                sb.append(',');
            sb.append('\'').append(t.getValue()).append('\'');
        }
        return sb.toString();
    }

    /** The sum of the unread counts shown by the last Refresh. */
    public int GetUnReadCount() {
        return m_UnreadCount;
    }

    @Override
    public void Refresh() {
        List<ImConversation> conversations = ConversationDao.GetConversationsByType(listedTypes());
        int unread = 0;
        for (ImConversation c : conversations) {
            unread += c.UnReadCount;
            // an office tile that opens this conversation shows its count
            OfficeView.SetOfficeUnReadCount(c.Id, c.UnReadCount);
            c.LastMessage = ConversationDao.getLastMessage(c.Id);
        }
        m_UnreadCount = unread;
        // the chat tab's badge on Main
        if (Main.getInstance() != null)
            for (PageView tab : Main.getInstance().getPageViews())
                if (tab.getController() == getController())
                    tab.SetTipText(unread > 0 ? String.valueOf(unread) : "");
        if (m_Adapter == null) {
            m_Adapter = new ConversationAdapter(conversations);
            m_ListView.setAdapter(m_Adapter);
        } else {
            m_Adapter.setConversationList(conversations);
            m_Adapter.notifyDataSetChanged();
        }
    }

    /** Shows the warning bar unless the IM session is logged on. */
    public void updateNetWarnStatus() {
        boolean online = ImManage.Instance() != null && ImManage.Instance().isLogon();
        m_NetWarn.setVisibility(online ? View.GONE : View.VISIBLE);
    }
}
