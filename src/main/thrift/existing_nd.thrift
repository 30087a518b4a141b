// Declarations only: the first commit's Java types in src/main/java/ND, with the field ids and
// types of their TField declarations, so that ND.thrift can refer to them. Not generated.
namespace java ND

include "nd_shareto.thrift"

struct CopyDirRequest {
  1: string root,
  2: string did,
  3: string dest,
  4: string destRoot
}

struct ShareItem {
  1: string objId,
  2: bool isDir,
  3: string shareTo,
  4: string shareToName,
  5: string newId,
  6: string objName,
  7: i64 shareTime,
  8: i64 shareSize
}

struct ShareRequest {
  1: string root,
  2: string objId,
  3: bool isDir,
  4: i32 revision,
  5: list<nd_shareto.ShareTo> receivers
}

struct StopShareRequest {
  1: string root,
  2: string newObjId,
  3: bool isDir
}
