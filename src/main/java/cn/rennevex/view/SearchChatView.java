/*
 * Provides a search screen for one conversation's chat history: a search box on top, a grid of
 * search categories, and a list of messages whose content matches the typed text. Each text change
 * toggles the category grid and calls Refresh, which queries ImMessageDao for this conversation
 * and rebuilds the list adapter, with GetCellView binding each row. Tapping a category or a result
 * pushes another view onto the navigation controller. The member, date and file options are told
 * apart by the numeric codes 1, 2 and 3 set in setSearchTypeData. The conversation given to the
 * constructor is shared state read by every search and every push.
 */
package cn.rennevex.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rennevex.R;
import cn.rennevex.activity.SearchChatFileActivity;
import cn.rennevex.adapter.ChatRecordSearchTypeAdapter;
import cn.rennevex.adapter.CommonTableAdapter;
import cn.rennevex.control.CellPosition;
import cn.rennevex.control.NavigationView;
import cn.rennevex.control.SearchControlView;
import cn.rennevex.dao.ImMessageDao;
import cn.rennevex.im.ImConversation;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImMessage;
import cn.rennevex.model.ChatRecordSearchType;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.util.Util;
import cn.rennevex.widget.recyclerview.adapter.RecyclerArrayAdapter;

import im.CType;
import im.NewsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面查找
 */
public class SearchChatView extends NavigationView {

    public static final String IMCONVERSATION_ID = "imconversation_id";

    private LinearLayout mView;

    private LinearLayout mLLSearchType;

    private RecyclerView mRecyclerView;

    private ChatRecordSearchTypeAdapter mSearchTypeAdapter;

    /**
     * Only set by the two-argument constructor; the date and file options ignore taps while it is
     * null.
     */
    private MessageView mMessageView;

    /**
     * True for multiple-participant, group and department conversations; decides whether the
     * member option is offered.
     */
    private boolean isFromGroup;

    ImConversation m_ImConversation;
    SearchControlView m_SearchView;
    ListView m_ChatListView;

    public SearchChatView(ImConversation imConversation) {
        super(Util.getContext());

        // The conversation and the group flag must both be in place before Init, because Init
        // builds the category list from isFromGroup.
        this.m_ImConversation = imConversation;
        if (imConversation.ConversationType == CType.Multiple || imConversation.ConversationType == CType.Group
                || imConversation.ConversationType == CType.Department) {
            isFromGroup = true;
        }

        Init();
    }

    /**
     * Runs the one-argument constructor first, so mMessageView is still null while Init runs; it
     * is read only later, when a category is tapped.
     */
    public SearchChatView(ImConversation conversation, MessageView msgView) {
        this(conversation);
        mMessageView = msgView;

    }

    private void Init() {

        mView = (LinearLayout) Inflate(R.layout.search_chat);
        addView(mView);

        // The RecyclerView must be looked up and given its layout manager before the adapter
        // attached to it is created.
        initRecyclerView();
        initSearchTypeAdapter();

        final View searchViewBg = findViewById(R.id.search_chat_content_bg);
        // Non-empty text hides the placeholder background and the category grid; clearing the text
        // shows the grid again but leaves the background hidden. Refresh reruns the search either
        // way.
        m_SearchView = new SearchControlView(new SearchControlView.ISearchCallback() {
            @Override
            public void AfterTextChanged(String s) {

                if (s.length() > 0) {
                    searchViewBg.setVisibility(View.GONE);
                    mLLSearchType.setVisibility(View.GONE);
                } else {
                    mLLSearchType.setVisibility(View.VISIBLE);
                }
                Refresh();
            }
        });
        // Index 0 puts the search box above the inflated content.
        mView.addView(m_SearchView,0);
        m_ChatListView = (ListView) findViewById(R.id.listView_search_chat);
    }

