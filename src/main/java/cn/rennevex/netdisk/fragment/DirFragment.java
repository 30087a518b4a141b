/*
 * Base fragment for folder lists that ties an adapter's checkbox changes to a bottom action menu,
 * the host activity's bottom navigation bar and a selection-state host, m_Main. Each instance is
 * in UiEventManager.dirFragment from onCreate to onDestroy, and received events are passed to
 * onUiRefreshNotify for subclasses. Nothing here assigns mAdapter or mBottomMenu, so subclasses
 * set them, and the check listener is attached in onViewCreated only if mAdapter already exists.
 * It also builds a pull-to-refresh layout whose header and footer forward gestures to an
 * IPullRefresh callback.
 */
package cn.rennevex.netdisk.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.rennevex.R;
import cn.rennevex.netdisk.adapter.DirAdapter;
import cn.rennevex.netdisk.event.EventArgs;
import cn.rennevex.netdisk.event.IEventListener;
import cn.rennevex.netdisk.event.ISelectionClient;
import cn.rennevex.netdisk.event.ISetSelectionState;
import cn.rennevex.netdisk.event.UiEventManager;
import cn.rennevex.netdisk.model.SelectionState;
import cn.rennevex.netdisk.util.AnimationUtil;
import cn.rennevex.netdisk.view.BottomMenu;
import cn.rennevex.netdisk.view.CustomProgressDialog;
import cn.rennevex.netdisk.view.SuperSwipeRefreshLayout;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

/**
 * 所有显示文件夹的Fragment的基类
 */

