/*
 * Builds netdisk protocol requests and hands them to the server session obtained from
 * DiskSessionManage, reporting outcomes through DiskServerSession.ISendCallback. The single-item
 * methods build one request from their arguments and pass the caller's callback straight through,
 * except copyDirWithDirId, which reduces the reply to a plain status. The batch methods send one
 * request per selected file and directory and count the replies in shared one-element arrays. A
 * helper thread then polls once a second until every reply has arrived or 300 polls have passed,
 * and reports a single Success or InternalError through DiskUtil.runOnUiThread. The content
 * methods fill a FileContent record, optionally persist it through NetDiskDao, and start the
 * transfer in DiskTransferManage.
 */
package cn.rennevex.netdisk.im;

import ND.AddDirRequest;
import ND.AddFileRequest;
import ND.AddRevisionRequest;
import ND.CopyDirRequest;
import ND.CopyFileRequest;
import ND.DeleteDirRequest;
import ND.DeleteFileRequest;
import ND.MoveDirRequest;
import ND.MoveFileRequest;
import ND.QueryShareLinkRequest;
import ND.QueryShareRequest;
import ND.QueryUsageRequest;
import ND.RenameDirRequest;
import ND.RenameFileRequst;
import ND.Revision;
import ND.SaveFileToDiskRequest;
import ND.ShareLinkRequest;
import ND.ShareRequest;
import ND.ShareTo;
import ND.StopShareLinkRequest;
import ND.StopShareRequest;
import ND.SyncDirRequest;

import cn.rennevex.dao.ContactDao;
import cn.rennevex.model.Contact;
import cn.rennevex.netdisk.dao.NetDiskDao;
import cn.rennevex.netdisk.model.Dir;
import cn.rennevex.netdisk.model.DirLinkShare;
import cn.rennevex.netdisk.model.DirShare;
import cn.rennevex.netdisk.model.File;
import cn.rennevex.netdisk.model.FileContent;
import cn.rennevex.netdisk.model.FileLinkShare;
import cn.rennevex.netdisk.model.FileShare;
import cn.rennevex.netdisk.util.DiskUtil;
import cn.rennevex.util.FileUtility;

import im.MessageType;
import im.ResponseType;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no per-request state, so a single shared instance serves every caller. Each batch call
 * keeps its own counters in local arrays, so concurrent batches do not share progress.
 */
public class DiskServerHelper {
    /**
     * Lazily created by getInstance on first use and kept for the life of the process.
     */
    private static DiskServerHelper sDiskServerHelper = null;
    /**
     * Returns the same instance on every call once it exists, creating it on the first call.
     */
    public static DiskServerHelper getInstance(){
        if(sDiskServerHelper == null){
            sDiskServerHelper = new DiskServerHelper();
        }
        return sDiskServerHelper;
    }

    /**
     * Asks the server to sync directory did under rootId from the given version. The reply,
     * whatever it carries, goes unchanged to the caller's callback.
     */
    public void syncDirWithDirId(String rootId,String did,int version,DiskServerSession.ISendCallback callback){
        SyncDirRequest request =new SyncDirRequest(rootId,did,version);
        DiskSessionManage.Instance().getServerSession().Send(MessageType.SyncDir, request,
                0, callback);
    }

    /**
     * Sends a usage query for rootId and forwards the server's status and payload to the callback
     * untouched.
     */
    public void getUsageRequest(String rootId,DiskServerSession.ISendCallback callback){
        QueryUsageRequest request = new QueryUsageRequest(rootId);
        DiskSessionManage.Instance().getServerSession().Send(MessageType.QueryUsage, request,
                0, callback);
    }

    /**
     * Deletes a single file by id. The batch version, deleteWithFiles, builds the same request for
     * each selected file.
     */
    public void deleteFileWithFileId(String rootId,String fid,DiskServerSession.ISendCallback callback){
        DeleteFileRequest request = new DeleteFileRequest(rootId, fid);
        DiskSessionManage.Instance().getServerSession().Send(MessageType.DeleteFile,request,0,callback);
    }

