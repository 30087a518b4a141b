/*
 * Shows the user's organization groups in a list under a search box, and opens a group chat when a
 * row is tapped. initView inflates the layout, inserts the search control at index 0 and calls
 * Refresh. Refresh lists the groups returned for the current user, or, when the trimmed search
 * text is non-empty, lists matching groups through SearchAll. Both paths build each row with
 * BuildCellView, which loads the group's members to draw an avatar and, on click, reloads them to
 * start the conversation. The list view reference is looked up only in the empty-filter branch, so
 * the first Refresh from initView needs an empty search box.
 */
package cn.rennevex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.adapter.CommonTableAdapter;
import cn.rennevex.control.CellPosition;
import cn.rennevex.control.NavigationView;
import cn.rennevex.control.SearchControlView;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.OrganizationDao;
import cn.rennevex.im.ImManage;
import cn.rennevex.model.Contact;
import cn.rennevex.model.Organization;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.util.Util;

import im.CType;

import java.util.ArrayList;
import java.util.List;

public class ContactGroupView extends NavigationView {
    ListView m_GroupListView;
    SearchControlView m_SearchText;

    /**
     * Uses the app-wide context from Util rather than a caller's context, and builds the layout
     * straight away.
     */
    public ContactGroupView() {
        super(Util.getContext());
        initView();
    }

    public ContactGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View initView() {
        LinearLayout view = (LinearLayout) Inflate(R.layout.main_user_group);
        addView(view);
        // Every text change rebuilds the adapter from scratch by querying the DAO again, rather
        // than filtering the list already shown.
        m_SearchText = new SearchControlView(new SearchControlView.ISearchCallback() {
            @Override
            public void AfterTextChanged(String text) {
                Refresh();
            }
        });
        // Index 0 places the search box above the list that is already in the inflated layout.
        view.addView(m_SearchText, 0);
        Refresh();
        return view;
    }

    @Override
    public void Refresh() {
        // Whitespace-only input counts as empty, so typing only spaces shows the full group list
        // again.
        String filter = m_SearchText.getText().trim();
        if (filter.length() == 0) {
            m_GroupListView = (ListView) findViewById(R.id.listView_contact_groups);
            ArrayList<Organization> groups = OrganizationDao.getOrganizationsByOneSelf(true);
            // A fresh row is built for every position and the recycled cellView is ignored, so
            // each bind re-queries that group's members.
            CommonTableAdapter adapter = new CommonTableAdapter<Organization>(groups, new CommonTableAdapter.IGetView<Organization>() {
                @Override
                public View getView(final Organization source, CellPosition position, View cellView) {
                    return BuildCellView(source);
                }
            });
            m_GroupListView.setAdapter(adapter);
        } else {
            SearchAll(filter);
        }
    }

    private void SearchAll(String filter) {
        ArrayList<Organization> groups = OrganizationDao.getOrganizationsGroupFilter(filter);
        CommonTableAdapter adapter = new CommonTableAdapter<Organization>(groups, new CommonTableAdapter.IGetView<Organization>() {
            @Override
            public View getView(final Organization source, CellPosition position, View cellView) {
                return BuildCellView(source);
            }
        });
        // Reuses the list view found by the last empty-filter Refresh.
        m_GroupListView.setAdapter(adapter);
    }

    private View BuildCellView(final Organization organization) {
        View view = Inflate(R.layout.listviewitem_contact_group, null);
        final TextView textView = (TextView) view.findViewById(R.id.textView_group_name);
        textView.setText(organization.getName());
        ArrayList<Contact> members = ContactDao.getContactsByOrganizationId(organization.getId());
        final List<Long> contactIds = new ArrayList<Long>();
        for (Contact member : members) {
            contactIds.add((long) member.getId());
        }
        ImageView imgHead = (ImageView) view.findViewById(R.id.imageView_group_avatar);
        // The key is the hex MD5 of "org_<id>", e.g. id 42 hashes "org_42". The click handler
        // derives the conversation id the same way, so for a group the avatar key and the
        // conversation id are equal.
        String id = Util.ToHexString(Util.Md5OfBuffer(String.format("org_%d", organization.getId()).getBytes()));
        // When DisplayHeadImage returns false, the static group icon is shown instead.
        if (!ImageUtility.DisplayHeadImage(imgHead, id, contactIds)) {
            imgHead.setImageResource(R.drawable.contact_group_icon);
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at tap time, not at build time, so a row built while offline still works
                // once the connection is back.
                if (!ImManage.Instance().isConnected()) {
                    Util.Alert("无法连接服务器", "操作提示");
                    return;
                }
                // Members are queried again on click, so the conversation starts with the
                // membership as it is at tap time, not as it was when the row was drawn.
                ArrayList<Contact> members = ContactDao.getContactsByOrganizationId(organization.getId());
                List<Long> contactIds = new ArrayList<Long>();
                for (Contact member : members) {
                    contactIds.add((long) member.getId());
                }
                String conversationId = Util.ToHexString(Util.Md5OfBuffer(String.format("org_%d", organization.getId()).getBytes()));
                // The conversation is pushed onto the message list's navigation, not onto this
                // view's own controller, with type Group.
                MessageView.Start(conversationId, organization.getName(), contactIds, MessageListView.GetMessageNavigation(), CType.Group);
            }
        });
        return view;
    }
}
