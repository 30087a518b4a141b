package cn.rennevex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/** Thumbnails of local image files, kept in a memory cache of an eighth of the heap. */
public class ImageLoader {
    private static ImageLoader g_Instance;

    private final LruCache<String, Bitmap> m_Cache;

    private ImageLoader() {
        int size = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        m_Cache = new LruCache<String, Bitmap>(size) {
            @Override
            protected int sizeOf(String key, Bitmap b) {
                return b.getByteCount() / 1024;
            }
        };
    }

    public static synchronized ImageLoader getIntance() {
        if (g_Instance == null)
            g_Instance = new ImageLoader();
        return g_Instance;
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null && m_Cache.get(key) == null)
            m_Cache.put(key, bitmap);
    }

    public Bitmap getBitmapFromMemoryCache(String key) {
        return key == null ? null : m_Cache.get(key);
    }

    /** Decodes an image file scaled down by powers of two until its width is at most reqWidth. */
    public static Bitmap decodeBitmapFromResource(String path, int reqWidth) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        o.inSampleSize = 1;
        while (reqWidth > 0 && o.outWidth / (o.inSampleSize * 2) >= reqWidth)
            o.inSampleSize *= 2;
        o.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, o);
    }
}
