/*
 * Shows the messages of one contact within a conversation, page by page, in a RecyclerView whose
 * adapter asks for more through a load-more listener. Construction counts the contact's messages
 * once and loads the first page. Each load-more callback then fetches the next slice by offset,
 * using mPageIndex as the number of pages already loaded. Tapping a message opens a detail view
 * positioned by how many conversation messages come before it.
 */
package cn.rennevex.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rennevex.R;
import cn.rennevex.adapter.GroupMemberChatRecordAdapter;
import cn.rennevex.control.NavigationView;
import cn.rennevex.dao.ImMessageDao;
import cn.rennevex.im.ImConversation;
import cn.rennevex.im.ImMessage;
import cn.rennevex.util.Util;
import cn.rennevex.widget.recyclerview.adapter.RecyclerArrayAdapter;
import cn.rennevex.widget.recyclerview.decoration.DividerDecoration;

import java.util.ArrayList;

public class GroupMemberChatRecordView extends NavigationView {

    private final ImConversation m_ImConversation;
    private View mView;
    private RecyclerView mRecyclerView;
    private GroupMemberChatRecordAdapter mAdapter;

    /**
     * Pages already loaded. It starts at 1 because init loads the first page through firstEntered,
     * outside nextPage.
     */
    private int mPageIndex = 1;
    private static final int PAGE_SIZE = 15;

    private int mTotalRecordCount;
    private int mContactId;

    /**
     * Load types passed to updatePage, one for the initial page and one for a load-more request.
     */
    private static final int FIRST_ENTERED = 301;
    private static final int NEXT_PAGE = 302;

    public GroupMemberChatRecordView(Context context, ImConversation imConversation, int contactId) {
        super(context);
        m_ImConversation = imConversation;
        mContactId = contactId;
        init();
    }

    private void init() {
        mView = Inflate(R.layout.view_group_member_chat_record);
        addView(mView);
        // The RecyclerView must be found before initAdapter, which sets the adapter on it.
        initRecyclerView();

        initAdapter();
        // The total must be known before the first page, since both firstEntered and nextPage
        // clamp their row counts to it.
        totalRecordCount();
        updatePage(FIRST_ENTERED);
    }

    private void initRecyclerView() {
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.rv_group_member_chat_record);
        LinearLayoutManager layoutManager = new LinearLayoutManager(Util.getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        int dividerColor = Util.getContext().getResources().getColor(R.color.main_divider_light);
        DividerDecoration itemDecoration = new DividerDecoration(dividerColor, Util.dip2px(Util.getContext(), 0.5f), 0, 0);
        itemDecoration.setDrawLastItem(true);
        mRecyclerView.addItemDecoration(itemDecoration);
    }

    private void initAdapter() {
        mAdapter = new GroupMemberChatRecordAdapter(Util.getContext());
        // No view is passed as the first argument; the listener requests the next page through
        // updatePage.
        mAdapter.setMore(null, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                updatePage(NEXT_PAGE);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                ImMessage imMessage = mAdapter.getItem(i);
                if (imMessage == null) {
                    return;
                }
                // Counts the conversation's messages before this one's RowId, and the detail view
                // gets that count plus one, so a message with 4 earlier messages passes 5.
                int pos = ImMessageDao.GetMessagesBeforeRow(m_ImConversation.Id, imMessage.RowId);
                MessageChatRecordDetailView detailView = new MessageChatRecordDetailView(pos + 1, m_ImConversation.Id);
                getController().Push(detailView, "聊天记录");
            }
        });
    }

    private void updatePage(int loadType) {
        switch (loadType) {
            case FIRST_ENTERED:
                ArrayList<ImMessage> imMessages = firstEntered();
                // A null or empty page adds nothing, leaving the adapter's list as it was.
                if (imMessages != null && imMessages.size() > 0) {
                    mAdapter.addAll(imMessages);
                }
                break;
            case NEXT_PAGE:
                ArrayList<ImMessage> nextPageImMessages = nextPage();
                if (nextPageImMessages != null && nextPageImMessages.size() > 0) {
                    mAdapter.addAll(nextPageImMessages);
                }
                break;
        }
    }

    private ArrayList<ImMessage> firstEntered() {
        // Takes at most one page: a total of 8 asks for 8 rows from offset 0, and a total of 40
        // asks for 15.
        int count = mTotalRecordCount > PAGE_SIZE ? PAGE_SIZE : mTotalRecordCount;
        return ImMessageDao.GetMessagesByContactAccount(count, 0, m_ImConversation.Id, mContactId);
    }

    private ArrayList<ImMessage> nextPage() {
        ArrayList<ImMessage> nextPageImMessages = new ArrayList<ImMessage>();
        // Tracing a total of 40, the first call reads 15 rows from offset 15 and sets mPageIndex
        // to 2. The second reads the remaining 10 from offset 30 and sets it to 3. The third finds
        // 40 - 45 negative and returns an empty list.
        if ((mTotalRecordCount - mPageIndex * PAGE_SIZE) > 0) {
            int index = mPageIndex * PAGE_SIZE;
            int count = mTotalRecordCount - index >= PAGE_SIZE ? PAGE_SIZE : (mTotalRecordCount - index);
            ++mPageIndex;
            nextPageImMessages = ImMessageDao.GetMessagesByContactAccount(count, index, m_ImConversation.Id, mContactId);
        }
        return nextPageImMessages;
    }

    private void totalRecordCount() {
        // The conversation's full message count serves as the row limit, so the query returns
        // every message of this contact in the conversation. Its size becomes the total, and a
        // null result counts as 0.
        int conversationCount = ImMessageDao.GetMessagesCount(m_ImConversation.Id);
        ArrayList<ImMessage> contactMessages = ImMessageDao.GetMessagesByContactAccount(conversationCount, 0, m_ImConversation.Id, mContactId);
        mTotalRecordCount = contactMessages != null ? contactMessages.size() : 0;
    }

}
