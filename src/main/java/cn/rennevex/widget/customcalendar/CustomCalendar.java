/*
 * Draws one month as a grid of day numbers under a title row and a header band, and turns taps
 * into day or title callbacks. The constructor reads the style attributes and derives the row
 * heights from font metrics. setMonth then works out the grid shape: the weekday column of day 1,
 * the row count, and the days in the first and last rows. onMeasure sizes the height from that
 * shape, and onDraw paints the title, the band, and then each row. Touches map to the title, the
 * band or a day cell. A day is accepted only if mDateRecordList holds a record for it, and
 * onDayClick fires on lift after a down or move that landed on an accepted day. setData replaces
 * the month and records and relayouts.
 */
package cn.rennevex.widget.customcalendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.rennevex.R;
import cn.rennevex.model.ChatMonthRecordInfo;
import cn.rennevex.model.ChatMonthRecordInfo.DateRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CustomCalendar extends View {
    private String TAG = "CustomCalendar";

    /**
     * onTitleClick receives the month string and its Date, and onDayClick receives the record
     * found for the tapped day.
     */
    public interface onClickListener {
        void onTitleClick(String monthStr, Date date);

        void onDayClick(ChatMonthRecordInfo.DateRecord dateRecord);
    }

    // 星期列表
    private String[] WEEK_STR = {
            "Sun", "Mon", "Tues", "Wed", "Thur", "Fri", "Sat"
    };
    /**
     * 背景颜色
     */
    private int mBgMonth;// 月份背景颜色
    private int mBgWeek;// 星期背景颜色
    private int mBgDay;// 天背景颜色
    private int mBgPre;// 预约状态背景

    /**
     * 月份属性
     */
    private float mMonthRowSpac;// 按钮离左右边界的间隙
    private int mTextColorMonth;// 月份字体颜色
    private float mTextSizeMonth;// 月份字体大小
    private float mMonthSpac;// 月份文字离上下距离.(离分割线的距离)

    /**
     * 星期属性颜色
     */
    private int mTextColorWeek;// 星期字体颜色
    private float mTextSizeWeek;// 星期字体大小

    private int mTextColorDay;// 日期字体颜色
    private int mTextColorDisableDay; // 没有记录的日期字体颜色
    private float mTextSizeDay;// 日期字体大小

    /**
     * 预约状态文字属性
     */
    private int mTextColorPreFinish;// 预约状态:已完成颜色
    private int mTextColorPreUnFinish; // 预约状态:未完成颜色
    private float mTextSizePre;// 预约状态字体大小

    /**
     * 日期
     */
    private float mLineSpac;// 日期行上方的间距
    private float mTextSpac; // 日期与下方文字之间的距离
    /**
     * 选中日期
     */
    private int mSelectTextColor;// 选中文字颜色
    /**
     * 当前日期(天)
     */
    private int mCurrentBg;// 当天的背景颜色
    private float[] mCurrentBgDashPath;// 当天日期虚线边框样式
    private float mCurrentBgStrokeWidth;// 当天的背景圆的边的宽度

    private int mSelectBg;// 选中后的背景颜色
    private float mSelectRadius; // 选中时背景圆的半径

    private Paint mPaint; //月份+星期+日期 文字画笔
    private Paint bgPaint; //背景画笔

    private int columnWidth; // 每天所占的矩形长
    // 绘制顺序
    private float titleHeight; // 标题高度
    private float weekHeight; // 星期高度
    private float dayHeight; // 日期高度
    private float preHeight;  // 预约状态高度
    /**
     * Set in initCompute as mLineSpac + dayHeight + mTextSpac + preHeight. Both onMeasure and
     * touchDay step through the rows by this amount.
     */
    private float oneHeight; // 一行总的高度

    /**
     * mPosY is kept from ACTION_DOWN so that the lift can be compared against it to tell a
     * vertical swipe from a tap.
     */
    private float mPosX, mPosY, mCurPosX, mCurPosY;// 手指按下时的坐标，当前的坐标
    private int rowRStart;// 月份右侧按钮的起始位置
    private int selectDay;// 当前选中的日期
    /**
     * The day last confirmed on lift, used to skip a redraw when the same day is confirmed again.
     */
    private int lastSelectDay; // 上一次touch触发的事件对应的day

    private int currentDay; // 今天
    private boolean isCurrentMonth; // 是否是当前月
    /**
     * Set true by a non-final selection (down or move on a recorded day) and cleared by a final
     * one. A lift fires onDayClick only while it is true.
     */
    private boolean responseWhenEnd;
    private onClickListener listener;

    private Date month; //当前日期的月份
    private int dayOfMonth; // 一个月有多少天
    /**
     * 0 means day 1 falls in the Sunday column, matching the order of WEEK_STR.
     */
    private int firstIndex;// 第一天的索引
    private int lineNum;// 有几行
    private int firstLineNum;// 第1行有多少天
    private int lastLineNum;// 最后一行有多少天

    private PointF focusPoint = new PointF();
    /**
     * Searched with Collections.binarySearch, so it must be sorted by day in ascending order and
     * DateRecord must be Comparable.
     */
    private List<DateRecord> mDateRecordList = new ArrayList<>(); //各天的记录信息集合
    private ChatMonthRecordInfo mMonthRecordInfo;

    private int rowWidth; // 按钮大小
    private int rowLStart; // 月份距离左边的宽度

    public CustomCalendar(Context context) {
        this(context, null);
    }

    public CustomCalendar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 获得自定义属性
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public CustomCalendar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // No default style resource is passed, so any value not in attrs or defStyleAttr takes the
        // fallback given to each getter below.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomCalendar, defStyleAttr, 0);
        // 背景颜色
        mBgMonth = array.getColor(R.styleable.CustomCalendar_mBgMonth, 0x00000000);
        mBgWeek = array.getColor(R.styleable.CustomCalendar_mBgWeek, 0x00000000);
        mBgDay = array.getColor(R.styleable.CustomCalendar_mBgDay, 0x00000000);
        mBgPre = array.getColor(R.styleable.CustomCalendar_mBgPre, 0x00000000);
        // 月份属性
        mMonthRowSpac = array.getDimension(R.styleable.CustomCalendar_mMonthRowSpac, 20);
        mTextColorMonth = array.getColor(R.styleable.CustomCalendar_mTextColorMonth, 0xFF000000);
        mTextSizeMonth = array.getDimension(R.styleable.CustomCalendar_mTextSizeMonth, 100);
        mMonthSpac = array.getDimension(R.styleable.CustomCalendar_mMonthSpac, 20);
        // 星期属性
        mTextColorWeek = array.getColor(R.styleable.CustomCalendar_mTextColorWeek, 0xFF888888);
        mTextSizeWeek = array.getDimension(R.styleable.CustomCalendar_mTextSizeWeek, 70);
        // 日期属性
        mTextColorDay = array.getColor(R.styleable.CustomCalendar_mTextColorDay, 0xFF000000);
        mTextColorDisableDay = array.getColor(R.styleable.CustomCalendar_mTextColorDisableDay, 0xFF888888);
        mTextSizeDay = array.getDimension(R.styleable.CustomCalendar_mTextSizeDay, 70);
        // 预约状态属性
        mTextColorPreFinish = array.getColor(R.styleable.CustomCalendar_mTextColorPreFinish, 0xFF0000FF);
        mTextColorPreUnFinish = array.getColor(R.styleable.CustomCalendar_mTextColorPreUnFinish, 0xFF0000FF);
        mTextSizePre = array.getDimension(R.styleable.CustomCalendar_mTextSizePre, 40);
        // 日期
        mSelectTextColor = array.getColor(R.styleable.CustomCalendar_mSelectTextColor, 0xFFFFFF00);

        // 当前日期(天)
        mCurrentBg = array.getColor(R.styleable.CustomCalendar_mCurrentBg, 0xFF888888);
        // 日期虚线属性
        try {
            // If the attribute is absent, the customCalendar_currentDay_bg_DashPath array resource
            // is used instead.
            int mCurrentDayDashPathId = array.getResourceId(R.styleable.CustomCalendar_mCurrentBgDashPath, R.array.customCalendar_currentDay_bg_DashPath);
            int[] dashValues = getResources().getIntArray(mCurrentDayDashPathId);
            mCurrentBgDashPath = new float[dashValues.length];
            for (int i = 0; i < dashValues.length; i++) {
                mCurrentBgDashPath[i] = dashValues[i];
            }
        } catch (Exception e) {
            e.printStackTrace();
            mCurrentBgDashPath = new float[]{
                    2, 3, 2, 3
            };
        }
        mSelectBg = array.getColor(R.styleable.CustomCalendar_mSelectBg, 0xFFFFFF00);
        mSelectRadius = array.getDimension(R.styleable.CustomCalendar_mSelectRadius, 20);
        mCurrentBgStrokeWidth = array.getDimension(R.styleable.CustomCalendar_mCurrentBgStrokeWidth, 5);

        // 日期属性
        mLineSpac = array.getDimension(R.styleable.CustomCalendar_mLineSpac, 20);
        mTextSpac = array.getDimension(R.styleable.CustomCalendar_mTextSpac, 20);

        array.recycle();
        // This must run after the attributes are read, because the heights come from the text
        // sizes set above.
        initCompute();
    }

    /**
     * 初始化界面信息
     */
    private void initCompute() {
        mPaint = new Paint();
        bgPaint = new Paint();
        // 抗锯齿
        mPaint.setAntiAlias(true);
        bgPaint.setAntiAlias(true);

        // 标题高度
        mPaint.setTextSize(mTextSizeMonth);
        // The month text height plus mMonthSpac above and below it.
        titleHeight = FontUtil.getFontHeight(mPaint) + 2 * mMonthSpac;
        // 星期高度
        mPaint.setTextSize(mTextSizeWeek);
        weekHeight = FontUtil.getFontHeight(mPaint);
        // 日期高度
        mPaint.setTextSize(mTextSizeDay);
        dayHeight = FontUtil.getFontHeight(mPaint);
        // 预约状态高度
        mPaint.setTextSize(mTextSizePre);
        preHeight = FontUtil.getFontHeight(mPaint);
        // 一行的总高度
        oneHeight = mLineSpac + dayHeight + mTextSpac + preHeight;

        // Passing through the month string drops the day and time, so the initial month is the
        // current month.
        setMonth(getMonthStr(new Date()));
    }

    // 设置月份
    private void setMonth(String mStrMonth) {
        // str2Date parses the "yyyy年MM月" pattern, so month is midnight on day 1 of that month in
        // the default time zone.
        month = str2Date(mStrMonth);

        //判断今天的月份
        Calendar mCurrentC = Calendar.getInstance();
        mCurrentC.setTime(new Date());
        currentDay = mCurrentC.get(Calendar.DAY_OF_MONTH);//今天几号;
        // Today's month is parsed the same way, so equal millis means the same year and month.
        Date current = str2Date(getMonthStr(new Date()));
        if (current.getTime() == month.getTime()) {
            isCurrentMonth = true;
            // In the current month today starts selected. Otherwise selectDay is 0, which matches
            // no drawn day.
            selectDay = currentDay;
        } else {
            isCurrentMonth = false;
            selectDay = 0;
        }

        Log.d(TAG, "设置月份：" + month+ "   今天"+currentDay+"号, 是否为当前月："+isCurrentMonth);

        // 获取当前有多少天
        Calendar c = Calendar.getInstance();
        c.setTime(month);
        dayOfMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // DAY_OF_WEEK counts Sunday as 1, so firstIndex ranges over 0..6 and is the column of day
        // 1.
        firstIndex = c.get(Calendar.DAY_OF_WEEK) - 1;

        // 月份视图的行数
        lineNum = 1;
        // 第一行
        firstLineNum = 7 - firstIndex;
        // 最后一行
        lastLineNum = 0;
        // For example, a 31-day month starting on a Wednesday has firstIndex 3 and firstLineNum 4,
        // so temp_last is 27. The loop steps it 27→20→13→6 with lineNum 4, and the 6 left over
        // makes lineNum 5 and lastLineNum 6. A remainder of exactly 7 leaves the loop and becomes
        // a full last row.
        int temp_last = dayOfMonth - firstLineNum;
        while (temp_last > 7) {
            lineNum++;
            temp_last -= 7;
        }
        if (temp_last > 0) {
            lineNum++;
            lastLineNum = temp_last;
        }


        Log.i(TAG, getMonthStr(month) + "一共有" + dayOfMonth + "天,第一天的索引是：" +
                firstIndex + "   有" + lineNum +
                "行，第一行" + firstLineNum +
                "个，最后一行" + lastLineNum + "个");
    }

    // 调整wrap_content时的矩形大小
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);// 获取宽
        // Integer division, so any width left after 7 columns goes unused on the right.
        columnWidth = widthSize / 7;// 2.计算列的宽
        // 3.计算控件的高度
        float height = titleHeight + weekHeight + lineNum * oneHeight;
        Log.v(TAG, "标题高度：" + titleHeight +
                " 星期高度：" + weekHeight +
                " 每行高度：" + oneHeight + " 行数：" + lineNum + "  \n控件高度：" + height);
        // 4.设置View的宽高
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), (int) height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 月份
        drawMonth(canvas);
        // 分割线
        drawDividerLine(canvas);
        // 绘制日期
        drawDayAndPre(canvas);
    }

    // 绘制月份
    private void drawMonth(Canvas canvas) {
        bgPaint.setColor(mBgMonth);
        canvas.drawRect(new RectF(0, 0, getWidth(), titleHeight), bgPaint);
        // 设置字号
        mPaint.setTextSize(mTextSizeMonth);
        mPaint.setColor(mTextColorMonth);
        // The month text is indented like a single digit centred in the first column.
        int widthText = (int) FontUtil.getFontlength(mPaint, "1");
        //月份起始position坐标
        float monthStart = (columnWidth - widthText) / 2;
        // The baseline is mMonthSpac plus the offset FontUtil.getFontLeading gives for the month
        // text size.
        canvas.drawText(getMonthStr(month), monthStart, mMonthSpac + FontUtil
                .getFontLeading(mPaint), mPaint);
    }

    private void drawWeek(Canvas canvas) {
        bgPaint.setColor(mBgWeek);
        canvas.drawRect(new RectF(0, titleHeight, getWidth(), titleHeight + weekHeight), bgPaint);
        mPaint.setTextSize(mTextSizeWeek);
        mPaint.setColor(mTextColorWeek);
        for (int i = 0; i < WEEK_STR.length; i++) {
            // 已经设置为居中
            int textWidth = (int) FontUtil.getFontlength(mPaint, WEEK_STR[i]);
            float dex = (columnWidth - textWidth) / 2 + i * columnWidth;
            canvas.drawText(WEEK_STR[i], dex, titleHeight + FontUtil
                    .getFontLeading(mPaint), mPaint);
        }
    }

    private void drawDividerLine(Canvas canvas) {
        // 星期区域背景
        bgPaint.setColor(mBgWeek);
        canvas.drawRect(new RectF(0, titleHeight, getWidth(), titleHeight + weekHeight), bgPaint);
        // 画分割线
        mPaint.setColor(mTextColorWeek);
        mPaint.setStrokeWidth(1);
        // The line uses the week text colour and a 1 px stroke at the boundary between the title
        // and the band.
        canvas.drawLine(0, titleHeight, getWidth(), titleHeight, mPaint);
    }

    private void drawDayAndPre(Canvas canvas) {
        // The grid starts below the title and the band. Row 0 starts at column firstIndex with day
        // 1. Each later row starts at column 0 after firstLineNum + (lineCount - 1) * 7 days. In
        // the example above, row 2 starts after 11 days and so shows day 12.
        float startTop = titleHeight + weekHeight;
        for (int lineCount = 0; lineCount < lineNum; lineCount++) {
            if (lineCount == 0) {
                drawDayAndPre(canvas, startTop, firstLineNum, 0, firstIndex);
            } else if (lineCount == lineNum - 1) {
                startTop += oneHeight;
                drawDayAndPre(canvas, startTop, lastLineNum, firstLineNum + (lineCount -
                        1) * 7, 0);
            } else {
                startTop += oneHeight;
                drawDayAndPre(canvas, startTop, 7, firstLineNum + (lineCount - 1) *
                        7, 0);
            }
        }
    }

    private void drawDayAndPre(Canvas canvas, float startY, int drawDayNum, int startDex,
                               int left) {
        // 先画背景，保证背景在内容之下
        // 日期区域背景色
        bgPaint.setColor(mBgDay);
        // Backgrounds are painted before the text so that the numbers stay on top.
        canvas.drawRect(new RectF(0, startY, getWidth(), startY + mLineSpac + dayHeight), bgPaint);
        // 预约状态区域背景色
        bgPaint.setColor(mBgPre);
        canvas.drawRect(new RectF(0, startY + mLineSpac + dayHeight, getWidth(),
                startY + mLineSpac + dayHeight + mTextSpac + dayHeight), bgPaint);

        mPaint.setTextSize(mTextSizeDay);// 设置字体大小
        // deltaY is the baseline for the day numbers, and deltaY1 is the baseline for the label
        // below them.
        float deltaY = mLineSpac + startY + FontUtil.getFontLeading(mPaint);
        mPaint.setTextSize(mTextSizePre);
        float deltaY1 = startY + mLineSpac + dayHeight + mTextSpac +
                FontUtil.getFontLeading(mPaint);
        for (int i = 0; i < drawDayNum; i++) {
            // The selection circle is centred in the column and in the middle of the day text
            // band.
            float startX_bg = (i + left) * columnWidth + columnWidth / 2;
            float startY_bg = mLineSpac + startY + dayHeight / 2;
            int day = i + startDex + 1;
            float deltaX = columnWidth * (i + left);
            // 当前月只绘制到今天
            if (isCurrentMonth && currentDay < day) {
                break;
            }
            mPaint.setTextSize(mTextSizeDay);
            DateRecord record = new DateRecord();
            record.setDay(day);
            // A non-negative index means a record exists for this day, which decides between the
            // enabled and disabled text colour.
            int index = Collections.binarySearch(mDateRecordList, record);

            // The selected day gets the circle and the selection text colour whether or not it has
            // a record.
            if (selectDay == day) {
                mPaint.setColor(mSelectTextColor);
                bgPaint.setColor(mSelectBg);
                canvas.drawCircle(startX_bg, startY_bg, mSelectRadius, bgPaint);
            } else {
                if (index > -1) {
                    mPaint.setColor(mTextColorDay);
                } else {
                    mPaint.setColor(mTextColorDisableDay);
                }
            }
            int widthText = (int) FontUtil.getFontlength(mPaint, i + startDex + 1 + "");
            float deltaX_ = deltaX + (columnWidth - widthText) / 2;//中心点-文字宽度/2
            canvas.drawText(i + startDex + 1 + "", deltaX_, deltaY, mPaint);

            // 今天选中时在日期下方显示"今天"
            if (isCurrentMonth && currentDay == day && selectDay == day) {
                mPaint.setTextSize(mTextSizePre);
                mPaint.setColor(mTextColorPreUnFinish);
                String todayValue = "今天";
                widthText = (int) FontUtil.getFontlength(mPaint, todayValue);
                deltaX_ = deltaX + (columnWidth - widthText) / 2;//中心点-文字宽度/2
                canvas.drawText(todayValue, deltaX_, deltaY1, mPaint);
            }
        }
    }

    /**
     * 格式化日期
     *
     * @param date
     * @return
     */
    private String getMonthStr(Date date) {
        return new SimpleDateFormat("yyyy年MM月").format(date);
    }

    /**
     * 通过字符串转换为Date对象
     *
     * @param date
     * @return
     */
    private Date str2Date(String date) {
        // Returns null when the string doesn't match the pattern.
        try {
            return new SimpleDateFormat("yyyy年MM月").parse(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 触摸事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //判断下触摸的点的action行为
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // 手指按下
                mPosX = event.getX();
                mPosY = event.getY();
                // 焦点更新
                focusPoint.set(event.getX(), event.getY());
                // isEnd is false on down and move, which lets setSelectedDay arm responseWhenEnd.
                touchFocusMove(focusPoint, false);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                //更新点的坐标
                mCurPosX = event.getX();
                mCurPosY = event.getY();
                // 焦点更新
                focusPoint.set(event.getX(), event.getY());
                touchFocusMove(focusPoint, false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // 抬起事件
                mCurPosX = event.getX();
                mCurPosY = event.getY();
                // A vertical move of more than 20 px between down and lift counts as a swipe and
                // selects nothing; for example, down at y = 300 and up at y = 330 is ignored.
                // Horizontal movement is not checked.
                if ((mCurPosY - mPosY > 0) && Math.abs(mCurPosY - mPosY) > 20) {
                } else if ((mCurPosY - mPosY < 0) && Math.abs(mCurPosY - mPosY) > 20) {
                } else {
                    // 焦点更新
                    focusPoint.set(event.getX(), event.getY());
                    touchFocusMove(focusPoint, true);
                }
                break;
            default:
                break;
        }
        // Every event is consumed so this view receives the rest of the gesture.
        return true;
    }

    // 触摸事件
    public void touchFocusMove(PointF focus, boolean isEnd) {
        Log.e(TAG, "点击坐标：(" + focus.x + " ，" + focus.y + "),事件是否结束：" + isEnd);
        // Regions by y are the title up to titleHeight, then the band up to titleHeight +
        // weekHeight, then the day grid.
        if (focus.y <= titleHeight) {
            if (isEnd && listener != null) {
                // 标题栏区域 , 点击结束
                // 左右按钮区域
                if ((focus.x >= rowLStart && focus.x < rowLStart + mMonthRowSpac * 2 +
                        rowWidth) ||
                        (focus.x > rowRStart && focus.x < rowRStart + mMonthRowSpac * 2 +
                                rowWidth)) {
                } else if (focus.x > rowLStart && focus.x < rowRStart) {
                    //在页面title的中间区域做出回调
                    listener.onTitleClick(getMonthStr(month), month);
                }
            }
        } else if (focus.y <= titleHeight + weekHeight) {
        } else {
            touchDay(focus, isEnd);
        }
    }

    private void touchDay(PointF focus, boolean isEnd) {
        // 此区域为日期天区域
        float startY = titleHeight + weekHeight + oneHeight;
        int flag = 0;//是否进行了赋值
        for (int i = 1; i <= lineNum; i++) {
            if (startY >= focus.y) {
                //找到点我属于的行
                flag = i;
                break;
            } else {
                startY += oneHeight;
            }
        }

        if (flag != 0) {
            // The 1-based column is the integer part, plus one when there is a fraction, clamped
            // to 1..7. With columnWidth 100, x = 250 gives 2, then 3 for the fraction. x = 200
            // exactly stays 2.
            int dex = (int) focus.x / columnWidth;
            if (focus.x / columnWidth - dex > 0) {
                dex++;
            }
            if (dex <= 0) {
                dex = 1;
            }
            if (dex > 7) {
                dex = 7;
            }
            // dex, flag
            if (flag == 1) {
                // In the first row, columns up to firstIndex are blank, and day = dex -
                // firstIndex; with firstIndex 3, dex 5 gives day 2.
                if (dex <= firstIndex) {
                    Log.e(TAG, "点到开始空位了");
                    // A blank cell passes the current selectDay as final, which, if that day has a
                    // record, ends the gesture and may fire onDayClick for it.
                    setSelectedDay(selectDay, true);
                } else {
                    setSelectedDay(dex - firstIndex, isEnd);
                }
            } else if (flag == lineNum) {
                if (dex > lastLineNum) {
                    Log.e(TAG, "点到结尾空位了");
                    setSelectedDay(selectDay, true);
                } else {
                    // For example, row 3 with firstLineNum 4 and dex 2 gives 4 + 7 + 2 = day 13.
                    setSelectedDay(firstLineNum + (flag - 2) * 7 + dex, isEnd);
                }
            } else {
                setSelectedDay(firstLineNum + (flag - 2) * 7 + dex, isEnd);
            }
        } else {
            // 焦点未移动在最后，直接抬起按钮的情况
            setSelectedDay(selectDay, true);
        }
    }

    private void setSelectedDay(int day, boolean isEnd) {
        Log.w(TAG, "选中：" + day + "  事件是否结束" + isEnd);
        DateRecord record = new DateRecord();
        record.setDay(day);
        int index = Collections.binarySearch(mDateRecordList, record);
        // A day without a record leaves the selection and responseWhenEnd unchanged.
        if (index < 0) {
            //如果当前点击事件，没有找到符合条件的就不执行了
            return;
        }
        selectDay = day;
        // 回调，选中某天
        if (listener != null && isEnd && responseWhenEnd) {
            // 一次触摸事件已经完全结束,回调
            if (lastSelectDay != selectDay) {
                invalidate();
                lastSelectDay = selectDay;
            }
            DateRecord dateRecord = mDateRecordList.get(index);
            listener.onDayClick(dateRecord);
        }

        if (!isEnd) {
            responseWhenEnd = true;
        } else {
            // 本次事件结束
            responseWhenEnd = false;
        }
    }

    /**
     * 设置天对应的记录信息
     *
     * @param data
     */
    public void setData(ChatMonthRecordInfo data) {
        // Null data or a missing month string is ignored, and the previous month and records stay.
        if (data == null || data.getMonthStr() == null) {
            return;
        }
        mMonthRecordInfo = data;
        setMonth(mMonthRecordInfo.getMonthStr());
        //设置对应天的状态
        if (data.getDateRecords() != null) {
            mDateRecordList = data.getDateRecords();
        }
        // The new month can have a different row count and so a different height, hence the
        // relayout.
        requestLayout();
        invalidate();
    }

    /**
     * 重置控件到初始状态
     */
    public void reset() {
        // Only the selection is cleared. The month, the records, lastSelectDay and responseWhenEnd
        // keep their values.
        selectDay = 0;
        invalidate();
    }

    /**
     * 设置回调接口
     *
     * @param listener
     */
    public void setOnClickListener(onClickListener listener) {
        // This overloads View.setOnClickListener with this class's own listener type, so a
        // View.OnClickListener passed to the inherited method is not used by this code.
        this.listener = listener;
    }


}
