/*
 * Shows emoji pages in a ViewPager, one GridView page for each inner list of the nested emoji
 * list. instantiateItem inflates a grid layout, gives it an ExpressGridAdapter bound to that
 * page's index, and adds it to the container. The grid adapter reads that inner list from the
 * shared datas field each time it counts, fetches or draws a cell. A tap on a cell is passed to
 * the registered OnExpressClickListener, which can be set at any time after construction.
 */
package com.welsanex.friendcircle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import cn.rennevex.R;

import com.welsanex.friendcircle.bean.Emoji;

import java.util.List;

public class ExpressPagerAdapter extends PagerAdapter{

	/**
	 * The outer list index is the page and each inner list holds that page's emojis; e.g. two
	 * inner lists of 20 give two pages of 20 cells each.
	 */
	private List<List<Emoji>> datas;
	private LayoutInflater inflater;
	
	/***
	 * 点击表情
	 */
	private OnExpressClickListener onExpressClickListener;
	
	public OnExpressClickListener getOnExpressClickListener() {
		return onExpressClickListener;
	}


	public void setOnExpressClickListener(OnExpressClickListener onExpressClickListener) {
		this.onExpressClickListener = onExpressClickListener;
	}


	/**
	 * The list is kept by reference, so later changes to it show up on the next count or redraw.
	 */
	public ExpressPagerAdapter(Context context, List<List<Emoji>> datas) {
		this.datas = datas;
		inflater = LayoutInflater.from(context);
	}
	
	
	@Override
	public int getCount() {
		return this.datas.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Identity comparison works because instantiateItem returns the inflated page view itself
		// as the key object.
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = inflater.inflate(R.layout.express_grid, container, false);
		GridView gridView = (GridView) view.findViewById(R.id.expressGrid);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position2,
					long arg3) {
				// getItemAtPosition goes through this page's ExpressGridAdapter.getItem, so the
				// emoji comes from the inner list of the page that was tapped.
				Emoji emoji = (Emoji) parent.getItemAtPosition(position2);
				// Taps are ignored while no listener is set.
				if(onExpressClickListener != null){
					onExpressClickListener.onExpressClick(emoji);
				}
				
			}
		});
		
		ExpressGridAdapter adapter = new ExpressGridAdapter(position);
		gridView.setAdapter(adapter);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	/**
	 * 点击表情
	 *
	 */
	public interface OnExpressClickListener{
		void onExpressClick(Emoji emoji);
	}
	     
	/**
	 * Non-static so it can read the outer datas and inflater; itemPosition fixes which page's
	 * inner list this adapter serves.
	 */
	class ExpressGridAdapter extends BaseAdapter {
		
		private int itemPosition;
		
		public ExpressGridAdapter(int position){
			this.itemPosition = position;
		}
		
		@Override
		public int getCount() {
			return datas.get(itemPosition).size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(itemPosition).get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled cell keeps its holder in the view tag, so the ImageView lookup happens
			// only when the cell is first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.express_item,parent,false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			Emoji emoji = datas.get(itemPosition).get(position);

			holder.express.setImageResource(emoji.getDrawableId());
			return convertView;
		}

	}
	
	
	static class ViewHolder{
		ImageView express;

		ViewHolder(View view){
			express = (ImageView) view.findViewById(R.id.express);
		}
		
	}

}
