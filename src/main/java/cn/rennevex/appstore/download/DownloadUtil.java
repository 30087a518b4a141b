package cn.rennevex.appstore.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads app packages over HTTP into one folder, a few at a time, and reports start,
 * progress, end, stop (pause) and errors to one listener. A paused download goes on from the
 * bytes already on disk when it is prepared again (HTTP Range).
 */
public class DownloadUtil {

    public interface OnDownloadListener {
        /** nPosition: the byte the download starts from. */
        void downloadStart(String strUrl, int nPosition);

        void downloadProgress(String strUrl, int nCompleteSize, int nFileSize);

        void downloadEnd(String strUrl);

        void downloadStop(String strUrl);

        void downloadError(String strUrl);

        /** state: the HTTP status of an answer that brought no file. */
        void downloadMsg(String strUrl, int state);
    }

    private static DownloadUtil g_Instance;

    public static synchronized DownloadUtil getInstance() {
        if (g_Instance == null) {
            g_Instance = new DownloadUtil();
        }
        return g_Instance;
    }

    private String strFilePath;
    private ExecutorService pool = Executors.newFixedThreadPool(3);
    private OnDownloadListener listener;
    private final ConcurrentHashMap<String, Boolean> running = new ConcurrentHashMap<>();

    public void setOnDownloadListener(OnDownloadListener listener) {
        this.listener = listener;
    }

    public void setStrFilePath(String strFilePath) throws IOException {
        File dir = new File(strFilePath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + strFilePath);
        }
        this.strFilePath = dir.getCanonicalPath();
    }

    public void setThreadDownMaxCount(int count) {
        ExecutorService old = pool;
        pool = Executors.newFixedThreadPool(Math.max(1, count));
        old.shutdown();
    }

    /** Where the file of this url is (or will be) stored: the folder plus the url's last segment. */
    public String getFilePath(String strUrl) {
        String name = strUrl;
        int q = name.indexOf('?');
        if (q >= 0) {
            name = name.substring(0, q);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        if (name.isEmpty()) {
            name = Integer.toHexString(strUrl.hashCode());
        }
        return new File(strFilePath, name).getPath();
    }

    /** Starts (or resumes) the download of strUrl; does nothing when it already runs. */
    public void prepare(final String strUrl) {
        if (running.put(strUrl, Boolean.TRUE) != null) {
            return;
        }
        pool.execute(() -> download(strUrl));
    }

    /** Stops the download of strUrl after the block being written; the bytes so far stay. */
    public void pause(String strUrl) {
        running.replace(strUrl, Boolean.FALSE);
    }

    private void download(String strUrl) {
        File part = new File(getFilePath(strUrl) + ".part");
        HttpURLConnection conn = null;
        try {
            long start = part.length();
            conn = (HttpURLConnection) new URL(strUrl).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (start > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                start = 0; // the server sends the whole file again
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                running.remove(strUrl);
                if (listener != null) listener.downloadMsg(strUrl, code);
                return;
            }
            long total = start + conn.getContentLengthLong();
            if (listener != null) listener.downloadStart(strUrl, (int) start);
            try (InputStream in = conn.getInputStream(); RandomAccessFile out = new RandomAccessFile(part, "rw")) {
                out.setLength(start);
                out.seek(start);
                byte[] buf = new byte[8192];
                long done = start;
                int n;
                while ((n = in.read(buf)) > 0) {
                    if (running.remove(strUrl, Boolean.FALSE)) {
                        if (listener != null) listener.downloadStop(strUrl);
                        return;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    if (listener != null) listener.downloadProgress(strUrl, (int) done, (int) Math.max(total, done));
                }
            }
            File target = new File(getFilePath(strUrl));
            target.delete();
            if (!part.renameTo(target)) {
                throw new IOException("cannot rename " + part);
            }
            running.remove(strUrl);
            if (listener != null) listener.downloadEnd(strUrl);
        } catch (IOException e) {
            running.remove(strUrl);
            if (listener != null) listener.downloadError(strUrl);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
