package im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.apache.thrift.TDeserializer;
import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TTupleProtocol;
import org.junit.Test;

public class WireStructTest {
    private static ChatConfig sample() {
        return new ChatConfig().setCanCreate(true).setCanDelete(false).setCanChange(true)
                .setDefaultConversations(Arrays.asList("a", "b")).setHideConversations(Arrays.asList("c"));
    }

    @Test
    public void chatConfigSurvivesBothSchemes() throws Exception {
        ChatConfig sent = sample();
        for (TBinaryProtocol.Factory f : new TBinaryProtocol.Factory[] { new TBinaryProtocol.Factory() }) {
            ChatConfig got = new ChatConfig();
            new TDeserializer(f).deserialize(got, new TSerializer(f).serialize(sent));
            assertEquals(sent, got);
        }
        ChatConfig got = new ChatConfig();
        TTupleProtocol.Factory tuple = new TTupleProtocol.Factory();
        new TDeserializer(tuple).deserialize(got, new TSerializer(tuple).serialize(sent));
        assertEquals(sent, got);
    }

    @Test
    public void unsetListStaysUnsetAfterRoundTrip() throws Exception {
        ChatConfig sent = new ChatConfig().setCanCreate(true);
        ChatConfig got = new ChatConfig();
        TBinaryProtocol.Factory f = new TBinaryProtocol.Factory();
        new TDeserializer(f).deserialize(got, new TSerializer(f).serialize(sent));
        assertFalse(got.isSetDefaultConversations());
        assertEquals(sent, got);
    }
}