    /**
     * Deletes a single directory by id. The status is passed back unchanged, so a failure arrives
     * as whatever ResponseType the session reports.
     */
    public void deleteDirWithDirId(String rootId,String did,DiskServerSession.ISendCallback callback){
        DeleteDirRequest request = new DeleteDirRequest(rootId,did);
        DiskSessionManage.Instance().getServerSession().Send(MessageType.DeleteDir,request,0,callback);
    }

    /**
     * Copies revision index of file fid from rootId into directory toDirId of dstRootId, which may
     * be a different root than the source.
     */
    public void copyFileWithFileId(String rootId,String fid,int index,String dstRootId,String toDirId,DiskServerSession.ISendCallback callback)
    {
        // The request constructor takes index last, after the destination ids, unlike this
        // method's parameter order. Keep the two orders in mind when changing either signature.
        CopyFileRequest request = new CopyFileRequest(rootId, fid, dstRootId, toDirId, index);
        DiskSessionManage.Instance().getServerSession().Send(MessageType.CopyFile,request,0,callback);
    }

    /**
     * Copies directory sid into distDirId under dstRootId. Unlike the other single-item methods,
     * it wraps the caller's callback instead of passing it through.
     */
    public void copyDirWithDirId(String rootId,String sid,String dstRootId,String distDirId,DiskServerSession.ISendCallback callback)
    {
        CopyDirRequest request = new CopyDirRequest(rootId, sid, dstRootId, distDirId);
        // The wrapper discards the server's payload and narrows every non-Success status to
        // InternalError. Callers only ever see Success or InternalError, always with a null
        // object.
        DiskSessionManage.Instance().getServerSession().Send(MessageType.CopyDir,request,0,new DiskServerSession.ISendCallback() {
            @Override
            public void SendFinished(ResponseType status, Object obj) {
                if(status == ResponseType.Success){
                    callback.SendFinished(ResponseType.Success, null);
                }else{
                    callback.SendFinished(ResponseType.InternalError,null);
                }
            }
        });
    }

    /**
     * Moves file fid to toDirId inside the same root; the request has no destination-root field.
     */
    public void moveFileWithFileId(String rootId,String fid,String toDirId,DiskServerSession.ISendCallback callback){
        MoveFileRequest request =new MoveFileRequest(rootId, fid, toDirId);
        DiskSessionManage.Instance().getServerSession().Send(MessageType.MoveFile,request,0,callback);
    }

    /**
     * Moves directory did under toDirId within rootId. The server's reply goes unchanged to the
     * callback.
     */
    public void moveDirWithDirId(String rootId,String did,String toDirId,DiskServerSession.ISendCallback callback){
        MoveDirRequest request =new MoveDirRequest(rootId, did, toDirId);
        DiskSessionManage.Instance().getServerSession().Send(MessageType.MoveDir,request,0,callback);
    }


    /**
     * Shares one file revision with the users in shareList. index selects the revision and is sent
     * in the same slot that shareDirWithDirId uses for a directory version.
     */
    public void shareFileWithFileId(String rootId,String fileId,int index,List<ShareTo> shareList,DiskServerSession.ISendCallback callback){
        // The false flag marks the target as a file; shareDirWithDirId sends true for a directory.
        ShareRequest request = new ShareRequest(rootId, fileId, false, index, shareList);
        DiskSessionManage.Instance().getServerSession().Send(MessageType.Share, request, 0, callback);
    }

    /**
     * Shares a directory at the given version with shareList, using the same Share message type as
     * files.
     */
    public void shareDirWithDirId(String rootId,String dirId,int version,List<ShareTo> shareList,DiskServerSession.ISendCallback callback)
    {
        ShareRequest request = new ShareRequest(rootId,dirId,true,version,shareList);
        DiskSessionManage.Instance().getServerSession().Send(MessageType.Share, request, 0, callback);
    }

    /**
     * Creates a directory whose id, newDirId, is chosen by the caller, not generated here.
     */
    public void addDirWithName(String rootId,String parentDirId,String name,String newDirId,DiskServerSession.ISendCallback callback){
        // The creation time is attached from DiskUtil.getLongSecondTime at the moment the request
        // is built.
        AddDirRequest request = new AddDirRequest(rootId,parentDirId,name,newDirId, DiskUtil.getLongSecondTime());
        DiskSessionManage.Instance().getServerSession().Send(MessageType.AddDir, request, 0, callback);
    }

