/*
 * Builds the customer tab, which has a header row that opens the full customer list, a category
 * header with an add button, and a list of customer favorite groups sized to show every row.
 * Refresh chooses between that layout and a no-record placeholder based on the safety-filtered
 * customer count. It reruns after delete and move actions and on every FavoriteChanged event.
 * Tapping a group resolves its favorites to contacts and pushes a CustomerFavoritesView, while
 * long-pressing opens a menu to delete, reorder or rename the group. The controller constructor
 * registers two event listeners, which stay attached until the owner calls OnPop.
 */
package cn.rennevex.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.adapter.CommonTableAdapter;
import cn.rennevex.adapter.DialogAdapter;
import cn.rennevex.control.CellPosition;
import cn.rennevex.control.NavigationController;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.FavoriteDao;
import cn.rennevex.dao.FavoriteGroupDao;
import cn.rennevex.dao.OrganizationDao;
import cn.rennevex.event.EventDelegate;
import cn.rennevex.event.IEventListener;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.manager.SafeManager;
import cn.rennevex.model.Contact;
import cn.rennevex.model.Favorite;
import cn.rennevex.model.FavoriteGroup;
import cn.rennevex.model.Organization;
import cn.rennevex.util.ServerConfig;
import cn.rennevex.util.Util;

import java.util.ArrayList;
import java.util.List;

public class CustomerGroupView extends LinearLayout implements IEventListener<cn.rennevex.event.EventArgs> {
    ListView m_FavoriteCustomerListView;
    /**
     * Rebuilt on every Refresh. The long-click and rename handlers read this field at the time
     * they run, so they act on the latest adapter.
     */
    CommonTableAdapter<FavoriteGroup> adapter;
    TextView m_CustomersCountView;
    LayoutInflater inflater;
    NavigationController m_Controller;
    /**
     * The inflated main layout is kept so that Refresh can detach it for the placeholder and
     * reattach it later.
     */
    View commonView;

    private PublicLog mPublicLog;

    public CustomerGroupView(NavigationController controller) {
        super(Util.getContext());
        m_Controller = controller;
        mPublicLog = new PublicLog();
        InitView();
        UiEventManager.PublicLogFinish.Add(mPublicLog);
        UiEventManager.FavoriteChanged.Add(this);
          
    }

