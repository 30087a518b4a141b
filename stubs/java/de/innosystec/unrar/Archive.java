// Stand-in for java-unrar's de.innosystec.unrar.Archive (Central serves only a fork, com.github.axet:java-unrar,
// whose Archive takes no File): hands on to junrar's
// com.github.junrar.Archive, which reads the same RAR archives; its exceptions come out as
// de.innosystec.unrar.exception.RarException.
package de.innosystec.unrar;

import de.innosystec.unrar.exception.RarException;
import de.innosystec.unrar.rarfile.FileHeader;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class Archive {
    private final com.github.junrar.Archive archive;

    public Archive(File file) throws RarException, IOException {
        try {
            archive = new com.github.junrar.Archive(file);
        } catch (com.github.junrar.exception.RarException e) {
            throw new RarException(e);
        }
    }

    public FileHeader nextFileHeader() {
        return FileHeader.of(archive.nextFileHeader());
    }

    public void extractFile(FileHeader header, OutputStream os) throws RarException {
        try {
            archive.extractFile(header.unwrap(), os);
        } catch (com.github.junrar.exception.RarException e) {
            throw new RarException(e);
        }
    }

    public void close() throws IOException {
        archive.close();
    }
}
