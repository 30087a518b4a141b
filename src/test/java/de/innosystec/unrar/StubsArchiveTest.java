package de.innosystec.unrar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.innosystec.unrar.rarfile.FileHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;

/** DecompressUtil's use of the unrar stand-in (DecompressUtil itself is still excluded). */
public class StubsArchiveTest {
    @Test
    public void unpacksAStoredEntry() throws Exception {
        Archive archive = new Archive(new File(getClass().getResource("stubs_hello.rar").toURI()));
        FileHeader fh = archive.nextFileHeader();
        String name = fh.isUnicode() ? fh.getFileNameW() : fh.getFileNameString();
        assertEquals("dir/hello.txt", name.replace('\\', '/'));
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        archive.extractFile(fh, os);
        assertEquals("hello rar\n", os.toString("UTF-8"));
        assertNull(archive.nextFileHeader());
        archive.close();
    }
}
