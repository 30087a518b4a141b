/*
 * A TextWatcher shows the right compound drawable while the field holds text and removes it when
 * the field is empty. onTouchEvent treats a finger lifted over that drawable as a request to clear
 * the field.
 */
package cn.rennevex.netdisk.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * A text field with a clear mark at its right end while it holds text; tapping the mark empties
 * the field.
 */
public class ClearEditText extends EditText {
    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showClear(s.length() > 0);
            }
        });
        // The mark starts hidden and appears only after a text change that leaves the field
        // non-empty.
        showClear(false);
    }

    private void showClear(boolean show) {
        setCompoundDrawablesWithIntrinsicBounds(null, null,
                show ? getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel, null) : null, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tap counts only on ACTION_UP, only while the mark is shown, and only when x falls
        // inside the right padding that holds the mark. Index 2 is the right slot of the left,
        // top, right, bottom array. The event is then consumed without reaching EditText's own
        // handling.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            // Emptying the text fires the watcher, which hides the mark again.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
