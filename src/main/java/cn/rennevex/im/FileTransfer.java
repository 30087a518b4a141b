/*
 * Moves one message's file to or from the configured file server over a UDT connection, resuming
 * from an offset when part of it already exists. Construction sets the message state and connects;
 * the first send-ready callback sends a SendStream or GetStream request, and HandleResponse reads
 * the reply. Uploads then send one chunk per send-ready callback, while downloads write each
 * received chunk to disk at the running offset. Each status change fires a progress event that is
 * mirrored to other messages waiting on the same download.
 */
package cn.rennevex.im;

import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.FileDao;
import cn.rennevex.dao.ImMessageDao;
import cn.rennevex.event.MessageEventArgs;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.util.FileUtility;
import cn.rennevex.util.IFileSizeCallback;
import cn.rennevex.util.UdtHandler;
import cn.rennevex.util.UdtHelper;
import cn.rennevex.util.Util;

import im.GetFileRequest;
import im.GetFileType;
import im.MediaType;
import im.MessageType;
import im.ResponseMessageHeader;
import im.ResponseType;
import im.SendFileRequest;
import im.SendFileResponse;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;

@SuppressWarnings("AlibabaClassNamingShouldBeCamel")
class FileTransfer extends ImSession implements UdtHandler {

    /**
     * Other messages that want the same downloaded file; copy-on-write so FireProgress can iterate
     * while AddOtherDownloading adds.
     */
    private List<ConversationMessage> m_OtherDownloading = new CopyOnWriteArrayList<>();

    /**
     * Selects what OnDataReceived and OnSendReady do; Connecting means no request has been sent
     * yet.
     */
    private TransferStatus m_Status = TransferStatus.Connecting;

    /**
     * Whole percent at which upload progress was last fired, used to throttle events in
     * SendStream.
     */
    private int m_LastFinishPercent = 0;

    /**
     * File offset of the next downloaded chunk; reset with FinishedLength, and set to the existing
     * file size on resume.
     */
    private long mFinishFileLength = 0;

    private RandomAccessFile mOutput;

    private ImConversation m_Conversation;

    final ImMessage m_Message;

    private final GetFileType m_GetFileType;

    FileTransfer(ImConversation conversation, ImMessage message) {
        m_Conversation = conversation;
        m_Message = message;
        m_GetFileType = GetFileType.Conversation;

        Initialize();
    }

    FileTransfer(ImConversation conversation, ImMessage message, GetFileType getFileType) {
        m_Conversation = conversation;
        m_Message = message;
        m_GetFileType = getFileType;

        Initialize();
    }

    /**
     * Registers another message to get the same state and length as this download; FireProgress
     * does the copying.
     */
    void AddOtherDownloading(ImConversation conversation, ImMessage message) {
        m_OtherDownloading.add(new ConversationMessage(conversation, message));
    }

    void Initialize() {
        // State is set before connecting so the first progress event already shows the transfer as
        // sending or receiving.
        if (this.m_Message.IsSend) {
            m_Message.State = MessageState.SendingServer;
        } else {
            m_Message.State = MessageState.Receiving;
        }

        Connect();
    }

    private void OnDataReceived(byte[] data, int start, int len) {
        // Incoming bytes mean different things by status: a reply to the request, a reply during
        // or after upload chunks, or raw file content.
        switch (m_Status) {
            case SendingRequest:
                HandleData(data, start, len);
                break;
            case SendingStream:
            case Finished:
                // Any data during or after an upload is the server's reply, so the upload is
                // marked Finished first and a SendStream reply then takes HandleResponse's branch
                // that records the message id and closes.
                SendFinished();
                HandleData(data, start, len);
                break;
            case ReceivingStream:
                WriteStream(data, start, len);
                break;
            // Before a request is sent, or after a disconnect, incoming bytes are dropped.
            default:
        }
    }

    @Override
    public void OnDataReceived(int handle, byte[] buffer, int len) {
        OnDataReceived(buffer, 0, len);
    }

