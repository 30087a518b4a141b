/*
 * Leader schedule screen with three panels, switched by three buttons: the leaders whose schedules
 * the logged-on contact may view, that contact's schedule for this week, and that contact's
 * schedule for next week. Create inflates the layout, wires up the buttons, fills the leader list
 * once through GetLookLeaderRight and HasLookLeaderRight, stores the logged-on contact and then
 * calls Refresh. Refresh updates the unread badge and rebuilds both week lists. Each day row comes
 * from GetScheduleCellView, and each entry in it from CreateTimeCellView. Tapping an entry that
 * has a pending reminder asks whether to cancel it, and on confirmation calls Refresh again.
 */
package cn.rennevex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.adapter.CommonTableAdapter;
import cn.rennevex.control.CellPosition;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.NavigationView;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.OfficeDao;
import cn.rennevex.dao.PageConfigDao;
import cn.rennevex.dao.ScheduleDao;
import cn.rennevex.model.Contact;
import cn.rennevex.model.DailySchedule;
import cn.rennevex.model.Leader;
import cn.rennevex.model.LeaderPermission;
import cn.rennevex.model.Office;
import cn.rennevex.model.Schedule;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.util.Util;

import im.AppItem;
import im.AppType;
import im.RemindState;

import java.util.ArrayList;

/**
 * 领导日程
 */
public class ScheduleView extends NavigationView {
    public static  ScheduleView 		getInstance(){ return  g_Instance; }
    static	ScheduleView		g_Instance;

    /**
     * Loaded lazily on the first department check and cached for the life of the view; later calls
     * reuse this list instead of querying again.
     */
    private ArrayList<Integer> m_OrganizationIds;
    /**
     * Set in Create just before the first Refresh; Refresh reads its id, so it must be assigned
     * before Refresh runs.
     */
    Contact m_Contact;
    /**
     * 本周日程
     */
    ListView m_LeaderThisListView;
    /**
     * 下周日程
     */
    ListView m_LeaderNextListView;
    /**
     * Unread badge; Refresh shows the office's unread count here, or hides it when the count is
     * zero.
     */
    public TextView tipView;

    /**
     * @param context
     */
    public ScheduleView(Context context) {
        super(context);
        Create();
    }

    @Override
    protected void OnPop(NavigationController controller) {
    }

