/*
 * Declares the native UDT entry points. The first use of the class loads the native library,
 * copies a certificate asset into the app's files directory, and passes that file's path to
 * ConnectPeer with port 9100 and no handler.
 */
package cn.rennevex.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * UDT辅助类
 * 
 */
public class UdtHelper
{

    static
    {
        System.loadLibrary("udt"); // 加载UDT库


        String cerPath = new File(Util.getContext().getFilesDir(), "ECM_CA.cer").getAbsolutePath();
        try
        {
            // Called on the certificate path before the file is opened for writing.
            Util.CreateFileDir(cerPath);

            File f = new File(cerPath);
            // The copy overwrites any earlier one on each class load, and try-with-resources
            // closes both streams even when copying fails.
            try (InputStream is = Util.getContext().getAssets().open("ECM_CA.cer");
                 FileOutputStream fos = new FileOutputStream(f)) {
                byte b[] = new byte[1024];
                int len = 0;
                while ((len = is.read(b)) > 0)
                    fos.write(b, 0, len);
                fos.flush();
            }

            //启动连接
            ConnectPeer(cerPath, "9100", null);
        }
        catch (Exception e)
        {
            // Any failure in copying or in ConnectPeer is only logged, so class initialisation
            // still completes; loadLibrary sits outside this try, so its failure is not caught
            // here.
            Log.e("UDT", "Error copying cert file:" + e.getMessage());
        }
    }

    // 连接服务器
    public static native int ConnectServer(String strServerAddr,
                                           String strPort, UdtHandler handler);

    // 连接对等体
    public static native int ConnectPeer(String strServerAddr, String strPort,
                                         UdtHandler handler);

    // 运行
    public static native void RunUdtWorker();

    // 停止运行
    public static native void StopUdtWorker();

    // 探测是否连通
    public static native void Detect(int connId);

    // 主动断开
    public static native void Disconnect(int connId);

    // 发送
    public static native int Send(int connId, byte[] data, int start, int len);
}
