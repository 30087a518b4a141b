include "im.thrift"

namespace java im

// The answer to GetPersonalData: PersonalSettingManage.syncData(contents, newMaxId) takes the
// logs after the request's Start and the id of the last of them; the code names neither field.
struct GetPersonalDataResponse {
  1: list<im.PersonalDataLog> logs,
  2: i32 maxId,
}
