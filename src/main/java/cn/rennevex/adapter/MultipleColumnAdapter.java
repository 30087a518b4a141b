/*
 * Lays out a flat list as rows of several fixed-width cells. The constructor derives the column
 * count and the gap from the active activity's screen width in dip. getCount and getItem cut the
 * list into row-sized chunks. getView fills a horizontal LinearLayout with cells from the shared
 * callback, reusing the cells a recycled row already holds.
 */
package cn.rennevex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import cn.rennevex.R;
import cn.rennevex.control.CellPosition;
import cn.rennevex.util.Util;

import java.util.ArrayList;
import java.util.List;

public class MultipleColumnAdapter<T> extends CommonTableAdapter<T> {
	private float m_ColumnWidth;
	private float m_CellGap = 0;
	private float m_MinCellGapDip = 0;
	private float m_BorderGapDip = 0;
	int m_Columns;
	
	
	public MultipleColumnAdapter(List<T> list, IGetView<T> getView, float columnWidth){
		super(list, getView);
		m_ColumnWidth = columnWidth;
		
		// The pixel width is divided by Util.OneDip to give dip, the same unit as columnWidth.
		float screenWidth = (float)Util.getActiveActivity().getWindowManager().getDefaultDisplay().getWidth() / Util.OneDip;
		// With both gap settings at 0, a 360 dip screen and 100 dip columns give 3 columns, with a
		// gap of (360 - 300) / 3 = 20 dip per column. A result of 0 columns is raised to 1, and
		// the gap then takes all the leftover width.
		m_Columns = (int) ((screenWidth - m_BorderGapDip * 2) / (m_ColumnWidth + m_MinCellGapDip));
		if(m_Columns == 0){
			m_Columns = 1;
		}
		if(m_Columns == 1){
			m_CellGap = screenWidth - m_BorderGapDip * 2 - m_Columns * m_ColumnWidth;
		}
		else {
			m_CellGap = (screenWidth - m_BorderGapDip * 2 - m_Columns * m_ColumnWidth)/m_Columns;
		}
	}
	
	@Override
	public int getCount() {
		// This is ceiling division, so 7 items in 3 columns give 3 rows.
		return (data.size() + m_Columns -1) / m_Columns;
	}

	@Override
	public Object getItem(int position) {
		ArrayList<T> group = new ArrayList<T>();
		// With 3 columns, row 2 covers indices 6 to 8 but stops at the end of the data, so 7 items
		// give only index 6.
		for(int i = m_Columns * position; i < data.size(); i ++){
			if(i >= (position + 1) * m_Columns){
				break;
			}
			group.add(data.get(i));
		}
		return group;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		LinearLayout ll;
		if(convertView == null){
			ll = new LinearLayout(Util.getContext());
			ll.setOrientation(LinearLayout.HORIZONTAL);
			AbsListView.LayoutParams p = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			ll.setLayoutParams(p);
		}
		else {
			ll = (LinearLayout) convertView;
		}
		ArrayList<T> group = (ArrayList<T>)getItem(position);
		// Removes trailing cells beyond this row's item count, for example when a recycled row of
		// 3 shows a last row of 1.
		for(int i = ll.getChildCount() - 1; i >= group.size(); i --){
			ll.removeView(ll.getChildAt(i));
		}
		for(int i = 0; i < group.size(); i ++){
			View cellView = null;
			if(i < ll.getChildCount()){
				cellView = ll.getChildAt(i);
			}
			// The callback receives the existing cell, or null, and may return that same view or a
			// new one.
			View resultCell = callback.getView(group.get(i), CellPosition.Normal, cellView);
			
			// Only a new view gets layout params and takes the slot of the old cell. Its width is
			// the pixel difference between this cell's start and the previous cell's start, one
			// column plus one gap, with each start converted separately.
			if(cellView != resultCell){
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						Util.getDipPx((m_ColumnWidth + m_CellGap)*i) - Util.getDipPx((m_ColumnWidth + m_CellGap)*(i-1)),
						LinearLayout.LayoutParams.WRAP_CONTENT);
				resultCell.setLayoutParams(lp);
				ll.addView(resultCell, i);
				if(cellView != null){
					ll.removeView(cellView);
				}
			}
		}
		// Every position gets the same layout_listitem background.
		CellPosition groupPosition = GetPositionBackground(position, getCount());
		switch(groupPosition){
			case First:
				ll.setBackgroundResource(R.drawable.layout_listitem);
				break;
			case Normal:
				ll.setBackgroundResource(R.drawable.layout_listitem);
				break;
			case Last:
				ll.setBackgroundResource(R.drawable.layout_listitem);
				break;
			case Single:
				ll.setBackgroundResource(R.drawable.layout_listitem);
				break;
			default:break;
		}
		return ll;
	}

}
