package cn.rennevex.netdisk.event;

/**
 * 事件监听者
 */
public interface IEventListener<EventArgs> {
    /**
     * EventReceived 事件接收处理函数
     *
     * @param sender 事件发送者
     * @param arg    事件参数
     */
    void EventReceived(Object sender, EventArgs arg);
}
