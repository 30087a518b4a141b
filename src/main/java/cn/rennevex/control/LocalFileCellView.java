/*
 * Shows one file from local storage as a list row. In select mode a tap toggles FileInfo.Selected
 * and reports it through ISelectFile; in preview mode a tap opens the file and a long press
 * deletes it. InitView does all the binding: it looks up the child views, resets and fills them
 * from m_FileInfo, starts an asynchronous thumbnail for pictures, and installs the listeners for
 * the mode. It runs from the constructor and again from SetFile, so a cell can be reused for
 * another file. Every open and select action calls isDownloadIncomplete before acting, and that
 * check blocks files whose bytes on disk fall short of the recorded size.
 */
package cn.rennevex.control;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.event.EventArgs;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.fileexplorer.FileInfo;
import cn.rennevex.netdisk.util.DialogUtil;
import cn.rennevex.util.FileUtility;
import cn.rennevex.util.Util;
import cn.rennevex.view.component.RoundedImageView;

import im.MediaType;

import java.io.File;
import java.util.Date;

public class LocalFileCellView extends LinearLayout {

	private FileInfo m_FileInfo;
	/**
	 * Fixed at construction. SetFile changes the file but never the mode.
	 */
	private final boolean m_IsSelectMode;// 是否是选择模式：true－文件选择，false－文件预览
	/**
	 * May stay null, and the Selected flag on the FileInfo is still updated.
	 */
	private ISelectFile m_Callback;

	public LocalFileCellView(FileInfo file, boolean isSelectMode) {
		super(Util.getContext());

		this.m_FileInfo = file;
		m_IsSelectMode = isSelectMode;
		View control = LayoutInflater.from(Util.getContext()).inflate(
				R.layout.control_file, this, false);
		this.addView(control);
		// Must follow addView, since InitView finds the children through findViewById on this
		// layout.
		this.InitView(); // 刷行UI视图
	}

	public FileInfo GetFileInfo() {
		return this.m_FileInfo;
	}

	/**
	 * Rebinds all views and replaces every listener for the new file.
	 */
	public void SetFile(FileInfo value) {
		this.m_FileInfo = value;
		InitView(); // 刷行UI视图
	}

	public void SetCallback(ISelectFile value) {
		this.m_Callback = value;
	}

