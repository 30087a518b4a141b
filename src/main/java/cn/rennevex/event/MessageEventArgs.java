package cn.rennevex.event;

import cn.rennevex.im.ImConversation;
import cn.rennevex.im.ImMessage;
import cn.rennevex.im.TransferStatus;

/**
 * Progress of a message's file transfer (UiEventManager.MessageProgress). The conversation may be
 * null when the sender does not know it.
 */
public class MessageEventArgs extends EventArgs {
    public final ImConversation conversation;
    public final ImMessage message;
    public final TransferStatus status;

    public MessageEventArgs(ImConversation conversation, ImMessage message, TransferStatus status) {
        this.conversation = conversation;
        this.message = message;
        this.status = status;
    }
}
