/*
 * Lists the service numbers the user follows, taken from ServiceNumberManage, through a
 * CommonTableAdapter whose rows getCellView builds. The constructor inflates the layout, binds the
 * adapter, asks the server for the follow list, and wires a tap to open that number's chat and a
 * long-press to offer unfollowing. Between OnPush and OnPop the view listens to
 * UiEventManager.SubscribeChanged, and each such event calls Refresh to reload the rows and the
 * empty-list tip. g_Instance points to the most recently built instance until it is popped.
 */
package cn.rennevex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.adapter.CommonTableAdapter;
import cn.rennevex.adapter.DialogAdapter;
import cn.rennevex.control.CellPosition;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.NavigationView;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.event.EventArgs;
import cn.rennevex.event.IEventListener;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImManage;
import cn.rennevex.model.Contact;
import cn.rennevex.model.ServiceNumber;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.util.Util;
import cn.rennevex.view.component.ServiceNumberManage;

import im.CType;

import java.util.ArrayList;
import java.util.List;

public class ServiceNumberListView extends NavigationView implements IEventListener<EventArgs> {
	ListView m_ServiceNumberListView;
	TextView tipsView; 
	CommonTableAdapter<ServiceNumber>  mAdapter ;
	/**
	 * Set by every constructor and cleared in OnPop, so Instance() returns null before the first
	 * build and after a pop.
	 */
	private static ServiceNumberListView g_Instance;

	public static ServiceNumberListView Instance() {
		return g_Instance;
	}
	
	public ServiceNumberListView(Context context) {
		super(context);
		g_Instance=this;
		initView();
		ServiceNumberListViewOnItemListener();
	}

