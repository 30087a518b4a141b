package com.welsanex.friendcircle.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.welsanex.friendcircle.bean.SetCoverInfo;

import org.junit.Test;

public class FcJsonUtilTest {
    @Test
    public void oneGsonLeavingOutNullsAndNotEscapingHtml() {
        SetCoverInfo info = new SetCoverInfo();
        info.setAccount("a<b>='c'");
        assertEquals("{\"Account\":\"a<b>='c'\"}", JsonUtil.getGson().toJson(info));
        assertSame(JsonUtil.getGson(), JsonUtil.getGson());
    }
}
