/*
 * Uploads a file, found by fileId through WpsUtil.getFilePathByFileId and named from
 * WebFileDownloaderTask's name cache, to params[2] as a hand-built multipart/form-data POST. Extra
 * form fields come from a JSON object in params[6]. Progress and results go to the page as
 * javascript: URLs through UiEventManager.WebViewLoadUrl, with the downloader's payload shape and
 * codes (0 success, 1 cancel, 3 error). Task bookkeeping uses WebFileDownloaderTask's shared
 * editFileTasks map, which the failure, cancel and completion paths clear. After a successful
 * upload the local file is deleted.
 */
package cn.rennevex.fileexplorer;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.KeyEvent;

import cn.rennevex.event.UiEventManager;
import cn.rennevex.util.QueuedDictionary;
import cn.rennevex.util.Util;
import cn.rennevex.util.WpsUtil;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 文件上传任务
 */
public class WebFileUploaderTask extends AsyncTask<String, Integer, String> {
    private ProgressDialog mDialog;
    /**
     * Lets the dialog's key listener cancel this task, since `this` inside the listener is the
     * listener.
     */
    private WebFileUploaderTask mInstance = this;
    private String mFileName;
    private String mFileSize;
    private String mFilePath;
    private String mCompeletCallBack;//任务完成回调地址
    private String mProcessCallBack;// 任务进度回调地址
    private JSONObject mUserWrite;// json key-value
    private String mFileId;
    private String mUploadServerUrl;

    //缓存文件打开参数
    private static QueuedDictionary<String, String[]> editFiles = new QueuedDictionary<String, String[]>();
    private static QueuedDictionary<String, String> editFileNames = new QueuedDictionary<String, String>();

    public static String[] getParamsByFileId(String fileId) {
        return editFiles.get(fileId);
    }

    public static String getFileNameByFileId(String fileId) {
        return editFileNames.get(fileId);
    }

    /**
     * 后台进行上传，上传完成 返回 "success" 上传失败 返回null
     * [0]fileid,[1]downloadUrl,[2]uploadServerUrl,[3]fileSize,
     * [4]processCallBack,[5]CompeletCallBack,[6]fileParms
     */

