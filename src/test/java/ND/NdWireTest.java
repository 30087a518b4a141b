package ND;

import static org.junit.Assert.assertEquals;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TMemoryBuffer;
import org.junit.Test;

/** A generated ND request, with a nested generated struct, written and read back in the binary protocol. */
public class NdWireTest {
    @Test
    public void addFileRequestRoundTrip() throws Exception {
        AddFileRequest sent = new AddFileRequest("root", "guid", "dir",
                new Revision("md5", "a.txt", 12L), 1700000000L);
        TMemoryBuffer buffer = new TMemoryBuffer(64);
        sent.write(new TBinaryProtocol(buffer));

        AddFileRequest read = new AddFileRequest();
        read.read(new TBinaryProtocol(buffer));
        assertEquals(sent, read);
        assertEquals(12L, read.revision.size);
    }
}
