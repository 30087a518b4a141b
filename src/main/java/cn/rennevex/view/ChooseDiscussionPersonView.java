/*
 * Lets the user pick one discussion member, or a contact found by search, then hands the chosen
 * name to IATCallback and pops itself. Init puts the search box above the inflated list and calls
 * Refresh, which runs again after each search-text change. Each Refresh builds a new adapter from
 * either the search results or the participant ID list.
 */
package cn.rennevex.view;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rennevex.R;
import cn.rennevex.adapter.ChooseDiscussionPersonAdapter;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.NavigationView;
import cn.rennevex.control.SearchControlView;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.model.Contact;
import cn.rennevex.netdisk.view.DividerItemDecoration;
import cn.rennevex.util.ServerConfig;
import cn.rennevex.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 选择讨论组人员view
 */
public class ChooseDiscussionPersonView extends NavigationView {

    ChooseDiscussionPersonAdapter m_adapter;
    NavigationController m_controller;

    ChooseDiscussionPersonView m_chooseView;

    RecyclerView m_ListView;

    SearchControlView m_SearchView;  // 搜索
    List<Long> m_Participants = new ArrayList<Long>();  //  讨论组成员

    private IATCallback callback;

    public ChooseDiscussionPersonView(NavigationController controller, List<Long> m_Participants, IATCallback callback) {
        // Uses the application context from Util instead of a caller's context.
        super(Util.getContext());
        this.callback = callback;
        m_controller = controller;
        this.m_Participants = m_Participants;
        Init();
    }

    @Override
    public void UpdateTitle(String title) {
        super.UpdateTitle(title);
    }

    private View Init() {
        LinearLayout layout = (LinearLayout) Inflate(R.layout.list_discussion_person_choice);

        addView(layout);

        m_SearchView = new SearchControlView(new SearchControlView.ISearchCallback() {
            @Override
            public void AfterTextChanged(String text) {
                Refresh();
            }
        });
        m_SearchView.SetHint(ServerConfig.EcmSearchOrganization.get());

        layout.addView(m_SearchView, 0);

        Refresh();

        return layout;
    }

    @Override
    public void Refresh() {
        super.Refresh();

        // The list setup repeats on each Refresh. The divider is only added while the list has no
        // decorations, so repeated calls do not stack dividers.
        m_ListView = (RecyclerView) findViewById(R.id.ListView_Disussion_person);

        m_ListView.setLayoutManager(new LinearLayoutManager(getContext()));
        m_ListView.setItemAnimator(new DefaultItemAnimator());
        if (m_ListView.getItemDecorationCount() == 0) {
            m_ListView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL_LIST));
        }

        String searchText = m_SearchView.getText().trim();
        if (searchText.length() > 0) {
            // Search passes the participant IDs along with the trimmed text.
            ArrayList<Contact> contacts = ContactDao.getContactsByFilter(searchText, "1", false, m_Participants);

            m_adapter = new ChooseDiscussionPersonAdapter(contacts);
        } else {
            // With a blank search, the adapter receives the raw participant IDs.
            m_adapter =  new ChooseDiscussionPersonAdapter(m_Participants);
        }

        m_adapter.setOnItemClickLitener(new ChooseDiscussionPersonAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position, String name) {
                // m_chooseView is first assigned here, on the first tap, so it stays null until
                // then.
                m_chooseView = ChooseDiscussionPersonView.this;
                if (m_chooseView.callback != null) {
                    m_chooseView.callback.OnSelected(name);
                }
                // A selection reports the contact's name and then closes this view.
                m_chooseView.Pop();
            }
        });

        m_ListView.setAdapter(m_adapter);
    }

    /**
     * 选择@人员后的回调
     */
    public interface IATCallback {
        public void OnSelected(String name);
    }
}
