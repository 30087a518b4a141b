/*
 * Shows the signed-in user's friend groups in a list and leads to the screens for editing or
 * creating a group. onCreate binds the views and click handlers once. onResume fetches the groups
 * from the server each time the screen becomes visible, so changes made in the other screens
 * appear on return. The adapter is created on the first successful non-empty response and
 * afterwards only has its data replaced. An empty-state tip is shown or hidden depending on
 * whether the returned list is empty.
 */
package com.welsanex.friendcircle.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cn.rennevex.R;

import com.welsanex.friendcircle.adapter.GroupListAdapter;
import com.welsanex.friendcircle.bean.GetGroupsResult;
import com.welsanex.friendcircle.bean.GroupInfo;
import com.welsanex.friendcircle.global.App;
import com.welsanex.friendcircle.global.CommonUtil;
import com.welsanex.friendcircle.global.Constants;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class GroupListActivity extends BaseActivity
{
    /**
     * Stays null until a successful response brings at least one group; later responses reuse it
     * through setData.
     */
    private GroupListAdapter adapter;

    ListView listView;
    View mLayoutEmptyTip;
    Button mButtonAddGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        listView = (ListView) findViewById(R.id.listView);
        mLayoutEmptyTip = findViewById(R.id.layout_group_list_empty_tip);
        mButtonAddGroup = (Button) findViewById(R.id.button_add_group);
        setTitieText("好友分组");
        // The list has no header views, so the click position indexes the adapter data directly;
        // the tapped group is passed on with a "From" value of 1 for EditGroupActivity to read.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GroupInfo groupInfo = adapter.getData().get(position);
                Intent intent = new Intent(GroupListActivity.this, EditGroupActivity.class);
                intent.putExtra("From", 1);
                intent.putExtra("GroupInfo", groupInfo);
                startActivity(intent);
            }
        });
        // Creating a group starts in FriendList, the same screen the action-bar add item opens.
        mButtonAddGroup.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(GroupListActivity.this, FriendList.class));
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume rather than in onCreate, so the list is reloaded after returning
        // from EditGroupActivity or FriendList.
        Call<GetGroupsResult> call = App.getIFriendGroup().GetGroups(CommonUtil.getUserAccount());
        call.enqueue(new Callback<GetGroupsResult>()
        {
            @Override
            public void onResponse(Response<GetGroupsResult> response, Retrofit retrofit)
            {
                // A response without a body leaves the list and the tip exactly as they were.
                if (response.body() == null) {
                    return;
                }
                final GetGroupsResult result = response.body();
                // An empty group list shows the tip whatever the status; on success the adapter is
                // cleared, otherwise the server message is shown.
                if (result.getGroups().size() == 0)
                {
                    mLayoutEmptyTip.setVisibility(View.VISIBLE);
                    if (result.getStatus() != Constants.ResultType.Success)
                    {
                        Toast.makeText(GroupListActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    else if (adapter != null)
                    {
                        adapter.setData(result.getGroups());
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    // With groups present, the tip is hidden before the status is checked, so a
                    // failing status still hides it while the old list stays on screen.
                    mLayoutEmptyTip.setVisibility(View.GONE);
                    if (result.getStatus() == Constants.ResultType.Success)
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The first successful load creates the adapter and attaches it to
                                // the list; later loads swap in the new list and notify, keeping
                                // the same adapter instance.
                                if (adapter == null)
                                {
                                    adapter = new GroupListAdapter(GroupListActivity.this, result.getGroups());
                                    listView.setAdapter(adapter);
                                }
                                else
                                {
                                    adapter.setData(result.getGroups());
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                    else
                    {
                        Toast.makeText(GroupListActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t)
            {
                // Any transport failure shows a fixed network-error toast and leaves the current
                // list unchanged.
                Toast.makeText(GroupListActivity.this, "获取分组失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_group_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Mirrors the add-group button: both open FriendList.
        if (id == R.id.action_add) {
            // add group
            Intent intent = new Intent(this, FriendList.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
