// The im wire types that the first commit uses but does not hold as Java. Each one has the fields
// and constants that its users in src/main/java read, set or name, and no more. Where the code only
// calls a constructor with positional arguments, the field order follows the call and the names
// follow the nearest type that the code does spell (noted there).
namespace java im

include "im_base.thrift"
include "existing.thrift"

// ---- frame headers (ImManage.SerializeRequest / SerializeResponse, DiskServerSession) ----

struct RequestMessageHeader {
  1: existing.MessageType Type,
  2: i32 Id,
}

struct ResponseMessageHeader {
  1: existing.MessageType RequestType,
  2: i32 RequestId,
  3: ResponseType Result,
  4: string ErrorMessage,
  5: string MessageId,
}

enum ResponseType {
  Success = 0,
  InternalError = 1,
  NotLogin = 2,
  WrongPassword = 3,
  OutOfLimit = 4,
  MessageCanceled = 5,
  MessageNotExist = 6,
}

// ---- login, status, devices ----

struct LoginImRequest {
  1: string uid,
  2: im_base.ImStatus status,
  3: string user,
  4: string password,
  5: list<string> lanIpList,
  6: string port,
  7: string deviceType,
  8: bool isMain,
  9: i32 version,
  10: list<im_base.KeyValue> tokens,
}

struct LoginImResponse {
  1: i64 contactId,
  2: string name,
  3: i32 serverVersion,
  4: list<im_base.KeyValue> tokens,
}

struct LogoutImRequest {
}

struct SetImStatusRequest {
  1: im_base.ImStatus status,
  2: string uid,
  3: bool isMain,
  4: string statusText,
}

struct QueryClientInfoRequest {
  1: string uid,
  2: i32 contactId,
}

struct QueryClientInfoResponse {
  1: existing.UserInfo info,
}

// The two requests below are sent by ImServerSession (ChangePassword, CheckApplicationUpdate).
struct ChangePasswordRequest {
  1: string uid,
  2: string oldPassword,
  3: string newPassword,
}

struct QueryClientApplicationVersionRequest {
  1: string uid,
  2: string deviceType,
  3: string version,
}

struct QueryClientApplicationVersionResponse {
  1: bool isForce,
  2: string detail,
  3: string downloadUrl,
}

struct ChangePersonalInfoRequest {
  1: i32 contactId,
  2: list<existing.Phone> phones,
  3: optional binary avatar,
}

struct QueryDevicesRequest {
  1: string account,
}

struct QueryDevicesResponse {
  1: list<DeviceInfo> devices,
}

struct DeviceInfo {
  1: string uid,
  2: im_base.DeviceType type,
  3: im_base.ImStatus status,
  4: string lastLogon,
  5: bool removed,
}

// the server's push (DeviceStatusChange) of devices that signed in, went off or were removed:
// DeviceDao.update's argument
struct DeviceStatusChangeRequest {
  1: list<DeviceInfo> devices,
}

struct DeviceControlRequest {
  1: string account,
  2: string uid,
  3: SystemMessageType type,
}

enum SystemMessageType {
  LockClient = 0,
  UnlockClient = 1,
  Logout = 2,
  EraseData = 3,
  ServerDelete = 4,
}

// ---- app pages (QueryAppPage, PageConfigDao) ----

struct QueryAppPageRequest {
  1: bool beforeLogin,
  2: im_base.DeviceType deviceType,
}

struct QueryAppPageResponse {
  1: bool beforeLogin,
  2: list<AppPage> pages,
}

struct AppPage {
  1: AppPageType pageType,
  2: string name,
  3: i16 pageNumber,
  4: binary icon,
  5: binary selectedIcon,
  6: AppSourceType appSource,
  7: string appId,
  8: i32 appGroup,
  9: AppConfig pageConfig,
  10: list<AppItem> items,
  11: string description,
}

enum AppPageType {
}

enum AppSourceType {
  Internal = 0,
  External = 1,
  Web = 2,
}

enum InternalAppType {
  Login = 0,
  AppList = 1,
  Organization = 2,
  Voip = 3,
  Chat = 4,
  Setting = 5,
  Favorite = 6,
  Conversation = 7,
  Setting_Item = 8,
  VoipConversation = 9,
}

