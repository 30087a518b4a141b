package cn.rennevex.view.component;

/**
 * 实现开关滑动监听的接口
 * if you implement this interface in your component
 * then you can get what switch type is open
 */
public interface OnSwitchListener {
    /**
     * Receives the new switch state: true when switched on, false when off.
     */
    void onSwitched(boolean isSwitchOn);
}
