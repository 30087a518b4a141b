/*
 * Checks Util helpers and HanziToPinyin with fixed inputs: readable sizes, file extensions and
 * last path parts, media types, date text round trips, minute comparison, seconds shown as clock
 * time, hex, MD5 and pinyin initials.
 */
package cn.rennevex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import im.MediaType;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilTest {
    @Test
    public void sizesReadAsBytesKiloMegaGiga() {
        // 1536 is 1.5 × 1024, so "1.5K"; an exact 5 MiB prints without a decimal; 2469606195 /
        // 1073741824 ≈ 2.3, so "2.3G".
        assertEquals("512B", Util.GetSizeString(512));
        assertEquals("1.5K", Util.GetSizeString(1536));
        assertEquals("5M", Util.GetSizeString(5L * 1024 * 1024));
        assertEquals("2.3G", Util.GetSizeString(2469606195L));
    }

    @Test
    public void fileNamesGiveExtensionLastComponentAndMediaType() {
        // The extension keeps its dot and its case and comes only from the last component, so the
        // dot in the folder "b.c" is ignored and README gives "".
        assertEquals(".JPG", Util.GetFileExtension("/a/b.c/Photo.JPG"));
        assertEquals("", Util.GetFileExtension("/a/b.c/README"));
        assertEquals("Photo.JPG", Util.lastPathComponent("/a/b.c/Photo.JPG"));
        // GetMediaTypeByExtension takes the extension without its dot; an unknown one such as docx
        // falls back to File.
        assertEquals(MediaType.Picture, Util.GetMediaTypeByExtension("png"));
        assertEquals(MediaType.Video, Util.GetMediaTypeByExtension("mp4"));
        assertEquals(MediaType.File, Util.GetMediaTypeByExtension("docx"));
    }

    @Test
    public void storedDatesRoundTripAndBadTextGivesNull() {
        // 1700000000000 ms has no millisecond part, so the round trip holds even if the text
        // stores whole seconds only.
        Date d = new Date(1700000000000L);
        assertEquals(d, Util.StringToDate(Util.DateTimeToString(d)));
        assertNull(Util.StringToDate("yesterday"));
        // 60000 and 119999 ms fall in the same minute, while 120000 ms begins the next one.
        assertTrue(Util.InSameMinute(new Date(60000), new Date(119999)));
        assertFalse(Util.InSameMinute(new Date(119999), new Date(120000)));
        // 65 s gives zero-padded minutes; 3725 s is 1 h 2 min 5 s, and the hours are not padded.
        assertEquals("01:05", Util.SecondsToTime(65));
        assertEquals("1:02:05", Util.SecondsToTime(3725));
    }

    @Test
    public void hexAndMd5() {
        assertEquals("0fa0", Util.ToHexString(new byte[]{0x0f, (byte) 0xa0}));
        assertArrayEquals(new byte[]{0x0f, (byte) 0xa0}, Util.FromHexString("0fa0"));
        // StringToMD5 returns a ByteBuffer whose backing array holds the digest, shown here as
        // lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Util.ToHexString(Util.StringToMD5("abc").array()));
    }

    @Test
    public void pinyinInitialSortsChineseNamesByLetterAndOthersUnderHash() {
        // Chinese names give the upper-case first letter of their pinyin, Latin text its own first
        // letter upper-cased, and digits or an empty string give "#".
        HanziToPinyin p = HanziToPinyin.getInstance();
        assertEquals("Z", p.getInitials("张三"));
        assertEquals("L", p.getInitials("李四"));
        assertEquals("A", p.getInitials("alice"));
        assertEquals("#", p.getInitials("123"));
        assertEquals("#", p.getInitials(""));
    }
}