    /**
     * Registers a local file on the server by its MD5 and size. The content itself is not sent by
     * this call; uploadContentWithPath handles that.
     */
    public void addFileWithPath(String rootId,String parentDirId,String fileName,String filePath,DiskServerSession.ISendCallback callback){
        // Hash and size are read from disk before sending, so filePath must point to a readable
        // file when this runs.
        String md5 = FileUtility.StringMd5OfFile(filePath);
        long size = FileUtility.FileSize(filePath);
        Revision revision = new Revision(md5,fileName,size);
        // The request gets a freshly generated guid, while the caller's fileName travels only
        // inside the Revision with the hash and size.
        AddFileRequest request = new AddFileRequest(rootId, DiskUtil.generateGuid(),parentDirId ,revision,
                DiskUtil.getLongSecondTime());
        DiskSessionManage.Instance().getServerSession().Send(MessageType.AddFile, request, 0, callback);
    }

    /**
     * Forwards the buffer, target path and the two counters unchanged into a SaveFileToDisk
     * request. No local file is read here.
     */
    public void saveFileToDisk(String rootId,String parentDirId,ByteBuffer byteBuffer,String filePath,long xmit,long rxmit,DiskServerSession.ISendCallback callback){
        SaveFileToDiskRequest request = new SaveFileToDiskRequest(rootId,parentDirId,byteBuffer,filePath,xmit,rxmit);
        DiskSessionManage.Instance().getServerSession().Send(MessageType.SaveFileToDisk,request,0,callback);
    }

    /**
     * Adds a new revision to an existing file. Like addFileWithPath, it reads the MD5 and size of
     * filePath from disk first, so the path must be readable.
     */
    public void addRevisionWithPath(String rootId,String filePath,String fileName,String fileId,String parentDirId,DiskServerSession.ISendCallback callback){

        String md5 =FileUtility.StringMd5OfFile(filePath);
        long size =FileUtility.FileSize(filePath);
        Revision revision  = new Revision(md5, fileName, size);
        // fileId is the id the request is sent for; the caller's fileName travels inside the
        // Revision with the hash and size.
        AddRevisionRequest request =new AddRevisionRequest(rootId, fileId, revision);

        DiskSessionManage.Instance().getServerSession().Send(MessageType.AddRevision,request,0,callback);
    }

    /**
     * Renames directory did to newName. No local check on the name is made before sending.
     */
    public void renameDirWithDirId(String rootId,String did,String newName,DiskServerSession.ISendCallback callback){
        RenameDirRequest request = new RenameDirRequest(rootId, did,newName);
        DiskSessionManage.Instance().getServerSession().Send(MessageType.RenameDir,request,0,callback);
    }

    /**
     * Renames a file and passes the server's reply straight to the callback.
     */
    public void renameFileWithFileId(String rootId,String fileId,String newName,DiskServerSession.ISendCallback callback){
        RenameFileRequst request = new RenameFileRequst(rootId,fileId,newName);
        DiskSessionManage.Instance().getServerSession().Send(MessageType.RenameFile,request,0,callback);
    }

    /**
     * Creates a share link for one file revision. expired and needPass are sent unchanged, with
     * false marking the target as a file.
     */
    public void shareLinkFileWithFileId(String rootId,String fileId,int index,long expired,boolean needPass,DiskServerSession.ISendCallback callback){
        ShareLinkRequest request = new ShareLinkRequest(rootId,fileId,false,index,expired,needPass);
        DiskSessionManage.Instance().getServerSession().Send(MessageType.ShareLink,request,0,callback);
    }

    /**
     * Creates a share link for a whole directory. The flag is true and the index slot is fixed at
     * 0, since a directory link has no revision.
     */
    public void shareLinkDirWithDirId(String rootId,String did,long expired,boolean needPass,DiskServerSession.ISendCallback callback){
        ShareLinkRequest request = new ShareLinkRequest(rootId,did,true,0,expired,needPass);
        DiskSessionManage.Instance().getServerSession().Send(MessageType.ShareLink,request,0,callback);
    }

