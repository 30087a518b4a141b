/*
 * Holds the views of one download-task row and redraws them for three states: downloading, not
 * downloaded and downloaded. Each update method sets the action button's label, and
 * TaskItemAdapter's click handler reads that label to decide whether to pause, start or open. The
 * id and position fields tie the holder to the task it currently shows and are rewritten on every
 * bind.
 */
package cn.rennevex.webfiledownloader;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.rennevex.R;
import cn.rennevex.netdisk.view.NumberProgressBar;
import cn.rennevex.util.Util;

import com.liulishuo.filedownloader.model.FileDownloadStatus;

public class TaskItemViewHolder extends RecyclerView.ViewHolder {
    public TextView taskNameTv;
    public TextView taskStatusTv;
    public TextView taskTimeTv;
    public NumberProgressBar taskPb;
    public Button taskActionBtn;
    public View cellView;
    /**
     * Download id of the task this row shows, used as the key in TaskItemAdapter's holder map.
     */
    public int id;
    /**
     * Adapter position at the last bind, used to fetch the model from TasksManager.
     */
    public int position;

    public TaskItemViewHolder(View itemView) {
        super(itemView);
        assignViews();
    }

    private View findViewById(int id) {
        return itemView.findViewById(id);
    }

    public void update(int id, int position) {
        this.id = id;
        this.position = position;
    }

    /**
     * Sets a full bar and the Open label, which the click handler maps to viewing the file.
     */
    public void updateDownloaded() {
        taskPb.setProgress(100);
        taskStatusTv.setText(R.string.tasks_manager_status_completed);
        taskActionBtn.setText(R.string.download_open);
    }

    public void updateNotDownloaded(final int status, final long sofar, final long total) {
        // Both counts must be positive to show a percentage, e.g. 300 of 1200 bytes gives 0.25 and
        // progress 25.
        if (sofar > 0 && total > 0) {
            final float percent = sofar
                    / (float) total;
            taskPb.setMax(100);
            taskPb.setProgress((int) (percent * 100));
        } else {
            // With no usable counts the bar gets max 1 and progress 0, so it shows empty.
            taskPb.setMax(1);
            taskPb.setProgress(0);
        }
        switch (status) {
            case FileDownloadStatus.error:
                taskStatusTv.setText(R.string.tasks_manager_status_error);
                break;
            case FileDownloadStatus.paused:
                taskStatusTv.setText(R.string.tasks_manager_status_paused);
                break;
            default:
                taskStatusTv.setText(R.string.tasks_manager_status_not_downloaded);
                break;
        }
        // The Start label lets the click handler create and start a new task.
        taskActionBtn.setText(R.string.download_start);
    }

    public void updateDownloading(final int status, final long sofar, final long total) {
        // Example: 512 of 2048 bytes gives 0.25, drawn as progress 25 of 100.
        final float percent = sofar
                / (float) total;
        taskPb.setMax(100);
        taskPb.setProgress((int) (percent * 100));
        switch (status) {
            case FileDownloadStatus.pending:
                taskStatusTv.setText(R.string.tasks_manager_status_pending);
                break;
            case FileDownloadStatus.started:
                taskStatusTv.setText(R.string.tasks_manager_status_started);
                break;
            case FileDownloadStatus.connected:
                taskStatusTv.setText(R.string.tasks_manager_status_connected);
                break;
            default:
                // Progress and other states show the byte counts as formatted sizes, separated by
                // "/".
                taskStatusTv.setText(Util.GetSizeString(sofar) + "/" + Util.GetSizeString(total));
                break;
        }
        // The Pause label lets the click handler pause this id.
        taskActionBtn.setText(R.string.download_pause);
    }

    private void assignViews() {
        taskNameTv = (TextView) findViewById(R.id.task_name_tv);
        taskStatusTv = (TextView) findViewById(R.id.task_status_tv);
        taskTimeTv = (TextView) findViewById(R.id.task_time_tv);
        taskPb = (NumberProgressBar) findViewById(R.id.task_pb);
        taskActionBtn = (Button) findViewById(R.id.task_action_btn);
        // Also the long-press target; the adapter stores this holder as its tag.
        cellView = itemView.findViewById(R.id.ll_item_view);
    }
}
