-- Net disk database of one group (netdisk_<enterprise>_<group>.db). DbHelper splits this file at
-- every semicolon, so no statement may hold one inside.
-- Log_Version 2000 is this schema's version (DbHelper.NetDiskVersion, so a new install runs no
-- upgrade script).
CREATE TABLE Log_Version (ID INTEGER PRIMARY KEY, Current_Version INTEGER NOT NULL DEFAULT 0);
INSERT INTO Log_Version (ID, Current_Version) VALUES (2000, 3);

-- Dir and File are written positionally ("insert into Dir values") in this column order.
CREATE TABLE Dir (Did TEXT PRIMARY KEY, Parent TEXT, Name TEXT, Ver INTEGER, DirSize INTEGER, ValidTime INTEGER,
  Editor TEXT, Path TEXT);
CREATE INDEX IX_Dir_Parent ON Dir (Parent);
CREATE TABLE File (Fid TEXT PRIMARY KEY, Parent TEXT, Ver INTEGER, Name TEXT, FileSize INTEGER, ValidTime INTEGER);
CREATE INDEX IX_File_Parent ON File (Parent);
CREATE TABLE Revision (Id INTEGER PRIMARY KEY AUTOINCREMENT, SortIndex INTEGER, Fid TEXT, Name TEXT, Hash TEXT,
  ContentSize INTEGER, Editor TEXT, EditTime INTEGER);
CREATE INDEX IX_Revision_Fid ON Revision (Fid);
-- Content: transfers, read with rowid. IsUpload "0" is an upload, IsFinish "0" a finished one.
CREATE TABLE Content (Hash TEXT, ContentSize INTEGER, IsUpload TEXT, IsFinish TEXT, FinishSize INTEGER,
  UploadSourcePath TEXT, UploadSourceName TEXT, UploadParent TEXT, OperatingTime INTEGER);
CREATE TABLE DirShare (Did TEXT, Receiver TEXT, NewId TEXT, ReceiverName TEXT, DirPath TEXT, ShareTime INTEGER, ShareSize INTEGER);
CREATE TABLE FileShare (Fid TEXT, Receiver TEXT, NewId TEXT, ReceiverName TEXT, FilePath TEXT, ShareTime INTEGER, ShareSize INTEGER);
CREATE TABLE DirLinkShare (Did TEXT, DirPath TEXT, ShareTime INTEGER, ShareSize INTEGER, ValidTime INTEGER,
  SharePassword TEXT, ShareUrl TEXT, ShareId TEXT);
CREATE TABLE FileLinkShare (Fid TEXT, DirPath TEXT, ShareTime INTEGER, ShareSize INTEGER, ValidTime INTEGER,
  SharePassword TEXT, ShareUrl TEXT, ShareId TEXT);