    @SuppressLint("InflateParams")
    private void Create(){
        View layout = Inflate(R.layout.main_schedule);
        this.addView(layout);

        // 领导列表
        final LinearLayout listLayout = (LinearLayout)layout.findViewById(R.id.layout_main_schedule_leader);
        // 本周列表
        final LinearLayout listLayoutThis = (LinearLayout)layout.findViewById(R.id.layout_main_schedule_this_week);
        // 下周列表
        final LinearLayout listLayoutNext = (LinearLayout)layout.findViewById(R.id.layout_main_schedule_next_week);

        // 领导列表
        ListView listView = (ListView)layout.findViewById(R.id.listView_main_schedule);
        // 本周日程列表
        m_LeaderThisListView = (ListView) layout.findViewById(R.id.listView_main_schedule_this_week);
        // 下周日程列表
        m_LeaderNextListView = (ListView) layout.findViewById(R.id.listView_main_schedule_next_week);

        // 领导日程按钮
        final Button buttonLeader = (Button)layout.findViewById(R.id.button_main_schedule);
        // 本周日程按钮
        final Button buttonLeaderThis = (Button)layout.findViewById(R.id.button_main_schedule_this_week);
        // 下周日程按钮
        final Button buttonLeaderNext = (Button)layout.findViewById(R.id.button_main_schedule_next_week);
        tipView=(TextView)layout.findViewById(R.id.textView_main_schedule_tip);

        // Each of the three buttons shows exactly one panel, hides the other two, and gives only
        // itself the highlighted background.
        buttonLeader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 显示领导列表
                listLayout.setVisibility(VISIBLE);
                listLayoutThis.setVisibility(GONE);
                listLayoutNext.setVisibility(GONE);
                buttonLeader.setBackgroundResource(R.drawable.btn_meeting_top_bg);
                buttonLeaderThis.setBackgroundDrawable(null);
                buttonLeaderNext.setBackgroundDrawable(null);
            }
        });

        // 设置本周日程按钮事件
        buttonLeaderThis.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 显示本周日程
                listLayout.setVisibility(GONE);
                listLayoutThis.setVisibility(VISIBLE);
                listLayoutNext.setVisibility(GONE);
                buttonLeader.setBackgroundDrawable(null);
                buttonLeaderThis.setBackgroundResource(R.drawable.btn_meeting_top_bg);
                buttonLeaderNext.setBackgroundDrawable(null);
            }
        });

        // 设置下周日程按钮事件
        buttonLeaderNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 显示下周日程
                listLayout.setVisibility(GONE);
                listLayoutThis.setVisibility(GONE);
                listLayoutNext.setVisibility(VISIBLE);
                buttonLeader.setBackgroundDrawable(null);
                buttonLeaderThis.setBackgroundDrawable(null);
                buttonLeaderNext.setBackgroundResource(R.drawable.btn_meeting_top_bg);
            }
        });

        // The leader list is computed only here; Refresh does not rebuild it, so permission
        // changes appear only in a newly created view.
        ArrayList<Leader> leaders = GetLookLeaderRight();
        listView.setAdapter(new CommonTableAdapter<>(leaders, new CommonTableAdapter.IGetView<Leader>() {
            @Override
            public View getView(Leader bean, CellPosition position, View convertView) {
                // convertView is ignored, so every leader row is inflated fresh.
                return GetLeaderCellView(bean);
            }
        }));

        // Must come before Refresh, which looks up schedules by this contact's id.
        m_Contact= ContactDao.getLastLogonContact();
        Refresh();
    }

    /**
     * 根据已经登录的用户，得到具有查看权限的领导
     * @return 返回具有查看权限的领导集合
     */
    private ArrayList<Leader> GetLookLeaderRight() {
        // Keeps the order returned by ScheduleDao.GetLeaders. The logged-on contact's own leader
        // entry is always kept; every other leader costs one permission query.
        ArrayList<Leader> leaders = new ArrayList<Leader>();
        ArrayList<Leader> allLeaders = ScheduleDao.GetLeaders();
        Contact contact = ContactDao.getLastLogonContact();
        for (Leader leader : allLeaders) {
            if(leader.getId()==contact.getId()){
                leaders.add(leader);
            }else{
                if(HasLookLeaderRight(contact, ScheduleDao.GetLeaderPermissionsByLeaderId(leader.getId())))  {
                    leaders.add(leader);
                }
            }
        }
        return leaders;
    }

    /**
     * 判断用户是否对领导有查看权限
     * @param contact 用户
     * @param leaderPermissions 该领导对象的权限集合
     * @return 判断有返回true，否则返回false
     */
    private boolean HasLookLeaderRight(Contact contact, ArrayList<LeaderPermission> leaderPermissions) {
        // 先判断人员是否有权限
        for (LeaderPermission lp : leaderPermissions) {
            // Pass 1: a person entry (member type 1) whose member equals the contact's id grants
            // access regardless of security level. It is checked first, so a direct match returns
            // before any department list is loaded.
            if(lp.getMemberType() == 1 )
            {
                if(lp.getMember()==contact.getId()){
                    return true; // 找到权限
                }
            }
        }

        // 然后看部门是否有权限
        if(m_OrganizationIds == null) {
            // The cache is filled using the contact passed on the first call.
            m_OrganizationIds = ContactDao.getBelongDepartments(contact.getId());
        }
        for (LeaderPermission lp : leaderPermissions) {
            // Pass 2 only considers department entries (member type 0); entries of any other type
            // are skipped.
            if (lp.getMemberType() != 0)
                continue;

            for (int organization : m_OrganizationIds) {
                if (organization == lp.getMember()) {
                    // 判断该人员等级权限是否大于或等于该部门的权限等级
                    if (contact.getSecurityLevel() >= lp.getLevel()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void Refresh() {
        // The badge is updated only when a Schedule app item is configured; otherwise tipView
        // keeps its current state.
        AppItem appItem =	PageConfigDao.getAppItemByType(AppType.Schedule);
        if (appItem != null) {
            Office office = OfficeDao.GetOfficeByName(appItem.Name);
            if(office.getUnreadCount()>0)
            {
                tipView.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the badge's space in the layout when the count
                // is zero.
                tipView.setText(String.valueOf(office.getUnreadCount()));
            }
            else tipView.setVisibility(View.INVISIBLE);
        }
        // 本周日程
        ArrayList<DailySchedule> dss = ScheduleDao.GetThisWeekSchedulesByLeader(m_Contact.getId());
        // Each Refresh installs new adapters for both lists instead of updating existing ones, so
        // every row is rebuilt from the current DAO data.
        CommonTableAdapter<DailySchedule> adapter = new CommonTableAdapter<>(dss, new CommonTableAdapter.IGetView<DailySchedule>() {
            @Override
            public View getView(DailySchedule bean, CellPosition position, View convertView) {
                return GetScheduleCellView(bean, convertView);
            }
        });
        m_LeaderThisListView.setAdapter(adapter);

        // 下周日程
        dss = ScheduleDao.GetNextWeekSchedulesByLeader(m_Contact.getId());
        adapter = new CommonTableAdapter<>(dss, new CommonTableAdapter.IGetView<DailySchedule>() {
            @Override
            public View getView(DailySchedule bean, CellPosition position, View convertView) {
                return GetScheduleCellView(bean,convertView);
            }
        });
        m_LeaderNextListView.setAdapter(adapter);
    }


    /**
     * 创建领导CellView
     */
    @SuppressLint("InflateParams")
    private View GetLeaderCellView(final Leader leader) {
        // Inflated fresh on each call.
        View leaderCell = Inflate(R.layout.listviewitem_schedule, null);

        TextView textViewJob = (TextView) leaderCell.findViewById(R.id.textView_item_schedule_job);
        TextView textViewName = (TextView) leaderCell.findViewById(R.id.textView_item_schedule_name);
        ImageView imageViewHead = (ImageView) leaderCell.findViewById(R.id.imageView_item_schedule_head);

        textViewJob.setText(leader.getJobName());
        textViewName.setText(leader.getName());
        ImageUtility.DisplayHeadImage(imageViewHead, leader.getId(), 64);
        leaderCell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a leader pushes that leader's own schedule view onto the navigation
                // controller.
                LeaderView leaderView = new LeaderView(leader);
                getController().Push(leaderView, "日程安排");
            }
        });
        return leaderCell;
    }

    /**
     * 创建每天日程CellView
     *
     * @return 每天日程
     */
    @SuppressLint("InflateParams")
    private View GetScheduleCellView(DailySchedule ds,View convertView) {
        // Reuses the recycled row when the list supplies one.
        if (convertView ==null)
            convertView = Inflate(R.layout.listviewitem_leader, null);
        convertView.setEnabled(false);

        LinearLayout amlayout = (LinearLayout) convertView.findViewById(R.id.layout_item_leader_am);
        TextView dayText = (TextView) convertView.findViewById(R.id.textView_item_leader_day);
        LinearLayout playout = (LinearLayout) convertView.findViewById(R.id.layout_item_leader_pm);
        // a reused row still holds the rows of the day it showed before
        amlayout.removeAllViews();
        playout.removeAllViews();
        // Day label text comes from LeaderView.GetToWeek.
        dayText.setText(LeaderView.GetToWeek(ds.getDay()));

        // 创建新的View 无
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // These layout params are shared by the morning and afternoon placeholders; only the
        // TextViews themselves must be distinct.
        viewParams.setMargins(Util.getDipPx(15), 0, 0, 0);
        TextView v = new TextView(Util.getContext());
        v.setTextColor(Color.GRAY);
        v.setText("无");
        v.setLayoutParams(viewParams);
        // 上午安排
        if (ds.getAmSchedules().size() == 0)
            amlayout.addView(v);
        else {
            // Morning entries are added in the order returned by getAmSchedules.
            for (Schedule schedule : ds.getAmSchedules()) {
                amlayout.addView(CreateTimeCellView(schedule));
            }
        }
        // 下午安排
        if (ds.getPmSchedules().size() == 0) {
            // 一个View只能有一个父布局，下午另建一个
            TextView pv = new TextView(Util.getContext());
            pv.setTextColor(Color.GRAY);
            pv.setText("无");
            pv.setLayoutParams(viewParams);
            playout.addView(pv);
        }
        else {
            // Afternoon entries are added in the order returned by getPmSchedules.
            for (Schedule schedule : ds.getPmSchedules()) {
                playout.addView(CreateTimeCellView(schedule));
            }
        }

        return convertView;
    }

    private  LinearLayout CreateTimeCellView(Schedule schedule){
        // Horizontal row made of the reminder icon, the time range, and the content text, which
        // takes the remaining width.
        LinearLayout linearLayout = new LinearLayout(Util.getContext());
        //添加日程的提示图片
        final LinearLayout.LayoutParams photelp = new LinearLayout.LayoutParams(Util.getDipPx(15), Util.getDipPx(15));
        photelp.setMargins(0, 0, Util.getDipPx(4), 0);
        photelp.gravity = Gravity.CENTER;
        final ImageView scheduleImage = new ImageView(Util.getContext());
        scheduleImage.setImageResource(R.drawable.imagebutton_man);
        // The icon is always added; while hidden, INVISIBLE keeps its slot, so time columns stay
        // aligned.
        scheduleImage.setVisibility(View.INVISIBLE);
        // Only an entry with remind == 1 whose reminder state is HaveRemind gets the R.id.Schedule
        // id and becomes visible; the click handler depends on that id to tell reminded entries
        // apart.
        if (schedule.getRemind() == 1&&schedule.getRemindState()==RemindState.HaveRemind.getValue()) { // 如果该提醒，显示出来，不是就不进行显示
            scheduleImage.setId(R.id.Schedule);
            scheduleImage.setLayoutParams(photelp);
            scheduleImage.setVisibility(View.VISIBLE);
        }
        linearLayout.addView(scheduleImage);
        linearLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 在此进行提醒操作
                final ImageView image = (ImageView) v.findViewById(R.id.Schedule);
                // Entries without a pending reminder have no view with this id, so the tap does
                // nothing.
                if (image == null) // 没有此图标，在列表中是不显示的
                    return;
                Util.Alert("是否要关闭选中日程提醒？", "操作提示", new Util.FinishDelegate() {
                    @Override
                    public void OnFinish(Util.FinishResult result) {
                        // On YES the notice is cancelled and reminders updated. The icon and badge
                        // are hidden at once, then Refresh rebuilds both week lists and recomputes
                        // the badge.
                        if (result == Util.FinishResult.YES) {
                            ScheduleDao.CancelNotice(schedule);
                            ScheduleDao.UpdateScheduleRemind();
                            image.setVisibility(View.INVISIBLE);
                            tipView.setVisibility(View.INVISIBLE);
                            Refresh();
                        }
                    }
                });

            }
        });
        String beginTime=LeaderView.GetToTime(schedule.getBeginTime());
        String endTime=LeaderView.GetToTime(schedule.getEndTime());
        String content=schedule.getContent();

        LinearLayout.LayoutParams timeLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        timeLp.setMargins(0, 0, Util.getDipPx(10), 0);
        TextView timeTextView = new TextView(Util.getContext());
        timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        timeTextView.setTextColor(Color.GRAY);
        timeTextView.setLayoutParams(timeLp);
        // Shown as "begin~end", with each time formatted by LeaderView.GetToTime.
        timeTextView.setText(String.format("%s~%s",beginTime,endTime));
        linearLayout.addView(timeTextView);

        TextView contentTextView = new TextView(Util.getContext());
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        contentTextView.setTextColor(Color.GRAY);
        contentTextView.setText(content);
        LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A weight of 1 lets the content text take whatever width the icon and time text leave.
        contentLp.weight = 1;
        contentTextView.setLayoutParams(contentLp);
        linearLayout.addView(contentTextView);
        return linearLayout;
    }
}
