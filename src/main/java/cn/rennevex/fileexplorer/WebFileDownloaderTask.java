/*
 * Downloads a file with HTTP GET on a background thread, saves it under a fileId-based name in the
 * folder Util.GetEcmOnlineFilePath resolves, and reports to a web page by firing
 * "javascript:callback('json')" URLs through UiEventManager.WebViewLoadUrl. doInBackground takes
 * the file name from the Content-Disposition header or from the URL, caches the caller's
 * parameters and that name by fileId in static maps, then streams the body to disk while sending
 * progress callbacks. Completion callbacks carry code 0 from onPostExecute on success, 1 from
 * onCancelled and 3 from doInBackground on an IOException. The static editFileTasks map tracks one
 * task per fileId and is shared with WebFileUploaderTask. The success, failure and cancel paths
 * all remove the entry, and a downloaded file whose extension WpsUtil supports is opened at once.
 */
package cn.rennevex.fileexplorer;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;

import cn.rennevex.R;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.util.QueuedDictionary;
import cn.rennevex.util.Util;
import cn.rennevex.util.WpsUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 文件下载
 *
 */
public class WebFileDownloaderTask extends AsyncTask<String, Integer, String> {

    private ProgressDialog mDialog;
    /**
     * Set to this task in the constructor so the anonymous dialog listeners can cancel it, since
     * inside them `this` is the listener.
     */
    private WebFileDownloaderTask mInstance;
    private String mFileSize;
    private String mCompeletCallBack;// 任务完成回调地址
    private String mProcessCallBack;// 任务进度回调地址
    private JSONObject mUserWrite;// json key-value
    private String mFileId;
    private String mUploadServerUrl;
    /**
     * Parsed from params[7] in doInBackground.
     */
    private int mIsEdited;// 是否是编辑文件

    // 缓存文件打开参数
    private static QueuedDictionary<String, String[]> editFiles = new QueuedDictionary<String, String[]>();
    /**
     * Holds the name resolved by doInBackground for each fileId, next to editFiles with the full
     * parameter array. Both are written after an HTTP 200 but before the body is saved, so an
     * entry can exist for a download that later fails. WebFileUploaderTask reads this map to name
     * its upload.
     */
    private static QueuedDictionary<String, String> editFileNames = new QueuedDictionary<String, String>();
    /**
     * Running download and upload tasks by fileId. It is a ConcurrentHashMap because entries are
     * removed both from background threads (the error paths of both tasks) and from UI-thread
     * callbacks.
     */
    private static ConcurrentHashMap<String, AsyncTask> editFileTasks = new ConcurrentHashMap<String, AsyncTask>();

    public static String[] getParamsByFileId(String fileId) {
        return editFiles.get(fileId);
    }

    public static AsyncTask getFileTaskByFileId(String fileId) {
        return editFileTasks.get(fileId);
    }

    /**
     * The first task stored for a fileId wins; a later call with the same id leaves the existing
     * task in place.
     */
    public static void setFileTaskByFileId(String fileId, AsyncTask downloader) {
        if (!editFileTasks.containsKey(fileId)) {
            editFileTasks.put(fileId, downloader);
        }
    }

    /**
     * Removing an absent key does nothing, so the error, cancel and post-execute paths can all
     * call this for the same fileId.
     */
    public static void deleteFileTaskByFileId(String fileId) {
        if (editFileTasks.containsKey(fileId)) {
            editFileTasks.remove(fileId);
        }
    }

    public static boolean containFileTaskByFileId(String fileId) {
        return editFileTasks.containsKey(fileId);
    }

    public static String getFileNameByFileId(String fileId) {
        return editFileNames.get(fileId);
    }

    public WebFileDownloaderTask() {
        mInstance = WebFileDownloaderTask.this;
    }

