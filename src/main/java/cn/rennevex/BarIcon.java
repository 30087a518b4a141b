/*
 * Builds one tab-bar item from an inflated tab layout that holds an icon, a caption and an
 * optional tip label. The constructor decodes two images from byte arrays, one for the normal
 * state and one for the highlighted state. setSelected swaps between the two images and switches
 * the caption between two colour resources. Callers take the root view from GetLinearLayout.
 */
package cn.rennevex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rennevex.util.Util;

public class BarIcon 
{
	private ImageView iconBackgroundImage;
	public LinearLayout GetLinearLayout(){return this.linearLayout;}
	private View view;
	private LinearLayout linearLayout;
	ImageView iconImage;	
	TextView textView;
	
	BitmapDrawable iconImg;
	BitmapDrawable iconHighlightImg;
	
	public void SetTipText(String text)
	{
		// Null or empty text hides the tip with GONE, so it takes no space in the layout; any
		// other text shows it.
		TextView tv = (TextView)linearLayout.findViewById(R.id.textView_tip_tv);
		tv.setText(text);
		if (text != null && text.length()>0)
			tv.setVisibility(View.VISIBLE);
		else
			tv.setVisibility(View.GONE);
	}
	
	public BarIcon(byte[] icon, byte[] iconHighlight, String caption)
	{
		// Both arrays must be non-null, because their length is read before decoding.
		Bitmap bmpNormal = BitmapFactory.decodeByteArray(icon, 0, icon.length);
		iconImg = new BitmapDrawable(bmpNormal);
		
		Bitmap bmpHightlight = BitmapFactory.decodeByteArray(iconHighlight,0,iconHighlight.length);
		iconHighlightImg = new BitmapDrawable(bmpHightlight);
		
		linearLayout = (LinearLayout)LayoutInflater.from(Util.getContext()).inflate(R.layout.tab_item,null);
		iconImage = (ImageView)linearLayout.findViewById(R.id.tab_icon);
		iconImage.setImageDrawable(iconImg);
		textView = (TextView)linearLayout.findViewById(R.id.tab_caption);
		textView.setText(caption);
		textView.setTextColor(Color.GRAY);
		
		// Starts the item unselected, so the gray set above is replaced by the footer text colour.
		setSelected(false);
	}
	
	public void setSelected(boolean selected){
		if(selected){
			iconImage.setImageDrawable(iconHighlightImg);
			textView.setTextColor(Util.getContext().getResources().getColor(R.color.app_tab_title));
		}else{
			iconImage.setImageDrawable(iconImg);
			textView.setTextColor(Util.getContext().getResources().getColor(R.color.app_footer_text));
		}
	}

}
