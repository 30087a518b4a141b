/*
 * Lists comment notifications kept by FriendCircleManage: unread ones when the DataType extra is
 * "UnReadComment", the history otherwise. Each CommentInfo is turned into a MessageDetail so
 * NotifyMessageAdapter can draw it, and a like is marked by setting the message type to "Link".
 * Tapping an entry opens MessageDetailActivity for that message, adding reply extras only for
 * entries that are not likes. The stored comments are cleared at the end of onCreate.
 */
package com.welsanex.friendcircle.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rennevex.R;
import cn.rennevex.manager.FriendCircleManage;
import cn.rennevex.util.Util;

import com.welsanex.friendcircle.adapter.NotifyMessageAdapter;
import com.welsanex.friendcircle.bean.MessageDetail;
import com.welsanex.friendcircle.bean.MessageInfo;

import im.CommentInfo;

import java.util.ArrayList;
import java.util.List;

public class NotifyMessageActivity extends BaseActivity {

    ListView listView;

    private NotifyMessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_message);

        listView = (ListView) findViewById(R.id.listView);

        setTitieText("消息");

        ArrayList<MessageDetail> messageDetails = new ArrayList<MessageDetail>();

        ArrayList<String> images = new ArrayList<>();
        // Every entry gets this same one-item image list.
        images.add("http://www.circle.example/images/proscenium/app_logo.png");

        final String dataType = getIntent().getStringExtra("DataType");

        List<CommentInfo>  data = null;

        if (dataType != null && dataType.equals("UnReadComment")) {
            data =  FriendCircleManage.getUnReadComments();
        } else {
            data =  FriendCircleManage.getHistoryComments();
        }


        for (CommentInfo comment : data) {
            MessageDetail  itemDetail = new MessageDetail();
            MessageInfo info = new MessageInfo();
            info.setMessageId(comment.MessageId);
            info.setAccount(comment.From);
            info.setContent(comment.Content);
            itemDetail.setUserName(comment.FromUserName);

            // The time string is parsed into a Date and divided down to whole seconds, the unit
            // MessageDetailActivity multiplies by 1000 before display.
            info.setTime(Util.StringToDate(comment.Time).getTime()/1000);

            info.setImages(images);
            // The "Link" type is how the click handler below tells likes apart from comments.
            if (comment.IsLike) {
                info.setType("Link");
            }

            itemDetail.setMessage(info);
            messageDetails.add(itemDetail);
        }

        adapter = new NotifyMessageAdapter(this, messageDetails);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                MessageDetail item = (MessageDetail) adapter.getItem(position);
                Intent intent = new Intent(NotifyMessageActivity.this, MessageDetailActivity.class);
                intent.putExtra("MessageId", item.getMessage().getMessageId());

                // Likes open the detail without a reply target
                if (!"Link".equals(item.getMessage().getType())) {
                    intent.putExtra("From", item.getMessage().getAccount());
                    intent.putExtra("FromUserName", item.getUserName());
                }

                startActivity(intent);

            }
        });

        // This runs after the loop has copied every entry into messageDetails, which the adapter
        // draws from.
        FriendCircleManage.clearComments();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
