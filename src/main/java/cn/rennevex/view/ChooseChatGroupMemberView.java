/*
 * Lists a discussion group's members, or the contacts that match a search, in an alphabetical list
 * with sticky letter headers and a letter sidebar, and reports the tapped person through
 * IATCallback. Init inflates the layout, sets up the list, puts the search box on top, wires the
 * sidebar, then calls Refresh. Refresh runs at start and after each change to the search text. It
 * rebuilds row data with initGroupMemberList, creates a new adapter, feeds the adapter's sections
 * to the sidebar and swaps in a new sticky-header decoration. This class does not pop itself after
 * a selection.
 */
package cn.rennevex.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rennevex.R;
import cn.rennevex.adapter.ChooseChatGroupMemberAdapter;
import cn.rennevex.adapter.GroupMemberStickyHeaderAdapter;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.NavigationView;
import cn.rennevex.control.SearchControlView;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.model.ChooseChatGroupMemberInfo;
import cn.rennevex.model.Contact;
import cn.rennevex.netdisk.view.DividerItemDecoration;
import cn.rennevex.util.HanziToPinyin;
import cn.rennevex.util.ServerConfig;
import cn.rennevex.util.Util;
import cn.rennevex.widget.easyrecyclerviewsidebar.EasyRecyclerViewSidebar;
import cn.rennevex.widget.easyrecyclerviewsidebar.sections.EasyImageSection;
import cn.rennevex.widget.easyrecyclerviewsidebar.sections.EasySection;
import cn.rennevex.widget.recyclerview.decoration.StickyHeaderDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p/>
 * 选择讨论组人员view
 */
public class ChooseChatGroupMemberView extends NavigationView {

    ChooseChatGroupMemberAdapter mAdapter;
    NavigationController m_controller;

    /**
     * Self reference the item click listener uses to reach callback.
     */
    ChooseChatGroupMemberView m_chooseView;

    RecyclerView mRecyclerView;

    StickyHeaderDecoration lastDecoration;//悬浮分栏布局item
    SearchControlView m_SearchView;  // 搜索
    private EasyRecyclerViewSidebar mSectionSidebar;
    private TextView mTvDialog;
    /**
     * Member IDs. The constructor replaces this list with the caller's list, which is shown when
     * the search is blank and is also passed to the search query.
     */
    List<Long> m_Participants = new ArrayList<Long>();  //  讨论组成员

    private LinearLayout mLlChoosePersonLayout;

    private IATCallback callback;

    /**
     * Init runs last, so callback and participants are already set when the first Refresh reads
     * them.
     */
    public ChooseChatGroupMemberView(Context context, NavigationController controller , List<Long> participants, IATCallback callback) {
        super(context);
        this.callback = callback;
        m_controller = controller;
        m_chooseView = this;
        m_Participants = participants;
        Init();
    }

    @Override
    public void UpdateTitle(String title) {
        super.UpdateTitle(title);
    }

    private View Init() {

        mLlChoosePersonLayout = (LinearLayout) Inflate(R.layout.view_choose_chat_group_member);

        addView(mLlChoosePersonLayout);

        initRecyclerView();

        initSearchControlView();

        initSideBar();

        Refresh();

        return mLlChoosePersonLayout;
    }

