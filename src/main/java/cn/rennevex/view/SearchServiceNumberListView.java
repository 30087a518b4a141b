/*
 * Lists the service numbers the user has not subscribed to, filters them with a search box, and
 * lets the user open one or subscribe to it. The constructor inflates the layout, loads the
 * unsubscribed list into one shared adapter, and only then wires the click handlers, which use
 * that ListView and adapter. Refresh swaps the adapter's data for either the full list or a search
 * result. It runs on each text change and whenever a subscription-change event arrives while the
 * view is on the navigation stack.
 */
package cn.rennevex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.adapter.CommonTableAdapter;
import cn.rennevex.adapter.DialogAdapter;
import cn.rennevex.control.CellPosition;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.NavigationView;
import cn.rennevex.control.SearchControlView;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.ServiceNumberDao;
import cn.rennevex.event.IEventListener;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.model.Contact;
import cn.rennevex.model.ServiceNumber;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.util.Util;
import cn.rennevex.view.component.RoundedImageView;
import cn.rennevex.view.component.ServiceNumberManage;

import java.util.ArrayList;
import java.util.List;

public class SearchServiceNumberListView extends NavigationView implements
        IEventListener<cn.rennevex.event.EventArgs> {
    private ListView mSearchServiceNumberListView;
    /**
     * Current rows; replaced on every Refresh and handed to the adapter each time.
     */
    List<ServiceNumber> mUnSubscribeServiceNumbers = new ArrayList<ServiceNumber>();
    SearchControlView m_SearchView;
    CommonTableAdapter<ServiceNumber> mAdapter;

    public SearchServiceNumberListView(Context context) {
        super(context);
        // initView must run first, because the listener setup below reads the ListView it assigns.
        initView();
        ServiceNumberListViewOnItemListener();
    }

    private void initView() {
        LinearLayout searchServiceNumberView = (LinearLayout) Inflate(R.layout.search_service_number);
        addView(searchServiceNumberView);

        // Entering text hides the placeholder background, which is not shown again when the text
        // is cleared. Every change reruns Refresh.
        final View searchViewBg = findViewById(R.id.search_chat_content_bg);
        m_SearchView = new SearchControlView(new SearchControlView.ISearchCallback() {
            @Override
            public void AfterTextChanged(String s) {

                if (s.length() > 0) {
                    searchViewBg.setVisibility(View.GONE);
                }
                Refresh();
            }
        });
        searchServiceNumberView.addView(m_SearchView,0);
        mSearchServiceNumberListView = (ListView) findViewById(R.id.listView_search_chat);
        // Initial rows, shown before anything is typed; they match what Refresh loads for an empty
        // query.
        mUnSubscribeServiceNumbers = ServiceNumberDao.GetUnSubscribeServiceNumbers();
        // One adapter is kept for the life of the view; Refresh only swaps its data.
        mAdapter = new CommonTableAdapter<ServiceNumber>(mUnSubscribeServiceNumbers, new CommonTableAdapter.IGetView<ServiceNumber>() {
            @Override
            public View getView(ServiceNumber imMessage, CellPosition position, View contentView) {
                return getCellView(imMessage, contentView);
            }
        });
        mSearchServiceNumberListView.setAdapter(mAdapter);
    }

    @Override
    public void Refresh() {
        // An empty query reloads the full unsubscribed list, so a row subscribed elsewhere drops
        // out when this runs after an event.
        if (m_SearchView.getText().length() == 0) {
            mUnSubscribeServiceNumbers = ServiceNumberDao.GetUnSubscribeServiceNumbers();
            mAdapter.SetData(mUnSubscribeServiceNumbers);
        }
        else {
            mUnSubscribeServiceNumbers = ServiceNumberDao.GetSearchUnSubscribeServiceNumbers(m_SearchView.getText());
            mAdapter.SetData(mUnSubscribeServiceNumbers);
        }
    }

    class ViewHolder {
        public RoundedImageView avatar;
        public TextView nameView;
        public TextView descriptionView;

    }

    /**
     * Reuses a recycled row's holder when there is one. The avatar comes from the contact whose
     * account equals the service ID, and it is shown by that contact's id rather than by the
     * service ID.
     */
    public View getCellView(ServiceNumber serviceNumber, View contentView) {
        View view;
        ViewHolder holder;
        if (contentView == null) {
            holder = new ViewHolder();

            view = Inflate(R.layout.service_number_item, null);
            holder.avatar = (RoundedImageView) view.findViewById(R.id.ServiceName_iv);// 头像
            holder.nameView = (TextView) view.findViewById(R.id.ServiceName_tv);// 服务号名
            holder.descriptionView = (TextView) view.findViewById(R.id.last_msg_tv);// 描述
            view.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
            view = contentView;
        }
        Contact contact = ContactDao.GetContactByAccount(serviceNumber.getServiceID());
        ImageUtility.DisplayHeadImage(holder.avatar, contact.getId(), 96);
        holder.nameView.setText(serviceNumber.getServiceName());
        holder.descriptionView.setText(serviceNumber.getServiceDescription());
        // Limits descriptions to two lines on every bind.
        holder.descriptionView.setMaxLines(2);
        return view;
    }
    private void ServiceNumberListViewOnItemListener() {
        // Tapping a row pushes its info view, titled with the service name.
        mSearchServiceNumberListView.setOnItemClickListener((parent, view, position, id) -> {
            ServiceNumber mServiceNumber = (ServiceNumber) mAdapter.getItem(position);
            ServiceNumberInfoView view1 = new ServiceNumberInfoView(Util.getContext(), mServiceNumber, false,null);
            getController().Push(view1, mServiceNumber.getServiceName());
        });

        // A long press opens a dialog with a single subscribe action. Returning true marks the
        // press as handled, so no normal item click follows.
        mSearchServiceNumberListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView;

                // Read before the dialog is built, so the action handler acts on the pressed row.
                ServiceNumber mServiceNumber = (ServiceNumber) mAdapter.getItem(position);

                Dialog dialog = new Dialog(Util.getContext(), R.style.dialog_no_title);

                View contentView = LayoutInflater.from(Util.getContext()).inflate(R.layout.dialog_message_cellview, null);
                listView = contentView.findViewById(R.id.lv_message_celview);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setContentView(contentView);

                List<String> data = new ArrayList<>();
                data.add("关注");

                DialogAdapter adapter = new DialogAdapter(getContext(), data);
                listView.setAdapter(adapter);

                // Here position refers to the dialog's own list, so it indexes data, not the
                // service numbers.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String action = data.get(position);
                        switch (action) {
                            case "关注":
                                // Sends the subscribe request, then calls PopChildren on the
                                // controller.
                                ServiceNumberManage.MySubscribeRequest(mServiceNumber);
                                getController().PopChildren();
                                break;
                        }
                        // Dismissed whichever action was picked.
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return true;
            }
        });
    }
    @Override
    protected void OnPush(NavigationController controller) {
        super.OnPush(controller);

        // Listens for subscription changes only while pushed; OnPop removes the listener, so a
        // popped view is no longer refreshed.
        UiEventManager.SubscribeChanged.Add(this);
    }

    @Override
    protected void OnPop(NavigationController controller) {
        super.OnPop(controller);
        UiEventManager.SubscribeChanged.Remove(this);
    }
    @Override
    public void EventReceived(Object sender, cn.rennevex.event.EventArgs args) {

        // Only the subscription-change event triggers a reload; other senders are ignored.
        if (sender == UiEventManager.SubscribeChanged) {
            Refresh();
        }
    }
}
