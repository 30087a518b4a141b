/*
 * Builds a row for a chat message's file attachment, with a type icon, name, size, download
 * progress bar, open button and optional delete button. Each row attached to a window is kept in
 * the static g_Views list, so RefreshDownloadProgress can push a message's finished length to
 * every row showing the same MD5. Create must be called after construction to inflate and wire the
 * layout, and until then progressWithText is null. Tapping the row or the open button either
 * requests a download, asking first for files of 512 KB or more, or opens the local file once it
 * is complete.
 */
package cn.rennevex.control;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.dao.ConversationDao;
import cn.rennevex.im.ImConversation;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImMessage;
import cn.rennevex.im.MessageState;
import cn.rennevex.util.FileUtility;
import cn.rennevex.util.Util;

import im.GetFileType;

import java.util.ArrayList;
import java.util.List;

public class AttachmentView  extends LinearLayout
{
    public interface ICancelAttachment
    {
        void OnCancel(String md5);
    }

    /**
     * Receives the hex MD5 when the delete button is tapped; CloseAttachment must be called before
     * that tap, because the click handler calls it directly.
     */
    ICancelAttachment cancelAttachment;
    public void CloseAttachment(ICancelAttachment f)
    {
        cancelAttachment = f;
    }

    /**
     * Read only inside Create, so it must be set before Create to show the delete button.
     */
    private boolean AttachmentDel;

    public boolean isAttachmentDel() {
        return AttachmentDel;
    }

    public void setAttachmentDel(boolean attachmentDel) {
        AttachmentDel = attachmentDel;
    }

