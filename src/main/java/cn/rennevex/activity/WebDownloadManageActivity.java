/*
 * Shows the stored web file downloads as a list, with an empty-state view when there are none.
 * onCreate loads the saved files into the shared TasksManager, attaches a TaskItemAdapter to the
 * RecyclerView, and registers this activity with the manager through a WeakReference.
 * postNotifyDataChanged refreshes the adapter on the UI thread and switches between the list and
 * the empty view based on the manager's task count. onDestroy clears the adapter so refreshes
 * posted after that do nothing. The title bar's back and close buttons both finish the activity.
 */
package cn.rennevex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rennevex.BasicActivity;
import cn.rennevex.R;
import cn.rennevex.dao.WebFileDao;
import cn.rennevex.util.Util;
import cn.rennevex.webfiledownloader.TaskItemAdapter;
import cn.rennevex.webfiledownloader.TasksManager;

import java.lang.ref.WeakReference;

public class WebDownloadManageActivity extends BasicActivity implements View.OnClickListener {

    private Button mBtnGoBack;
    private Button mBtnClose;
    private TextView mTvTitleName;
    private ImageButton mMenuMoreButton;
    private RecyclerView mRecyclerView;
    /**
     * Cleared in onDestroy; postNotifyDataChanged treats null as "screen gone" and skips the
     * refresh.
     */
    private TaskItemAdapter adapter;
    /**
     * Shown instead of the RecyclerView whenever the manager reports zero tasks.
     */
    private View mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_download_manage);
        Util.setTempContext(this);

        View titleView = findViewById(R.id.title);
        mEmptyView = findViewById(R.id.no_record);

        mBtnGoBack = (Button) titleView.findViewById(R.id.button_title_goBack);
        mBtnGoBack.setVisibility(View.VISIBLE);
        mBtnGoBack.setOnClickListener(this);
        mBtnClose = (Button) titleView.findViewById(R.id.button_title_close);
        mBtnClose.setOnClickListener(this);

        //标题
        mTvTitleName = (TextView) titleView.findViewById(R.id.title_text);
        mTvTitleName.setText("下载文件管理");

        //更多按钮
        mMenuMoreButton = (ImageButton) titleView.findViewById(R.id.imageButton_title_right);
        mMenuMoreButton.setOnClickListener(this);
        // The image is cleared and a selector background is set, but the button is then hidden, so
        // it takes no space in the title bar.
        mMenuMoreButton.setImageDrawable(null);
        mMenuMoreButton.setBackground(getResources().getDrawable(R.drawable.mm_title_btn_more_selector));
        mMenuMoreButton.setVisibility(View.GONE);

        //download
        TasksManager.getImpl().setList(WebFileDao.getWebFiles());
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TaskItemAdapter(this);
        mRecyclerView.setAdapter(adapter);
        // The manager holds the activity only weakly, so the activity can still be collected after
        // it is destroyed.
        TasksManager.getImpl().onCreate(new WeakReference<>(this));
        // Picks the initial visibility; postNotifyDataChanged repeats the same choice after each
        // refresh.
        if(TasksManager.getImpl().getTaskCounts() == 0){
            mEmptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
        else{
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Can be called from any thread, because the work is posted with runOnUiThread. Nothing is
     * posted if the adapter is already null.
     */
    public void postNotifyDataChanged() {
        if(adapter != null) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the runnable because onDestroy may clear the adapter
                    // between posting and running.
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                        // For example, when the last task is removed the count becomes 0, so the
                        // empty view appears and the list is hidden.
                        if(TasksManager.getImpl().getTaskCounts() == 0){
                            if(mEmptyView != null){
                                mEmptyView.setVisibility(View.VISIBLE);
                            }
                            if(mRecyclerView != null){
                                mRecyclerView.setVisibility(View.GONE);
                            }
                        }
                        else{
                            if(mEmptyView != null){
                                mEmptyView.setVisibility(View.GONE);
                            }
                            if(mRecyclerView != null){
                                mRecyclerView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so that any refresh still queued finds a null adapter and
        // does nothing.
        adapter = null;
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_title_goBack) {
            if (mBtnClose.getVisibility() == View.GONE) {
                finish();
            } else {
                finish();
            }
        } else if (id == R.id.button_title_close) {
            finish();
        }
    }
}
