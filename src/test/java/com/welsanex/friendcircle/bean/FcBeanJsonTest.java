package com.welsanex.friendcircle.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.welsanex.friendcircle.global.JsonUtil;

import org.junit.Test;

/** The beans' field names are the JSON names of the friend circle service. */
public class FcBeanJsonTest {
    static final String BODY = "{\"Messages\":[{\"Message\":{\"MessageId\":\"m1\",\"Account\":\"zhang\",\"Type\":\"Image\","
            + "\"Content\":\"hi\",\"Time\":1700000000,\"Images\":[\"a\",\"b\"]},\"UserName\":\"张三\",\"MessageIndex\":1040,"
            + "\"Comments\":[{\"Comment\":{\"CommentId\":\"c1\",\"MessageId\":\"m1\",\"From\":\"li\",\"Content\":\"nice\","
            + "\"ResponseTo\":\"zhang\",\"Time\":1700000100},\"UserName\":\"李四\",\"ResponseToUserName\":\"张三\"}],"
            + "\"Likes\":[{\"MessageId\":\"m1\",\"From\":\"li\",\"FromName\":\"李四\"}],\"DisplayTime\":0}],"
            + "\"Status\":0,\"Message\":\"ok\"}";

    @Test
    public void messagesBodyRoundTrips() {
        GetMessagesResult result = JsonUtil.getGson().fromJson(BODY, GetMessagesResult.class);
        MessageDetail detail = result.getMessages().get(0);
        assertEquals("ok", result.getMessage());
        assertEquals(1040, detail.getMessageIndex());
        assertEquals("b", detail.getMessage().getImages().get(1));
        assertEquals("张三", detail.getComments().get(0).getResponseToUserName());
        assertEquals("zhang", detail.getComments().get(0).getComment().getResponseTo());
        assertEquals("李四", detail.getLikes().get(0).getFromName());
        assertEquals(JsonParser.parseString(BODY), JsonParser.parseString(JsonUtil.getGson().toJson(result)));
    }

    @Test
    public void postWithoutCommentsOrLikesHasEmptyLists() {
        MessageDetail detail = JsonUtil.getGson().fromJson("{\"MessageIndex\":1}", MessageDetail.class);
        detail.getLikes().add(new LikeInfo());
        assertTrue(detail.getComments().isEmpty());
    }

    @Test
    public void pageQueryNames() {
        String json = JsonUtil.getGson().toJson(new GetMessagesInfo("me", "him", 20, -1, false));
        assertEquals("{\"Account\":\"me\",\"QueryAccount\":\"him\",\"Count\":20,\"PriorMessageIndex\":-1,"
                + "\"HasPriorMessageIndex\":false}", json);
    }
}