    @Override
    protected String doInBackground(String... params) {
        // params needs at least seven entries; params[1] is not read by this task.
        mFileId = params[0];
        mUploadServerUrl = params[2];
        mFileSize = params[3];
        mCompeletCallBack = params[5];// 任务完成回调地址
        mProcessCallBack = params[4];// 任务进度回调地址
        // The name comes from the downloader's cache. If no name is cached, the encode call in the
        // try receives null, URLEncoder throws, and the upload ends through the code-3 path.
        mFileName = WebFileDownloaderTask.getFileNameByFileId(mFileId);// 上传文件名
        mFilePath = WpsUtil.getFilePathByFileId(mFileId);
        String fileParms = params[6]; // 其他参数

        String lineEnd = "\r\n";
        String twoHyphens = "--";
        // The boundary must match the Content-Type header and every delimiter line. The body holds
        // the file part, then one part per JSON key, then the closing "--*****--".
        String boundary = "*****";
        int bytesRead;
        byte[] buffer;
        // 上传的文件
        FileInputStream fileInputStream = null;
        HttpURLConnection conn = null;
        DataOutputStream outputSteam = null;
        InputStream is = null;
        try {
            URL url = new URL(mUploadServerUrl);
            // Encoded once and used both in the fileName request header and in the part's
            // filename; for example, "a b.doc" becomes "a+b.doc".
            mFileName = encode(mFileName);
            conn = (HttpURLConnection) url.openConnection();
            int bufferSizeFixation = 5 * 1024;
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);//不允许使用缓存
            conn.setRequestMethod("POST");//请求方式
            // Request properties must be set before getOutputStream, which starts the request.
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            conn.setRequestProperty("fileName", mFileName);
            outputSteam = new DataOutputStream(conn.getOutputStream());
            outputSteam.writeBytes(twoHyphens + boundary + lineEnd);
            outputSteam
                    .writeBytes("Content-Disposition: form-data; name=\"file\";"
                            + "filename=\""
                            + mFileName + "\"" + lineEnd);
            outputSteam.writeBytes("Content-Type: " + "application/octet-stream" + lineEnd);
            outputSteam.writeBytes(lineEnd);
            // 把文件转换成流对象FileInputStream
            fileInputStream = new FileInputStream(mFilePath);
            // On a freshly opened FileInputStream, available() reports the bytes left to read, and
            // that figure is the total for percentages.
            long total = fileInputStream.available(); // 获取总大小
            int len = bufferSizeFixation;// 缓冲区大小
            buffer = new byte[len];          // 缓冲区大小定义为len 5k
            long complete = 0; // 已经完成数
            long lastPercentage = 0;
            while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                outputSteam.write(buffer, 0, bytesRead);
                complete += bytesRead;
                //打印上传进度
                if ((((double) complete / total - (double) lastPercentage / total) * 100 >= 2)
                        || lastPercentage == 0) {
                    lastPercentage = complete;
                    // 打印进度
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("fileId", mFileId);
                        obj.put("totalSize", total);
                        obj.put("completeSize", complete);
                        obj.put("isDownLoad", false);
                        String script = String.format("javascript:%s('%s')", mProcessCallBack, obj.toString());
                        UiEventManager.WebViewLoadUrl.Fire(script);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // 构造其他参数
            outputSteam.writeBytes(lineEnd);
            // Each JSON key becomes its own form field, with the key written as is and the value
            // URL-encoded. Empty or null fileParms adds no fields, and invalid JSON throws into
            // the catch.
            if (!TextUtils.isEmpty(fileParms)) {
                JSONObject jsObj = new JSONObject(fileParms);
                Iterator<String> iterKeys = jsObj.keys();
                String key; // 键
                while (iterKeys.hasNext()) {
                    key = "" + iterKeys.next();
                    outputSteam.writeBytes(twoHyphens + boundary + lineEnd);
                    outputSteam
                            .writeBytes("Content-Disposition: form-data; name=\""
                                    + key
                                    + "\""
                                    + lineEnd);
                    outputSteam.writeBytes(lineEnd);
                    outputSteam.writeBytes(encode(String.valueOf(jsObj.get(key))) + lineEnd);
                }
            }
            outputSteam.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            outputSteam.writeBytes(lineEnd);
            fileInputStream.close();
            outputSteam.flush();

            // 读取服务器返回内容
            is = conn.getInputStream();
            int ch;
            StringBuffer b = new StringBuffer();
            while ((ch = is.read()) != -1) {
                b.append((char) ch);
            }

            outputSteam.close();
            return "success";
        } catch (Exception e) {
            try {
                JSONObject jObj = new JSONObject();
                jObj.put("fileId", mFileId);
                jObj.put("code", 3);
                jObj.put("message", e.toString());

                String script = String.format("javascript:%s('%s')", mCompeletCallBack, jObj.toString());
                UiEventManager.WebViewLoadUrl.Fire(script);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // 从正在下载/上传 中删除该任务
            WebFileDownloaderTask.deleteFileTaskByFileId(mFileId);
        } finally {
            // Runs on both paths; closeQuietly skips nulls and ignores close errors, so it copes
            // with whatever was opened before a failure.
            closeQuietly(is);
            closeQuietly(fileInputStream);
            closeQuietly(outputSteam);
            if (conn != null) {
                conn.disconnect();
            }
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
        // Reached instead of onPostExecute after cancel(). It sends code 1, alerts the user and
        // unregisters the task.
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
        Util.Alert("上传任务已取消", "");
        //从正在下载/上传 中删除该任务
        WebFileDownloaderTask.deleteFileTaskByFileId(mFileId);
    }

    /**
     * 上传结束后通知页面，成功时删除缓存中的文件
     *
     * @param result {@link #doInBackground} 的返回值，失败为 null
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        //从正在下载/上传 中删除该任务
        WebFileDownloaderTask.deleteFileTaskByFileId(mFileId);
        // doInBackground returns only "success" or null, so an empty result means the code-3
        // callback was already sent.
        if (TextUtils.isEmpty(result)) {
            Util.Alert("文件上传失败！", "");
        } else {
            try {
                mUserWrite = new JSONObject();
                mUserWrite.put("fileId", mFileId);
                mUserWrite.put("code", 0);
                mUserWrite.put("message", "Upload Success");
                String script = String.format("javascript:%s('%s')", mCompeletCallBack, mUserWrite.toString());
                UiEventManager.WebViewLoadUrl.Fire(script);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 删除缓存中的文件
            Util.DeleteFile(mFilePath);
        }
    }

    /**
     * Shows at most one dialog. The back key cancels this task with interruption, and returning
     * false leaves the key to the dialog as well.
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
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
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
     * Clears mDialog directly as well, so it is null even before the dismiss listener runs.
     */
    private void closeProgressDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Closes c if it is non-null and swallows any exception, so one failing close does not stop
     * the others in the finally block.
     */
    private void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 对传递字符串进行utf-8编码
     */
    private String encode(String strValue) throws Exception {
        // Form-URL-encodes the value: spaces become "+" and non-ASCII characters become UTF-8 %XX
        // sequences. A null value throws, and callers catch that as a failed upload.
        return URLEncoder.encode(strValue, "UTF-8");
    }

}