    private void initSearchTypeAdapter() {
        mSearchTypeAdapter = new ChatRecordSearchTypeAdapter(Util.getContext());
        mSearchTypeAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                // Closes the keyboard before navigating away.
                Util.hideSoftInputWindow(mView);

                ChatRecordSearchType type = mSearchTypeAdapter.getItem(position);
                int iType = type.getType();
                // Type 1 (group member) needs at least one participant to choose from; otherwise
                // the tap is ignored.
                if (iType == 1) {
                    if (m_ImConversation == null ||
                            m_ImConversation.GetParticipants() == null ||
                            m_ImConversation.GetParticipants().size() == 0) {
                        return;
                    }
                    goToChooseGroupMember();
                } else if (iType == 2) {
                    if (m_ImConversation == null || mMessageView == null) {
                        return;
                    }
                    // Date search only needs the conversation id, but it is still skipped when no
                    // MessageView was given.
                    ChatDateRecordView chatDateRecordView = new ChatDateRecordView(Util.getContext(), m_ImConversation.Id);
                    getController().Push(chatDateRecordView, "按日期查找");
                } else if (iType == 3) {
                    if (m_ImConversation == null || mMessageView == null) {
                        return;
                    }
                    // File search opens a separate activity instead of pushing a view, handing it
                    // the MessageView and the conversation id.
                    SearchChatFileActivity.startSearchChatFileActivity(Util.getContext(), mMessageView, m_ImConversation.Id);
                }

            }
        });
        mRecyclerView.setAdapter(mSearchTypeAdapter);
        // Filled once, at construction; the category list does not change afterwards.
        setSearchTypeData(isFromGroup);
    }

    private void goToChooseGroupMember() {
        // Lets the user pick a participant. The member record view receives the selected position,
        // not the id or the text.
        ChooseChatGroupMemberView groupMemView = new ChooseChatGroupMemberView(Util.getContext(), getController(), m_ImConversation.GetParticipants(), new ChooseChatGroupMemberView.IATCallback() {
            @Override
            public void OnSelected(String id, String text, int position) {

                GroupMemberChatRecordView groupMemberChatRecordView = new GroupMemberChatRecordView(Util.getContext(), m_ImConversation, position);
                getController().Push(groupMemberChatRecordView, "按群成员查找");

            }
        });
        getController().Push(groupMemView, "按群成员查找");
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        mLLSearchType = (LinearLayout) mView.findViewById(R.id.ll_search_content_type);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.erv_search_content_type);

        // With three columns, a group conversation shows its three options in one row and any
        // other conversation shows two.
        GridLayoutManager layoutManager = new GridLayoutManager(Util.getContext(), 3);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Group conversations get member, date and file options (codes 1, 2, 3); others get only date
     * and file. The codes must match the branches in the item click handler.
     */
    private void setSearchTypeData(boolean isgroupMember) {

        List<ChatRecordSearchType> types = new ArrayList<>();
        if (isgroupMember) {
            types.add(new ChatRecordSearchType("群成员", 1));
            types.add(new ChatRecordSearchType("日期", 2));
            types.add(new ChatRecordSearchType("文件", 3));
        } else {
            types.add(new ChatRecordSearchType("日期", 2));
            types.add(new ChatRecordSearchType("文件", 3));
        }
        mSearchTypeAdapter.addAll(types);
    }

    /**
     * With an empty query the list stays empty, so clearing the box also clears earlier results.
     * Each call builds a new adapter instead of updating the old one.
     */
    @Override
    public void Refresh() {
        List<ImMessage> list = new ArrayList<>();
        if (m_SearchView.getText().length()> 0) {
            list = ImMessageDao.QueryMessageByContent(m_ImConversation.Id, m_SearchView.getText().toString());
        }
        CommonTableAdapter<ImMessage> mAdapter = new CommonTableAdapter<ImMessage>(list, new CommonTableAdapter.IGetView<ImMessage>() {
            @Override
            public View getView(ImMessage message, CellPosition position, View contentView) {
                return GetCellView(message, contentView);
            }
        });
        m_ChatListView.setAdapter(mAdapter);
    }

    class CellViewHolder {
        public TextView nameView;
        public TextView timeView;
        public TextView contentView;
        public ImageView headView;
    }

    /**
     * Reuses a recycled row and its holder when one is given, otherwise inflates a row and stores
     * a new holder in its tag. Every field is rebound on each call because a recycled row still
     * shows the previous message.
     */
    private View GetCellView(ImMessage imMessage, View contentView) {
        View view;
        CellViewHolder holder;
        if (contentView == null) {
            holder = new CellViewHolder();
            view = Inflate(R.layout.listviewitem_search_chat, null);

            holder.nameView = (TextView) view.findViewById(R.id.textView_search_chat_name);
            holder.timeView = (TextView) view.findViewById(R.id.textView_search_chat_time);
            holder.contentView = (TextView) view.findViewById(R.id.textView_search_chat_msg);
            holder.headView = (ImageView) view.findViewById(R.id.avatar_iv);
            view.setTag(holder);
        } else {
            holder = (CellViewHolder) contentView.getTag();
            view = contentView;
        }
        holder.nameView.setText(imMessage.SenderName);
        holder.timeView.setText(Util.ShowDate(imMessage.SendTime));
        holder.contentView.setText(imMessage.DisplayText());
        // Clears any background left over on a recycled row.
        holder.contentView.setBackgroundResource(0);
        // Replaces the generic display text by media type: pictures show a fixed placeholder, news
        // shows the first article's title, and text and files keep DisplayText.
        switch (imMessage.DisplayMediaType()) {
            case Text:
                holder.contentView.setText(imMessage.DisplayText());
                break;
            case Picture:
                holder.contentView.setText("[图片]");
                break;
            case File:
                holder.contentView.setText(imMessage.DisplayText());
                break;
            case News:
                // The article data is deserialized from the message's FileName field; if that
                // gives null or no articles, the text set above stays.
                NewsInfo newsInfo = ImManage.DeSerializeObject(NewsInfo.class, imMessage.FileName);
                if (newsInfo != null && newsInfo.Articles.size() > 0) {
                    holder.contentView.setText(newsInfo.Articles.get(0).Title);
                }
                break;
            default:
                break;
        }

        ImageUtility.DisplayHeadImage(holder.headView, imMessage.Sender, 96);

        // A new listener is set on each bind, so a recycled row always opens the message it now
        // shows.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideSoftInputWindow(mView);

                // The count returned plus one is passed on; for example, a result of 4 gives the
                // detail view 5 together with the conversation id.
                int row = ImMessageDao.GetMessagesBeforeRow(m_ImConversation.Id, imMessage.RowId);

                MessageChatRecordDetailView detailView = new MessageChatRecordDetailView(row + 1, m_ImConversation.Id);
                getController().Push(detailView, "聊天记录");
            }
        });

        return view;
    }
}
