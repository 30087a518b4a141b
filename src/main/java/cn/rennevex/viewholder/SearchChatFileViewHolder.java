/*
 * Shows a chat file message from a search result as a list row and keeps the row's transfer state,
 * progress bar and buttons in step with the message. setData fills in the text, icon and avatar,
 * stores the row in a static map under the message's Mid, then calls UpdateMessageState. A click
 * goes through MessageCellClick, which, depending on the state, starts a download, asks before
 * downloading, or opens the file. Progress events reach EventReceived while the row is attached,
 * are filtered to the open conversation and to file messages, and each one posts an
 * UpdateMessageState call keyed by Mid through BatchRefresh. The field view is set by
 * UpdateMessageState and then read by refreshProgress.
 */
package cn.rennevex.viewholder;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.dao.ImMessageDao;
import cn.rennevex.event.IEventListener;
import cn.rennevex.event.MessageEventArgs;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImMessage;
import cn.rennevex.im.ImService;
import cn.rennevex.im.MessageState;
import cn.rennevex.model.SearchChatFileInfo;
import cn.rennevex.util.BatchRefresh;
import cn.rennevex.util.FileUtility;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.util.QueuedDictionary;
import cn.rennevex.util.Util;
import cn.rennevex.view.MessageView;
import cn.rennevex.view.component.RoundedImageView;
import cn.rennevex.widget.recyclerview.adapter.BaseViewHolder;

import im.GetFileType;
import im.MediaType;

