package cn.rennevex.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The chat list: pulling down at the top asks the listener for older messages (onRefresh); the
 * owner ends the load with onRefreshComplete. Once the owner sets the state NOT_MORE (5) there is
 * nothing older to load, and the header turns into a link handled by the click-more listener.
 * Scrolling back to the bottom reports onDownRefresh; leaving the bottom reports onRefreshSize.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
    public interface OnRefreshListener {
        void onRefresh();

        void onDownRefresh();

        void onRefreshSize();
    }

    public static final int STATE_DONE = 0;
    public static final int STATE_REFRESHING = 1;
    public static final int STATE_NOT_MORE = 5;

    /** A pull of this many pixels at the top starts a load. */
    private static final int PULL_DISTANCE = 40;

    private final TextView m_Header;
    private OnRefreshListener m_Listener;
    private View.OnClickListener m_ClickMore;
    private int m_State = STATE_DONE;
    private float m_DownY = -1;
    private boolean m_AtBottom = true;

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_Header = new TextView(context);
        m_Header.setGravity(Gravity.CENTER);
        m_Header.setVisibility(View.GONE);
        m_Header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_State == STATE_NOT_MORE && m_ClickMore != null)
                    m_ClickMore.onClick(v);
            }
        });
        addHeaderView(m_Header, null, false);
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        m_Listener = listener;
    }

    public void SetClickMoreListener(View.OnClickListener listener) {
        m_ClickMore = listener;
    }

    public int GetState() {
        return m_State;
    }

    public void SetState(int state) {
        m_State = state;
        if (state == STATE_NOT_MORE) {
            m_Header.setText("查看更多消息");
            m_Header.setVisibility(View.VISIBLE);
        } else if (state == STATE_REFRESHING) {
            m_Header.setText("加载中…");
            m_Header.setVisibility(View.VISIBLE);
        } else {
            m_Header.setVisibility(View.GONE);
        }
    }

    /** Ends a load; noMore says that nothing older is left, which the owner then marks NOT_MORE. */
    public void onRefreshComplete(boolean noMore) {
        if (m_State == STATE_REFRESHING)
            SetState(STATE_DONE);
    }

    /** Starts a load unless one is running or nothing older is left. */
    void startRefresh() {
        if (m_State != STATE_DONE)
            return;
        SetState(STATE_REFRESHING);
        if (m_Listener != null)
            m_Listener.onRefresh();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                m_DownY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (m_DownY < 0 && getFirstVisiblePosition() == 0)
                    m_DownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (m_DownY >= 0 && ev.getY() - m_DownY > PULL_DISTANCE && getFirstVisiblePosition() == 0)
                    startRefresh();
                m_DownY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean atBottom = firstVisibleItem + visibleItemCount >= totalItemCount;
        if (atBottom == m_AtBottom || m_Listener == null) {
            m_AtBottom = atBottom;
            return;
        }
        m_AtBottom = atBottom;
        if (atBottom)
            m_Listener.onDownRefresh();
        else
            m_Listener.onRefreshSize();
    }
}
