/*
 * Drives the friend circle's Android screens end to end under Robolectric. Each test starts a
 * server with AppDriver.StartServer, signs a seed user in through Login and opens the circle
 * (MainActivity) from Main's settings. It then composes, publishes, comments and checks what the
 * list rows show. The static helpers share one flow: compose opens a screen from the add menu, and
 * published and privacy pass each finished screen's result back with receiveResult. row and
 * waitRow lay the ListView out before searching it. Some posts and comments go straight through
 * App's services under another account, to act as a second colleague.
 */
package com.welsanex.friendcircle.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import cn.rennevex.FilesSignIn;
import cn.rennevex.Main;

import com.baoyz.widget.PullRefreshLayout;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import cn.rennevex.AppDriver;
import cn.rennevex.Login;
import cn.rennevex.R;
import cn.rennevex.activity.CameraActivityTest;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.im.ImManage;
import cn.rennevex.util.Util;

import com.welsanex.friendcircle.bean.CommentDetail;
import com.welsanex.friendcircle.bean.CommentInfo;
import com.welsanex.friendcircle.bean.GetMessageInfo;
import com.welsanex.friendcircle.express.ExpressWithEditLayout;
import com.welsanex.friendcircle.views.component.CommentItemLayout;
import com.welsanex.friendcircle.bean.MessageDetail;
import com.welsanex.friendcircle.bean.MessageInfo;
import com.welsanex.friendcircle.global.App;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.FriendCircleServer;
import standin.Seed;
import standin.StandInServer;

