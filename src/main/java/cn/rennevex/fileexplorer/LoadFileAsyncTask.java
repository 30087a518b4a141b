/*
 * Loads a thumbnail for one path in the background and shows it in the given ImageView. The lookup
 * tries Util.g_Thumbnails first, then the ImageLoader memory cache, and only then decodes the file
 * at 100, caching the bitmap under the original path. Any exception, or a null path, makes
 * onPostExecute show the picture icon as a background instead.
 */
package cn.rennevex.fileexplorer;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import cn.rennevex.R;
import cn.rennevex.dao.FileDao;
import cn.rennevex.util.FileUtility;
import cn.rennevex.util.ImageLoader;
import cn.rennevex.util.Util;

public class LoadFileAsyncTask extends AsyncTask<String, Void, Boolean> {

    private ImageLoader imageLoader = ImageLoader.getIntance();

    private ImageView iv;

    public LoadFileAsyncTask(ImageView iv) {
        this.iv = iv;
    }

    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
     * background step completes.
     */
    private Bitmap bm;

    @Override
    protected Boolean doInBackground(String... params) {
        final String path = params[0];

        if (null == path)
            return false;

        try {
            // 从Util中取缓存的图片
            for (Util.ThumbnailItem it : Util.g_Thumbnails) {
                if (it.File.equals(path)) {
                    bm = it.Thumb;
                    return true;
                }
            }

            // 从自维护的缓存中取图片
            bm = imageLoader.getBitmapFromMemoryCache(path);

            if (null != bm) {
                return true;
            }

            // 应用文件目录中的图片先取临时文件再解码
            if (FileUtility.isFilesDir(path)) {
                String fileName = FileDao.getFileNameWithPath(path);
                // Paths for which FileUtility.isFilesDir is true are decoded from a temporary copy
                // named after FileDao's file name, and the copy is deleted once the bitmap is
                // cached.
                FileUtility.getTempFile(path, fileName, new FileUtility.ITempFilePathCallback() {
                    @Override
                    public void onTempFile(String tempFilePath) {
                        bm = ImageLoader.decodeBitmapFromResource(tempFilePath, 100);
                        imageLoader.addBitmapToMemoryCache(path, bm);
                        Util.DeleteFile(tempFilePath);
                    }
                });
            } else {
                // 解码图片
                bm = ImageLoader.decodeBitmapFromResource(path, 100);
                imageLoader.addBitmapToMemoryCache(path, bm);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The background is cleared first so a previous icon does not show behind the new bitmap.
        iv.setBackground(null);
        if (result)
            iv.setImageBitmap(bm);
        else
            iv.setBackground(Util.getContext().getResources()
                    .getDrawable(R.drawable.mfile_file_jpg));
    }
}