public class DirFragment extends BaseFragment implements IEventListener<EventArgs>, ISelectionClient {
    protected DirAdapter mAdapter;
    protected String mRoot, mDirId;
    protected BottomNavigationBar mBottomNavigationBar;
    protected BottomMenu mBottomMenu;
    protected ISetSelectionState m_Main;
    /**
     * Starts as Cancel; checkbox changes move it to Cancel, Partial or All, and selectNone sets
     * None.
     */
    protected SelectionState m_SelectionState = SelectionState.Cancel;
    /**
     * Mirrors the count last sent to m_Main; the checkbox path updates it only when m_Main is set.
     */
    protected int mSelectionCount = 0;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for dirFragment events; onDestroy removes it so the static delegate stops
        // holding this fragment.
        UiEventManager.dirFragment.add(this);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // mAdapter must be assigned before this runs, for example in onCreateView; otherwise no
        // check listener is installed and the bottom menu never reacts to checkboxes.
        if (mAdapter != null)
            mAdapter.setOnCheckChangedListener(new DirAdapter.ICheckChangedListener() {
                @Override
                public void onCheckChanged(int selectedDir, int selectedFile, boolean clickCheckBox) {
                    // Without a bottom menu the whole handler is skipped, including the state
                    // update and the setAdapterOnCheckChanged hook.
                    if (mBottomMenu == null) return;

                    // Folders and files count alike; for example 2 folders and 1 file give count
                    // 3.
                    int count = selectedDir + selectedFile;
                    // 没有任何文件被选中
                    if (count == 0) {
                        // Clearing the last checkmark hides the menu and brings the navigation bar
                        // back with its slide-up animation.
                        mBottomMenu.hideBottomMenu();
                        if (mBottomNavigationBar != null) {
                            mBottomNavigationBar.setVisibility(View.VISIBLE);
                            AnimationUtil.upBottomMenuView(mBottomNavigationBar);
                        }
                    }
                    // 有文件陈选中
                    else if (count == 1 && clickCheckBox) {
                        // 显示底部菜单
                        if (mBottomMenu.getVisibility() == View.GONE) {
                            // The menu appears only when the first item is picked through its
                            // checkbox; reaching count 1 any other way, or any higher count,
                            // leaves the menu as it is.
                            mBottomMenu.showBottomMenu();
                            if (mBottomNavigationBar != null)
                                mBottomNavigationBar.setVisibility(View.GONE);
                        }
                    }

                    // 更新mainAcitivity的选择状态
                    if (count == 0)
                        m_SelectionState = SelectionState.Cancel;
                    else if (count == mAdapter.getItemCount())
                        m_SelectionState = SelectionState.All;
                    else
                        m_SelectionState = SelectionState.Partial;
                    // The state was set above: 0 selected gives Cancel, as many as the adapter's
                    // items gives All, anything between gives Partial; for example 3 of 10 is
                    // Partial. The click flag is passed as the host's third argument.
                    if (m_Main != null) {
                        mSelectionCount = count;
                        m_Main.setSelectionState(m_SelectionState, mSelectionCount, clickCheckBox);
                    }

                    // Subclass hook, called after the host has been told.
                    setAdapterOnCheckChanged(selectedDir, selectedFile);
                }
            });
    }

    // 更多Fragment定制化命令

    /**
     * Adapter checkBox改变监听
     */
    protected void setAdapterOnCheckChanged(int selectedDir, int selectedFile) {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
         // Looks the navigation bar up in the host activity's layout; it stays null if the
         // activity has no such view, and each use below checks for that.
         mBottomNavigationBar = (BottomNavigationBar) getActivity().findViewById(R.id.bottom_navigation_bar);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UiEventManager.dirFragment.remove(this);
    }

    @Override
    public void EventReceived(Object sender, EventArgs arg) {
        // Every dirFragment event goes to onUiRefreshNotify, an empty hook that subclasses
        // override.
        onUiRefreshNotify(sender, arg);
    }

    protected void onUiRefreshNotify(Object sender, EventArgs arg) {
    }


    protected SuperSwipeRefreshLayout mPullRefresh;

    protected ProgressBar mHeaderProgressBar;

    protected TextView mHeaderTextView;

    protected ImageView mHeaderImageView;

    protected TextView mFooterTextView;

    protected ImageView mFooterImageView;

    protected ProgressBar mFooterProgressBar;

    /**
     * 初始化下拉刷新控件
     *
     * @param view
     * @param head
     * @param foot
     * @param callback
     * @return
     */
    public SuperSwipeRefreshLayout initPullRefreshView(View view, final boolean head, final boolean foot, final IPullRefresh callback) {
        // Needs a child with id swipe_refresh; if none is found this returns null and sets nothing
        // up, leaving the header and footer fields unset.
        mPullRefresh = (SuperSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        if (null == mPullRefresh) {
            return mPullRefresh;
        }

        // mPullRefresh must be assigned first because createHeaderView and createFooterView
        // inflate from its context; they also fill the header and footer fields the listeners
        // below use.
        mPullRefresh.setHeaderView(createHeaderView());
        mPullRefresh.setDefaultCircleProgressColor(Color.GREEN);
        mPullRefresh.setDefaultCircleShadowColor(Color.MAGENTA);
        mPullRefresh.setFooterView(createFooterView());
        mPullRefresh.setTargetScrollWithLayout(true);
        // head and foot choose which gestures get listeners; GroupsDiskFragment, for one, turns on
        // only the pull header.
        if (head) {
            mPullRefresh.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
                @Override
                public void onRefresh() {
                    // Switches the header to its busy look before calling back; ending the
                    // refreshing state is left to the callback.
                    mHeaderTextView.setText("正在刷新");
                    mHeaderImageView.setVisibility(View.GONE);
                    mHeaderProgressBar.setVisibility(View.VISIBLE);
    
                    if (callback != null) {
                        callback.onPullRefresh();
                    }
                }
    
                @Override
                public void onPullDistance(int distance) {
    
                }
    
                @Override
                public void onPullEnable(boolean enable) {
                    mHeaderProgressBar.setVisibility(View.GONE);
                    // enable is true once the pull is far enough to refresh on release; the arrow
                    // then turns 180 degrees.
                    mHeaderTextView.setText(enable ? "松开刷新" : "下拉刷新");
                    mHeaderImageView.setVisibility(View.VISIBLE);
                    mHeaderImageView.setRotation(enable ? 180 : 0);
                }
            });
        }
        
        if (foot){
            mPullRefresh.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    mFooterTextView.setText("正在加载...");
                    mFooterImageView.setVisibility(View.GONE);
                    mFooterProgressBar.setVisibility(View.VISIBLE);
    
                    if (callback != null) {
                        callback.onPushLoadMore();
                    }
                }
    
                @Override
                public void onPushDistance(int distance) {
    
                }
    
                @Override
                public void onPushEnable(boolean enable) {
                    // The footer arrow turns the other way from the header's: 0 degrees when
                    // release will load, 180 otherwise.
                    mFooterTextView.setText(enable ? "松开加载" : "上拉加载");
                    mFooterImageView.setVisibility(View.VISIBLE);
                    mFooterImageView.setRotation(enable ? 0 : 180);
                }
            });
        }
        return mPullRefresh;
    }

    private View createFooterView() {
        // Inflated with a null parent; the returned view is given to the refresh layout as its
        // footer.
        View footerView = LayoutInflater.from(mPullRefresh.getContext()).inflate(R.layout.layout_footer, null);
        mFooterProgressBar = footerView.findViewById(R.id.footer_pb_view);
        mFooterImageView = footerView.findViewById(R.id.footer_image_view);
        mFooterTextView = footerView.findViewById(R.id.footer_text_view);

        // Starts idle, with the arrow shown and progress hidden, until a push gesture changes
        // them.
        mFooterProgressBar.setVisibility(View.GONE);
        mFooterImageView.setVisibility(View.VISIBLE);
        mFooterImageView.setImageResource(R.drawable.disk_arrow_down);
        mFooterTextView.setText("上拉加载更多...");
        return footerView;
    }

    private View createHeaderView() {
        View headerView = LayoutInflater.from(mPullRefresh.getContext()).inflate(R.layout.layout_head, null);
        mHeaderProgressBar =  headerView.findViewById(R.id.pb_view);
        mHeaderTextView = headerView.findViewById(R.id.text_view);
        mHeaderTextView.setText("下拉刷新");
        mHeaderImageView = headerView.findViewById(R.id.image_view);
        mHeaderImageView.setVisibility(View.VISIBLE);
        mHeaderImageView.setImageResource(R.drawable.disk_arrow_down);

        mHeaderProgressBar.setVisibility(View.GONE);
        return headerView;
    }

    public interface IPullRefresh {
        void onPullRefresh();
        void onPushLoadMore();
    }

    protected CustomProgressDialog mProgressDialog;