    /**
     * Only initialises the LinearLayout: no child views are built and no listeners are registered.
     */
    public CustomerGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void InitView() {

        inflater = LayoutInflater.from(Util.getContext());
        commonView = inflater.inflate(R.layout.common_groups, null);
        addView(commonView);

        LinearLayout mainView = (LinearLayout) findViewById(R.id.view_common_group_main);

        // CustomerList
        View customerList = inflater.inflate(R.layout.common_group_title, null);
        TextView itemName = (TextView) customerList.findViewById(R.id.textView_common_group_title);
        // Titles come from ServerConfig.GetCustomerTabTitle() plus a fixed suffix, so the
        // configured tab name changes every label here.
        itemName.setText(String.format("%s列表", ServerConfig.GetCustomerTabTitle()));
        mainView.addView(customerList);
        // 查看所有客户列表--开始
        View customerSView = inflater.inflate(R.layout.listviewitem_common_group, null);

        TextView avatarView = (TextView) customerSView.findViewById(R.id.avatar_iv);
        avatarView.setBackgroundResource(R.color.title_color);

        itemName = (TextView) customerSView.findViewById(R.id.textView_name);
        itemName.setText(String.format("%s列表", ServerConfig.GetCustomerTabTitle()));

        customerSView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // With the flat-view setting, a plain customer list is pushed. Otherwise
                // OrganizationView opens at OUTSIDE_ORGANIZATION, titled with that organization's name.
                if (OrganizationDao.getOrgFlatView()) {
                    CustomersView customersView = new CustomersView();
                    m_Controller.Push(customersView, "发起消息");

                } else {
                    OrganizationView organizationView = new OrganizationView(Organization.OUTSIDE_ORGANIZATION, m_Controller, "3", true);
                    String title = OrganizationDao.getOrganizationById(Organization.OUTSIDE_ORGANIZATION).getName();
                    m_Controller.Push(organizationView, title);
                }

            }
        });
        // This row's count label, into which Refresh writes the customer total.
        m_CustomersCountView = (TextView) customerSView.findViewById(R.id.textView_count);
        mainView.addView(customerSView);
        // 查看所有客户列表--结束

        // 客户分类标签栏
        View v = inflater.inflate(R.layout.common_group_title, null);
        TextView customerGroup = (TextView) v.findViewById(R.id.textView_common_group_title);
        customerGroup.setText(String.format("%s分类", ServerConfig.GetCustomerTabTitle()));
        mainView.addView(v);
        // The add control sits inside the category header, and tapping it opens the add-group
        // screen for customer-type groups.
        View newCustomerGroup = v.findViewById(R.id.layout_common_group_new);
        View newCustomerGroupIcon = v.findViewById(R.id.image_common_group_new);
        newCustomerGroupIcon.setVisibility(View.VISIBLE);
        newCustomerGroup.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                FavoriteGroupManage.ShowAddGroup(m_Controller, String.format("新建%s组", ServerConfig.GetCustomerTabTitle()), FavoriteGroup.CUSTOMER_GROUP_TYPE);
            }
        });

        // customerFavoritesList
        m_FavoriteCustomerListView = (ListView) inflater.inflate(R.layout.common_group_listview, null);
        mainView.addView(m_FavoriteCustomerListView);
        
        // Refresh runs only after m_FavoriteCustomerListView and m_CustomersCountView are
        // assigned, because it writes to both of them.
        Refresh();
        
        m_FavoriteCustomerListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                FavoriteGroup favoriteGroup = (FavoriteGroup) adapter.getItem(position);
                OnItemLongClick(favoriteGroup);
                return true;
            }
        });

    }

    /**
     * Builds a borderless dialog that lists six actions for one group; tapping outside the dialog
     * cancels it.
     */
    private void OnItemLongClick(final FavoriteGroup favoriteGroup) {
        final Dialog dlg = new Dialog(Util.getContext(), R.style.dialog_no_title);
        LayoutInflater inflater = LayoutInflater.from(Util.getContext());
        // 获取自定义Dialog布局中的控件
        View dlgView = inflater.inflate(R.layout.dialog_message_cellview, null);
        ListView listView = (ListView) dlgView.findViewById(R.id.lv_message_celview);

        dlg.setCanceledOnTouchOutside(true);

        dlg.setContentView(dlgView);

        // The id is captured once and every action below works through it, while renaming also
        // updates the passed group object.
        final int groupId = favoriteGroup.getId();

        List<String> moveList = new ArrayList<String>();

        moveList.add("删除分类");
        moveList.add("移到最前");
        moveList.add("向上移动");
        moveList.add("向下移动");
        moveList.add("移到最后");
        moveList.add("重新命名");

        DialogAdapter cvadapter = new DialogAdapter(getContext(), moveList);
        listView.setAdapter(cvadapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // 默认分组不允许删除
                        if (groupId == 2) {
                            Util.Alert(String.format("默认%s组不允许移除", ServerConfig.GetCustomerTabTitle()), "");
                        } else {
                            // The group is deleted at once, and the Refresh after the switch
                            // removes its row.
                            FavoriteGroupDao.delete(groupId);
                        }
                        break;
                    case 1:
                        // Menu positions 1 to 4 pass codes 0 to 3 to Move, in menu order: to the
                        // top, up one, down one, to the bottom. For example, choosing the third
                        // entry (up one) sends code 1.
                        FavoriteGroupDao.Move(groupId, 0, FavoriteGroup.CUSTOMER_GROUP_TYPE);
                        break;
                    case 2:
                        FavoriteGroupDao.Move(groupId, 1, FavoriteGroup.CUSTOMER_GROUP_TYPE);
                        break;
                    case 3:
                        FavoriteGroupDao.Move(groupId, 2, FavoriteGroup.CUSTOMER_GROUP_TYPE);
                        break;
                    case 4:
                        FavoriteGroupDao.Move(groupId, 3, FavoriteGroup.CUSTOMER_GROUP_TYPE);
                        break;
                    case 5:
                        // Renaming opens a second dialog, prefilled with the current name, and
                        // closes the action menu at once.
                        AlertDialog.Builder builder = new AlertDialog.Builder(Util.getContext());
                        builder.setTitle("群组名称");

                        final EditText editText = new EditText(Util.getContext());
                        builder.setView(editText);
                        editText.setText(favoriteGroup.getName());
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String name = editText.getText().toString();
                                // The new name is saved and also set on the in-memory group, and
                                // only notifyDataSetChanged runs, so the row text changes without
                                // reloading the groups.
                                FavoriteGroupDao.UpdateFavoriteGroupName(groupId, name);
                                favoriteGroup.setName(name);
                                adapter.notifyDataSetChanged();
                            }
                        });
                        builder.setNegativeButton("取消", null);
                        builder.create().show();
                        dlg.dismiss();
                        // Returning here skips the Refresh below, because the rename's OK handler
                        // updates the list itself.
                        return;
                }
                // After a delete or move, the group list is rebuilt from the database so the
                // removal or new order shows.
                Refresh();
            }
        });

        dlg.show();
    }

    /**
     * The security-filtered customer count decides the layout. With zero customers, the whole
     * common view is swapped for the no-record placeholder (one, however often this runs), and back
     * when there are customers again. Otherwise the adapter is rebuilt and the list is resized.
     */
    public void Refresh() {
        ArrayList<Contact> customers = ContactDao.getCustomers();
        customers = SafeManager.getContactBySafeLevel(customers);
        if (customers.size() > 0) {
            // getParent() is null only after the empty branch has detached commonView. Checking it
            // avoids removing and re-adding the view on every refresh.
            if (commonView.getParent() == null) {
                removeAllViews();
                addView(commonView);
            }
            ArrayList<FavoriteGroup> list = FavoriteGroupDao.GetFavGroupList(FavoriteGroup.CUSTOMER_GROUP_TYPE);
            adapter = new CommonTableAdapter<>(list, new CommonTableAdapter.IGetView<FavoriteGroup>() {
                
                @Override
                public View getView(FavoriteGroup favGroup, CellPosition position, View convertView) {
                    return getFavCellView(favGroup, convertView);
                }
            });

            m_FavoriteCustomerListView.setAdapter(adapter);
            // Sizing must follow setAdapter, because the helper measures rows through the list's
            // current adapter.
            setListViewHeightBasedOnChildren(m_FavoriteCustomerListView);
            // For example, 12 visible customers show 人员12.
            m_CustomersCountView.setText(String.format("人员%d", customers.size()));
        } else {
        	removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(Util.getContext());
            // The placeholder is inflated against this layout to get its layout params but is not
            // attached, so the addView below attaches it exactly once.
            View view = inflater.inflate(R.layout.no_record, this,false);
            TextView tv=(TextView)view.findViewById(R.id.textView_no_record);
            tv.setText(ServerConfig.GetCustomerNoContent());
            addView(view);
        }
    }

    /**
     * Binds one group row. The group's favorites are read from the database on every bind, so the
     * count reflects current data.
     */
    private View getFavCellView(final FavoriteGroup favGroup, View convertView) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.listviewitem_common_group, null);
        }

        final ArrayList<Favorite> list = FavoriteDao.GetFavoritesByGroupId(favGroup.getId());

        TextView name = (TextView) view.findViewById(R.id.textView_name);
        name.setText(favGroup.getName());

        TextView avatarView = (TextView) view.findViewById(R.id.avatar_iv);
        avatarView.setBackgroundResource(R.color.title_color);

        TextView count = (TextView) view.findViewById(R.id.textView_count);
        count.setText(String.format("人员%d", list.size()));

        view.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Only type "1" favorites become contacts, as in CustomerFavoritesView. The
                // resulting list is handed to that view, which later clears and refills it in
                // place.
                ArrayList<Integer> ids = new ArrayList<Integer>();
                for (Favorite fav : list) {
                    if (fav.getType().equals("1")) {
                        ids.add(fav.getCollectedID());
                    }
                }
                ArrayList<Contact> customers = ContactDao.GetContactsByIds(ids);

                CustomerFavoritesView favCtrl = new CustomerFavoritesView(favGroup, customers);
                m_Controller.Push(favCtrl, favGroup.getName());
            }
        });

        // The row takes its own touches (it has a click handler), so the list's item long click
        // never comes: the row opens the group's menu itself.
        view.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                OnItemLongClick(favGroup);
                return true;
            }
        });

        return view;
    }

    /**
     * Sets the list's height to the sum of all measured rows plus the dividers between them, so
     * every row shows at once inside the surrounding layout. For example, three rows of 60 px with
     * a 1 px divider give 180 + 1 × 2 = 182 px. An empty adapter gives 0, because Math.max clamps
     * the divider count.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
            // natural height.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * The owner must call this when removing the view; until then, both listeners registered in
     * the constructor stay attached to the event managers.
     */
    public void OnPop() {
        UiEventManager.PublicLogFinish.Remove(mPublicLog);
        UiEventManager.FavoriteChanged.Remove(this);
    }

    private class PublicLog implements IEventListener<cn.rennevex.event.EventArgs> {
        @Override
        public void EventReceived(Object sender, cn.rennevex.event.EventArgs e) {
            if(sender==UiEventManager.PublicLogFinish){
                 EventDelegate<cn.rennevex.event.EventArgs> obj = UiEventManager.PublicLogFinish;
            }
        }

    }

	@Override
	public void EventReceived(Object sender, cn.rennevex.event.EventArgs e) {

        // Any favorite change triggers a full Refresh, which rebuilds the adapter and recounts
        // customers.
        if(sender==UiEventManager.FavoriteChanged){
            Refresh();
	    }
		
	}

}
