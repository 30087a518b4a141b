package cn.rennevex.netdisk.event;

import android.content.Intent;

import cn.rennevex.netdisk.model.SelectionState;

/**
 * 碎片界面多选和全选的客户端接口,可根据业务实际需求,增加其他响应方法
 */

public interface ISelectionClient {

    /**
     * 设置main的对象,便于进行切换
     */

    void setMain(ISetSelectionState main);

    /**
     * 获取碎片的选择状态
     *
     * @return selectionState
     */

    SelectionState getSelectionState();

    /**
     * 设置碎片选择状态
     *
     * @param selectionState 选择状态
     */
    void setSelectionState(SelectionState selectionState);

    /**
     * 获取碎片选中数量
     */

    int getSelectionCount();

    /**
     * 全选
     */
    void selectAll();

    /**
     * 全不选
     */
    void selectNone();

    /**
     * 选择取消
     */

    void selectCancel();

    /**
     * 根据条件请求结果刷新碎片Adapter
     * @param requestCode
     * @param resultCode
     * @param data
     */
    void onFragmentResult(int requestCode, int resultCode, Intent data);

}
