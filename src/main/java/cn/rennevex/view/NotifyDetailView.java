/*
 * Builds the detail page for one notice. Create reloads the notice by id, fills the title, body,
 * send time and creator labels, and lists each stored attachment as an AttachmentView backed by an
 * ImMessage whose state reflects how much of the file is already saved locally. CreateControl
 * builds a hand-made cell instead, showing type, size and a progress bar; on tap it either
 * downloads the attachment through the server session, asking first for large files, or opens the
 * saved copy. Local progress is read from the file at a save path derived from the attachment's
 * MD5, and the code treats a size of -1 as no saved file.
 */
package cn.rennevex.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.control.AttachmentView;
import cn.rennevex.control.NavigationView;
import cn.rennevex.control.ProgressWithText;
import cn.rennevex.dao.AnnouncementDao;
import cn.rennevex.dao.NotifyDao;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImMessage;
import cn.rennevex.im.MessageState;
import cn.rennevex.model.Notify;
import cn.rennevex.util.Util;

import im.GetFileType;
import im.MediaType;
import im.NoticeAttachment;

import java.util.ArrayList;

public class NotifyDetailView extends NavigationView {
	/**
	 * Holds the copy loaded from NotifyDao, not the Notify passed to Create; stays null if Create
	 * found no stored notice or was never called.
	 */
	private Notify notifyObj;

	public Notify getNotifyObj() {
		return notifyObj;
	}
	
	public NotifyDetailView(Context context) {
		super(context);
	}

	public void Create(Notify notify) {
		// Only the id of the argument is used; if no stored notice has that id, the view is left
		// empty with no layout inflated.
		notifyObj = NotifyDao.getNotify(notify.getId());
		if (notifyObj == null) {
			return;
		}
		addView(Inflate(R.layout.notify_details));
		TextView tvNotifyTitle = (TextView) findViewById(R.id.tvNotifyTitle);
		TextView tvNotifyContext = (TextView) findViewById(R.id.tvNotifyContext);
		TextView tvNotifyShowTime = (TextView) findViewById(R.id.tvNotifyShowTime);
		TextView tvMan = (TextView) findViewById(R.id.tvMan);
		

		tvNotifyTitle.setText(notifyObj.getTitle());
		// Carriage returns become line breaks, so "a\r\nb" shows as "a", then "b".
		tvNotifyContext.setText(notifyObj.getContent().replace("\r\n", "\n").replace("\r", "\n"));
		tvNotifyShowTime.setText(notifyObj.getSendtime());
		tvMan.setText(notifyObj.getCreateUser());
		
		ArrayList<NoticeAttachment> attachmentList = AnnouncementDao.getAttachmentByAnnouncementId(notifyObj.getId());
		// The attachment header is made visible only when the lookup returns at least one
		// attachment.
		if (attachmentList != null && attachmentList.size() > 0) {
			TextView tvTitleAttachment = (TextView) findViewById(R.id.tvTitleAttachment);
			tvTitleAttachment.setVisibility(View.VISIBLE);
			LinearLayout lvAttachment = (LinearLayout) findViewById(R.id.lvAttachment);
			for (NoticeAttachment attachment : attachmentList) {
				ImMessage imMessage = new ImMessage();
				imMessage.FileName = attachment.FileName;
				imMessage.FileExt = attachment.getExt();
				imMessage.FileLength = attachment.getFileSize();
				imMessage.Md5 = attachment.getMd5();
				imMessage.ConversationId = "6000";
				imMessage.MediaType_2 = MediaType.File;
				// A size of -1 marks the attachment as header-received only, while any other size
				// is recorded as bytes already finished, e.g. 300000 of a 1000000-byte file.
				long finishedLength = Util.FileSize(Util.GetSavePath(attachment.Md5.array()));
				if (finishedLength == -1) {
					imMessage.State = MessageState.HeaderReceived;
				} else {
					imMessage.FinishedLength = finishedLength;
				}
				lvAttachment.addView(GetAttachmentCellView(imMessage));
			}
		}
	}
	
	private View GetAttachmentCellView(ImMessage imMessage) { 
		AttachmentView attachmentView = new AttachmentView(imMessage, GetFileType.NoticeAttachment);
		attachmentView.Create();
		return attachmentView;
	}
	
