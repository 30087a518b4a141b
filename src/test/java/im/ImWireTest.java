/*
 * Checks the im types on the wire with Apache Thrift's TBinaryProtocol. One test frames a LoginIm
 * request through ImManage.SerializeRequest and parses the frame back; the other writes a response
 * header and a QueryClientInfo body into one memory buffer and reads both back. The header and
 * body are written back to back in one stream, so a reader must take the header first and then the
 * body.
 */
package im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImSession;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import java.util.Arrays;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TMemoryBuffer;
import org.apache.thrift.transport.TMemoryInputTransport;
import org.junit.Test;

/** The generated im types as they travel: a frame header followed by its body, in TBinaryProtocol. */
public class ImWireTest {

    /** The frame ImManage.SerializeRequest makes, read as the server reads it: flag, length, header, body. */
    @Test
    public void serializeRequestFramesHeaderAndBody() throws Exception {
        LoginImRequest body = new LoginImRequest().setUid("device-1").setUser("alice").setPassword("pw")
                .setStatus(ImStatus.OffLine).setIsMain(true).setVersion(5)
                .setTokens(Arrays.asList(new KeyValue("ECM:AppType", "1")));
        ImManage.SerializeResult frame = ImManage.Instance().SerializeRequest(MessageType.LoginIm, body, 7);
        // getData may hold spare bytes beyond the frame; only the first getDataLength bytes belong
        // to it.
        byte[] data = Arrays.copyOf(frame.getData(), frame.getDataLength());
        assertArrayEquals(ImSession.REQUEST_FLAG, Arrays.copyOfRange(data, 0, 4));
        // Bytes 4 to 7 hold, in little-endian order, the length of everything after the 8-byte
        // prefix; for example a 100-byte frame stores 92.
        int length = ByteBuffer.wrap(data, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        assertEquals(data.length - 8, length);
        assertEquals(7, frame.getMessageId());

        // The reader starts at byte 8 and covers only length bytes, so header and body must fill
        // the frame exactly.
        TBinaryProtocol in = new TBinaryProtocol(new TMemoryInputTransport(data, 8, length));
        RequestMessageHeader gotHeader = new RequestMessageHeader();
        gotHeader.read(in);
        LoginImRequest gotBody = new LoginImRequest();
        gotBody.read(in);
        assertEquals(MessageType.LoginIm, gotHeader.Type);
        assertEquals(7, gotHeader.Id);
        // Relies on the generated equals, which compares every field, so each field set above must
        // survive the round trip.
        assertEquals(body, gotBody);
    }

    @Test
    public void responseCarriesUserInfoWithItsEnums() throws Exception {
        ResponseMessageHeader header = new ResponseMessageHeader().setRequestType(MessageType.QueryClientInfo)
                .setRequestId(3).setResult(ResponseType.Success);
        UserInfo info = new UserInfo();
        info.ContactId = 42L;
        info.Status = ImStatus.Busy;
        info.OtherStatus = Arrays.asList(new ExtStatus("mail", ImStatus.Available));
        QueryClientInfoResponse body = new QueryClientInfoResponse(info);
        // Starts empty and grows as it is written; reads then start from its first byte, so the
        // header comes back before the body.
        TMemoryBuffer buffer = new TMemoryBuffer(0);
        header.write(new TBinaryProtocol(buffer));
        body.write(new TBinaryProtocol(buffer));

        TBinaryProtocol in = new TBinaryProtocol(buffer);
        ResponseMessageHeader gotHeader = new ResponseMessageHeader();
        gotHeader.read(in);
        QueryClientInfoResponse gotBody = new QueryClientInfoResponse();
        gotBody.read(in);
        assertEquals(header, gotHeader);
        assertEquals(ImStatus.Busy, gotBody.info.Status);
        assertEquals(ImStatus.Available, gotBody.info.OtherStatus.get(0).Status);
    }
}
