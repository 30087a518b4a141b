/*
 * Holds a snapshot of one file's attributes for list rows, read from a File at construction. The
 * no-argument form leaves every field at its default for the caller to fill. FileIconId and
 * Selected are never set here.
 */
package cn.rennevex.fileexplorer;

import cn.rennevex.util.Util;

import java.io.File;

public class FileInfo {
    public boolean canRead;
    public boolean canWrite;
    public boolean isHidden;
    public String fileName;
    public long ModifiedDate;
    public boolean isDir;
    public String filePath;
    public int Count;
    public boolean Selected;
    public int FileIconId;
    public long fileSize;

    public static final String PPT_EXTENSION = ".PPT";

    public FileInfo() {

    }

    public FileInfo(File f) {
        String path = f.getPath();
        canRead = f.canRead();
        canWrite = f.canWrite();
        isHidden = f.isHidden();
        fileName = Util.lastPathComponent(path);
        ModifiedDate = f.lastModified();
        isDir = f.isDirectory();
        filePath = path;
        fileSize = f.length();
        if (isDir) {
            // Count stays 0 when listing returns null, for example for a folder that cannot be
            // read; hidden entries are counted too.
            File[] files = f.list() != null ? f.listFiles() : null;
            if (files != null) {
                Count = files.length;
            }
        }
    }
}
