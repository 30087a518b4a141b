/*
 * Tracks file uploads and downloads, keyed by file hash, in one shared map. Starting a transfer
 * for a hash that is already tracked restarts the existing transfer instead of adding a second
 * one. The manager listens to UiEventManager.fileProgress and drops an entry when its transfer
 * finishes or disconnects. All access to the map is synchronized on the map itself.
 */
package cn.rennevex.netdisk.im;

import cn.rennevex.netdisk.event.FileEventArgs;
import cn.rennevex.netdisk.event.IEventListener;
import cn.rennevex.netdisk.event.UiEventManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DiskTransferManage implements IEventListener<FileEventArgs> {
    /**
     * The holder class creates the instance the first time instance() is called, and the JVM's
     * class initialisation makes that creation thread-safe.
     */
    private static class TransferManageHolder {
        static DiskTransferManage sInstance = new DiskTransferManage();
    }

    public static DiskTransferManage instance() {
        return TransferManageHolder.sInstance;
    }

    private final HashMap<String, DiskFileTransfer> mFiles = new HashMap<>();

    private DiskTransferManage() {
        // The manager registers itself as a listener once, when the single instance is built.
        UiEventManager.fileProgress.add(this);
    }

    @Override
    public void EventReceived(Object sender, FileEventArgs e) {
        switch (e.status) {
            // Finished and Disconnected both fall into the removal. The block then falls through
            // to default, which only breaks.
            case Finished:
            case Disconnected: {
                synchronized (mFiles) {
                    mFiles.remove(e.hash);
                }
            }
            default:
                break;
        }
    }

    public void startSend(String root, String parent, long finishSize, long contentSize, String fileHash, String filePath, String fileName) {
        synchronized (mFiles) {
            DiskFileTransfer transfer = mFiles.get(fileHash);
            // A transfer that already exists is cancelled and then initialised again. It keeps its
            // own sizes and paths, so the new arguments are ignored.
            if (transfer != null) {
                transfer.Cancel();
                transfer.Initialize();
            } else {
                // The upload flag is true, and the given finishSize is passed on as well.
                transfer = new DiskFileTransfer(
                        root,
                        parent,
                        fileHash,
                        true,
                        finishSize, contentSize,
                        filePath,
                        fileName);
                mFiles.put(fileHash, transfer);
            }
        }
    }

    public void startDownload(String root, String parent, String fileHash, long contentSize, String filePath, String fileName) {
        synchronized (mFiles) {
            DiskFileTransfer transfer = mFiles.get(fileHash);
            if (transfer != null) {
                transfer.Cancel();
                transfer.Initialize();
            } else {
                // The download flag is false, and finishSize is fixed at zero.
                transfer = new DiskFileTransfer(
                        root,
                        parent,
                        fileHash,
                        false,
                        0,
                        contentSize,
                        filePath,
                        fileName);
                mFiles.put(fileHash, transfer);
            }
        }
    }

    public void cancel(String fileHash) {
        synchronized (mFiles) {
            DiskFileTransfer transfer = mFiles.get(fileHash);
            if (transfer != null) {
                transfer.Cancel();
                mFiles.remove(fileHash);
            }
        }
    }


    public void cancelAllFiles() {
        synchronized (mFiles) {
            // An explicit iterator is used so that iterator.remove can delete entries during the
            // walk. Entries with a null value are left in place.
            Iterator<Map.Entry<String, DiskFileTransfer>> iterator = mFiles.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, DiskFileTransfer> entry = iterator.next();
                DiskFileTransfer transfer = entry.getValue();
                if (transfer != null) {
                    transfer.Cancel();
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Every tracked transfer is restarted with cancel and then initialise, and each entry stays in
     * the map.
     */
    public void StartAllFiles() {
        synchronized (mFiles) {
            for (Map.Entry<String, DiskFileTransfer> entry : mFiles.entrySet()) {
                DiskFileTransfer transfer = entry.getValue();
                if (transfer != null) {
                    transfer.Cancel();
                    transfer.Initialize();
                }
            }
        }
    }
}
