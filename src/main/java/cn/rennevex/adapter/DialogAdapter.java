package cn.rennevex.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.rennevex.util.Util;

/**
 * The rows of a menu dialog: one centred line of text per entry, in the given order (the callers'
 * click handlers go by position).
 */
public class DialogAdapter extends BaseAdapter {
    private final Context m_Context;
    private final List<String> m_Items;

    public DialogAdapter(Context context, List<String> items) {
        m_Context = context;
        m_Items = items;
    }

    @Override
    public int getCount() {
        return m_Items.size();
    }

    @Override
    public Object getItem(int position) {
        return m_Items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(m_Context);
        tv.setGravity(Gravity.CENTER);
        tv.setMinHeight(Util.getDipPx(48));
        tv.setTextSize(16);
        tv.setText(m_Items.get(position));
        return tv;
    }
}
