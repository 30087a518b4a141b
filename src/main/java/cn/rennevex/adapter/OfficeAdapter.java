/*
 * Adapts one page of the office app grid. Page p covers items p*16 through p*16+15 of the shared
 * list, and positions are offsets within that page. Each icon's badge is the unread count of the
 * office with the item's Name. Items recognised as the app store also add the update count set
 * with setUpdateSize.
 */
package cn.rennevex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import cn.rennevex.R;
import cn.rennevex.dao.OfficeDao;
import cn.rennevex.model.Office;
import cn.rennevex.util.Util;

import im.AppItem;
import im.AppType;

/**
 * The icons of one page of the office grid: page p shows items p*16 .. p*16+15. An item's badge
 * is its office's unread count; the app store's badge adds the number of apps with updates.
 */
public class OfficeAdapter extends BaseAdapter {
    /**
     * Icons per grid page; both getCount and getItem use it to slice the shared list.
     */
    public static final int APP_PAGE_SIZE = 16;

    private final Context m_Context;
    private final List<AppItem> m_Items;
    private final int m_Page;
    private int m_UpdateSize;

    public OfficeAdapter(Context context, List<AppItem> items, int page) {
        m_Context = context;
        m_Items = items;
        m_Page = page;
    }

    public void setUpdateSize(int updateSize) {
        m_UpdateSize = updateSize;
    }

    @Override
    public int getCount() {
        // Example with 40 items: page 0 shows 16, page 2 shows 8, and page 3 gets -8, which is
        // clamped to 0.
        int left = m_Items.size() - m_Page * APP_PAGE_SIZE;
        return Math.max(0, Math.min(APP_PAGE_SIZE, left));
    }

    @Override
    public Object getItem(int position) {
        // Page-relative position to list index, e.g. page 1 position 3 is item 19.
        return m_Items.get(m_Page * APP_PAGE_SIZE + position);
    }

    @Override
    public long getItemId(int position) {
        return m_Page * APP_PAGE_SIZE + position;
    }

    private static boolean isAppStore(AppItem item) {
        // Any one of the type, the Name "AppStore" or the display name "应用市场" marks the store.
        return item.getType() == AppType.AppStore || "AppStore".equals(item.Name) || "应用市场".equals(item.displayName);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(m_Context).inflate(R.layout.listviewitem_office_list, parent, false);
        AppItem item = (AppItem) getItem(position);

        ImageView icon = (ImageView) convertView.findViewById(R.id.ImageView_Icon);
        if (item.iconPic != null) {
            // The icon bytes are decoded on every bind; an item with no icon keeps its space but
            // shows nothing.
            Bitmap bitmap = Util.BytesToBitmap(item.iconPic.array());
            icon.setImageBitmap(bitmap);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.INVISIBLE);
        }

        TextView badge = (TextView) convertView.findViewById(R.id.TextView_UnReadCount);
        // Looked up by Name for each row; an item without an office counts 0 unread.
        Office office = OfficeDao.GetOfficeByName(item.Name);
        int count = office == null ? 0 : office.getUnreadCount();
        if (isAppStore(item))
            count += m_UpdateSize;
        if (count > 0) {
            badge.setText(String.valueOf(count));
            badge.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the badge's space, so icons stay aligned across rows.
            badge.setVisibility(View.INVISIBLE);
        }

        TextView title = (TextView) convertView.findViewById(R.id.TextView_Title);
        title.setText(item.getDisplayName());
        return convertView;
    }
}
