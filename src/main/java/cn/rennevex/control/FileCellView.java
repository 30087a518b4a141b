/*
 * Shows one file message from a chat or shared cabinet as a list row, and drives its download,
 * pause, open and delete actions. The constructor inflates the file layout and calls Reset, which
 * rebinds the child views through initView and then calls Refresh. Refresh repaints every field
 * from m_ImMessage and installs the click handlers for either select mode or view mode. Refresh
 * and FileCellClick both branch on m_ImMessage.State, so the button label follows the same states
 * that a click acts on. In select mode a row tap toggles the message's IsSelected flag and reports
 * it through ISelectFile.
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
import cn.rennevex.dao.ConversationDao;
import cn.rennevex.dao.ImMessageDao;
import cn.rennevex.im.ImConversation;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImMessage;
import cn.rennevex.im.MessageState;
import cn.rennevex.util.FileUtility;
import cn.rennevex.util.Util;
import cn.rennevex.view.component.RoundedImageView;

import im.GetFileType;

import java.util.ArrayList;
import java.util.List;

public class FileCellView extends LinearLayout {
    /**
     * The message being shown. Reset replaces it so one cell can be reused for another message,
     * and the listeners read this field at click time instead of capturing a copy.
     */
    ImMessage m_ImMessage;
    /**
     * Passed unchanged to GetFile whenever a download starts.
     */
    GetFileType m_FileType;//聊天消息的文件-会话 // 共享柜的文件
    boolean m_IsSelectMode;// 发送聊天消息的文件-发送的共享描述标示
    /**
     * Receives selection changes in select mode. It may stay null, in which case only the message
     * flag changes.
     */
    private ISelectFile m_Callback;
    
    
    View fileCellView;
    private RoundedImageView mTypeImageView;
    private TextView mFileNameView;
    private TextView mFileSizeView;
    private TextView mFileSendTimeView;
    private TextView mFileSenderView;
    private CheckBox mCheckBox;
    Button seeButton;
    ProgressBar progressWithText;
    
    
    public FileCellView(GetFileType conv, ImMessage message,
            boolean isSelectMode) {
        super(Util.getContext());

        setBackgroundResource(R.color.transparent);
        // Inflated with attachToRoot false and then added explicitly, so fileCellView holds the
        // inflated root rather than this layout.
        this.addView(fileCellView = LayoutInflater.from(Util.getContext()).inflate(R.layout.control_file, this, false));
        // Reset must run after addView, because initView finds the children through findViewById
        // on this layout.
        Reset(conv, message, isSelectMode);
    }

    public ImMessage GetMessage() {
        return this.m_ImMessage;
    }

    public void SetCallback(ISelectFile callback) {
        this.m_Callback = callback;
    }

    public void Reset(GetFileType type, ImMessage message,
            boolean isSelectMode) {
        this.m_FileType = type;
        this.m_ImMessage = message;
        this.m_IsSelectMode = isSelectMode;
        initView();
        this.Refresh();
    }

    public void Refresh() {
        // The checkbox mirrors the message flag, so a selection survives the cell being rebound.
        mCheckBox.setChecked(m_ImMessage.IsSelected);
        
        // Every field is cleared first, so a reused cell shows nothing of the previous message
        // while the new values and the asynchronous thumbnail arrive.
        mFileNameView.setText("");
        mFileSizeView.setText("");
        mFileSendTimeView.setText("");
        mFileSenderView.setText("");
        // The tag holds the Mid of the message being shown. The thumbnail callback only applies
        // its result while the tag still equals the Mid it was started for.
        mTypeImageView.setTag(m_ImMessage.Mid);//先设置标记图片 防止重复加载图片
        mTypeImageView.setImageBitmap(null);
        mTypeImageView.setBackground(null);
        progressWithText.setProgress(0);
        seeButton.setText("");
        
        mFileNameView.setText(Util.lastPathComponent(m_ImMessage.GetFileName()));
        mFileSizeView.setText(Util.GetSizeString(m_ImMessage.FileLength));
        mFileSendTimeView.setText(Util.ShowDate(m_ImMessage.SendTime));
        mFileSenderView.setText(String.format("来自%s", m_ImMessage.SenderName));
        // Pictures and videos, recognised by the icon their extension maps to, get an 80 dp
        // thumbnail built off the UI thread. Other types show the extension's icon directly.
        if (Util.GetFileExtensionIcon(m_ImMessage.FileExt) == R.drawable.mfile_file_jpg||
                Util.GetFileExtensionIcon(m_ImMessage.FileExt)==R.drawable.mfile_file_video) {

            // Captured so that the callback can compare it with the tag after Reset may have
            // replaced m_ImMessage.
            final Object thumbMid = m_ImMessage.Mid;
            FileUtility.ExtractThumb(m_ImMessage.GetFilePath(), Util.GetFileExtensionIcon(m_ImMessage.FileExt)==R.drawable.mfile_file_video, Util.getDipPx(80), Util.getDipPx(80), new FileUtility.IBitmapCallback() {

				@Override
				public void getBitmap(final Bitmap thumNail) {
					Util.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (thumNail != null) {
								if (mTypeImageView.getTag().equals(
										thumbMid)) {
									mTypeImageView.setImageBitmap(thumNail);
								}
							} else {
								// When no thumbnail could be made, the picture icon is used as the
								// background, for videos too.
								if (mTypeImageView.getTag().equals(
										thumbMid)) {
									mTypeImageView.setBackground(Util
											.getContext().getResources()
											.getDrawable(R.drawable.mfile_file_jpg));
								}
							}
						}
					});
				}
			});
        } else {
        	// The tag was set to this same Mid above, so this compares against the current
        	// message.
        	if (mTypeImageView.getTag().equals(
					m_ImMessage.Mid)) {
        		mTypeImageView.setImageResource(Util.GetFileExtensionIcon(m_ImMessage.FileExt));
			}
            
        }
        
        // Stays GONE unless one of the partial-download states below turns it on.
        int progressVisivle = View.GONE;

        if (m_IsSelectMode) {// 发送文件选择的共享文件 不显示"查看"按钮、显示选择框、点击一行时cheched发生变化
        	seeButton.setVisibility(View.GONE);
        	mCheckBox.setVisibility(View.VISIBLE);
            
            OnClickListener listener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean value = !mCheckBox.isChecked();
                    // Size is compared in whole megabytes by integer division. A 6,291,456-byte
                    // file is 6 MB and is refused under a limit of 5, while 5,767,168 bytes
                    // truncates to 5 and passes. A limit of 0 turns the check off.
                    long fileSize = m_ImMessage.FileLength / (1024 * 1024);
                    long maxSize = Util.getMaxSendFileSize();
                    if (maxSize != 0 && fileSize > maxSize) {
                        Util.Alert(String.format(getContext().getString(R.string.ecm_send_file_over_max_size),maxSize) , "");
                        // A refused file is forced to unchecked, and the callback still fires with
                        // false.
                        value = false;
                    }
                    mCheckBox.setChecked(value);
                    m_ImMessage.IsSelected = value;
                    if (m_Callback != null) {
                        m_Callback.SelectionChanged(FileCellView.this, value);
                    }
                }
            };
           
        	setOnClickListener(listener);
            
        } else {
        	
        	seeButton.setVisibility(View.VISIBLE);
        	mCheckBox.setVisibility(View.GONE);
            // Bytes already on disk, used for the partial-progress percentages below.
            final long existSize = FileUtility.FileSize(m_ImMessage.GetFilePath());//本地存在的文件大小
            switch (m_ImMessage.State) {
            case HeaderReceived:
                seeButton.setText("下载");

                break;
            case ReceivedFailed:// 文件接受失败
                seeButton.setText("恢复");
                // Percentage of the file already on disk: 262,144 of 1,048,576 bytes gives 25.
                int result = (int)((existSize/(double)m_ImMessage.FileLength)*100);
                progressWithText.setProgress(result);
                progressVisivle = View.VISIBLE;
                break;
            case Receiving:// 开始下载
                seeButton.setText("暂停");
                int process = (int)((existSize/(double)m_ImMessage.FileLength)*100);
                progressWithText.setProgress(process);
                progressVisivle = View.VISIBLE;
                break;
            // Any other state, including a completed message, offers viewing and shows no progress
            // bar.
            default:
                seeButton.setText("查看");
                //不显示进度条
                break;
            }

            // The button and the row both call FileCellClick, so tapping either runs the same
            // state-dependent action.
            seeButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                	FileCellClick();
                }
            });

            setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                	FileCellClick();
                }
            });

            // A long press removes the message record through the DAO after a yes in the
            // confirmation dialog. Nothing here deletes the local file.
            setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    Util.Alert("确定是要删除该文件吗", "操作",
                            new Util.FinishDelegate() {
                                @Override
                                public void OnFinish(Util.FinishResult result) {
                                    if (result == Util.FinishResult.YES) {
                                        ImMessageDao.RemoveMessage(m_ImMessage);
                                    }
                                }
                            });
                    return true;
                }
            });
        }
        
        // Visibility is written only when it changes.
        if (progressVisivle != progressWithText.getVisibility()) {
        	progressWithText.setVisibility(progressVisivle);
		}

    }
    
    private void initView() {
    	mTypeImageView = (RoundedImageView)findViewById(R.id.imageView_control_file_image_type);
        mFileNameView = (TextView)findViewById(R.id.textView_control_file_name) ;
        mFileSizeView = (TextView)findViewById(R.id.textView_control_file_size) ;
        mFileSendTimeView = (TextView)findViewById(R.id.textView_control_file_time) ;
        mFileSenderView = (TextView)findViewById(R.id.textView_control_file_sender) ;
        mCheckBox = (CheckBox)findViewById(R.id.checkbox_file_choice);
        seeButton = (Button)findViewById(R.id.button_control_file_open);
        progressWithText = (ProgressBar)findViewById(R.id.file_download_progress);
	}
    
    /**
     * Dispatches on state. HeaderReceived or ReceivedFailed starts or resumes a download,
     * Receiving stops the transfer, and any other state opens the local file if it is complete.
     */
    public void FileCellClick(){
        // 大文件提前提示
        if (m_ImMessage.State == MessageState.HeaderReceived
                || m_ImMessage.State == MessageState.ReceivedFailed) {  
            DownloadFile();
        }
        else if( m_ImMessage.State == MessageState.Receiving){
        	ImManage.Instance().getServerSession().StopReceivedMessage(m_ImMessage);
        }
        else {
            long existSize = FileUtility.FileSize(m_ImMessage.GetFilePath());
            // A file at least as large as FileLength counts as complete and is opened with the
            // message's name, media type and extension.
            if (existSize >= m_ImMessage.FileLength) {//查看存在的文件
            	Util.ViewFile(m_ImMessage.GetFilePath(), m_ImMessage.FileName, m_ImMessage.MediaType_2, m_ImMessage.FileExt);
            } else if(FileUtility.FileSize(m_ImMessage.GetFilePath()) == -1){
            	Util.Alert(String.format("本地文件已失效，是否重新下载", Util.GetSizeString(m_ImMessage.FileLength)), "文件下载", new Util.FinishDelegate() {
					
					@Override
					public void OnFinish(Util.FinishResult result) {
                        if (result == Util.FinishResult.YES) {
                        	// The state is reset to HeaderReceived and saved before downloading,
                        	// so the row and the stored record agree that the file is not yet
                        	// downloaded.
                        	m_ImMessage.State = MessageState.HeaderReceived;
                        	ImMessageDao.SetMessageState(m_ImMessage.Mid, m_ImMessage.State);
                        	DownloadFile();
                        }
					}
				});
            }
        }
    }
    
    private void DownloadFile(){
    	
    	// Participants come from the message's conversation. If no conversation is found, an empty
    	// list is sent.
    	ImConversation conv = ConversationDao
                .QueryWithId(m_ImMessage.ConversationId);
        List<Long> participants = new ArrayList<Long>();
        if (conv != null) {
            participants = conv.GetParticipants();
        }
        // Checked before any prompt, so an offline tap only shows the connection alert.
        if (!ImManage.Instance().isConnected()) {
            Util.Alert("无法连接服务器", "操作提示");
            return;
        }

        // Files of 512 KB (524,288 bytes) or more ask for confirmation first, except when resuming
        // after ReceivedFailed. A 600 KB file prompts on its first download but resumes directly
        // after a failure.
        if (m_ImMessage.FileLength >= 512 * 1024
                && m_ImMessage.State != MessageState.ReceivedFailed) {
            // Copied to a final local so the dialog callback can read it.
            final List<Long> finalParticipants = participants;
            Util.Alert(String.format("文件大小为%s，是否下载", Util.GetSizeString(m_ImMessage.FileLength)), "文件下载", new Util.FinishDelegate() {
				
				@Override
				public void OnFinish(Util.FinishResult result) {
                    if (result == Util.FinishResult.YES) {
                        // The confirmed path passes m_FileType, as does the direct path below.
                        ImManage.Instance().getServerSession()
                                .GetFile(m_ImMessage, finalParticipants, m_FileType);
                    }
				}
			});
        } else {
            ImManage.Instance().getServerSession()
                    .GetFile(m_ImMessage, participants, m_FileType);
        }
    }

    /**
     * Implemented by the owner of select-mode cells, and called after each row tap with the new
     * checked value.
     */
    public interface ISelectFile {
        void SelectionChanged(FileCellView cell, boolean isSelected);
    }
}