// AppPage.pageConfig: the code reads pageConfig.chat, .web.url, .appList.(canRefresh, displayType,
// refreshUrl), .external.pluginName and .conversation.accounts; the names of the four nested
// types are not spelled by the code.
struct AppConfig {
  1: existing.ChatConfig chat,
  2: WebConfig web,
  3: AppListConfig appList,
  4: ExternalConfig external,
  5: ConversationConfig conversation,
}

struct WebConfig {
  1: string url,
}

struct AppListConfig {
  1: bool canRefresh,
  2: AppListDisplayType displayType,
  3: string refreshUrl,
}

enum AppListDisplayType {
  Icon = 0,
  List = 1,
}

struct ExternalConfig {
  1: string pluginName,
}

struct ConversationConfig {
  1: string accounts,
}

struct AppItem {
  1: string Name,
  2: string displayName,
  3: i32 sortIndex,
  4: binary iconPic,
  5: AppType type,
  6: string appParm,
  7: i32 appGroup,
  8: string content,
}

enum AppType {
  App = 0,
  Web = 1,
  UserInfo = 2,
  Announcement = 3,
  Favorite = 4,
  MeetingNotice = 5,
  Schedule = 6,
  Mail = 7,
  FriendCircle = 8,
  AppStore = 9,
}

// AppItem.appParm holds a serialised Flow (OfficeView, AppStoreDao).
struct Flow {
  1: string name,
  2: list<Step> steps,
}

struct Step {
  1: string name,
  2: list<Action> actions,
}

struct Action {
  1: ActionId actionId,
  2: string name,
  3: im_base.DeviceType device,
  4: list<Param> parameters,
}

enum ActionId {
  Url = 0,
  HttpData = 1,
  SubPage = 2,
  Intent = 3,
}

struct Param {
  1: string name,
  2: list<Value> values,
}

struct Value {
  1: string name,
  2: string content,
  3: DataType dataType,
  4: list<ExtraValue> extras,
}

struct ExtraValue {
  1: string name,
  2: string content,
  3: DataType dataType,
}

enum DataType {
  String = 0,
  Integer = 1,
  Decimal = 2,
  DateTime = 3,
  Binary = 4,
}

struct QueryContactAppsRequest {
}

struct QueryContactAppsResponse {
  1: list<Apps> appList,
}

struct Apps {
  1: string appId,
  2: string appVersion,
}

// ---- updates and data sync (UpdateManager, Executor, SyncDataManager) ----

struct UpdateLogVersionRequest {
  1: string uid,
}

struct UpdateLogVersionResponse {
  1: i32 current,
  2: i32 dataVersion,
  3: bool clearPersonalData,
}

struct GetUpdateLogRequest {
  1: string uid,
  2: i32 version,
}

struct GetUpdateLogContinueRequest {
  1: string uid,
  2: i32 version,
  3: i32 index,
}

struct GetUpdateLogResponse {
  1: i32 index,
  2: i32 total,
  3: binary log,
}

struct UpdateLog {
  1: UpdateLogType Type,
  2: string TableName,
  3: i32 ObjectId,
  4: list<UpdateDetail> Details,
}

enum UpdateLogType {
  Add = 0,
  Update = 1,
  Remove = 2,
}

struct UpdateDetail {
  1: i8 FieldType,
  2: string FieldName,
  3: string FieldValue,
}

struct SyncDataVersionRequest {
}

// The third field is where the download resumes (SyncDataTransfer passes the size of the part
// already held), named like SendFileResponse.finishAt.
struct SyncDataRequest {
  1: string uid,
  2: i32 fromVersion,
  3: i32 finishAt,
  4: DataVersionType type,
}

enum DataVersionType {
  Config = 0,
  UserData = 1,
  UserAvatar = 2,
}

struct SyncDataUnit {
  1: DataVersionType type,
}

// ---- files and messages ----

// Arguments as FileTransfer passes them: md5, extension, name, the length already held (named
// like SendFileResponse.finishAt), what kind of file, the asking contact, the message id.
struct GetFileRequest {
  1: binary md5,
  2: string fileExt,
  3: string fileName,
  4: i64 finishAt,
  5: GetFileType type,
  6: i32 contactId,
  7: string messageId,
}

