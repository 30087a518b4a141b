/*
 * Lets the user choose who can see a post: everyone, only themselves, only chosen friend groups,
 * or everyone except chosen groups. onResume fetches the account's groups and builds four
 * expandable entries in that order, so their positions match PUBLIC, PRIVATE, CAN_SEE and
 * CANT_SEE. The click handlers keep one entry expanded, track the picked groups in GroupExAdapter,
 * and enable or disable the Done item. Done returns the expanded position as the result code and
 * the picked groups as JSON.
 */
package com.welsanex.friendcircle.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import cn.rennevex.R;

import com.google.gson.Gson;
import com.welsanex.friendcircle.adapter.GroupExAdapter;
import com.welsanex.friendcircle.bean.GetGroupsResult;
import com.welsanex.friendcircle.bean.GroupInfo;
import com.welsanex.friendcircle.bean.GroupListData;
import com.welsanex.friendcircle.global.App;
import com.welsanex.friendcircle.global.CommonUtil;
import com.welsanex.friendcircle.global.Constants;
import com.welsanex.friendcircle.global.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class PrivacyActivity extends BaseActivity {

    ExpandableListView exListView;
    GroupExAdapter adapter;
    /**
     * Position of the expanded entry. It is -1 until the user taps an entry and becomes the result
     * code when Done is pressed.
     */
    private int lastExpandedItem = -1;
    private MenuItem mDoneMenu;
    /**
     * Entry positions, in the order onResume adds the entries.
     */
    public static final int PUBLIC=0;
    public static final int PRIVATE=1;
    public static final int CAN_SEE=2;
    public static final int CANT_SEE=3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        exListView = (ExpandableListView) findViewById(R.id.exListView);
        List<GroupListData> data = new ArrayList<>();
        setTitieText("谁可以看");
        // Starts with an empty list, so the view has an adapter before the groups arrive in
        // onResume.
        adapter = new GroupExAdapter(this, data);
        exListView.setChoiceMode(ExpandableListView.CHOICE_MODE_MULTIPLE);
        exListView.setAdapter(adapter);
        exListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                //这个ExpandableListView只能保证组内单选,这里实现一下组单选
                if (lastExpandedItem == groupPosition) {

                } else {
                    // Switching to another entry drops any groups picked under the previous one.
                    adapter.getSelectedGroupInfo().clear();
                    adapter.notifyDataSetChanged();
                    exListView.collapseGroup(lastExpandedItem);
                    exListView.expandGroup(groupPosition);
                    lastExpandedItem = groupPosition;
                    // Public and private need no further choice, so Done is enabled at once. The
                    // two group-based entries keep Done disabled until a group is picked.
                    // mDoneMenu stays null until the menu is created.
                    if(CAN_SEE==lastExpandedItem||CANT_SEE==lastExpandedItem){
                        if(mDoneMenu!=null)
                            mDoneMenu.setEnabled(false);
                    }else{
                        if(mDoneMenu!=null)
                            mDoneMenu.setEnabled(true);
                    }
                }
                // Returning true stops the default expand and collapse behaviour, so only the
                // calls above change which entry is open.
                return true;
            }
        });

        exListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                GroupInfo info = (GroupInfo) adapter.getChild(groupPosition, childPosition);
                // Id "0000" is the edit entry appended in onResume. Tapping it opens the group
                // list instead of selecting it, and onResume fetches the groups again when the
                // user comes back.
                if (info.getGroupId().equals("0000")) {
                    startActivity(new Intent(PrivacyActivity.this, GroupListActivity.class));
                } else {
                    // A tap adds a group or removes it again. Done is enabled only while at least
                    // one group is selected.
                    if (!adapter.getSelectedGroupInfo().contains(info)) {
                        adapter.addToSelected(info);
                    } else {
                        adapter.removeFromSelected(info);
                    }
                    if(adapter.getSelectedGroupInfo().size()>0){
                        if(mDoneMenu!=null)
                        mDoneMenu.setEnabled(true);
                    }else{
                        if(mDoneMenu!=null)
                        mDoneMenu.setEnabled(false);
                    }
                    adapter.notifyDataSetChanged();
                }
                return true;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Groups are fetched on every resume, so edits made in GroupListActivity appear on return.
        App.getIFriendGroup().GetGroups(CommonUtil.getUserAccount()).enqueue(new Callback<GetGroupsResult>() {
            @Override
            public void onResponse(Response<GetGroupsResult> response, Retrofit retrofit) {

                if (response.body() == null) return;
                final GetGroupsResult result = response.body();
                if (result.getStatus() == Constants.ResultType.Success) {
                    // The entries are rebuilt inside runOnUiThread, so the list changes on the UI
                    // thread whichever thread delivers the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            List<GroupListData> datas = new ArrayList<>();
                            GroupListData publicData = new GroupListData("公开", "所有朋友可见", null);
                            datas.add(publicData);
                            GroupListData privateData = new GroupListData("私密", "仅自己可见", null);
                            datas.add(privateData);

                            List<GroupInfo> groupInfos = result.getGroups();
                            GroupInfo infoEdit = new GroupInfo();
                            infoEdit.setGroupId("0000");
                            infoEdit.setGroupName("编辑标签");
                            // The edit entry goes after the fetched groups. The same list backs
                            // both group-based entries, so they show the same children.
                            groupInfos.add(infoEdit);

                            GroupListData canSeeGroup = new GroupListData();
                            canSeeGroup.setTitle("部分可见");
                            canSeeGroup.setDescribe("选中的朋友可见");
                            canSeeGroup.setGroupInfos(groupInfos);

                            datas.add(canSeeGroup);

                            GroupListData cantSeeGroup = new GroupListData();
                            cantSeeGroup.setTitle("不给谁看");
                            cantSeeGroup.setDescribe("选中的朋友不可见");
                            cantSeeGroup.setGroupInfos(groupInfos);

                            datas.add(cantSeeGroup);
                            // adapter is created in onCreate, so the else branch normally swaps
                            // the data in place.
                            if (adapter == null) {
                                adapter = new GroupExAdapter(PrivacyActivity.this, datas);
                                exListView.setAdapter(adapter);
                            } else {
                                adapter.setData(datas);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                } else {
                    Toast.makeText(PrivacyActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            // On failure the user is told; the list keeps its previous contents, which are empty
            // on the first load.
            @Override
            public void onFailure(Throwable t) {
                Toast.makeText(PrivacyActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_privacy, menu);
        if(menu.size()>0){
            // The click handlers enable and disable Done, the menu's first item.
            mDoneMenu=menu.getItem(0);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id==R.id.done){
            Intent data=new Intent();
            Gson gson=JsonUtil.getGson();
            // The selected groups go back as a Gson JSON string; for example, an empty selection
            // gives "[]".
            data.putExtra("SelectedGroup",gson.toJson(adapter.getSelectedGroupInfo()));
            // Activity.RESULT_CANCELED is 0 and RESULT_OK is -1. A PUBLIC choice therefore reports
            // the same code as RESULT_CANCELED, and no choice the same code as RESULT_OK: the callers
            // tell a choice by its data, which Back does not bring, and take -1 as no change.
            this.setResult(lastExpandedItem,data);
            finish();
            return  true;
        }
        return super.onOptionsItemSelected(item);
    }
}
