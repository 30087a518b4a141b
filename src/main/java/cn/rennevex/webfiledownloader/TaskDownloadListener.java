/*
 * Reacts to FileDownloader task callbacks by finding the list row's TaskItemViewHolder through
 * TaskItemAdapter's id-to-holder map and redrawing its progress bar, status text and action
 * button. Each progress-type callback returns early when no holder is bound to the task id, so a
 * download whose row is off screen keeps running without UI work. Error and pause drop the task
 * from TasksManager's running-task array. Completion always updates WebFileDao and FileDao first,
 * then marks the row downloaded, either at once or after an optional encryption step.
 */
package cn.rennevex.webfiledownloader;

import cn.rennevex.R;
import cn.rennevex.dao.FileDao;
import cn.rennevex.dao.WebFileDao;
import cn.rennevex.model.WebFile;
import cn.rennevex.util.FileUtility;
import cn.rennevex.util.Util;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

public class TaskDownloadListener extends FileDownloadListener {

    /**
     * Returns the single instance created lazily by the nested HolderClass.
     */
    public static TaskDownloadListener getImpl() {
        return HolderClass.INSTANCE;
    }

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        final TaskItemViewHolder holder = TaskItemAdapter.getHolder(task.getId());
        if (holder == null) {
            return;
        }

        // updateDownloading also sets the pending label, and the line after sets it again.
        holder.updateDownloading(FileDownloadStatus.pending, soFarBytes
                , totalBytes);
        holder.taskStatusTv.setText(R.string.tasks_manager_status_pending);
    }

    @Override
    protected void started(BaseDownloadTask task) {
        super.started(task);
        final TaskItemViewHolder holder = TaskItemAdapter.getHolder(task.getId());
        if (holder == null) {
            return;
        }

        // Only the label changes here; started carries no byte counts, so the progress bar keeps
        // its last value.
        holder.taskStatusTv.setText(R.string.tasks_manager_status_started);
    }

    @Override
    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes
            , int totalBytes) {
        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
        final TaskItemViewHolder holder = TaskItemAdapter.getHolder(task.getId());
        if (holder == null) {
            return;
        }

        holder.updateDownloading(FileDownloadStatus.connected, soFarBytes
                , totalBytes);
        holder.taskStatusTv.setText(R.string.tasks_manager_status_connected);
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        final TaskItemViewHolder holder = TaskItemAdapter.getHolder(task.getId());
        if (holder == null) {
            return;
        }

        holder.updateDownloading(FileDownloadStatus.progress, soFarBytes
                , totalBytes);
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        final TaskItemViewHolder holder = TaskItemAdapter.getHolder(task.getId());
        if (holder == null) {
            return;
        }

        // error receives no byte counts, so the task's own counters fill the bar; with zero counts
        // the bar shows empty.
        holder.updateNotDownloaded(FileDownloadStatus.error, task.getLargeFileSoFarBytes()
                , task.getLargeFileTotalBytes());
        // Removing the task from TasksManager means a later updateViewHolder for this id finds
        // nothing to tag until Start registers a new task.
        TasksManager.getImpl().removeTaskForViewHolder(task.getId());
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        final TaskItemViewHolder holder = TaskItemAdapter.getHolder(task.getId());
        if (holder == null) {
            return;
        }

        holder.updateNotDownloaded(FileDownloadStatus.paused, soFarBytes
                , totalBytes);
        holder.taskStatusTv.setText(R.string.tasks_manager_status_paused);
        TasksManager.getImpl().removeTaskForViewHolder(task.getId());
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        String fid = String.valueOf(task.getId());
        final String path = task.getPath();
        // The MD5 of the finished file, as a hex string, is stored both on the WebFile row and in
        // FileDao.
        String md5 = Util.ToHexString(Util.Md5OfFile(path));
        // Writes hash, URL, byte count and state 2 on the row keyed by the task id;
        // onBindViewHolder treats dbState 2 as downloaded.
        WebFileDao.updateWebFileWithFid(fid, md5, task.getUrl(),
                task.getSmallFileSoFarBytes(), 2);
        // The row is read back after the update only to get its file name for FileDao.
        WebFile webFile = WebFileDao.getWebFileWithFid(fid);
        WebFileDao.setStateWithFid(fid, 2);

        FileDao.setFileInfo(path, webFile.getFileName(), md5,
                Util.FileSize(path), 1, true);

        final TaskItemViewHolder holder = TaskItemAdapter.getHolder(task.getId());

        //文件加密
        if (!FileUtility.needEncrypt() || !FileUtility.needEncrypWithPath(path)) {
            // Reached when encryption is switched off or not wanted for this path, so the plain
            // file is the final result.
            if (holder != null) {
                holder.updateDownloaded();
            }
            return;
        }


        //文件加密
        FileUtility.encryptFile(path, new FileUtility.IEncryptedOrDecryptedCallback() {
            @Override
            public void encryptOrDecryptResult(boolean success) {
                // A failed encryption leaves the plain file in place and the row unchanged.
                if (!success) {
                    return;
                }
                // The plain file is removed once encrypted; onBindViewHolder also checks for the
                // encrypted name, so the row still counts as present.
                Util.DeleteFile(path);
                if (holder == null) {
                    return;
                }
                // The row update is posted via Util.runOnUiThread rather than made directly from
                // the encryption callback.
                Util.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.updateDownloaded();
                    }
                });
            }
        });
    }

    /**
     * Ignored: no view or data change.
     */
    @Override
    protected void warn(BaseDownloadTask task) {

    }

    private static final class HolderClass {
        private static final TaskDownloadListener INSTANCE = new TaskDownloadListener();
    }
}
