package cn.rennevex.util;

/**
 * Base64 of the stored page and app parameters. The flags are those of android.util.Base64
 * (callers pass 0, DEFAULT): decoding ignores line breaks and accepts missing padding.
 */
public class Base64 {
    public static byte[] decode(String text, int flags) {
        return android.util.Base64.decode(text, flags);
    }
}
