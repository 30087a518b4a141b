package cn.rennevex.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/** The file path behind a Uri that a file or document picker returns; null when there is none. */
public class FileToPathUtil {
    public static String getPath(Context context, Uri uri) {
        if (uri == null)
            return null;
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String id = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            String[] split = id.split(":");
            if ("com.android.externalstorage.documents".equals(authority)) {
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1)
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                return null;
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                if (id.startsWith("raw:"))
                    return id.substring(4);
                try {
                    return column(context, ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(id)), null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
                Uri content;
                switch (split[0]) {
                    case "image": content = MediaStore.Images.Media.EXTERNAL_CONTENT_URI; break;
                    case "video": content = MediaStore.Video.Media.EXTERNAL_CONTENT_URI; break;
                    case "audio": content = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI; break;
                    default: content = MediaStore.Files.getContentUri("external"); break;
                }
                return column(context, content, "_id=?", new String[]{split[1]});
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme()))
            return column(context, uri, null, null);
        return null;
    }

    static String column(Context context, Uri uri, String selection, String[] args) {
        try (Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                selection, args, null)) {
            if (c != null && c.moveToFirst())
                return c.getString(0);
        } catch (RuntimeException e) {
            // no data column: not a file
        }
        return null;
    }
}
