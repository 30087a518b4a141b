/*
 * Manages app files that may exist either as a plain file or as a sibling copy carrying the
 * ".encrypted" suffix, so most operations look for the plain path first and then its cipher form.
 * Encryption applies only when a key seed is configured and the file sits in an efiles,
 * mydocuments or webbrowse_files folder under userdata. Copy, move, read, thumbnail, voice-length
 * and temp-file routines decrypt or re-encrypt as needed and record name, MD5, size and state
 * through FileDao. Encryption and decryption requests pass through two keyed queues, each drained
 * by at most three background threads; repeat requests for a path join the pending job and share
 * its result, delivered on the worker thread.
 */
package cn.rennevex.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.FileDao;
import cn.rennevex.im.BufferManager;
import cn.rennevex.netdisk.util.DialogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Everything is static; shared mutable state lives in the encrypt and decrypt queues with their
 * worker counters, the voice-length cache, the photo-album path marker and the ISCHECKING flag.
 */
public class FileUtility {
    public static final String TAG = "im";
    /**
     * State codes saved through FileDao.setState and setFileInfo; getTempFile and
     * getTempPhotoAlbumFile treat 0 as a missing file, while readFile and the thumbnail methods
     * treat 3 as a sign that the ciphertext must be read.
     */
    public static final int FILESTATENOTEXIST = 0;//不存在 删除
    public static final int FILESTATEINIT = 1;//未加密
    /**
     * Set by AddEncryptQueue when a job is first queued; EncryptWorker replaces it with 3 on
     * success or 1 on failure.
     */
    public static final int FILESTATEENCRYPING = 2;
    public static final int FILESTATEENCRYPED = 3;

    /**
     * Kept only in source, so it leaves no trace in class files; it declares no elements.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FileStatus {
    }

    /**
     * Compared case-insensitively by isEncryptedFile, so "/d/a.txt.ENCRYPTED" counts as the cipher
     * form of "/d/a.txt".
     */
    private static final String CIPHER_TEXT_SUFFIX = ".encrypted";

    /**
     * readFile splits offsets into blocks of 262144 bytes; offset 600000 lies in block 2, at
     * position 600000 - 524288 = 75712 of the decrypted block.
     */
    private static final int CIPHER_BUFFER_LENGHT = 1024 * 256;// 256KB 块的加解密

    /**
     * Upper bound on concurrent encryption threads started by AddEncryptQueue; the decryption
     * limit below plays the same part for AddDecryptQueue.
     */
    private static final int MaxEncryptThreads = 3;
    private static final int MaxDecryptThreads = 3;

    /**
     * @return 返回文件是否需要加解密
     */
    public static boolean needEncrypt() {
        // TextUtils.isEmpty is true for both null and "", so any non-empty seed turns encryption
        // on for every path that isFilesDir accepts.
        if (TextUtils.isEmpty(ClientConfigDao.FileKeySeed.get())) {
            return false;
        }
        return true;
    }


    /**
     * 判断文件路径
     *
     * @param strPath 文件路径
     * @return 该路径下的文件是否需要加密
     */
    public static boolean needEncrypWithPath(String strPath) {
        // With encryption off no path needs it, whatever folder it is in.
        if (!needEncrypt()) {
            return false;
        }


        File file = new File(strPath);
        // getParentFile is null for a bare name such as "a.txt", and then the path itself is
        // tested instead of its folder.
        File pFile = file.getParentFile();

        if (pFile == null) {
            return isFilesDir(strPath);
        }

        String parentPath = pFile.getAbsolutePath();

        return isFilesDir(parentPath);
    }


    /**
     * Null gives false instead of reaching new File(null), which would throw NullPointerException.
     */
    public static boolean fileExistAtPath(String strPath) {
        if (strPath == null) {
            return false;
        }

        File file = new File(strPath);
        return file.exists();
    }

    /**
     * @param fileName 文件名
     * @return 返回下载路径
     */
    public static String getSavePath(String fileName) {
        return Util.GetFileStorePath(fileName);
    }

    /**
     * 文件直达的文件路径
     *
     * @param fileName 文件名
     * @return 返回生成的路径
     */
    public static String getMyDocumentFilePath(String fileName) {
        return Util.GetMyDocumentFilePath(fileName);

    }

    /**
     * 网页保存路径
     *
     * @param fileName 文件名
     * @return 返回生成的路径
     */
    public static String getWebBrowseFileStorePath(String fileName) {
        return Util.GetWebBrowseFileStorePath(fileName);

    }

    //生成Md5
    public static String StringMd5OfFile(String filePath) {
        return Util.ToHexString(Md5OfFile(filePath));
    }


    //生成Md5
    public static byte[] Md5OfFile(String filePath) {
        // The cipher sibling is checked first because encrypted files outside webbrowse_files are
        // named by their MD5: the bare name, with folders and any ".encrypted" suffix dropped by
        // FileName, is parsed back from hex.
        boolean hasCipherText = fileExistAtPath(FileUtility.addEncryptExtension(filePath));
        //存在.encrypted 文件且不在网页目录中时，文件以Md5 命名
        if (hasCipherText && !filePath.contains(File.separator + "webbrowse_files")) {
            String name = FileName(filePath);
            return Util.FromHexString(name);
        } else {
            // Otherwise the hash stored by FileDao is preferred, and the file is read to compute
            // one only when none is stored.
            String md5 = FileDao.getHash(filePath);
            if (md5 != null) {
                return Util.FromHexString(md5);
            } else {
                return Util.Md5OfFile(filePath);
            }
        }
    }


    /**
     * Cap on cached voice lengths; GetVoiceLength calls poll once the cache grows past 1000
     * entries.
     */
    static final int MaxVoiceLength = 1000;
    /**
     * Maps a voice file path to its length from SpeexHelper; all reads and writes happen inside
     * blocks synchronized on this object.
     */
    static final QueuedDictionary<String, Double> g_VoiceLength = new QueuedDictionary<String, Double>();

    public static long FileSize(String filepath) {

        // With encryption off no cipher fallback is tried, so the result is whatever Util.FileSize
        // returns for the plain path.
        if (!needEncrypt()) {
            return Util.FileSize(filepath);
        }
        if (fileExistAtPath(filepath)) {
            return Util.FileSize(filepath);
        } else if (fileExistAtPath(FileUtility.addEncryptExtension(filepath))) {
            return Util.FileSize(FileUtility.addEncryptExtension(filepath));
        }

        // -1 is returned only when encryption is on and neither form exists; copyItemAtPath can
        // store it as a recorded size.
        return -1;//不存在

    }

    /**
     * Returns the plain file's last-modified time, else the cipher file's, else 0;
     * File.lastModified gives milliseconds since the epoch.
     */
    public static long fileModificationDate(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return file.lastModified();
        }

