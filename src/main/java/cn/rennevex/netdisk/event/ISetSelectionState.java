/*
 * Receives a client's selection state, selected count and a flag, and records which selection
 * client is current.
 */
package cn.rennevex.netdisk.event;

import cn.rennevex.netdisk.model.SelectionState;

/**
 * 设置Main的切换设置的选择状体,传入当前碎片的对象便于移除碎片
 */

public interface ISetSelectionState {
    void setSelectionState(SelectionState state, int selectionCount, boolean hasFiles);

    void setCurrentClient(ISelectionClient client);
}