/** The friend circle's screens, from the app's start, signed in on Login (as the first seed user unless named) against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class FcScreensTest {
    /**
     * Runs after every test, passed or failed, so one test's open screens, IM session and stored
     * login flag do not reach the next.
     */
    @After
    public void close() {
        AppDriver.CloseAll();
        Util.LogoutIm();
        ClientConfigDao.SetHaveLogin(false); // the next test signs in again
    }

    /** Signs the seed's user in on Login; Main, once the user's own contact row is in. */
    static Main signIn(StandInServer server, int user) throws Exception {
        // The screens read the signed-in user's contact row: it comes with the contacts part's seed (seed-org.json).
        Assume.assumeTrue(server.seed.tables.containsKey("Contact"));
        Util.LogoutIm();
        ClientConfigDao.SetHaveLogin(false); // a sign-in of an earlier test in this JVM
        // The index picks from the seed's user list; the tests use 0, 1 and 2, and an index past
        // the list's end throws before any screen opens.
        Login login = AppDriver.SignIn(server, server.seed.users.get(user));
        // The condition is a lambda so WaitFor can check it again; if it is still false after
        // 15000 ms the assertion fails with this message.
        assertTrue("own contact row arrived", AppDriver.WaitFor(() -> Util.getLastLogonContact().getAccount() != null, 15000));
        App.cleanRetrofit();
        // Next gives the activity that Login started; the cast to Main fails the test if sign-in
        // led to some other screen.
        return (Main) AppDriver.Next(login);
    }

    /**
     * Signs in as seed user 0 and returns the application context, for tests that start screens
     * directly by Intent instead of through Main's menus.
     */
    static Context signIn(StandInServer server) throws Exception {
        signIn(server, 0);
        return RuntimeEnvironment.getApplication();
    }

    /** 我的 → 同事圈, given a second for its first page. */
    static MainActivity circle(Main main) throws Exception {
        MainActivity circle = (MainActivity) FilesSignIn.Setting(main, R.id.include_setting_circleoffriends);
        // A condition that is never true makes WaitFor simply let 1000 ms pass; its false result
        // is ignored on purpose.
        AppDriver.WaitFor(() -> false, 1000);
        return circle;
    }

    /** The circle's 添加 menu, the dialog's item (0 pictures, 1 text, 2 link): the screen it opens. */
    static Activity compose(MainActivity circle, int item) throws Exception {
        shadowOf(circle).clickMenuItem(R.id.action_add);
        // The latest dialog is the one the add menu just opened; its list holds the choices.
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.lv_message_celview);
        // Position and id are both the item number, so 2 picks the third choice, the link screen.
        choices.performItemClick(null, item, item);
        return AppDriver.Next(circle);
    }

    /** Hands a compose screen's post back to the circle, as the system does when it finishes. */
    static void published(MainActivity circle, Activity compose) throws Exception {
        // The compose screen finishes itself once its post is sent, so isFinishing is the sign
        // that publishing is over; 15000 ms is the limit.
        assertTrue("published", AppDriver.WaitFor(compose::isFinishing, 15000));
        // The compose screen's own start intent is passed as the request, so the circle receives
        // the code and intent as the result of the request that opened that screen.
        shadowOf(circle).receiveResult(compose.getIntent(), shadowOf(compose).getResultCode(), shadowOf(compose).getResultIntent());
    }

    /** A text post published as the account through the circle's own service: its id. */
    static String textPost(String account, String content) throws Exception {
        // The post carries the given account rather than the signed-in user's, which lets a test
        // place another colleague's post on the server before any screen loads.
        MessageInfo post = new MessageInfo();
        post.setAccount(account);
        post.setType("Text");
        post.setContent(content);
        // The call is executed on the test thread; the returned message id lets later steps
        // comment on or query this post.
        return App.getFriendsOperation().PublishText(post).execute().body().getMessageId();
    }

    /** 谁可以看 on a compose screen: the choice (0 公开, 1 私密), 完成, its result handed back. */
    static void privacy(Activity add, int choice) throws Exception {
        add.findViewById(R.id.privacyLayout).performClick();
        PrivacyActivity privacy = (PrivacyActivity) AppDriver.Next(add);
        // Clicking by position only works once the list holds its four groups, so the test waits
        // up to 15000 ms for them to load.
        assertTrue(AppDriver.WaitFor(() -> privacy.exListView.getExpandableListAdapter().getGroupCount() == 4, 15000));
        privacy.exListView.performItemClick(null, choice, choice);
        shadowOf(privacy).clickMenuItem(R.id.done);
        // Passes the privacy screen's result, taken after 完成, back to the compose screen so its
        // privacy label updates.
        shadowOf(add).receiveResult(privacy.getIntent(), shadowOf(privacy).getResultCode(), shadowOf(privacy).getResultIntent());
    }

    /** The row the list shows whose text view (by id) reads the text; null when none. */
    static View row(ListView list, int id, String text) {
        // A ListView creates its row views only in a layout pass. An exact 480 by 4000 px size
        // creates every row that fits in 4000 px, so a row further down is not searched and gives
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Returns the list's child row, not the text view inside it, so callers can find the row's
        // other views such as the avatar or comment button.
        for (int i = 0; i < list.getChildCount(); i++)
            if (shown(list.getChildAt(i), id, text) != null)
                return list.getChildAt(i);
        return null;
    }

    /** The view under root, shown, that has a text view (by id) reading the text, itself or one of its own. */
    static View shown(View root, int id, String text) {
        // findViewById also matches the view itself, so the view found may be the text view or any
        // view that holds it. isShown excludes views hidden by themselves or by any parent.
        return AppDriver.Find(root, v -> v.isShown() && v.findViewById(id) instanceof TextView
                && ((TextView) v.findViewById(id)).getText().toString().equals(text));
    }

    /**
     * Fails with "row" and the text when no matching row appears within 15000 ms. Otherwise it
     * lays the list out again and returns that row.
     */
    static View waitRow(ListView list, int id, String text) throws Exception {
        assertTrue("row " + text, AppDriver.WaitFor(() -> row(list, id, text) != null, 15000));
        return row(list, id, text);
    }

    /** A pull down from the top of the list, as a finger does it. */
    static void pull(PullRefreshLayout layout) {
        // All three events share the down time t, so they form one gesture.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // The move goes from y 10 to y 1500, a 1490 px drag from the top, and the up ends the pull
        // there.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 1500, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 1500, 0));
    }

    @Test
    public void aPictureAndALinkArePostedAndShownInTheTimelineAndThePostersCircle() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            MainActivity circle = circle(signIn(server, 0));

            // Item 0 of the add menu, the picture screen.
            AddImageContentActivity add = (AddImageContentActivity) compose(circle, 0);
            // The picture screen opens a picker of its own on start; Next takes that picker.
            Activity picker = AppDriver.Next(add);
            File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
            // Writes a 64 by 48 JPEG with javax.imageio, which is available because the tests run
            // on the desktop JVM. Every pixel of a fresh BufferedImage is zero, so the image is
            // black.
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
            // The picker's own started activity is answered with RESULT_OK and the photo's file
            // Uri; its result is then passed on to the compose screen.
            shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            shadowOf(add).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            ((EditText) add.findViewById(R.id.textContent)).setText("午饭");
            shadowOf(add).clickMenuItem(R.id.send);
            published(circle, add);
            View picture = waitRow(circle.listView, R.id.textContent, "午饭");
            // The row found by its text must show its picture view, proving the photo was posted
            // with the text.
            assertEquals(View.VISIBLE, picture.findViewById(R.id.imageContent).getVisibility());

            AddLinkContentActivity link = (AddLinkContentActivity) compose(circle, 2);
            assertTrue(link.linkInput.requestFocus());
            // The link is typed without a scheme. Focus then moves to the text field, and the test
            // waits up to 10000 ms for the title of the page the server serves.
            link.linkInput.setText("127.0.0.1:" + FriendCircleServer.PORT + "/Page/news.html");
            link.textContent.requestFocus();
            assertTrue("title fetched", AppDriver.WaitFor(() -> "Page news".equals(link.linkTitle.getText().toString()), 10000));
            shadowOf(link).clickMenuItem(R.id.send);
            published(circle, link);
            waitRow(circle.listView, R.id.linkTitle, "Page news");

            // the poster's circle, from the avatar
            waitRow(circle.listView, R.id.textContent, "午饭").findViewById(R.id.avatar).performClick();
            // The avatar opens the poster's own circle. Since the poster is the signed-in user,
            // both new posts must show there.
            UserCircleActivity mine = (UserCircleActivity) AppDriver.Next(circle);
            waitRow(mine.listView, R.id.textContent, "午饭");
            waitRow(mine.listView, R.id.linkTitle, "Page news");
        }
    }

    @Test
    public void aLinkSentWhileItsFieldHasTheFocusIsPublishedAsTypedToEveryoneWhenMadePublicAgain() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            MainActivity circle = circle(signIn(server, 0));
            AddLinkContentActivity link = (AddLinkContentActivity) compose(circle, 2);
            // Makes the post private first, so the later switch to 0 tests making it public again.
            privacy(link, 1);
            // 谁可以看 left by Back keeps 私密
            link.findViewById(R.id.privacyLayout).performClick();
            // The privacy screen left by Back, without 完成; whatever result Back leaves is still
            // passed back to the compose screen.
            Activity back = AppDriver.Next(link);
            back.onBackPressed();
            shadowOf(link).receiveResult(back.getIntent(), shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
            assertEquals("私密", link.pubStatus.getText().toString());
            privacy(link, 0);
            assertEquals("公开", link.pubStatus.getText().toString());
            // The link field keeps the focus while both fields are filled and send is pressed, so
            // no focus change happens before sending. The URL in the result must still match the
            // text exactly as typed.
            assertTrue(link.linkInput.requestFocus());
            String url = "http://127.0.0.1:" + FriendCircleServer.PORT + "/Page/news.html";
            link.textContent.setText("看新闻");
            link.linkInput.setText(url);
            shadowOf(link).clickMenuItem(R.id.send);
            published(circle, link);
            // The compose screen returns the posted MessageDetail as a Serializable extra named
            // "MessageDetail".
            MessageInfo sent = ((MessageDetail) shadowOf(link).getResultIntent().getSerializableExtra("MessageDetail")).getMessage();
            assertEquals(url, sent.getUrl());
            // another colleague sees it
            AppDriver.CloseAll();
            // Seed user 1 finds the post in its own circle, which only a public post allows.
            waitRow(circle(signIn(server, 1)).listView, R.id.textContent, "看新闻");
        }
    }

    @Test
    public void aColleaguesPostIsNotDeletedByAnotherAndABlankCommentIsNotShown() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            Main main = signIn(server, 0);
            // Posted before the circle opens, so the circle's first page already includes it.
            textPost("lisi", "李四的动态");
            MainActivity circle = circle(main);
            // 李四's circle, from his avatar; the post's detail
            waitRow(circle.listView, R.id.textContent, "李四的动态").findViewById(R.id.avatar).performClick();
            UserCircleActivity his = (UserCircleActivity) AppDriver.Next(circle);
            // Clicking the post's text in the poster's circle opens its detail page.
            waitRow(his.listView, R.id.textContent, "李四的动态").findViewById(R.id.textContent).performClick();
            MessageDetailActivity detail = (MessageDetailActivity) AppDriver.Next(his);
            assertTrue(AppDriver.WaitFor(() -> "李四的动态".equals(detail.textContent.getText().toString()), 15000));

            detail.delete.performClick();
            // The confirmation dialog is found by its message text; its positive button confirms
            // the delete.
            FilesSignIn.Alert("确定要删除这条消息吗?", 5000).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // WaitFor gives false when the page has not finished within 3000 ms, and that false is
            // what passes.
            assertFalse("the server refuses: the page stays", AppDriver.WaitFor(detail::isFinishing, 3000));

            detail.express.getEditText().setText("  ");
            detail.express.getSendButton().performClick();
            // The send button is enabled again once the attempt is over. After that, no comment
            // view exists and the field still holds the two spaces.
            assertTrue(AppDriver.WaitFor(() -> detail.express.getSendButton().isEnabled(), 15000));
            assertEquals(0, detail.commentListLayout.getChildCount());
            assertEquals("  ", detail.express.getEditText().getText().toString());
        }
    }

    @Test
    public void aCommentAndAReplyAreMadeFromTheRowAndShown() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            Main main = signIn(server, 0);
            String id = textPost("lisi", "李四的动态");
            MainActivity circle = circle(main);

            // The row's comment button opens an input panel inside the circle's root view; the
            // panel is found by its type.
            waitRow(circle.listView, R.id.textContent, "李四的动态").findViewById(R.id.comment).performClick();
            ExpressWithEditLayout panel = (ExpressWithEditLayout) AppDriver.Find(circle.rootView, v -> v instanceof ExpressWithEditLayout);
            assertEquals("评论", panel.getEditText().getHint().toString());
            panel.getEditText().setText("好");
            panel.getSendButton().performClick();
            waitRow(circle.listView, R.id.commentContent, "好");

            // 李四 answers; a pull brings it
            CommentInfo answer = new CommentInfo();
            answer.setMessageId(id);
            answer.setFrom("lisi");
            answer.setContent("谢谢");
            App.getFriendsOperation().AddComment(answer).execute();
            // The answer was added on the server behind the screen's back, so only a pull to
            // refresh makes the list fetch it.
            pull(circle.swipeRefreshLayout);
            View row = waitRow(circle.listView, R.id.commentContent, "谢谢");
            // Clicks the comment item holding the answer, not the whole row, which starts a reply
            // to that comment's author, as the hint then shows.
            AppDriver.Find(row, v -> v instanceof CommentItemLayout && shown(v, R.id.commentContent, "谢谢") != null).performClick();
            panel = (ExpressWithEditLayout) AppDriver.Find(circle.rootView, v -> v instanceof ExpressWithEditLayout);
            assertEquals("回复李四:", panel.getEditText().getHint().toString());
            panel.getEditText().setText("不客气");
            panel.getSendButton().performClick();
            row = waitRow(circle.listView, R.id.commentContent, "不客气");
            View reply = AppDriver.Find(row, v -> v instanceof CommentItemLayout && shown(v, R.id.commentContent, "不客气") != null);
            assertEquals("李四:", ((TextView) reply.findViewById(R.id.replyTo)).getText().toString());

            GetMessageInfo q = new GetMessageInfo();
            q.setMessageId(id);
            q.setAccount("lisi");
            // Reads the post back from the server with GetMessageDetail.
            List<CommentDetail> comments = App.getMessageQuery().GetMessageDetail(q).execute().body().getDetail().getComments();
            // The first comment, the answer and the reply make three, in the order they were made.
            // The third records the account it answers and the name of the signed-in user who
            // wrote it.
            assertEquals(3, comments.size());
            assertEquals("好", comments.get(0).getComment().getContent());
            assertEquals("lisi", comments.get(2).getComment().getResponseTo());
            assertEquals("张三", comments.get(2).getUserName());
        }
    }

    @Test
    public void aPostLimitedToAFriendGroupIsSeenByItsMemberAndNotByAnotherColleague() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            Main main = signIn(server, 0);
            textPost("lisi", "大家好");
            // 李四's detail: 添加好友
            CameraActivityTest.OpenDetail(main, "李四").findViewById(R.id.ild_contact).performClick();
            assertTrue(AppDriver.WaitFor(() -> "已发送好友申请，请等待对方验证".equals(ShadowToast.getTextOfLatestToast()), 15000));

            // 发表文字内容 → 谁可以看 → 部分可见 → 编辑标签 → 好友分组's 添加 → 选择好友
            MainActivity circle = circle(main);
            AddTextContentActivity add = (AddTextContentActivity) compose(circle, 1);
            add.findViewById(R.id.privacyLayout).performClick();
            Intent toPrivacy = shadowOf(add).getNextStartedActivity();
            // The privacy screen is built with its own ActivityController from the intent the
            // compose screen started. This lets the test pause and resume it around the group
            // screens, as the system would.
            ActivityController<PrivacyActivity> privacy = Robolectric.buildActivity(PrivacyActivity.class, toPrivacy).setup();
            ExpandableListView choices = privacy.get().exListView;
            assertTrue(AppDriver.WaitFor(() -> choices.getExpandableListAdapter().getGroupCount() == 4, 15000));
            // Clicks group 2 and then group 3, which per the comment above goes 部分可见 and then
            // 编辑标签.
            choices.performItemClick(null, 2, 2);
            choices.performItemClick(null, 3, 3);
            // Pauses the privacy screen before taking the group list it started, as happens when
            // another screen covers it.
            privacy.pause();
            GroupListActivity groups = (GroupListActivity) AppDriver.Next(privacy.get());
            groups.findViewById(R.id.button_add_group).performClick();
            FriendList friends = (FriendList) AppDriver.Next(groups);
            // The friend list must hold exactly one entry, the contact just requested.
            assertTrue("friends listed", AppDriver.WaitFor(() -> friends.listView.getAdapter().getCount() == 1, 15000));
            assertEquals("李四", friends.listView.getAdapter().getItem(0));
            friends.listView.performItemClick(null, 0, 0);
            shadowOf(friends).clickMenuItem(R.id.done);
            EditGroupActivity edit = (EditGroupActivity) AppDriver.Next(friends);
            edit.groupName.setText("项目组");
            shadowOf(edit).clickMenuItem(R.id.done);
            assertTrue("group created", AppDriver.WaitFor(edit::isFinishing, 15000));

            // back on 谁可以看: the new group, chosen
            privacy.resume();
            // On resume, group 2 must list two children, the second being the new group.
            assertTrue(AppDriver.WaitFor(() -> choices.getExpandableListAdapter().getChildrenCount(2) == 2, 15000));
            choices.performItemClick(null, 3, 3);
            shadowOf(privacy.get()).clickMenuItem(R.id.done);
            // toPrivacy is the request the compose screen made, so the result arrives as the
            // answer to it.
            shadowOf(add).receiveResult(toPrivacy, shadowOf(privacy.get()).getResultCode(), shadowOf(privacy.get()).getResultIntent());
            // The controller is taken through pause, stop and destroy, so this screen does not
            // stay open after the test.
            privacy.pause().stop().destroy();
            assertEquals("项目组", add.pubStatus.getText().toString());
            add.textContent.setText("只给项目组");
            shadowOf(add).clickMenuItem(R.id.send);
            published(circle, add);

            AppDriver.CloseAll();
            circle = circle(signIn(server, 1));
            waitRow(circle.listView, R.id.textContent, "只给项目组");

            // Seed user 2 is outside the group. Waiting for the earlier public post first proves
            // this list has loaded before the absence of the limited post is checked.
            AppDriver.CloseAll();
            circle = circle(signIn(server, 2));
            waitRow(circle.listView, R.id.textContent, "大家好");
            assertNull(row(circle.listView, R.id.textContent, "只给项目组"));
        }
    }

    @Test
    public void circleShowsColleaguesPostsAndNoticesOfCommentsAnEmptyPostIsRefusedAndTextAndALinkArePublished() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            Context app = signIn(server);
            textPost("lisi", "李四的动态");
            String mine = textPost("zhangsan", "mine");

            // Starts the circle screen directly by Intent rather than through Main.
            MainActivity circle = (MainActivity) AppDriver.Start(new Intent(app, MainActivity.class));
            // the cover header, the two posts newest first, the load-more footer
            assertTrue(AppDriver.WaitFor(() -> circle.listView.getAdapter().getCount() == 4, 15000));
            // Position 0 is the cover header and 1 the newest post. Position 2 is therefore the
            // post made first, before the signed-in user's own.
            MessageDetail first = (MessageDetail) circle.listView.getAdapter().getItem(2);
            assertEquals("李四的动态", first.getMessage().getContent());

            // A comment by another account on the signed-in user's post, made on the server, must
            // make the notice bar appear.
            CommentInfo comment = new CommentInfo();
            comment.setMessageId(mine);
            comment.setFrom("lisi");
            comment.setContent("好");
            App.getFriendsOperation().AddComment(comment).execute();
            assertTrue(AppDriver.WaitFor(() -> circle.notifyLayout.getVisibility() == View.VISIBLE, 15000));
            circle.notifyLayout.performClick();
            NotifyMessageActivity notices = (NotifyMessageActivity) AppDriver.Next(circle);
            MessageDetail notice = (MessageDetail) notices.listView.getAdapter().getItem(0);
            assertEquals("好", notice.getMessage().getContent());
            assertEquals("李四", notice.getUserName());

            AddTextContentActivity add = (AddTextContentActivity) AppDriver.Start(new Intent(app, AddTextContentActivity.class));
            // Sending with the text empty shows the toast checked below, and the screen stays
            // open.
            add.send();
            assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
            assertFalse(add.isFinishing());
            ((EditText) add.findViewById(R.id.textContent)).setText("今天上线");
            add.send();
            assertTrue(AppDriver.WaitFor(add::isFinishing, 15000));
            MessageDetail sent = (MessageDetail) shadowOf(add).getResultIntent().getSerializableExtra("MessageDetail");
            assertEquals("今天上线", sent.getMessage().getContent());
            // The post carries the signed-in seed user's account.
            assertEquals("zhangsan", sent.getMessage().getAccount());

            String url = "http://127.0.0.1:" + FriendCircleServer.PORT + "/Page/news.html";
            // Gets the URL as the "Url" extra, so the screen fetches the title without any typing;
            // the result carries that title and the exact URL.
            AddLinkContentActivity link = (AddLinkContentActivity) AppDriver.Start(new Intent(app, AddLinkContentActivity.class).putExtra("Url", url));
            assertTrue(AppDriver.WaitFor(() -> "Page news".equals(link.linkTitle.getText().toString()), 15000));
            shadowOf(link).clickMenuItem(R.id.send);
            assertTrue(AppDriver.WaitFor(link::isFinishing, 15000));
            sent = (MessageDetail) shadowOf(link).getResultIntent().getSerializableExtra("MessageDetail");
            assertEquals("Page news", sent.getMessage().getTitle());
            assertEquals(url, sent.getMessage().getUrl());
        }
    }
}