	private void initView() {
		View view = this.Inflate(R.layout.main_message);
		this.addView(view);
		m_ServiceNumberListView = (ListView) view.findViewById(R.id.listView_Message);
		tipsView = (TextView) view.findViewById(R.id.tv_message_null_tips);
		
		// The adapter starts with the follow list held at construction time; the rows and the
		// empty tip are only updated later, when Refresh runs.
		mAdapter = new CommonTableAdapter<ServiceNumber>(ServiceNumberManage.GetSubscribeServiceNumbers(),
				new CommonTableAdapter.IGetView<ServiceNumber>() {

					@Override
					public View getView(ServiceNumber item,
							CellPosition position, View convertView) {
						return getCellView(item, convertView);
					}
				});
		m_ServiceNumberListView.setAdapter(mAdapter);
		//去服务器上查询关注列表
		ServiceNumberManage.QuerySubscribe();
		//设置服务号关注图标
		mAdapter.setIsServiceNumber(true);

	}
	/**
	 * Replaces the adapter data and toggles the tip: with 0 followed numbers the tip text is
	 * shown; with 3, the tip is hidden.
	 */
	@Override
	public void Refresh() {
		mAdapter.SetData(ServiceNumberManage.GetSubscribeServiceNumbers());
		//判断是否为空，若为空则显式提示值。
		if(ServiceNumberManage.GetSubscribeServiceNumbers().size()==0){
			tipsView.setVisibility(VISIBLE);
			tipsView.setText(R.string.not_attention_service_number_tips);
		}else{
			tipsView.setVisibility(View.GONE);
		}

	}

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView avatar;
		TextView nameView;
		TextView descriptionView;
	}

	/**
	 * A null item returns convertView unchanged, which may itself be null. A recycled row reuses
	 * the holder stored in its tag, so every field set here must be reset for each item.
	 */
	public View getCellView(final ServiceNumber info, View convertView) {
		if (info == null) {
			return convertView;
		}
		
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = Inflate(R.layout.service_number_item, null);

			holder.avatar = (ImageView) convertView
					.findViewById(R.id.ServiceName_iv);
			holder.nameView = (TextView)convertView.findViewById(R.id.ServiceName_tv); 
			holder.descriptionView = (TextView)convertView.findViewById(R.id.last_msg_tv); ;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Contact contact = ContactDao.GetContactByAccount(info.getServiceID());
		holder.nameView.setText(info.getServiceName());;
		holder.descriptionView. setText(info.getServiceDescription());;
		// With no contact for the service account, the row is returned with its avatar cleared.
		if (contact == null) {
			holder.avatar.setImageDrawable(null);
			return convertView;
		}

		// Avatar is drawn at size 96 from the contact's ID, while the profile screen uses size
		// 640.
		ImageUtility.DisplayHeadImage(holder.avatar, contact.getId(), 96);
		
		return convertView;
	}

	
	
	/**
	 * Registers both item listeners on the list; the constructor calls it after initView, which
	 * creates the ListView.
	 */
	private void ServiceNumberListViewOnItemListener(){
		m_ServiceNumberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
                ServiceNumber info = (ServiceNumber) mAdapter.getItem(position);
                Contact serviceContact = ContactDao.GetContactByAccount(info.getServiceID()); 
                
                // A number whose account has no local contact cannot be opened, so the tap is
                // ignored.
                if (serviceContact == null) {
                    return;
                }
                // Participants are the service contact's ID followed by the last logged-on
                // contact's ID; GenerateConversationId derives the conversation ID from this list.
                List<Long> participants = new ArrayList<Long>(); 
                participants.add((long) serviceContact.getId());
                participants.add((long) ClientConfigDao.LastLogonContactId.get());

                String conversationId = ImManage.Instance()
				.GenerateConversationId(participants);
 
                MessageView.Start(conversationId, info.getServiceID(), participants, MessageListView.GetMessageNavigation(), CType.ServiceNumber);
                
            }

        });
		
		// Returning true consumes the long press, so no tap event follows it.
		m_ServiceNumberListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final ServiceNumber mServiceNumber = (ServiceNumber) mAdapter.getItem(position);
				//弹出Dialog提示取消关注
				final Dialog dialog = new Dialog(Util.getContext(), R.style.dialog_no_title);
				View dialog_cancle_Attention = LayoutInflater.from(Util.getContext()).inflate(R.layout.dialog_message_cellview, null);
				ListView lv_message_cellView = (ListView) dialog_cancle_Attention.findViewById(R.id.lv_message_celview);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setContentView(dialog_cancle_Attention);
				// The switch below matches the option text itself, so a changed label must be
				// changed in its case as well.
				final ArrayList<String> data = new ArrayList<String>(); 
				data.add("取消关注");
				DialogAdapter adept = new DialogAdapter(getContext(), data);
				lv_message_cellView.setAdapter(adept);
				lv_message_cellView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String msg = data.get(position);
						switch (msg) {
						case "取消关注":
							ServiceNumberManage.MyUnSubscribeRequest(mServiceNumber);
							break;
						}
						// The dialog closes after any option is picked, whether or not the case
						// matched.
						dialog.dismiss();
					}
				});
				
				dialog.show();
				return true;
			}
		});
	}

	/**
	 * Unregisters from SubscribeChanged and clears g_Instance, so a popped view gets no further
	 * reloads.
	 */
	@Override
	protected void OnPop(NavigationController controller) {
		super.OnPop(controller);
		UiEventManager.SubscribeChanged.Remove(this);
		g_Instance = null;
	}
	
	/**
	 * The add button is shown only when the resource value is exactly "false"; any other value
	 * hides it, but its click handler is attached either way.
	 */
	@Override
	public void UpdateTitle(String title) {
		super.UpdateTitle(title);
		ImageButton rightButton = (ImageButton) findViewById(R.id.imageButton_title_right);
		String isNotShowServiceNumber = getContext().getString(
				R.string.is_not_show_service_number);
		if(isNotShowServiceNumber.equals("false")){
			rightButton.setVisibility(VISIBLE);
		}else{
			rightButton.setVisibility(GONE);
		}
		
		rightButton.setImageBitmap(null);
		rightButton.setBackgroundResource(R.drawable.ecm_deftitle_btn_add_menu);
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores a second tap that comes too soon, so only one search view is pushed.
				if (Util.IsFastDoubleClick()) {
					return;
				}
				SearchServiceNumberListView searchView = new SearchServiceNumberListView(
						Util.getContext());
				getController().Push(searchView, "搜索服务号");
				
			}
		});
	}

	/**
	 * Registers for SubscribeChanged only while the view is on the navigation stack.
	 */
	@Override
	protected void OnPush(NavigationController controller) {
		super.OnPush(controller);
		UiEventManager.SubscribeChanged.Add(this);
	}
	
	@Override
	public void EventReceived(Object sender, EventArgs args) {
		if (sender == UiEventManager.SubscribeChanged) {
			Refresh();
		}
	}


}
