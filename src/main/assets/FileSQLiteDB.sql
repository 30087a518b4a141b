-- File database (file_<enterprise>_<contact>.db): the local files the app knows by path.
-- FileDao inserts positionally ("insert into file values") in this column order. ShowType 1:
-- listed among the user's documents. DbHelper splits this file at every semicolon.
CREATE TABLE File (Path TEXT PRIMARY KEY, Name TEXT, Hash TEXT, Size INTEGER, State INTEGER, ShowType INTEGER DEFAULT 0);
CREATE INDEX IX_File_Hash ON File (Hash);
