package cn.rennevex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.rennevex.AppDriver;
import cn.rennevex.ContactsSignedInTest;
import cn.rennevex.Main;
import cn.rennevex.R;
import cn.rennevex.control.NavigationController;
import cn.rennevex.dao.CallHistoryDao;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.MeetingNoticeDao;
import cn.rennevex.model.CallParticipant;
import cn.rennevex.model.ConferenceCall;
import cn.rennevex.vp.SoftPhone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Meetings, schedules and calls, each from the app's start, signed in on Login (张三, 101, unless named). */
@RunWith(RobolectricTestRunner.class)
public class MeetingJobsTest {
    /** The stand-in, once its fixed HTTP port is free (other runs on this machine use it too). */
    private static StandInServer Start() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return AppDriver.StartServer();
            } catch (java.net.BindException e) {
                if (i == 300)
                    throw e;
                Thread.sleep(1000);
            }
        }
    }

    /** Signs 张三 in and opens Main; a screen of the jobs is then pushed on a navigation of its own. */
    private static NavigationController SignIn(StandInServer server) throws Exception {
        Main main = SignInMain(server, 0);
        NavigationController nav = new NavigationController(main);
        ((ViewGroup) main.getWindow().getDecorView()).addView(nav);
        return nav;
    }

    private static List<String> Texts(View v, List<String> into) {
        if (v instanceof TextView)
            into.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                Texts(((ViewGroup) v).getChildAt(i), into);
        return into;
    }

    private static List<String> Rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            Texts(list.getAdapter().getView(i, null, list), texts);
        return texts;
    }

    /** The app's state outlives a test in this process: the test starts signed out, as after a logout. */
    @org.junit.Before
    public void SignedOut() {
        cn.rennevex.util.Util.LogoutIm();
        ClientConfigDao.SetHaveLogin(false);
    }

    @org.junit.After
    public void Close() {
        SoftPhone.Instance().Logout();
        AppDriver.CloseAll();
    }

    /** Main, signed in as the seed's user at that index on the launched app's Login, once the update log is in. */
    private static Main SignInMain(StandInServer server, int user) throws Exception {
        Main main = (Main) AppDriver.Next(AppDriver.SignIn(server, server.seed.users.get(user)));
        assertTrue("update log", AppDriver.WaitFor(() -> ContactDao.getContact(104) != null && "赵六".equals(ContactDao.getContact(104).getName()), 15000));
        return main;
    }

    /** Logs out as 退出登录 does (the IM service the app asked for created as the system does, once). */
    private static void SignOut() throws Exception {
        if (cn.rennevex.im.ImService.getInstance() == null)
            AppDriver.StartServices();
        cn.rennevex.util.Util.Logout();
        assertTrue(AppDriver.WaitFor(() -> !cn.rennevex.im.ImManage.Instance().isLogon(), 15000));
        AppDriver.CloseAll();
    }

    /** 应用 → the tile of that name; the screen it pushes. */
    private static <T extends View> T OpenTile(Main main, String name, Class<T> type) throws Exception {
        assertTrue(AppDriver.WaitFor(() -> OfficeJobsTest.Tab(main, v -> v instanceof OfficeView) != null, 15000));
        OfficeView office = OfficeJobsTest.Tab(main, v -> v instanceof OfficeView);
        assertTrue(AppDriver.WaitFor(() -> OfficeJobsTest.AppNames(office).contains(name), 10000));
        OfficeJobsTest.Grid(office).performItemClick(null, OfficeJobsTest.AppNames(office).indexOf(name), 0);
        return OfficeJobsTest.Await(office.getController(), type);
    }

    private static View Top(NavigationController nav) {
        return nav.getSubViews().get(nav.getSubViews().size() - 1).View;
    }

    /** 回复 on a notice's detail, the text typed and sent. */
    private static void Answer(MeetingNoticeDetailView detail, String text) {
        detail.findViewById(R.id.button_meeting_notice_answer).performClick();
        AnswerMeetingNoticeView panel = (AnswerMeetingNoticeView) ((ViewGroup) detail.findViewById(R.id.layout_detail_meeting_notice_popup)).getChildAt(0);
        ((EditText) panel.getChildAt(0)).setText(text);
        ((ViewGroup) panel.getChildAt(1)).getChildAt(0).performClick();
    }

    /** 应用 → 会议通知: the one notice listed (周五例会), its row tapped; the detail it opens. */
    private static MeetingNoticeDetailView OpenNotice(Main main) throws Exception {
        MeetingNoticeView notices = OpenTile(main, "会议通知", MeetingNoticeView.class);
        ListView list = notices.findViewById(R.id.listView_meeting_notice);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("周五例会", ((TextView) row.findViewById(R.id.textView_meeting_notice_title)).getText().toString());
        row.performClick();
        return OfficeJobsTest.Await(notices.getController(), MeetingNoticeDetailView.class);
    }

    @Test
    public void meetingNoticeWaitingAtSignInAnsweredAndCommented() throws Exception {
        try (StandInServer server = Start()) {
            // 张三 publishes to 李四 and 周八 (研发部), both away
            MeetingNoticeView notices = OpenTile(SignInMain(server, 0), "会议通知", MeetingNoticeView.class);
            NavigationController nav = notices.getController();
            notices.findViewById(R.id.button_meeting_notice_add).performClick();
            notices.findViewById(R.id.button_meeting_notice_choice).performClick();
            ContactsSignedInTest.TapChoice(Top(nav), "研发部");
            View dept = Top(nav);
            ContactsSignedInTest.TapChoice(dept, "李四");
            ContactsSignedInTest.TapChoice(dept, "周八");
            dept.findViewById(R.id.button_mm_title_right).performClick();
            assertEquals("李四;周八", ((TextView) notices.findViewById(R.id.textView_meeting_notice_choice_contact)).getText().toString());
            ((EditText) notices.findViewById(R.id.editText_meeting_notice_title)).setText("周五例会");
            ((EditText) notices.findViewById(R.id.editText_meeting_notice_content)).setText("周五上午九点，三楼会议室");
            notices.findViewById(R.id.button_meeting_notice_send).performClick();
            assertTrue("sent", AppDriver.WaitFor(() -> MeetingNoticeDao.GetMeetingNotices().size() == 1, 10000));
            String cid = MeetingNoticeDao.GetMeetingNotices().get(0).Conversation.Id;
            SignOut();

            // 李四 signs in afterwards: the notice is his, listed and unread; he answers and comments
            Main lisi = SignInMain(server, 1);
            assertTrue("received", AppDriver.WaitFor(() -> MeetingNoticeDao.GetMeetingNotices().size() == 1, 10000));
            assertEquals(1, MeetingNoticeDao.GetUnreadCount());
            MeetingNoticeView his = OpenTile(lisi, "会议通知", MeetingNoticeView.class);
            ListView list = his.findViewById(R.id.listView_meeting_notice);
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("周五例会", ((TextView) row.findViewById(R.id.textView_meeting_notice_title)).getText().toString());
            assertEquals("张三", ((TextView) row.findViewById(R.id.textView_meeting_notice_sender)).getText().toString());
            assertEquals(View.VISIBLE, row.findViewById(R.id.imageView_item_meeting_notice).getVisibility());
            row.performClick();
            MeetingNoticeDetailView detail = OfficeJobsTest.Await(his.getController(), MeetingNoticeDetailView.class);
            // opened: read, its title and content no comments
            assertEquals(0, MeetingNoticeDao.GetUnreadCount());
            assertEquals(View.GONE, detail.findViewById(R.id.tipcnt_tv).getVisibility());
            Answer(detail, "参加");
            Answer(detail, "请提前发议程");
            assertTrue("both sent", AppDriver.WaitFor(() -> MeetingNoticeDao.GetComments(cid).size() == 2
                    && MeetingNoticeDao.GetComments(cid).stream().allMatch(m -> m.State == cn.rennevex.im.MessageState.Sended), 10000));
            SignOut();

            // 张三 signs in again and sees both
            Main zhangsan = SignInMain(server, 0);
            assertTrue(AppDriver.WaitFor(() -> MeetingNoticeDao.GetComments(cid).size() == 2, 10000));
            MeetingNoticeDetailView mine = OpenNotice(zhangsan);
            mine.findViewById(R.id.button_meeting_notice_comment).performClick();
            assertEquals("留言：2条", ((TextView) mine.findViewById(R.id.textView_comment_meeting_notice_count)).getText().toString());
            List<String> comments = Rows(mine.findViewById(R.id.listView_comment_meeting_notice));
            assertTrue(comments.toString(), comments.containsAll(List.of("李四", "参加", "请提前发议程")));
            Answer(mine, "好的");
            assertTrue(AppDriver.WaitFor(() -> MeetingNoticeDao.GetComments(cid).stream().anyMatch(m -> "好的".equals(m.FileName) && m.State == cn.rennevex.im.MessageState.Sended), 10000));
            SignOut();

            // the publisher's comment counts as unread for 李四 again
            SignInMain(server, 1);
            assertTrue(AppDriver.WaitFor(() -> MeetingNoticeDao.GetComments(cid).size() == 3, 10000));
            assertEquals(1, MeetingNoticeDao.GetUnreadCount());
        }
    }

    /**
     * The seed's schedule rows moved by whole weeks, so that its first week is the one the app shows
     * as this week (ScheduleDao's); the next week's Monday.
     */
    private static String ToThisWeek(StandInServer server) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(java.util.Calendar.DAY_OF_WEEK, java.util.Calendar.MONDAY); // as ScheduleDao
        java.time.LocalDate monday = java.time.LocalDate.of(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH));
        List<Map<String, Object>> rows = server.seed.tables.get("Schedule");
        java.time.LocalDate first = java.time.LocalDate.parse(((String) rows.get(0).get("Schedule_Day")).substring(0, 10)).with(java.time.DayOfWeek.MONDAY);
        long days = java.time.temporal.ChronoUnit.DAYS.between(first, monday);
        java.time.format.DateTimeFormatter f = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        for (Map<String, Object> row : rows)
            for (String column : List.of("Schedule_Day", "Begin_Time", "End_Time"))
                row.put(column, java.time.LocalDateTime.parse((String) row.get(column), f).plusDays(days).format(f));
        return monday.plusDays(7).toString();
    }

    /** The texts of a list's rows as it draws them, measured as in a scrolling screen and laid out. */
    private static List<String> Shown(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 480, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            Texts(list.getChildAt(i), texts);
        return texts;
    }

    /** Each of the leader's seed rows shown once, in its week's list. */
    private static void OnceEach(StandInServer server, int leader, String nextMonday, List<String> week, List<String> next) {
        for (Map<String, Object> row : server.seed.tables.get("Schedule"))
            if (((Number) row.get("Leader")).intValue() == leader) {
                List<String> shown = ((String) row.get("Schedule_Day")).compareTo(nextMonday) < 0 ? week : next;
                assertEquals(row + " in " + shown, 1, java.util.Collections.frequency(shown, row.get("Content")));
            }
    }

    @Test
    public void scheduleRowsOnceEachAndALeadersScheduleToWhoMaySeeIt() throws Exception {
        try (StandInServer server = Start()) {
            String nextMonday = ToThisWeek(server);
            ScheduleView schedule = OpenTile(SignInMain(server, 0), "日程", ScheduleView.class);
            List<String> week = Shown(schedule.findViewById(R.id.listView_main_schedule_this_week));
            OnceEach(server, 101, nextMonday, week, Shown(schedule.findViewById(R.id.listView_main_schedule_next_week)));
            Date day = cn.rennevex.util.Util.StringToDate((String) server.seed.tables.get("Schedule").get(0).get("Schedule_Day"));
            assertTrue(week.toString(), week.contains(LeaderView.GetToWeek(day)));

            // 王五's schedule may be seen by 张三; 赵六's may not
            ListView leaders = schedule.findViewById(R.id.listView_main_schedule);
            List<String> names = Rows(leaders);
            assertTrue(names.toString(), names.contains("王五") && !names.contains("赵六"));
            leaders.getAdapter().getView(1, null, leaders).performClick();
            LeaderView leader = (LeaderView) Top(schedule.getController());
            OnceEach(server, 103, nextMonday, Shown(leader.findViewById(R.id.listView_main_leader)), Shown(leader.findViewById(R.id.listView_main_leader_next_week)));
        }
    }

    private static CallParticipant Colleague(long id, String name) {
        CallParticipant p = new CallParticipant();
        p.Id = id;
        p.Name = name;
        p.PhoneNumber = "8" + id;
        return p;
    }

    /** Signs in; the soft phone signs in with the server the login answer names, and the Voip tab opens. */
    private static NavigationController SignInWithPhone(StandInServer server) throws Exception {
        NavigationController nav = SignIn(server);
        assertTrue("soft phone registered", AppDriver.WaitFor(() -> SoftPhone.Instance().IsRegistered(), 10000));
        nav.Push(new ConferenceCallView(nav.getContext()), "会议");
        return nav;
    }

    @Test
    public void conferenceWithTwoColleaguesOneAddedAndRemoved() throws Exception {
        try (StandInServer server = Start()) {
            NavigationController nav = SignInWithPhone(server);
            ConferenceCall call = ConferenceCall.Create(new ArrayList<>(Arrays.asList(Colleague(102, "李四"), Colleague(103, "王五"))));
            ConferenceRoomView room = new ConferenceRoomView(nav.getContext(), call);
            nav.Push(room, "会议室");
            // Add with "call now", as the search screen hands a colleague over, dials one already in the room
            for (CallParticipant p : new ArrayList<>(call.GetParticipants()))
                room.Add(p, true);
            CallParticipant zhao = Colleague(104, "赵六");
            room.Add(zhao, true);
            assertEquals(3, SoftPhone.Instance().GetCurrentCalls().size());

            // 赵六 is hung up and taken off; then the others, and the room is left
            CallParticipant added = call.GetParticipants().get(2);
            added.View.findViewById(R.id.imageButton_meeting_room_item_call).performClick();
            assertTrue(AppDriver.WaitFor(() -> added.CallId == -1, 5000));
            added.View.findViewById(R.id.imageButton_meeting_room_item_del).performClick();
            for (CallParticipant p : call.GetParticipants())
                p.View.findViewById(R.id.imageButton_meeting_room_item_call).performClick();
            assertTrue(AppDriver.WaitFor(() -> SoftPhone.Instance().GetCurrentCalls().isEmpty(), 5000));
            room.findViewById(R.id.imageButton_meeting_room_call).performClick();
            assertTrue("room left", AppDriver.WaitFor(() -> nav.getSubViews().size() == 1, 2000));

            ConferenceCall stored = CallHistoryDao.GetCallConversations().get(0);
            assertEquals("102,103", stored.GetUsersAccount());
            assertEquals(3, CallHistoryDao.GetCallHistory(null).size());
        }
    }

    /** The search of the 电话 tab (or of its picker) for a name; the row it lists. */
    private static View Search(ConferenceCallView calls, String name) {
        ((EditText) calls.findViewById(R.id.editText_meeting_user_search)).setText(name);
        ListView list = calls.findViewById(R.id.listView_meeting);
        assertEquals(1, list.getAdapter().getCount());
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void conferenceMemberAddedThenACallHungUp() throws Exception {
        try (StandInServer server = Start()) {
            Main main = SignInMain(server, 0);
            assertTrue("soft phone registered", AppDriver.WaitFor(() -> SoftPhone.Instance().IsRegistered(), 10000));
            ConferenceCallView calls = OfficeJobsTest.Tab(main, v -> v instanceof ConferenceCallView);
            NavigationController nav = calls.getController();
            // a room with 李四, and 王五 through 添加 (the picker pops itself and hands him over); 返回 leaves it
            Search(calls, "李四").findViewById(R.id.list_meeting_container_search).performClick();
            ConferenceRoomView room = (ConferenceRoomView) Top(nav);
            room.findViewById(R.id.button_meeting_room_add_search).performClick();
            Search((ConferenceCallView) Top(nav), "王五").findViewById(R.id.list_meeting_container_search).performClick();
            assertEquals(room, Top(nav));
            List<String> members = Texts(room.findViewById(R.id.listView_meeting_rooms), new ArrayList<>());
            assertTrue(members.toString(), members.contains("李四") && members.contains("王五"));
            room.findViewById(R.id.button_title_goBack).performClick();
            assertEquals(1, nav.getSubViews().size());

            // then 李四 called on his IP phone from the tab, and hung up: the call screen closes itself 1.5 s later
            Search(calls, "李四").findViewById(R.id.imageButton_meeting_search_call).performClick();
            android.app.AlertDialog numbers = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            List<CharSequence> items = Arrays.asList(org.robolectric.Shadows.shadowOf(numbers).getItems());
            org.robolectric.Shadows.shadowOf(numbers).clickOnItem(items.indexOf("IP电话  8102"));
            MeetingUserCallView one = (MeetingUserCallView) Top(nav);
            assertEquals(1, SoftPhone.Instance().GetCurrentCalls().size());
            one.findViewById(R.id.imageButton_meeting_user_call).performClick();
            assertTrue(AppDriver.WaitFor(() -> SoftPhone.Instance().GetCurrentCalls().isEmpty(), 5000));
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            assertEquals(1, nav.getSubViews().size());
            String ended = ((TextView) one.findViewById(R.id.textView_meeting_user_call_onTime)).getText().toString();
            assertTrue(ended, ended.startsWith("通话结束"));
            assertTrue(CallHistoryDao.GetCallConversations().stream()
                    .anyMatch(c -> "2".equals(c.GetConversationType()) && "102".equals(c.GetUsersAccount())));
        }
    }
}