    /**
     * Asks for the shares recorded under rootId. The result arrives only through the callback's
     * object.
     */
    public void queryShareRequestWithRoot(String rootId,DiskServerSession.ISendCallback callback){
        QueryShareRequest request = new QueryShareRequest(rootId);
        DiskSessionManage.Instance().getServerSession().Send(MessageType.QueryShare,request,0,callback);
    }

    /**
     * Asks for the share links recorded under rootId; the reply payload goes unchanged to the
     * callback.
     */
    public void queryShareLinkRequestWithRoot(String rootId,DiskServerSession.ISendCallback callback){
        QueryShareLinkRequest request = new QueryShareLinkRequest(rootId);
        DiskSessionManage.Instance().getServerSession().Send(MessageType.QueryShareLink,request,0,callback);
    }

    /**
     * Starts downloading content identified by hash. With isSave true, a FileContent record is
     * written first so the transfer is tracked in NetDiskDao.
     */
    public void downloadContentWithHash(String rootId,String parentDirAndName,String hash,long fileSize,String fileTitle,boolean isSave){

        // The record starts as an unfinished download: isUpload false, isFinish false and
        // finishSize 0, stamped with the current time in milliseconds.
        FileContent fileContent = new FileContent();;
        fileContent.date = System.currentTimeMillis();
        fileContent.hash = hash;
        fileContent.contentSize = fileSize;
        fileContent.isUpload = false;
        fileContent.isFinish = false;
        fileContent.finishSize = 0;

        fileContent.uploadSourceName = fileTitle;
        fileContent.uploadParent = parentDirAndName;
        // The local destination is derived from the hash, so the same content always maps to the
        // same local path.
        fileContent.uploadSourcePath=DiskUtil.getFilePathWithHash(hash);

        // Persisting is optional; the download starts whether or not the record is saved.
        if(isSave){
            NetDiskDao.addFileContent(rootId,fileContent);
        }

        // The transfer receives the same hash-derived path that was stored in the record.
        DiskTransferManage.instance().startDownload(rootId, parentDirAndName, hash, fileSize, fileContent.uploadSourcePath, fileTitle);
    }

    /**
     * Uploads a local file's content, tracked by its MD5. account fills the root slot of the
     * transfer and of the saved record.
     */
    public void uploadContentWithPath(String account,String parentDirId,String fileId,boolean isSave,String fileTitle,String filePath){
        String hash = FileUtility.StringMd5OfFile(filePath);
        // The stored parent starts as the bare directory id and is widened only when a file id is
        // given.
        String parentPath = parentDirId;
        // With a fileId (a new revision of that file) the stored parent becomes "<dir>||<fileId>",
        // e.g. "d1" and "f1" give "d1||f1"; without one it stays the bare dir id.
        if(fileId !=null){
            parentPath = String.format("%s||%s",parentDirId,fileId);
        }

        // This size comes from DiskUtil.getSizeWithPath, while the hash comes from
        // FileUtility.StringMd5OfFile.
        long fileSize = DiskUtil.getSizeWithPath(filePath);

        FileContent fileContent = new FileContent();;
        fileContent.hash = hash;
        fileContent.contentSize = fileSize;
        fileContent.isUpload = true;
        fileContent.isFinish = false;
        fileContent.finishSize = 0;
        fileContent.uploadParent = parentPath;
        fileContent.uploadSourceName = fileTitle;
        fileContent.uploadSourcePath = filePath;

        // With isSave false, nothing is recorded and the upload is only started.
        if(isSave){
            NetDiskDao.addFileContent(account,fileContent);
        }

        // The transfer starts from finishSize, which is 0 here, and is given the bare parentDirId,
        // not the combined parentPath kept in the record.
        DiskTransferManage.instance().startSend(account, parentDirId, fileContent.finishSize, fileSize, hash, filePath, fileTitle);
    }

