/*
 * Shows one account's message timeline under a profile header, loading data from the cache first
 * and then the network, with every result routed through a Handler. onCreate reads the account
 * from the intent and builds the header. It then starts two loads: personal info (arg1 99) and the
 * first page of messages (arg1 1). buildData posts a cached first page right away, then enqueues
 * the request and posts its result after stamping day display times. Pull-to-refresh reloads page
 * one, onResume repeats that load, and scrolling to the end appends the next page (arg1 4).
 * UserCircleHandler applies each result to the adapter or header and stops both loading
 * indicators.
 */
package com.welsanex.friendcircle.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.view.component.RoundedImageView;

import com.baoyz.widget.PullRefreshLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.welsanex.friendcircle.adapter.UserCircleAdapter;
import com.welsanex.friendcircle.bean.GetMessagesInfo;
import com.welsanex.friendcircle.bean.GetMessagesResult;
import com.welsanex.friendcircle.bean.GetPersonalInfoResult;
import com.welsanex.friendcircle.bean.MessageDetail;
import com.welsanex.friendcircle.bean.MessageInfo;
import com.welsanex.friendcircle.global.App;
import com.welsanex.friendcircle.global.CommonUtil;
import com.welsanex.friendcircle.global.Constants;
import com.welsanex.friendcircle.views.component.LoadMoreListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class UserCircleActivity extends BaseActivity {
    RoundedImageView avatar;
    RelativeLayout topContainer;
    SimpleDraweeView headBackGround;
    PullRefreshLayout swipeRefreshLayout;
    LoadMoreListView listView;

    private UserCircleAdapter adapter;

    /**
     * Bound to the main looper because it is created in onCreate, so every posted result is
     * applied on the UI thread in posting order.
     */
    private UserCircleHandler mHandler;

    /**
     * Account whose circle is shown, taken from the UserAccount extra; comparing it with
     * CommonUtil.getUserAccount() switches on own-circle behaviour: the plain title, the New entry
     * at the top and the options menu.
     */
    private String account;

    private TextView signatureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_circle);

        topContainer = (RelativeLayout) findViewById(R.id.topContainer);
        listView = (LoadMoreListView) findViewById(R.id.listView);
        swipeRefreshLayout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);


        account = this.getIntent().getStringExtra("UserAccount");
        String userName = this.getIntent().getStringExtra("UserName");

        mHandler = new UserCircleHandler(this);

        View headerView = LayoutInflater.from(this).inflate(R.layout.header_view_mycircle, listView, false);
        headBackGround = (SimpleDraweeView) headerView.findViewById(R.id.headBackGround);
        avatar = (RoundedImageView) headerView.findViewById(R.id.avatar);
        signatureView = (TextView) headerView.findViewById(R.id.signature);
        // Your own circle gets the bare user name as title, while other accounts get the name
        // followed by padding spaces.
        if (CommonUtil.getUserAccount().equals(account)) {
            this.setTitieText(userName);
        } else {
            this.setTitieText(userName + "     ");
        }


        CommonUtil.setAvatarView(avatar, account, 132);

        // isSelectable is false, so taps on the header are not treated as item clicks; the header
        // still takes list position 0 ahead of the adapter rows.
        listView.addHeaderView(headerView, null, false);

        // Per-account cache key, e.g. account "abc" gives "GetPersonalInfo/abc", so each profile
        // keeps its own cached copy.
        String PersonalInfoCacheKey = "GetPersonalInfo" + "/" + account;
        GetPersonalInfoResult personalInfoResult = (GetPersonalInfoResult) mCache.getAsObject(PersonalInfoCacheKey);
        // A cached profile is shown at once through the same arg1 99 path; the network reply below
        // overwrites it when it arrives.
        if (personalInfoResult != null) {
            Message msg = mHandler.obtainMessage();
            msg.arg1 = 99;

            Bundle data = new Bundle();
            data.putSerializable("Result", personalInfoResult);
            msg.setData(data);
            mHandler.sendMessage(msg);
        }

        App.getMessageQuery().GetPersonalInfo(account).enqueue(new Callback<GetPersonalInfoResult>() {
            @Override
            public void onResponse(Response<GetPersonalInfoResult> response, Retrofit retrofit) {
                // A null body leaves the header as it is; no message is sent, so a cached profile
                // stays on screen.
                if (response.body() == null) {
                    return;
                }

                GetPersonalInfoResult personalInfoResult = response.body();

                Message msg = mHandler.obtainMessage();
                msg.arg1 = 99;

                Bundle data = new Bundle();
                data.putSerializable("Result", personalInfoResult);
                msg.setData(data);
                mHandler.sendMessage(msg);

                // The cache is refreshed only after the fresh result has been posted, so the next
                // open shows this copy immediately.
                mCache.put(PersonalInfoCacheKey, personalInfoResult);
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always asks for the first page, and code 1 makes the handler clear the
                // list before adding rows.
                GetMessagesInfo getMessagesInfo = new GetMessagesInfo(CommonUtil.getUserAccount(), account, CommonUtil.getMessageCount(), -1, true);
                buildData(getMessagesInfo, 1);
            }
        });

        listView.setListener(new LoadMoreListView.LoadDataListener() {
            @Override
            public void loadData() {
                // Paging continues after the messageIndex of the last row shown; on an empty list
                // hasIndex stays false and lastIndex stays 0.
                List<MessageDetail> datas = adapter.getData();
                long lastIndex = 0;
                boolean hasIndex = false;
                if (!datas.isEmpty() && datas.size() > 0) {
                    hasIndex = true;
                    lastIndex = datas.get(datas.size() - 1).getMessageIndex();
                }
                GetMessagesInfo getMessagesInfo = new GetMessagesInfo(CommonUtil.getUserAccount(), account, CommonUtil.getMessageCount(), lastIndex, hasIndex);
                buildData(getMessagesInfo, 4);
            }
        });


        // buildData may post a cached page here, before the adapter exists, but the handler only
        // runs after onCreate returns, by which time the adapter below is set.
        GetMessagesInfo getMessagesInfo = new GetMessagesInfo(CommonUtil.getUserAccount(), account, CommonUtil.getMessageCount(), -1, true);
        buildData(getMessagesInfo, 1);


        ArrayList<MessageDetail> messages = new ArrayList<>();

        adapter = new UserCircleAdapter(this, messages);

        listView.setAdapter(adapter);


    }

    /**
     * Loads one page of this account's messages and posts it to mHandler with handlerCode as arg1:
     * 1 replaces the list, 4 appends to it. Only code 1 reads the cache first; codes 1 and 3 write
     * non-empty results back to it. Any failure, null body or null message list sends an empty
     * message (arg1 0), which matches no switch case and only stops the loading indicators.
     */
    private void buildData(final GetMessagesInfo getMessagesInfo, final int handlerCode) {
        String getUserMessagesCacheKey = "GetUserMessages" + "/" + account;
        if (handlerCode == 1) {
            GetMessagesResult result = (GetMessagesResult) mCache.getAsObject(getUserMessagesCacheKey);
            if (result != null) {
                Message msg = mHandler.obtainMessage();
                msg.arg1 = handlerCode;

                Bundle data = new Bundle();
                data.putSerializable("Result", result);
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
        }

        // Appended pages continue the day comparison from the last message already shown.
        List<MessageDetail> shownMessages = handlerCode == 4 ? adapter.getData() : null;
        // Read on the calling thread when the request starts, so the day comparison in the
        // callback uses the rows that were shown when the page was requested.
        final long lastShownTime = shownMessages != null && !shownMessages.isEmpty() ? shownMessages.get(shownMessages.size() - 1).getMessage().getTime() : 0;

        App.getMessageQuery().GetUserMessages(getMessagesInfo).enqueue(new Callback<GetMessagesResult>() {
            @Override
            public void onResponse(Response<GetMessagesResult> response, Retrofit retrofit) {

                if (response.body() == null) {
                    mHandler.sendEmptyMessage(0);
                    return;
                }

                GetMessagesResult result = response.body();

                Message msg = mHandler.obtainMessage();
                msg.arg1 = handlerCode;

                long lastDisplayTime = lastShownTime;
                List<MessageDetail> messageList = result.getMessages();
                if (messageList == null) {
                    mHandler.sendEmptyMessage(0);
                    return;
                }

                // On your own circle, the first page gets a locally built entry of type New at the
                // top, stamped with the current time in seconds. Because the day loop sees it
                // first, it gets a display time.
                if (handlerCode == 1 && account.equals(CommonUtil.getUserAccount())) {
                    MessageDetail messageDetail = new MessageDetail();
                    MessageInfo messageInfo = new MessageInfo();
                    messageInfo.setTime(System.currentTimeMillis() / 1000L);
                    messageInfo.setType("New");
                    messageDetail.setMessage(messageInfo);
                    messageList.add(0, messageDetail);
                }

                // Puts a display time on the first message of each day. Times are in seconds,
                // hence the ×1000 for DateTime. lastDisplayTime starts at the last shown message's
                // time on appended pages, else at 0, which always gives the first entry a time.
                // Calendar dates are compared: messages at 10:00 and 23:00 on one day get one time.
                for (MessageDetail messageDetail : messageList) {
                    long time = messageDetail.getMessage().getTime();
                    DateTime mesageDate = new DateTime(time * 1000);
                    DateTime compareDate = new DateTime(lastDisplayTime * 1000);
                    if (lastDisplayTime == 0 || !mesageDate.toLocalDate().equals(compareDate.toLocalDate())) {
                        messageDetail.setDisplayTime(time);
                        lastDisplayTime = time;
                    }
                }

                Bundle data = new Bundle();
                data.putSerializable("Result", result);
                msg.setData(data);
                // The message is posted only after the display times are set, so the handler adds
                // rows that are already marked.
                mHandler.sendMessage(msg);


                // Empty pages are not cached, so a stored non-empty first page is never replaced
                // by an empty one.
                if (handlerCode == 1 || handlerCode == 3) {
                    if (!result.getMessages().isEmpty())
                        mCache.put(getUserMessagesCacheKey, result);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                mHandler.sendEmptyMessage(0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate on first launch too, so two first-page requests are in flight; each
        // code 1 result clears and refills the list, so the last reply to arrive decides what is
        // shown.
        GetMessagesInfo getMessagesInfo = new GetMessagesInfo(CommonUtil.getUserAccount(), account, CommonUtil.getMessageCount(), -1, true);
        buildData(getMessagesInfo, 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu, including the notification entry handled below, is only inflated on your own
        // circle; other accounts get no menu items.
        if (account.equals(CommonUtil.getUserAccount())) {
            getMenuInflater().inflate(R.menu.menu_my_circle, menu);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.notifyMessage) {
            Intent intent = new Intent(this, NotifyMessageActivity.class);
            this.startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static, holding the activity only through a WeakReference, so queued messages do not keep a
     * finished activity in memory; messages arriving after it is collected are dropped.
     */
    static class UserCircleHandler extends Handler {

        WeakReference<UserCircleActivity> weakReference;

        public UserCircleHandler(UserCircleActivity activity) {
            weakReference = new WeakReference<UserCircleActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            UserCircleActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }
            // Runs for every message, including the arg1 0 failure signal, so any result ends the
            // pull-refresh spinner and lets LoadMoreListView trigger another load.
            activity.listView.loadComplete();
            activity.swipeRefreshLayout.setRefreshing(false);
            switch (msg.arg1) {
                // Case 1 has no break: it clears the rows and then falls through to case 4, which
                // appends the page, so a first page replaces the list and a later page extends it.
                case 1:
                    activity.adapter.getData().clear();
                case 4:
                    GetMessagesResult msgResult = (GetMessagesResult) msg.getData().getSerializable("Result");
                    if (msgResult == null) {
                        return;
                    }

                    activity.adapter.getData().addAll(msgResult.getMessages());

                    activity.adapter.notifyDataSetChanged();
                    break;
                case 2:

                    break;
                case 3:
                    GetMessagesResult messagesResult = (GetMessagesResult) msg.getData().getSerializable("Result");
                    if (messagesResult == null) {
                        return;
                    }

                    // 如果包含最新的message，就添加这些message在开头
                    int currentCount = activity.adapter.getData().size();
                    if (currentCount > 0 && messagesResult.getStatus() == Constants.ResultType.Success) {
                        activity.adapter.getData().addAll(0, messagesResult.getMessages());
                        activity.adapter.notifyDataSetChanged();
                    }
                    activity.swipeRefreshLayout.setRefreshing(false);
                    break;
                // Success shows the cover image at the image root URL plus the cover id plus
                // ".jpg", and the signature text; any other status paints the header background
                // with the app_title colour.
                case 99:
                    GetPersonalInfoResult result = (GetPersonalInfoResult) msg.getData().getSerializable("Result");
                    if (result == null) {
                        return;
                    }

                    if (result.getStatus() == Constants.ResultType.Success) {
                        activity.headBackGround.setImageURI(Uri.parse(App.GetImageRootUrl() + result.getCoverImageId() + ".jpg"));
                        activity.signatureView.setText(result.getSignture());
                    } else {
                        int color = activity.getResources().getColor(R.color.app_title);
                        activity.headBackGround.setBackgroundColor(color);
                    }

                    break;

            }
        }
    }
}