//--------------多选功能相关实现区------------------
    /**
     * 全选时启用底部菜单功能,用户可根据业务需求增加不同的处理操作
     */
    @Override
    public void selectAll() {
        // Requires mAdapter, mBottomMenu and m_Main to be set, as none of them is null-checked
        // here, unlike m_Main in selectCancel.
        mAdapter.selectAll();
        // 显示底部菜单
        if (mBottomMenu.getVisibility() == View.GONE) {
            mBottomMenu.showBottomMenu();
            if (mBottomNavigationBar != null &&
                    mBottomNavigationBar.getVisibility() == View.VISIBLE)
                mBottomNavigationBar.setVisibility(View.GONE);
        }
        // The count becomes the adapter's item count, and the host gets the flag false, the value
        // the checkbox handler uses when no checkbox was clicked.
        m_SelectionState = SelectionState.All;
        mSelectionCount = mAdapter.getItemCount();
        m_Main.setSelectionState(m_SelectionState, mSelectionCount, false);
        // The hook gets the adapter's own folder and file selection sizes after selectAll.
        setAdapterOnCheckChanged(
                mAdapter.getSelectedDirs().size(),
                mAdapter.getSelectedFiles().size()
        );
    }

    /**
     * 用户可根据业务需求增加不同的操作逻辑
     */
    @Override
    public void selectNone() {
        // Same teardown as selectCancel, but it records None instead of Cancel and needs m_Main to
        // be set.
        mAdapter.selectNone();
        // 隐藏底部菜单
        if (mBottomMenu.getVisibility() == View.VISIBLE) {
            mBottomMenu.hideBottomMenu();
            if (mBottomNavigationBar != null &&
                    mBottomNavigationBar.getVisibility() == View.GONE) {
                mBottomNavigationBar.setVisibility(View.VISIBLE);
                AnimationUtil.upBottomMenuView(mBottomNavigationBar);
            }
        }
        m_SelectionState = SelectionState.None;
        mSelectionCount = 0;
        m_Main.setSelectionState(m_SelectionState, mSelectionCount, false);
    }

    @Override
    public void selectCancel() {
        mAdapter.selectNone();
        // 隐藏底部菜单
        if (mBottomMenu.getVisibility() == View.VISIBLE) {
            mBottomMenu.hideBottomMenu();
            if (mBottomNavigationBar != null &&
                    mBottomNavigationBar.getVisibility() == View.GONE) {
                mBottomNavigationBar.setVisibility(View.VISIBLE);
                AnimationUtil.upBottomMenuView(mBottomNavigationBar);
            }
        }
        // Cancel is also the state the checkbox handler records when the count drops to 0.
        m_SelectionState = SelectionState.Cancel;
        mSelectionCount = 0;
        if (m_Main != null)
            m_Main.setSelectionState(m_SelectionState, mSelectionCount, false);
    }

    @Override
    public void setMain(ISetSelectionState main) {
        m_Main = main;
    }

    @Override
    public SelectionState getSelectionState() {
        return m_SelectionState;
    }

    @Override
    public void setSelectionState(SelectionState state) {
        // Only stores the state; the menu, adapter and host are not updated.
        m_SelectionState = state;
    }

    @Override
    public int getSelectionCount() {
        return mSelectionCount;
    }

    /**
     * Does nothing here; subclasses override it.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {

    }
}