enum GetFileType {
  Conversation = 0,
  NoticeAttachment = 1,
  MeetingNoticeAttachment = 2,
}

struct SendFileRequest {
  1: string conversation,
  2: string messageId,
  3: i64 sender,
  4: string senderName,
  5: list<i64> participants,
  6: string SendTime,
  7: existing.CType Type,
  8: MediaType mediaType,
  9: string fileName,
  10: string fileExt,
  11: i64 fileLength,
  12: binary md5,
  13: string deviceId,
}

// ImMessage writes ordinal() into a Parcel and reads values()[i] back, so the order is kept; the
// values are the ordinals but for the meeting notice's four, which are stored in
// ImMessage.Content_Type as MeetingNoticeDao reads them (2001 title, 2002 content, 2003 comment,
// 2004 attachment). MessageCellView's long-press menu picks by ordinal: 0 text, 1 picture, 2 voice, 3 video,
// 5 file, and forward/delete/more for 6, 7, 8, 10, 11, 12 and 21; the forwardable content kinds are
// put on those, the notices that can't be forwarded on the rest.
enum MediaType {
  Text = 0,
  Picture = 1,
  VoiceMessage = 2,
  Video = 3,
  SystemMessage = 4,
  File = 5,
  Link = 6,
  News = 7,
  SharePlay = 8,
  PersonChange = 9,
  Alarm = 10,
  Extension = 11,
  MeetingNoticeAttachment = 2004,
  RemovePerson = 13,
  TitleChange = 14,
  Avata = 15,
  CancelMessage = 16,
  ClearConversation = 17,
  AddFriend = 18,
  AgreeAddFriend = 19,
  RemoveFriend = 20,
  VideoConference = 21,
  MeetingNoticeTitle = 2001,
  MeetingNoticeContent = 2002,
  MeetingNoticeComment = 2003,
}

enum ConversationType {
  Call = 2,
  CallConference = 3,
}

struct SharePlayInfo {
  1: string server,
  2: string accessCode,
  3: string fileName,
}

struct VideoConferenceInfo {
  1: bool isVideo,
  2: VideoConferenceType type,
  3: string talkTime,
}

// VideoConferenceInfo.type: the code names the constants in a switch, not the type.
enum VideoConferenceType {
  Launch = 0,
  HangUp = 1,
  Refuse = 2,
  Overtime = 3,
  VideoEnd = 4,
}

struct LinkInfo {
  1: string title,
  2: string content,
  3: string PicUrl,
  4: string Url,
}

struct NewsInfo {
  1: list<Article> Articles,
}

struct Article {
  1: string Title,
  2: string Content,
  3: string PicUrl,
  4: string Url,
}

struct AlarmRequest {
  1: i32 channel,
  2: i32 channelCount,
}

struct AddUrlParameterRequest {
  1: string url,
}

struct AddUrlParameterResponse {
  1: string url,
}

// ---- meeting notices ----

// Positional as MeetingNoticeView builds it; NotifyTypes, Receivers and Attachments as in
// AnouncementRequest.
struct MeetingNoticeRequest {
  1: string ConverationId,
  2: string Title,
  3: string Content,
  4: list<string> NotifyTypes,
  5: list<im_base.NoticeReceiver> Receivers,
  6: list<im_base.NoticeAttachment> Attachments,
}

// ---- favorites and personal settings ----

struct FavoriteInfo {
  1: i32 favoriteId,
  2: TagType Type,
  3: MediaType media,
  4: string Content,
  5: string summary,
  6: i64 sender,
  7: string senderName,
  8: string createTime,
  9: i32 fileSize,
  10: string fileHash,
}

enum TagType {
  Contact = 0,
  Chat = 1,
}

struct AddFavoriteRequest {
  1: i32 contact,
  2: FavoriteInfo info,
}

struct DeleteFavoriteRequest {
  1: i32 contact,
  2: i32 favoriteId,
}

struct QueryConversationRequest {
  1: string conversationId,
}

struct QueryConversationResponse {
  1: string conversationId,
  2: string title,
  3: existing.CType type,
  4: list<ParticipantInfo> participants,
}

