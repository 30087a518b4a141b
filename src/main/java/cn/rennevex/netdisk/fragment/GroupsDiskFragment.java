/*
 * Lists the organizations returned by OrganizationDao as group conversations in a pull-to-refresh
 * list; tapping one opens MainActivity for that group and starts a disk logon if the session is
 * not logged on. getGroups rebuilds mGroups from the database, and the adapter is built on that
 * same list, so a refresh refills it in place and then notifies the adapter.
 */
package cn.rennevex.netdisk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rennevex.R;
import cn.rennevex.dao.OrganizationDao;
import cn.rennevex.im.ImConversation;
import cn.rennevex.model.Organization;
import cn.rennevex.netdisk.MainActivity;
import cn.rennevex.netdisk.adapter.GroupsDiskAdapter;
import cn.rennevex.netdisk.im.DiskSessionManage;
import cn.rennevex.netdisk.util.DiskUtil;
import cn.rennevex.util.Util;

import java.util.ArrayList;
import java.util.List;

public class GroupsDiskFragment extends DirFragment {
    private RecyclerView mGroupList;
    private List<ImConversation> mGroups = new ArrayList<>();
    private GroupsDiskAdapter mGroupsDiskAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 获取布局组建
        View view = inflater.inflate(R.layout.nd_all_file, null);
        mGroupList = view.findViewById(R.id.recyclerView);
        mGroupList.setVisibility(View.VISIBLE);
        mGroupList.setLayoutManager(new LinearLayoutManager(getContext()));
        initPullRefreshView(view, true, false, new IPullRefresh() {
            @Override
            public void onPullRefresh() {
                // The spinner is stopped at once, and the reload below runs within this call.
                if (mPullRefresh != null)
                    mPullRefresh.setRefreshing(false);
                refreshDbData();
            }

            @Override
            public void onPushLoadMore() {
            }
        });
        // 组织个人会话列表
        getGroups();
        // 初始化并设置adapter
        mGroupsDiskAdapter = new GroupsDiskAdapter(mGroups);
        mGroupsDiskAdapter.setOnItemClickListener(new GroupsDiskAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getContext(), MainActivity.class);
                // Extras are read from mGroups at the clicked position, so the list and the
                // adapter must stay in step.
                intent.putExtra("GroupId", mGroups.get(position).Id);
                intent.putExtra("GroupName",mGroups.get(position).DisplayName);
                getContext().startActivity(intent);

                // The activity is started before the logon check, so any needed logon begins after
                // the launch.
                if (!DiskSessionManage.Instance().isLogon())
                {
                    DiskUtil.Logon();
                }
            }
        });
        mGroupList.setAdapter(mGroupsDiskAdapter);
        return view;
    }

    private void refreshDbData() {
        // Must run after onCreateView has built mGroupsDiskAdapter.
        getGroups();
        mGroupsDiskAdapter.setData(mGroups);
        mGroupsDiskAdapter.notifyDataSetChanged();
    }
    /**
     * 组织群组列表的数据
     */
    private void getGroups(){
        // Cleared first so repeated calls do not add duplicate entries.
        mGroups.clear();
        List<Organization> organizationList = OrganizationDao.getOrganizationsByOneSelf(true);
        for (Organization org : organizationList) {
            // The id comes from passing the bytes of "org_<id>" (id 42 gives "org_42") through
            // Util.Md5OfBuffer and then Util.ToHexString, so it depends only on the organization
            // id.
            String conversationId = Util.ToHexString(Util.Md5OfBuffer(String.format("org_%d",org.getId()).getBytes()));
            ImConversation conversation = new ImConversation();
            conversation.Id = conversationId;
            conversation.DisplayName = org.getName();
            mGroups.add(conversation);
            // The static cache keeps the first conversation stored under an id; a later name for
            // the same organization does not replace it.
            if (!GroupsDiskAdapter.sGroupConversationDatas.containsKey(conversation.Id)) {
                GroupsDiskAdapter.sGroupConversationDatas.put(conversation.Id, conversation);
            }
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {

    }
}
