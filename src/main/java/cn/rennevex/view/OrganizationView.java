/*
 * Shows a navigable list of an organization's sub-organizations and contacts, with a search box
 * above it and, for the inside organization, an optional tool header. Refresh chooses one of three
 * sources, and each one gets a freshly built OrganisationAdapter. The sources are the user's own
 * organizations (own mode, empty filter), the children and direct contacts of m_OrganisationId
 * (empty filter), or a contact search (non-empty filter). Typing posts a refresh worker through
 * BatchRefresh, which then calls Refresh on the UI thread. The title's detail button opens
 * OrganizationDetail for the current id.
 */
package cn.rennevex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.rennevex.R;
import cn.rennevex.adapter.OrganisationAdapter;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.NavigationView;
import cn.rennevex.control.SearchControlView;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.OrganizationDao;
import cn.rennevex.manager.SafeManager;
import cn.rennevex.model.Contact;
import cn.rennevex.model.Organization;
import cn.rennevex.util.BatchRefresh;
import cn.rennevex.util.ServerConfig;
import cn.rennevex.util.Util;

import java.util.ArrayList;

public class OrganizationView extends NavigationView {
    private NavigationController m_Controller;
    private int m_OrganisationId; // 根组织ID
    private boolean m_IsCustomOrg = false;

    SearchControlView m_SearchText;

    ListView m_ListView;
    View m_ToolView;
    View pageView;
    private boolean m_IsNeedTools = true;
    private String m_ContactType = "1";//联系人tab选中

    private boolean m_IsOwnOrganization; //自己所属部门
    private boolean m_IsOwnOrgCustom;

    /**
     * @param organisationId 部门首页是8000
     * @param parent
     */
    public OrganizationView(int organisationId, NavigationController parent) {
        // Customer-chat mode turns tools off before Init runs, because Init reads m_IsNeedTools to
        // decide whether to build the tool panel.
        super(Util.getContext());
        m_OrganisationId = organisationId;
        m_Controller = parent;
        if (Util.IsChatCustomer()) {
            //客服ID时，将屏蔽其他功能模块
            m_IsNeedTools = false;
        }
        Init();
    }

    /**
     * The contact type and custom flag are set before Init so the first Refresh inside Init
     * already uses them.
     */
    public OrganizationView(int organisationId, NavigationController parent, String contactType, boolean isCustomOrg) {
        super(Util.getContext());
        m_OrganisationId = organisationId;
        m_Controller = parent;
        m_IsCustomOrg = isCustomOrg;
        m_ContactType = contactType;
        Init();
    }

