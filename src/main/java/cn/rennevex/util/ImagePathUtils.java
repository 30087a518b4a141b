package cn.rennevex.util;

import android.content.Context;
import android.net.Uri;

/** The file path of an image the gallery or camera returned as a Uri. */
public class ImagePathUtils {
    public static String getImageAbsolutePath(Context context, Uri uri) {
        return FileToPathUtil.getPath(context, uri);
    }
}
