/*
 * Runs one file upload or download against the disk file server over a UDT connection, keeping
 * progress in its fields and saving it through NetDiskDao. The constructor calls Initialize, which
 * connects. OnSendReady then sends the upload or download request, and HandleResponse moves the
 * transfer into streaming. Uploads send one chunk of at most MAX_SEND_FILE bytes on each
 * send-ready; downloads append each received block to the local file. mStatus decides what every
 * callback does. On completion, uploads register the file with the server for each waiting parent
 * and downloads record the file locally; an early disconnect stores the finished size for
 * resuming.
 */
package cn.rennevex.netdisk.im;

import ND.DownloadContentRequest;
import ND.UploadContentRequest;
import ND.UploadContentResponse;

import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.FileDao;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImSession;
import cn.rennevex.im.SessionEvent;
import cn.rennevex.netdisk.dao.NetDiskDao;
import cn.rennevex.netdisk.event.EventArgs;
import cn.rennevex.netdisk.event.FileEventArgs;
import cn.rennevex.netdisk.event.UiEventManager;
import cn.rennevex.netdisk.model.FileContent;
import cn.rennevex.netdisk.util.DialogUtil;
import cn.rennevex.netdisk.util.DiskUtil;
import cn.rennevex.util.FileUtility;
import cn.rennevex.util.IFileSizeCallback;
import cn.rennevex.util.UdtHandler;
import cn.rennevex.util.UdtHelper;
import cn.rennevex.util.Util;

import im.MessageType;
import im.ResponseMessageHeader;
import im.ResponseType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;

/**
 * mStatus moves from Connecting to Connected and then SendingRequest, then to SendingStream or
 * ReceivingStream, and ends as Finished or Disconnected; callbacks that arrive in other states are
 * ignored.
 */
public class DiskFileTransfer extends ImSession implements UdtHandler {

  /**
   * Opened lazily in append mode by the first received block and closed in DisconnectAndClose, so
   * a resumed download keeps the bytes already on disk.
   */
  private FileOutputStream mOutput;
  private DiskTransferStatus mStatus;
  private String mFilePath;

  private String mHash;

  private long mFileLength;
  /**
   * For downloads this starts at the local file size; for uploads the server's finishAt sets it,
   * and each read chunk then advances it.
   */
  private long mFinishedLength;

  private boolean mIsSend;
  private String mRoot;

  private String mParent;

  private String mName;

  public DiskFileTransfer(String root, String parent, String hash, boolean isSend, long finishSize,
      long fileSize, String filePath, String fileName) {
    super();
    mFilePath = filePath;
    mHash = hash;
    mFileLength = fileSize;
    mFinishedLength = finishSize;
    mIsSend = isSend;
    mRoot = root;
    mParent = parent;
    mName = fileName;
    this.Initialize();
  }

  /**
   * A download whose local file already has the expected size is marked finished and never
   * connects, so no callbacks follow. A negative size is treated as an empty file: with an
   * expected 1000 bytes and 400 on disk, the download resumes at 400.
   */
  void Initialize() {
    if (!mIsSend) {
      long fileSize = FileUtility.FileSize(mFilePath);
      if (fileSize == mFileLength) {
        // 该文件早已下载完成
        NetDiskDao.setContentFinishWithHash(mRoot, mHash, true, false);
        return;
      }
      if (fileSize < 0) {
        fileSize = 0;
      }
      mFinishedLength = fileSize;
    }

    mStatus = DiskTransferStatus.Connecting;
    Connect();
  }

  /**
   * In SendingStream or Finished, incoming data is the server's reply to an upload, so the upload
   * is first completed (SendFinished runs only once) and the reply is then parsed.
   */
  private void OnDataReceived(byte[] buf, int offset, int len) {
    switch (mStatus) {
    case SendingRequest:
      HandleData(buf, offset, len);
      break;
    case ReceivingStream:
      WriteStream(buf, offset, len);
      break;
    case SendingStream:
    case Finished:
      SendFinished();
      HandleData(buf, offset, len);
      break;
    default:
      break;
    }
  }

  @Override
  public void OnDataReceived(int handle, byte[] buf, int len) {
    this.OnDataReceived(buf, 0, len);
  }