    private void WriteStream(byte[] data, int start, int len) {
        String filePath = m_Message.GetEFilesPath();
        try {
            // A failed open disconnects and drops the chunk, leaving both counters unchanged.
            if (mOutput == null) {
                Util.CreateFileDir(filePath);
                try {
                    mOutput = new RandomAccessFile(filePath, "rw");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Disconnect();
                    return;
                }
            }
            if (mOutput != null) {
                // Seeking to the running offset lets a resumed download append after bytes already
                // on disk.
                mOutput.seek(mFinishFileLength);
                mOutput.write(data, start, len);
            }


            // Counters advance only after a successful write; an IOException leaves them as they
            // were.
            mFinishFileLength += len;
            m_Message.FinishedLength += len;
            FireProgress();


            // Example: FileLength 1000 with 400 already on disk; a 600-byte chunk brings
            // FinishedLength to 1000 and completes the download.
            if (m_Message.FinishedLength >= m_Message.FileLength) {

                if (mOutput != null) {
                    mOutput.close();
                }
                mOutput = null;
                DownloadSuccess();
                data = new byte[]{(byte) 0};
                UdtHelper.Send(this.getHandle(), data, 0, data.length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void FireProgress() {
        // The state the transfer reached is stored, as the session stores a sent message's (a
        // fetched file stays fetched when its conversation is opened again); not at each chunk.
        boolean store = m_Status != TransferStatus.ReceivingStream && m_Status != TransferStatus.SendingStream;
        if (store) {
            ImMessageDao.SetMessageState(m_Message.Mid, m_Message.State);
        }
        UiEventManager.MessageProgress.Fire(new MessageEventArgs(m_Conversation, m_Message, m_Status));

        // Only downloads are mirrored; each waiting message copies state and length and is stored
        // under the same rule.
        if (!m_Message.IsSend && m_OtherDownloading.size() > 0) {
            for (ConversationMessage msg : m_OtherDownloading) {
                msg.message.State = m_Message.State;
                msg.message.FinishedLength = m_Message.FinishedLength;
                if (store) {
                    ImMessageDao.SetMessageState(msg.message.Mid, msg.message.State);
                }

                UiEventManager.MessageProgress.Fire(new MessageEventArgs(msg.conversation, msg.message, m_Status));
            }
        }
    }

    /**
     * Marks the download Finished and Received before recording the file, so the FireProgress
     * calls below store the final state rather than skipping it as mid-stream.
     */
    private void DownloadSuccess() {
        m_Status = TransferStatus.Finished;
        m_Message.State = MessageState.Received;

        //侧滑显示的图片不需要入库
        if (!m_Message.ConversationId.equals("snapshot")) {
            String filePath = m_Message.GetFilePath();
            FileDao.setFileInfo(filePath, m_Message.FileName, Util.ToHexString(m_Message.Md5), m_Message.FileLength,
                    1, m_Message.MediaType_2 != MediaType.VoiceMessage);
            if (FileUtility.needEncrypt() && FileUtility.needEncrypWithPath(filePath)) {
                // Progress fires only when encryption reports success, so the UI sees Received
                // after the file is encrypted.
                FileUtility.encryptFile(filePath, new FileUtility.IEncryptedOrDecryptedCallback() {
                    @Override
                    public void encryptOrDecryptResult(boolean success) {
                        if (success) {
                            FireProgress();
                        }
                    }
                });
            } else {
                FireProgress();
            }
        } else {
            FireProgress();
        }
    }

    /**
     * Called for every chunk received while uploading, so the Finished check limits it to one
     * state change and one event.
     */
    private void SendFinished() {
        if (m_Status == TransferStatus.Finished) {
            return;
        }

        m_Status = TransferStatus.Finished;
        m_Message.State = MessageState.Sended;
        FireProgress();
    }

    @Override
    protected void HandleResponse(TBinaryProtocol protocol) {
        try {

            ResponseMessageHeader res = new ResponseMessageHeader();
            res.read(protocol);

            switch (res.RequestType) {
                case SendStream:
                    if (res.Result == ResponseType.Success) {
                        // A reply arriving after the upload was marked Finished only needs the
                        // message id recorded.
                        if (m_Status == TransferStatus.Finished) {
                            UpdateLastMessageId(res.MessageId);

                            DisconnectAndClose();
                            return;
                        }

                        SendFileResponse mr = new SendFileResponse();
                        mr.read(protocol);
                        m_Status = TransferStatus.SendingStream;


                        // finishAt is the offset the server already holds, so the upload resumes
                        // from there.
                        m_Message.FinishedLength = mr.finishAt;
                        if (m_Message.FinishedLength >= m_Message.FileLength) {
                            SendFinished();
                            DisconnectAndClose();
                            UpdateLastMessageId(res.MessageId);
                            // The temporary copy, named by the last path part of FileName, is
                            // deleted once the server has the whole file.
                            Util.DeleteFile(String.format("%s/%s", Util.GetTempFilePath(), Util.lastPathComponent(m_Message.FileName)));
                        } else {
                            // Sends the first chunk; after that OnSendReady sends one chunk each
                            // time the connection is ready, since status is now SendingStream.
                            SendStream();
                        }
                    } else {
                        DisconnectAndClose();
                    }
                    break;
                case GetStream: {
                    if (res.Result == ResponseType.Success) {
                        m_Status = TransferStatus.ReceivingStream;
                        FireProgress();

                        // feed the stream bytes that arrived together with the response header
                        int pos = (m_Length - m_Position - m_PacketLength);
                        // Example: m_Length 1500, m_Position 0 and m_PacketLength 60 leave 1440
                        // bytes, written as file data; m_Position is then advanced past them.
                        if (pos > 0) {
                            this.OnDataReceived(m_Buffer, m_Position + m_PacketLength, pos);
                            m_Position += pos;
                        }
                    } else {
                        if (res.Result == ResponseType.MessageCanceled) {
                            // Shown when the sender has withdrawn the file; any other failure
                            // closes without a message.
                            Util.Alert("该文件已被对方撤回", "");
                        }
                        DisconnectAndClose();
                    }
                    break;
                }
            }
        } catch (TException e) {
            // A malformed reply is only printed; status and message state stay as they were.
            e.printStackTrace();
        }
    }

    private void SendStream() {
        // Chunks are at most MAX_SEND_FILE bytes; a length of zero or less means everything is
        // already sent.
        long len = Math.min(MAX_SEND_FILE, m_Message.FileLength - m_Message.FinishedLength);
        if (len <= 0) {
            return;
        }

        // A one-element array lets the anonymous callback hand back the chunk, since captured
        // locals must be effectively final.
        final byte[][] buffer = {null};
        if (!FileUtility.readFile(len, m_Message.GetFilePath(), m_Message.FileLength, m_Message.FinishedLength, new IFileSizeCallback() {
            @Override
            public void fileFinishResult(byte[] data, long position) {
                // The callback reports the new position, so FinishedLength advances before the
                // chunk is sent.
                m_Message.FinishedLength = position;
                buffer[0] = data;
            }
        })) {
            DisconnectAndClose();
            return;
        }

        // Doubles avoid integer division; example: 2,500 of 10,000 bytes gives 25, and progress
        // fires only when that rises by at least one.
        int percent = (int) (((double) m_Message.FinishedLength / (double) m_Message.FileLength) * 100);
        if (percent - m_LastFinishPercent >= 1) {
            m_LastFinishPercent = percent;
            FireProgress();
        }

        UdtHelper.Send(this.getHandle(), buffer[0], 0, (int) len);
    }

    @Override
    public void OnSendReady(int handle) {
        // Send-ready paces uploads: each call during SendingStream reads and sends the next chunk.
        switch (m_Status) {
            case SendingStream:
                SendStream();
                break;
            case Connecting:
                // The first send-ready marks the connection as established and triggers the
                // request.
                m_Status = TransferStatus.Connected;
                m_Message.FinishedLength = 0;
                FireProgress();
                SendRequest(m_Message.IsSend);
                break;
            case SendingRequest:
                break;
            case Connected:
                break;
            case ReceivingStream:
                break;
            case Finished:
                break;
            case Disconnected:
                break;
            default:
        }
    }

    /**
     * Resets both counters before asking; uploads describe the file and wait for finishAt,
     * downloads ask from the size already on disk.
     */
    private void SendRequest(boolean isSend) {
        m_Status = TransferStatus.SendingRequest;
        m_Message.FinishedLength = 0;
        mFinishFileLength = 0;

        FireProgress();

        if (isSend) {
            String fileName = Util.lastPathComponent(m_Message.FileName);
            SendFileRequest request = new SendFileRequest();
            request.messageId = m_Message.Mid;
            request.fileLength = m_Message.FileLength;
            request.mediaType = m_Message.MediaType_2;
            request.conversation = m_Message.ConversationId;
            request.sender = ClientConfigDao.LastLogonContactId.get();
            request.senderName = ImManage.Instance().getUserName();
            request.participants = m_Message.Participants;
            request.md5 = ByteBuffer.wrap(m_Message.Md5);
            request.SendTime = Util.DateNowToString();
            request.fileName = fileName;
            request.fileExt = m_Message.FileExt;
            if (m_Conversation != null) {
                request.Type = m_Conversation.ConversationType;
            }
            request.deviceId = ClientConfigDao.GetUniqueId();


            ImManage.SerializeResult sr = ImManage.Instance().SerializeRequest(MessageType.SendStream, request, 0);
            UdtHelper.Send(this.getHandle(), sr.getData(), 0, sr.getDataLength());

        } else {
            long already = FileUtility.FileSize(m_Message.GetFilePath());
            // A negative size is treated as zero, so the request starts from the beginning.
            if (already < 0) {
                already = 0;
            }
            m_Message.FinishedLength = already;
            mFinishFileLength = already;
            // A file already complete on disk finishes at once without sending a GetStream
            // request.
            if (m_Message.FinishedLength == m_Message.FileLength) {
                DownloadSuccess();
                DisconnectAndClose();
                return;
            }
            GetFileRequest request = new GetFileRequest(ByteBuffer.wrap(m_Message.Md5), m_Message.FileExt, m_Message.FileName, already, m_GetFileType, ClientConfigDao.LastLogonContactId.get(), m_Message.Mid);
            ImManage.SerializeResult sr = ImManage.Instance().SerializeRequest(MessageType.GetStream, request, 0);
            UdtHelper.Send(this.getHandle(), sr.getData(), 0, sr.getDataLength());
        }
    }

    @Override
    public void OnDisconnected(int code) {
        // After a finished transfer a disconnect changes no state.
        if (m_Status == TransferStatus.Finished) {
            Disconnected();
            return;
        }

        // The Disconnected check keeps repeated callbacks from firing again; only SendingServer or
        // Receiving become failed, and any other message state is kept.
        if (m_Status != TransferStatus.Disconnected) {
            m_Status = TransferStatus.Disconnected;
            if (m_Message.IsSend) {
                if (m_Message.State == MessageState.SendingServer) {
                    m_Message.State = MessageState.SendFailed;
                }
            } else {
                if (m_Message.State == MessageState.Receiving) {
                    m_Message.State = MessageState.ReceivedFailed;
                }
            }

            FireProgress();
        }
        CloseOutput();
        Disconnected();
    }

    private void Connect() {
        // The returned handle is stored for later sends; callbacks arrive on this object as the
        // UdtHandler.
        this.setHandle(UdtHelper.ConnectServer(GetFileServerAddress(), GetFileServerPort(), this));
    }


    private String GetFileServerPort() {
        return ClientConfigDao.getCurrentServerPort();
    }

    private String GetFileServerAddress() {
        return ClientConfigDao.getCurrentServiceIp();
    }

    private void DisconnectAndClose() {
        Disconnect();
        CloseOutput();
    }

    //关闭留存文件流
    private void CloseOutput() {
        try {
            if (mOutput != null) {
                mOutput.close();
                mOutput = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Status returns to Connecting, so a later OnDisconnected treats the transfer as unfinished
     * and marks a pending message failed.
     */
    public void Cancel() {
        DisconnectAndClose();
        m_Status = TransferStatus.Connecting;
    }

    @Override
    protected void BuildStateMachine() {
    }

    @Override
    public void PutMessage(SessionEvent evt) {
    }

    @Override
    public Object OnGetContext() {
        return null;
    }

    @Override
    public void SetContext(Object value) {
    }

    /**
     * Pairs a waiting message with its conversation so mirrored progress events go to the right
     * conversation.
     */
    private class ConversationMessage {

        public ImMessage message;
        public ImConversation conversation;

        ConversationMessage(ImConversation conversation, ImMessage message) {
            this.conversation = conversation;
            this.message = message;
        }
    }
}