    /**
     * Deletes every listed file and directory with one request each, using account as the root id,
     * and calls callback once with the combined result. serverUrl is not read by this method.
     */
    public void deleteWithFiles(String account,List<cn.rennevex.netdisk.model.File> files,List<Dir> dirs,String serverUrl,final DiskServerSession.ISendCallback  callback) {
        // One-element arrays let the anonymous callbacks and the polling thread change values
        // captured from this method. One failed reply makes the whole batch report InternalError.
        final boolean[] isSuccess = {true};
        final int[] doneCount = {0};
        // needCount is read only after both loops finish, so it does not matter whether it is
        // incremented before or after each Send.
        int needCount =0;
        for(cn.rennevex.netdisk.model.File file:files){
            DeleteFileRequest request = new DeleteFileRequest(account,file.fid);
            needCount++;
            // Each reply only bumps doneCount and may clear isSuccess; the caller's callback is
            // not called per item.
            DiskSessionManage.Instance().getServerSession().Send(MessageType.DeleteFile, request, 0, new DiskServerSession.ISendCallback() {
                @Override
                public void SendFinished(ResponseType type,Object object) {
                    // Replies are counted whatever their status, so doneCount reaches needCount
                    // once every request has answered, including failures.
                    doneCount[0] =doneCount[0] +1;
                    if(type != ResponseType.Success){
                        isSuccess[0] = false;
                    }
                }
            });
        }

        // Directory deletions follow the file deletions, and their replies are counted in the same
        // doneCount.
        for(Dir dir:dirs){
            DeleteDirRequest request = new DeleteDirRequest(account,dir.did);
            DiskSessionManage.Instance().getServerSession().Send(MessageType.DeleteDir, request, 0, new DiskServerSession.ISendCallback() {
                @Override
                public void SendFinished(ResponseType type,Object object) {
                    doneCount[0] =doneCount[0] +1;
                    if(type != ResponseType.Success){
                        isSuccess[0] = false;
                    }
                }
            });
            needCount++;
        }

        // With empty lists nothing is sent and the else branch reports InternalError at once, on
        // the calling thread.
        if(needCount > 0){
            final int[] executeCount = {0};
            // The limit comes from the loop below: it sleeps one second per pass and stops after
            // 300 passes.
            final int finalNeedCount = needCount; //线程最多300秒
            // Waiting runs on a new thread so the caller returns right after the requests are
            // sent.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Example: 3 files and 2 dirs give finalNeedCount 5. Once 5 replies have
                    // arrived the loop ends, and Success is reported if none of them failed.
                    while (doneCount[0] !=finalNeedCount){
                        try {
                            // After 300 one-second sleeps the wait ends. If fewer replies than
                            // requests have arrived, for instance 4 of 5, the batch is marked
                            // failed.
                            if(executeCount[0] == 300){
                                if(doneCount[0] !=finalNeedCount){
                                    isSuccess[0] =false;
                                }
                                break;
                            }
                            // The count is increased before the sleep, so an interrupted sleep
                            // still uses up one of the 300 passes.
                            executeCount[0]++ ;
                            Thread.sleep(1000);

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The result is delivered exactly once per batch, through
                    // DiskUtil.runOnUiThread, after the loop has ended.
                    DiskUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isSuccess[0]){
                                callback.SendFinished(ResponseType.Success,null);
                            }else{
                                callback.SendFinished(ResponseType.InternalError,null);
                            }
                        }
                    });
                }
            }).start();
        }else{
            // An empty selection counts as a failure, not as a trivial success.
            callback.SendFinished(ResponseType.InternalError,null);
        }
    }

    /**
     * Moves every listed file and directory into toDirId under account, one request per item.
     * callback receives a single combined result.
     */
    public void moveWithFiles(String account,String toDirId,List<cn.rennevex.netdisk.model.File> files,List<Dir> dirs,final DiskServerSession.ISendCallback  callback) {
        final boolean[] isSuccess = {true};
        final int[] doneCount = {0};
        int needCount =0;
        // Files are sent first, then directories. needCount grows by one per item, so it ends
        // equal to files.size() + dirs.size().
        for(int i =0;i<files.size();i++){
            cn.rennevex.netdisk.model.File file = files.get(i);
            MoveFileRequest request = new MoveFileRequest(account,file.fid,toDirId);
            needCount++;
            DiskSessionManage.Instance().getServerSession().Send(MessageType.MoveFile, request, 0, new DiskServerSession.ISendCallback() {
                @Override
                public void SendFinished(ResponseType type, Object object) {
                    doneCount[0] =doneCount[0] +1;
                    if(type != ResponseType.Success){
                        isSuccess[0] = false;
                    }
                }
            });
        }

        for(int i =0;i<dirs.size();i++){
            Dir dir = dirs.get(i);
            MoveDirRequest request = new MoveDirRequest(account,dir.did,toDirId);
            needCount++;
            DiskSessionManage.Instance().getServerSession().Send(MessageType.MoveDir, request, 0, new DiskServerSession.ISendCallback() {
                @Override
                public void SendFinished(ResponseType type,Object object) {
                    doneCount[0] =doneCount[0] +1;
                    if(type != ResponseType.Success){
                        isSuccess[0] = false;
                    }
                }
            });
        }

        // The polling and timeout work as in deleteWithFiles: one pass per second, at most 300
        // passes, then one report through DiskUtil.runOnUiThread.
        if(needCount > 0){
            final int[] executeCount = {0};
            final int finalNeedCount = needCount;; //线程最多300秒
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (doneCount[0] !=finalNeedCount){
                        try {
                            // At pass 300 the batch is marked failed only if replies are still
                            // missing.
                            if(executeCount[0] == 300){
                                if(doneCount[0] !=finalNeedCount){
                                    isSuccess[0] =false;
                                }
                                break;
                            }
                            executeCount[0]++ ;
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    DiskUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isSuccess[0]){
                                callback.SendFinished(ResponseType.Success,null);
                            }else{
                                callback.SendFinished(ResponseType.InternalError,null);
                            }
                        }
                    });
                }
            }).start();
        }else{
            // Nothing to move yields InternalError immediately, without starting a thread.
            callback.SendFinished(ResponseType.InternalError,null);
        }
    }

    /**
     * Copies each file and directory from root fromId into toDirId of root toId, and reports one
     * combined result to callback.
     */
    public void copyWithFiles(List<cn.rennevex.netdisk.model.File> files,List<Dir> dirs,String fromId,String toId,String toDirId,final DiskServerSession.ISendCallback  callback) {
        final boolean[] isSuccess = {true};
        final int[] doneCount = {0};
        int needCount =0;
        for(int i =0;i<files.size();i++){
            cn.rennevex.netdisk.model.File file =files.get(i);
            // Each file is copied at its latest revision, so file.lastRevision must be set on
            // every element.
            int index = file.lastRevision.index;
            CopyFileRequest request = new CopyFileRequest(fromId, file.fid,toId, toDirId, index);
            needCount++;
            DiskSessionManage.Instance().getServerSession().Send(MessageType.CopyFile, request, 0, new DiskServerSession.ISendCallback() {
                @Override
                public void SendFinished(ResponseType type,Object object) {
                    doneCount[0] =doneCount[0] +1;
                    if(type != ResponseType.Success){
                        isSuccess[0] = false;
                    }
                }
            });
        }

        for(int i =0;i<dirs.size();i++) {
            Dir dir =dirs.get(i);
            CopyDirRequest request = new CopyDirRequest(fromId, dir.did,toId,toDirId);
            needCount++;
            DiskSessionManage.Instance().getServerSession().Send(MessageType.CopyDir, request, 0, new DiskServerSession.ISendCallback() {
                @Override
                public void SendFinished(ResponseType type,Object object) {
                    doneCount[0] =doneCount[0] +1;
                    if(type != ResponseType.Success){
                        isSuccess[0] = false;
                    }
                }
            });
        }

        if(needCount > 0){
            final int[] executeCount = {0};
            final int finalNeedCount = needCount; //线程最多300秒
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (doneCount[0] !=finalNeedCount){
                        try {
                            // Here the 300-pass limit sets isSuccess false directly, without
                            // checking again whether every reply arrived.
                            if(executeCount[0] == 300){
                                isSuccess[0] =false;
                                break;
                            }
                            executeCount[0]++ ;
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    DiskUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isSuccess[0]){
                                callback.SendFinished(ResponseType.Success,null);
                            }else{
                                callback.SendFinished(ResponseType.InternalError,null);
                            }
                        }
                    });
                }
            }).start();
        }else{
            // An empty selection reports InternalError straight away on the calling thread.
            callback.SendFinished(ResponseType.InternalError,null);
        }
    }

    /**
     * Shares every listed file and directory with the contacts in selectIds. The same recipient
     * list goes into every request.
     */
    public void shareWithFiles(List<cn.rennevex.netdisk.model.File> files,List<Dir> dirs,List<Integer> selectIds,String rootId,final DiskServerSession.ISendCallback  callback) {
        final boolean[] isSuccess = {true};
        final int[] doneCount = {0};

        // Each uid is looked up through ContactDao, and its account and name become one ShareTo
        // entry. The list is built once, before any request is sent.
        List<ShareTo> shareList = new ArrayList<>();
        for(int uid:selectIds){
            Contact contact = ContactDao.getContact(uid);
            shareList.add(new ShareTo(contact.getAccount(),contact.getName()));
        }

        int needCount =0;
        for(int i =0;i<files.size();i++){
            cn.rennevex.netdisk.model.File file =files.get(i);
            // Null entries in either list are skipped and not counted. A list holding only nulls
            // therefore ends with needCount 0 and an immediate InternalError.
            if(file == null){
                continue;
            }
            int index = file.lastRevision.index;
            ShareRequest request = new ShareRequest(rootId,file.fid,false,index,shareList);
            needCount++;
            DiskSessionManage.Instance().getServerSession().Send(MessageType.Share, request, 0, new DiskServerSession.ISendCallback() {
                @Override
                public void SendFinished(ResponseType type, Object object) {
                    doneCount[0] =doneCount[0] +1;
                    if(type != ResponseType.Success){
                        isSuccess[0] = false;
                    }
                }
            });
        }

        for(int i =0;i<dirs.size();i++) {
            Dir dir =dirs.get(i);
            if(dir == null){
                continue;
            }
            // A directory is shared at its current version, sent in the same slot that files use
            // for the revision index.
            int index = dir.version;
            ShareRequest request = new ShareRequest(rootId,dir.did,true,index,shareList);
            needCount++;
            DiskSessionManage.Instance().getServerSession().Send(MessageType.Share, request, 0, new DiskServerSession.ISendCallback() {
                @Override
                public void SendFinished(ResponseType type, Object object) {
                    doneCount[0] =doneCount[0] +1;
                    if(type != ResponseType.Success){
                        isSuccess[0] = false;
                    }
                }
            });
        }

        // The wait is the same as in the other batch methods, and finalNeedCount excludes the
        // skipped null entries.
        if(needCount > 0){
            final int[] executeCount = {0};
            final int finalNeedCount = needCount; //线程最多300秒
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (doneCount[0] !=finalNeedCount){
                        try {
                            if(executeCount[0] == 300){
                                if(doneCount[0] !=finalNeedCount){
                                    isSuccess[0] =false;
                                }
                                break;
                            }
                            executeCount[0]++ ;
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    DiskUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isSuccess[0]){
                                callback.SendFinished(ResponseType.Success,null);
                            }else{
                                callback.SendFinished(ResponseType.InternalError,null);
                            }
                        }
                    });
                }
            }).start();
        }else{
            // Reached when no non-null item was selected.
            callback.SendFinished(ResponseType.InternalError,null);
        }
    }

    /**
     * Stops person-to-person shares for each listed file and directory share, using each share's
     * newId. callback receives one combined result.
     */
    public void cancleShareWithFiles(List<FileShare> files,List<DirShare> dirs,String account,final DiskServerSession.ISendCallback  callback) {
        final boolean[] isSuccess = {true};
        final int[] doneCount = {0};
        int needCount =0;
        for(FileShare file:files){
            // The false flag marks a file share; the directory loop sends true for the same
            // message type.
            StopShareRequest request = new StopShareRequest(account,file.newId,false);
            needCount++;
            DiskSessionManage.Instance().getServerSession().Send(MessageType.StopShare, request, 0, new DiskServerSession.ISendCallback() {
                @Override
                public void SendFinished(ResponseType type, Object object) {
                    doneCount[0] =doneCount[0] +1;
                    if(type != ResponseType.Success){
                        isSuccess[0] = false;
                    }
                }
            });
        }

        for(DirShare dir:dirs){
            // Directory shares are stopped with the same StopShare message, told apart only by the
            // true flag.
            StopShareRequest request = new StopShareRequest(account,dir.newId,true);
            needCount++;
            DiskSessionManage.Instance().getServerSession().Send(MessageType.StopShare, request, 0, new DiskServerSession.ISendCallback() {
                @Override
                public void SendFinished(ResponseType type,Object object) {
                    doneCount[0] =doneCount[0] +1;
                    if(type != ResponseType.Success){
                        isSuccess[0] = false;
                    }
                }
            });
        }

        // Polls once a second for up to 300 passes. Missing replies at the limit turn the result
        // into InternalError.
        if(needCount > 0){
            final int[] executeCount = {0};
            final int finalNeedCount = needCount; //线程最多300秒
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (doneCount[0] !=finalNeedCount){
                        try {
                            if(executeCount[0] == 300){
                                if(doneCount[0] !=finalNeedCount){
                                    isSuccess[0] =false;
                                }
                                break;
                            }
                            executeCount[0]++ ;
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    DiskUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isSuccess[0]){
                                callback.SendFinished(ResponseType.Success,null);
                            }else{
                                callback.SendFinished(ResponseType.InternalError,null);
                            }
                        }
                    });
                }
            }).start();
        }else{
            callback.SendFinished(ResponseType.InternalError,null);
        }
    }

    /**
     * Stops share links for each listed file and directory link, using each link's shareId, and
     * reports one combined result.
     */
    public void cancleLinkShareWithFiles(List<FileLinkShare> files,List<DirLinkShare> dirs,String account,final DiskServerSession.ISendCallback  callback) {
        final boolean[] isSuccess = {true};
        final int[] doneCount = {0};
        int needCount =0;
        for(FileLinkShare file:files){
            // Links are identified by shareId, whereas cancleShareWithFiles uses the share's
            // newId.
            StopShareLinkRequest request = new StopShareLinkRequest(account,file.shareId,false);
            needCount++;
            DiskSessionManage.Instance().getServerSession().Send(MessageType.StopShareLink, request, 0, new DiskServerSession.ISendCallback() {
                @Override
                public void SendFinished(ResponseType type, Object object) {
                    doneCount[0] =doneCount[0] +1;
                    if(type != ResponseType.Success){
                        isSuccess[0] = false;
                    }
                }
            });
        }

        for(DirLinkShare dir:dirs){
            StopShareLinkRequest request = new StopShareLinkRequest(account,dir.shareId,true);
            needCount++;
            DiskSessionManage.Instance().getServerSession().Send(MessageType.StopShareLink, request, 0, new DiskServerSession.ISendCallback() {
                @Override
                public void SendFinished(ResponseType type,Object object) {
                    doneCount[0] =doneCount[0] +1;
                    if(type != ResponseType.Success){
                        isSuccess[0] = false;
                    }
                }
            });
        }

        // Same wait as the other batch methods: one reply per request, at most 300 one-second
        // passes, and one report through DiskUtil.runOnUiThread.
        if(needCount > 0){
            final int[] executeCount = {0};
            final int finalNeedCount = needCount; //线程最多300秒
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (doneCount[0] !=finalNeedCount){
                        try {
                            if(executeCount[0] == 300){
                                if(doneCount[0] !=finalNeedCount){
                                    isSuccess[0] =false;
                                }
                                break;
                            }
                            executeCount[0]++ ;
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    DiskUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isSuccess[0]){
                                callback.SendFinished(ResponseType.Success,null);
                            }else{
                                callback.SendFinished(ResponseType.InternalError,null);
                            }
                        }
                    });
                }
            }).start();
        }else{
            // With no links selected, InternalError is reported immediately on the calling thread.
            callback.SendFinished(ResponseType.InternalError,null);
        }
    }
}