  /**
   * Missing directories are created before the file is opened.
   */
  private void WriteStream(byte[] buf, int offset, int len) {
    try {
      if (mOutput == null) {
        Util.CreateFileDir(mFilePath);
        try {
          mOutput = new FileOutputStream(mFilePath, true);
        } catch (FileNotFoundException e) {
          e.printStackTrace();
          Disconnect();
          return;
        }
      }

      mOutput.write(buf, offset, len);

      // With mFileLength 1000, mFinishedLength 900 and a 100-byte block, the total reaches 1000,
      // so the download succeeds and a single zero byte is sent to the server.
      mFinishedLength += len;
      UiEventManager.fileProgress.fire(new FileEventArgs(mParent, mHash, mStatus, mFileLength,
          mFinishedLength));
      if (mFinishedLength >= mFileLength) {
        DownloadSuccess();
        byte[] data = { 0 };
        UdtHelper.Send(this.getHandle(), data, 0, data.length);
      }

    } catch (IOException e) {
      e.printStackTrace();
      DisconnectAndClose();
    }
  }

  /**
   * The content is marked finished and the file is recorded in FileDao before any encryption. When
   * the path needs encryption, the UI refresh waits for the encryption callback, so the list never
   * shows the file before encryption ends.
   */
  private void DownloadSuccess() {
    mStatus = DiskTransferStatus.Finished;
    NetDiskDao.setContentFinishWithHash(mRoot, mHash, true, false);
    FileDao.setFileInfo(mFilePath, mName, mHash, mFileLength, 1, true);
    if (FileUtility.needEncrypt() && FileUtility.needEncrypWithPath(mFilePath)) {
      //加密
      FileUtility.encryptFile(mFilePath, new FileUtility.IEncryptedOrDecryptedCallback() {
        
        @Override
        public void encryptOrDecryptResult(boolean state) {
          //加密后才刷新界面
          UiEventManager.fileProgress.fire(new FileEventArgs(mParent, mHash, mStatus, mFileLength,
              mFinishedLength));
          UiEventManager.dirFragment.fire(EventArgs.empty);
        }
      });
    } else {
      UiEventManager.fileProgress.fire(new FileEventArgs(mParent, mHash, mStatus, mFileLength,
          mFinishedLength));
      UiEventManager.dirFragment.fire(EventArgs.empty);
    }
  }

  /**
   * Guarded by the Finished status, so repeated replies register the upload only once. Every
   * unfinished content entry with this hash is either a new revision of an existing file or a new
   * file under its parent.
   */
  private void SendFinished() {
    if (mStatus != DiskTransferStatus.Finished) {
      List<FileContent> contents = NetDiskDao.getContentsWithHash(mRoot, mHash, true);
      List<String> revisedFileIds = new ArrayList<String>();
      List<String> uploadParents = new ArrayList<String>();
      for (FileContent fileContent : contents) {
    	if (fileContent.isFinish) {
    		continue;
    	}
        String parent;
        String fileId = null;
        // An uploadParent of the form "parent||fileId" marks a new revision of an existing file.
        // The limit -1 keeps an empty fileId after the separator.
        if (fileContent.uploadParent.contains("||")) {
          // 处理revision file
          String[] result = fileContent.uploadParent.split("\\|\\|", -1);
          parent = result[0];
          fileId = result[1];
        } else {
          parent = fileContent.uploadParent;
        }
        if (fileId != null) {
          // Each fileId or parent is sent once, even when several entries share it.
          if (!revisedFileIds.contains(fileId)) {
        	final String finalParent = parent;
            DiskServerHelper.getInstance().addRevisionWithPath(mRoot, mFilePath, mName, fileId,
                parent, new DiskServerSession.ISendCallback() {

                  @Override
                  public void SendFinished(ResponseType result, Object context) {
                    if (result == ResponseType.Success) {
                      String cachePath = DiskUtil.getFilePathWithHash(mHash);
                      File file = new File(cachePath);
                      if (file.exists()) {
                        try {
                          file.renameTo(new File(cachePath));
                        } catch (Exception e) {
                          e.printStackTrace();
                        }
                      }
                      // The parent directory syncs from its stored version, or from 0 when no Dir
                      // row exists.
                      cn.rennevex.netdisk.model.Dir dir = NetDiskDao.getDirWithDid(mRoot, finalParent);
                      DiskServerHelper.getInstance().syncDirWithDirId(mRoot, finalParent,
                          dir == null ? 0 : dir.version, null);
                    } else if (result == ResponseType.OutOfLimit) {
                      DialogUtil.toastMsg("空间不足");
                    }
                  }
                });
            revisedFileIds.add(fileId);
          }
        } else {
          if (!uploadParents.contains(parent)) {
        	final String finalParent = parent;
        	
            DiskServerHelper.getInstance().addFileWithPath(mRoot, parent, mName, mFilePath,
                new DiskServerSession.ISendCallback() {
					@Override
                  public void SendFinished(ResponseType result, Object context) {
                    if (result == ResponseType.Success) {
                      String cachePath = DiskUtil.getFilePathWithHash(mHash);
                      File file = new File(cachePath);
                      if (file.exists()) {
                        try {
                          file.renameTo(new File(cachePath));
                        } catch (Exception e) {
                          e.printStackTrace();
                        }
                      }
                      // the root "+" has no Dir row: it syncs from version 0
                      cn.rennevex.netdisk.model.Dir dir = NetDiskDao.getDirWithDid(mRoot, finalParent);
                      DiskServerHelper.getInstance().syncDirWithDirId(mRoot, finalParent,
                          dir == null ? 0 : dir.version, null);
                    } else if (result == ResponseType.OutOfLimit) {
                      DialogUtil.toastMsg("空间不足");
                    } else {
                    	 DialogUtil.toastMsg("上传失败");
                    }
                  }
                });
            uploadParents.add(parent);
          }
        }
      }

      // All entries with this hash are marked finished at once, before the server callbacks above
      // have answered.
      NetDiskDao.setContentFinishWithHash(mRoot, mHash, true, true);

      mStatus = DiskTransferStatus.Finished;
      UiEventManager.fileProgress.fire(new FileEventArgs(mParent, mHash, mStatus, mFileLength,
          mFinishedLength));
      UiEventManager.dirFragment.fire(EventArgs.empty);
    }
  }

