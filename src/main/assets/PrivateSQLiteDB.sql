-- Private database (private_<enterprise>_<contact>.db): the logged-on user's own data.
-- DbHelper splits this file at every semicolon, so no statement may hold one inside.
-- Log_Version: 2000 is this schema's version (DbHelper.PrivateDbVersion, so a new install runs
-- no upgrade script), 3000 the user data version.
CREATE TABLE Log_Version (ID INTEGER PRIMARY KEY, Current_Version INTEGER NOT NULL DEFAULT 0);
INSERT INTO Log_Version (ID, Current_Version) VALUES (2000, 12);
INSERT INTO Log_Version (ID, Current_Version) VALUES (3000, 0);

-- Conversation_type is an im.CType value. Status: 0 normal, 1/2 meeting notice read/deleted,
-- 4 deleted. Users_Account: member ids joined by ','. Users_Name may start with "noTitle::".
-- Remind '1': someone mentioned me. Draft: DraftInfo as JSON.
CREATE TABLE Conversation (ConversationId TEXT PRIMARY KEY, Create_ContactId INTEGER, Create_Time TEXT,
  Conversation_type INTEGER, Status TEXT DEFAULT '0', Users_Account TEXT, Users_Name TEXT,
  Unread_Count INTEGER NOT NULL DEFAULT 0, No_Disturb INTEGER NOT NULL DEFAULT 0, Sort_Index INTEGER NOT NULL DEFAULT 0,
  Remind TEXT DEFAULT '0', Draft TEXT, Update_Time TEXT);

CREATE TABLE ConversationHeadImageCache (ConversationId TEXT, ImageSize INTEGER, Participants TEXT, Version INTEGER,
  PRIMARY KEY (ConversationId, ImageSize));

-- Content holds the text of text messages and the file name of the others. Status is a
-- MessageState value, Content_Type a MediaType value.
CREATE TABLE ImMessage (ID TEXT PRIMARY KEY, ConversationId TEXT, Sender INTEGER, Sender_Name TEXT, Send_Time TEXT,
  Status INTEGER, IsSend INTEGER, Content TEXT, Content_Type INTEGER, MD5 BLOB, File_Ext TEXT, File_Length INTEGER,
  File_Finished_Length INTEGER, Alarm_Title TEXT, Handle_Url TEXT, Update_Time TEXT);
CREATE INDEX IX_ImMessage_ConversationId ON ImMessage (ConversationId);
CREATE INDEX IX_ImMessage_Handle_Url ON ImMessage (Handle_Url);

CREATE TABLE VoipConversation (ConversationId TEXT PRIMARY KEY, Create_ContactId INTEGER, Create_Time TEXT,
  Conversation_type INTEGER, Status TEXT DEFAULT '0', Users_Account TEXT, Users_Name TEXT, Unread_Count INTEGER NOT NULL DEFAULT 0);
CREATE TABLE VoipMessage (ID TEXT PRIMARY KEY, ConversationId TEXT, Sender INTEGER, Sender_Name TEXT, Send_Time TEXT,
  Status INTEGER, IsSend INTEGER, Content TEXT, Content_Type INTEGER, File_Length INTEGER, File_Finished_Length INTEGER,
  Update_Time TEXT);

CREATE TABLE Channel_Message_Count (ID INTEGER PRIMARY KEY, Channel TEXT, Display_Count INTEGER DEFAULT 0);

-- Private_Group: the user's favourite groups (Group_Type 0) and customer groups (1).
CREATE TABLE Private_Group (ID INTEGER PRIMARY KEY, Group_Name TEXT, Sort_Index INTEGER DEFAULT 0, ConversationId TEXT,
  Group_Type INTEGER DEFAULT 0);
-- Groups 1 and 2 are the default favourite and customer groups (never deleted, and new groups are
-- added relative to the existing ones, so a type with no group could not get one).
INSERT INTO Private_Group (ID, Group_Name, Sort_Index, Group_Type) VALUES (1, '默认收藏组', 0, 0);
INSERT INTO Private_Group (ID, Group_Name, Sort_Index, Group_Type) VALUES (2, '默认客户组', 0, 1);
-- Favorite: Type 1 a contact, 2 a department, 3 a group (CollectedID is its id).
CREATE TABLE Favorite (ID INTEGER PRIMARY KEY, GroupID INTEGER, Type INTEGER, CollectedID INTEGER, Sort_Index INTEGER DEFAULT 0);
-- Server_Favorite is read by position: Content is column 3 and FavoriteType column 10.
CREATE TABLE Server_Favorite (ID INTEGER PRIMARY KEY, Contact TEXT, Type INTEGER, Content TEXT, FileSize INTEGER,
  CreateTime TEXT, FileName TEXT, FileExt TEXT, MD5 TEXT, Url TEXT, FavoriteType INTEGER);

CREATE TABLE HeadImageCache (ContactId INTEGER, ImageSize INTEGER, Version INTEGER, PRIMARY KEY (ContactId, ImageSize));

-- WebFile is read by position in this order. State: 0 new, 2 opened.
CREATE TABLE WebFile (Id TEXT PRIMARY KEY, Hash TEXT, Url TEXT, Name TEXT, Size INTEGER DEFAULT 0,
  FinishSize INTEGER DEFAULT 0, State TEXT DEFAULT '0', Time INTEGER);

-- Apps (app store) is read by position in this order. Type: AppStoreDao.AppStoreType.
CREATE TABLE Apps (App_Id TEXT PRIMARY KEY, App_Icon TEXT, App_Version TEXT, App_Name TEXT, App_Type INTEGER,
  Startup TEXT, Sort INTEGER, ParentId INTEGER, App_Auth TEXT, App_Url TEXT, App_Key TEXT, Type INTEGER);
