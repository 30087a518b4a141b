package cn.rennevex.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioTrack;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.rennevex.AppDriver;
import cn.rennevex.Login;
import cn.rennevex.Main;
import cn.rennevex.R;
import cn.rennevex.control.PageView;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.util.SpeexTest;
import cn.rennevex.util.IntentUtil;
import cn.rennevex.adapter.ChatDateRecordAdapter;
import cn.rennevex.model.ChatMonthRecordInfo;
import cn.rennevex.view.ChatDateRecordView;
import cn.rennevex.view.ManageContactGroup;
import cn.rennevex.view.MessageCellView;
import cn.rennevex.view.SearchChatView;
import cn.rennevex.view.MessageListView;
import cn.rennevex.view.MessageView;
import cn.rennevex.view.OfficeJobsTest;
import cn.rennevex.view.OfficeView;

import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ImMessageDao;
import cn.rennevex.util.Util;
import cn.rennevex.view.SmileyPanelView;
import cn.rennevex.widget.sj.keyboard.XhsEmoticonsKeyBoard;

import im.CType;
import im.CancelMessageRequest;
import im.GetFileRequest;
import im.LoginImRequest;
import im.MediaType;
import im.MessageType;
import im.RequestMessageHeader;
import im.ResponseMessageHeader;
import im.ResponseType;
import im.SendFileRequest;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.thrift.TBase;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TIOStreamTransport;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.Seed;
import standin.StandInServer;

