package cn.rennevex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a list already sorted by spelling (the owner shows the letter headers and the
 * AlphaSideBar jumps by them); each row comes from the callback.
 */
public class AlphaSortAdapter<T> extends BaseAdapter {
    public interface IGetView<T> {
        View getView(T item, int position, View convertView);
    }

    private final List<T> m_Data;
    private final IGetView<T> m_GetView;

    public AlphaSortAdapter(List<T> data, IGetView<T> getView) {
        m_Data = data;
        m_GetView = getView;
    }

    @Override
    public int getCount() {
        return m_Data.size();
    }

    @Override
    public Object getItem(int position) {
        return m_Data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return m_GetView.getView(m_Data.get(position), position, convertView);
    }
}
