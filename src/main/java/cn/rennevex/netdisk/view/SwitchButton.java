package cn.rennevex.netdisk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * An on/off switch (a CompoundButton, so callers use setChecked and the checked-change
 * listener), with the thumb size and the toggle animation's length that settings set.
 */
public class SwitchButton extends Switch {
    private long mAnimationDuration;

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationDuration(long duration) {
        mAnimationDuration = duration;
    }

    public void setThumbSize(int width, int height) {
        setSwitchMinWidth(width);
        setMinimumHeight(height);
    }
}
