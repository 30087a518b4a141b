/*
 * Extracts a RAR or ZIP archive into a destination directory, skipping any entry whose resolved
 * path would land outside that directory, and then notifies a listener. decompression stores the
 * listener in a static field and picks unrar or unZip by the type string. For every entry, both
 * extractors call isInsideDirectory, create any missing folders and write the file. They call the
 * stored listener only after the loop ends without an exception. Because the listener is one
 * static field, each decompression call replaces the listener from an earlier call, and direct
 * calls to unrar or unZip use whichever listener was set last.
 */
package cn.rennevex.util;

import de.innosystec.unrar.Archive;
import de.innosystec.unrar.exception.RarException;
import de.innosystec.unrar.rarfile.FileHeader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/***
 * 操作压缩文件工具类
 */
public class DecompressUtil {

    /**
     * Shared by every extraction; set only by decompression and read at the end of unrar and
     * unZip.
     */
    private static DecompressListenner mDecompressListenner;

    public interface DecompressListenner {
        void decompressSuccess(String localPath, String notificationUrl);
    }

    /**
     * compressType is matched case-sensitively against "rar" and "zip"; any other value returns
     * without extracting or notifying, and a null value throws NullPointerException.
     */
    public static void decompression(String pathName, String path, String compressType, String notificationUrl, DecompressListenner decompressListenner) throws RarException, IOException {
        mDecompressListenner = decompressListenner;
        if (compressType.equals("rar")) {
            unrar(pathName, path, notificationUrl);
        } else if (compressType.equals("zip")) {
            unZip(pathName, path, notificationUrl);
        }
    }

    /**
     * unrar解压文件
     *
     * @param srcRarPath 需要解压文件路径
     * @param dstDirectoryPath 解压文件存放路径
     * @throws RarException
     * @throws IOException
     */
    public static void unrar(String srcRarPath, String dstDirectoryPath, String notificationUrl)
            throws RarException, IOException {
        File srcRarFile = new File(srcRarPath);
        // With no destination given, the archive is extracted beside itself, e.g. "/sdcard/a.rar"
        // extracts into "/sdcard".
        if (dstDirectoryPath == null || "".equals(dstDirectoryPath)) {
            dstDirectoryPath = srcRarFile.getParentFile().getPath();
        }
        File dstFile = null;
        FileOutputStream os = null;
        Archive archive = new Archive(srcRarFile);
        try {
        FileHeader fh = archive.nextFileHeader();
        while (fh != null) {
            // Unicode headers carry a wide file name, so that form is used when present;
            // surrounding whitespace is trimmed before the path is built.
            String fileName = fh.isUnicode() ? fh.getFileNameW().trim() : fh
                    .getFileNameString().trim();
            // 将文件中的\\转换成/，因为在后面构建子路径的时候，只能识别/
            fileName = fileName.replaceAll("\\\\", "/");
            dstFile = new File(dstDirectoryPath + "/" + fileName);
            System.out.println("unrar entry file :" + dstFile.getPath());
            // An entry such as "../x.txt" resolves outside the destination and is skipped
            // silently; the header must be advanced before continue, or the loop would revisit the
            // same entry forever.
            if (!isInsideDirectory(new File(dstDirectoryPath + "/"), dstFile)) {
                fh = archive.nextFileHeader();
                continue;
            }
            // 如果是文件夹
            if (fh.isDirectory()) {
                // 递归创建该文件夹，这个方法会自动创建父文件夹
                dstFile.mkdirs();
            } else {
                // 创建上级文件夹
                if (dstFile.getParentFile() != null
                        && !dstFile.getParentFile().exists()) {
                    dstFile.getParentFile().mkdirs();
                }
                // An existing file at this path is overwritten.
                os = new FileOutputStream(dstFile);
                try {
                    // 解压文件
                    archive.extractFile(fh, os);
                } finally {
                    os.close();
                }
            }
            fh = archive.nextFileHeader();
        }
        // Reached only when every entry was handled without an exception, so the listener receives
        // the directory that was actually used, including the derived one.
        if (mDecompressListenner != null) {
            mDecompressListenner.decompressSuccess(dstDirectoryPath, notificationUrl);
        }
        } finally {
            // Runs on success and on failure, so the archive is released even when extraction
            // throws.
            archive.close();
        }
    }


    /**
     * 解压缩压缩包
     * @throws IOException
     */

    public static void unZip(String pathName, String path, String notificationUrl) throws IOException {
        @SuppressWarnings("resource")
        //  pathName是下载文件的本地路径   path是压缩包解压路径
        ZipFile zf = new ZipFile(pathName, "GBK");
        try {

        Enumeration e = zf.getEntries();
        while (e.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) e.nextElement();
            String entryName = entry.getName();
            // For example, path "out" and entry "a/b.txt" give "out/a/b.txt".
            String entryPath = path + "/" + entryName;
            // Entries whose canonical path escapes path are skipped without error, and unZip
            // carries on with the next entry.
            if (!isInsideDirectory(new File(path + "/"), new File(entryPath))) {
                continue;
            }
            if (entry.isDirectory()) {
                File decompressDirFile = new File(entryPath);
                if (!decompressDirFile.exists()) {
                    decompressDirFile.mkdirs();
                }
            } else {
                // For a file entry, everything before the last "/" is its parent directory, e.g.
                // "out/a/b.txt" gives "out/a". entryPath always contains the "/" added after path, so
                // lastIndexOf never returns -1 here.
                String decompressFilePath = entryPath.substring(0, entryPath.lastIndexOf("/"));
                File fileDir = new File(decompressFilePath);
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(path + "/" + entryName));
                try {
                    BufferedInputStream bis = new BufferedInputStream(
                            zf.getInputStream(entry));
                    try {
                        int readCount;
                        // Copies the entry in 1024-byte chunks until read returns -1 at the end of
                        // the stream.
                        byte[] buffer = new byte[1024];
                        while ((readCount = bis.read(buffer)) != -1) {
                            bos.write(buffer, 0, readCount);
                        }
                    } finally {
                        bis.close();
                    }
                } finally {
                    bos.close();
                }
            }

        }

        // As in unrar, the listener only hears about an extraction in which every entry finished.
        if (mDecompressListenner != null) {
            mDecompressListenner.decompressSuccess(path, notificationUrl);
        }
        } finally {
            zf.close();  //关闭数据源IO流
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The separator appended to
     * the base stops a sibling such as "/data/out2" from counting as inside "/data/out". A target
     * equal to the base counts as inside.
     */
    private static boolean isInsideDirectory(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

}