  @Override
  protected void HandleResponse(TBinaryProtocol iprot) {
    try {
      ResponseMessageHeader header = new ResponseMessageHeader();
      header.read(iprot);
      switch (header.RequestType) {
      case UploadContent:
        if (header.Result == ResponseType.Success) {
          // A success reply after the upload has completed only closes the connection.
          if (mStatus == DiskTransferStatus.Finished) {
            DisconnectAndClose();
            return;
          }
          UploadContentResponse response = new UploadContentResponse();
          response.read(iprot);

          mStatus = DiskTransferStatus.SendingStream;
          // finishAt is how much the server already holds. With a 1000-byte file and finishAt
          // 1000, nothing is streamed: the upload completes, the connection closes and the temp
          // copy is removed.
          mFinishedLength = response.finishAt;
          if (mFinishedLength >= mFileLength) {
            SendFinished();
            DisconnectAndClose();
            // The temp copy shares the upload file's last path component inside the temp
            // directory.
            Util.DeleteFile(String.format("%s/%s", Util.GetTempFilePath(), Util.lastPathComponent(mFilePath)));
            return;
          }
          SendStream();
        } else {
          DisconnectAndClose();
        }
        break;
      case DownloadContent:
        if (header.Result == ResponseType.Success) {
          mStatus = DiskTransferStatus.ReceivingStream;
          UiEventManager.fileProgress.fire(new FileEventArgs(mParent, mHash, mStatus, mFileLength,
              mFinishedLength));

          // File bytes can follow the response packet in the same buffer. With m_Length 500,
          // m_Position 0 and m_PacketLength 40, the 460 trailing bytes go to WriteStream and
          // m_Position moves past them.
          int contentLength = m_Length - m_Position - m_PacketLength;
          if (contentLength > 0) {
            OnDataReceived(m_Buffer, m_Position + m_PacketLength, contentLength);
            m_Position += contentLength;
          }
        } else {
          if (header.Result == ResponseType.MessageCanceled) {
            Util.Alert("该文件已被对方撤回", "");
          }
          DisconnectAndClose();
        }
        break;
      default:
        break;
      }
    } catch (TException e) {
      e.printStackTrace();
    }
  }

