/*
 * Singleton that owns the list of WebFile download models and the FileDownloader tasks started for
 * them. The constructor sets the library's default save root and loads the models from WebFileDao;
 * addTask then creates, starts and persists new downloads, and deleteTask removes them from both
 * the list and the database. Running tasks are kept in a SparseArray by id so a view holder can be
 * attached as a task tag. onCreate binds the download service and registers a connection listener
 * that refreshes the activity's list, and onDestroy removes that listener and clears the running
 * tasks.
 */
package cn.rennevex.webfiledownloader;

import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.rennevex.R;
import cn.rennevex.activity.WebDownloadManageActivity;
import cn.rennevex.dao.WebFileDao;
import cn.rennevex.model.WebFile;
import cn.rennevex.util.Util;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadConnectListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class TasksManager {
    /**
     * Models in display order; adapter positions index into this list.
     */
    private List<WebFile> modelList = new ArrayList<>();
    /**
     * Running tasks keyed by download id.
     */
    private SparseArray<BaseDownloadTask> taskSparseArray = new SparseArray<>();
    /**
     * Weak, so the manager does not keep the activity alive; callers must check get() for null.
     */
    private WeakReference<WebDownloadManageActivity> mActivityWeakReference;
    private FileDownloadConnectListener listener;

    private TasksManager() {
        // Setting the save root first means every later createPath result falls under the
        // web-browse file directory.
        FileDownloadUtils.setDefaultSaveRootPath(Util.GetWebBrowseFileDirPath());
        modelList = WebFileDao.getWebFiles();
    }

    public void addTaskForViewHolder(final BaseDownloadTask task) {
        taskSparseArray.put(task.getId(), task);
    }

    public BaseDownloadTask getTask(final int id) {
        return taskSparseArray.get(id);
    }

    public void removeTaskForViewHolder(final int id) {
        taskSparseArray.remove(id);
    }

    public void deleteTask(int fid, int position) {
        // Uses a list index, so later models shift down one position.
        modelList.remove(position);
        WebFileDao.deleteFileWithFid(String.valueOf(fid));
    }

    public void updateViewHolder(final int id, final TaskItemViewHolder holder) {
        final BaseDownloadTask task = taskSparseArray.get(id);
        if (task == null) {
            return;
        }

        // Holders are recycled, so checkCurrentHolder compares ids before trusting this tag.
        task.setTag(holder);
    }

    public void releaseTask() {
        taskSparseArray.clear();
    }

    /**
     * Starts a new task for every model in the list, saved to the default path from its URL with
     * up to three automatic retries.
     */
    public void startAllTasks() {
        for (int i = 0; i < modelList.size(); i++) {
            WebFile model = modelList.get(i);
            final BaseDownloadTask task = FileDownloader.getImpl().create(model.getUrl())
                    .setPath(TasksManager.getImpl().createPath(model.getUrl()))
                    .setCallbackProgressTimes(100)
                    .setAutoRetryTimes(3)
                    .setListener(new TaskDownloadListener());
            TasksManager.getImpl()
                    .addTaskForViewHolder(task);
            task.start();
        }
    }

    /**
     * The instance is built on first use of getImpl, which also loads the model list.
     */
    private static final class HolderClass {
        private static final TasksManager INSTANCE = new TasksManager();
    }

    public static TasksManager getImpl() {
        return HolderClass.INSTANCE;
    }

    private void registerServiceConnectionListener(final WeakReference<WebDownloadManageActivity> activityWeakReference) {
        // Any earlier listener is removed first so repeated registration does not leave two
        // listeners active.
        if (listener != null) {
            FileDownloader.getImpl().removeServiceConnectListener(listener);
        }

        // Connecting and disconnecting both refresh the list, so rows rebind with the new isReady
        // value.
        listener = new FileDownloadConnectListener() {

            @Override
            public void connected() {
                if (activityWeakReference != null
                        && activityWeakReference.get() != null) {
                    activityWeakReference.get().postNotifyDataChanged();
                }
            }

            @Override
            public void disconnected() {
                if (activityWeakReference != null
                        && activityWeakReference.get() != null) {
                    activityWeakReference.get().postNotifyDataChanged();
                }
            }
        };

        FileDownloader.getImpl().addServiceConnectListener(listener);
    }

    private void unregisterServiceConnectionListener() {
        FileDownloader.getImpl().removeServiceConnectListener(listener);
        listener = null;
    }

    public void onCreate(final WeakReference<WebDownloadManageActivity> activityWeakReference) {
        this.mActivityWeakReference = activityWeakReference;
        // The service is bound and the listener registered only when the service is not yet
        // connected.
        if (!FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().bindService();
            registerServiceConnectionListener(activityWeakReference);
        }
    }

    public void onDestroy() {
        unregisterServiceConnectionListener();
        releaseTask();
    }

    public boolean isReady() {
        return FileDownloader.getImpl().isServiceConnected();
    }

    /**
     * Returns null for an out-of-range position instead of throwing.
     */
    public WebFile get(int position) {
        try {
            return modelList.get(position);
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public void setList(List<WebFile> list) {
        modelList = list;
    }

    /**
     * Linear search comparing the id's decimal string against each model's fid.
     */
    public WebFile getById(int id) {
        for (WebFile model : modelList) {
            if (model.getFid().equals(String.valueOf(id))) {
                return model;
            }
        }
        return null;
    }

    public WebFile getByUrl(String url) {
        for (WebFile model : modelList) {
            if (model.getUrl().equals(url)) {
                return model;
            }
        }

        return null;
    }

    /**
     * Only the completed status counts; onBindViewHolder also checks the database state
     * separately.
     */
    public boolean isDownloaded(int status) {
        return status == FileDownloadStatus.completed;
    }

    public int getStatus(int id, String path) {
        return FileDownloader.getImpl().getStatus(id, path);
    }

    public long getTotal(int id) {
        return FileDownloader.getImpl().getTotal(id);
    }

    public long getSoFar(int id) {
        return FileDownloader.getImpl().getSoFar(id);
    }

    public int getTaskCounts() {
        return modelList.size();
    }

    public WeakReference<WebDownloadManageActivity> getActivityWeakReference() {
        return mActivityWeakReference;
    }

    /**
     * Downloads to the default save path derived from the URL.
     */
    public WebFile addNewTask(String url, String fileName) {
        return addTask(url, this.createPath(url), fileName);
    }

    public WebFile addTask(final String url, final String path, String fileName) {

        // Returns null when the URL or the path is empty.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            return null;
        }

        // The id depends on both URL and path, so the same URL saved to another path gets a
        // different id.
        final int id = FileDownloadUtils.generateId(url, path);

        // A model already in the list for this id is returned without starting anything.
        WebFile model = getById(id);
        if (null != model) {
            return model;
        }

        final BaseDownloadTask task = FileDownloader.getImpl().create(url)
                .setPath(path)
                .setCallbackProgressTimes(100)
                .setAutoRetryTimes(3)
                .setListener(new TaskDownloadListener());
        // The task is registered before start so callbacks and updateViewHolder can find it.
        TasksManager.getImpl()
                .addTaskForViewHolder(task);

        task.start();
        task.isForceReDownload();

        String name = "";
        // With no name given, it is derived from the URL: prefer a filename query parameter,
        // otherwise the text after the last slash.
        if (TextUtils.isEmpty(fileName)) {
            //获取文件名
            try {
                // The charset name comes from a string resource; if decoding fails, the raw URL is
                // used.
                name = URLDecoder.decode(url, Util.getContext().getString(R.string.webview_download_file_decode_charset_name));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                name = url;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                name = url;
            }
            // Spaces and double quotes are escaped so Uri.parse can read the query.
            name = name.replaceAll(" ", "%20");//空格转义
            name = name.replaceAll("\"", "%22");//引号转义
            Uri uri = Uri.parse(name);
            // Example: a URL ending in get?filename=x.zip yields x.zip.
            String packagingfilename = uri.getQueryParameter("filename");
            if (!TextUtils.isEmpty(packagingfilename)) {
                name = packagingfilename;
            } else {
                int last_ = name.lastIndexOf("/");
                name = name.substring(last_ + 1);
            }
        } else {
            name = fileName;
        }
        model = new WebFile();
        // fid and hash are both the task id as a string, which the adapter parses back to an int.
        model.setFid(String.valueOf(task.getId()));
        model.setHash(String.valueOf(task.getId()));
        model.setUrl(url);
        model.setFileName(name);
        model.setFileSize(task.getSmallFileTotalBytes());
        model.setFinishSize(task.getSmallFileSoFarBytes());
        model.setState(0);
        model.setTime(Util.NowDateTimeToLong());
        model.setPath(path);
        //文件数据库写入
        WebFileDao.addFileWithModel(model);
        // The model is stored in the database before it is appended to the list.
        modelList.add(model);
        return model;
    }

    /**
     * Returns null for an empty URL; otherwise returns the library's default file path for it
     * under the root set in the constructor.
     */
    public String createPath(final String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        return FileDownloadUtils.getDefaultSaveFilePath(url);
    }


    /**
     * Returns the task's tagged holder only while that holder still shows the same id, otherwise
     * null.
     */
    public TaskItemViewHolder checkCurrentHolder(final BaseDownloadTask task) {
        final TaskItemViewHolder tag = (TaskItemViewHolder) task.getTag();
        if (tag == null) {
            return null;
        }

        if (tag.id != task.getId()) {
            return null;
        }

        return tag;
    }

    public String decode(String encoderStr) throws Exception {
        String result = URLDecoder.decode(encoderStr, "gb2312");
        // The gb2312 result is kept if re-encoding and decoding it with gb2312 gives the same
        // string; otherwise the input is decoded again as UTF-8.
        if (result.equals(new String(result.getBytes("gb2312"), "gb2312"))) {
            return result;
        }

        return URLDecoder.decode(encoderStr, "utf-8");
    }
}