    /**
     * The layout-inflation constructor runs Init with no controller and m_OrganisationId at 0, so
     * no data loads until SetController is called.
     */
    public OrganizationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init();
    }

    /**
     * 顶级部门view
     *
     * @param parent
     * @param isCustomOrg
     */
    public OrganizationView(NavigationController parent, boolean isCustomOrg, boolean isOwnOrganization) {
        // Init runs before m_Controller is assigned, so its Refresh is skipped and the adapter is
        // built directly from the user's own organizations. m_OrganisationId stays 0 here, and
        // m_IsCustomOrg stays false while m_IsOwnOrgCustom holds the flag.
        super(Util.getContext());
        Init();
        m_Controller = parent;
        this.m_IsOwnOrganization = isOwnOrganization;
        this.m_IsOwnOrgCustom = isCustomOrg;
        ArrayList<Organization> list = OrganizationDao.getOrganizationsByOneSelf(isCustomOrg);
        ArrayList<Organization> groups = new ArrayList<Organization>();
        ArrayList<Contact> contacts = new ArrayList<Contact>();

        OrganisationAdapter adapter = new OrganisationAdapter(list, groups, contacts, null, "", m_Controller, m_ContactType, m_IsCustomOrg);
        adapter.SetOrganization(m_OrganisationId);
        m_ListView.setAdapter(adapter);
    }

    /**
     * Assigning a controller triggers a Refresh, which loads the data a controller-less
     * construction skipped.
     */
    public void SetController(NavigationController controller) {
        m_Controller = controller;
        this.Refresh();
    }

    private void Init() {
        // The search control is inserted at index 0 of the inflated layout so it sits above the
        // list.
        LinearLayout layout = (LinearLayout) Inflate(R.layout.main_organization);
        this.addView(layout);
        pageView = Inflate(R.layout.listviewitem_page);
        m_SearchText = new SearchControlView(new SearchControlView.ISearchCallback() {
            public void AfterTextChanged(String filter) {
                // The tool header is visible only with an empty filter, on the inside
                // organization, with tools enabled. Any search text hides it.
                if (m_ToolView != null) {
                    if (filter.length() == 0 && m_OrganisationId == Organization.INSIDE_ORGANIZATION && m_IsNeedTools)
                        m_ToolView.setVisibility(VISIBLE);
                    else
                        m_ToolView.setVisibility(GONE);
                }

                // The refresh is posted under the "OrganizationSearch" key with the value 200. It
                // is forwarded to the UI thread because Refresh replaces the list adapter.
                BatchRefresh.PostRefreshWorker("OrganizationSearch", 200, new Runnable() {
                    public void run() {
                        Util.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Refresh();
                            }
                        });
                    }
                });
            }
        });
        m_SearchText.SetHint(ServerConfig.EcmSearchOrganization.get());
        layout.addView(m_SearchText, 0);

        m_ListView = (ListView) this.findViewById(R.id.ListView_Organization);

        // The tool panel is added as a list header here, before any adapter is set. On older
        // Android versions addHeaderView must come before setAdapter.
        if (m_OrganisationId == Organization.INSIDE_ORGANIZATION && m_IsNeedTools) {
            initContactToolPanel();
        }
        if (m_Controller != null) {
            // 加载数据
            Refresh();
        }
    }

    /**
     * 刷新
     */
    public void Refresh() {
        // The filter is trimmed, so text made only of spaces counts as empty and shows the browse
        // view rather than a search.
        String filter = m_SearchText.getText();
        filter = filter.trim();

        if (filter.length() == 0 && m_IsOwnOrganization) {
            ArrayList<Organization> ownList = OrganizationDao.getOrganizationsByOneSelf(m_IsOwnOrgCustom);
            OrganisationAdapter ownAdapter = new OrganisationAdapter(ownList, new ArrayList<Organization>(), new ArrayList<Contact>(), null, "", m_Controller, m_ContactType, m_IsCustomOrg);
            ownAdapter.SetOrganization(m_OrganisationId);
            m_ListView.setAdapter(ownAdapter);
        } else if (filter.length() == 0) {
            ArrayList<Organization> allOrgaizations = OrganizationDao.getOrganizationsByParentId(m_OrganisationId, false, m_IsCustomOrg);
            ArrayList<Contact> contacts = ContactDao.getContactsByOrganizationId(m_OrganisationId, m_IsCustomOrg);

            ArrayList<Organization> list = SafeManager.getOrganizationsBySafeLevel(allOrgaizations);
            contacts = SafeManager.getContactBySafeLevel(contacts);
            ArrayList<String> allNumbers = new ArrayList<String>();
            ArrayList<Contact> tmpContacts = new ArrayList<Contact>();
            // Contacts are de-duplicated by account, keeping the first contact for each account.
            // For example, accounts a, b, a give a, b.
            for (Contact c : contacts) {
                if (allNumbers.contains(c.getAccount()))
                    continue;
                allNumbers.add(c.getAccount());
                tmpContacts.add(c);
            }
            contacts = tmpContacts;

            ArrayList<Organization> groups = new ArrayList<Organization>();
            OrganisationAdapter adapter = new OrganisationAdapter(list, groups, contacts, null, m_SearchText.getText(), m_Controller, m_ContactType, m_IsCustomOrg);
            adapter.SetOrganization(m_OrganisationId);
            m_ListView.setAdapter(adapter);
        } else {
            SearchAll(filter);
        }
    }

    private void initContactToolPanel() {

        View contactToolPanel = Inflate(R.layout.contact_block_list, null);
        m_ToolView = contactToolPanel.findViewById(R.id.layout_contact_function_block);
        // The inflated panel becomes the list header, while m_ToolView points only at its function
        // block so the search callback can hide that block.
        m_ListView.addHeaderView(contactToolPanel);

        contactToolPanel.findViewById(R.id.layout_contact_group).setOnClickListener(onToolClickListener);
        contactToolPanel.findViewById(R.id.layout_contact_discussion).setOnClickListener(onToolClickListener);
        contactToolPanel.findViewById(R.id.layout_contact_favorite).setOnClickListener(onToolClickListener);
        contactToolPanel.findViewById(R.id.layout_contact_dept).setOnClickListener(onToolClickListener);
    }

    View.OnClickListener onToolClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each tool pushes a new view onto the controller. The department tool pushes an
            // own-organization view with the custom flag false.
            if (v.getId() == R.id.layout_contact_group) {
                ContactGroupView contactGroupView = new ContactGroupView();
                m_Controller.Push(contactGroupView, "群组");
            } else if (v.getId() == R.id.layout_contact_discussion) {
                MessageListDiscussionView discussionView = new MessageListDiscussionView(m_Controller);
                m_Controller.Push(discussionView, "讨论组");
            } else if (v.getId() == R.id.layout_contact_favorite) {
                FavoriteGroupView panelView = new FavoriteGroupView(1, m_Controller);
                m_Controller.Push(panelView, "收藏组");
            } else if (v.getId() == R.id.layout_contact_dept) {
                OrganizationView org0 = new OrganizationView(m_Controller, false, true);
                m_Controller.Push(org0, "我的部门");
            }
        }
    };

    /**
     * The detail button is made visible only outside own-organization mode, but its listener is
     * attached in every case.
     */
    public void UpdateTitle(String title) {
        super.UpdateTitle(title);
        Button moreButton = (Button) this.findViewById(R.id.button_mm_title_right);
        moreButton.setText("详情");
        if (!this.m_IsOwnOrganization) {
            moreButton.setVisibility(View.VISIBLE);
        }

        moreButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Rapid double clicks are ignored. The organization is loaded fresh from the DAO
                // on each click.
                if (Util.IsFastDoubleClick()) {
                    return;
                }

                // 读取当前部门信息
                Organization organisation = OrganizationDao.getOrganizationById(m_OrganisationId);

                OrganizationDetail.ShowOrganizationDetail(organisation, false, m_Controller);
            }
        });
    }

    /**
     * Digit-only text is searched as a phone number, and anything else goes through the general
     * filter. For example, "138" searches numbers, while "li3" uses the filter.
     */
    private void SearchAll(final String filter) {
        ArrayList<Organization> allOrganizations = new ArrayList<Organization>();
        ArrayList<Contact> list;
        boolean isNumericString = filter.matches("^[0-9]*$");

        if (isNumericString) {
            list = ContactDao.getContactsByPhoneNumber(filter, m_ContactType, m_IsCustomOrg);
        } else {
            list = ContactDao.getContactsByFilter(filter, m_ContactType, m_IsCustomOrg);
        }

        list = SafeManager.getContactBySafeLevel(list);
        ArrayList<String> allNumbers = new ArrayList<String>();
        ArrayList<Contact> tmpContacts = new ArrayList<Contact>();
        // The search results get the same first-per-account de-duplication as the browse view.
        for (Contact c : list) {
            if (allNumbers.contains(c.getAccount()))
                continue;
            allNumbers.add(c.getAccount());
            tmpContacts.add(c);
        }
        list = tmpContacts;
        // The search adapter gets empty organization lists and a null filter, and isSearch is set
        // to true on it.
        OrganisationAdapter adapter = new OrganisationAdapter(new ArrayList<Organization>(), allOrganizations, list, null, null, m_Controller, m_ContactType, m_IsCustomOrg);
        adapter.isSearch = true;
        m_ListView.setAdapter(adapter);
    }
}