struct ParticipantInfo {
  1: i64 id,
  2: string name,
}

struct GetPersonalDataRequest {
  1: i32 Contact,
  2: i32 Start,
}

struct PersonalDataLog {
  1: PersonalDataType Type,
  2: PersonalDataChange Change,
  3: string Content,
}

// PersonalDataLog.Type and .Change: the code names the constants in switches, not the types.
enum PersonalDataType {
  Conversation = 0,
  Favorite = 1,
}

enum PersonalDataChange {
  Add = 0,
  Modify = 1,
  Delete = 2,
}

// GetPersonalData's answer: the logs after the request's Start, and the Start of the next page
// (PersonalSettingManage.syncData(contents, newMaxId)).
struct GetPersonalDataResponse {
  1: list<PersonalDataLog> contents,
  2: i32 maxId,
}

struct ConversationSetting {
  1: string Conversation,
  2: bool NoDisturb,
  3: i32 SortIndex,
}

struct SetConversationSettingRequest {
  1: i32 Contact,
  2: ConversationSetting Setting,
}

struct DeleteConversationSettingRequest {
  1: i32 Contact,
  2: string Conversation,
}

// ---- service numbers, menus, events, templates ----

struct SubscribeRequest {
  1: string serviceId,
  2: string account,
}

struct UnSubscribeRequest {
  1: string serviceId,
  2: string account,
}

struct QuerySubscribeRequest {
  1: string account,
}

struct QuerySubscribeResponse {
  1: list<string> serviceIds,
}

struct MenuConfig {
  1: list<MenuItem> items,
}

struct MenuItem {
  1: MenuItemType type,
  2: MenuItemInfo item,
  3: list<SubMenuItem> subMenu,
}

struct SubMenuItem {
  1: MenuItemType type,
  2: MenuItemInfo item,
}

// MenuItem.item and SubMenuItem.item: the code reads name and target, not the type's name.
struct MenuItemInfo {
  1: string name,
  2: string target,
}

enum MenuItemType {
  View = 0,
  Button = 1,
}

struct EventInfo {
  1: string event,
  2: string eventKey,
}

struct SendEventRequest {
  1: string conversation,
  2: string conversationName,
  3: i64 sender,
  4: string senderName,
  5: list<i64> participants,
  6: string SendTime,
  7: EventInfo Event,
  8: existing.CType Type,
}

struct SendTemplateMessageRequest {
  1: string title,
  2: string url,
  3: list<Navigation> navigations,
}

struct NavigationInfo {
  1: list<Navigation> navigations,
}

struct Navigation {
  1: list<NavigationItem> Items,
}

struct NavigationItem {
  1: string title,
  2: string url,
  3: string linkId,
  4: bool useFormat,
  5: i32 color,
  6: i32 size,
  7: list<im_base.KeyValue> parameters,
}

struct StartServiceRequest {
  1: string userENO,
  2: string groupNO,
  3: string securityCode,
  4: string thirdPartySessionId,
  5: list<im_base.KeyValue> parameters,
}

struct StopServiceRequest {
  1: string conversation,
  2: existing.ServiceStopReason reason,
}

struct SendConversationInfoRequest {
  1: string agentId,
  2: string agentUid,
  3: string customerId,
  4: string customerName,
  5: string customerENo,
  6: string enterprise,
  7: string groupId,
  8: string groupName,
  9: string skillName,
  10: string centerId,
  11: string centerName,
  12: string thirdPartySession,
  13: list<im_base.KeyValue> other,
}

// ---- friend circle ----

struct QueryFriendRequest {
  1: string requestAccount,
}

// The answer to QueryFriend: the accounts of the user's friends (FriendCircleManage.setFriendCircles).
struct QueryFriendResponse {
  1: list<string> friends,
}

struct NewCommentRequest {
  1: list<CommentInfo> comments,
}

struct CommentInfo {
  1: string MessageId,
  2: string From,
  3: string FromUserName,
  4: string Content,
  5: bool IsLike,
  6: string responseTo,
  7: string responseToUserName,
  8: string Time,
}

// ---- schedule ----

enum RemindState {
  NotRemind = 0,
  UnRemind = 1,
  HaveRemind = 2,
}
