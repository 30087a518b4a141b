// im wire types that the first commit's Java types (declared in existing.thrift) refer to. They sit
// apart from im.thrift because Thrift includes can't go round in a circle: existing.thrift includes
// this file, and im.thrift includes both.
namespace java im

struct KeyValue {
  1: string key,
  2: string value,
}

struct NoticeReceiver {
  1: i64 contactId,
  2: i32 type,
  3: bool isRead,
}

struct NoticeAttachment {
  1: binary Md5,
  2: string FileName,
  3: string Ext,
  4: i64 FileSize,
}

// BatchMessageRequest carries a list of these; no code reads or writes their fields.
struct OneMessage {
}

enum ImStatus {
  Available = 0,
  Busy = 1,
  Hidden = 2,
  OffLine = 3,
}

enum DeviceType {
  Common = 0,
  Android = 1,
  iPhone = 2,
  iPad = 3,
  AndroidPad = 4,
  PC = 5,
}

struct ExtStatus {
  1: string SystemId,
  2: ImStatus Status,
}
