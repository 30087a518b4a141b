/*
 * Links the app with an external office app and its shareplay library. openFile launches the
 * office package configured in ServerConfig on a local file. saveFile handles the saved copy by
 * its directory: online-edit files are re-uploaded, tempwebfiles files replace their WebFile
 * record's file, and others are copied into the document folder under their MD5. ShowSharePlay and
 * JoinSharePlay start or join a shareplay session; the starter and its callbacks are kept in
 * static fields between calls. uploadFile posts a file as multipart form data and reports to a web
 * page through javascript: URLs fired on UiEventManager.WebViewLoadUrl.
 */
package cn.rennevex.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import cn.rennevex.R;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.FileDao;
import cn.rennevex.dao.WebFileDao;
import cn.rennevex.event.EventArgs;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.fileexplorer.WebFileDownloaderTask;
import cn.rennevex.fileexplorer.WebFileUploaderTask;
import cn.rennevex.model.WebFile;
import cn.rennevex.view.MessageView;
import cn.wps.moffice.shareplay.IShareplayStarter;
import cn.wps.moffice.shareplay.exception.ShareplayException;
import cn.wps.moffice.shareplay.impl.SharePlayStarter;
import cn.wps.moffice.shareplay.impl.ShareplayJoiner;

import im.SharePlayInfo;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class WpsUtil {
    /**
     * Temp copy most recently handed to the shareplay starter; it is passed back in OnPlayResult.
     */
    private static String m_LastSharePlayFile;

    /**
     * Maps an online-edit file id (its file name) to the local path that saveFile recorded, for
     * later lookup by getFilePathByFileId.
     */
    private static QueuedDictionary<String, String> onlineEditFilePaths = new QueuedDictionary<>();

    public static String getFilePathByFileId(String fileId) {
        return onlineEditFilePaths.get(fileId);
    }

    public static void openFile(final String path, final String savePath) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Option bundle read by the target app. SavePath goes through String.format, so a null
        // savePath becomes the text "null".
        bundle.putString("OpenMode",
                "Normal");
        bundle.putString("UserName", ClientConfigDao.LastLogonContactName.get());
        bundle.putBoolean("SendSaveBroad", true);
        bundle.putBoolean("SendCloseBroad", true);

        bundle.putBoolean("EnterReviseMode", true);
        bundle.putBoolean("RevisionNoMarkup", true);

        bundle.putString("ThirdPackage", "cn.rennevex");
        bundle.putString("SavePath",
                String.format("%s", savePath));

        bundle.putBoolean("ClearTrace", true);
        // ClearFile follows FileUtility.needEncrypt().
        if (FileUtility.needEncrypt()) {
            bundle.putBoolean("ClearFile", true);
        } else {
            bundle.putBoolean("ClearFile", false);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // Must equal "true" exactly; any other value, including "True", selects the personal
        // package and class.
        if (ServerConfig.WpsEnterprise.get().equals("true")) {
            intent.setClassName(ServerConfig.WpsEnterprisePack.get(),
                    ServerConfig.WpsEnterpriseClass.get());
        } else {
            intent.setClassName(ServerConfig.WpsPersonalPack.get(),
                    ServerConfig.WpsPersonalClass.get());
        }
        Uri uri;
        File file = new File(path);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(Util.getContext(), "cn.rennevex.fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }

        intent.setData(uri);
        intent.putExtras(bundle);
        try {
            Util.getActiveActivity().startActivity(intent);
            // Temp-directory files are deleted 15500 ms after launch on a Timer thread. Files
            // outside the temp directory are kept.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    if (FileUtility.isTempDire(path)) {
                        deleteTempFile(path);
                    }
                }
            }, 15500);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            if (FileUtility.isTempDire(path)) {
                deleteTempFile(path);
            }
            String format = String.format(Util.getContext().getResources().
                    getString(R.string.app_third_wps_open_error), ClientConfigDao.getOfficeViewName());
            Util.Alert(format, "");
        }
    }

    public static void saveFile(String sourcePKey) {
        // Online-edit files are identified by the ecm_online_files path segment. The upload reuses
        // the parameters the download task stored for this file id, and the uploader is registered
        // under the same id.
        if (sourcePKey.contains(File.separator + "ecm_online_files")) {
            String fileId = Util.FileName(sourcePKey);

            onlineEditFilePaths.put(fileId, sourcePKey);
            String[] params = WebFileDownloaderTask.getParamsByFileId(fileId);
            WebFileUploaderTask webFileUploaderTask = new WebFileUploaderTask();
            webFileUploaderTask.execute(params);
            WebFileDownloaderTask.setFileTaskByFileId(fileId, webFileUploaderTask);
            return;
        }
        final String targetPKey;
        // The MD5 of the file's content, in hex, is the default target name in the document
        // directory, so identical content maps to the same name.
        String md5 = Util.ToHexString(Util.Md5OfFile(sourcePKey));
        String targetName = md5;
        String targetDire = Util.GetMyDocumentDirPath();
        // A tempwebfiles file with a matching WebFile record replaces that record's file and its
        // encrypted-extension copy, and is saved under the record's name in the web-browse
        // directory. Without a record it falls back to the MD5 name.
        if (sourcePKey.contains(File.separator + "tempwebfiles")) {
            String fid = FileUtility.FileName(sourcePKey);
            WebFile webFileWithName = WebFileDao.getWebFileWithName(fid);
            if (webFileWithName != null) {
                String newPKey = webFileWithName.getPath();
                if (FileUtility.fileExistAtPath(newPKey)) {
                    Util.DeleteFile(newPKey);
                }

                String temPKey = FileUtility.addEncryptExtension(newPKey);
                if (FileUtility.fileExistAtPath(temPKey)) {
                    Util.DeleteFile(temPKey);
                }

                targetDire = Util.GetWebBrowseFileDirPath();
                targetName = FileUtility.FileName(newPKey);
            }
        }
        // For example, directory "/x/docs" and name "a.docx" give "/x/docs/a.docx".
        targetPKey = String.format("%s/%s", targetDire, targetName);
        FileUtility.copyItemAtPath(sourcePKey, targetPKey, Util.lastPathComponent(sourcePKey), md5,
                true, new FileUtility.ICopyFileResultCallback() {
                    @Override
                    public void copyResult(boolean copyResult) {
                        // If the copy fails, no state or event is updated.
                        if (!copyResult) {
                            return;
                        }
                        // The target directory shows which branch was taken. The record is found
                        // again by the source file name and set to state 2. Otherwise the document
                        // list is refreshed and the open MessageView is told the saved path.
                        if (targetPKey.contains(File.separator + "webbrowse_files")) {
                            String fid = FileUtility.FileName(sourcePKey);
                            WebFile webFile = WebFileDao.getWebFileWithName(fid);
                            if (webFile != null) {
                                WebFileDao.setStateWithFid(webFile.getFid(), 2);
                            }
                        } else {
                            UiEventManager.MyDocument.Fire(EventArgs.Empty);
                            MessageView view = MessageView.CurrentView();
                            if (view != null) {
                                view.SaveDocumentPath = targetPKey;
                                view.IsSaveDocument = true;
                            }
                        }
                    }
                });
    }

    public static void deleteTempFile(String path) {
        Util.DeleteFile(path);
    }

    /**
     * Accepts "docx" or ".docx", lowercased. Any input that already contains a dot is used whole,
     * so "a.docx" does not match.
     */
    public static boolean isWPSFile(String extension) {
        if (extension == null || extension.equals("")) {
            return false;
        }
        String ext;
        if (extension.contains(".")) {
            ext = extension;
        } else if (!extension.equals("")) {
            ext = "." + extension;
        } else {
            ext = extension;
        }
        ext = ext.toLowerCase();

        // Builds "|e1|e2|…|.xml|.htm|.html|" and looks for "|ext|". The delimiters stop ".doc"
        // from matching inside ".docx", and the appended tail closes the last resource entry.
        StringBuffer sb = new StringBuffer();

        String[] fileDocArray = Util.
                getContext().getResources().getStringArray(R.array.file_doc_extensions);
        String[] fileExcelArray = Util.
                getContext().getResources().getStringArray(R.array.file_excel_extensions);
        String[] filePPTArray = Util.
                getContext().getResources().getStringArray(R.array.file_ppt_extensions);
        String[] fileTxtArray = Util.
                getContext().getResources().getStringArray(R.array.file_txt_extensions);
        String[] filePdfArray = Util.
                getContext().getResources().getStringArray(R.array.file_pdf_extensions);

        BuildExtensionSource(sb, fileDocArray);
        BuildExtensionSource(sb, fileExcelArray);
        BuildExtensionSource(sb, filePPTArray);
        BuildExtensionSource(sb, filePdfArray);
        BuildExtensionSource(sb, fileTxtArray);

        return sb.append("|.xml|.htm|.html|").
                toString().contains("|" + ext + "|");
    }

    private static void BuildExtensionSource(StringBuffer sb, String[] array) {
        for (String str : array) {
            sb.append("|").append(str);
        }
    }

    /**
     * Exact, case-sensitive comparison that requires the leading dot; ".PPT" returns false.
     */
    public static boolean isWpsPlayExtension(String extension) {
        return extension.equals(".ppt") ||
                extension.equals(".pptx") ||
                extension.equals(".dps") ||
                extension.equals(".dpt") ||
                extension.equals(".pot") ||
                extension.equals(".pps");
    }

    /**
     * The temp copy arrives asynchronously. Only the latest viewCallback is kept, so a second call
     * before a connection code arrives replaces the first.
     */
    public static void ShowSharePlay(String filePath, SharePlayCallback viewCallback) {
        FileUtility.getTempFile(filePath, FileDao.getFileNameWithPath(filePath), new FileUtility.ITempFilePathCallback() {
            @Override
            public void onTempFile(String tempPath) {
                m_LastSharePlayFile = tempPath;
                m_SharePlayCallback = viewCallback;
                if (m_Callback == null) {
                    // Created once and reused across sessions. Its access code and server fields
                    // keep the last onReceive values until the next one.
                    m_Callback = new IShareplayStarter.ReceiverCallback() {
                        String m_AccessCode;

                        String m_Server;

                        @Override
                        public void onReceive(String accessCode, String server) {
                            m_AccessCode = accessCode;
                            m_Server = server;
                        }

                        @Override
                        public void onReceiveConnCode(int connCode) {
                            if (m_SharePlayCallback != null) {
                                m_SharePlayCallback.OnPlayResult(connCode, m_Server, m_AccessCode, m_LastSharePlayFile);
                            }
                            m_SharePlayCallback = null;
                            m_SharePlayStarter.dispose();
                            m_SharePlayStarter = null;
                        }
                    };
                }

                if (m_SharePlayStarter == null) {
                    m_SharePlayStarter = new SharePlayStarter(Util.getContext(), m_Callback);
                }
                try {
                    // With the internal option on, the current service IP is passed as the server;
                    // otherwise null is passed.
                    if (ClientConfigDao.WpsSharePlayUseInternal.get()) {
                        m_SharePlayStarter.startShareplay(tempPath, ClientConfigDao.getCurrentServiceIp());
                    } else {
                        m_SharePlayStarter.startShareplay(tempPath, null);
                    }

                } catch (ShareplayException e) {
                    e.printStackTrace();
                    Util.Alert("启动共享播放失败，请安装正确的WPS版本", "系统提示");
                }
            }
        });
    }

    private static SharePlayStarter m_SharePlayStarter;

    private static SharePlayCallback m_SharePlayCallback;

    /**
     * A new joiner is created per call. A non-empty server in the info selects the current service
     * IP, not the info's own value; otherwise null is passed.
     */
    public static void JoinSharePlay(SharePlayInfo sharePlayInfo) {
        ShareplayJoiner shareplayJoiner = new ShareplayJoiner(Util.getContext());
        try {
            if (sharePlayInfo.server != null && sharePlayInfo.server.length() > 0) {
                shareplayJoiner.joinShareplay(sharePlayInfo.accessCode, ClientConfigDao.getCurrentServiceIp());
            } else {
                shareplayJoiner.joinShareplay(sharePlayInfo.accessCode, null);
            }
        } catch (ShareplayException e) {
            e.printStackTrace();
            Util.Alert("加入共享播放失败，请安装正确的WPS版本", "系统提示");
        }
    }

    private static IShareplayStarter.ReceiverCallback m_Callback;

    public interface SharePlayCallback {
        void OnPlayResult(int connCode, String server, String accessCode, String filePath);
    }

    private static void uploadFile(final String[] params, String uploadFilePath, final String fileName) {
        HttpURLConnection con = null;
        DataOutputStream dos = null;

        // Indexes used: 0 is the file id, 2 the upload URL, 4 the progress callback name and 5 the
        // result callback name.
        String fileId = params[0];
        String uploadUrl = params[2];
        String authorization = params[3];
        String successCallback = params[5];
        String progressCallback = params[4];

        String end = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";
        try {
            URL connectUrl = new URL(uploadUrl);
            String encodeFileName = fileName;
            try {
                // The name is sent URL-encoded in both the header and the part's filename. If
                // encoding fails, the raw name is kept and a dialog is shown.
                encodeFileName = URLEncoder.encode(fileName, "utf-8");
            } catch (UnsupportedEncodingException e) {
                showDialog(e + "");
                e.printStackTrace();
            }
            con = (HttpURLConnection) connectUrl.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            con.setRequestProperty("fileName", encodeFileName);
            dos = new DataOutputStream(con.getOutputStream());
            // Hand-built multipart body with boundary "*****": opening boundary, disposition line,
            // blank line, file bytes, CRLF, then the closing boundary followed by "--".
            dos.writeBytes(twoHyphens + boundary + end);
            dos.writeBytes("Content-Disposition: form-data; name=\"fileName\";filename=\"" + encodeFileName + "\"" + end);
            dos.writeBytes(end);
            FileInputStream fis = new FileInputStream(uploadFilePath);

            // available() is taken as the total size used for progress reporting.
            long availableSize = fis.available();
            long bufferSize = 1024;
            byte[] buffer = new byte[(int) bufferSize];
            int length = -1;
            long totalSize = 0;
            double proportion = 0;
            while ((length = fis.read(buffer)) != -1) {
                dos.write(buffer, 0, length);
                totalSize += length;
                // Reports on the first chunk, then whenever sent bytes have grown by at least 2%
                // since the last report. For a total of 100000 with 1024-byte reads: reports at
                // 1024, then 3072 (2048 more, 2.048%).
                if (((totalSize / (double) availableSize) - (proportion / availableSize)) * 100 >= 2 || proportion == 0) {
                    proportion = totalSize;
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("fileId", fileId);
                        jsonObject.put("totalSize", availableSize);
                        jsonObject.put("completeSize", totalSize);
                        jsonObject.put("isDownLoad", false);
                        String jsonStr = jsonObject.toString();
                        // The page is notified by loading javascript:callback('json') through
                        // WebViewLoadUrl.
                        String callbackUrl = String.format("javascript:%s('%s')", progressCallback, jsonStr);
                        UiEventManager.WebViewLoadUrl.Fire(callbackUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            dos.writeBytes(end);
            dos.writeBytes(twoHyphens + boundary + twoHyphens + end);

            fis.close();
            dos.flush();
            // Reading the response completes the exchange. HttpURLConnection throws here for a 4xx
            // or 5xx status, which sends control to the error path.
            InputStream is = con.getInputStream();
            int ch;
            StringBuffer sb2 = new StringBuffer();
            while ((ch = is.read()) != -1) {
                sb2.append((char) ch);
            }
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("fileId", fileId);
                // Code 0 marks success. The local file is deleted only on this path.
                jsonObject.put("code", 0);
                jsonObject.put("message", "Upload Success");
                String callbackUrl = String.format("javascript:%s('%s')", successCallback, jsonObject.toString());
                UiEventManager.WebViewLoadUrl.Fire(callbackUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dos.close();
            Util.DeleteFile(uploadFilePath);
        } catch (Exception e) {
            showDialog(e.toString());
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("fileId", fileId);
                jsonObject.put("code", 3);
                jsonObject.put("message", e.toString());
                String callbackUrl = String.format("javascript:%s('%s')", successCallback, jsonObject.toString());
                UiEventManager.WebViewLoadUrl.Fire(callbackUrl);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Modal message with a single button that only dismisses it.
     */
    private static void showDialog(String message) {
        new AlertDialog.Builder(Util.getContext())
                .setTitle("Message")
                .setMessage(message)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }
}
