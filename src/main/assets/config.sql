-- Configuration database (config.db), shared by every enterprise and never upgraded: named
-- values (ClientConfigDao). DbHelper splits this file at every semicolon.
CREATE TABLE Config (Name TEXT PRIMARY KEY, Value TEXT);