    /**
     * Holds the rows currently in a window: added on attach and removed on detach, so detached
     * rows stop receiving progress updates.
     */
    static ArrayList<AttachmentView> g_Views = new ArrayList<>();

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        g_Views.add(this);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        g_Views.remove(this);
    }

    /**
     * Matches rows by the hex MD5 of the message, so every visible row for the same file is
     * updated. Each row's own message object takes the new FinishedLength before its bar is
     * redrawn.
     */
    public static void RefreshDownloadProgress(ImMessage msg)
    {
        String md5 = Util.ToHexString(msg.Md5);
        for (AttachmentView a : g_Views)
        {
            if (md5.equals(a.m_Md5))
            {
                a.m_ImMessage.FinishedLength = msg.FinishedLength;
                a.UpdateFinishedSize();
            }
        }
    }

    /**
     * Shows the bar if it is hidden, then sets it to FinishedLength / FileLength; for example, 256
     * KB of 1 MB gives 0.25. Needs Create to have run first, since progressWithText is assigned
     * there.
     */
    public void UpdateFinishedSize()
    {
        if (progressWithText.getVisibility() == View.INVISIBLE)
            progressWithText.setVisibility(View.VISIBLE);
        progressWithText.setProgress(m_ImMessage.FinishedLength / (double) m_ImMessage.FileLength);
    }

    private void VisibleOpenFile() {
        progressWithText.setVisibility(View.INVISIBLE);
    }
     public static boolean isVisibleOpenFile;

    private ImMessage m_ImMessage;
    private GetFileType m_FileType;
    LayoutInflater m_Inflater;
    private String m_Md5;
    ProgressWithText progressWithText;
    private Button openButton;

    /**
     * Stores the message and file type and caches the hex MD5 used for matching in
     * RefreshDownloadProgress; no child views exist until Create.
     */
    public AttachmentView(ImMessage message, GetFileType fileType)
    {
        super(Util.getContext());
        m_ImMessage = message;
        m_FileType = fileType;
        m_Md5 = Util.ToHexString(m_ImMessage.Md5);
    }

    public void Create()
    {
        m_Inflater = LayoutInflater.from(Util.getContext());
        // Inflating without attaching and then calling addView makes the row a child of this
        // layout.
        View attachmentItem = m_Inflater.inflate(R.layout.control_attachment, this, false);
        addView(attachmentItem);

        ImageView imageTypeView = findViewById(R.id.imageView_control_attachment_image_type);
        TextView attachmentNameView = findViewById(R.id.textView_file_attachment_name);
        TextView attachmentSizeView = findViewById(R.id.textView_file_attachment_size);
        openButton = findViewById(R.id.button_file_attachment_open);
        ImageButton imageButton = findViewById(R.id.imageButton_file_attachment_del);
        if (isAttachmentDel()){
            imageButton.setVisibility(VISIBLE);
        }

        // The tag carries the hex MD5 that the delete click passes to OnCancel.
        imageButton.setTag(Util.ToHexString(m_ImMessage.Md5));

        imageTypeView.setImageResource(Util.GetFileExtensionIcon(m_ImMessage.FileExt));
        progressWithText = findViewById(R.id.file_download_progress);
        attachmentNameView.setText(Util.lastPathComponent(m_ImMessage.FileName));
        // A size of -1 means there is no local file. The size label always shows the message's
        // FileLength, not the size on disk.
        long fileSize = FileUtility.FileSize(m_ImMessage.GetFilePath());
        attachmentSizeView.setText(Util.GetSizeString(m_ImMessage.FileLength));
        double progress = m_ImMessage.FinishedLength / (double) m_ImMessage.FileLength;

        // There are three cases. With no local file, the bar is hidden. A local file whose size
        // equals FileLength is complete, so the bar is hidden and, for received messages only, the
        // open button appears. Any other size is a partial download, shown at the stored ratio.
        if (fileSize == -1)
        {
            progressWithText.setVisibility(INVISIBLE);
        }
        else
        {
            if (fileSize == m_ImMessage.FileLength)
            {
                progressWithText.setVisibility(INVISIBLE);

                if (!m_ImMessage.IsSend) {
                    openButton.setVisibility(View.VISIBLE);

                }

            }
            else
            {
                progressWithText.setProgress(progress);
            }
        }

        attachmentItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AttachmentCellClick();
            }
        });
        openButton. setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AttachmentCellClick();
            }
        });

        imageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cancelAttachment.OnCancel(v.getTag().toString());
            }
        });

    }


    /**
     * Messages whose header has arrived or whose receive failed are downloaded. In any other state
     * the file is opened, but only when its local size equals FileLength; otherwise the tap does
     * nothing.
     */
    private void AttachmentCellClick()
    {
        if (m_ImMessage.State == MessageState.HeaderReceived || m_ImMessage.State == MessageState.ReceivedFailed)
        {
            ImConversation conversation = ConversationDao.QueryWithId(m_ImMessage.ConversationId);
            List<Long> userIds = new ArrayList<>();
            // If no conversation is found, the download goes ahead with an empty participant list.
            if (conversation != null)
                userIds = conversation.GetParticipants();

            // When there is no server connection, an alert is shown and no download is requested.
            if (!ImManage.Instance().isConnected())
            {
                Util.Alert("无法连接服务器", "操作提示");
                return;
            }
            // Files under 524288 bytes download at once. A 600000-byte file instead opens a dialog
            // showing its size, and GetFile runs only on a YES answer.
            if (m_ImMessage.FileLength < (512 * 1024))
                ImManage.Instance().getServerSession().GetFile(m_ImMessage, userIds, m_FileType);
            else
            {
                // A final copy is needed because the anonymous delegate captures the list.
                final List<Long> finalParticipants = userIds;
                Util.Alert(String.format("文件大小为%s，是否下载", Util.GetSizeString(m_ImMessage.FileLength)), "文件下载", new Util.FinishDelegate()
                {
                    @Override
                    public void OnFinish(Util.FinishResult result)
                    {
                        if (result == Util.FinishResult.YES)
                            ImManage.Instance().getServerSession().GetFile(m_ImMessage, finalParticipants, m_FileType);
                    }
                });
            }
        }
         else
            {
            if (FileUtility.FileSize(m_ImMessage.GetFilePath()) == m_ImMessage.FileLength)
                Util.ViewFile(m_ImMessage.GetFilePath(), m_ImMessage.FileName, m_ImMessage.MediaType_2, m_ImMessage.FileExt);
        }
    }
}
