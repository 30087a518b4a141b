/*
 * Static helpers for the net disk: they map content hashes to files under the per-user load
 * directory, checking an encrypted-extension variant as well, and format sizes and dates. They
 * also open a local file in WPS, the CAD viewer or a system viewer, pick a list icon from a file
 * name's extension, and switch the server session between logged in and logged out. Shared state
 * is the static isLocalPath flag, read by getLocalPaths, and one Handler bound to the main looper
 * that runOnUiThread posts to.
 */
package cn.rennevex.netdisk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import cn.rennevex.R;
import cn.rennevex.dao.FileDao;
import cn.rennevex.netdisk.im.DiskSessionManage;
import cn.rennevex.netdisk.ui.BaseActivity;
import cn.rennevex.util.CadPocketsUtil;
import cn.rennevex.util.FileUtility;
import cn.rennevex.util.Util;
import cn.rennevex.util.WpsUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class DiskUtil {
    /**
     * Bound to the main looper, so runnables posted through runOnUiThread run on the UI thread;
     * they are queued even when the caller is already on that thread.
     */
    static Handler s_Handler = new Handler(Looper.getMainLooper()); //主UI线程的Handler

    // 为true时使用本地路径，否则使用SD卡目录
    public static boolean isLocalPath;

    /**
     * 获得本地路径
     */
    public static String getLocalPath() {
        return Util.GetPersonLoadDirPath();
    }

    /**
     * 获得对应的路径
     */
    public static String getLocalPaths() {
        if (isLocalPath) {
            return getLocalPath();
        }
        return android.os.Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Returns the path whether or not mkdir succeeds; mkdir creates only the last directory level,
     * so its parent must already exist.
     */
    public static String getLocalTempPath() {
        String tempPath = Util.GetPersonDataPath("tempfile");
        File file = new File(tempPath);
        if (!file.exists()) {
            file.mkdir();
        }
        return tempPath;
    }

    /**
     * The encrypted variant of the path is preferred when it exists. A directory reports 0, and
     * File.length() also yields 0 when neither file exists.
     */
    public static long getSizeWithPath(String localPath) {
        File file;
        if (FileUtility.fileExistAtPath(FileUtility.addEncryptExtension(localPath))) {
            file = new File(FileUtility.addEncryptExtension(localPath));
        } else {
            file = new File(localPath);
        }
        if (file.isDirectory()) {
            return 0;
        }
        return file.length();
    }

    public static String getFileNameWithPath(String localPath) {
        return Util.lastPathComponent(localPath);
    }

    //根据Hash获取本地路径
    public static String getFilePathWithHash(String hash) {
        // For example, hash "abc" becomes "<load dir>/abc"; this is the plain path only, without
        // the encrypted extension.
        return String.format("%s/%s", getLocalPath(), hash);
    }

    //根据Hash获取文件对象
    public static File getFileWithHash(String hash) {
        // The plain file wins when both exist; null is returned when neither the plain nor the
        // encrypted file exists, so callers must check for null.
        String filePath = getFilePathWithHash(hash);
        File file = null;
        if (FileUtility.fileExistAtPath(filePath)) {
            file = new File(filePath);
        } else if (FileUtility.fileExistAtPath(FileUtility.addEncryptExtension(filePath))) {
            file = new File(FileUtility.addEncryptExtension(filePath));
        }
        return file;
    }

    public static String getSizeString(long sizes) {
        return Util.GetSizeString(sizes);
    }

    public static String dateToString(Date date) {
        return Util.ShowDate(date);
    }

    public static long getLongSecondTime() {
        // Integer division drops the milliseconds, so 1500 ms since the epoch gives 1.
        return new Date().getTime() / 1000;
    }

    public static Date dateNow() {
        return Calendar.getInstance().getTime();
    }

    public static Date getLongSecondsToDate(long time) {
        Date date = null;
        try {
            // Seconds are scaled back to milliseconds, so this undoes getLongSecondTime except for
            // the dropped milliseconds: 1 gives 1000 ms.
            date = new Date(time * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    public static Date getMillisecondsToDate(long time) {
        return new Date(time);
    }

    public static void runOnUiThread(Runnable runnable) {
        s_Handler.post(runnable);
    }

    public static void openFileHashName(String hashName, String fileName, final Activity context) {
        // The path is always the plain hash path, and the extension comes from the display name,
        // since hash names carry no extension.
        String filePath = DiskUtil.getFilePathWithHash(hashName);

        openFile(filePath, Util.GetFileExtension(fileName), fileName, context);
    }

    public static void openFile(String filePath, String filename, final Activity context) {
        final String extension = Util.GetFileExtension(filename);
        openFile(filePath, extension, filename, context);
    }

    public static void openFile(String filePath, final String extension, String filename, final Activity context) {
        try {
            // The file is first resolved to a temporary copy, and the opening happens in the
            // callback; this outer catch covers only the getTempFile call itself.
            FileUtility.getTempFile(filePath, filename, new FileUtility.ITempFilePathCallback() {
                @Override
                public void onTempFile(String tempFilePath) {
                    try {
                        // The branches are tried in order: WPS mode with a WPS extension goes to
                        // WPS, CAD mode with a drawing extension goes to the CAD viewer, and
                        // anything else goes to a generic ACTION_VIEW intent.
                        if (Util.IsWpsOfficeMode() && WpsUtil.isWPSFile(extension)) {
                            WpsUtil.openFile(tempFilePath, Util.GetMyDocumentDirPath());
                        } else if (CadPocketsUtil.isCadPocketsMode() && CadPocketsUtil.isDwgFile(extension)) {
                            CadPocketsUtil.openFile(tempFilePath);
                        }
                        else {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            File extFile = new File(tempFilePath);
                            Uri uri;
                            if (Build.VERSION.SDK_INT < 24) {
                                uri = Uri.fromFile(extFile);
                            } else {
                                uri = FileProvider.getUriForFile(Util.getContext(), "cn.rennevex.fileProvider", extFile);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }

                            String type = Util.getMimeTypeByExtension(extension);
                            intent.setDataAndType(uri, type);
                            // When no installed app handles the MIME type, startActivity throws,
                            // and the catch below shows the warning alert.
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Util.Alert("您没有安装可以打开该文件的相关应用程序", "警告");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static BaseActivity GetCurrentActivity() {
        return BaseActivity.GetCurrentActivity();
    }

    /**
     * Returns false only when nothing exists at the path. Otherwise the file is deleted and its
     * FileDao record, keyed by the same path, is removed, and true is returned whatever delete()
     * reports.
     */
    public static boolean deleteFile(String localPath) {
        File file = new File(localPath);
        if (!file.exists()) {
            return false;
        }
        file.delete();
        FileDao.deleteFile(localPath);

        return true;
    }

    /**
     * Checks only the plain path, so a file stored only in encrypted form counts as absent here,
     * unlike in getFileWithHash.
     */
    public static boolean fileExistWithHash(String hash) {
        String filePath = getFilePathWithHash(hash);

        File file = new File(filePath);
        return file.exists();
    }

    /* 根据文件扩展名选择相应的插图标 */
    public static int getFileExtensionIcon(String filename) {
        // 获取文件扩展
        String extension = null;
        // The extension keeps its dot and starts at the last dot: "Report.Final.DOCX" gives
        // ".DOCX", lowercased below to ".docx", while a name with no dot gets the unknown icon.
        if (filename.contains(".")) {
            extension = filename.substring(filename.lastIndexOf("."), filename.length());
        }
        if (extension == null) {
            return R.drawable.mfile_file_unknow;
        }
        if (!extension.contains(".") && !extension.equals("")) {
            extension = "." + extension;
        }
        extension = extension.toLowerCase();
        // The resource arrays are read again on every call.
        String[] docExtensions = Util.getContext().getResources().getStringArray(R.array.file_doc_extensions);
        String[] excelExtensions = Util.getContext().getResources().getStringArray(R.array.file_excel_extensions);
        String[] pptExtensions = Util.getContext().getResources().getStringArray(R.array.file_ppt_extensions);
        String[] zipExtensions = Util.getContext().getResources().getStringArray(R.array.file_zip_extensions);
        String[] txtExtensions = Util.getContext().getResources().getStringArray(R.array.file_txt_extensions);
        String[] pictureExtensions = Util.getContext().getResources().getStringArray(R.array.file_picture_extensions);
        String[] pdfExtensions = Util.getContext().getResources().getStringArray(R.array.file_pdf_extensions);
        String[] apkExtensions = Util.getContext().getResources().getStringArray(R.array.file_apk_extensions);
        String[] videoExtensions = Util.getContext().getResources().getStringArray(R.array.file_video_extensions);
        String[] htmlExtensions = Util.getContext().getResources().getStringArray(R.array.file_html_extensions);
        String[] mp3Extensions = Util.getContext().getResources().getStringArray(R.array.file_mp3_extensions);

        // The first matching group wins, so an extension listed in two arrays takes the earlier
        // group's icon.
        if (isEqualsExtension(extension, docExtensions)) { // word
            return R.drawable.mfile_file_doc;
        } else if (isEqualsExtension(extension, mp3Extensions)) { // mp3
            return R.drawable.mfile_file_mp3;
        } else if (isEqualsExtension(extension, htmlExtensions)) { // html
            return R.drawable.mfile_file_html;
        } else if (isEqualsExtension(extension, excelExtensions)) { // excel
            return R.drawable.mfile_file_xls;
        } else if (isEqualsExtension(extension, pptExtensions)) { // ppt
            return R.drawable.mfile_file_ppt;
        } else if (isEqualsExtension(extension, zipExtensions)) { // zip
            return R.drawable.mfile_file_zip;
        } else if (isEqualsExtension(extension, txtExtensions)) { // txt
            return R.drawable.mfile_file_txt;
        } else if (isEqualsExtension(extension, pictureExtensions)) { // pic
            return R.drawable.mfile_file_jpg;
        } else if (isEqualsExtension(extension, pdfExtensions)) { // pdf
            return R.drawable.mfile_file_pdf;
        } else if (isEqualsExtension(extension, apkExtensions)) { // apk
            return R.drawable.mfile_file_apk;
        } else if (isEqualsExtension(extension, videoExtensions)) { // video
            return R.drawable.mfile_file_video;
        } else {
            return R.drawable.mfile_file_unknow;
        }
    }

    /**
     * The comparison is exact and case-sensitive, so array entries only match when written in
     * lowercase with a leading dot, such as ".pdf".
     */
    private static boolean isEqualsExtension(String extension, String[] extensions) {
        for (String ext : extensions) {
            if (extension.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    public static String generateGuid() {
        // Yields 36 characters, 32 uppercase hex digits plus four hyphens.
        return UUID.randomUUID().toString().toUpperCase();
    }

    /**
     * 创建本地文件子文件夹
     */
    public static File createDir(String floderPath) {
        // The folder path is appended to the load directory with no separator added, so it must
        // begin with one, e.g. "/sub".
        File dir = new File(getLocalPath() + floderPath);
        if (dir.exists())
            return dir;
        if (!floderPath.endsWith(File.separator))
            floderPath = floderPath + File.separator;
        // Returns the directory when it already exists or mkdirs creates it, otherwise null.
        if (dir.mkdirs()) {
            return dir;
        }
        return null;
    }

    public static int getScreenWidth(Context context) {
        return Util.getScreenWidth(context);
    }

    public static void Logon() {
        // The not-logged-in flag is cleared before connecting, and in Logout set before
        // disconnecting, so the session already shows the new state when the connection call runs.
        DiskSessionManage.Instance().getServerSession().setNotLogin(false);
        DiskSessionManage.Instance().ConnectServer();
    }

    public static void Logout() {
        DiskSessionManage.Instance().getServerSession().setNotLogin(true);
        DiskSessionManage.Instance().DisconnectServer();
    }
}