    private void initRecyclerView() {
        // The lookup finds the list because the inflated layout was added to this view just
        // before.
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_disussion_person);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL_LIST));
    }

    private void initSearchControlView() {
        m_SearchView = new SearchControlView(new SearchControlView.ISearchCallback() {
            @Override
            public void AfterTextChanged(String text) {
                Refresh();
            }
        });
        m_SearchView.SetHint(ServerConfig.EcmSearchOrganization.get());
        // Index 0 places the search box above the list inside the inflated layout.
        mLlChoosePersonLayout.addView(m_SearchView, 0);
    }

    private void initSideBar() {
        mTvDialog = (TextView) findViewById(R.id.tv_dialog);
        mSectionSidebar = (EasyRecyclerViewSidebar) findViewById(R.id.section_sidebar);
        mSectionSidebar.setFloatView(mTvDialog);
        mSectionSidebar.setOnTouchSectionListener(new EasyRecyclerViewSidebar.OnTouchSectionListener() {
            @Override
            public void onTouchLetterSection(int position, EasySection section) {
                mTvDialog.setVisibility(View.VISIBLE);
                mTvDialog.setText(section.letter);

                // Touches made before any adapter exists only show the letter.
                if (mAdapter == null) {
                    return;
                }
                int scrollPosition = mAdapter.getPositionForSection(position);
                // A negative position means no row matches the section, so the list does not
                // scroll.
                if (scrollPosition >= 0) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(scrollPosition, 0);
                }
            }

            @Override
            public void onTouchImageSection(int position, EasyImageSection section) {

            }
        });
    }


    @Override
    public void Refresh() {
        ArrayList<ChooseChatGroupMemberInfo> recyclerViewData = null;
        ArrayList<Contact> contacts;

        // The trimmed search text picks the source. Non-blank text queries contacts by filter
        // together with m_Participants, while blank text loads each participant by ID.
        String searchText = m_SearchView.getText().trim();
        if (searchText.length() > 0) {
            // 搜索
            contacts = ContactDao.getContactsByFilter(searchText, "1", false, m_Participants);
            // The sidebar is hidden when the search returns null or nothing.
            mSectionSidebar.setVisibility(null == contacts || contacts.size() == 0 ? View.GONE : View.VISIBLE);
            // If the search returns null, the previous adapter and its headers are kept as they are.
            if (null != contacts) {
                recyclerViewData = initGroupMemberList(contacts);
                mAdapter = new ChooseChatGroupMemberAdapter(recyclerViewData);
            }
        } else {
            // 直接加载 讨论组成员
            mSectionSidebar.setVisibility(null == m_Participants || m_Participants.size() == 0 ? View.GONE : View.VISIBLE);
            if (null != m_Participants && m_Participants.size() >= 0) {
                contacts = new ArrayList<Contact>();

                for (Long participantId : m_Participants) {
                    // Each ID goes through its decimal string into an int, and an ID outside int
                    // range makes parseInt throw NumberFormatException.
                    Contact contact = ContactDao.getContact(Integer.parseInt(String.valueOf(participantId)));
                    // getContact's result is added as is; null entries are dropped later in
                    // initGroupMemberList.
                    contacts.add(contact);
                }
                recyclerViewData = initGroupMemberList(contacts);
                mAdapter = new ChooseChatGroupMemberAdapter(recyclerViewData);
            }
        }
        // Stops before any wiring when this call built no row data, for example a null search
        // result, so the list keeps what it showed.
        if (mAdapter == null || recyclerViewData == null) {
            return;
        }
        mAdapter.setOnItemClickLitener(new ChooseChatGroupMemberAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position, String name, String userId, int parentDeptId) {
                // The callback is optional, and a null callback makes a tap do nothing.
                if (m_chooseView.callback != null) {
                    m_chooseView.callback.OnSelected(name, userId, parentDeptId);
                }
            }
        });

        // The sidebar letters come from the adapter that was just built, so they match the rows
        // shown.
        mSectionSidebar.setSections(mAdapter.getSections());

        mRecyclerView.setAdapter(mAdapter);

        initStickyHeader(recyclerViewData);
    }


    private void initStickyHeader(ArrayList<ChooseChatGroupMemberInfo> members) {
        // Removes the previous sticky-header decoration first; otherwise each Refresh would add
        // one more on top of the old ones.
        if (lastDecoration != null) {
            mRecyclerView.removeItemDecoration(lastDecoration);
        }
        GroupMemberStickyHeaderAdapter groupMemberStickyHeaderAdapter =  new GroupMemberStickyHeaderAdapter(Util.getContext(), members);
        StickyHeaderDecoration decor = new StickyHeaderDecoration(groupMemberStickyHeaderAdapter);
        decor.setIncludeHeader(false);
        lastDecoration = decor;
        mRecyclerView.addItemDecoration(decor);
    }

    /**
     * Skips null contacts and replaces a null name with an empty string, which writes into the
     * Contact itself. It takes HanziToPinyin initials as the sort letter and sorts by
     * ChooseChatGroupMemberInfo's ordering. Rows whose letter is "#" then move to the end in their
     * sorted order, so a sorted [#x, A, B] becomes [A, B, #x].
     */
    private ArrayList<ChooseChatGroupMemberInfo> initGroupMemberList(ArrayList<Contact> data) {

        ArrayList<ChooseChatGroupMemberInfo> recyclerViewList = new ArrayList<>();

        final List<ChooseChatGroupMemberInfo> sourceDateList = new ArrayList<>();

        for (Contact contact : data) {
            if (null == contact) {
                continue;
            }
            ChooseChatGroupMemberInfo recyclerViewData = new ChooseChatGroupMemberInfo();
            recyclerViewData.setContact(contact);
            if (null == contact.getName()) {
                contact.setName("");
            }
            recyclerViewData.setSortLetter(HanziToPinyin.getInstance().getInitials(contact.getName()));
            sourceDateList.add(recyclerViewData);
        }

        List<ChooseChatGroupMemberInfo> sortKeyList = new ArrayList<>();
        Collections.sort(sourceDateList);

        for (int i = 0; i < sourceDateList.size(); i++) {    // 选取 sortLetter 是 # 的集合，放到列表末尾
            if ("#".equals(sourceDateList.get(i).getSortLetter())) {
                sortKeyList.add(sourceDateList.get(i));
            } else {
                recyclerViewList.add(sourceDateList.get(i));
            }
        }
        recyclerViewList.addAll(sortKeyList);

        return recyclerViewList;
    }


    /**
     * 选择@人员后的回调
     */
    public interface IATCallback {
        /**
         * Receives the name, user id and parent department id exactly as the adapter's item click
         * reports them.
         */
        public void OnSelected(String name, String userId, int parentId);
    }
}
