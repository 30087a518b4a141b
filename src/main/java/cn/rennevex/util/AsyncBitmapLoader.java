/*
 * Loads a bitmap for a URL and hands it to an ImageCallBack. It tries a soft-referenced in-memory
 * map first, then a PNG cache directory under the app storage path, then a download on a new
 * thread. Each delivered result reaches the callback through a Handler created in loadBitmap.
 * Downloaded images are added to the map and saved under cacheFileName so later calls can find
 * them on disk.
 */
package cn.rennevex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class AsyncBitmapLoader {
    /**
     * The map is shared by all callers and the download threads, so every access locks on it. Its
     * values are soft references, which the runtime may clear under memory pressure.
     */
    private static HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String,SoftReference<Bitmap>>();
    private static String imagePath = Util.GetAppStorePath()+"/icon/";
    public static void loadBitmap(final String imageURL,final ImageCallBack imageCallBack){
        // The no-argument Handler binds to the looper of the thread calling loadBitmap, so that
        // thread must have one, and the callback runs there.
        final Handler handler=new Handler(){

            @Override
            public void handleMessage(Message msg) {
                imageCallBack.imageLoad((Bitmap)msg.obj);
            }
        };
        SoftReference<Bitmap> softReference;
        synchronized (imageCache) {
            softReference=imageCache.get(imageURL);
        }
        if(softReference!=null){
            Bitmap bitmap=softReference.get();
            if(bitmap!=null){
                handler.sendMessage(handler.obtainMessage(0,bitmap));
                return;
            }
        }else{
            String imageName=cacheFileName(imageURL);
            File file=new File(imagePath);
            File[] files=file.listFiles();
            if(files!=null){
                int i=0;
                // This is a linear scan for a file named exactly as cacheFileName produces. A disk
                // hit is decoded but is not added to the memory map.
                for(i=0;i<files.length&&!imageName.equals(files[i].getName());i++);
                if(i<files.length){
                    handler.sendMessage(handler.obtainMessage(0,BitmapFactory.decodeFile(imagePath+imageName)));
                    return;
                }
            }
        }
        new Thread(){
            @Override
            public void run() {

                Bitmap bitmap=null;
                InputStream in=HttpUtils.getStreamFromURL(imageURL);
                try {
                    bitmap=BitmapFactory.decodeStream(in);
                } finally {
                    if (in!=null) {
                        try {
                            in.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // A failed download or decode ends the thread without calling the callback.
                if (bitmap==null) {
                    return;
                }
                synchronized (imageCache) {
                    imageCache.put(imageURL,new SoftReference<Bitmap>(bitmap));
                }
                Message message=handler.obtainMessage(0,bitmap);
                handler.sendMessage(message);

                File dir=new File(imagePath);
                if(!dir.exists()){
                    dir.mkdirs();
                }
                File file=new File(imagePath+cacheFileName(imageURL));
                if(!file.exists()){
                    try{
                        file.createNewFile();
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }
                OutputStream outStream=null;
                try {
                    outStream=new FileOutputStream(file);
                    // Saves as PNG at quality 100. A failed compress or any write error deletes
                    // the file, so the disk lookup never picks up a partial image.
                    boolean saved=bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                    outStream.close();
                    if(!saved){
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    file.delete();
                }


            };
        }.start();

    }

    /**
     * Example: a URL ending in /cat.png becomes the hex of its hashCode, an underscore and
     * cat.png. If the URL has no slash, lastIndexOf returns -1 and the whole URL follows the
     * underscore.
     */
    private static String cacheFileName(String imageURL){
        return Integer.toHexString(imageURL.hashCode())+"_"+imageURL.substring(imageURL.lastIndexOf("/")+1);
    }

    public interface ImageCallBack{
        public void imageLoad(Bitmap bitmap);
    }

    public static class HttpUtils {
        /**
         * Returns the connection's input stream, or null if the URL is malformed or the connection
         * fails; the caller is responsible for closing the stream.
         */
        public static InputStream getStreamFromURL(String imageURL) {
            InputStream in = null;
            try {
                URL url = new URL(imageURL);
                HttpURLConnection urlConn = (HttpURLConnection) url
                        .openConnection();
                in = urlConn.getInputStream();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return in;
        }
    }
}