  private void SendStream() {
    // The chunk is whichever is smaller: MAX_SEND_FILE or the bytes left. With 10 bytes left and a
    // larger MAX_SEND_FILE, only 10 are read; with none left, nothing is sent.
    long length = Math.min(MAX_SEND_FILE, mFileLength - mFinishedLength);
    if (length <= 0)
      return;

    // A one-element array lets the anonymous callback hand the read bytes back to this method.
    final byte[][] buffer = { null };
    boolean isSuccesss = FileUtility.readFile(length, mFilePath, mFileLength, mFinishedLength,
        new IFileSizeCallback() {

          @Override
          public void fileFinishResult(byte[] content, long finishFileSize) {
            mFinishedLength = finishFileSize;
            buffer[0] = content;
          }
        });

    if (!isSuccesss) {
      DisconnectAndClose();
      return;
    }
    UiEventManager.fileProgress.fire(new FileEventArgs(mParent, mHash, mStatus, mFileLength,
        mFinishedLength));
    // The callback has already moved mFinishedLength past this chunk, so the next send-ready reads
    // the following part.
    UdtHelper.Send(getHandle(), buffer[0], 0, (int) length);

  }

  /**
   * The first send-ready after connecting sends the request. While streaming, each one sends the
   * next chunk. It waits for Connect to have stored the handle: the connection reports ready on
   * its own thread, at times before ConnectServer's caller has the handle.
   */
  @Override
  public synchronized void OnSendReady(int handle) {
    switch (mStatus) {
    case Connecting:
      mStatus = DiskTransferStatus.Connected;
      SendRequest(mIsSend);
      break;
    case SendingStream:
      SendStream();
      break;
    default:
      break;
    }
  }

  private void SendRequest(boolean isSend) {
    mStatus = DiskTransferStatus.SendingRequest;
    // For uploads the server's finishAt replaces this zero; for downloads it is recomputed from
    // the local file just below.
    mFinishedLength = 0;

    if (isSend) {
        UploadContentRequest message = new UploadContentRequest(mHash, mFileLength);
        ImManage.SerializeResult result = ImManage.Instance().SerializeRequest(MessageType.UploadContent,
            message, 0);
        UdtHelper.Send(this.getHandle(), result.getData(), 0, result.getDataLength());
    } else {
      long fileLength = FileUtility.FileSize(mFilePath);
      fileLength = fileLength < 0 ? 0 : fileLength;
      mFinishedLength = fileLength;
      // If the local file became complete before the request, the download finishes without
      // sending a request.
      if (mFinishedLength == mFileLength) {
        DownloadSuccess();
        DisconnectAndClose();
        return;
      }

      // The request asks the server to start at the local length, so only the missing tail is
      // sent.
      DownloadContentRequest message = new DownloadContentRequest(mHash, fileLength);
      ImManage.SerializeResult result = ImManage.Instance().SerializeRequest(MessageType.DownloadContent,
          message, 0);
      UdtHelper.Send(this.getHandle(), result.getData(), 0, result.getDataLength());
    }
  }

  @Override
  public void OnDisconnected(int handle) {
    // After completion a disconnect only closes the connection. Otherwise the finished size is
    // saved for a later resume and a progress event is fired; the Disconnected status keeps this
    // from running twice.
    if (mStatus == DiskTransferStatus.Finished) {
      DisconnectAndClose();
      return;
    }

    if (mStatus != DiskTransferStatus.Disconnected) {
      mStatus = DiskTransferStatus.Disconnected;
      NetDiskDao.setContentFinishSizeWithHash(mRoot, mHash, mFinishedLength, mIsSend);

      UiEventManager.fileProgress.fire(new FileEventArgs(mParent, mHash, mStatus, mFileLength,
          mFinishedLength));
    }
    DisconnectAndClose();

  }

  private synchronized void Connect() {
    // The handle is stored under the same lock as OnSendReady, so a send-ready that arrives early
    // waits for it.
    this.setHandle(UdtHelper.ConnectServer(GetFileServerAddress(), GetFileServerPort(), this));
  }

  private String GetFileServerPort() {
    return ClientConfigDao.DiskCurrentServicePort.get();
  }

  private String GetFileServerAddress() {
    return ClientConfigDao.DiskCurrentServiceIp.get();
  }

  public void Cancel() {
    DisconnectAndClose();
  }

  /**
   * mOutput is set to null after closing, so a later WriteStream would reopen the file in append
   * mode.
   */
  private void DisconnectAndClose() {
    this.Disconnect();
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
   * These overrides are left empty: the transfer keeps all its flow in mStatus and uses no session
   * state machine, context or queued messages.
   */
  @Override
  protected void BuildStateMachine() {
  }

  @Override
  public Object OnGetContext() {
    return null;
  }

  @Override
  public void SetContext(Object context) {
  }

  @Override
  public void PutMessage(SessionEvent message) {
  }

}
