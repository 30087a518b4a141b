/*
 * Shows the user's friend-circle contacts in a list, each row with a delete button and a tap that
 * opens the contact's details. The constructor asks FriendCircleManage to query the circles and
 * fills the adapter from whatever list it holds at that moment. Refresh re-reads that list; it
 * runs after delete responses and on FriendCircle UI events received while the view is pushed. The
 * last constructed view is exposed through a static instance that OnPop clears.
 */
package cn.rennevex.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.adapter.CommonTableAdapter;
import cn.rennevex.control.CellPosition;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.NavigationView;
import cn.rennevex.event.EventArgs;
import cn.rennevex.event.IEventListener;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.manager.FriendCircleManage;
import cn.rennevex.model.Contact;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.util.IntentUtil;

import java.util.List;

public class FriendCirclesView extends NavigationView implements IEventListener<EventArgs>{

	/**
	 * Returns the most recently constructed view, or null once it has been popped or before any is
	 * built.
	 */
	public static FriendCirclesView Instance() {
		return g_Instance;
	}

	private static FriendCirclesView g_Instance;

	CommonTableAdapter<Contact> mAdapter;
	
	public FriendCirclesView(Context context){
		super(context);
		g_Instance=this;
		// The query is started before initView reads getFriendInfoCircle, so the first list shows
		// whatever data is held at that moment.
		FriendCircleManage.QueryFriendCircles();
		initView();
	}

	private void initView() {		
		View messageView = Inflate(R.layout.main_message);
		addView(messageView);

		ListView listView = (ListView) findViewById(R.id.listView_Message);
		List<Contact> data = FriendCircleManage.getFriendInfoCircle();
		   //添加到适配器里面
		 mAdapter=new CommonTableAdapter<Contact>(data, new CommonTableAdapter.IGetView<Contact>() {
			
					@Override
					public View getView(final Contact contact, CellPosition position, View cellView) {
						
						return getCellView(contact,cellView);
						
					}

					
					
				});
		   listView.setAdapter(mAdapter);	
		
	}
	
	/**
	 * Replaces the adapter's data with a fresh read and redraws; mAdapter must exist, which the
	 * constructor guarantees through initView.
	 */
	@Override
	public void Refresh(){
		
		List<Contact> data =FriendCircleManage.getFriendInfoCircle();
		mAdapter.SetData(data);
		mAdapter.notifyDataSetChanged();
	}
	public View getCellView(final Contact contact ,View itemView) {
		// Reuses the recycled row when one is given and inflates a new row only when it is null.
		if (itemView == null)
			itemView = Inflate(R.layout.conversation_item_friend, null);

		final ImageView avatarImageView = (ImageView) itemView
				.findViewById(R.id.avatar_iv);
		// The id is unboxed to long and then narrowed to int before being passed as the image key.
		ImageUtility.DisplayHeadImage(avatarImageView,
				(int) (long) contact.getId(), 96);
		((TextView)itemView.findViewById(R.id.nickname_tv)).setText(contact.getName());
		((TextView)itemView.findViewById(R.id.last_msg_sn)).setText("企业圈好友");
		Button buttonAgree= (Button)itemView.findViewById(R.id.button_agree_friend);
		buttonAgree.setText("删除");
		buttonAgree.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // The list refreshes only when the removal calls back, so the row stays visible
				 // until then.
				 FriendCircleManage.removeFriendRequest(contact,new FriendCircleManage.IFriendResponse(){

						@Override
						public void ResponseResult() {
							
							Refresh();
						}});
			}
		});

		itemView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IntentUtil.startContactDetailView(contact.getAccount());
				
			}
		});
		
		return itemView;

	}
	
	/**
	 * Event registration lasts from push to pop, pairing this Add with the Remove in OnPop.
	 */
	@Override
	protected void OnPush(NavigationController controller) {
		
		super.OnPush(controller);
		UiEventManager.FriendCircle.Add(this);
	
	}
	@Override
	protected void OnPop(NavigationController controller) {

		super.OnPop(controller);
		
		UiEventManager.FriendCircle.Remove(this);
		// Clears the static instance so Instance() returns null once the view leaves the stack.
		g_Instance=null;
	}

	@Override
	public void EventReceived(Object sender, EventArgs e) {
		Refresh();
		
	}
	
	
}
