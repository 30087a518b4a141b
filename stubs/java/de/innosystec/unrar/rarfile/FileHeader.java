// Stand-in for java-unrar's de.innosystec.unrar.rarfile.FileHeader (not served): hands on to
// junrar's com.github.junrar.rarfile.FileHeader.
package de.innosystec.unrar.rarfile;

public class FileHeader {
    final com.github.junrar.rarfile.FileHeader header;

    FileHeader(com.github.junrar.rarfile.FileHeader header) {
        this.header = header;
    }

    /** Wraps a junrar header; null stays null. */
    public static FileHeader of(com.github.junrar.rarfile.FileHeader header) {
        return header == null ? null : new FileHeader(header);
    }

    public com.github.junrar.rarfile.FileHeader unwrap() {
        return header;
    }

    public boolean isUnicode() {
        return header.isUnicode();
    }

    public String getFileNameW() {
        return header.getFileNameW();
    }

    public String getFileNameString() {
        return header.getFileNameString();
    }

    public boolean isDirectory() {
        return header.isDirectory();
    }
}
