/*
 * Keeps one FileTransfer per message id for sends and downloads. Downloads are also indexed by the
 * hex MD5 of the file, so a second message for the same content joins the running download instead
 * of starting another. Both maps are changed only while holding the m_Files lock. Entries are
 * removed when a progress event reports Disconnected or Finished, or when Cancel finds them. The
 * single instance listens to UiEventManager.MessageProgress from its construction.
 */
package cn.rennevex.im;

import cn.rennevex.event.IEventListener;
import cn.rennevex.event.MessageEventArgs;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.util.Util;

import im.GetFileType;
import im.MediaType;

import java.util.HashMap;

public class TransferManage implements IEventListener<MessageEventArgs>
{
    /**
     * Keyed by message id (Mid).
     */
    final HashMap<String, FileTransfer> m_Files = new HashMap<String, FileTransfer>();
    /**
     * Keyed by Util.ToHexString of the message MD5; holds only download transfers and is guarded
     * by the m_Files lock.
     */
    final HashMap<String, FileTransfer> m_DownloadHashFiles = new HashMap<String, FileTransfer>();

    /**
     * Private, with a holder class, so the instance and its listener registration are created on
     * the first Instance call.
     */
    private TransferManage()
    {
        UiEventManager.MessageProgress.Add(this);
    }

    @Override
    public void EventReceived(Object sender, MessageEventArgs e)
    {
        switch (e.status)
        {
        case Disconnected:
        case Finished:
            synchronized (m_Files)
            {
                m_Files.remove(e.message.Mid);
                // Only downloads were put in the MD5 map, so only received messages are removed
                // from it.
                if (e.message.IsSend == false)
                {
                    m_DownloadHashFiles.remove(Util.ToHexString(e.message.Md5));
                }
            }
            break;
        default:
            break;
        }
    }

    public static TransferManage Instance()
    {
        return TransferManageHolder.g_Instance;
    }

    private static class TransferManageHolder
    {
        static TransferManage g_Instance = new TransferManage();
    }

    public void StartSend(ImConversation conversation, ImMessage message)
    {
        synchronized (m_Files)
        {
            FileTransfer file = m_Files.get(message.Mid);
            // A known message restarts its existing transfer instead of creating a second one.
            if (file != null)
            {
                file.Cancel();
                file.Initialize();
            }
            else
            {
                file = new FileTransfer(conversation, message);
                m_Files.put(message.Mid, file);
            }
        }

    }

    public void StartDownload(ImConversation conversation, ImMessage message, GetFileType type)
    {
        synchronized (m_Files)
        {
            FileTransfer file = m_Files.get(message.Mid);
            if (file != null)
            {
                file.Cancel();
                file.Initialize();
            }
            else
            {
                // Another message with the same MD5 is already downloading: this message is
                // attached to that transfer and not added to m_Files under its own id.
                file = m_DownloadHashFiles.get(Util.ToHexString(message.Md5));
                if (file != null)
                {
                    file.AddOtherDownloading(conversation, message);
                    return;
                }
                file = new FileTransfer(conversation, message, type);
                m_Files.put(message.Mid, file);
                m_DownloadHashFiles.put(Util.ToHexString(message.Md5), file);
            }
        }
    }
    
    

    public void Cancel(ImMessage message)
    {
        synchronized (m_Files)
        {
            String messageId = message.Mid;
            // A cancel message carries the id of the message to cancel in its FileName field.
            if(message.MediaType_2 == MediaType.CancelMessage)
            {
                messageId = message.FileName;
            }
            FileTransfer file = m_Files.get(messageId);
            if (file != null)
            {
                file.Cancel();
                m_Files.remove(messageId);
                if (file.m_Message.IsSend == false)
                {
                    m_DownloadHashFiles.remove(Util.ToHexString(file.m_Message.Md5));
                }
            }
            else
            {
                if(message.MediaType_2==MediaType.CancelMessage)
                {
                    // A cancel message with no running transfer needs nothing more.
                    return;
                }
                
                ImConversation conversation = ImManage.Instance().FindConversationById(
                        message.ConversationId);
                // No running transfer: the message is marked failed according to its direction,
                // other states are left alone, and a Disconnected progress event lets listeners
                // update.
                if (message.State == MessageState.SendingServer)
                {
                    message.State = MessageState.SendFailed;
                }
                else if (message.State == MessageState.Receiving)
                {
                    message.State = MessageState.ReceivedFailed;
                }
                MessageEventArgs args = new MessageEventArgs(conversation, message,
                        TransferStatus.Disconnected);
                UiEventManager.MessageProgress.Fire(args);
            }
        }

    }
}