	private void InitView() {
		RoundedImageView typeImageView = (RoundedImageView) findViewById(R.id.imageView_control_file_image_type);
		TextView nameView = (TextView) findViewById(R.id.textView_control_file_name);
		TextView sizeView = (TextView) findViewById(R.id.textView_control_file_size);
		TextView timeView = (TextView) findViewById(R.id.textView_control_file_time);
		TextView senderView = (TextView) findViewById(R.id.textView_control_file_sender);

		if (m_IsSelectMode) {
			// In select mode a tap on the row toggles selection, so tapping the type icon is how
			// the file is opened.
			typeImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					String extension = Util.GetFileExtension(m_FileInfo.fileName);
					
					MediaType type = MediaType.File;
					
					// The extension is compared with each configured picture extension, and a
					// match opens the file as a Picture.
					String[] supportedPictureFormatArray = Util.getContext().getResources().getStringArray(R.array.file_picture_extensions);
					for(String supportedPictureExtension:supportedPictureFormatArray){
						if(supportedPictureExtension.equals(extension)){
							type = MediaType.Picture;
						}
					}

					// Checked after the type is worked out but before opening, so an incomplete
					// file only shows a toast.
					if(isDownloadIncomplete()){
						return;
					}
					
					Util.ViewFile(m_FileInfo.filePath, m_FileInfo.fileName,type, extension);
				}
			});
		}
		Button actionButton = (Button) findViewById(R.id.button_control_file_open);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.file_download_progress);

		// Fields are cleared first, so a reused cell shows nothing of the previous file.
		nameView.setText("");
		sizeView.setText("");
		timeView.setText("");
		typeImageView.setImageBitmap(null);
		// Local files have no sender and no download progress, so both views are hidden.
		senderView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		actionButton.setText("查看");

		nameView.setText(Util.lastPathComponent(this.m_FileInfo.fileName));
		sizeView.setText(Util.GetSizeString(m_FileInfo.fileSize));
		// ModifiedDate is passed to Date as a millisecond timestamp.
		timeView.setText(Util.ShowDate(new Date((m_FileInfo.ModifiedDate))));

		// A null or empty path gets the icon for an empty extension and no thumbnail.
		if (m_FileInfo.filePath != null && !m_FileInfo.filePath.equals("")) {
			// The extension icon is set at once and stays until a thumbnail arrives.
			typeImageView.setImageResource(Util.GetFileExtensionIcon(Util
					.GetFileExtension(m_FileInfo.fileName)));
			if (Util.GetFileExtensionIcon(Util.GetFileExtension(m_FileInfo.fileName))==R.drawable.mfile_file_jpg) {
				final String thumbPath = this.m_FileInfo.filePath;
				// false marks the source as a picture rather than a video, and the thumbnail is 80
				// dp square.
				FileUtility.ExtractThumb(this.m_FileInfo.filePath, false,Util.getDipPx(80), Util.getDipPx(80), new FileUtility.IBitmapCallback(){

					@Override
					public void getBitmap(final Bitmap thumNail) {

							Util.runOnUiThread(new Runnable() {
								@Override
								public void run() {
                                    // A cell reused for another file keeps its own picture.
                                    if (!thumbPath.equals(m_FileInfo.filePath))
                                        return;
                                    // The background is cleared, so the fallback drawable appears
                                    // only when no thumbnail was made.
                                    typeImageView.setBackground(null);
                                    if (thumNail != null) {
                                        typeImageView.setImageBitmap(thumNail);
                                    } else {
                                    	typeImageView.setBackground(Util
                                    			.getContext()
                                    			.getResources()
                                    			.getDrawable(R.drawable.mfile_file_jpg));
                                    }
								}
							});
					}
					
				});
			}else {
				typeImageView.setImageResource(Util.GetFileExtensionIcon(Util.GetFileExtension(m_FileInfo.fileName)));
			}
		} else {
			typeImageView.setImageResource(Util.GetFileExtensionIcon(""));
		}
		final CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox_file_choice);
		// The checkbox mirrors the stored flag, so a selection survives rebinding.
		checkBox.setChecked(m_FileInfo.Selected);

		if (m_IsSelectMode) {
			actionButton.setVisibility(View.GONE);
			checkBox.setVisibility(View.VISIBLE);

			OnClickListener listener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Incomplete files cannot be selected, because this check runs before the
					// toggle.
					if(isDownloadIncomplete()){
						return;
					}
					
					boolean value = !checkBox.isChecked();
					// Uses the same whole-megabyte limit as chat files. 6,291,456 bytes is 6 MB
					// and is refused under a limit of 5, and a limit of 0 allows any size.
					long fileSize = m_FileInfo.fileSize / (1024 * 1024);
					long maxSize = Util.getMaxSendFileSize();
					if (maxSize != 0 && fileSize > maxSize) {
						Util.Alert(String.format(getContext().getString(R.string.ecm_send_file_over_max_size), maxSize), "");
						value = false;
					}
					checkBox.setChecked(value);
					m_FileInfo.Selected = value;
					if (m_Callback != null) {
						m_Callback.SelectionChanged(LocalFileCellView.this,
								value);

					}
				}
			};

			setOnClickListener(listener);
		} else {// 查看文件 非选择模式
			actionButton.setVisibility(View.VISIBLE);
			checkBox.setVisibility(View.GONE);

			actionButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String extension = Util.GetFileExtension(m_FileInfo.fileName);
					// Preview mode picks the media type through GetMediaTypeByExtension, while the
					// select-mode icon uses the picture-extension list.
					MediaType type = Util.GetMediaTypeByExtension(extension);

					if(isDownloadIncomplete()){
						return;
					}
					
					Util.ViewFile(m_FileInfo.filePath, m_FileInfo.fileName,
							type, extension);
				}
			});

			// Tapping the row does the same as tapping the button.
			setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String extension = Util
							.GetFileExtension(m_FileInfo.fileName);
					MediaType type = Util.GetMediaTypeByExtension(extension);
					
					if(isDownloadIncomplete()){
						return;
					}
					
					Util.ViewFile(m_FileInfo.filePath, m_FileInfo.fileName,
							type, extension);
				}
			});

			// A long press on the button or on the row asks for confirmation, deletes the file at
			// filePath and fires MyDocument with an empty argument so that its listeners learn of
			// the removal.
			actionButton.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					Util.Alert("确定是要删除该文件吗", "操作",
							new Util.FinishDelegate() {

								@Override
								public void OnFinish(Util.FinishResult result) {
									if (result == Util.FinishResult.YES) {
										FileUtility
												.removeItemAtPath(m_FileInfo.filePath);
										UiEventManager.MyDocument.Fire(EventArgs.Empty);
									}
								}
							});
					return true;
				}
			});
			setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					Util.Alert("确定是要删除该文件吗", "操作",
							new Util.FinishDelegate() {

								@Override
								public void OnFinish(Util.FinishResult result) {
									if (result == Util.FinishResult.YES) {
										FileUtility
												.removeItemAtPath(m_FileInfo.filePath);
										UiEventManager.MyDocument.Fire(EventArgs.Empty);
									}
								}
							});
					return true;
				}
			});
		}
	}
	
	/**
	 * 检测文件是否尚未下载完成，未完成时提示并返回 true
	 */
	private boolean isDownloadIncomplete(){
		String filePath = m_FileInfo.filePath;
		// With encryption on, a file under the app's files directory may be stored in its plain
		// form or under the encrypted name.
		if (FileUtility.needEncrypt()) {// 安全模式
			boolean isOk = FileUtility.isFilesDir(filePath);
			if(isOk){// 内部目录
				File limitFile = new File(filePath);
				// A plain copy that exists and reaches fileSize is accepted at once. Otherwise the
				// encrypted name is measured instead; for example, with fileSize 1000 and a plain
				// copy of 400 bytes, the path with the encrypt extension is checked.
				if(limitFile.exists() && limitFile.length() >= m_FileInfo.fileSize){// 文件存在且完整
					return false;
				}else {
					filePath = FileUtility.addEncryptExtension(filePath);
				}
			}
		}
		File file = new File(filePath);
		// File.length returns 0 for a missing file, so a missing file counts as incomplete
		// whenever fileSize is above 0.
		if(file.length() < m_FileInfo.fileSize){// 文件不完整
			DialogUtil.toastMsg("文件尚未完成下载或已损坏，请稍后重试");
			return true;
		}
		
		return false;
	}

	/**
	 * Implemented by the owner of select-mode cells. It is called after each tap that passes the
	 * download check, with the new checked value, including a false value when the size limit
	 * refuses the file.
	 */
	public interface ISelectFile {
		void SelectionChanged(LocalFileCellView control, boolean selected);
	}
}