	/**
	 * Appends one tappable cell to lvAttachment per call; the saved file size is read once here
	 * for the label and again at each tap for the download decision.
	 */
	public void CreateControl(LinearLayout lvAttachment, final NoticeAttachment noticeAttachment) {
		LinearLayout lvCell = new LinearLayout(getContext());
		lvCell.setOrientation(LinearLayout.VERTICAL);
		lvCell.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		lvCell.setBackgroundResource(R.drawable.preference_one_item);
		
		TextView tvTitle = new TextView(lvCell.getContext());
		tvTitle.setText(noticeAttachment.FileName);
		tvTitle.setMaxWidth(270);
		tvTitle.setTextSize(16);
		lvCell.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final long fileSize = noticeAttachment.FileSize;
				final String file = Util.GetSavePath(noticeAttachment.Md5.array());
				final long finishedSize = Util.FileSize(file);
				// Ask before downloading attachments larger than 512 KB that are not yet saved
				if (finishedSize == -1 && fileSize > 524288) {
					String title = String.format("附件大小为%s，是否下载", Util.GetSizeString(fileSize));
					String caption = "操作提示";
					// The download starts only on YES; any other result leaves the attachment
					// untouched.
					Util.DialogSelect(title, caption, "是", "否", new Util.FinishDelegate() {
						
						@Override
						public void OnFinish(Util.FinishResult result) {
							if (result == Util.FinishResult.YES) {
								downNotifyFile(noticeAttachment, finishedSize, file);
							}
						}
					});
				} else {
					downNotifyFile(noticeAttachment, finishedSize, file);
				}
			}
		});
		lvCell.addView(tvTitle);
		
		TextView tvLength = new TextView(lvCell.getContext());
		// substring(1) drops the first character of the extension, so an Ext of ".pdf" shows as
		// "pdf".
		String title = String.format("类型：%s | 大小：%s ", noticeAttachment.Ext.substring(1), Util.GetSizeString(noticeAttachment.FileSize));
		tvLength.setTextSize(14);
		tvLength.setPadding(0, 0, 0, 4);

		final ProgressWithText pv = new ProgressWithText(lvCell.getContext());
		pv.setContentDescription(Util.ToHexString(noticeAttachment.Md5.array()));
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.getDipPx(18));
		ll.setMargins(0, 0, 0, 4);
		pv.setLayoutParams(ll);
		
		final long finishedSize = Util.FileSize(Util.GetSavePath(noticeAttachment.Md5.array()));
		// Three cases: a partial file shows the progress bar, a file of exactly the expected size
		// counts as downloaded, and anything else, including no file, counts as not downloaded.
		if (finishedSize > 0 && finishedSize < noticeAttachment.FileSize) {
			pv.setVisibility(View.VISIBLE);
			// The cast to double keeps the ratio fractional, e.g. 262144 of 1048576 bytes gives
			// 0.25; long division would give 0 for any partial file.
			pv.setProgress((float)(finishedSize / (double)noticeAttachment.FileSize));
			title += " | 未完成";
		} else if (finishedSize == noticeAttachment.FileSize) {
			pv.setVisibility(View.GONE);
			title += " | 已下载";
		} else {
			pv.setVisibility(View.GONE);
			title += " | 未下载";
		}
		tvLength.setText(title);
		lvCell.addView(tvLength);
		lvCell.addView(pv);
		
		lvAttachment.addView(lvCell);
	}
	
	private static void downNotifyFile(NoticeAttachment noticeAttachment, long finishedSize, String savePath) {
		// A saved file shorter than the expected size, or none at all, triggers a fetch through
		// the server session; otherwise the saved file is opened directly.
		if (finishedSize < noticeAttachment.FileSize) {
			ImMessage imMessage = new ImMessage();
			// Only the last path component of the stored name is sent as the file name.
			imMessage.FileName = Util.lastPathComponent(noticeAttachment.FileName);
			imMessage.Md5 = noticeAttachment.Md5.array();
			imMessage.FileExt = noticeAttachment.Ext;
			imMessage.ConversationId = "6000";
			imMessage.FileLength = noticeAttachment.FileSize;
			imMessage.MediaType_2 = MediaType.File;
			ImManage.Instance().getServerSession().GetFile(imMessage, new ArrayList<>(), GetFileType.NoticeAttachment);
		} else {
			Util.ViewFile(savePath, noticeAttachment.FileName, MediaType.File, noticeAttachment.Ext);
		}
	}
}
