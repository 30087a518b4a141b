-- Main database (ecm_<enterprise>.db): the enterprise's shared data, filled by the server's
-- update log (update.Executor inserts, updates and deletes rows by id). DbHelper splits this
-- file at every semicolon, so no statement may hold one inside.
-- Log_Version: 7000 is this schema's version (DbHelper.MainDbVersion, so a new install runs no
-- upgrade script), 6000 the local log version, 1000 data, 2000 config, 3000 user data.
CREATE TABLE Log_Version (ID INTEGER PRIMARY KEY, Current_Version INTEGER NOT NULL DEFAULT 0);
INSERT INTO Log_Version (ID, Current_Version) VALUES (7000, 9);
INSERT INTO Log_Version (ID, Current_Version) VALUES (6000, 0);
INSERT INTO Log_Version (ID, Current_Version) VALUES (1000, 0);
INSERT INTO Log_Version (ID, Current_Version) VALUES (2000, 0);
INSERT INTO Log_Version (ID, Current_Version) VALUES (3000, 0);

CREATE TABLE Contact (ID INTEGER PRIMARY KEY, Name TEXT, Sex INTEGER, Account TEXT, Account_Password TEXT,
  Status INTEGER, Worker_Number TEXT, Security_Level INTEGER DEFAULT 0, Full_Spell TEXT, Simple_Spell TEXT,
  Image_Version INTEGER DEFAULT 0, View_Level INTEGER DEFAULT 0);
CREATE INDEX IX_Contact_Account ON Contact (Account);

CREATE TABLE Orgnization (ID INTEGER PRIMARY KEY, Parent INTEGER, Name TEXT, Address TEXT, Zip_Code TEXT,
  Phone1 TEXT, Phone2 TEXT, Phone3 TEXT, Fax TEXT, Email TEXT, Simple_Spell TEXT, Full_Spell TEXT,
  Sort_Index INTEGER DEFAULT 0, Is_Group INTEGER DEFAULT 0, View_Level INTEGER DEFAULT 0, Image_Version INTEGER DEFAULT 0);
CREATE INDEX IX_Orgnization_Parent ON Orgnization (Parent);

CREATE TABLE Orgnization_Member (ID INTEGER PRIMARY KEY, Orgnization INTEGER, Contact INTEGER, Sort_Index INTEGER DEFAULT 0);
CREATE INDEX IX_Orgnization_Member_Orgnization ON Orgnization_Member (Orgnization);
CREATE INDEX IX_Orgnization_Member_Contact ON Orgnization_Member (Contact);

CREATE TABLE Job_Title (ID INTEGER PRIMARY KEY, Name TEXT);
CREATE TABLE Member_Title (ID INTEGER PRIMARY KEY, Member INTEGER, Title INTEGER);

-- Relation: Type 0 links an owner to one of its customers (Contact).
CREATE TABLE Relation (ID INTEGER PRIMARY KEY, Owner INTEGER, Contact INTEGER, Type INTEGER DEFAULT 0);

CREATE TABLE Phone_Type (ID INTEGER PRIMARY KEY, Name TEXT);
CREATE TABLE Phone (ID INTEGER PRIMARY KEY, Contact INTEGER, Phone_Number TEXT, Is_Default INTEGER DEFAULT 0,
  Security_Level INTEGER DEFAULT 0, Phone_Type INTEGER);
CREATE INDEX IX_Phone_Contact ON Phone (Contact);

CREATE TABLE Email_Type (ID INTEGER PRIMARY KEY, Name TEXT);
CREATE TABLE Email (ID INTEGER PRIMARY KEY, Contact INTEGER, Contact_Email TEXT, Is_Default INTEGER DEFAULT 0,
  Security_Level INTEGER DEFAULT 0, Email_Type INTEGER);
CREATE INDEX IX_Email_Contact ON Email (Contact);

CREATE TABLE Address_Type (ID INTEGER PRIMARY KEY, Name TEXT);
CREATE TABLE Address (ID INTEGER PRIMARY KEY, Contact INTEGER, Contact_Address TEXT, Zip_Code TEXT,
  Is_Default INTEGER DEFAULT 0, Security_Level INTEGER DEFAULT 0, Address_Type INTEGER);

CREATE TABLE Im_Type (ID INTEGER PRIMARY KEY, Name TEXT);
CREATE TABLE Instant_Message (ID INTEGER PRIMARY KEY, Contact INTEGER, Im_Number TEXT, Is_Default INTEGER DEFAULT 0,
  Security_Level INTEGER DEFAULT 0, Im_Type INTEGER);

CREATE TABLE Manage_Config (ID INTEGER PRIMARY KEY, Config_Key TEXT, Config_Value TEXT);

CREATE TABLE Announcement (ID INTEGER PRIMARY KEY, Title TEXT, Content TEXT, Create_Time TEXT, Type INTEGER, Creater INTEGER);
CREATE TABLE Announcement_Attachment (ID INTEGER PRIMARY KEY, AnnouncementID INTEGER, Attachment_File_Path TEXT,
  Attachment_File_Ext TEXT, MD5 TEXT, File_Size INTEGER);

-- Announcement_Type: the office apps (Type is an im.AppType value, Parm its parameter).
CREATE TABLE Announcement_Type (ID INTEGER PRIMARY KEY, Parent INTEGER DEFAULT 0, Name TEXT, Display_Name TEXT,
  Sort_Index INTEGER DEFAULT 0, Icon_Pic BLOB, Type INTEGER, Parm TEXT, Device_Type TEXT, App_Group INTEGER DEFAULT 0,
  Description TEXT);

CREATE TABLE App_Config (ID INTEGER PRIMARY KEY, Page_Type INTEGER, Name TEXT, Page_Number INTEGER, Icon BLOB,
  Selected_Icon BLOB, App_Source INTEGER, App_Id TEXT, App_Group INTEGER, App_Param TEXT, Device_Type TEXT);
CREATE TABLE UI_Group_Config (ID INTEGER PRIMARY KEY, App_Id INTEGER, Right_Id INTEGER);

CREATE TABLE Leading_Members (ID INTEGER PRIMARY KEY, Job_Name TEXT, Sort_Index INTEGER DEFAULT 0);
CREATE TABLE Leader_Permission (ID INTEGER PRIMARY KEY, Leader_Id INTEGER, Member_Type INTEGER, Member INTEGER, Level INTEGER DEFAULT 0);
CREATE TABLE Schedule (ID INTEGER PRIMARY KEY, Sender INTEGER, Leader INTEGER, Schedule_Day TEXT, Begin_Time TEXT,
  End_Time TEXT, Content TEXT, Is_Remind INTEGER DEFAULT 0, Remind_Time INTEGER DEFAULT 0, Interval_Time INTEGER DEFAULT 0,
  Remind_State INTEGER DEFAULT 0, Last_Remind TEXT);

CREATE TABLE Service_Number_Config (ID INTEGER PRIMARY KEY, Service_ID TEXT, Service_Name TEXT, Service_Description TEXT,
  Callback_URL TEXT, Menu_Config TEXT, Keyword_Config TEXT);
