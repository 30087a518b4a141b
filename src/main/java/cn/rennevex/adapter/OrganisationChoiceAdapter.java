/*
 * Builds one list of departments followed by contacts, each filtered once in the constructor by a
 * case-insensitive text match, and serves it to a list view. Each list position is mapped to a
 * section and to an index within that section. Row views come from the supplied choice view. The
 * adapter then shows a section title on the first row of each section and sets the row container's
 * background. The filter runs only in the constructor, so a new constraint needs a new adapter.
 */
package cn.rennevex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.control.CellPosition;
import cn.rennevex.model.Contact;
import cn.rennevex.model.FavoriteGroup;
import cn.rennevex.model.Organization;
import cn.rennevex.model.ServiceNumber;
import cn.rennevex.view.OrganizationChoiceView;

import java.util.ArrayList;

public class OrganisationChoiceAdapter extends BaseAdapter {

    /**
     * Supplies the department and contact row views, and getView calls it for every row.
     */
    private OrganizationChoiceView m_ChoiceView;

    public enum ObjectType {
        Department(0), Group(1), Contact(2), ServiceNumber(3);
        private final int value;

        private ObjectType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    ArrayList<Organization> m_DepartmentList;
    ArrayList<Organization> m_GroupList;
    ArrayList<Contact> m_ContactList;
    ArrayList<ServiceNumber> m_ServiceNumberList;

    /**
     * When true, SetItemBackground leaves the container background alone.
     */
    private boolean isShowLine=false;

    /**
     * The department and contact lists passed in are copied entry by entry into new lists, so
     * later changes to the caller's lists are not seen here.
     */
    public OrganisationChoiceAdapter(ArrayList<Organization> departmentList,ArrayList<Organization> groupList, ArrayList<Contact> contactList, ArrayList<FavoriteGroup> favoriteGroups, CharSequence constraint, OrganizationChoiceView choiceView) {

        m_ChoiceView=choiceView;

        // A null constraint is treated as empty, and an empty constraint keeps every department
        // and contact.
        if(constraint == null) constraint="";
        // Lowering the case once here lets every contains() check below compare two lower-cased
        // strings, so "SAL" matches a department named "Sales".
        constraint=constraint.toString().toLowerCase();

        m_DepartmentList = new ArrayList<>();

        for (Organization organization : departmentList) {
            // An entry is kept if the lower-cased constraint occurs in its lower-cased name, simple
            // spell or full spell.
            if(constraint.length() == 0 || organization.getName().toLowerCase().contains(constraint) || organization.getSimpleSpell().toLowerCase().contains(constraint) || organization.getFullSpell().toLowerCase().contains(constraint)){
                m_DepartmentList.add(organization);
            }
        }

        m_ContactList = new ArrayList<>();

        // Contacts are matched on the same three fields as departments.
        for (Contact contact : contactList) {
            if(constraint.length() == 0 || contact.getName().toLowerCase().contains(constraint) || contact.getSimpleSpell().toLowerCase().contains(constraint) || contact.getFullSpell().toLowerCase().contains(constraint)){
                m_ContactList.add(contact);
            }
        }
    }

    public void setIsShowLine(boolean isShowLine) {
        this.isShowLine = isShowLine;
    }

    /**
     * Returns 0 for department rows and 2 for contact rows, both below the count of 4 from
     * getViewTypeCount, so a recycled view is only reused within its own section.
     */
    @Override
    public int getItemViewType(int position)
    {
        return getTypeByPosition(position).getValue();
    }

    /**
     * Returns the filtered list itself, not a copy.
     */
    public ArrayList<Organization> GetDepartmentList() {return m_DepartmentList; }

    // Departments come first, followed by contacts
    public ObjectType getTypeByPosition(int position)
    {
        // With 3 departments, positions 0 to 2 are departments and position 3 onward are contacts.
        if(position < m_DepartmentList.size())
        {
            return ObjectType.Department;
        }
        return  ObjectType.Contact;
    }

    /**
     * Turns a list position into an index within its section: with 3 departments, position 4
     * becomes contact index 1.
     */
    int getObjectPosition(int position){
        return position < m_DepartmentList.size() ? position :position - m_DepartmentList.size();
    }

    @Override
    public int getViewTypeCount()
    {
        return 4;
    }

    @Override
    public int getCount() {
        return m_DepartmentList.size()  + m_ContactList.size();
    }

    @Override
    public Object getItem(int position) {
        ObjectType type = getTypeByPosition(position);
        switch (type)
        {
            case Department:
                return m_DepartmentList.get(getObjectPosition(position));
            case Contact:
                return m_ContactList.get(getObjectPosition(position));
            case ServiceNumber:
                return m_ServiceNumberList.get(getObjectPosition(position));
            default:
                return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ObjectType type = getTypeByPosition(position);

        LinearLayout linearLayout;
        int count = 0;

        switch (type)
        {
            case Department:
                 // The choice view receives the overall list position, not an index within the
                 // section.
                 convertView = m_ChoiceView.getOrganizationCheckView(position, convertView);
                // Only the last department row hides v_grouptitle_choice, and the other department
                // rows keep whatever visibility the choice view gave it.
                if(position == m_DepartmentList.size() - 1) {
                    convertView.findViewById(R.id.v_grouptitle_choice).setVisibility(View.GONE);
                }
                break;
            case Contact:
                // As for departments, the overall position is passed, so it still counts the
                // department rows before it.
                convertView = m_ChoiceView.getContactView(position, convertView);
                break;
            case ServiceNumber:
                break;
        }

        int typePosition = getObjectPosition(position);
        switch (type)
        {
            case Department:
                count = m_DepartmentList.size();
                // Each section uses a different container id, and that container is the view whose
                // background is set.
                linearLayout = (LinearLayout) convertView.findViewById(R.id.list_container_org_choice);
                break;
            case Contact:
                count = m_ContactList.size();
                linearLayout = (LinearLayout)  convertView.findViewById(R.id.list_container_choice);
                break;
            default:
                linearLayout = null;
                break;
        }

        SetItemBackground(convertView, type, typePosition, count, linearLayout);

        return convertView;
    }

    /**
     * Shows the title on a section's first or only row, labelled 部门 for departments and 人员 for
     * contacts. Other rows keep whatever title visibility their view already had.
     */
    private void SetItemBackground(View convertView, ObjectType type, int typePosition, int count, LinearLayout linearLayout){
        CellPosition cellBackground = GetPositionBackground(typePosition, count);

        TextView textView = (TextView) convertView.findViewById(R.id.textview_grouptitle_choice);

        if(cellBackground == CellPosition.First || cellBackground == CellPosition.Single)
        {
            textView.setVisibility(View.VISIBLE);

            switch (type)
            {
                case Department:
                    textView.setText("部门");
                    break;
                case Contact:
                    textView.setText("人员");
                    break;
            }
        }

        // With isShowLine set, the container keeps the background it already has.
        if(!isShowLine){
            SetBackground(linearLayout, cellBackground);
        }
    }

    /**
     * Classifies an index within a section of count rows. With count 4, index 0 is First, 3 is
     * Last, and 1 and 2 are Normal. A count of 1 returns Single before the index is checked.
     */
    CellPosition GetPositionBackground(int typePosition, int count)
    {
        if(count == 1) return CellPosition.Single;
        if(typePosition == 0) return CellPosition.First;
        if(typePosition == count - 1) return CellPosition.Last;
        return CellPosition.Normal;
    }

    private void SetBackground(LinearLayout linearLayout, CellPosition cellBackground){
        linearLayout.setBackgroundResource(R.drawable.layout_listitem_custom);
    }
}
