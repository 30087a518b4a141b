/*
 * Public static helpers reach screens the way a user does: the organisation tab's search, a
 * contact's detail, the chat, and a cell of the chat's 更多 panel. Other test classes call them too.
 * Each helper waits on the app's background loading before acting. The test uses them to take a
 * photo in CameraActivity and checks that the chat sends it as a picture message. After each test,
 * activities are closed and the login cleared.
 */
package cn.rennevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rennevex.AppDriver;
import cn.rennevex.FilesSignIn;
import cn.rennevex.Main;
import cn.rennevex.R;
import cn.rennevex.control.SearchControlView;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.ImMessageDao;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImMessage;
import cn.rennevex.im.MessageState;
import cn.rennevex.model.Contact;
import cn.rennevex.update.UpdateManager;
import cn.rennevex.util.Util;
import cn.rennevex.view.MainOrganizationView;
import cn.rennevex.view.MessageView;

import im.MediaType;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The chat's camera (拍摄), from the app's start, signed in as zhangsan (101). */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    @After
    public void close() {
        AppDriver.CloseAll();
        Util.LogoutIm();
        ClientConfigDao.SetHaveLogin(false);
    }

    /**
     * Class.cast passes null through, so this returns null when no view of that type is found
     * under v.
     */
    public static <T> T Find(View v, Class<T> type) {
        return type.cast(AppDriver.Find(v, type::isInstance));
    }

    /** Main's 组织 tab: the name typed into its search, the person's row tapped: the detail screen. */
    public static ContactDetailActivity OpenDetail(Main main, String name) throws Exception {
        // The search reads the contact database, so the name must be in it before typing.
        assertTrue("contacts in", AppDriver.WaitFor(() -> !ContactDao.getContactsByFilter(name).isEmpty(), 15000));
        // Main builds its tabs from the update log's rows
        assertTrue("organisation tab", AppDriver.WaitFor(() -> main.getOrganizationNavigation() != null
                && Find(main.getOrganizationNavigation(), MainOrganizationView.class) != null, 15000));
        MainOrganizationView tab = Find(main.getOrganizationNavigation(), MainOrganizationView.class);
        Find(tab, SearchControlView.class).getSearchEditText().setText(name);
        ListView found = Find(tab.findViewById(R.id.layout_Search), ListView.class);
        // Exactly one row must match, so the name given has to be unique among the contacts.
        assertEquals(1, found.getAdapter().getCount());
        // The row is built fresh through the adapter's getView, not taken from the screen, so
        // clicking it runs the click handling that getView sets up.
        found.getAdapter().getView(0, null, found).findViewById(R.id.list_container).performClick();
        // the tap also starts a log download; the detail reads its person once, so it is opened
        // when that is through (the system would open it a moment later too)
        String account = ((Contact) found.getAdapter().getItem(0)).getAccount();
        // The wait's result is not asserted; on a timeout the test goes on, and the checks below
        // decide.
        AppDriver.WaitFor(() -> UpdateManager.Instance().GetStatus() == UpdateManager.Status.Init
                && ContactDao.GetContactByAccount(account) != null, 10000);
        // Next(main) yields the activity Main started, which here must be the detail screen.
        Activity detail = AppDriver.Next(main);
        assertTrue(detail instanceof ContactDetailActivity);
        assertEquals(name, ((TextView) detail.findViewById(R.id.tv_contact_detail_name)).getText().toString());
        return (ContactDetailActivity) detail;
    }

    /** The detail's 发消息: the chat with that person, pushed on the chat tab. */
    public static MessageView OpenChat(Main main, String name) throws Exception {
        OpenDetail(main, name).findViewById(R.id.ild_send_message).performClick();
        // A short pause lets the chat be pushed onto the message navigation before it is looked
        // up.
        AppDriver.WaitFor(() -> false, 200);
        MessageView chat = Find(main.getMessageNavigation(), MessageView.class);
        assertNotNull("chat", chat);
        return chat;
    }

    /** Taps the button of the chat's 更多 panel that bears the label. */
    public static void TapFunction(MessageView chat, String label) {
        // Each cell is built through the adapter. Its label must equal the given text exactly, and
        // the cell's image view, not the cell itself, is clicked.
        GridView grid = chat.findViewById(R.id.gridview_im_appItem);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (label.equals(((TextView) cell.findViewById(R.id.textView_mm_appItem_name)).getText().toString())) {
                cell.findViewById(R.id.imageView_mm_appItem).performClick();
                return;
            }
        }
        // Reached only when no cell bears the label.
        throw new AssertionError("no " + label);
    }

    @Test
    public void thePhotoTakenInTheChatIsSent() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            Main main = (Main) FilesSignIn.ToMain(server);
            MessageView chat = OpenChat(main, "李四");
            TapFunction(chat, "拍摄");
            // Null when Main started no CameraActivity.
            Intent started = FilesSignIn.Started(main, CameraActivity.class.getName());
            assertNotNull("camera started", started);
            // The test starts the camera from Main's intent itself, since Robolectric only records
            // started intents.
            Activity camera = AppDriver.Start(started);

            long t = SystemClock.uptimeMillis();
            View capture = camera.findViewById(R.id.ui_camera_capture);
            // A down followed by an up 50 ms later at the same point (1, 1) makes a short tap on
            // the capture view.
            capture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            capture.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
            camera.findViewById(R.id.ui_camera_confirm).performClick();
            assertTrue(camera.isFinishing());
            // the system hands the camera's answer to the screen that asked for it
            shadowOf(main).receiveResult(started, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

            // The conversation id is built from the two contact ids, 102 and 101, where 101 is the
            // signed-in user.
            String conversation = ImManage.Instance().GenerateConversationId(Arrays.asList(102L, 101L));
            // Passes only once the conversation's last message is a picture whose state has
            // reached Sended.
            assertTrue("sent", AppDriver.WaitFor(() -> {
                ImMessage sent = ImMessageDao.GetLastMessage(conversation);
                return sent != null && sent.MediaType_2 == MediaType.Picture && sent.State == MessageState.Sended;
            }, 15000));
        }
    }
}
