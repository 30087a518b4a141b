/*
 * Binds the web-download task list to RecyclerView rows and handles their button and long-press
 * actions. Models come from TasksManager by position, and each bound holder is registered in a
 * static map keyed by download id so TaskDownloadListener can reach the row that shows a running
 * task. The action button's current label, set by TaskItemViewHolder, chooses among pause, start,
 * delete and open. Row state is worked out in onBindViewHolder from the FileDownloader service
 * status, files on disk and the WebFile state stored in WebFileDao.
 */
package cn.rennevex.webfiledownloader;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.rennevex.R;
import cn.rennevex.activity.WebDownloadManageActivity;
import cn.rennevex.adapter.DialogAdapter;
import cn.rennevex.dao.FileDao;
import cn.rennevex.dao.WebFileDao;
import cn.rennevex.model.WebFile;
import cn.rennevex.util.FileUtility;
import cn.rennevex.util.Util;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import im.MediaType;

public class TaskItemAdapter extends RecyclerView.Adapter<TaskItemViewHolder> {
    // download id -> view holder
    private static ConcurrentHashMap<Integer, TaskItemViewHolder> mMap = new ConcurrentHashMap<>();
    /**
     * Context used to build the long-press dialog.
     */
    private final Context mContext;

    public TaskItemAdapter(Context context) {
        mContext = context;
    }

    /**
     * Putting a holder replaces any holder registered earlier for the same id, and drops the
     * holder's entry under the id it showed before.
     */
    public static void setHolder(int key, TaskItemViewHolder taskHolder) {
        // Example: a holder recycled from id 7 to id 9 loses its 7 entry, so getHolder(7) then
        // returns null and the listener skips view updates for 7.
        mMap.values().remove(taskHolder);
        mMap.put(key, taskHolder);
    }

    /**
     * Returns null when no row currently shows this id.
     */
    public static TaskItemViewHolder getHolder(int key) {
        return mMap.get(key);
    }

