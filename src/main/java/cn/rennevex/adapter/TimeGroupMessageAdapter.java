/*
 * Wraps an expandable list of messages grouped under key-value headers, and indexes every child
 * message by its Mid for direct lookup.
 */
package cn.rennevex.adapter;

import cn.rennevex.im.ImMessage;
import cn.rennevex.model.KeyValue;

import java.util.HashMap;
import java.util.List;

/**
 * 按时间分组的消息适配器
 */
public class TimeGroupMessageAdapter extends CommonExpandableListAdapter<KeyValue, ImMessage> {

    /**
     * When two messages share a Mid, the later one in group order replaces the earlier one here.
     */
    HashMap<String, ImMessage> m_Messages = new HashMap<>();

    public TimeGroupMessageAdapter(List<KeyValue> groups, List<List<ImMessage>> children, IGetView<KeyValue, ImMessage> getView) {
        super(groups, children, getView);

        // Built only from the children present at construction.
        for (List<ImMessage> childList: this.children) {
            for (ImMessage m: childList) {
                m_Messages.put(m.Mid, m);
            }
        }
    }

    /**
     * Returns null for a mid that is not indexed.
     */
    public ImMessage GetMessage(String mid) {
        return m_Messages.get(mid);
    }
}