        File efile = new File(FileUtility.addEncryptExtension(filePath));
        if (efile.exists()) {
            return efile.lastModified();
        }

        return 0;
    }


    /**
     * 遍历目录下的文件，找超过超过一分钟修改文件
     * @param dirPath 需要遍历的文件夹路径
     * @param blockCall 符合要求的文件处理Call
     */
    private static void getLocalFilesWithDir(String dirPath,IBlockCall blockCall){

        File file = new File(dirPath);
        File[] allFiles = file.listFiles();
        // listFiles returns null when the path is not a folder or cannot be read, which ends this
        // branch of the walk.
        if (allFiles == null){
            return;
        }
        for(File j:allFiles){
            String dirName = File.separator+"headfile";
            String dirName1 = File.separator+"phone";
            String dirName2 = File.separator+"Cache";
            String dirName3 = File.separator+"UniversalImageLoader";
            String dirName4 = File.separator+"tempfiles";
            String dirName5 = File.separator+"download";

            // Names must match exactly, so "Cache" is skipped but "cache" is scanned; the check
            // runs at every depth because subfolders recurse through it.
            if ((File.separator + j.getName()).equals(dirName) //头像不扫描
                    || (File.separator + j.getName()).equals(dirName1) //IP电话不扫描
                    || (File.separator + j.getName()).equals(dirName2) //缓存不扫描
                    || (File.separator + j.getName()).equals(dirName3) //缓存不扫描
                    || (File.separator + j.getName()).equals(dirName4) //临时文件不扫描
                    || (File.separator + j.getName()).equals(dirName5)) { //下载文件不扫描
                continue;
            }

            if(j.isDirectory()){
                // Recursion walks the whole tree depth-first with the same callback.
                getLocalFilesWithDir(j.getAbsolutePath(),blockCall);
            }else{
                String strFile = j.getPath();
                // Files ending in ".encrypted" are never reported, and plain files modified within
                // the last 63000 ms are skipped: one last written 30 s ago is left out, one
                // written 2 minutes ago goes to blockCall.
                if (!isEncryptedFile(j.getName())) {
                    // 加密过程中
                    if (Calendar.getInstance().getTimeInMillis() - j.lastModified() > 63000) {
                        blockCall.block(strFile);
                    }
                }

            }
        }
    }

    /**
     * Null or empty input is ignored; otherwise both forms are deleted when present, and the
     * FileDao record is dropped even if no file was found.
     */
    public static void removeItemAtPath(String strPath) {
        if (TextUtils.isEmpty(strPath)) {
            return;
        }
        if (fileExistAtPath(strPath)) {
            Util.DeleteFile(strPath);
        }
        if (fileExistAtPath(FileUtility.addEncryptExtension(strPath))) {
            Util.DeleteFile(FileUtility.addEncryptExtension(strPath));
        }
        FileDao.deleteFile(strPath);
    }

    /**
     * Only the plain folder path is checked before Util.DeleteDir; FileDao.deleteDirec runs either
     * way.
     */
    public static void removeDirAtPath(String strPath) {
        if (fileExistAtPath(strPath)) {
            Util.DeleteDir(strPath);
        }
        FileDao.deleteDirec(strPath);
    }

    /**
     * 拷贝文件（拷贝过程中不会主动弹Toast）
     *
     * @param fromPath  源文件路径
     * @param destPath  目标文件路径
     * @param fileName  文件名
     * @param md5       文件Md5
     * @param needShow  是否图片
     * @param copyFileResultCallback 拷贝结果回调
     */
    public static void copyItemAtPath(final String fromPath, final String destPath, final String fileName, final String md5
            , final boolean needShow, final ICopyFileResultCallback copyFileResultCallback) {
        // The record for destPath is written first, with state 1 and the source size from
        // FileSize, before any copying; under encryption that size is -1 if neither source form
        // exists.
        FileDao.setFileInfo(destPath, fileName, md5, FileSize(fromPath), FILESTATEINIT, needShow);

        // Without encryption an existing destPath is kept as it is, and success is reported even
        // when the copy was skipped.
        if (!needEncrypt()) {
            if (!fileExistAtPath(destPath)) {
                Util.CopyFile(fromPath, destPath);
            }

            copyFileResultCallback.copyResult(true);
            return;
        }

        // Destination inside an encrypted folder: the aim is to end with destPath in cipher form.
        if (needEncrypWithPath(destPath)) {
            // An existing cipher at the destination counts as done; only its state is updated.
            if (fileExistAtPath(FileUtility.addEncryptExtension(destPath))) {
                FileDao.setState(destPath, FILESTATEENCRYPED);
                copyFileResultCallback.copyResult(true);
            } else {
                // If neither the plain nor the cipher form of fromPath exists, no branch here runs
                // and copyFileResultCallback is not invoked.
                if (fileExistAtPath(fromPath)) {
                    Util.CopyFile(fromPath, destPath);
                    // The result reported is that of the encryption job, delivered on its worker
                    // thread or at once if no job was needed.
                    encryptFile(destPath, new IEncryptedOrDecryptedCallback() {
                        @Override
                        public void encryptOrDecryptResult(boolean isSuccess) {
                            copyFileResultCallback.copyResult(isSuccess);
                        }
                    });
                } else if (fileExistAtPath(FileUtility.addEncryptExtension(fromPath))) {

                    // On successful decryption the plain form at fromPath is moved to destPath and
                    // encrypted there, so the source keeps only its cipher form.
                    FileUtility.decrypFile(FileUtility.addEncryptExtension(fromPath), new IEncryptedOrDecryptedCallback() {
                        @Override
                        public void encryptOrDecryptResult(boolean isSuccess) {
                            if (isSuccess) {
                                Util.MoveFileTo(
                                        fromPath,
                                        destPath);

                                FileUtility.encryptFile(destPath, new IEncryptedOrDecryptedCallback() {
                                    @Override
                                    public void encryptOrDecryptResult(boolean isSuccess) {
                                        copyFileResultCallback.copyResult(isSuccess);

                                    }
                                });

                            } else {
                                copyFileResultCallback.copyResult(false);
                            }

                        }
                    });
                }
            }

        } else {
            // Destination outside the encrypted folders stays plain; an existing file there counts
            // as success.
            if (fileExistAtPath(destPath)) {
                copyFileResultCallback.copyResult(true);
            } else {
                if (fileExistAtPath(fromPath)) {
                    Util.CopyFile(fromPath, destPath);
                    // The record is rewritten with an MD5 computed from the copied source,
                    // replacing the md5 argument stored at the start.
                    FileDao.setFileInfo(destPath, fileName, Util.ToHexString(Util.Md5OfFile(fromPath)),
                            FileSize(fromPath), FILESTATEINIT, needShow);
                    copyFileResultCallback.copyResult(true);

                } else if (fileExistAtPath(FileUtility.addEncryptExtension(fromPath))) {
                    FileUtility.decrypFile(FileUtility.addEncryptExtension(fromPath), new IEncryptedOrDecryptedCallback() {
                        @Override
                        public void encryptOrDecryptResult(boolean isSuccess) {
                            if (isSuccess) {
                                // Same steps as the plain case but from the decrypted plaintext,
                                // which is deleted afterwards so the source again exists only as
                                // ciphertext.
                                Util.CopyFile(fromPath, destPath);
                                FileDao.setFileInfo(destPath, fileName, Util.ToHexString(Util.Md5OfFile(fromPath)),
                                        FileSize(fromPath), FILESTATEINIT, needShow);
                                Util.DeleteFile(fromPath);
                                copyFileResultCallback.copyResult(true);
                            } else {
                                copyFileResultCallback.copyResult(false);
                            }
                        }
                    });

                }
            }
        }


    }


    /**
     * 移动文件
     * 移动不会等待直接返回 destPath(目标文件路径)
     *
     * @param path     文件路径
     * @param destPath 目标文件路径
     * @param fileName 文件名
     * @param md5      文件Md5
     * @param needShow 是否照片
     * @return 返回文件路径
     */
    public static String moveItemAtPath(final String path, String destPath, final String fileName, final String md5, final boolean needShow) {

        // Without encryption the result of Util.MoveFileTo is returned directly and no FileDao
        // record is written.
        if (!needEncrypt()) {
            return Util.MoveFileTo(path, destPath);//这里假定destPath有目录
        }

        // Util.GetUniqueFileName picks the target name up front, so the returned path is known
        // before any asynchronous work finishes.
        final String finalDestPath = Util.GetUniqueFileName(destPath);

        if (needEncrypWithPath(finalDestPath)) {
            if (fileExistAtPath(path)) {
                // MD5 and size are read before the move because the source path no longer holds
                // the plain file afterwards.
                final String pathMd5 = Util.ToHexString(Util.Md5OfFile(path));
                final long pathSize = FileSize(path);
                Util.MoveFileTo(path, finalDestPath);
                FileUtility.encryptFile(finalDestPath, new IEncryptedOrDecryptedCallback() {
                    @Override
                    public void encryptOrDecryptResult(boolean isSuccess) {
                        if (isSuccess) {
                            // The record is written with state 3 only after encryption succeeds;
                            // on failure nothing is recorded and the source record stays.
                            FileDao.setFileInfo(finalDestPath, fileName, pathMd5,
                                    pathSize, FILESTATEENCRYPED, needShow);
                            // removeItemAtPath clears whatever is left at the old path, including
                            // a stray cipher copy, and drops its FileDao record.
                            removeItemAtPath(path);

                        }

                    }
                });

            } else if (fileExistAtPath(FileUtility.addEncryptExtension(path))) {
                // Cipher-only source: decrypt, move the plaintext to the new name, re-encrypt it
                // there, then record it with the caller's md5.
                FileUtility.decrypFile(FileUtility.addEncryptExtension(path), new IEncryptedOrDecryptedCallback() {
                    @Override
                    public void encryptOrDecryptResult(boolean isSuccess) {
                        if (isSuccess) {
                            Util.MoveFileTo(path, finalDestPath);
                            FileUtility.encryptFile(finalDestPath, new IEncryptedOrDecryptedCallback() {
                                @Override
                                public void encryptOrDecryptResult(boolean isSuccess) {
                                    if (isSuccess) {
                                        FileDao.setFileInfo(finalDestPath, fileName, md5,
                                                FileSize(path),
                                                FILESTATEENCRYPED, needShow);
                                        removeItemAtPath(path);
                                    }
                                }
                            });

                        }

                    }
                });
            }
        } else {
            // Plain destination: the source is copied rather than moved, then the record is
            // written and removeItemAtPath deletes the source files and record.
            if (fileExistAtPath(path)) {
                Util.CopyFile(path, finalDestPath);
                FileDao.setFileInfo(finalDestPath, fileName, Util.ToHexString(Util.Md5OfFile(path)), FileSize(path), FILESTATEINIT, needShow);
                removeItemAtPath(path);
            } else if (fileExistAtPath(FileUtility.addEncryptExtension(path))) {
                FileUtility.decrypFile(FileUtility.addEncryptExtension(path), new IEncryptedOrDecryptedCallback() {
                    @Override
                    public void encryptOrDecryptResult(boolean isSuccess) {
                        if (isSuccess) {

                            // After decryption the plaintext is moved, so MD5 and size are taken
                            // from the new location.
                            Util.MoveFileTo(path, finalDestPath);
                            FileDao.setFileInfo(finalDestPath, fileName, Util.ToHexString(Util.Md5OfFile(finalDestPath)), FileSize(finalDestPath),
                                    FILESTATEINIT, needShow);
                            removeItemAtPath(path);
                        }
                    }
                });

            }
        }


        // Returned at once; in the encrypted branches the file may still be queued, and a failure
        // shows only as a missing record.
        return finalDestPath;
    }


    /**
     * 读取文件内容
     *
     * @param count     读取文件大小
     * @param localPath 文件路径
     * @param fileSize  文件大小
     * @param offSet    文件偏移位置
     * @param callback      读取文件后的回调
     * @return 是否读取成功
     */
    public static boolean readFile(long count, String localPath, long fileSize, long offSet, IFileSizeCallback callback) {

        // The caller may pass either form; the plain path keys FileDao and the block cache, and
        // the cipher path is rebuilt where needed.
        localPath = deleteEncryptExtension(localPath);

        // The cipher branch is taken when FileDao says encrypted or a cipher file exists, even if
        // a plain copy is also present.
        if (FileDao.getState(localPath) == FILESTATEENCRYPED || fileExistAtPath(FileUtility.addEncryptExtension(localPath))) {
            // Example: offSet 300000 gives block 1; with count 4096 the bytes come from positions
            // 37856 to 41951 of that block.
            long blockIndex = offSet / CIPHER_BUFFER_LENGHT;
            // Decrypted blocks are cached per path and index, so sequential reads within one block
            // decrypt it only once.
            byte[] plainBlock = FileDecryptCache.Instance().Get(localPath, blockIndex);
            if (plainBlock == null) {
                // Only the single block is decrypted through AesUtil; a null result ends the read
                // with false and nothing cached.
                plainBlock = AesUtil.decrypt(FileUtility.addEncryptExtension(localPath), (int) blockIndex);
                if (plainBlock == null) {
                    return false;
                }
                FileDecryptCache.Instance().Set(localPath, plainBlock, blockIndex);
            }

            byte[] out = BufferManager.GetBuffer((int) count);
            // The count bytes must lie inside the one decrypted block from the in-block offset; a
            // range crossing the block end makes System.arraycopy throw IndexOutOfBoundsException.
            System.arraycopy(plainBlock, (int) (offSet - blockIndex * CIPHER_BUFFER_LENGHT), out, 0, (int) count);
            // The second argument is the offset for the next read.
            callback.fileFinishResult(out, offSet + count);
            // Once the read reaches fileSize the file's cached blocks are reset, so a later read
            // of the same file decrypts again.
            if (offSet + count >= fileSize) {// 读到文件尾
                FileDecryptCache.Instance().Reset(localPath);
            }

            return true;

        } else {
            FileInputStream inStream = null;
            try {
                // Plain branch: skip to offSet, then read up to count bytes into a buffer from
                // BufferManager; the stream is closed in finally whatever happens.
                inStream = new FileInputStream(localPath);
                inStream.skip(offSet);
                byte[] out = BufferManager.GetBuffer((int) count);
                inStream.read(out, 0, (int) count);
                callback.fileFinishResult(out, offSet + count);
                return true;
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }


        }

    }


    /**
     * isSilence decides whether the callback joins an already queued or running job; the public
     * overload always passes false.
     */
    private static void encryptFile(String path, boolean isSilence, IEncryptedOrDecryptedCallback encryptedOrDecryptedCallback) {
        // A path already in cipher form is not encrypted again; its plain path is marked encrypted
        // and success is reported at once on the calling thread.
        if (FileUtility.isEncryptedFile(path)) {
            Log.i(TAG, "FileUtility  Should not encrypt encrypted file");
            FileDao.setState(deleteEncryptExtension(path), FILESTATEENCRYPED);
            if (encryptedOrDecryptedCallback != null) {
                encryptedOrDecryptedCallback.encryptOrDecryptResult(true);
            }
            return;
        }

        // The same shortcut applies when the cipher sibling already exists.
        if (FileUtility.fileExistAtPath(FileUtility.addEncryptExtension(path))) {
            FileDao.setState(path, FILESTATEENCRYPED);
            if (encryptedOrDecryptedCallback != null) {
                encryptedOrDecryptedCallback.encryptOrDecryptResult(true);
            }
            return;
        }

        // The return value, false when the path was already queued, is not used here.
        AddEncryptQueue(path, isSilence, encryptedOrDecryptedCallback);

    }


    /**
     * Public entry; the callback runs either immediately or on an encryption worker thread.
     */
    public static void encryptFile(String path, IEncryptedOrDecryptedCallback callback) {
        encryptFile(path, false, callback);
    }


    /**
     * Paths waiting for encryption, each with every callback to notify; this object is also the
     * lock for g_EncryptingFiles and g_EncryptWorkers.
     */
    private static final QueuedDictionary<String, List<IEncryptedOrDecryptedCallback>> g_WaitingEncryptFiles = new QueuedDictionary<>();

    /**
     * Paths a worker has taken from the queue and is encrypting; callbacks added here are still
     * called when that job ends.
     */
    private static final HashMap<String, List<IEncryptedOrDecryptedCallback>> g_EncryptingFiles =
            new HashMap<>();

    /**
     * Number of live encryption threads, changed only while holding the g_WaitingEncryptFiles
     * lock.
     */
    private static int g_EncryptWorkers = 0;


    private static void EncryptWorker(String path, List<IEncryptedOrDecryptedCallback> callbackList) {
        // Runs on a worker thread outside the lock, so several files can be encrypted at once.
        boolean isSuccess = AesUtil.encrypt(path);
        // Success leaves only the cipher file; failure restores state 1 and deletes any partial
        // cipher so the plain file stays the only copy.
        if (isSuccess) {
            FileDao.setState(path, FILESTATEENCRYPED);
            Util.DeleteFile(path);
        } else {
            FileDao.setState(path, FILESTATEINIT);

            Util.DeleteFile(FileUtility.addEncryptExtension(path));
        }
        String state = isSuccess ? "加密已完成" : "加密失败!";
        Log.i(TAG, "FileUtility  " + FileName(path) + " ----> " + state);
        // The path leaves the running map before callbacks fire, so a request arriving after this
        // point starts a new job instead of joining this one.
        synchronized (g_WaitingEncryptFiles) {
            g_EncryptingFiles.remove(path);

        }
        // Callbacks run outside the lock in the order they were added; null entries from callers
        // without a callback are skipped.
        for (IEncryptedOrDecryptedCallback callback : callbackList) {
            if (callback != null) {
                callback.encryptOrDecryptResult(isSuccess);
            }
        }
    }

    /**
     * Returns true only when a new job was queued; false means the callback, unless silent, was
     * attached to an existing job.
     */
    private static boolean AddEncryptQueue(String strPath, boolean isSilence,
                                           IEncryptedOrDecryptedCallback callback) {
        synchronized (g_WaitingEncryptFiles) {
            // Running jobs are checked before waiting ones; a path is never in both maps, because
            // a worker moves it from one to the other under the same lock.
            if (g_EncryptingFiles.containsKey(strPath)) {
                if (!isSilence) {
                    g_EncryptingFiles.get(strPath).add(callback);
                }
                return false;
            } else if (g_WaitingEncryptFiles.containsKey(strPath)) {
                if (!isSilence) {
                    g_WaitingEncryptFiles.get(strPath).add(callback);

                }
                return false;
            }
            // State 2 is set only for new jobs, before any worker can pick the path up.
            FileDao.setState(strPath, FILESTATEENCRYPING);

            List<IEncryptedOrDecryptedCallback> list = new ArrayList<>();

            list.add(callback);

            g_WaitingEncryptFiles.put(strPath, list);
            // A thread starts only if fewer than three run and more paths wait than threads exist:
            // with one busy thread and one newly queued path, 1 < 1 fails and the busy thread
            // takes the path when it loops.
            if (g_EncryptWorkers < MaxEncryptThreads && g_EncryptWorkers < g_WaitingEncryptFiles.size()) {
                ++g_EncryptWorkers;
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Each worker keeps polling until the queue is empty, then decrements the
                        // counter and exits inside the lock, so a request queued afterwards sees
                        // the lower count and starts a thread.
                        while (true) {
                            QueuedDictionary.Entry<String, List<IEncryptedOrDecryptedCallback>> entity;
                            synchronized (g_WaitingEncryptFiles) {
                                if (g_WaitingEncryptFiles.size() == 0) {
                                    --g_EncryptWorkers;
                                    break;
                                }
                                // poll takes the next entry off the queue, and it joins the
                                // running map in the same locked step.
                                entity = g_WaitingEncryptFiles.poll();
                                g_EncryptingFiles.put(entity.key, entity.value);
                            }
                            EncryptWorker(entity.key, entity.value);
                        }
                    }
                }).start();
            }
            return true;
        }
    }


    /**
     * Decryption counterpart of g_WaitingEncryptFiles, keyed by the cipher path and also guarding
     * g_DecryptingFiles and g_DecryptWorkers.
     */
    private static final QueuedDictionary<String, List<IEncryptedOrDecryptedCallback>> g_WaitingDecryptFiles = new QueuedDictionary<String, List<IEncryptedOrDecryptedCallback>>();

    private static final HashMap<String, List<IEncryptedOrDecryptedCallback>> g_DecryptingFiles =
            new HashMap<>();

    private static int g_DecryptWorkers = 0;

    private static void DecryptWorker(String path, List<IEncryptedOrDecryptedCallback> callbackList) {
        // AesUtil.decrypt is given the cipher path; FileDao state is not touched and the cipher
        // file is kept, so each caller decides what to do with the plaintext.
        boolean isSuccess = AesUtil.decrypt(path);
        String state = isSuccess ? "解密已完成" : "解密失败!";
        Log.i(TAG, "FileUtility  " + FileName(path) + "----->" + state);
        // Removed from the running map before callbacks fire, as in EncryptWorker.
        synchronized (g_WaitingDecryptFiles) {
            g_DecryptingFiles.remove(path);
        }
        for (IEncryptedOrDecryptedCallback callback : callbackList) {
            if (callback != null) {
                callback.encryptOrDecryptResult(isSuccess);
            }
        }
    }

    /**
     * Same coalescing and thread rules as AddEncryptQueue, without the silent mode and without a
     * state change.
     */
    private static boolean AddDecryptQueue(String strPath, IEncryptedOrDecryptedCallback callback) {
        synchronized (g_WaitingDecryptFiles) {
            if (g_DecryptingFiles.containsKey(strPath)) {
                g_DecryptingFiles.get(strPath).add(callback);

                return false;
            } else if (g_WaitingDecryptFiles.containsKey(strPath)) {
                g_WaitingDecryptFiles.get(strPath).add(callback);

                return false;
            }

            List<IEncryptedOrDecryptedCallback> list = new ArrayList<>();

            list.add(callback);

            g_WaitingDecryptFiles.put(strPath, list);
            if (g_DecryptWorkers < MaxDecryptThreads && g_DecryptWorkers < g_WaitingDecryptFiles.size()) {
                ++g_DecryptWorkers;
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        while (true) {
                            QueuedDictionary.Entry<String, List<IEncryptedOrDecryptedCallback>> entity;
                            synchronized (g_WaitingDecryptFiles) {
                                if (g_WaitingDecryptFiles.size() == 0) {
                                    --g_DecryptWorkers;
                                    break;
                                }
                                entity = g_WaitingDecryptFiles.poll();
                                g_DecryptingFiles.put(entity.key, entity.value);
                            }
                            DecryptWorker(entity.key, entity.value);
                        }
                    }
                }).start();
            }
            return true;
        }
    }

    /**
     * The path handed to the queue is always the cipher form, so requests made with either form
     * share one job.
     */
    public static void decrypFile(String path, IEncryptedOrDecryptedCallback callback) {
        // Given the cipher form, any plaintext beside it is deleted before queuing, even if a job
        // for that path is already pending.
        if (FileUtility.isEncryptedFile(path)) {
            if (fileExistAtPath(deleteEncryptExtension(path))) {
                Util.DeleteFile(deleteEncryptExtension(path));
            }

        } else {
            // Given the plain form with no cipher sibling, failure is reported at once on the
            // calling thread.
            if (!FileUtility.fileExistAtPath(FileUtility.addEncryptExtension(path))) {
                if (callback != null) {
                    callback.encryptOrDecryptResult(false);
                }

                return;
            } else {
                path = FileUtility.addEncryptExtension(path);

            }
        }
        AddDecryptQueue(path, callback);
    }


    //    使用得到的地址可以直接找到加密或者没加密文件
    public static String addEncryptExtension(String srcPath) {
        // Idempotent: "/d/a.txt" becomes "/d/a.txt.encrypted", and a path already ending in the
        // suffix is returned unchanged.
        if (!isEncryptedFile(srcPath)) {
            return srcPath + CIPHER_TEXT_SUFFIX;
        }
        return srcPath;
    }

    //去掉加密文件的扩展名
    public static String deleteEncryptExtension(String srcPath) {
        if (isEncryptedFile(srcPath)) {
            // Cuts at the first case-insensitive occurrence of the suffix, so "/d/a.txt.ENCRYPTED"
            // becomes "/d/a.txt".
            return srcPath.substring(0, srcPath.toLowerCase().indexOf(CIPHER_TEXT_SUFFIX));
        }
        return srcPath;
    }


    /**
     * Throws NullPointerException for null, since toLowerCase is called on the argument directly.
     */
    static public boolean isEncryptedFile(String path) {
        return path.toLowerCase().endsWith(CIPHER_TEXT_SUFFIX);
    }


    public static boolean isFilesDir(String path) {

        // Plain substring tests, so a folder named "efiles2" also matches "/efiles".
        boolean isElFilesDir = path.contains(File.separator + "efiles");
        boolean isMydocFilesDir = path.contains(File.separator + "mydocuments");
        boolean isWebbrowseFilesDir = path.contains(File.separator + "webbrowse_files");
        boolean isMyIdentityDir = path.contains(File.separator + "userdata" + File.separator);

        // One of the three folder names and "/userdata/" must both appear:
        // "/x/userdata/efiles/a.txt" qualifies, "/x/efiles/a.txt" does not.
        if ((isElFilesDir || isMydocFilesDir || isWebbrowseFilesDir) && isMyIdentityDir) {
            return true;
        } else {
            return false;
        }

    }

    // 创建临时文件路径
    public static String createTempFileDir(String path) {
        // The temp name comes from the name FileDao holds for the path; a failure in
        // Util.CreateFileDir is printed and the path is still returned.
        String tempFile = String.format("%s/%s", Util.GetTempFilePath(), Util.lastPathComponent(FileDao.getFileNameWithPath(path)));
        try {
            Util.CreateFileDir(tempFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tempFile;
    }

    public static String createWebFileTempDir(String path) {
        // Same as createTempFileDir but under the folder from Util.GetTempWebFilePath.
        String tempFile = String.format("%s/%s", Util.GetTempWebFilePath(), Util.lastPathComponent(FileDao.getFileNameWithPath(path)));
        try {
            Util.CreateFileDir(tempFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tempFile;
    }

    // 判断文件路径是否在临时文件目录中
    public static boolean isTempDire(String strPath){
        // Requires separators on both sides, so the temp folder path itself, without a trailing
        // separator, does not match.
        return strPath.contains(File.separator+"tempfiles"+File.separator);
    }



    /**
     * 略缩图Call
     */
    public interface IBitmapCallback{
        /**
         * Receives whatever bitmap Util.ExtractThumb produced, or the cached one.
         */
        void getBitmap(Bitmap bitmap);
    }

    /**
     * Finds a cached thumbnail of the same file and size, or builds one from the file in place, a
     * temp copy, or a decrypted copy.
     */
    public static void ExtractThumb(final String filePath, final boolean isVideo, final int toWidth, final int toHeight,
                                          final IBitmapCallback bitmapCallback) {

        // A cache hit needs the same path string and the same width and height; the callback then
        // runs on the calling thread while the lock is held.
        synchronized (Util.g_Thumbnails) {
            for (final Util.ThumbnailItem item : Util.g_Thumbnails) {
                if (item.File.equals(filePath)) {
                    if (item.Width == toWidth && item.Height == toHeight) {
                        bitmapCallback.getBitmap(item.Thumb);
                        return;
                    }
                }
            }
        }

        // The temp path is worked out before branching and is used by both the copy and the
        // decrypt branches.
        final String tempFilePath = createTempFileDir(filePath);
        // The file counts as plain only if FileDao does not mark it encrypted and no cipher
        // sibling exists.
        if (FileDao.getState(FileUtility.deleteEncryptExtension(filePath)) != FILESTATEENCRYPED && !fileExistAtPath((FileUtility.addEncryptExtension(filePath)))) {

            // Files outside the encrypted folders are read in place with no temp copy.
            if (!isFilesDir(filePath)) {
                Bitmap bitmap = Util.ExtractThumb(filePath, filePath, isVideo, toWidth, toHeight);
                bitmapCallback.getBitmap(bitmap);
                return;
            }
            // Inside those folders a temp copy is thumbnailed and then deleted; the path without
            // suffix is passed as the first argument.
            Util.CopyFile(filePath,tempFilePath);
            Bitmap bitmap = Util.ExtractThumb(FileUtility.deleteEncryptExtension(filePath), tempFilePath, isVideo, toWidth, toHeight);
            bitmapCallback.getBitmap(bitmap);
            Util.DeleteFile(tempFilePath);
        } else {
            // Encrypted file: the decrypted plaintext is moved to the temp path, thumbnailed and
            // deleted on the decrypt worker thread; on failure the callback is not invoked.
            decrypFile(filePath, new IEncryptedOrDecryptedCallback() {
                @Override
                public void encryptOrDecryptResult(boolean isSuccess) {
                    if (isSuccess) {
                        Util.MoveFileTo(filePath,tempFilePath);
                        Bitmap bitmap = Util.ExtractThumb(FileUtility.deleteEncryptExtension(filePath), tempFilePath, isVideo, toWidth, toHeight);
                        bitmapCallback.getBitmap(bitmap);
                        Util.DeleteFile(tempFilePath);
                    }
                }
            });
        }

    }

    // 消息界面的略缩图，尺寸按图片宽高比计算
    public static void ExtractThumbMessageView(final String filePath, final boolean isVideo, int toWidth, int toHeight,
                                          final IBitmapCallback bitmapCallback) {

        // Any cached thumbnail for the path is accepted whatever its size, unlike ExtractThumb.
        synchronized (Util.g_Thumbnails) {
            for (final Util.ThumbnailItem item : Util.g_Thumbnails) {
                if (item.File.equals(filePath)) {
                    if (item.Thumb != null) {
                        bitmapCallback.getBitmap(item.Thumb);
                        return;
                    }
                }
            }
        }

        // The requested sizes are copied into finals because the parameters are reassigned below
        // and the decrypt callback needs the originals.
        final int finalToWidth=toWidth;
        final int finalToHeight=toHeight;
        final String tempFilePath = createTempFileDir(filePath);
        if (FileDao.getState(FileUtility.deleteEncryptExtension(filePath)) != FILESTATEENCRYPED && !fileExistAtPath((FileUtility.addEncryptExtension(filePath)))) {

            if (!isFilesDir(filePath)) {



                // Videos use a fixed 84 by 130 dp box; images are scaled to keep their aspect
                // ratio.
                if (isVideo) {
                    toWidth = Util.getDipPx(84.0F);
                    toHeight = Util.getDipPx(130.0F);

                } else {
                    int[] ints = getWidthHeight(filePath);
                    // When bounds could not be read, width or height is not positive and the
                    // caller's sizes are used unchanged.
                    if (ints[0] > 0 && ints[1] > 0) {
                        // Portrait images get a 130 dp height and a proportional width plus 10 dp.
                        // If getDipPx(130) returned 390 and getDipPx(10) 30, a 600 by 800 image
                        // gives 600*390/800 + 30 = 292 + 30 = 322 with integer division.
                        if (ints[0] < ints[1]) {
                            toHeight = Util.getDipPx(130.0F);
                            toWidth = ints[0]*toHeight/ints[1]+Util.getDipPx(10.0F);
                        }else {
                            // Landscape and square images get a 130 dp width: with 390 px, an 800
                            // by 600 image gets height 600*390/800 = 292.
                            toWidth = Util.getDipPx(130.0F);
                            toHeight = ints[1]*toWidth/ints[0];

                        }
                    }

                }

                Bitmap bitmap = Util.ExtractThumb(filePath, filePath, isVideo, toWidth, toHeight);
                bitmapCallback.getBitmap(bitmap);
                return;
            }
            Util.CopyFile(filePath,tempFilePath);
            if (isVideo) {
                toWidth = Util.getDipPx(84.0F);
                toHeight = Util.getDipPx(130.0F);

            } else {
                // Sizes are measured on the temp copy, which holds the same bytes as the source.
                int[] ints = getWidthHeight(tempFilePath);
                if (ints[0] > 0 && ints[1] > 0) {
                    if (ints[0] < ints[1]) {

                        toHeight = Util.getDipPx(130.0F);
                        toWidth = ints[0]*toHeight/ints[1]+Util.getDipPx(10.0F);
                    }else {
                        toWidth = Util.getDipPx(130.0F);
                        toHeight = ints[1]*toWidth/ints[0];

                    }
                }

            }
            Bitmap bitmap = Util.ExtractThumb(FileUtility.deleteEncryptExtension(filePath), tempFilePath, isVideo, toWidth, toHeight);
            bitmapCallback.getBitmap(bitmap);
            Util.DeleteFile(tempFilePath);
        } else {
            // As in ExtractThumb, the decrypted plaintext is moved to the temp path and measured
            // there; nothing is reported on failure.
            decrypFile(filePath, new IEncryptedOrDecryptedCallback() {
                @Override
                public void encryptOrDecryptResult(boolean isSuccess) {
                    if (isSuccess) {
                        // Starts from the caller's original sizes so the image branch falls back
                        // to them when bounds are unreadable.
                        int toWidth = finalToWidth;
                        int toHeight = finalToHeight;
                        Util.MoveFileTo(filePath,tempFilePath);
                        if (isVideo) {
                            toWidth = Util.getDipPx(84.0F);
                            toHeight = Util.getDipPx(130.0F);

                        } else {

                            int[] ints = getWidthHeight(tempFilePath);
                            if (ints[0] > 0 && ints[1] > 0) {
                                if (ints[0] < ints[1]) {

                                    toHeight = Util.getDipPx(130.0F);
                                    toWidth = ints[0]*toHeight/ints[1]+Util.getDipPx(10.0F);
                                }else {
                                    toWidth = Util.getDipPx(130.0F);
                                    toHeight = ints[1]*toWidth/ints[0];

                                }
                            }
                        }
                        Bitmap bitmap = Util.ExtractThumb(FileUtility.deleteEncryptExtension(filePath), tempFilePath, isVideo, toWidth, toHeight);
                        bitmapCallback.getBitmap(bitmap);
                        Util.DeleteFile(tempFilePath);
                    }
                }
            });

        }

    }

    /**
     * 获取图片高度和宽度
     * @param path 图片路径
     * @return 宽和高
     */
    private static int[] getWidthHeight(String path){
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header and allocates no pixels; when decoding fails
        // BitmapFactory leaves outWidth and outHeight at -1.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path,opts);
        // Index 0 is the width and index 1 the height.
        return new int[]{opts.outWidth,opts.outHeight};
    }


    //获取语音时长

    public interface IGetVoiceLengthCallback{
          /**
           * Receives the length from SpeexHelper, or 0 when the file is missing or decryption
           * fails.
           */
          void onGetLength(double length);

    }

    /**
     * Answers from the cache, else measures the plain file or a briefly decrypted copy and caches
     * the result.
     */
    public static void GetVoiceLength(final String path, final IGetVoiceLengthCallback callback) {

        // The cache check and the later insert are separate locked blocks, so two calls for the
        // same path may both compute the length.
        synchronized ( g_VoiceLength )
        {
            if (g_VoiceLength.containsKey (path))
            {
                callback.onGetLength (g_VoiceLength.get (path));
                return;
            }
        }
        if (fileExistAtPath (path))
        {
            // Plain file present: measured and reported on the calling thread.
            double length = SpeexHelper.GetVoiceLength (path);

            synchronized (g_VoiceLength)
            {
                g_VoiceLength.put (path, length);
                // After each insert at most one entry is removed via poll, holding the size at
                // 1000 once it is reached.
                if (g_VoiceLength.size () > MaxVoiceLength)
                {
                    g_VoiceLength.poll ();
                }
            }
            callback.onGetLength (length);

        }
        else if (fileExistAtPath (FileUtility.addEncryptExtension (path)))
        {
            // Cipher only: the decrypted plaintext at path is measured and then deleted, so the
            // file stays encrypted on disk; the callback runs on the decrypt worker thread.
            decrypFile(FileUtility.addEncryptExtension(path), new IEncryptedOrDecryptedCallback() {
                @Override
                public void encryptOrDecryptResult(boolean isSuccess) {
                    if (isSuccess){
                        double length = SpeexHelper.GetVoiceLength (path);

                        Util.DeleteFile (path);

                        synchronized (g_VoiceLength)
                        {
                            g_VoiceLength.put (path, length);
                            if (g_VoiceLength.size () > MaxVoiceLength)
                            {
                                g_VoiceLength.poll ();
                            }
                        }
                        callback.onGetLength (length);
                    }else {
                        // A failed decryption reports 0 and is not cached, so a later call tries
                        // again.
                        callback.onGetLength(0);
                    }

                }
            });
        }
        else
        {
            // Neither form exists: 0 is reported at once and not cached.
            callback.onGetLength (0);
        }
    }

    /**
     * 要打开的文件临时文件回调
     */

    public  interface ITempFilePathCallback{
        /**
         * Receives the temp copy's path, or null when decryption fails.
         */
        void onTempFile(String file);
    }


    public static void getTempFile(final String path, final String name, final ITempFilePathCallback callback) {
        String tempFile = createTempFileDir(name);

        // Files from the webbrowse_files folder get a temp path in the web temp folder; all others
        // go to the general one.
        if (path.contains(File.separator + "webbrowse_files")){
            tempFile = createWebFileTempDir(name);
        }

        getTempFile(path, tempFile, name, callback);
    }

    /**
     *
     * @param path 文件路径
     * @param tempFile 移动文件临时位置
     * @param name 文件名称
     * @param callback 执行打开操作文件回调
     */
    private static void getTempFile(final String path,final String tempFile, final String name,
                                    final ITempFilePathCallback callback){
        // Any leftover temp file is deleted first so the copy or move does not meet an existing
        // target.
        File dest = new File(tempFile);
        if (dest.exists()) {
            dest.delete();
        }
        // A plain file is copied, leaving the original in place, and reported on the calling
        // thread.
        if (fileExistAtPath(path)) {
            Util.CopyFile(path, tempFile);
            callback.onTempFile(tempFile);

            return;
        }

        // Without encryption a missing file ends here with no callback.
        if (!FileUtility.needEncrypt()) {
            return;
        }
        int fileState = FileDao.getState(path);
        if (fileState == FILESTATEENCRYPED ||fileExistAtPath (FileUtility.addEncryptExtension (path))) {
            // The decrypted plaintext is moved, not copied, to the temp path so the stored file
            // stays encrypted; the temp path is recomputed inside the callback by the same rule as
            // the public method.
            decrypFile(path, new IEncryptedOrDecryptedCallback() {
                @Override
                public void encryptOrDecryptResult(boolean isSuccess) {
                    if (isSuccess){
                        String tempFile = createTempFileDir(name);
                        if (path.contains(File.separator + "webbrowse_files")){
                            tempFile = createWebFileTempDir(name);
                        }
                        Util.MoveFileTo(path, tempFile);
                        callback.onTempFile(tempFile);
                    }else {
                        callback.onTempFile(null);
                    }
                }
            });

        }else {
            // State 0 with no cipher file shows a toast saying the file is damaged; other states
            // end with no callback.
            if (fileState == FILESTATENOTEXIST){
                DialogUtil.toastMsg("文件已损坏");
            }
        }

    }

    public interface ITempPhotoAlbumFilePathCallback {
        /**
         * position is passed back unchanged so callers can match the result to the item they asked
         * for.
         */
        void onTempFile(String file,int position);
    }


    /**
     * Temp path of the album file being prepared, or "" when none is; the method parameter of the
     * same name shadows it, hence the FileUtility.path qualifier.
     */
    public static String path = "";
    public static void getTempPhotoAlbumFile(final String path, final String name,int position, final
        ITempPhotoAlbumFilePathCallback callback) {
        String tempFile = createTempFileDir(name);
        // A repeat request for the temp path already in progress gets that path back at once,
        // before the file may be ready.
        if (FileUtility.path.equals(tempFile)) {
            callback.onTempFile(tempFile,position);
            return;
        }

        // Marked busy before any file work; every exit below clears it, the decrypt branch only
        // once its job finishes.
        FileUtility.path = tempFile;

        File dest = new File(tempFile);

        // An existing temp file is reused as it is, unlike getTempFile, which deletes it.
        if (dest.exists()) {
            FileUtility.path = "";
            callback.onTempFile(tempFile,position);
            return;
        }
        if (fileExistAtPath(path)) {
            Util.CopyFile(path, tempFile);
            callback.onTempFile(tempFile,position);
            FileUtility.path = "";

            return;
        }

        if (!FileUtility.needEncrypt()) {
            FileUtility.path = "";
            return;
        }
        int fileState = FileDao.getState(path);
        if (fileState == FILESTATEENCRYPED || fileExistAtPath((FileUtility.addEncryptExtension(path)))) {
            // Decrypted plaintext is moved to the temp path; on failure the marker is cleared but
            // no callback runs.
            decrypFile(path, new IEncryptedOrDecryptedCallback() {
                @Override
                public void encryptOrDecryptResult(boolean isSuccess) {
                    if (isSuccess){
                        String tempFile = createTempFileDir(name);
                        Util.MoveFileTo(path, tempFile);
                        callback.onTempFile(tempFile,position);
                        FileUtility.path = "";
                    } else {
                        FileUtility.path = "";
                    }
                }
            });
        }else {
            // State 0 reports null; other states report nothing.
            if (fileState == FILESTATENOTEXIST){
                callback.onTempFile(null,position);
            }
            FileUtility.path = "";
        }

    }

    /**
     * Example: "/d/e/a.txt.encrypted" gives "a.txt"; a path without separators comes back whole.
     */
    public static String FileName(String filepath) {
        if (isEncryptedFile(filepath)) {
            filepath = deleteEncryptExtension(filepath);
        }

        int separatorIndex = filepath.lastIndexOf(File.separator);
        if (separatorIndex >= 0) {
            filepath = filepath.substring(separatorIndex + 1,
                    filepath.length());
        }
        return filepath;
    }

    public static boolean deleteTempFiles() {
        // Locking on the class keeps two sweeps from running together.
        synchronized (FileUtility.class) {
            File dir = new File(Util.GetTempFilePath());
            if (!dir.exists()) {
                return false;
            }
            if(dir.isFile()){
                return false;
            }
            long currentTime = Calendar.getInstance().getTimeInMillis();
            try {
                File files[] = dir.listFiles();
                for (File file : files) {
                    if (file.isFile()) { // 判断是否文件
                        // Age is counted in whole hours by integer division, so a file must be at
                        // least 5 hours old: 4 h 59 min gives 4 and is kept, 5 h gives 5 and is
                        // deleted.
                        if ((currentTime - file.lastModified()) / (60 * 60 * 1000) > 4) // 大于四小时
                        {
                            file.delete(); // 删除
                        }
                    } else if (file.isDirectory()) // 判断是否文件夹
                    {
                        // Subfolders are deleted regardless of age.
                        Util.DeleteDir(file);
                    }
                }
            } catch (Exception e) {
                Log.d("FileUtility", "dir.listFiles() is NUll" + e);
            }
        }
        return true;
    }

    /**
     * 转文件路径
     * @param uri 文件Uri
     * @return 文件路径
     */
    public static String getFilePathWithUri(Uri uri){
        // A null uri gives null.
        String path = null;
        if (null == uri){
            return path;
        }
        String scheme = uri.getScheme();
        // A scheme-less uri and a file uri both use the path part; any scheme other than file or
        // content leaves null.
        if (scheme == null)
            path =  uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Content uris are resolved through the media store DATA column; no row or no such
            // column leaves null, and the cursor is closed either way.
            Cursor cursor = Util.getContext().getContentResolver().query(uri, new String[] {
                    MediaStore.Images.ImageColumns.DATA
            }, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        path = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return path;
    }


    /**
     * Set while fillOldFileInfo's scan thread runs, so a second call returns at once.
     */
    private static boolean ISCHECKING = false;

    /**
     * 遍历读取老版本的文件，生成对应的文件信息
     */
     static void fillOldFileInfo() {
        if (ISCHECKING){
            return;
        }
        ISCHECKING = true;
        // The scan runs on a new thread; ISCHECKING is cleared only after both folders are done.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //文件目录文件
                String elFileDirPath = Util.GetPersonDataPath("files");
                // Scans the personal "files" folder, skipping the excluded folder names and recent
                // or cipher files.
                getLocalFilesWithDir(elFileDirPath, new IBlockCall() {
                    @Override
                    public void block(String path) {
                        String fileName = Util.lastPathComponent(path);
                        String extension= Util.GetFileExtension(fileName);
                        // Each found file gets a record with a computed MD5, its size and state 1;
                        // needShow is false only for ".spx" files.
                        FileDao.setFileInfo(path,fileName, Util.ToHexString(Util.Md5OfFile(path)),
                                FileUtility.FileSize(path), FILESTATEINIT, !extension.equals(".spx"));

                    }
                });
                //我的文档
                String mydoFileDirPath = Util.GetMyDocumentDirPath();

                getLocalFilesWithDir(mydoFileDirPath, new IBlockCall() {
                    @Override
                    public void block(String path) {

                        // Files in My Documents are all recorded with needShow true.
                        FileDao.setFileInfo( path,Util.lastPathComponent(path), Util.ToHexString(Util.Md5OfFile(path)),
                                FileUtility.FileSize(path), FILESTATEINIT, true);

                    }
                });
                /**
                 * 网页的没做
                 */

                ISCHECKING = false;
            }
        }).start();

    }


    private static String getExtractThumbDirPath() {
        String path = Util.GetPersonDataPath("thumbnail");
        File file = new File(path);
        // mkdir creates only the last folder level, so it does nothing if the parent is missing.
        if (!file.exists()) {
            file.mkdir();
        }
        return path;

    }
    public static void saveMyBitmap(Bitmap bitmap, String name){
        // The file is named name plus ".jpg" in the thumbnail folder, replacing any file of that
        // name.
        File f = new File(getExtractThumbDirPath() + File.separator + name + ".jpg");
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // If the file cannot be opened nothing is written.
            return;
        }
        // JPEG at quality 100; the stream is then flushed and closed.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        if (null!=fOut){
            try {
                fOut.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (null!=fOut){
            try {
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /** Told whether copyItemAtPath copied (and encrypted or decrypted as needed) the file. */
    public interface ICopyFileResultCallback {
        /**
         * Called on the calling thread or on an encryption or decryption worker thread, depending
         * on the branch taken.
         */
        void copyResult(boolean copyResult);
    }

    /** Told whether encryptFile or decrypFile succeeded. */
    public interface IEncryptedOrDecryptedCallback {
        /**
         * Invoked once per registered callback when the job ends, or at once when no job is
         * needed.
         */
        void encryptOrDecryptResult(boolean isSuccess);
    }
}
