/*
 * Lists the circle's friends as a multiple-choice list and turns the ticked rows into a list of
 * accounts. fill builds the rows from FriendCircleManage's cached friends at creation and again on
 * each FriendCircle event, which the screen hears between onCreate and onDestroy. The friends
 * field keeps the Contacts in the same order as the adapter's rows, so a ticked position maps
 * straight to an account. done reads those positions when the menu's done item is tapped.
 */
package com.welsanex.friendcircle.views;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.rennevex.R;
import cn.rennevex.event.EventArgs;
import cn.rennevex.event.IEventListener;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.manager.FriendCircleManage;
import cn.rennevex.model.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks friends of the circle for a group. Started for a result (by EditGroupActivity, with the group's
 * "Members" checked) it hands the chosen accounts back as "Members"; started plainly (GroupListActivity's
 * add) it opens EditGroupActivity for a new group of them.
 */
public class FriendList extends BaseActivity implements IEventListener<EventArgs> {
    ListView listView;
    /**
     * Index i here is row i of the adapter; fill and done both rely on that, so the two must be
     * rebuilt together.
     */
    final List<Contact> friends = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fc_friend_list);
        setTitieText("选择好友");
        listView = (ListView) findViewById(R.id.listView);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Runs before the listener is added, so the screen first shows whatever friends are
        // already cached.
        fill();
        // the friends as the IM server knows them: the list is filled again when its answer comes
        UiEventManager.FriendCircle.Add(this);
        FriendCircleManage.QueryFriendCircles();
    }

    void fill() {
        // On the first fill the ticks come from the intent's "Members"; a null extra means nothing
        // is ticked.
        ArrayList<String> checked = getIntent().getStringArrayListExtra("Members");
        // On a refresh the user's current ticks are kept by account, not by position, since rows
        // may move: ticked B in [A,B,C] becomes [B], and in a new list [X,A,B] row 2 is ticked.
        if (!friends.isEmpty()) {
            checked = new ArrayList<>();
            SparseBooleanArray positions = listView.getCheckedItemPositions();
            for (int i = 0; positions != null && i < friends.size(); i++) {
                if (positions.get(i)) checked.add(friends.get(i).getAccount());
            }
        }
        friends.clear();
        List<String> names = new ArrayList<>();
        for (Contact c : FriendCircleManage.getFriendInfoCircle()) {
            // Null entries are dropped from both lists together, so names and friends stay
            // aligned.
            if (c == null) continue;
            friends.add(c);
            names.add(c.getName());
        }
        // A new adapter clears the list's ticks, which is why they were collected above and are
        // set again below.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; checked != null && i < friends.size(); i++) {
            listView.setItemChecked(i, checked.contains(friends.get(i).getAccount()));
        }
    }

    @Override
    public void EventReceived(Object sender, EventArgs e) {
        fill();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the activity goes, so later FriendCircle events no longer call fill
        // on a destroyed screen.
        UiEventManager.FriendCircle.Remove(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fc_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.done) {
            done();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void done() {
        ArrayList<String> accounts = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < friends.size(); i++) {
            if (checked != null && checked.get(i)) accounts.add(friends.get(i).getAccount());
        }
        // With nothing ticked the screen stays open and returns no result.
        if (accounts.isEmpty()) {
            Toast.makeText(this, "请选择好友", Toast.LENGTH_SHORT).show();
            return;
        }
        // A non-null calling activity means the screen was started for a result.
        if (getCallingActivity() != null) {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("Members", accounts));
        } else {
            startActivity(new Intent(this, EditGroupActivity.class).putExtra("From", 0).putStringArrayListExtra("Members", accounts));
        }
        finish();
    }
}