/**
 * The chat jobs from the app's start: zhangsan (101) signs in on Login and reaches Main; the
 * other users are plain clients of the same framing (Peer).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatImTest.CountingAudioTrack.class)
public class ChatImTest
{
	StandInServer server;
	Main main;
	final List<Peer> peers = new ArrayList<Peer>();

	@Before
	public void SignIn() throws Exception
	{
		Util.LogoutIm();
		ClientConfigDao.SetHaveLogin(false);
		// the stand-in's fixed mail and HTTP ports may be held by another run on this machine
		for (int i = 0; server == null; i++)
			try (java.net.ServerSocket mail = new java.net.ServerSocket(standin.FilesHandlers.SMTP_PORT, 1, InetAddress.getLoopbackAddress()))
			{
				mail.close();
				server = AppDriver.StartServer();
			}
			catch (java.net.BindException e)
			{
				assertTrue(i < 600);
				Thread.sleep(500);
			}
		Activity login = AppDriver.SignIn(server, server.seed.users.get(0));
		// Main, past any screen an earlier test's taps left queued
		Activity next = AppDriver.Next(login);
		while (next != null && !(next instanceof Main))
			next = AppDriver.Next(next);
		main = (Main) next;
		Await(() -> main.getMessageNavigation() != null && ContactDao.getContact(102) != null);
	}

	@After
	public void SignOut() throws IOException
	{
		while (Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
		// back to the Chat tab's list: a screen left open (a group's chat info) would be found by a later test
		if (main != null && main.getMessageNavigation() != null)
			main.getMessageNavigation().PopChildren();
		AppDriver.CloseAll();
		Util.LogoutIm();
		ClientConfigDao.SetHaveLogin(false);
		ImManage.Instance().CleanConversations();
		for (Peer p : peers)
			p.close();
		if (server != null)
			server.close();
	}

	static void Await(BooleanSupplier done) throws InterruptedException
	{
		assertTrue("timed out", AppDriver.WaitFor(done, 15_000));
	}

	Peer Peer(String account, String password) throws Exception
	{
		Peer p = new Peer(server.im.getPort());
		peers.add(p);
		LoginImRequest login = new LoginImRequest();
		login.user = account;
		login.password = password;
		assertEquals(ResponseType.Success, p.Call(MessageType.LoginIm, login).Result);
		return p;
	}

	static List<Long> Ids(long... ids)
	{
		List<Long> list = new ArrayList<Long>();
		for (long id : ids)
			list.add(id);
		return list;
	}

	SendFileRequest Text(long sender, String conversation, List<Long> participants, String text)
	{
		SendFileRequest r = new SendFileRequest();
		r.messageId = Util.generateGuid();
		r.conversation = conversation;
		r.sender = sender;
		r.senderName = server.seed.FindUser(sender).name;
		r.participants = participants;
		r.mediaType = MediaType.Text;
		r.fileName = text;
		r.fileExt = "";
		r.md5 = ByteBuffer.wrap(new byte[0]);
		r.SendTime = Util.DateNowToString();
		r.Type = CType.Single;
		return r;
	}

	/** A colleague's detail (as the organisation tab's row opens it), then its 发消息: the conversation on the Chat tab. */
	MessageView ChatWith(String account) throws Exception
	{
		// a detail opened while the log download holds the database finds no contact (or, before the
		// phones are in, fails on its layout's missing ll_contact_phone_numbers): the user opens it again
		java.lang.reflect.Field contact = cn.rennevex.activity.ContactDetailActivity.class.getDeclaredField("contact");
		contact.setAccessible(true);
		Activity detail = null;
		for (int i = 0; detail == null || detail.isFinishing(); i++)
		{
			assertTrue("no detail of " + account, i < 15);
			IntentUtil.startContactDetailView(account);
			// the log download the tap starts, done before the screen reads the contact
			AppDriver.WaitFor(() -> false, 1000);
			try
			{
				detail = AppDriver.Next(main);
			}
			catch (NullPointerException e)
			{
				continue;
			}
			if (contact.get(detail) == null)
				detail.finish();
		}
		detail.findViewById(R.id.ild_send_message).performClick();
		Await(() -> MessageView.CurrentView() != null);
		return MessageView.CurrentView();
	}

	/** A tap on the view, apart from the last as a user's are (the app drops a second tap within 500 ms). */
	static void Tap(View v) throws InterruptedException
	{
		AppDriver.WaitFor(() -> false, 600);
		v.performClick();
	}

	/** The tabs' content: the Chat tab selected, its list. */
	MessageListView ChatTab()
	{
		TabHost tabs = main.findViewById(android.R.id.tabhost);
		for (int i = 0; i < main.getPageViews().size(); i++)
			if (main.getPageViews().get(i).getController() == main.getMessageNavigation())
				tabs.setCurrentTab(i);
		return Find(tabs.getTabContentView(), MessageListView.class);
	}

	/** The position of the conversation list's row with this title, -1 when none. */
	static int RowIndex(MessageListView list, String title)
	{
		ListView rows = Find(list, ListView.class);
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (title.equals(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.ui_conversation_name)).getText().toString()))
				return i;
		return -1;
	}

	static View Row(MessageListView list, String title)
	{
		ListView rows = Find(list, ListView.class);
		int i = RowIndex(list, title);
		return i < 0 ? null : rows.getAdapter().getView(i, null, rows);
	}

	/** Taps the Chat tab's row: its conversation opens. */
	MessageView Open(String title) throws Exception
	{
		MessageListView list = ChatTab();
		Await(() -> RowIndex(list, title) >= 0);
		int i = RowIndex(list, title);
		Find(list, ListView.class).performItemClick(null, i, i);
		Await(() -> MessageView.CurrentView() != null);
		return MessageView.CurrentView();
	}

	/** The cell the conversation's list shows for the message. */
	static MessageCellView Cell(MessageView view, String mid)
	{
		ListView list = view.findViewById(R.id.listView_chat);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof ImMessage && mid.equals(((ImMessage) list.getAdapter().getItem(i)).Mid))
				return (MessageCellView) list.getAdapter().getView(i, null, list);
		return null;
	}

	/** The message as the conversation's list holds it (its state follows the transfer). */
	static ImMessage Item(MessageView view, String mid)
	{
		ListView list = view.findViewById(R.id.listView_chat);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof ImMessage && mid.equals(((ImMessage) list.getAdapter().getItem(i)).Mid))
				return (ImMessage) list.getAdapter().getItem(i);
		return null;
	}

	@Test
	public void TextWithSmileyReachesTheOtherUserButAnEmptyOneNot() throws Exception
	{
		Peer lisi = Peer("lisi", "pass102");
		MessageView view = ChatWith("lisi");
		XhsEmoticonsKeyBoard bar = Find(view, XhsEmoticonsKeyBoard.class);
		bar.getEtChat().setText("");
		bar.getBtnSend().performClick();
		bar.getEtChat().setText("你好");
		bar.getEtChat().setSelection(2);
		GridView smileys = Find(Find(view, SmileyPanelView.class), GridView.class);
		smileys.getAdapter().getView(0, null, smileys).performClick();
		bar.getBtnSend().performClick();
		// the first frame lisi gets is the second message: the empty one went nowhere
		String smiley = SmileyPanelView.GetSmileys().get(0).getValue();
		SendFileRequest got = lisi.Push(MessageType.SendFile, new SendFileRequest());
		assertEquals("你好" + smiley, got.fileName);
		assertEquals(101, got.sender);
		Await(() -> ImMessageDao.GetMessageById(got.messageId).State == MessageState.Sended);
		assertEquals(1, ImMessageDao.GetMessagesCount(got.conversation));
	}

	@Test
	public void SentMessageRecalledFromItsMenu() throws Exception
	{
		Peer lisi = Peer("lisi", "pass102");
		MessageView view = ChatWith("lisi");
		XhsEmoticonsKeyBoard bar = Find(view, XhsEmoticonsKeyBoard.class);
		bar.getEtChat().setText("发错了");
		bar.getBtnSend().performClick();
		SendFileRequest sent = lisi.Push(MessageType.SendFile, new SendFileRequest());
		Await(() -> ImMessageDao.GetMessageById(sent.messageId).State == MessageState.Sended);
		view.ShowDbMessages();
		Cell(view, sent.messageId).findViewById(R.id.chatting_file_content).performLongClick();
		ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.lv_message_celview);
		int recall = 0;
		while (!"撤回".equals(menu.getAdapter().getItem(recall)))
			recall++;
		menu.performItemClick(null, recall, recall);
		// lisi is told, and the message is a notice on both sides
		assertEquals(sent.messageId, lisi.Push(MessageType.SendFile, new SendFileRequest()).fileName);
		Await(() -> ImMessageDao.GetMessageById(sent.messageId).MediaType_2 == MediaType.SystemMessage);
		assertEquals("你撤回了一条消息", ImMessageDao.GetMessageById(sent.messageId).FileName);
	}

	@Test
	public void MessageFromTheOtherUserShowsUnreadOnTheChatTab() throws Exception
	{
		Peer lisi = Peer("lisi", "pass102");
		MessageListView list = ChatTab();
		String id = ImManage.Instance().GenerateConversationId(Ids(101, 102));
		lisi.Call(MessageType.SendFile, Text(102, id, Ids(101, 102), "在吗"));
		TextView tip = null;
		for (PageView tab : main.getPageViews())
			if (tab.getController() == main.getMessageNavigation())
				tip = tab.getIcon().GetLinearLayout().findViewById(R.id.textView_tip_tv);
		final TextView badge = tip;
		Await(() -> "1".equals(badge.getText().toString()) && Row(list, "李四") != null);
		assertEquals(View.VISIBLE, badge.getVisibility());
		View row = Row(list, "李四");
		assertEquals("在吗", ((TextView) row.findViewById(R.id.ui_conversation_text)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.ui_conversation_unread)).getText().toString());
	}

	/** 应用's 项目组 tile (the seed's conversation of 张三, 李四 and 王五): 李四's message counts on it; a tap opens it on the Chat tab, read. */
	@Test
	public void ConversationTileCountsItsUnreadAndOpensOnTheChatTab() throws Exception
	{
		Peer lisi = Peer("lisi", "pass102");
		String id = ImManage.Instance().GenerateConversationId(Ids(101, 102, 103));
		SendFileRequest text = Text(102, id, Ids(101, 102, 103), "明天开会");
		text.Type = CType.Multiple;
		lisi.Call(MessageType.SendFile, text);
		Await(() -> "1".equals(TileCount("项目组")));
		OfficeView office = OfficeJobsTest.Tab(main, v -> v instanceof OfficeView);
		OfficeJobsTest.Grid(office).performItemClick(null, OfficeJobsTest.AppNames(office).indexOf("项目组"), 0);
		TabHost tabs = main.findViewById(android.R.id.tabhost);
		assertTrue("the chat tab shown", main.getPageViews().get(tabs.getCurrentTab()).getController() == main.getMessageNavigation());
		assertEquals(id, MessageView.CurrentView().getConversation().Id);
		Await(() -> "".equals(TileCount("项目组")));
	}

	/** The count the 应用 tab's tile shows, "" when it shows none. */
	String TileCount(String name)
	{
		OfficeView office = OfficeJobsTest.Tab(main, v -> v instanceof OfficeView);
		int i = OfficeJobsTest.AppNames(office).indexOf(name);
		if (i < 0)
			return null;
		GridView tiles = OfficeJobsTest.Grid(office);
		TextView count = tiles.getAdapter().getView(i, null, tiles).findViewById(R.id.TextView_UnReadCount);
		return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
	}

	/** The speaker: how many samples were written to it, and their summed size. */
	@Implements(AudioTrack.class)
	public static class CountingAudioTrack extends ShadowAudioTrack
	{
		static long samples, energy;

		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking)
		{
			samples += size;
			for (int i = offset; i < offset + size; i++)
				energy += Math.abs(data[i]);
			return size;
		}
	}

	@Test
	public void VoiceFromTheOtherUserIsFetchedAndPlayed() throws Exception
	{
		// lisi's voice message: a second of a tone, recorded into Speex as the app records
		File spx = new File(Util.getContext().getCacheDir(), "lisi.spx");
		SpeexTest.Record(spx, 1000);
		byte[] voice = Files.readAllBytes(spx.toPath());
		Peer lisi = Peer("lisi", "pass102");
		SendFileRequest r = Upload(lisi, "voice.spx", MediaType.VoiceMessage, voice);

		// the Chat tab's row opens the conversation; a tap on the voice fetches it, the next plays it
		MessageView view = Open("李四");
		Tap(Cell(view, r.messageId).findViewById(R.id.chatting_voice_play_anim_tv));
		ImMessage message = Item(view, r.messageId);
		Await(() -> message.State == MessageState.Received);
		assertArrayEquals(voice, Files.readAllBytes(new File(message.GetFilePath()).toPath()));
		CountingAudioTrack.samples = CountingAudioTrack.energy = 0;
		Tap(Cell(view, r.messageId).findViewById(R.id.chatting_voice_play_anim_tv));
		// about a second at 8000 samples a second, and not silence
		Await(() -> CountingAudioTrack.samples > 4000);
		Thread.sleep(500);
		assertTrue("samples " + CountingAudioTrack.samples, CountingAudioTrack.samples < 16000);
		assertTrue(CountingAudioTrack.energy / CountingAudioTrack.samples > 1000);
	}

	static <T> T Find(android.view.View v, Class<T> type)
	{
		return type.cast(cn.rennevex.AppDriver.Find(v, type::isInstance));
	}

	@Test
	public void MessageToAnOfflineUserArrivesAtSignIn() throws Exception
	{
		ImMessage sent = ImManage.Instance().GetConversationByContactId(103).SendText("回来后看");
		Await(() -> sent.State == MessageState.Sended);
		Peer wangwu = Peer("wangwu", "pass103");
		assertEquals("回来后看", wangwu.Push(MessageType.SendFile, new SendFileRequest()).fileName);
	}

	@Test
	public void PictureFromThePickerIsFetchedBackByTheReceiver() throws Exception
	{
		Peer lisi = Peer("lisi", "pass102");
		byte[] picture = new byte[100_000];
		new java.util.Random(7).nextBytes(picture);
		File source = new File(Util.getContext().getCacheDir(), "photo.jpg");
		Files.write(source.toPath(), picture);
		MessageView view = ChatWith("lisi");
		// 照片 in the conversation's panel, and the picker's answer: the photo, as the original
		GridView items = view.findViewById(R.id.gridview_im_appItem);
		for (int i = 0; i < items.getAdapter().getCount(); i++)
		{
			View item = items.getAdapter().getView(i, null, items);
			if ("照片".equals(((TextView) item.findViewById(R.id.textView_mm_appItem_name)).getText().toString()))
				item.findViewById(R.id.imageView_mm_appItem).performClick();
		}
		ShadowActivity.IntentForResult picker = Shadows.shadowOf(main).getNextStartedActivityForResult();
		Intent picked = new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<String>(Arrays.asList(source.getPath())))
				.putExtra("KEY_ARTWORK", true);
		Shadows.shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, picked);
		SendFileRequest got = lisi.Push(MessageType.SendFile, new SendFileRequest());
		assertEquals(MediaType.Picture, got.mediaType);
		assertEquals(picture.length, got.fileLength);

		// the receiver fetches it from the stand-in as FileTransfer does: header, then the bytes
		Peer stream = new Peer(server.im.getPort());
		peers.add(stream);
		GetFileRequest get = new GetFileRequest(got.md5, got.fileExt, got.fileName, 0, im.GetFileType.Conversation, 102, got.messageId);
		assertEquals(ResponseType.Success, stream.Call(MessageType.GetStream, get).Result);
		assertArrayEquals(picture, stream.Raw(picture.length));
	}

	/** The other user's file message, stored by the stand-in: the request, after its bytes went up. */
	SendFileRequest Upload(Peer from, String name, MediaType type, byte[] data) throws Exception
	{
		String id = ImManage.Instance().GenerateConversationId(Ids(101, 102));
		SendFileRequest r = Text(102, id, Ids(101, 102), name);
		r.mediaType = type;
		r.fileExt = name.substring(name.lastIndexOf('.') + 1);
		r.fileLength = data.length;
		r.md5 = ByteBuffer.wrap(Util.Md5OfBuffer(data));
		assertEquals(0, from.Call(MessageType.SendStream, r, new im.SendFileResponse()).finishAt);
		from.out.write(data);
		from.Response();
		assertEquals(ResponseType.Success, from.last.Result);
		return r;
	}

	@Test
	public void FileFromTheOtherUserIsFetchedByATap() throws Exception
	{
		Peer lisi = Peer("lisi", "pass102");
		byte[] data = "季度报告\n".repeat(5000).getBytes("UTF-8");
		SendFileRequest r = Upload(lisi, "report.txt", MediaType.File, data);
		MessageView view = Open("李四");
		Await(() -> Cell(view, r.messageId) != null);
		assertEquals("未下载", ((TextView) Cell(view, r.messageId).findViewById(R.id.chatting_content_state_info)).getText().toString());
		Tap(Cell(view, r.messageId).findViewById(R.id.chatting_file_content));
		ImMessage message = Item(view, r.messageId);
		Await(() -> message.State == MessageState.Received);
		assertArrayEquals(data, Files.readAllBytes(new File(message.GetFilePath()).toPath()));
		assertEquals("已接收", ((TextView) Cell(view, r.messageId).findViewById(R.id.chatting_content_state_info)).getText().toString());
	}

	@Test
	public void TextPictureAndFileFromTheOtherUserShowInTheOpenConversationAsRead() throws Exception
	{
		Peer lisi = Peer("lisi", "pass102");
		MessageView view = ChatWith("lisi");
		SendFileRequest text = Text(102, view.getConversation().Id, Ids(101, 102), "在吗");
		lisi.Call(MessageType.SendFile, text);
		SendFileRequest picture = Upload(lisi, "photo.jpg", MediaType.Picture, new byte[2000]);
		SendFileRequest file = Upload(lisi, "report.txt", MediaType.File, "季度报告".getBytes("UTF-8"));
		for (SendFileRequest r : Arrays.asList(text, picture, file))
			Await(() -> Item(view, r.messageId) != null);
		// and the answer typed into it
		XhsEmoticonsKeyBoard bar = Find(view, XhsEmoticonsKeyBoard.class);
		bar.getEtChat().setText("在");
		bar.getBtnSend().performClick();
		String answer = lisi.Push(MessageType.SendFile, new SendFileRequest()).messageId;
		Await(() -> Item(view, answer) != null);
		// left: the row counts none of them unread
		Tap(view.findViewById(R.id.button_title_goBack));
		Await(() -> MessageView.CurrentView() == null);
		MessageListView list = ChatTab();
		Await(() -> Row(list, "李四") != null);
		assertEquals(View.GONE, Row(list, "李四").findViewById(R.id.ui_conversation_unread).getVisibility());
	}

	@Test
	public void AnswerSentLongAfterAMessageCameReachesTheOtherUser() throws Exception
	{
		Peer lisi = Peer("lisi", "pass102");
		MessageView view = ChatWith("lisi");
		SendFileRequest text = Text(102, view.getConversation().Id, Ids(101, 102), "在吗");
		lisi.Call(MessageType.SendFile, text);
		Await(() -> Item(view, text.messageId) != null);
		// idle past the session's 8 s Sending timer, which the push's answer must not start
		AppDriver.WaitFor(() -> false, 9_000);
		XhsEmoticonsKeyBoard bar = Find(view, XhsEmoticonsKeyBoard.class);
		bar.getEtChat().setText("在");
		bar.getBtnSend().performClick();
		SendFileRequest answer = lisi.Push(MessageType.SendFile, new SendFileRequest());
		assertEquals("在", answer.fileName);
		Await(() -> ImMessageDao.GetMessageById(answer.messageId).State == MessageState.Sended);
	}

	/** The cell's picture shows a thumbnail, sized to it. */
	static boolean ShowsThumbnail(MessageView view, String mid)
	{
		android.widget.ImageView picture = Cell(view, mid).findViewById(R.id.chatting_content_iv);
		return picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& ((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == picture.getLayoutParams().width;
	}

	@Test
	public void PictureFromTheOtherUserShowsInItsCellOnceFetchedAndStaysFetched() throws Exception
	{
		Peer lisi = Peer("lisi", "pass102");
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		android.graphics.Bitmap.createBitmap(300, 200, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		SendFileRequest r = Upload(lisi, "photo.png", MediaType.Picture, png.toByteArray());
		MessageView view = Open("李四");
		Await(() -> Cell(view, r.messageId) != null);
		// not yet fetched, it shows as a file: a tap fetches it
		Tap(Cell(view, r.messageId).findViewById(R.id.chatting_file_content));
		ImMessage message = Item(view, r.messageId);
		Await(() -> message.State == MessageState.Received);
		Await(() -> ShowsThumbnail(view, r.messageId));
		// opened again: still fetched
		Tap(view.findViewById(R.id.button_title_goBack));
		Await(() -> MessageView.CurrentView() == null);
		MessageView again = Open("李四");
		assertEquals(MessageState.Received, Item(again, r.messageId).State);
		Await(() -> ShowsThumbnail(again, r.messageId));
	}

	@Test
	public void RecalledMessageBecomesANotice() throws Exception
	{
		Peer lisi = Peer("lisi", "pass102");
		String id = ImManage.Instance().GenerateConversationId(Ids(101, 102));
		SendFileRequest r = Text(102, id, Ids(101, 102), "发错了");
		lisi.Call(MessageType.SendFile, r);
		Await(() -> ImMessageDao.GetMessageById(r.messageId) != null);
		// only the sender may recall
		Peer wangwu = Peer("wangwu", "pass103");
		assertEquals(ResponseType.MessageNotExist, wangwu.Call(MessageType.CancelMessage, new CancelMessageRequest(r.messageId)).Result);
		assertEquals(ResponseType.Success, lisi.Call(MessageType.CancelMessage, new CancelMessageRequest(r.messageId)).Result);
		Await(() -> ImMessageDao.GetMessageById(r.messageId).MediaType_2 == MediaType.SystemMessage);
		assertEquals("李四撤回了一条消息", ImMessageDao.GetMessageById(r.messageId).FileName);
		// the recall is no new message: the chat's row, once it shows the notice, still counts the one received
		MessageListView list = ChatTab();
		Await(() -> Row(list, "李四") != null && "李四撤回了一条消息".equals(((TextView) Row(list, "李四").findViewById(R.id.ui_conversation_text)).getText().toString()));
		assertEquals("1", ((TextView) Row(list, "李四").findViewById(R.id.ui_conversation_unread)).getText().toString());
		assertEquals(1, cn.rennevex.dao.ConversationDao.QueryWithId(id).UnReadCount);
	}

	@Test
	public void OneMessageFromTheGroupAssistantReachesSeveralPeople() throws Exception
	{
		Peer lisi = Peer("lisi", "pass102");
		Peer wangwu = Peer("wangwu", "pass103");
		// no screen of the app opens the group assistant: a web app's page does, through the bridge
		// it is given as "ecm" (ecm.openMassConversionWithConversationdId); then it is typed into
		ChatTab();
		cn.rennevex.manager.WebAppJsInterface.instance().openMassConversionWithConversationdId(null, "[\"lisi\",\"wangwu\"]");
		Await(() -> Top() instanceof cn.rennevex.view.MassMessageView);
		XhsEmoticonsKeyBoard bar = Find(Top(), XhsEmoticonsKeyBoard.class);
		bar.getEtChat().setText("明天放假");
		bar.getBtnSend().performClick();
		for (Peer p : Arrays.asList(lisi, wangwu))
		{
			// the view's note of the recipients goes first, then the text
			assertEquals("2位收信人：李四、王五", p.Push(MessageType.SendFile, new SendFileRequest()).fileName);
			SendFileRequest got = p.Push(MessageType.SendFile, new SendFileRequest());
			assertEquals("明天放假", got.fileName);
			assertEquals(CType.Single, got.Type);
			assertEquals(ImManage.Instance().GenerateConversationId(new ArrayList<Long>(got.participants)), got.conversation);
		}
	}

	@Test
	public void DraftStaysWhenTheConversationIsLeft() throws Exception
	{
		MessageView view = ChatWith("lisi");
		Find(view, XhsEmoticonsKeyBoard.class).getEtChat().setText("还没写完");
		view.findViewById(R.id.button_title_goBack).performClick();
		Await(() -> MessageView.CurrentView() == null);
		MessageView again = ChatWith("lisi");
		assertEquals("还没写完", Find(again, XhsEmoticonsKeyBoard.class).getEtChat().getText().toString());
	}

	@Test
	public void PictureFromTheOtherUserIsNotifiedAsAPicture() throws Exception
	{
		Peer lisi = Peer("lisi", "pass102");
		Upload(lisi, "photo.jpg", MediaType.Picture, new byte[2000]);
		org.robolectric.shadows.ShadowNotificationManager notifications = Shadows.shadowOf(ImService.getInstance().getNotificationManager());
		Await(() -> notifications.getNotification(0) != null && "李四发来1张图片".equals(String.valueOf(notifications.getNotification(0).tickerText)));
		android.os.Bundle shown = notifications.getNotification(0).extras;
		assertEquals("李四", String.valueOf(shown.getCharSequence(android.app.Notification.EXTRA_TITLE)));
		assertEquals("[图片]", String.valueOf(shown.getCharSequence(android.app.Notification.EXTRA_TEXT)));
	}

	@Test
	public void ChatStartedAgainComesBackOverItsChatInfo() throws Exception
	{
		MessageView view = ChatWith("lisi");
		ChatTab();
		Tap(view.findViewById(R.id.imageButton_title_right));
		Await(() -> Top() instanceof ManageContactGroup);
		// the contact's 发消息 again: the open conversation, not its 聊天信息, is shown
		assertEquals(view, ChatWith("lisi"));
		Await(() -> Top() == view);
	}

	static TextView FindText(View v, String text)
	{
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return (TextView) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
			{
				TextView found = FindText(((android.view.ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Taps the chooser's row of this person or department (its list's row, as drawn). */
	static void Choose(View chooser, String name)
	{
		ListView list = chooser.findViewById(R.id.ListView_Organization);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			TextView text = row.findViewById(R.id.TextView_name_choice);
			if (text != null && name.equals(text.getText().toString()))
				for (int id : new int[] { R.id.list_container_choice, R.id.list_container_org_choice })
					if (row.findViewById(id) != null && row.findViewById(id).hasOnClickListeners())
					{
						row.findViewById(id).performClick();
						return;
					}
		}
		throw new AssertionError("no row " + name);
	}

	/** The cell of the chat info's member grid showing this name (or 添加). */
	static View Member(ManageContactGroup info, String name)
	{
		ListView members = Find(info, ListView.class);
		for (int i = 0; i < members.getAdapter().getCount(); i++)
		{
			TextView label = FindText(members.getAdapter().getView(i, null, members), name);
			if (label != null)
				return (View) label.getParent();
		}
		throw new AssertionError("no member " + name);
	}

	@Test
	public void DiscussionGroupCreatedRenamedAndAMemberRemovedFromTheChatInfo() throws Exception
	{
		Peer lisi = Peer("lisi", "pass102");
		Peer wangwu = Peer("wangwu", "pass103");
		MessageView single = ChatWith("lisi");
		ChatTab();
		// 聊天信息 → 添加 → 研发部 → 软件组 → 王五, chosen; then 确定
		Tap(single.findViewById(R.id.imageButton_title_right));
		Await(() -> Top() instanceof ManageContactGroup);
		ManageContactGroup info = (ManageContactGroup) Top();
		Tap(Member(info, "添加").findViewById(R.id.layout_contact_group_item));
		Await(() -> Top() instanceof cn.rennevex.view.OrganizationChoiceView);
		Choose(Top(), "研发部");
		AppDriver.WaitFor(() -> false, 100);
		Choose(Top(), "软件组");
		AppDriver.WaitFor(() -> false, 100);
		Choose(Top(), "王五");
		Top().findViewById(R.id.button_mm_title_right).performClick();
		Await(() -> Top() == info);
		Tap(info.findViewById(R.id.button_mm_title_right));
		// both are told they were invited, and the group's conversation opens
		SendFileRequest invited = wangwu.Push(MessageType.SendFile, new SendFileRequest());
		assertEquals(MediaType.PersonChange, invited.mediaType);
		assertEquals(CType.Multiple, invited.Type);
		assertEquals(MediaType.PersonChange, lisi.Push(MessageType.SendFile, new SendFileRequest()).mediaType);
		Await(() -> Top() instanceof MessageView && Top() != single);
		MessageView group = (MessageView) Top();
		assertEquals(invited.conversation, group.getConversation().Id);
		XhsEmoticonsKeyBoard bar = Find(group, XhsEmoticonsKeyBoard.class);
		bar.getEtChat().setText("开会");
		bar.getBtnSend().performClick();
		assertEquals("开会", wangwu.Push(MessageType.SendFile, new SendFileRequest()).fileName);
		assertEquals("开会", lisi.Push(MessageType.SendFile, new SendFileRequest()).fileName);

		// the group's 聊天信息: renamed, then 王五 removed (a long press marks the members, his mark, 确定)
		Tap(group.findViewById(R.id.imageButton_title_right));
		Await(() -> Top() instanceof ManageContactGroup && Top() != info);
		ManageContactGroup groupInfo = (ManageContactGroup) Top();
		Tap(groupInfo.findViewById(R.id.layout_contact_group_name));
		android.app.Dialog naming = ShadowDialog.getLatestDialog();
		((android.widget.EditText) naming.findViewById(R.id.et_dialog_message)).setText("项目组");
		naming.findViewById(R.id.dialog_save).performClick();
		assertEquals("项目组", lisi.Push(MessageType.SendFile, new SendFileRequest()).fileName);
		assertEquals(MediaType.TitleChange, wangwu.Push(MessageType.SendFile, new SendFileRequest()).mediaType);
		// the renamer sees the new name too: the conversation's title and its row
		assertEquals("项目组(3)", ((TextView) group.findViewById(R.id.title_text)).getText().toString());
		MessageListView list = ChatTab();
		Await(() -> Row(list, "项目组") != null);
		// its 关注 switch (a discussion group has it; a single chat not): kept among the favourites, then dropped
		android.widget.CompoundButton keep = groupInfo.findViewById(R.id.checkbox_favorite);
		Layout();
		assertTrue(keep.isShown());
		keep.setChecked(true);
		Await(() -> cn.rennevex.dao.FavoriteDao.getFavorite(group.getConversation().Id, im.TagType.Chat) != null);
		keep.setChecked(false);
		Await(() -> cn.rennevex.dao.FavoriteDao.getFavorite(group.getConversation().Id, im.TagType.Chat) == null);
		Member(groupInfo, "王五").findViewById(R.id.layout_contact_group_item).performLongClick();
		Member(groupInfo, "王五").findViewById(R.id.layout_contact_group_item_delete).performClick();
		Tap(groupInfo.findViewById(R.id.button_mm_title_right));
		SendFileRequest removed = lisi.Push(MessageType.SendFile, new SendFileRequest());
		assertEquals(MediaType.PersonChange, removed.mediaType);
		assertEquals(Ids(101, 102), removed.participants);
		Await(() -> Top() == group);
		bar.getEtChat().setText("散会");
		bar.getBtnSend().performClick();
		assertEquals("散会", lisi.Push(MessageType.SendFile, new SendFileRequest()).fileName);
		assertEquals(0, wangwu.Pending());

		// 李四 answers; the group's records searched by member (查找聊天内容 → 群成员 → 李四) show it
		SendFileRequest answer = Text(102, group.getConversation().Id, Ids(101, 102), "收到");
		answer.Type = CType.Multiple;
		lisi.Call(MessageType.SendFile, answer);
		SendFileRequest again = Text(102, group.getConversation().Id, Ids(101, 102), "好的");
		again.Type = CType.Multiple;
		lisi.Call(MessageType.SendFile, again);
		Await(() -> ImMessageDao.GetMessageById(again.messageId) != null);
		Tap(group.findViewById(R.id.imageButton_title_right));
		Await(() -> Top() instanceof ManageContactGroup && Top() != groupInfo);
		Layout();
		Tap(Top().findViewById(R.id.layout_contact_group_find_chat));
		Await(() -> Top() instanceof SearchChatView);
		TapItem(Top(), "群成员");
		Await(() -> Top() instanceof cn.rennevex.view.ChooseChatGroupMemberView);
		TapItem(Top(), "李四");
		Await(() -> Top() instanceof cn.rennevex.view.GroupMemberChatRecordView);
		Layout();
		// every row drawn
		assertNotNull(FindText(Top(), "收到"));
		assertNotNull(FindText(Top(), "好的"));
		assertNull(FindText(Top(), "散会"));

		// 李四 renames it: the row follows
		SendFileRequest renamed = Text(102, group.getConversation().Id, Ids(101, 102), "二组");
		renamed.Type = CType.Multiple;
		renamed.mediaType = MediaType.TitleChange;
		lisi.Call(MessageType.SendFile, renamed);
		Await(() -> Row(list, "二组") != null);
	}

	/** Main drawn on a tall screen, so that lists lay out their rows (and footers). */
	void Layout()
	{
		View root = main.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 4000);
	}

	/** Lays Main out and taps the row of a RecyclerView on the screen that shows this text. */
	void TapItem(View screen, String text) throws InterruptedException
	{
		Layout();
		View row = FindText(screen, text);
		assertNotNull("no row " + text, row);
		while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView))
			row = (View) row.getParent();
		Tap(row);
	}

	/** The view on top of the Chat tab's navigation. */
	View Top()
	{
		List<cn.rennevex.control.NavigationController.ViewItem> views = main.getMessageNavigation().getSubViews();
		return views.get(views.size() - 1).View;
	}

	@Test
	public void HistorySearchedByTextDateAndFileFromTheChatInfo() throws Exception
	{
		Peer lisi = Peer("lisi", "pass102");
		MessageView view = ChatWith("lisi");
		XhsEmoticonsKeyBoard bar = Find(view, XhsEmoticonsKeyBoard.class);
		bar.getEtChat().setText("周报已发");
		bar.getBtnSend().performClick();
		lisi.Push(MessageType.SendFile, new SendFileRequest());
		SendFileRequest file = Upload(lisi, "report.txt", MediaType.File, "季度报告".getBytes("UTF-8"));
		Await(() -> Item(view, file.messageId) != null);
		// the conversation draws both messages' cells
		ChatTab();
		Layout();
		ListView messages = view.findViewById(R.id.listView_chat);
		assertEquals(messages.getCount(), messages.getChildCount());
		assertTrue(messages.getChildAt(2) instanceof MessageCellView && messages.getChildAt(2).getHeight() > 0);

		// 聊天信息, then 查找聊天内容: by text
		Tap(view.findViewById(R.id.imageButton_title_right));
		Await(() -> Top() instanceof ManageContactGroup);
		Layout();
		Tap(Top().findViewById(R.id.layout_contact_group_find_chat));
		Await(() -> Top() instanceof SearchChatView);
		SearchChatView search = (SearchChatView) Top();
		Find(search, android.widget.EditText.class).setText("周报");
		ListView found = search.findViewById(R.id.listView_search_chat);
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("周报已发", ((TextView) found.getAdapter().getView(0, null, found).findViewById(R.id.textView_search_chat_msg)).getText().toString());

		// by date and by file: the search's 日期 and 文件 entries, cleared of the text first
		Find(search, android.widget.EditText.class).setText("");
		TapItem(search, "日期");
		Await(() -> Top() instanceof ChatDateRecordView);
		androidx.recyclerview.widget.RecyclerView months = Top().findViewById(R.id.rv_calendar_list);
		Await(() -> months.getAdapter().getItemCount() > 0);
		String today = new java.text.SimpleDateFormat("yyyy年MM月dd日").format(new java.util.Date());
		ChatMonthRecordInfo month = ((ChatDateRecordAdapter) months.getAdapter()).getItem(months.getAdapter().getItemCount() - 1);
		assertEquals(today, month.getDateRecords().get(0).getSendDate());
		// the month's calendar bound again to a month of more weeks (February 2026 has 4, August 6) grows to fit them
		Layout();
		cn.rennevex.widget.customcalendar.CustomCalendar calendar = Find(Top(), cn.rennevex.widget.customcalendar.CustomCalendar.class);
		ChatMonthRecordInfo other = new ChatMonthRecordInfo();
		other.setMonthStr("2026年02月");
		calendar.setData(other);
		Layout();
		int fourWeeks = calendar.getHeight();
		other.setMonthStr("2026年08月");
		calendar.setData(other);
		Layout();
		assertTrue(calendar.getHeight() > fourWeeks);

		Tap(Top().findViewById(R.id.button_title_goBack));
		Await(() -> Top() == search);
		TapItem(search, "文件");
		Activity files = AppDriver.Next(main);
		Find(files.getWindow().getDecorView(), android.widget.EditText.class).setText("report");
		androidx.recyclerview.widget.RecyclerView rows = files.findViewById(R.id.rv_file_search_result);
		// the month's tag, then the file
		Await(() -> rows.getAdapter().getItemCount() == 2);
		assertEquals(file.messageId, ((cn.rennevex.adapter.SearchChatFileAdapter) rows.getAdapter()).getItem(1).getImMessage().Mid);
		View screen = files.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 4000);
		assertEquals(2, rows.getChildCount());
		// the screens closed, their rows no longer take the file events
		AppDriver.CloseAll();
		java.lang.reflect.Field listeners = cn.rennevex.event.EventDelegate.class.getDeclaredField("m_Listeners");
		listeners.setAccessible(true);
		for (Object listener : (List<?>) listeners.get(cn.rennevex.event.UiEventManager.MessageProgress))
			assertFalse(listener instanceof cn.rennevex.viewholder.SearchChatFileViewHolder);
	}

	/** Another user's client: the app's framing over a plain socket. */
	static class Peer implements Closeable
	{
		final Socket socket;
		final DataInputStream in;
		final java.io.OutputStream out;
		int id;
		final List<byte[]> requests = new ArrayList<byte[]>();

		Peer(int port) throws IOException
		{
			socket = new Socket(InetAddress.getLoopbackAddress(), port);
			socket.setSoTimeout(10_000);
			in = new DataInputStream(socket.getInputStream());
			out = socket.getOutputStream();
		}

		ResponseMessageHeader Call(MessageType type, TBase body) throws Exception
		{
			Call(type, body, null);
			return last;
		}

		ResponseMessageHeader last;

		<T extends TBase> T Call(MessageType type, TBase body, T response) throws Exception
		{
			RequestMessageHeader h = new RequestMessageHeader();
			h.setType(type);
			h.setId(++id);
			out.write(standin.ImServer.Frame(ImSession.REQUEST_FLAG, h, body));
			TBinaryProtocol p = Response();
			if (response != null && last.Result == ResponseType.Success)
				response.read(p);
			return response;
		}

		/** The next response; pushes that come first are kept. */
		TBinaryProtocol Response() throws Exception
		{
			while (true)
			{
				byte[] frame = Frame();
				TBinaryProtocol p = Protocol(frame);
				if (frame[0] == ImSession.RESPONSE_FLAG[3])
				{
					last = new ResponseMessageHeader();
					last.read(p);
					return p;
				}
				requests.add(frame);
			}
		}

		<T extends TBase> T Push(MessageType type, T body) throws Exception
		{
			while (true)
			{
				byte[] frame = requests.isEmpty() ? Frame() : requests.remove(0);
				if (frame[0] != ImSession.REQUEST_FLAG[3])
					continue;
				TBinaryProtocol p = Protocol(frame);
				RequestMessageHeader h = new RequestMessageHeader();
				h.read(p);
				if (h.Type == type)
				{
					body.read(p);
					return body;
				}
			}
		}

		/** How many frames have come unasked within a moment. */
		int Pending() throws Exception
		{
			Thread.sleep(300);
			return requests.size() + (in.available() > 0 ? 1 : 0);
		}

		byte[] Raw(int length) throws IOException
		{
			byte[] data = new byte[length];
			in.readFully(data);
			return data;
		}

		/** One frame: its flag's last byte, then the header and body. */
		byte[] Frame() throws IOException
		{
			byte[] head = new byte[8];
			in.readFully(head);
			int len = (head[4] & 0xff) | (head[5] & 0xff) << 8 | (head[6] & 0xff) << 16 | (head[7] & 0xff) << 24;
			byte[] frame = new byte[len + 1];
			frame[0] = head[3];
			in.readFully(frame, 1, len);
			return frame;
		}

		static TBinaryProtocol Protocol(byte[] frame) throws Exception
		{
			return new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(frame, 1, frame.length - 1)));
		}

		@Override
		public void close() throws IOException
		{
			socket.close();
		}
	}
}