public class SearchChatFileViewHolder extends BaseViewHolder<SearchChatFileInfo>
		implements IEventListener<MessageEventArgs>{

	// Item views keyed by message id
	static QueuedDictionary<String, View> allItemView = new QueuedDictionary<String, View>();
	public static QueuedDictionary<String, View> getAllItemView(){
		return allItemView;
	}

	public static View getItemViewByMid(String mid) {
		return allItemView.get(mid);
	}

	private MessageView mMessageView;

	private ImageView mIvFileIcon ;
	private final View mCellContentView;
	private final TextView mChatting_user_tv;
	private final TextView mChatting_content_itv;
	private final TextView mChatting_content_size;
	private final TextView mChatting_time_tv;
	private final RoundedImageView mChatting_avatar_iv;
	/**
	 * Holds the row last found by Mid in UpdateMessageState, which is not always this holder's
	 * itemView. refreshProgress reads it and relies on UpdateMessageState having set it first.
	 */
	View view;

	public SearchChatFileViewHolder(ViewGroup parent,MessageView messageView) {
		super(parent, R.layout.item_search_chat_file);

		mMessageView = messageView;
		// Registers for message progress events, which arrive in EventReceived, while the row is
		// on the screen: a closed screen's rows leave the event's list.
		itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				UiEventManager.MessageProgress.Add(SearchChatFileViewHolder.this);
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				UiEventManager.MessageProgress.Remove(SearchChatFileViewHolder.this);
			}
		});
		mChatting_user_tv = $(R.id.chatting_user_tv);
		mChatting_content_itv = $(R.id.chatting_content_itv);
		mChatting_content_size = $(R.id.chatting_content_size);
		mChatting_time_tv = $(R.id.chatting_time_tv);
		mIvFileIcon = $(R.id.chatting_file_icon);
		mIvFileIcon.setVisibility(View.VISIBLE);
		mChatting_avatar_iv = $(R.id.chatting_avatar_iv);
		mCellContentView = $(R.id.chatting_file_content);

	}

	@Override
	public void setData(SearchChatFileInfo data, int dataPosition) {
		if (data == null || data.getImMessage() == null)
		{
			return;
		}
		final ImMessage imMessage = data.getImMessage();
		// Stores this row under the message's Mid so progress events can find it.
		allItemView.put(imMessage.Mid, itemView);
		// The tag names the message the row shows now, so a stale entry under an old Mid is ignored.
		itemView.setTag(imMessage.Mid);
		// Replaces the message's Text with the file name and the size string on two lines.
		imMessage.Text = String.format("%s\n%s",
				Util.lastPathComponent(imMessage.GetFileName()),
				Util.GetSizeString(imMessage.FileLength));

		if (mChatting_user_tv != null) {
			mChatting_user_tv.setText(imMessage.SenderName);
		}
		String text = Util.stringFilter(Util.ToDBC(Util.lastPathComponent(imMessage.GetFileName())));
		if (mChatting_content_itv != null){
			// Caps the name's width at 120 dp, converted to pixels.
			mChatting_content_itv.setMaxWidth(Util.getDipPx(120));
			mChatting_content_itv.setText(text);
		}
		mChatting_time_tv.setText(Util.DateTimeToDateString(imMessage.SendTime));
		mChatting_content_size.setText(Util.GetSizeString(imMessage.FileLength));
		mIvFileIcon.setImageResource(Util.GetFileExtensionIcon(imMessage.FileExt));

		ImageUtility.DisplayHeadImage(mChatting_avatar_iv, imMessage.Sender, 96);

		// Runs after the tag is set, so the Mid lookup finds this row and draws its current state.
		UpdateMessageState(imMessage);
		mCellContentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageCellClick(imMessage);
			}
		});
	}

	/**
	 * Checks run in order: a fast double click is ignored, then an active download, then a
	 * header-only message is downloaded, then a missing local file offers a re-download, and only
	 * after that is the file opened and marked read.
	 */
	private void MessageCellClick(final ImMessage imMessage)
	{
		if (Util.IsFastDoubleClick()) return;

		if (imMessage.State == MessageState.Receiving) {
			return;
		}

		// In this state only the header has arrived and the content still has to be fetched.
		if (imMessage.State == MessageState.HeaderReceived){
			if (ImService.getInstance() != null){
				ImService.getInstance().UpdateStatus();
			}

			// The limit is 524288 bytes: a 300 KB file downloads at once, while a 2 MB file first
			// asks for confirmation.
			if (imMessage.FileLength < 512 * 1024){
				ImManage.Instance().getServerSession().GetFile(imMessage, mMessageView.getParticipants(), GetFileType.Conversation);
			}
			else{

				Util.Alert(String.format("文件大小为%s，是否下载",
						Util.GetSizeString(imMessage.FileLength)), "文件下载", new Util.FinishDelegate() {
					@Override
					public void OnFinish(Util.FinishResult result) {
						if (result == Util.FinishResult.YES) {
							ImManage.Instance().getServerSession().GetFile(imMessage,
									mMessageView.getParticipants(), GetFileType.Conversation);
						}
					}
				});
			}

			return;
		}
		switch (imMessage.DisplayMediaType()) {
			case File:
			{
				// A size of -1 is taken to mean the local file is missing.
				if (FileUtility.FileSize(imMessage.GetFilePath()) == -1){
					Util.Alert("本地文件不存在，是否重新下载", "文件下载", new Util.FinishDelegate() {
						@Override
						public void OnFinish(Util.FinishResult result) {
							if (result == Util.FinishResult.YES) {
								// The state is reset to HeaderReceived and saved before the fetch,
								// so both the stored record and the row treat the message as not
								// yet downloaded.
								imMessage.State = MessageState.HeaderReceived;
								ImMessageDao.SetMessageState(imMessage.Mid, imMessage.State);
								ImManage.Instance().getServerSession().GetFile(imMessage,
										mMessageView.getParticipants(), GetFileType.Conversation);

							}
						}
					});
					return;
				}
				break;
			}
			default:
				break;
		}

		// Reached only when a File message's local file exists, or when the message is not a File.
		switch (imMessage.DisplayMediaType())
		{
			case File:
			{
				Util.ViewFile(imMessage.GetFilePath(), imMessage.FileName, imMessage.MediaType_2, imMessage.FileExt);
				break;
			}
			default:
				break;
		}

		// The first time a received file is opened it becomes ReceiveReaded; the change is saved
		// and the row is redrawn.
		if (!imMessage.IsSend && imMessage.State == MessageState.Received){
			if (ImService.getInstance() != null){
				ImService.getInstance().UpdateStatus();
			}

			imMessage.State = MessageState.ReceiveReaded;
			ImMessageDao.SetMessageState(imMessage.Mid, imMessage.State);
			UpdateMessageState(imMessage);
		}
	}
	private  void UpdateMessageState(final ImMessage message)
	{
		if(message == null){
			return;
		}
		// The view is looked up by Mid rather than taken from itemView. Event callbacks then reach
		// whichever view was last registered for this message. It returns early if none was
		// registered or the view now shows another message.
		view = SearchChatFileViewHolder.getItemViewByMid(message.Mid);
		if (view == null || !message.Mid.equals(view.getTag())){
			return;
		}

		// Sent messages are handled only when they are Files. Received messages always refresh
		// progress and the info text, and get buttons for both Files and Pictures.
		if (message.IsSend)
		{

			if (message.MediaType_2 == MediaType.File)
			{
				refreshProgress(message);

				final ImageView continueBtn = view.findViewById(R.id.chatting_continue_btn);
				// Retry shows only after SendFailed and resends the whole message through the
				// conversation.
				continueBtn.setVisibility(message.State == MessageState.SendFailed ? View.VISIBLE : View.GONE);
				continueBtn.setOnClickListener( new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Util.IsFastDoubleClick()) return;

						mMessageView.getConversation().SendMessage(message);
					}
				});

				final ImageView stopBtn = view.findViewById(R.id.chatting_stop_btn);
				stopBtn.setVisibility(message.State == MessageState.SendingServer ? View.VISIBLE : View.GONE);
				stopBtn.setOnClickListener( new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						mMessageView.getConversation().StopSendMessage(message);
					}
				});

				TextView info = view.findViewById(R.id.chatting_content_state_info);
				// Only Sended sets the text here; in any other state the info view keeps what it
				// last showed.
				if (message.State == MessageState.Sended){
					info.setVisibility(View.VISIBLE);
					info.setText(Util.getContext().getResources().getString(R.string.message_cell_view_file_sended));
				}
			}
		}
		else
		{
			refreshProgress(message);

			TextView info = view.findViewById(R.id.chatting_content_state_info);
			if (info != null) {
				long fileLength = FileUtility.FileSize(message.GetFilePath());
				// The first branch wins, so a missing local file shows the header-received text
				// even when the state is Received.
				if (message.State == MessageState.HeaderReceived || message.State == MessageState.ReceivedFailed
						|| fileLength == -1) {
					info.setVisibility(View.VISIBLE);
					info.setText(Util.getContext().getResources().getString(R.string.message_cell_view_file_header_received));
				} else if (message.State == MessageState.Received || message.State == MessageState.ReceiveReaded) {
					info.setVisibility(View.VISIBLE);
					info.setText(Util.getContext().getResources().getString(R.string.message_cell_view_file_received));
				}
			}

			if (message.MediaType_2 == MediaType.File || message.MediaType_2 == MediaType.Picture)
			{
				final ImageView continueBtn = view.findViewById(R.id.chatting_continue_btn);
				// Retry shows only after ReceivedFailed and fetches the file again.
				continueBtn.setVisibility(message.State == MessageState.ReceivedFailed ? View.VISIBLE : View.GONE);
				continueBtn.setOnClickListener( new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Util.IsFastDoubleClick()) return;

						ImManage.Instance().getServerSession().GetFile(message, mMessageView.getParticipants(), GetFileType.Conversation);
					}
				});

				final ImageView stopBtn = view.findViewById(R.id.chatting_stop_btn);
				stopBtn.setVisibility(message.State == MessageState.Receiving ? View.VISIBLE : View.GONE);
				stopBtn.setOnClickListener( new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						mMessageView.getConversation().StopReceivedMessage(message);
					}
				});
			}
		}
	}

	/**
	 * Works on the field view rather than itemView, so it has to be called after
	 * UpdateMessageState has set that field.
	 */
	private void refreshProgress(final ImMessage message){

		if (message.State == MessageState.Receiving){
			if (message.MediaType_2 == MediaType.File) {

				ProgressBar progressBar = view.findViewById(R.id.file_download_progress);

				if (progressBar != null) {
					// Resets to 0 only when the bar is appearing, so a bar that is already running
					// does not jump back.
					if (progressBar.getVisibility() != View.VISIBLE) {
						progressBar.setProgress(0);
					}

					progressBar.setVisibility(View.VISIBLE);

					TextView info = view.findViewById(R.id.chatting_content_state_info);
					if (info != null) {
						info.setVisibility(View.VISIBLE);
						info.setText("0%");
					}

					if (message.FileLength > 0) {
						// Uses floating-point division so the ratio is not truncated to 0: 262144
						// of 1048576 gives 0.25, which becomes 25 and shows as "25%".
						int percent = (int) ((message.FinishedLength / (double) message.FileLength) * 100);
						progressBar.setProgress(percent);

						if (info != null) {
							info.setText(String.format("%s%%", percent));
						}
					} else {
						// With an unknown length the bar sits at 1 and the text stays "0%".
						progressBar.setProgress(1);
					}
				}
			}
		}else {

			// Any state other than Receiving hides the bar; a Receiving message that is not a File
			// leaves the bar unchanged.
			ProgressBar progressBar = view.findViewById(R.id.file_download_progress);
			if (progressBar != null) {
				if (progressBar.getVisibility() != View.GONE) {
					progressBar.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void EventReceived(Object sender, final MessageEventArgs e) {
		// Events from other conversations are ignored, compared against the conversation of the
		// message view.
		if (!e.message.ConversationId.equals(mMessageView.getConversation().Id)) {
			return;
		}

		switch (e.message.MediaType_2) {
			case File:

				Log.e("messagecellview", e.message.State.toString());
				// The key includes the Mid, so each message has its own pending refresh. 1000 is
				// passed as the timeout, and the redraw runs inside the posted Runnable.
				BatchRefresh.PostRefreshTimeout("SearchChatFileActivityRefreshCell"+e.message.Mid,1000 , new Runnable() {
					@Override
					public void run() {
						UpdateMessageState(e.message);
					}
				});

				break;
			default:
				break;
		}
	}
}
