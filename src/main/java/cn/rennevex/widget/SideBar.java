/*
 * Draws a vertical strip of index entries and reports which one is under the finger. onDraw gives
 * each entry in letters an equal slot and caches the view height. dispatchTouchEvent reuses that
 * height to turn a touch y into a slot index. While the finger is down, it shows the pressed
 * background, highlights the entry, and passes each newly entered entry to the listener and to
 * mTextDialog. On lift or cancel it clears the highlight and hides the dialog.
 */
package cn.rennevex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rennevex.R;

/**
 * Vertical index strip. It draws the entries of letters top to bottom in equal slots. While
 * pressed, it reports the entry under the finger to the listener and to mTextDialog.
 */
public class SideBar extends View {
	/**
	 * 触摸事件
	 */
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	/**
	 * 显示字母
	 */
	public static String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z", "#" };
	/**
	 * Index into letters of the highlighted entry. -1 means none, and it returns to -1 on every
	 * ACTION_UP or ACTION_CANCEL.
	 */
	private int choose = -1;
	/**
	 * One Paint is shared by all slots, so onDraw resets it after each entry.
	 */
	private Paint paint = new Paint();

	/**
	 * 字母提示框
	 */
	private TextView mTextDialog;

	/**
	 * 选中后的背景颜色
	 */
	private int color;

	/**
	 * Text colour of the highlighted entry, read from sbSelectedTextColor with 0xff00b99e as the
	 * fallback.
	 */
	private int itemColor;

	/**
	 * 为SideBar设置显示的TextView
	 * 
	 * @param mTextDialog
	 */
	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

    /**
     * Cached by onDraw and read by dispatchTouchEvent to size the slots, so the touch mapping
     * follows the last drawn height. It is 0 before the first draw.
     */
    private int height;

    public SideBar(Context context) {
        super(context);
        init(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * attrs is null when the one-argument constructor is used, and the attributes then take their
     * fallbacks.
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SideBar);
        // The pressed background defaults to 0 (fully transparent).
        color = a.getColor(R.styleable.SideBar_sbPressedBackground, 0);
        itemColor = a.getColor(R.styleable.SideBar_sbSelectedTextColor, 0xff00b99e);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both spec sizes are used whatever their mode.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // The layout params must be MarginLayoutParams or this cast throws. For example, a 600 px
        // height with 10 px top and bottom margins measures 580 px.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        setMeasuredDimension(width, height - lp.bottomMargin - lp.topMargin);
    }

    @Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		height = getHeight();// 获取对应高度
		int width = getWidth();// 获取对应宽度

		// Integer division, so with 27 entries in 550 px each slot is 20 px and the last 10 px
		// hold nothing.
		int singleHeight = height / letters.length;// 获取每一个字母的高度

		for (int i = 0; i < letters.length; i++) {
			paint.setColor(0xff444a49);
			paint.setTypeface(Typeface.DEFAULT);
			paint.setAntiAlias(true);
			// The text size is set again on each pass because paint.reset() below clears it.
			paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.side_bar_text_size));
			// 选中的状态
			if (i == choose) {
				paint.setColor(itemColor);
				paint.setFakeBoldText(true);
			}
			// x坐标等于中间-字符串宽度的一半.
			float xPos = width / 2 - paint.measureText(letters[i]) / 2;
			// The baseline sits at the bottom of slot i; slot 5 with 20 px slots draws at y = 120.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(letters[i], xPos, yPos, paint);
			// Without the reset, the bold and colour of the highlighted entry would carry over to
			// the entries after it.
			paint.reset();// 重置画笔
		}

	}

    @Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		final int action = event.getAction();
		final float y = event.getY();// 点击y坐标
		final int oldChoose = choose;
		final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
		// Same equal-slot mapping as onDraw, e.g. y = 100 of 540 px gives 100 / (540 / 27) = 5, "F".
		// Results outside letters are ignored below.
		final int c = (int) (y / (height / letters.length));// 点击y坐标除以每个字母的高度就等于点击letters中的个数.

		// Every action except UP and CANCEL, such as DOWN or MOVE, counts as still pressed.
		if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                setBackgroundDrawable(new ColorDrawable(color));
                // Only a change of slot notifies the listener, so moving inside one slot reports
                // it once.
                if (oldChoose != c) {
					if (c >= 0 && c < letters.length) {
						if (listener != null) {
							listener.onTouchingLetterChanged(letters[c]);
						}
						if (mTextDialog != null) {
							mTextDialog.setText(letters[c]);
							mTextDialog.setVisibility(View.VISIBLE);
						}

						choose = c;
						invalidate();
					}
				}
		} else {
                setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                choose = -1;
				invalidate();
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
		}
		// Returning true consumes every event, so this view receives the whole gesture.
		return true;
	}

	/**
	 * 向外公开的方法
	 * 
	 * @param onTouchingLetterChangedListener
	 */
	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	/**
	 * 接口
	 */
	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	/**
	 * The stored colour is used the next time dispatchTouchEvent sets the pressed background.
	 */
	public void setSelectBackgroundColor(int color) {
		this.color = color;
		invalidate();
	}
}
