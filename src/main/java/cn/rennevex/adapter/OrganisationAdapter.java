/*
 * Filters the given departments, groups, contacts and favorite groups once, in the constructor,
 * into four lists. It then shows them as one list in that order. getTypeByPosition and
 * getObjectPosition turn a list position into a kind and an index within that kind, and getItem,
 * getView and the headings all rely on them. Contacts use their own row layout and the other three
 * kinds share another. Each bind sets a click listener that pushes a child organisation view,
 * opens a contact's detail or opens a favorite group's detail through the controller.
 */
package cn.rennevex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.rennevex.R;
import cn.rennevex.control.NavigationController;
import cn.rennevex.model.Contact;
import cn.rennevex.model.FavoriteGroup;
import cn.rennevex.model.Organization;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.util.IntentUtil;
import cn.rennevex.util.Util;
import cn.rennevex.view.FavoriteGroupDetail;
import cn.rennevex.view.OrganizationView;

/**
 * One flat list of departments, then groups, then contacts, then favorite groups, each kept only
 * when the filter occurs in its name or spellings (a null or empty filter keeps all). The first
 * row of each kind carries the kind's heading. A department or group row opens that organisation
 * in the controller; a contact row opens the contact; a favorite group row opens its detail.
 */
public class OrganisationAdapter extends BaseAdapter {
    /**
     * getValue gives each kind a fixed number, 0 to 3 in list order.
     */
    public enum ObjectType {
        Department(0), Group(1), Contact(2), FavoriteGroup(3);
        private final int value;

        ObjectType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Set by the owner for search results: contact rows then show their department. */
    public boolean isSearch = false;

    /**
     * Hold only the filtered entries. Filtering happens only in the constructor, so a new filter
     * needs a new adapter.
     */
    private final List<Organization> m_Departments = new ArrayList<>();
    private final List<Organization> m_Groups = new ArrayList<>();
    private final List<Contact> m_Contacts = new ArrayList<>();
    private final List<FavoriteGroup> m_FavoriteGroups = new ArrayList<>();
    private final NavigationController m_Controller;
    private final String m_ContactType;
    private final boolean m_IsCustomOrg;
    private int m_OrganizationId;

    public OrganisationAdapter(List<Organization> departments, List<Organization> groups, List<Contact> contacts,
                               List<FavoriteGroup> favoriteGroups, String filter, NavigationController controller,
                               String contactType, boolean isCustomOrg) {
        m_Controller = controller;
        m_ContactType = contactType;
        m_IsCustomOrg = isCustomOrg;
        // The filter is lower-cased once, and matches lower-cases each field, so matching ignores
        // case; a null filter becomes empty and keeps everything.
        String f = filter == null ? "" : filter.toLowerCase();
        if (departments != null)
            for (Organization o : departments)
                if (matches(f, o.getName(), o.getSimpleSpell(), o.getFullSpell()))
                    m_Departments.add(o);
        if (groups != null)
            for (Organization o : groups)
                if (matches(f, o.getName(), o.getSimpleSpell(), o.getFullSpell()))
                    m_Groups.add(o);
        if (contacts != null)
            for (Contact c : contacts)
                if (matches(f, c.getName(), c.getSimpleSpell(), c.getFullSpell()))
                    m_Contacts.add(c);
        if (favoriteGroups != null)
            for (FavoriteGroup g : favoriteGroups)
                if (matches(f, g.getName(), null, null))
                    m_FavoriteGroups.add(g);
    }

    static boolean matches(String filter, String name, String simple, String full) {
        // An empty filter keeps every entry, including ones with null names.
        if (filter.length() == 0)
            return true;
        // A substring of any one field is enough. Example: filter "wang" keeps an entry whose full
        // spell is "WangLei".
        return (name != null && name.toLowerCase().contains(filter))
                || (simple != null && simple.toLowerCase().contains(filter))
                || (full != null && full.toLowerCase().contains(filter));
    }

    /** The organisation whose members these are. */
    public void SetOrganization(int organizationId) {
        m_OrganizationId = organizationId;
    }

    public ObjectType getTypeByPosition(int position) {
        // Example with 2 departments, 3 groups and 4 contacts: positions 0-1 are departments, 2-4
        // groups, 5-8 contacts and 9 onward favorite groups. Any position past the contacts is
        // reported as a favorite group.
        if (position < m_Departments.size())
            return ObjectType.Department;
        position -= m_Departments.size();
        if (position < m_Groups.size())
            return ObjectType.Group;
        position -= m_Groups.size();
        if (position < m_Contacts.size())
            return ObjectType.Contact;
        return ObjectType.FavoriteGroup;
    }

    /** The index of position within its own kind's list. */
    int getObjectPosition(int position) {
        // Subtracts the sizes of the kinds before this one. Example from above: position 6 is
        // contact index 6-2-3 = 1.
        switch (getTypeByPosition(position)) {
            case Department:
                return position;
            case Group:
                return position - m_Departments.size();
            case Contact:
                return position - m_Departments.size() - m_Groups.size();
            default:
                return position - m_Departments.size() - m_Groups.size() - m_Contacts.size();
        }
    }

