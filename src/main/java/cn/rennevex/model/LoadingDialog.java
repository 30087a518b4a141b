/*
 * Shows a waiting dialog with an animated icon and a message, using the normal_dialog style and
 * the dialog_loading layout. Views and the animation are built in onCreate, which Dialog.show runs
 * on the first show, so show can start the animation and apply the stored text right after
 * super.show.
 */
package cn.rennevex.model;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rennevex.R;

/**
 * 等待对话框
 */
public class LoadingDialog extends Dialog
{
	private ImageView icon;
	private TextView content;
	private Context mContext;
	/**
	 * Held here so that text set before the views exist is still applied when show runs.
	 */
	private String contentString = "loading...";
	private Animation animation = null;
	
	public LoadingDialog(final Context context) {
		super(context, R.style.normal_dialog);
		mContext = context;
	}

	private void initWidget() {
		icon = (ImageView)findViewById(R.id.dialog_wait_icon);
		content = (TextView)findViewById(R.id.dialog_wait_content);
	}

	private void init(){
		animation = AnimationUtils.loadAnimation(mContext, R.anim.loading_animation);
	}
	
	private void setAnimation(){
		icon.startAnimation(animation);
	}
	
	public void setContent(String content){
		contentString = content;
		// The TextView is null until onCreate has run, so before that the text is only stored.
		if(this.content!=null) {
			this.content.setText(contentString);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loading);
		initWidget();
		init();
	}

	@Override
	public void show() {
		super.show();
		setAnimation();
		content.setText(contentString);
	}

}
