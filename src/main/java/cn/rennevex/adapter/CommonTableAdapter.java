/*
 * Drives a ListView-style list from a List<T> and leaves each cell's view to an IGetView callback.
 * The callback is also told the cell's place in the list: Single, First, Last or Normal. When
 * isBackground is set, the adapter then gives the returned view a background. The drawable depends
 * only on the chat-customer check and the isServiceNumber flag.
 */
package cn.rennevex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.rennevex.R;
import cn.rennevex.control.CellPosition;
import cn.rennevex.util.Util;

import java.util.List;

public class CommonTableAdapter<T> extends BaseAdapter {
    public interface IGetView<T> {
        /**
         * Gets the item, its place in the list, and the recycled view, which may be null. It must
         * return the view to show.
         */
        View getView(T data, CellPosition position, View convertView);
    }

    protected List<T> data;
    protected final IGetView<T> callback;
    protected Boolean isBackground = true;
    protected Boolean isServiceNumber = false;

    public CommonTableAdapter(List<T> data, IGetView<T> callback) {
        this.data = data;
        this.callback = callback;
    }

    public void setIsBackground(Boolean isBackground) {
        this.isBackground = isBackground;
    }

    public void setIsServiceNumber(Boolean isServiceNumber) {
        this.isServiceNumber = isServiceNumber;
    }

    /**
     * Replaces the list reference and refreshes the views. The list is not copied.
     */
    public void SetData(List<T> data) {
        this.data = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the row index, so ids are not stable when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CellPosition currentPosition = GetPositionBackground(position, data.size());
        View view = callback.getView(data.get(position),currentPosition, convertView);
        if (isBackground) {
            SetBackground(view, currentPosition);
        }
        return view;
    }

    /**
     * For example, with 3 items, 0 is First, 1 is Normal and 2 is Last. With 1 item, 0 is Single.
     */
    protected CellPosition GetPositionBackground(int position, int listLength) {
        if (listLength == 1) {
            return CellPosition.Single;
        } else if (position == 0) {
            return CellPosition.First;
        } else if (position == listLength - 1) {
            return CellPosition.Last;
        } else {
            return CellPosition.Normal;
        }
    }

    private void SetBackground(View view, CellPosition currentPosition) {
        if(Util.IsChatCustomer()){
            view.setBackgroundResource(R.drawable.layout_listitem_custom);
        }else {
            view.setBackgroundResource(R.drawable.ecm_layout_listitem);
        }
        // Checked last, so a service-number list always gets the custom background, whatever the
        // chat-customer check returned.
        if(isServiceNumber){
            view.setBackgroundResource(R.drawable.layout_listitem_custom);
        }
    }
}
