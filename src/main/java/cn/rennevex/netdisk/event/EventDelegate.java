/*
 * Keeps a list of listeners and hands each fired argument to all of them through
 * DiskUtil.runOnUiThread, with itself as the sender.
 */
package cn.rennevex.netdisk.event;

import cn.rennevex.netdisk.util.DiskUtil;

import java.util.ArrayList;

/**
 * 事件代理
 */
public class EventDelegate<EventArgs> {

    /**
     * 监听者列表
     */
    ArrayList<IEventListener<EventArgs>> mListeners = new ArrayList<>();

    /**
     * 添加监听者
     */
    public void add(IEventListener<EventArgs> listener) {
        mListeners.add(listener);
    }

    /**
     * 删除监听者
     */
    public void remove(IEventListener<EventArgs> listener) {
        mListeners.remove(listener);
    }

    /**
     * 激发事件
     *
     * @param arg 事件参数
     */
    public void fire(final EventArgs arg) {
        // The list is walked inside the posted Runnable, so whoever is registered when it runs
        // gets the event, not whoever was registered at the time fire was called.
        DiskUtil.runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              for (IEventListener<EventArgs> listener : mListeners) {
                                  listener.EventReceived(EventDelegate.this, arg);
                              }
                          }
                      }
        );
    }
}
