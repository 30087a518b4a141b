/*
 * Shows the followed group chats in a list. showList reads the server favorites and keeps entries
 * of type Chat; each one's conversation is added from the local database, or, when it is not
 * there, requested from the server with QueryConversation and appended later through a runnable
 * posted to the list view. While the view is pushed on a navigation controller it listens to
 * FavoriteGroupList and ConversationChanged and hands each event to BatchRefresh to rerun
 * showList. Tapping a row opens its conversation, except for the placeholder of an invalid one.
 */
package cn.rennevex.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rennevex.R;
import cn.rennevex.adapter.ServerFavoriteChatAdapter;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.NavigationView;
import cn.rennevex.control.SearchControlView;
import cn.rennevex.dao.ConversationDao;
import cn.rennevex.dao.FavoriteDao;
import cn.rennevex.event.EventArgs;
import cn.rennevex.event.IEventListener;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImConversation;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImSession;
import cn.rennevex.util.BatchRefresh;
import cn.rennevex.util.Util;

import im.CType;
import im.FavoriteInfo;
import im.MessageType;
import im.ParticipantInfo;
import im.QueryConversationRequest;
import im.QueryConversationResponse;
import im.ResponseType;
import im.TagType;

import java.util.ArrayList;
import java.util.List;

public class FavoriteGroupListView extends NavigationView implements IEventListener<EventArgs> {
    private ListView lvFavoriteListView;
    /**
     * Holds the result of the last SearchAll call.
     */
    private ArrayList<ImConversation> SearchAllList;
    private ArrayList<FavoriteInfo> favoriteListInfo;
    private ServerFavoriteChatAdapter adapter;
    /**
     * Rows backing the adapter; filled at once from the database and later by server replies,
     * which append through runnables posted to the list view.
     */
    private ArrayList<ImConversation> list = new ArrayList<ImConversation>();
    private SearchControlView mSearchView;

    /**
     * Only the context and leftPageType reach the parent; the other arguments are not read here.
     */
    public FavoriteGroupListView(NavigationController navigationController, int type, boolean leftPageType,
                                 ArrayList<ImConversation> conversations) {
        super(Util.getContext(), leftPageType);
        Init();
    }

    private void Init() {
        // Every text change in the search box calls Refresh.
        mSearchView = new SearchControlView(new SearchControlView.ISearchCallback() {
            @Override
            public void AfterTextChanged(String text) {
                Refresh();
            }
        });
        // The layout must be inflated before findViewById, and the list view must be found before
        // showList and onItemClick use it.
        addView(Inflate(R.layout.favorite_group_listview));
        lvFavoriteListView = (ListView) findViewById(R.id.lv_favorite_group);
        showList();
        onItemClick();
    }

