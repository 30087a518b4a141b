package com.welsanex.friendcircle.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.rennevex.AppDriver;
import cn.rennevex.Login;
import cn.rennevex.R;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.im.ImManage;
import cn.rennevex.util.Util;

import com.welsanex.friendcircle.bean.CommentInfo;
import com.welsanex.friendcircle.bean.MessageDetail;
import com.welsanex.friendcircle.bean.MessageInfo;
import com.welsanex.friendcircle.global.App;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.FriendCircleServer;
import standin.Seed;
import standin.StandInServer;

/** The friend circle's screens, signed in once (as the first seed user) against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class FcScreensTest {
    static Context signIn(StandInServer server) throws Exception {
        // The screens read the signed-in user's contact row: it comes with the contacts part's seed (seed-org.json).
        Assume.assumeTrue(server.seed.tables.containsKey("Contact"));
        AppDriver.GrantPermissions();
        ClientConfigDao.SetHaveLogin(false); // a sign-in of an earlier test in this JVM
        Login login = (Login) AppDriver.Next(AppDriver.Launch());
        Seed.User user = server.seed.users.get(0);
        AppDriver.TypeLogin(login, server.seed.enterprise.number, user.account, user.password);
        assertTrue("signed in, own contact row arrived", AppDriver.WaitFor(() -> ImManage.Instance().isLogon() && Util.getLastLogonContact().getAccount() != null, 15000));
        App.cleanRetrofit();
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void circleShowsColleaguesPostsAndNoticesOfCommentsAnEmptyPostIsRefusedAndTextAndALinkArePublished() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            Context main = signIn(server);
            MessageInfo post = new MessageInfo();
            post.setAccount("lisi");
            post.setType("Text");
            post.setContent("李四的动态");
            App.getFriendsOperation().PublishText(post).execute();
            post.setAccount("zhangsan");
            post.setContent("mine");
            String mine = App.getFriendsOperation().PublishText(post).execute().body().getMessageId();

            MainActivity circle = (MainActivity) AppDriver.Start(new Intent(main, MainActivity.class));
            // the cover header, the two posts newest first, the load-more footer
            assertTrue(AppDriver.WaitFor(() -> circle.listView.getAdapter().getCount() == 4, 15000));
            MessageDetail first = (MessageDetail) circle.listView.getAdapter().getItem(2);
            assertEquals("李四的动态", first.getMessage().getContent());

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

            AddTextContentActivity add = (AddTextContentActivity) AppDriver.Start(new Intent(main, AddTextContentActivity.class));
            add.send();
            assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
            assertFalse(add.isFinishing());
            ((EditText) add.findViewById(R.id.textContent)).setText("今天上线");
            add.send();
            assertTrue(AppDriver.WaitFor(add::isFinishing, 15000));
            MessageDetail sent = (MessageDetail) shadowOf(add).getResultIntent().getSerializableExtra("MessageDetail");
            assertEquals("今天上线", sent.getMessage().getContent());
            assertEquals("zhangsan", sent.getMessage().getAccount());

            String url = "http://127.0.0.1:" + FriendCircleServer.PORT + "/Page/news.html";
            AddLinkContentActivity link = (AddLinkContentActivity) AppDriver.Start(new Intent(main, AddLinkContentActivity.class).putExtra("Url", url));
            assertTrue(AppDriver.WaitFor(() -> "Page news".equals(link.linkTitle.getText().toString()), 15000));
            shadowOf(link).clickMenuItem(R.id.send);
            assertTrue(AppDriver.WaitFor(link::isFinishing, 15000));
            sent = (MessageDetail) shadowOf(link).getResultIntent().getSerializableExtra("MessageDetail");
            assertEquals("Page news", sent.getMessage().getTitle());
            assertEquals(url, sent.getMessage().getUrl());
        }
    }
}