    @Override
    public int getCount() {
        return m_Departments.size() + m_Groups.size() + m_Contacts.size() + m_FavoriteGroups.size();
    }

    @Override
    public Object getItem(int position) {
        // The index within the kind is worked out first and then read from that kind's list.
        int i = getObjectPosition(position);
        switch (getTypeByPosition(position)) {
            case Department:
                return m_Departments.get(i);
            case Group:
                return m_Groups.get(i);
            case Contact:
                return m_Contacts.get(i);
            default:
                return m_FavoriteGroups.get(i);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Contact rows are kept apart from the others, so a recycled row always has the layout its
        // bind method looks up.
        return getTypeByPosition(position) == ObjectType.Contact ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ObjectType type = getTypeByPosition(position);
        LayoutInflater inflater = LayoutInflater.from(Util.getContext());
        View v;
        if (type == ObjectType.Contact) {
            // Inflated without a parent, so the root takes default layout parameters from the
            // list.
            v = convertView != null ? convertView : inflater.inflate(R.layout.listviewitem_contact, null);
            bindContact(v, (Contact) getItem(position));
        } else {
            v = convertView != null ? convertView : inflater.inflate(R.layout.listviewitem_organization, null);
            if (type == ObjectType.FavoriteGroup)
                bindFavoriteGroup(v, (FavoriteGroup) getItem(position));
            else
                bindOrganization(v, (Organization) getItem(position));
        }
        // Not every row layout need have a heading view, hence the null check.
        TextView heading = (TextView) v.findViewById(R.id.textview_grouptitle);
        if (heading != null) {
            // Index 0 within its kind marks the first row of that kind. Example from above:
            // position 2 is group 0 and shows "群组".
            if (getObjectPosition(position) == 0) {
                heading.setVisibility(View.VISIBLE);
                heading.setText(headingOf(type));
            } else {
                heading.setVisibility(View.GONE);
            }
        }
        return v;
    }

    static String headingOf(ObjectType type) {
        switch (type) {
            case Department:
                return "部门";
            case Group:
                return "群组";
            case Contact:
                return "人员";
            default:
                return "收藏组";
        }
    }

    private void bindOrganization(View v, final Organization ou) {
        ((TextView) v.findViewById(R.id.TextView_name)).setText(ou.getName());
        // Nonzero counts only, separated by one space. Example: 3 departments, 0 groups and 12
        // persons give "部门 3 人员 12", and all zeros give an empty line.
        StringBuilder sb = new StringBuilder();
        if (ou.getDepartmentCount() > 0)
            sb.append("部门 ").append(ou.getDepartmentCount());
        if (ou.getGroupCount() > 0)
            sb.append(sb.length() > 0 ? " " : "").append("群组 ").append(ou.getGroupCount());
        if (ou.getPersonCount() > 0)
            sb.append(sb.length() > 0 ? " " : "").append("人员 ").append(ou.getPersonCount());
        ((TextView) v.findViewById(R.id.textView_description)).setText(sb.toString());
        // The listener is set on every bind, so a recycled row never keeps the previous item's
        // action.
        container(v).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The child view gets the same contact type and custom-org flag and is titled with
                // the organisation's name.
                m_Controller.Push(new OrganizationView(ou.getId(), m_Controller, m_ContactType, m_IsCustomOrg), ou.getName());
            }
        });
    }

    private void bindFavoriteGroup(View v, final FavoriteGroup g) {
        ((TextView) v.findViewById(R.id.TextView_name)).setText(g.getName());
        ((TextView) v.findViewById(R.id.textView_description)).setText("");
        container(v).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FavoriteGroupDetail.ShowFavoriteGroupDetail(g, m_Controller, m_IsCustomOrg);
            }
        });
    }

    private void bindContact(View v, final Contact contact) {
        ((TextView) v.findViewById(R.id.TextView_name)).setText(contact.getName());
        ImageView avatar = (ImageView) v.findViewById(R.id.imageView_avaya);
        // Head image at size 64.
        ImageUtility.DisplayHeadImage(avatar, contact.getId(), 64);
        TextView signature = (TextView) v.findViewById(R.id.textView_contact_signature);
        if (signature != null) {
            // The department line appears only for search results and is emptied otherwise.
            signature.setVisibility(isSearch ? View.VISIBLE : View.GONE);
            signature.setText(isSearch ? contact.getOrganizationName() : "");
        }
        container(v).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The contact detail is opened by account, not by id.
                IntentUtil.startContactDetailView(contact.getAccount());
            }
        });
    }

    private static View container(View row) {
        // The row's list_container is the click target when the layout has one; otherwise the
        // whole row is.
        LinearLayout ll = (LinearLayout) row.findViewById(R.id.list_container);
        return ll != null ? ll : row;
    }
}
