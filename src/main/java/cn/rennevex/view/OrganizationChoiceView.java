/*
 * Provides a contact picker that walks an organization tree, one navigation view per department
 * level. A root view is built through a public constructor with the caller's callback, and tapping
 * a department row pushes a child view. Every child shares the root's m_Participants list, so
 * selections made at any depth add to one list. Each selection records the chain of organization
 * ids it was made under, and those chains drive the per-department "selected" badges. The title
 * button pops every level back to the root and passes the deduplicated account ids to the root's
 * callback.
 */
package cn.rennevex.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.adapter.OrganisationChoiceAdapter;
import cn.rennevex.control.NavigationView;
import cn.rennevex.control.SearchControlView;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.OrganizationDao;
import cn.rennevex.manager.SafeManager;
import cn.rennevex.model.Contact;
import cn.rennevex.model.Organization;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.util.ServerConfig;
import cn.rennevex.util.Util;
import cn.rennevex.view.component.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class OrganizationChoiceView extends NavigationView {
    private final int CONTACT_VIEW = 2000;

    private int m_OrganisationId;

    private int m_OwnOrganisationId;

    /**
     * True only for views built by a public constructor; the title button and RefreshParents stop
     * climbing m_Parent at the first view where this is set.
     */
    boolean m_IsRoot;

    OrganizationChoiceView m_Parent;

    /**
     * Contacts of the organization currently shown, or the search hits while a search is active;
     * select-all, deselect-all and the all-selected check work on this list.
     */
    ArrayList<Contact> m_DepartmentContacts;

    OrganisationChoiceAdapter m_Adapter;

    SearchControlView m_SearchView;

    boolean m_IsCustomOrg;

    /**
     * Clickable row that toggles between selecting and deselecting every contact in
     * m_DepartmentContacts; isDeSelectAll records which action the next click performs.
     */
    View m_IsChoiceAllOrNoView;

    CheckBox m_SelectAllCheckBox;
    String m_rightTitle;

    String m_SelectedContactMsg;

    boolean isDeSelectAll;
    /**
     * Account ids passed in as already chosen: their rows are shown checked and disabled, and
     * select-all/deselect-all skip them. Child views receive a copy of this list.
     */
    List<Long> m_OldParticipants = new ArrayList<Long>();

    private ISelectedCallback callback;

    // 已选择的人员列表
    List<SelectedAccount> m_Participants;

    boolean m_IsCellChanging;

    ListView m_ListView;

    public boolean isSearch;

    /**
     * Only the first public constructor sets this; every other view keeps "1" and passes it to the
     * search lookups.
     */
    private String m_ContactType = "1";

    /**
     * Starts a root view with an empty selection and stores the contact type used by searches.
     */
    public OrganizationChoiceView(int organizationId, String contactType,
                                  boolean isCustomOrg, ISelectedCallback callback) {
        super(Util.getContext());
        this.callback = callback;
        m_IsRoot = true;
        m_Participants = new ArrayList<OrganizationChoiceView.SelectedAccount>();
        m_OrganisationId = organizationId;
        m_DepartmentContacts = new ArrayList<Contact>();
        m_ContactType = contactType;
        m_IsCustomOrg = isCustomOrg;
        Init();
    }

    /**
     * Starts a root view with the given ids preselected; m_OrganisationId is set before the ids
     * are resolved, because resolving uses it as the fallback organization.
     */
    public OrganizationChoiceView(int OrgId, boolean isCustomOrg, List<Long> oldContats, ISelectedCallback callback) {
        super(Util.getContext());
        this.callback = callback;
        m_IsRoot = true;
        m_OrganisationId = OrgId;
        m_Participants = new ArrayList<SelectedAccount>();
        ResolveContactIdArrayToParticipants(oldContats);
        m_DepartmentContacts = new ArrayList<Contact>();
        m_IsCustomOrg = isCustomOrg;
        Init();
    }

    /**
     * Like the previous constructor, but also locks the perContact ids as already chosen and
     * replaces the title button text with rightTitle.
     */
    public OrganizationChoiceView(int OrgId, boolean isCustomOrg, List<Long> oldContats, String rightTitle, List<Long> perContact, ISelectedCallback callback) {
        super(Util.getContext());
        this.callback = callback;
        m_IsRoot = true;
        m_OrganisationId = OrgId;
        m_Participants = new ArrayList<SelectedAccount>();
        ResolveContactIdArrayToParticipants(oldContats);
        m_DepartmentContacts = new ArrayList<Contact>();
        m_OldParticipants.addAll(perContact);
        m_rightTitle = rightTitle;
        m_IsCustomOrg = isCustomOrg;
        Init();
    }

    /**
     * Child view pushed from a department row: m_IsRoot keeps its default false and callback stays
     * null, so only the root ever reports the result. Its department contacts are loaded here,
     * filtered by safe level, before Init.
     */
    private OrganizationChoiceView(Context context, int organizationId,
                                   boolean isCustomOrg, List<Long> perContactIds,
                                   OrganizationChoiceView parent, String rightTitle) {
        super(context);
        m_Parent = parent;
        m_Participants = parent.m_Participants;
        m_OrganisationId = organizationId;
        m_DepartmentContacts = SafeManager.getContactBySafeLevel(ContactDao.getContactsByOrganizationId(this.m_OrganisationId, isCustomOrg));
        m_OldParticipants.addAll(perContactIds);
        m_rightTitle = rightTitle;
        m_IsCustomOrg = isCustomOrg;
        Init();
    }

    /**
     * Turns preselected ids into SelectedAccount entries. When the contact belongs to at least one
     * organization, the first one is used and its ancestor chain is filled in. Otherwise the entry
     * keeps the view's organization id and an empty chain. Integer.parseInt throws if an id is
     * outside the int range.
     */
    private void ResolveContactIdArrayToParticipants(List<Long> contactIds) {
        for (Long id : contactIds) {
            SelectedAccount contact = new SelectedAccount(id, m_OrganisationId);
            ArrayList<Integer> ids = ContactDao.getOrganizationIdsByContactId(Integer.parseInt(id.toString()));
            if (ids.size() > 0) {
                contact.OrganizationId = ids.get(0);
                contact.AllOrganizations = GetParentByOrgId(Integer.parseInt(Long.valueOf(contact.OrganizationId).toString()));
            }
            m_Participants.add(contact);
        }
    }

    /**
     * Builds an organization chain from the DAO: parent ids in the order GetParents returns them,
     * skipping 0, then orgId itself. For example, parents 0, 1, 5 for org 9 give [1, 5, 9].
     */
    private ArrayList<Long> GetParentByOrgId(int orgId) {
        ArrayList<Long> parents = new ArrayList<Long>();
        for (Integer parentId : OrganizationDao.GetParents(orgId)) {
            if (parentId != 0) {
                parents.add((long) (int) parentId);
            }
        }
        parents.add((long) orgId);
        return parents;
    }

    /**
     * Must run after the constructor has set the organization id, custom flag and participants,
     * because the closing Refresh reads all of them.
     */
    private void Init() {
        // Kept so that clearing the search box can restore the department, since selecting a
        // search hit overwrites m_OrganisationId.
        m_OwnOrganisationId = m_OrganisationId;
        LinearLayout baseView = (LinearLayout) Inflate(R.layout.main_organization_choice);
        View orgView = baseView.findViewById(R.id.v_choice);
        orgView.setVisibility(View.VISIBLE);
        addView(baseView);
        m_SearchView = new SearchControlView(new SearchControlView.ISearchCallback() {
            @Override
            public void AfterTextChanged(String text) {
                if (text.length() == 0) {
                    // 搜索框清空时切换回本部门
                    m_OrganisationId = m_OwnOrganisationId;
                }
                Refresh();
            }
        });
        m_SearchView.SetHint(ServerConfig.EcmSearchOrganization.get());
        // Inserted at index 0 so the search box sits above the inflated list.
        baseView.addView(m_SearchView, 0);
        m_ListView = (ListView) findViewById(R.id.ListView_Organization);
        m_ListView.setDivider(null);
        m_ListView.setDividerHeight(0);
        m_IsChoiceAllOrNoView = findViewById(R.id.layout_contact_has_select);
        m_SelectAllCheckBox = (CheckBox) findViewById(R.id.checkbox_contact_choice);
        // When this string resource reads "true", the select-all row is hidden. Refresh also hides
        // the list itself in that case.
        if (getResources().getString(R.string.main_organization_view_hint_organization).equals("true")) {
            m_IsChoiceAllOrNoView.setVisibility(View.GONE);
        } else {
            m_IsChoiceAllOrNoView.setVisibility(View.VISIBLE);
        }
        // Only a child view has department contacts at this point; a root view starts with an
        // empty list that Refresh fills.
        if (m_DepartmentContacts.size() > 0) {
            if (getResources().getString(R.string.main_organization_view_hint_organization).equals("true")) {
                m_IsChoiceAllOrNoView.setVisibility(View.GONE);
            } else {
                m_IsChoiceAllOrNoView.setVisibility(View.VISIBLE);
            }
            m_SelectAllCheckBox.setChecked(false);
            isDeSelectAll = false;
        }
        m_IsChoiceAllOrNoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 全选
                if (!isDeSelectAll) {
                    // Adds every selectable contact of this level, then locks the checkbox in the
                    // "all" state so the next click removes them again.
                    AddDepartmentMembers();
                    m_SelectAllCheckBox.setChecked(true);
                    isDeSelectAll = true;
                } else {
                    // 全不选
                    RemoveDepartMembers();
                    m_SelectAllCheckBox.setChecked(false);
                    isDeSelectAll = false;
                }
            }
        });
        UpdateSelectCount();
        Refresh();
    }

    @Override
    public void Refresh() {
        // An empty or whitespace-only search box shows the department tree; any other text
        // switches to a contact search.
        String strSearch = m_SearchView.getText().trim();
        if (strSearch.length() == 0) {
            isSearch = false;
            // 获取当前部门的所有子部门
            ArrayList<Organization> subOrgs = OrganizationDao.getOrganizationsByParentId(m_OrganisationId, false, m_IsCustomOrg);
            // Both lists come from the same parent id, differing only in the boolean passed; only
            // subOrgs goes through the safe-level filter.
            ArrayList<Organization> topOrgs = OrganizationDao.getOrganizationsByParentId(m_OrganisationId, true, m_IsCustomOrg);
            ArrayList<Organization> subDepts = SafeManager.getOrganizationsBySafeLevel(subOrgs);
            // 获取当前部门的人员
            ArrayList<Contact> contacts = ContactDao.getContactsByOrganizationId(m_OrganisationId, m_IsCustomOrg);
            ArrayList<Object> ids = new ArrayList<Object>();
            ArrayList<Contact> unionContacts = new ArrayList<Contact>();
            // Keeps the first contact for each account, so a person listed more than once in this
            // organization shows up once. For example, accounts a, b, a give rows a, b.
            for (Contact contact : contacts) {
                if (ids.contains(contact.getAccount())) {
                    continue;
                }
                ids.add(contact.getAccount());
                unionContacts.add(contact);
            }
            // The safe-level filter runs first and the IM trust-level filter runs on its result.
            m_DepartmentContacts = SafeManager.getContactBySafeLevel(unionContacts);
            // 专用于IM信赖等级过滤
            m_DepartmentContacts = SafeManager.getContactByImLevel(m_DepartmentContacts);
            m_Adapter = new OrganisationChoiceAdapter(subDepts, topOrgs, m_DepartmentContacts, null, m_SearchView.getText(), this);
            // With no contacts at this level there is nothing to select, so the select-all row is
            // hidden.
            if (m_DepartmentContacts.size() == 0) {
                m_IsChoiceAllOrNoView.setVisibility(View.GONE);
            }
            m_Adapter.setIsShowLine(true);
            m_ListView.setAdapter(m_Adapter);
            if (getResources().getString(R.string.main_organization_view_hint_organization).equals("true")) {
                m_ListView.setVisibility(View.GONE);
                m_IsChoiceAllOrNoView.setVisibility(View.GONE);
            }
        } else {
            SearchAll(strSearch);
        }
        // Runs on both paths so the title count always matches m_Participants.
        UpdateSelectCount();
    }

    public void UpdateSelectCount() {
        // The count is the number of SelectedAccount entries, not distinct accounts. For example,
        // one person selected under two departments counts as 2.
        m_SelectedContactMsg = String.format("已选%d人", m_Participants.size());
        UpdateTitle(m_SelectedContactMsg);

    }

    private void SearchAll(String strSearch) {
        // A string made only of digits is treated as a phone number; anything else goes to the
        // general filter lookup.
        ArrayList<Contact> all = strSearch.matches("^[0-9]*$")? ContactDao.getContactsByPhoneNumber(strSearch, m_ContactType, m_IsCustomOrg)
                : ContactDao.getContactsByFilter(strSearch, m_ContactType, m_IsCustomOrg);
        ArrayList<Contact> contacts = SafeManager.getContactBySafeLevel(all);
        ArrayList<Object> ids = new ArrayList<Object>();
        ArrayList<Contact> unionContacts = new ArrayList<Contact>();
        // Unlike Refresh, the safe-level filter is applied before the duplicate-account removal.
        for (Contact contact : contacts) {
            if (ids.contains(contact.getAccount())) {
                continue;
            }
            ids.add(contact.getAccount());
            unionContacts.add(contact);
        }
        // 按照信赖等级过滤
        unionContacts = SafeManager.getContactByImLevel(unionContacts);
        m_DepartmentContacts = unionContacts;
        // Search results carry no departments, and isSearch makes the contact rows show each
        // person's organization name.
        m_Adapter = new OrganisationChoiceAdapter(new ArrayList<Organization>(), new ArrayList<Organization>(),
                unionContacts, null, null,this);
        isSearch = true;
        m_ListView.setAdapter(m_Adapter);
        m_ListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void UpdateTitle(String items) {
        super.UpdateTitle(items);
        Button button = (Button) findViewById(R.id.button_mm_title_right);

        if (m_rightTitle != null) {
            button.setText(m_rightTitle);
        }

        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                List<Long> result = new ArrayList<Long>();
                // Collapses entries for the same account made under different organizations into
                // one id, keeping first-seen order.
                for (SelectedAccount participant : m_Participants) {
                    if (!result.contains(participant.AccountId)) {
                        result.add(participant.AccountId);
                    }
                }
                OrganizationChoiceView currentView = OrganizationChoiceView.this;
                // 一直pop到根视图
                while (!currentView.m_IsRoot) {
                    currentView.Pop();
                    currentView = currentView.m_Parent;
                }
                currentView.Pop();
                if (currentView.callback != null) {
                    currentView.callback.OnSelected(result);
                }
            }
        });
    }

    /**
     * Binds a contact row for the adapter; recycled rows are reused, so the checkbox is reset to
     * unchecked and enabled before it is set from the current state.
     */
    public View getContactView(int position, View contentView) {
        final Contact contact = (Contact) m_Adapter.getItem(position);
        final Long contactId = (long) contact.getId();
        if (contentView == null) {
            contentView = Inflate(R.layout.listviewitem_contact_choice, null);
        }
        TextView title = (TextView) contentView.findViewById(R.id.textview_grouptitle_choice);
        title.setVisibility(View.GONE);
        RoundedImageView portraitView = (RoundedImageView) contentView.findViewById(R.id.imageView_avaya_choice);

        ImageUtility.DisplayHeadImage(portraitView, contact.getId(), 64);
        if (isSearch) {
            TextView deptTxt = (TextView) contentView.findViewById(R.id.textView_contact_signature);
            deptTxt.setVisibility(View.VISIBLE);
            deptTxt.setText(contact.getOrganizationName());
        }
        TextView textView = (TextView) contentView.findViewById(R.id.TextView_name_choice);
        textView.setText(contact.getName());
        final CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.checkbox_content_choice);
        LinearLayout line = (LinearLayout) contentView.findViewById(R.id.list_container_choice);
        checkBox.setChecked(false);
        checkBox.setEnabled(true);
        // Only an entry made under this view's current organization id counts as checked here.
        if (IsContactSelected(contactId)) {
            checkBox.setChecked(true);
        }

        // Preselected contacts always show checked and cannot be toggled; the click handler
        // returns early for a disabled checkbox.
        if (m_OldParticipants.contains(contactId)) {
            checkBox.setChecked(true);
            checkBox.setEnabled(false);
        }

        line.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox view = (CheckBox) v.findViewById(R.id.checkbox_content_choice);
                if (!view.isEnabled()) {
                    return;
                }
                m_IsCellChanging = true;
                if (view.isChecked()) {
                    view.setChecked(false);
                    if (IsContactSelected(contactId)) {
                        // Walks backwards so removing an item does not skip the next one. Every
                        // entry with this account id is removed, whatever organization it was
                        // selected under.
                        for (int i = m_Participants.size() - 1; i >= 0; i--) {
                            if (m_Participants.get(i).AccountId == contact.getId()) {
                                m_Participants.remove(i);
                            }
                        }
                    }
                }
                else {
                    view.setChecked(true);
                    // During a search the view's organization is switched to the contact's own
                    // organization, so the entry is recorded under that department. Clearing the
                    // search restores m_OwnOrganisationId.
                    if (m_SearchView.getText().trim().length() > 0) {
                        m_OrganisationId = ContactDao
                                .getOrgIdByContact(Integer.parseInt(contactId
                                        .toString()));
                    }
                    SelectedAccount c = new SelectedAccount(contactId, m_OrganisationId);
                    AddAllOrganizations(c);
                    m_Participants.add(c);
                }
                // 判断当前联系人所属部门是否全选
                ShowOrganizationSelectedAllOrNo();
                UpdateSelectCount();
                // Ancestor views are refreshed so their department badges include this change.
                RefreshParents();
                m_IsCellChanging = false;
            }
        });
        // Also runs on every bind, so the select-all checkbox follows the current selection as
        // rows appear.
        ShowOrganizationSelectedAllOrNo();
        return contentView;
    }

    /**
     * Sets the select-all checkbox to match whether every contact at this level is selected. With
     * nothing selected it returns and leaves the checkbox as it is. For example, 5 contacts with 5
     * selected checks it, and 5 with 3 clears it.
     */
    private void ShowOrganizationSelectedAllOrNo() {
        // 获取当前部门下的全部人员信息
        int contactsSize = m_DepartmentContacts.size();
        // 获取当前部门选中的人员
        int selectedContactSize = GetOrganizationCurrentSelectedContacts();
        if (selectedContactSize == 0) {
            return;
        }
        // 判断是否列表全选
        if (contactsSize == selectedContactSize) {
            isDeSelectAll = true;
            m_SelectAllCheckBox.setChecked(true);
        } else {
            isDeSelectAll = false;
            m_SelectAllCheckBox.setChecked(false);
        }
    }

    /**
     * Appends the organization of this view and of each ancestor up to the root. For example, root
     * 1, child 5, grandchild 9: a selection made in 9 gets [9, 5, 1], so badges in 1, 5 and 9 all
     * count it.
     */
    private void AddAllOrganizations(SelectedAccount contact) {
        OrganizationChoiceView current = OrganizationChoiceView.this;
        while (true) {
            contact.AllOrganizations.add((long) current.m_OrganisationId);
            if (current.m_IsRoot) {
                break;
            }
            current = current.m_Parent;
        }
    }

    /**
     * Binds a department row: the name, counts of sub-departments, groups and people, and a badge
     * with how many selected people fall under it.
     */
    public View getOrganizationCheckView(int position, View contentView) {
        final Organization organization = (Organization) m_Adapter.getItem(position);

        if (contentView == null) {
            contentView = Inflate(R.layout.listviewitem_organization_choice, null);

        }
        TextView title = (TextView) contentView.findViewById(R.id.textview_grouptitle_choice);
        title.setVisibility(View.GONE);
        TextView textView = (TextView) contentView.findViewById(R.id.TextView_name_choice);
        textView.setText(organization.getName());

        TextView textView2 = (TextView) contentView.findViewById(R.id.textView_description_choice);
        StringBuilder builder = new StringBuilder();

        TextView checkTextView = (TextView) contentView.findViewById(R.id.textView_has_contacts_choices);

        View lineView = contentView.findViewById(R.id.v_choice_line);
        lineView.setVisibility(View.VISIBLE);
        View grouptitle = contentView.findViewById(R.id.v_grouptitle_choice);
        // The group header appears only above the first row.
        if (position == 0) {
            grouptitle.setVisibility(View.VISIBLE);
        } else {
            grouptitle.setVisibility(View.GONE);
        }

        // Department and person counts appear only when Util.isShowDeptCounts allows it; the group
        // count always appears when positive. For example, 3 departments, 2 groups and 10 people
        // give "部门 3 群组 2 人员 10" with counts enabled and "群组 2" without.
        if (organization.getDepartmentCount() > 0) {
            // 根据配置决定是否显示数量
            if(Util.isShowDeptCounts()) {
                builder.append("部门 ");
                builder.append(organization.getDepartmentCount());
            }
        }

        // 增加群组节点
        if (organization.getGroupCount() > 0) {
            if (builder.length() > 0) {
                builder.append(" ");
            }
            builder.append("群组 ");
            builder.append(organization.getGroupCount());
        }

        // 根据配置决定是否显示数量
        if (organization.getPersonCount() > 0 && Util.isShowDeptCounts()) {
            if (builder.length() > 0) {
                builder.append(" ");
            }
            builder.append("人员 ");
            builder.append(organization.getPersonCount());
        }
        textView2.setText(builder.toString());
        LinearLayout line = (LinearLayout) contentView.findViewById(R.id.list_container_org_choice);
        line.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The child gets this view as its parent, which gives it the shared participants
                // list, the locked ids and the button title.
                OrganizationChoiceView view = new OrganizationChoiceView(Util.getContext(), organization.getId(), m_IsCustomOrg, m_OldParticipants, OrganizationChoiceView.this, m_rightTitle);
                getController().Push(view, m_SelectedContactMsg);
            }
        });
        // Cleared first because recycled rows may still hold another department's badge.
        checkTextView.setText("");
        int count = GetOrganizationSelectedContacts(organization.getId());
        if (count > 0) {
            checkTextView.setText(String.format("(已选%s人)", count));
        }
        return contentView;
    }

    /**
     * Counts participants whose organization chain contains orgId; the break counts each entry at
     * most once even if the id repeats in its chain.
     */
    private int GetOrganizationSelectedContacts(long orgId) {
        int selectedCount = 0;
        for (SelectedAccount participant : m_Participants) {
            for (long oid : participant.AllOrganizations) {
                if (oid == orgId) {
                    ++selectedCount;
                    break;
                }
            }
        }
        return selectedCount;
    }

    /**
     * Counts department contacts selected under this exact organization id. Selections of the same
     * people made under other departments are not counted.
     */
    private int GetOrganizationCurrentSelectedContacts() {
        int selectedCount = 0;
        for (SelectedAccount participant : m_Participants) {
            for (Contact ct : m_DepartmentContacts) {
                if (participant.AccountId == ct.getId()
                        && participant.OrganizationId == m_OrganisationId) {
                    ++selectedCount;
                }
            }
        }
        return selectedCount;
    }

    /**
     * Refreshes each ancestor in turn, nearest first, until the root is reached.
     */
    private void RefreshParents() {
        if (m_IsRoot) {
            return;
        }
        m_Parent.Refresh();
        m_Parent.RefreshParents();
    }

    /**
     * Adds each department contact not already locked or already selected under this organization,
     * giving it this view's organization chain.
     */
    private void AddDepartmentMembers() {
        for (Contact departmentContact : m_DepartmentContacts) {
            Long accountId = (long) departmentContact.getId();
            if (m_OldParticipants.contains(accountId)) {
                continue;
            }
            SelectedAccount selectedAccount = Find(accountId);
            if (selectedAccount != null) {
                continue;
            }
            SelectedAccount contact = new SelectedAccount(accountId, m_OrganisationId);
            AddAllOrganizations(contact);
            m_Participants.add(contact);
        }
        Refresh();
        RefreshParents();
    }

    /**
     * Removes only entries made under this organization; locked ids and selections from other
     * departments stay.
     */
    private void RemoveDepartMembers() {
        for (Contact departmentContact : m_DepartmentContacts) {
            Long accountId = (long) departmentContact.getId();
            if (m_OldParticipants.contains(accountId)) {
                continue;
            }
            SelectedAccount selectedAccount = Find(accountId);
            if (selectedAccount == null) {
                continue;
            }
            m_Participants.remove(selectedAccount);
        }
        Refresh();
        RefreshParents();
    }

    /**
     * Returns the first entry for this account under the current organization id, or null. The
     * Long is unboxed, so values are compared, not references.
     */
    private SelectedAccount Find(Long accountId) {
        for (SelectedAccount source : m_Participants) {
            if (source.AccountId == accountId
                    && source.OrganizationId == m_OrganisationId) {
                return source;
            }
        }
        return null;
    }

    boolean IsContactSelected(long id) {
        for (SelectedAccount s : OrganizationChoiceView.this.m_Participants) {
            if (s.AccountId == id && s.OrganizationId == m_OrganisationId) {
                return true;
            }
        }
        return false;
    }

    /**
     * One selection: the account, the organization it was chosen under, and that organization's
     * chain of ids used for the badge counts.
     */
    private static class SelectedAccount {
        SelectedAccount(long id, long organizationId) {
            AccountId = id;
            OrganizationId = organizationId;
        }

        long AccountId;

        long OrganizationId;

        ArrayList<Long> AllOrganizations = new ArrayList<Long>();
    }

    /**
     * Receives the distinct selected account ids when the title button is pressed on any level.
     */
    public interface ISelectedCallback {
        void OnSelected(List<Long> selectedList);
    }
}