    @Override
    public TaskItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final TaskItemViewHolder holder = new TaskItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_tasks_manager, parent, false));
        holder.taskActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is chosen by the button's visible text, so the labels set in
                // TaskItemViewHolder decide which branch runs.
                CharSequence txt = ((TextView) v).getText();

                if (txt.equals(v.getResources().getString(R.string.download_pause))) {
                    // to pause
                    FileDownloader.getImpl().pause(holder.id);
                } else if (txt.equals(v.getResources().getString(R.string.download_start))) {
                    // to start
                    final WebFile model = TasksManager.getImpl().get(holder.position);
                    // The new task uses the model's path, which onBindViewHolder has already set
                    // to createPath(url).
                    final BaseDownloadTask task = FileDownloader.getImpl().create(model.getUrl())
                            .setPath(model.getPath())
                            .setCallbackProgressTimes(100)
                            .setListener(new TaskDownloadListener());

                    // The task is registered before updateViewHolder so that call finds it and
                    // tags it with this holder, and both happen before start.
                    TasksManager.getImpl()
                            .addTaskForViewHolder(task);
                    TasksManager.getImpl()
                            .updateViewHolder(holder.id, holder);
                    task.start();
                } else if (txt.equals(v.getResources().getString(R.string.download_delete))) {
                    // The stored hash is the key used to ask FileDao for the saved file's path.
                    String fid = WebFileDao.getWebFileWithFid(String.valueOf(holder.id)).getHash();
                    String path = FileDao.getPath(fid);
                    // A recorded path goes through FileUtility; otherwise only the file at the
                    // model's path is deleted.
                    if (!TextUtils.isEmpty(path)) {
                        FileUtility.removeItemAtPath(path);
                    } else {
                        WebFile wf = TasksManager.getImpl().get(holder.position);
                        String modelPath = wf.getPath();
                        File file = new File(modelPath);
                        file.delete();
                    }

                    // The URL is read from the list before deleteTask below, because removing that
                    // position shifts later items down.
                    FileDownloader.getImpl().clear(holder.id,
                            TasksManager.getImpl().createPath(TasksManager.getImpl().get(holder.position).getUrl()));
                    TasksManager.getImpl().removeTaskForViewHolder(holder.id);
                    // Removes both the in-memory model and its WebFileDao row.
                    TasksManager.getImpl().deleteTask(holder.id, holder.position);
                    // The activity reference is weak; this is called through it to refresh the
                    // list.
                    TasksManager.getImpl().getActivityWeakReference().get().postNotifyDataChanged();
                } else if (txt.equals(v.getResources().getString(R.string.download_open))) {
                    String fileName = holder.taskNameTv.getText().toString();
                    WebFile model = WebFileDao.getWebFileWithFid(String.valueOf(holder.id));
                    String path = model.getPath();
                    // Rows without a stored path fall back to the default save path built from the
                    // URL.
                    if (TextUtils.isEmpty(path)) {
                        path = TasksManager.getImpl().createPath(model.getUrl());
                    }
                    // The extension of the displayed name picks the media type passed to
                    // Util.ViewFile.
                    String subName = Util.GetFileExtension(fileName);
                    MediaType type = Util.GetMediaTypeByExtension(subName);
                    Util.ViewFile(path, fileName, type, subName, Util.GetWebBrowseFileDirPath());
                }
            }
        });

        holder.cellView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The tag is set in onBindViewHolder; returning false leaves the long press
                // unconsumed when no holder is attached.
                if (v.getTag() == null) {
                    return false;
                }
                TaskItemViewHolder holder = (TaskItemViewHolder) v.getTag();
                defaultLongClick(holder);
                return true;
            }
        });

        return holder;
    }

    private void defaultLongClick(final TaskItemViewHolder holder) {

        // Builds a one-item menu dialog; picking the item deletes the task the same way as the
        // delete button.
        final Dialog dia = new Dialog(mContext, R.style.dialog_no_title);
        final View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_message_cellview, null);
        ListView lv = (ListView) dialogView.findViewById(R.id.lv_message_celview);
        dia.setCanceledOnTouchOutside(true);
        dia.setContentView(dialogView);
        final List<String> menu = new ArrayList<>();
        menu.add("删除");

        lv.setAdapter(new DialogAdapter(mContext, menu));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String string = menu.get(i);
                switch (string) {
                    case "删除":
                        WebFile webFile = WebFileDao.getWebFileWithFid(String.valueOf(holder.id));
                        String fid = webFile.getHash();
                        String path = FileDao.getPath(fid);
                        if (!TextUtils.isEmpty(path)) {
                            FileUtility.removeItemAtPath(path);
                        } else {
                            WebFile model = TasksManager.getImpl().get(holder.position);
                            String modelPath = model.getPath();
                            File file = new File(modelPath);
                            file.delete();
                        }

                        FileDownloader.getImpl().clear(holder.id, TasksManager.getImpl().createPath(TasksManager.getImpl().get(holder.position).getUrl()));
                        TasksManager.getImpl().removeTaskForViewHolder(holder.id);
                        TasksManager.getImpl().deleteTask(holder.id, holder.position);

                        // webFile was read before deleteTask removed its row, so its path is still
                        // known here for locating FileDownloader's temp file.
                        final String tempPath = FileDownloadUtils.getTempPath(webFile.getPath());
                        File tempFile = new File(tempPath);
                        tempFile.delete();

                        TasksManager.getImpl().getActivityWeakReference().get().postNotifyDataChanged();
                        break;
                }
                // The dialog closes after any item is picked.
                dia.dismiss();
            }
        });

        dia.show();
    }

    @Override
    public void onBindViewHolder(final TaskItemViewHolder holder, int position) {
        final WebFile model = TasksManager.getImpl().get(position);
        // Each bind overwrites the model's path with the default save path derived from its URL.
        model.setPath(TasksManager.getImpl().createPath(model.getUrl()));

        // fid is the decimal string of the download id, so it also works as the int key shared
        // with the listener.
        TaskItemAdapter.setHolder(Integer.parseInt(model.getFid()), holder);
        holder.update(Integer.parseInt(model.getFid()), position);
        holder.cellView.setTag(holder);
        holder.taskActionBtn.setTag(holder);
        holder.taskNameTv.setText(model.getFileName());
        holder.taskTimeTv.setText(Util.ShowDate(new Date(model.getTime())));
        // Links a running task to this holder through its tag; nothing happens when no task is
        // registered for the id.
        TasksManager.getImpl().updateViewHolder(holder.id, holder);
        holder.taskActionBtn.setEnabled(true);

        // Until the FileDownloader service connects, status is unknown, so the row is blanked and
        // its button disabled; the connect listener in TasksManager triggers a rebind.
        if (TasksManager.getImpl().isReady()) {
            int dbState = WebFileDao.getWebFileWithFid(model.getFid()).getState();

            final int status = TasksManager.getImpl().getStatus(Integer.parseInt(model.getFid()), model.getPath());

            // The checks run in order: active start-up states first; then no final, temp or
            // encrypted file means not downloaded at 0/0; then completed status or dbState 2 means
            // downloaded; then progress; anything else shows not downloaded with the service's
            // counts.
            if (status == FileDownloadStatus.pending || status == FileDownloadStatus.started ||
                    status == FileDownloadStatus.connected) {
                // start task, but file not created yet
                holder.updateDownloading(status, TasksManager.getImpl().getSoFar(Integer.parseInt(model.getFid())),
                        TasksManager.getImpl().getTotal(Integer.parseInt(model.getFid())));
            } else if (!new File(model.getPath()).exists() &&
                    !new File(FileDownloadUtils.getTempPath(model.getPath())).exists() &&
                    !FileUtility.fileExistAtPath((FileUtility.addEncryptExtension(model.getPath())))) {
                //execute if task has not been start
                holder.updateNotDownloaded(status, 0, 0);
            } else if (TasksManager.getImpl().isDownloaded(status) || dbState == 2) {
                // already downloaded or already recorde in database
                holder.updateDownloaded();
            } else if (status == FileDownloadStatus.progress) {
                // downloading
                holder.updateDownloading(status, TasksManager.getImpl().getSoFar(Integer.parseInt(model.getFid())),
                        TasksManager.getImpl().getTotal(Integer.parseInt(model.getFid())));
            } else {
                // not start
                holder.updateNotDownloaded(status, TasksManager.getImpl().getSoFar(Integer.parseInt(model.getFid())),
                        TasksManager.getImpl().getTotal(Integer.parseInt(model.getFid())));
            }
        } else {
            // Empty status text while the service is not connected.
            holder.taskStatusTv.setText("");
            holder.taskActionBtn.setEnabled(false);
        }

    }

    @Override
    public int getItemCount() {
        // The row count follows TasksManager's model list.
        return TasksManager.getImpl().getTaskCounts();
    }
}
