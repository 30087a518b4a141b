/*
 * A TextView that, when measured with exact width and height, rewrites its own text with explicit
 * line breaks so each line fits the padded width. It breaks at any character, not at word
 * boundaries. onMeasure calls autoSplitText, which measures each source line with the view's Paint
 * and inserts newlines, then sets the result as the text before normal measuring continues.
 */
package cn.rennevex.control;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class AutoSplitTextView extends TextView
{

    private boolean mEnabled = true;

    public AutoSplitTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AutoSplitTextView(Context context)
    {
        super(context);
    }


    public void setAutoSplitEnabled(boolean enabled)
    {
        mEnabled = enabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        // We only support EXACT mode
        boolean measureValid = (widthSpecMode == MeasureSpec.EXACTLY) && (heightSpecMode == MeasureSpec.EXACTLY);

        // getWidth and getHeight are 0 before the first layout, so splitting only begins on later
        // measure passes; setAutoSplitEnabled(false) turns it off.
        if (measureValid && getWidth() > 0 && getHeight() > 0 && mEnabled)
        {
            // The result replaces the text, so later passes re-split text that already holds the
            // inserted breaks; lines that already fit pass through unchanged.
            String newText = autoSplitText(this);
            if (!TextUtils.isEmpty(newText))
                setText(newText);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 文字自动换行算法
     */
    private String autoSplitText(TextView textView)
    {
        // 原始文本
        String rawText = textView.getText().toString();

        // TextView中的画笔
        Paint tvPaint = textView.getPaint();

        // TextView的有效宽度，TextView宽度 - 左右padding
        float tvWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();

        // 将原始文本按行拆分
        String[] rawTextLines = rawText.replaceAll("\r", "").split("\n");
        // Text ending in a newline keeps one trailing newline, because split drops trailing empty
        // lines and the final trim is skipped.
        StringBuilder sbNewText = new StringBuilder();
        for (String rawTextLine : rawTextLines)
        {
            if (tvPaint.measureText(rawTextLine) <= tvWidth)
            {
                // 如果整行宽度在控件可用宽度之内，就不处理了
                sbNewText.append(rawTextLine);
            } else
            {
                // 如果整行宽度超过控件可用宽度，则按字符测量，在超过可用宽度的前一个字符处手动换行
                float lineWidth = 0;
                for (int cnt = 0; cnt != rawTextLine.length(); ++cnt)
                {
                    char ch = rawTextLine.charAt(cnt);
                    lineWidth += tvPaint.measureText(String.valueOf(ch));
                    // A character is always appended when the builder is empty or has just ended a
                    // line, so a character wider than the whole width still goes on its own line
                    // instead of looping forever.
                    if (lineWidth <= tvWidth || sbNewText.length() == 0 || sbNewText.charAt(sbNewText.length() - 1) == '\n')
                    {
                        sbNewText.append(ch);
                    } else
                    {
                        sbNewText.append("\n");
                        lineWidth = 0;
                        // Stepping back reprocesses the overflowing character as the first of the
                        // new line. For example, with a width of 100 and 30-unit characters, the
                        // fourth character reaches 120, a break is written, and that character
                        // then starts the next line at 30.
                        --cnt;
                    }
                }
            }
            sbNewText.append("\n");
        }

        // 把结尾多余的\n去掉
        if (!rawText.endsWith("\n"))
            sbNewText.deleteCharAt(sbNewText.length() - 1);

        // Empty text becomes one empty line, then a single newline that the trim removes;
        // onMeasure ignores the empty result.
        return sbNewText.toString();
    }

}