    private void showList() {
        list.clear();
        // Only favorites of type Chat are shown; their content is used as the conversation id.
        favoriteListInfo = FavoriteDao.getServerFavorit();
        for (FavoriteInfo info : favoriteListInfo) {
            ImConversation conversation = null;
            if (info.getType() == TagType.Chat) {
                conversation = ConversationDao.QueryWithId(info.getContent());
                if (conversation != null) {
                    list.add(conversation);
                } else {
                    QueryConversationRequest request = new QueryConversationRequest();
                    request.conversationId = info.getContent();
                    // The request is serialized with 0 as its last argument, and the reply is
                    // handled in SendFinished.
                    ImManage.SerializeResult r = ImManage.Instance().SerializeRequest(MessageType.QueryConversation,
                            request, 0);
                    ImManage.Instance().getServerSession().Send(r, new ImSession.ISendCallback() {

                        @Override
                        public void SendFinished(ResponseType result, Object other) {
                            if (result == ResponseType.Success) {
                                QueryConversationResponse response = (QueryConversationResponse) other;
                                List<Long> users = new ArrayList<Long>();
                                String name = "";
                                // The participant at index 0 is left out of the name; indices 1
                                // onward are joined with commas, so A, B, C gives "B,C". An empty
                                // or null participant list returns without adding a row, and a
                                // non-empty title replaces the joined name.
                                if (response.getParticipants() != null && response.getParticipants().size() > 0) {
                                    for (int i = 0; i < response.getParticipants().size(); i++) {
                                        ParticipantInfo p = response.getParticipants().get(i);
                                        users.add(p.getId());
                                        if (i == 1) {
                                            name = p.getName();
                                        }
                                        if (i > 1) {
                                            name = name + "," + p.getName();
                                        }
                                    }
                                } else {
                                    return;
                                }
                                if (response.getTitle() != null && response.getTitle().length() > 0) {
                                    name = response.getTitle();
                                }
                                final ImConversation conversation = ImManage.Instance().GetConversationById(response.getConversationId(),
                                        users, name, response.getType());
                                lvFavoriteListView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Skips a conversation the list already holds, so repeated
                                        // replies do not add duplicate rows.
                                        if (!list.contains(conversation)) {
                                            list.add(conversation);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            } else {
                                // On failure a placeholder with an empty id, titled 该会话已失效, is
                                // added; onItemClick recognises it by that empty Id.
                                final ImConversation conversation = ImManage.Instance().GetConversationById("", null, "该会话已失效",
                                        CType.Group);
                                lvFavoriteListView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        list.add(conversation);
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }

        if (list == null) {
            return;
        }
        // The empty alert counts only the conversations found locally at this point, because
        // server replies are appended afterwards.
        adapter = new ServerFavoriteChatAdapter(list);
        lvFavoriteListView.setAdapter(adapter);
        if (list == null || list.size() <= 0) {
            Util.Alert("暂无关注的群聊", "");
        }
    }

    private void onItemClick() {
        lvFavoriteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                ImConversation conversation = list.get(position);
                // Rows with an empty id show an alert and open nothing.
                if (TextUtils.isEmpty(conversation.Id)) {
                    Util.Alert("该会话已失效", "操作提示", "删除关注", new Util.FinishDelegate() {
                        @Override
                        public void OnFinish(Util.FinishResult finishResult) {
                        }
                    });
                    return;
                }
                MessageView.Start(conversation.Id, conversation.UsersName, conversation.GetParticipants(),
                        MessageListView.GetMessageNavigation(), conversation.ConversationType);
            }
        });
    }

    @Override
    public void Refresh() {
        super.Refresh();
        // The search text is trimmed and partly rewritten: if it contains lv in either case, it is
        // lowercased and "lv" becomes "lü", so "LVx" gives "lüx"; otherwise the same is done for
        // nv. Empty text returns without searching.
        String word = mSearchView.getText().trim();
        if (word.contains("lv") || word.contains("LV")) {
            word = word.toLowerCase();
            word = word.replace("lv", "lü");
        } else if (word.contains("nv") || word.contains("NV")) {
            word = word.toLowerCase();
            word = word.replace("nv", "nü");
        }
        if (word.length() == 0) {
            return;
        }
        SearchAll(word);
    }

    private void SearchAll(String word) {
        // The filtered result is only stored in SearchAllList.
        SearchAllList = FavoriteDao.getContactsByFilter(word);
    }

    @Override
    protected void OnPush(NavigationController controller) {
        super.OnPush(controller);
        // Listeners are added on push and removed on pop, so events reach the view only while it
        // is on a navigation stack.
        initListener();
    }

    @Override
    protected void OnPop(NavigationController controller) {
        super.OnPop(controller);
        closeListener();
    }

    public void initListener() {
        UiEventManager.FavoriteGroupList.Add(this);
        UiEventManager.ConversationChanged.Add(this);
    }

    public void closeListener() {
        UiEventManager.FavoriteGroupList.Remove(this);
        UiEventManager.ConversationChanged.Remove(this);
    }

    @Override
    public void EventReceived(Object caller, EventArgs e) {
        // showList is passed to BatchRefresh under the key refreshFavoriteGroup with a 500 ms
        // timeout, not called directly for each event.
        BatchRefresh.PostRefreshTimeout("refreshFavoriteGroup", 500, new Runnable() {
            @Override
            public void run() {
                showList();
            }
        });

    }

}
