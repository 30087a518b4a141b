// Net disk wire types (package ND), worked out from their uses in cn.rennevex.netdisk.* and
// cn.rennevex.im.NetDiskImSession. Requests are framed by DiskServerSession / DiskFileTransfer
// through ImManage.SerializeRequest with im.RequestMessageHeader; no ND type holds an im type.
// Field order follows the positional constructors the callers use; "root" is the disk's root id.
namespace java ND

include "existing_nd.thrift"

// ---- directory listing (SyncDir), kept by NetDiskDao in its Dir, File and Revision tables

struct RevisionInfo {
  1: i32 vid,          // stored as Revision.SortIndex
  2: string name,
  3: string hash,
  4: i64 size,
  5: string editor,
  6: i64 editTime      // seconds
}

struct File {
  1: string fid,
  2: i32 version,
  3: i64 size,
  4: i64 validTime,    // seconds
  5: list<RevisionInfo> revisions
}

struct SubDirInfo {
  1: string did,
  2: string name,
  3: i32 version,
  4: i64 size,
  5: i64 validTime,
  6: string editor,
  7: string path
}

struct DirectoryInfo {
  1: string did,
  2: string parent,
  3: string name,
  4: i32 version,
  5: i64 size,
  6: i64 validTime,
  7: list<SubDirInfo> subDirs,
  8: list<File> files
}

struct SyncDirRequest {
  1: string root,
  2: string did,
  3: i32 version
}

struct SyncDirResponse {
  1: DirectoryInfo Full
}

struct Directory {
  1: string did,
  2: string name,
  3: string parent,
  4: i64 validTime
}

// ---- changes

struct AddDirRequest {
  1: string root,
  2: string parent,
  3: string name,
  4: string did,
  5: i64 validTime     // DiskUtil.getLongSecondTime()
}

// Hash, name and size of a local file's content (DiskServerHelper passes the file's name,
// DiskFileTransfer.mName, in the second slot).
struct Revision {
  1: string hash,
  2: string name,
  3: i64 size
}

struct AddFileRequest {
  1: string root,
  2: string fid,       // a fresh guid
  3: string parent,
  4: Revision revision,
  5: i64 validTime
}

struct AddRevisionRequest {
  1: string root,
  2: string fid,
  3: Revision revision
}

struct AddRevisionResponse {
}

struct CopyFileRequest {
  1: string root,
  2: string fid,
  3: string destRoot,
  4: string dest,      // destination dir
  5: i32 index         // revision index
}

struct DeleteDirRequest {
  1: string root,
  2: string did
}

struct DeleteFileRequest {
  1: string root,
  2: string fid
}

struct MoveDirRequest {
  1: string root,
  2: string did,
  3: string dest
}

struct MoveFileRequest {
  1: string root,
  2: string fid,
  3: string dest
}

struct RenameDirRequest {
  1: string root,
  2: string did,
  3: string name
}

struct RenameFileRequst {
  1: string root,
  2: string fid,
  3: string name
}

// Saves a chat file (MessageCellView: Mid, FileName, Md5, FileExt, FileLength, save time).
struct SaveFileToDiskRequest {
  1: string mid,
  2: string fileName,
  3: binary md5,
  4: string fileExt,
  5: i64 fileLength,
  6: i64 validTime
}

// ---- queries without a body the app reads

struct QueryDirDetailResponse {
}

struct QueryDirVersionResponse {
}

struct QueryFileDetailResponse {
}

struct QueryFilesVersionResponse {
}

struct QueryUsageRequest {
  1: string root
}

struct QueryUsageResponse {
  1: i64 totalSize,
  2: i64 usedSize,
  3: i64 capacityWarningRate   // percent
}

// ---- shares

struct QueryShareRequest {
  1: string root
}

struct QueryShareResponse {
  1: list<existing_nd.ShareItem> items
}

struct ShareLinkItem {
  1: string objId,
  2: bool isDir,
  3: string objName,
  4: i64 shareTime,
  5: i64 shareSize,
  6: i64 validTime,
  7: string password,
  8: string url,
  9: string shareId
}

struct ShareLinkRequest {
  1: string root,
  2: string objId,
  3: bool isDir,
  4: i32 revision,     // a file's revision index, 0 for a dir
  5: i64 expired,
  6: bool needPass
}

struct ShareLinkResponse {
}

struct QueryShareLinkRequest {
  1: string root
}

struct QueryShareLinkResponse {
  1: list<ShareLinkItem> items
}

struct StopShareLinkRequest {
  1: string root,
  2: string shareId,
  3: bool isDir
}

// ---- content transfer (DiskFileTransfer)

struct UploadContentRequest {
  1: string hash,
  2: i64 size
}

struct UploadContentResponse {
  1: i64 finishAt      // where the server asks the upload to resume
}

struct DownloadContentRequest {
  1: string hash,
  2: i64 offset        // bytes already held locally
}