    /**
     * Returns the text after "fileName=" in the URL-decoded Content-Disposition header, or null
     * when the header is missing or has no such key. URLDecoder also turns "+" into a space.
     */
    public static String getFileName(HttpURLConnection conn) {
        String path = "";
        try {
            String disposition = conn.getHeaderField("content-Disposition");
            if (disposition != null) {
                path = URLDecoder.decode(disposition, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The greedy leading ".*" makes the capture start after the last "fileName=" and run to
        // the end of the header, and the match is case-sensitive. For example,
        // attachment;fileName="a.doc" yields "a.doc" with its quotes, which doInBackground strips
        // later.
        String regex = ".*fileName=(.*)";
        Matcher matcher = Pattern.compile(regex).matcher(path);
        if (!matcher.find()) {
            return null;
        }
        path = matcher.group(1);
        return path;
    }

    /**
     * 后台进行下载，下载完成 返回 保存的文件名 下载失败 返回null
     *
     * @param params [0]fileId,[1]downloadUrl,[2]uploadServerUrl,[3]fileSize,[4]processCallBack,
     *               [5]CompeletCallBack,[6]其他参数,[7]isFileEdited
     */
    @Override
    protected String doInBackground(String... params) {
        // params needs at least eight entries. params[7] must parse as an integer; because it is
        // parsed before the try, a bad value does not reach the code-3 callback.
        mFileId = params[0];
        mUploadServerUrl = params[2];
        mFileSize = params[3];
        mCompeletCallBack = params[5];// 任务完成回调地址
        mProcessCallBack = params[4];// 任务进度回调地址
        mIsEdited = Integer.valueOf(params[7]);// 是否是编辑文件
        try {
            // 创建URL对象
            String filename = "";
            InputStream inputStream = null;
            String url = params[1];
            URL myURL = new URL(url);
            // 获取连接对象
            HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
            conn.setRequestMethod("GET");
            // 连接超时设置
            conn.setConnectTimeout(30000);
            // Only HTTP 200 goes on. Any other status becomes an IOException in the else branch
            // and is reported with code 3.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // 文件名称
                filename = getFileName(conn);
                // Fallback when the header gives no name: decode the URL with the charset named in
                // resources, then try its "filename" query parameter, then the text after the last
                // separator.
                if (TextUtils.isEmpty(filename)) {
                    try {
                        url = URLDecoder.decode(url,
                                Util.getContext().getResources().getString(R.string.webview_download_file_decode_charset_name));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    url = url.replaceAll(" ", "%20").replaceAll("\"", "%22");
                    Uri resource = Uri.parse(url);
                    filename = resource.getQueryParameter("filename");
                    if (TextUtils.isEmpty(filename)) {
                        // 从URL地址中截取文件名称
                        filename = url.substring(url.lastIndexOf(File.separatorChar) + 1);
                    }
                }
                // 去掉文件名两端的引号
                if (filename.startsWith("\"") && filename.endsWith("\"")) {
                    filename = filename.substring(1, filename.length() - 1);
                }
                // 文件保存以输入参数Fileid命名
                editFiles.put(params[0], params);
                editFileNames.put(params[0], filename);

                // The saved name is the fileId followed by what Util.GetFileExtension returns for
                // the resolved name, so the same fileId always maps to the same local file.
                // isPlainFileName then throws for anything containing a path separator.
                String tmpfilename = params[0] + Util.GetFileExtension(filename);
                if (!isPlainFileName(tmpfilename)) {
                    throw new IOException("Invalid file name");
                }
                String savefilename = Util.GetEcmOnlineFilePath(tmpfilename);
                // An earlier copy for this fileId is deleted so the new download replaces it.
                File delete_file = new File(savefilename);
                if (delete_file.exists()) {
                    delete_file.delete();
                }
                // 创建文件操作类
                Util.CreateFileDir(savefilename);
                // 获取输入流
                inputStream = conn.getInputStream();
                // 将文件写入存储卡
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 判断sdcard是否已挂载
                    FileOutputStream output = null;
                    try {
                        File file = new File(savefilename); // 定义目标文件
                        output = new FileOutputStream(file);
                        int len = -1;
                        // 把下载的数据保存到手机内存里
                        long total;
                        try {
                            // The total comes from the caller's params[3], not from the response,
                            // and every progress percentage is measured against it.
                            total = Long.parseLong(params[3]);
                        } catch (NumberFormatException e) {
                            throw new IOException("Invalid file size: " + params[3]);
                        }
                        byte[] buffer = new byte[1024 * 64];
                        // Holds the byte count at the last report, not a percentage.
                        long lastPercentage = 0;
                        long current = 0;
                        while ((len = inputStream.read(buffer)) != -1) {
                            output.write(buffer, 0, len);
                            current += len;
                            // A report fires on the first chunk, then whenever at least 3% of
                            // total has arrived since the last report. With total 10,000,000 and
                            // full 65,536-byte reads, reports come at 65,536 and next at 393,216,
                            // the first count at or above 365,536.
                            if ((((double) current / total - (double) lastPercentage
                                    / total) * 100 >= 3) || lastPercentage == 0) {
                                lastPercentage = current;
                                // 打印进度
                                try {
                                    mUserWrite = new JSONObject();
                                    mUserWrite.put("fileId", params[0]);
                                    mUserWrite.put("totalSize", total);
                                    mUserWrite.put("completeSize", current);
                                    mUserWrite.put("isDownLoad", true);
                                    // The JSON text is placed inside single quotes in the
                                    // javascript: URL. isDownLoad true tells the page this is a
                                    // download; the uploader sends false.
                                    String script = String.format("javascript:%s('%s')", mProcessCallBack,
                                            mUserWrite.toString());
                                    UiEventManager.WebViewLoadUrl.Fire(script);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } finally {
                        if (output != null) {
                            output.close();
                        }
                    }
                } else {
                    throw new IOException("External storage not mounted");
                }
                inputStream.close();
                // The bare saved name is returned, and onPostExecute maps it back to the full
                // path.
                return tmpfilename;

            } else {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
        } catch (IOException e) {
            // On an IOException the page gets code 3 with the exception text and the task is
            // unregistered. Then null is returned, so onPostExecute also shows the failure alert.
            e.printStackTrace();
            try {
                mUserWrite = new JSONObject();
                mUserWrite.put("fileId", mFileId);
                mUserWrite.put("code", 3);
                mUserWrite.put("message", e.toString());
                String script = String.format("javascript:%s('%s')", mCompeletCallBack, mUserWrite.toString());
                UiEventManager.WebViewLoadUrl.Fire(script);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // 从正在下载/上传 中删除该任务
            deleteFileTaskByFileId(mFileId);
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled(String s) {
        super.onCancelled(s);
    }

    /**
     * 任务被取消后通知页面，并移除该任务
     */
    @Override
    protected void onCancelled() {
        // AsyncTask runs this, through onCancelled(String), instead of onPostExecute after
        // cancel(). It sends code 1, alerts the user and unregisters the task.
        super.onCancelled();
        try {
            mUserWrite = new JSONObject();
            mUserWrite.put("fileId", mFileId);
            mUserWrite.put("code", 1);
            mUserWrite.put("message", "Cancel");
            String script = String.format("javascript:%s('%s')", mCompeletCallBack, mUserWrite.toString());
            UiEventManager.WebViewLoadUrl.Fire(script);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Util.Alert("下载任务已取消", "");
        // 从正在下载/上传 中删除该任务
        deleteFileTaskByFileId(mFileId);
    }

    /**
     * 下载结束后通知页面，WPS 支持的文件直接打开
     *
     * @param result {@link #doInBackground} 返回的文件名，失败为 null
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // 从正在下载/上传 中删除该任务
        deleteFileTaskByFileId(mFileId);
        // A null result means doInBackground already sent the code-3 callback, so only the alert
        // is shown here.
        if (result == null) {
            Util.Alert("文件下载失败！请稍后重试！", "");
        } else {
            try {
                mUserWrite = new JSONObject();
                mUserWrite.put("fileId", mFileId);
                mUserWrite.put("code", 0);
                mUserWrite.put("message", "Download Success");
                String script = String.format("javascript:%s('%s')", mCompeletCallBack, mUserWrite.toString());
                UiEventManager.WebViewLoadUrl.Fire(script);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The full path is rebuilt from the returned name. A file with a WPS-supported
            // extension is opened, with the same path passed for both arguments.
            String path = Util.GetEcmOnlineFilePath(result);
            if (WpsUtil.isWPSFile(Util.GetFileExtension(path))) {
                WpsUtil.openFile(path, path);
            }
        }
    }

    /**
     * True only for a non-empty single path component other than "." or "..". For example, "../x"
     * fails because File.getName gives "x", and "123.doc" passes.
     */
    private static boolean isPlainFileName(String name) {
        return !TextUtils.isEmpty(name) && new File(name).getName().equals(name)
                && !".".equals(name) && !"..".equals(name);
    }

    /**
     * Copies the stream to path in 2 KB reads when external storage is mounted, and otherwise does
     * nothing. I/O errors are printed and not rethrown.
     */
    private void writeToSDCard(String path, InputStream input) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            FileOutputStream fos = null;
            try {
                File file = new File(path);
                fos = new FileOutputStream(file);
                int len = -1;
                byte[] buf = new byte[2048];
                while ((len = input.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows at most one dialog at a time. The back key cancels the task with interruption, and
     * returning false leaves the key to the dialog. Dismissal clears mDialog so a later call
     * builds a new dialog.
     */
    private void showProgressDialog() {
        if (mDialog == null) {
            mDialog = new ProgressDialog(Util.getContext());
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDialog.setMessage("正在加载 ，请稍等...");
            mDialog.setIndeterminate(false);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setMax(100);
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mDialog = null;
                }
            });
            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        mInstance.cancel(true);
                    }
                    return false;
                }
            });
            mDialog.show();
        }
    }

    /**
     * Clears mDialog itself as well as through the dismiss listener, so the field is null even if
     * the listener has not yet run.
     */
    private void closeProgressDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
