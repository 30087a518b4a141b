/*
 * Drives the app end to end against a test server: the app signs in, then a second raw chat client
 * logs in as lisi and streams a file as sender 102 to participants 101 and 102. Once the app has
 * stored the message, the test opens the file manager twice. The first opening checks the
 * recent-files group and downloads the file by tapping its cell. The second checks the local
 * documents page and the view intent it fires, which depends on the download having happened
 * first.
 */
package cn.rennevex.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import cn.rennevex.AppDriver;
import cn.rennevex.FilesSignIn;
import cn.rennevex.R;
import cn.rennevex.control.FileCellView;
import cn.rennevex.dao.ImMessageDao;
import cn.rennevex.model.KeyValue;
import cn.rennevex.util.Util;
import cn.rennevex.view.MyDocumentFileView;
import cn.rennevex.view.RecentFileView;

import im.MediaType;
import im.MessageType;
import im.ResponseType;
import im.SendFileRequest;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** A file lisi sends over chat shows in the file manager's recent files (today) and local files. */
@RunWith(RobolectricTestRunner.class)
public class FilesReceivedFileTest {
    @org.junit.After
    public void close() {
        // Runs after each test to close everything AppDriver opened, so the next test starts
        // fresh.
        AppDriver.CloseAll();
    }

    @Test
    public void aFileSentOverChatIsUnderRecentFilesTodayAndUnderLocalFiles() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            Activity main = FilesSignIn.ToMain(server);
            byte[] data = "会议纪要".getBytes("UTF-8");
            // Peer is a protocol client on the server's IM port; try-with-resources closes it
            // before the app's screens are checked.
            try (ChatImTest.Peer lisi = new ChatImTest.Peer(server.im.getPort())) {
                im.LoginImRequest login = new im.LoginImRequest();
                login.user = "lisi";
                // Uses lisi's seeded password; the assert stops the test here if login fails.
                login.password = server.seed.FindUser("lisi").password;
                assertEquals(ResponseType.Success, lisi.Call(MessageType.LoginIm, login).Result);
                SendFileRequest r = new SendFileRequest();
                r.messageId = Util.generateGuid();
                r.participants = java.util.Arrays.asList(101L, 102L);
                // Built from the participant list with the app's own ImManage, so both sides
                // derive the conversation id the same way.
                r.conversation = ImManage.Instance().GenerateConversationId(r.participants);
                r.sender = 102;
                r.senderName = "李四";
                r.mediaType = MediaType.File;
                r.fileName = "纪要.docx";
                r.fileExt = Util.GetFileExtension(r.fileName);
                // Length and MD5 describe exactly the bytes written after the request: the four
                // characters take 3 UTF-8 bytes each, so fileLength is 12.
                r.fileLength = data.length;
                r.md5 = ByteBuffer.wrap(Util.Md5OfBuffer(data));
                r.SendTime = Util.DateNowToString();
                r.Type = im.CType.Single;
                // The request goes first with a SendFileResponse holder, then the raw bytes follow
                // on the same stream, then Response reads the reply into last.
                lisi.Call(MessageType.SendStream, r, new im.SendFileResponse());
                lisi.out.write(data);
                lisi.Response();
                assertEquals(ResponseType.Success, lisi.last.Result);
                // Polls for up to 15 seconds until the app's database holds the message, meaning
                // the app received it.
                assertTrue(AppDriver.WaitFor(() -> ImMessageDao.GetMessageById(r.messageId) != null, 15000));
            }

            Activity files = FilesSignIn.Files(main, 0);
            RecentFileView recent = (RecentFileView) FilesSignIn.Find(files.getWindow().getDecorView(), v -> v instanceof RecentFileView);
            ExpandableListView list = recent.findViewById(R.id.expandListView_Recent_AllFile);
            ExpandableListAdapter groups = list.getExpandableListAdapter();
            // Group 0 is today's group because SendTime was set to the current time.
            assertEquals("今天", ((KeyValue) groups.getGroup(0)).getValue());
            // Builds the first child view straight from the adapter rather than from the list's
            // layout.
            FileCellView cell = (FileCellView) groups.getChildView(0, 0, true, null, list);
            assertEquals("纪要.docx", cell.GetMessage().FileName);
            cell.performClick();  // not yet fetched: the tap downloads it
            // GetFilePath is only read after the state reaches Received, and the saved copy must
            // match byte for byte.
            assertTrue(AppDriver.WaitFor(() -> cell.GetMessage().State == MessageState.Received, 15000));
            File got = new File(cell.GetMessage().GetFilePath());
            assertArrayEquals(data, Files.readAllBytes(got.toPath()));

            // the local files (本地) list it with the documents when the file manager is opened again
            files.finish();
            // Finishing the first activity and starting a new one with index 1 makes the local
            // view load its lists again.
            Activity again = FilesSignIn.Files(main, 1);
            MyDocumentFileView local = (MyDocumentFileView) FilesSignIn.Find(again.getWindow().getDecorView(),
                    v -> v instanceof MyDocumentFileView);
            ListView docs = local.findViewById(R.id.listView_contact_groups);  // the first page: 文档
            // The received .docx must be the only entry on the documents page.
            assertEquals(1, docs.getAdapter().getCount());
            docs.getAdapter().getView(0, null, docs).performClick();
            // Started returns the intent the activity launched after the row's click.
            Intent open = FilesSignIn.Started(again, null);
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            // another app is handed the file through the app's provider (a file:// address would be refused on its way out)
            assertEquals("content", open.getData().getScheme());
            // Reading through the content resolver shows that the provider URI yields the
            // downloaded bytes.
            try (java.io.InputStream in = again.getContentResolver().openInputStream(open.getData())) {
                assertArrayEquals(data, in.readAllBytes());
            }
            // The MIME type matches the .docx extension of the file name.
            assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", open.getType());
        }
    }
}
