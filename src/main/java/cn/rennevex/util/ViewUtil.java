/*
 * Two view helpers: one sizes a ListView so all its rows show without scrolling, the other picks
 * an avatar drawable from a contact's sex field.
 */
package cn.rennevex.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.rennevex.R;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.model.Contact;

public class ViewUtil {


    /**
     * 根据子项高度设置ListView的高度
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        // Only row 0 is measured (measure(0, 0) is UNSPECIFIED on both axes) and multiplied by the
        // count. For 5 rows of 40 px with 1 px dividers: 200 + 4 × 1 = 204.
        if (listAdapter.getCount() > 0) {
            View listItem = listAdapter.getView(0, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += (listItem.getMeasuredHeight() * listAdapter.getCount()); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    public static int getAvatarDrawable(String account) {
        Contact contact = ContactDao.GetContactByAccount(account);
        if (contact != null) {
            // "1" selects the women drawable. Any other value, or an account with no contact, gets
            // the man drawable.
            if (contact.getSex().equals("1")) {
                return R.drawable.imagebutton_women;
            }
            return R.drawable.imagebutton_man;
        }
        return R.drawable.imagebutton_man;
    }
}
