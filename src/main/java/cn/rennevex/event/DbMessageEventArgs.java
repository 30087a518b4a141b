package cn.rennevex.event;

import cn.rennevex.im.ImMessage;

/**
 * A message saved to or deleted from the database (UiEventManager.DbMessageChanged).
 */
public class DbMessageEventArgs extends EventArgs {
    public final ImMessage message;
    public final boolean deleted;

    public DbMessageEventArgs(ImMessage message, boolean deleted) {
        this.message = message;
        this.deleted = deleted;
    }
}
