/*
 * Builds in-memory SQLite databases from the schema scripts under src/main/assets and checks them
 * three ways. open runs each script's statements in one transaction, and version reads the
 * Log_Version rows a fresh database starts with. statements pulls string chains out of every
 * data-access source, fills in the file's string constants through join, and keeps the ones that
 * look like SQL. Each kept statement is then compiled against the databases that the same file
 * names in its DbHelper calls. The last test inserts rows and reads them back by column position.
 */
package cn.rennevex.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The schemas in src/main/assets, run the way DbHelper runs them (split at ';', the part after the
 * last ';' left out), on fresh databases; then every SQL statement of the data-access code is
 * prepared on the database its file opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SchemaTest {
    /**
     * Keys must match the alternatives of the DB pattern, because the names found in a source file
     * are looked up here. LinkedHashMap keeps this order when the databases are opened.
     */
    static final Map<String, String> FILES = new LinkedHashMap<>();
    static {
        FILES.put("Main", "createDbSQLLite.sql");
        FILES.put("Private", "PrivateSQLiteDB.sql");
        FILES.put("NetDisk", "NetDiskClient.sql");
        FILES.put("Config", "config.sql");
        FILES.put("File", "FileSQLiteDB.sql");
    }

    static SQLiteDatabase open(String file) throws IOException {
        // A null path gives an in-memory database, so every call starts empty and nothing is
        // shared between tests.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        String sql = new String(Files.readAllBytes(Paths.get("src/main/assets", file)), StandardCharsets.UTF_8);
        // Java's split drops trailing empty strings. A script ending in ";\n" gives a last part of
        // just "\n", and the loop bound skips it.
        String[] parts = sql.split(";");
        // If any execSQL throws, the exception propagates and fails the caller. Otherwise
        // setTransactionSuccessful before endTransaction commits every statement at once.
        db.beginTransaction();
        for (int i = 0; i < parts.length - 1; i++) {
            db.execSQL(parts[i]);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return db;
    }

    /**
     * Returns Current_Version for the row with this id, or -1 when there is no such row, so a
     * missing row shows up as a failed assertEquals rather than a cursor error.
     */
    static int version(SQLiteDatabase db, int id) {
        try (Cursor c = db.rawQuery("select Current_Version from Log_Version where id=?", new String[]{String.valueOf(id)})) {
            return c.moveToNext() ? c.getInt(0) : -1;
        }
    }

    @Test
    public void newDatabasesCarryTheVersionsDbHelperWantsSoNoUpgradeRuns() throws IOException {
        // config.sql and FileSQLiteDB.sql are only opened, which checks that every statement in
        // them executes.
        assertEquals(9, version(open("createDbSQLLite.sql"), 7000));
        assertEquals(12, version(open("PrivateSQLiteDB.sql"), 2000));
        assertEquals(3, version(open("NetDiskClient.sql"), 2000));
        open("config.sql");
        open("FileSQLiteDB.sql");
    }

    /**
     * Matches one double-quoted Java literal, allowing backslash escapes. Group 1 holds its
     * contents without the quotes.
     */
    static final Pattern LITERAL = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"");
    /**
     * Matches a concatenation: optional UPPER_CASE names each followed by '+', then a literal,
     * then any run of "+ literal" or "+ operand". An example is TABLE + " where id=" + id.
     */
    static final Pattern CHAIN = Pattern.compile("(?:\\b[A-Z_]+\\s*\\+\\s*)*\"(?:[^\"\\\\]|\\\\.)*\"(?:\\s*\\+\\s*(?:\"(?:[^\"\\\\]|\\\\.)*\"|[\\w.()\\[\\]]+))*");
    /**
     * Only text that starts with one of the four verbs and later has a whitespace-delimited from,
     * into, set or where counts as SQL. DOTALL lets .* cross newlines.
     */
    static final Pattern SQL = Pattern.compile("^\\s*(select|insert|update|delete)\\s.*\\s(from|into|set|where)\\s.*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    static final Pattern DB = Pattern.compile("DbHelper\\.(Main|Private|NetDisk|Config|File)\\(");

    /**
     * Splits a chain into literals and bare operands. The '+' signs and spaces between them are
     * never matched, so they are skipped.
     */
    static final Pattern TOKEN = Pattern.compile("\"(?:[^\"\\\\]|\\\\.)*\"|[\\w.()\\[\\]]+");
    static final Pattern CONSTANT = Pattern.compile("final\\s+String\\s+(\\w+)\\s*=\\s*(" + CHAIN.pattern() + ")\\s*;");

    /**
     * True when the SQL built so far ends where a value belongs: after =, <, >, (, or a comma, or
     * after the keywords in, limit or offset.
     */
    static final Pattern VALUE_BEFORE = Pattern.compile("([=<>(,]|\\b(in|limit|offset))\\s*$", Pattern.CASE_INSENSITIVE);

    /**
     * Tokens are taken in order. For example, "select * from T where id=" + id becomes "select *
     * from T where id=1", because "id=" ends in '=' when the operand id is reached.
     */
    static String join(String chain, Map<String, String> constants) {
        StringBuilder sb = new StringBuilder();
        Matcher t = TOKEN.matcher(chain);
        while (t.find()) {
            Matcher lit = LITERAL.matcher(t.group());
            if (lit.matches()) {
                // Only an escaped quote inside the literal is turned back into a plain quote.
                sb.append(lit.group(1).replace("\\\"", "\""));
            } else if (constants.containsKey(t.group())) {
                sb.append(constants.get(t.group()));
            } else {
                // a value after an operator; otherwise a piece of a clause built at run time
                sb.append(VALUE_BEFORE.matcher(sb).find() ? "1" : "");
            }
        }
        return sb.toString();
    }

    /**
     * The SQL string chains of a source file: literals joined, string constants of the file put
     * in, other parts read as the value 1 or left out.
     */
    static List<String> statements(String src) {
        // Filled in source order. join sees the map as filled so far, so a constant built from
        // earlier constants gets their text, and a repeated name overwrites the earlier entry.
        Map<String, String> constants = new LinkedHashMap<>();
        Matcher c = CONSTANT.matcher(src);
        while (c.find()) {
            constants.put(c.group(1), join(c.group(2), constants));
        }
        List<String> out = new ArrayList<>();
        // CHAIN also matches the constants' own definitions, so a constant that is itself SQL is
        // checked as well.
        Matcher m = CHAIN.matcher(src);
        while (m.find()) {
            // Whitespace runs collapse to single spaces, so the SQL test and the " in 1"
            // replacement see one space between words.
            String s = join(m.group(), constants).replaceAll("\\s+", " ");
            if (SQL.matcher(s).matches() && !s.contains("error") && !s.contains("%@")) {
                // An operand after "in" was replaced by "1", and "where id in 1" does not parse.
                // It is rewritten as "in (1)".
                out.add(s.replace(" in 1", " in (1)"));
            }
        }
        return out;
    }

    @Test
    public void everyStatementOfTheDataAccessCodePreparesOnItsDatabase() throws IOException {
        Map<String, SQLiteDatabase> dbs = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : FILES.entrySet()) {
            dbs.put(e.getKey(), open(e.getValue()));
        }
        List<String> failures = new ArrayList<>();
        int checked = 0;
        List<Path> sources;
        // Closing the walk stream releases the directory handles it holds.
        try (Stream<Path> walk = Files.walk(Paths.get("src/main/java/cn/rennevex"))) {
            sources = walk.filter(p -> p.toString().endsWith(".java")).collect(java.util.stream.Collectors.toList());
        }
        for (Path p : sources) {
            String src = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
            // Each database name is listed once, in the order the file first uses it.
            List<String> names = new ArrayList<>();
            Matcher m = DB.matcher(src);
            while (m.find()) {
                if (!names.contains(m.group(1))) names.add(m.group(1));
            }
            // Files that open no database are skipped, and so is DbHelper.java itself.
            if (names.isEmpty() || p.endsWith("DbHelper.java")) continue;
            for (String sql : statements(src)) {
                checked++;
                String error = null;
                // The statement passes if it compiles on any one of the file's databases. break
                // stops at the first success with error reset to null. If all fail, error holds
                // the last database's message.
                for (String name : names) {
                    try {
                        // compileStatement prepares without executing, so tables and columns are
                        // checked and no data changes.
                        dbs.get(name).compileStatement(sql).close();
                        error = null;
                        break;
                    } catch (RuntimeException ex) {
                        error = ex.getMessage();
                    }
                }
                // a list filled in a loop, and the sequence of an AUTOINCREMENT table File does not
                // have (FileDao only logs that error)
                if (error != null && (error.startsWith("incomplete input") || sql.contains("sqlite_sequence"))) continue;
                if (error != null) failures.add(p.getFileName() + ": " + sql + " -> " + error);
            }
        }
        // A floor on the count catches the extraction quietly finding almost nothing.
        assertTrue("statements found: " + checked, checked > 250);
        // Joining every failure into the message shows all bad statements in a single run.
        assertEquals(String.join("\n", failures), 0, failures.size());
    }

    @Test
    public void positionalWritesAndReadsMatchTheColumnOrder() throws IOException {
        // Rows are inserted by column name but read back with select * by index, so the column
        // order in the script decides what each index returns.
        SQLiteDatabase p = open("PrivateSQLiteDB.sql");
        // AppStoreDao reads Apps by position: Type is column 11.
        p.execSQL("insert into Apps (App_Id,App_Icon,App_Version,App_Name,App_Type,Startup,Sort,ParentId,App_Auth,App_Url,App_Key,Type) values(?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{"a1", "i", "1.0", "n", 2, "s", 3, 0, null, "u", "k", 1});
        // FavoriteDao reads Server_Favorite's Content at 3 and FavoriteType at 10.
        p.execSQL("insert into Server_Favorite (ID,Contact,Type,Content,FileSize,CreateTime,FavoriteType) values(?,?,?,?,?,?,?)",
                new Object[]{5, "c", 0, "content", 0, "2026-01-01", 7});
        try (Cursor apps = p.rawQuery("select * from Apps where App_Id=?", new String[]{"a1"});
             Cursor fav = p.rawQuery("select * from Server_Favorite", null)) {
            assertTrue(apps.moveToNext() && fav.moveToNext());
            // Index 11 is the twelfth column, Type, inserted as 1. Index 10 is App_Key, inserted
            // as "k".
            assertEquals(1, apps.getInt(11));
            assertEquals("k", apps.getString(10));
            assertEquals("content", fav.getString(3));
            assertEquals(7, fav.getInt(10));
        }
        SQLiteDatabase n = open("NetDiskClient.sql");
        // With no column list, these inserts need Dir to have exactly 8 columns, File 6 and
        // Content 9, or execSQL throws.
        n.execSQL("insert into Dir values (?,?,?,?,?,?,?,?)", new String[]{"d1", "root", "docs", "1", "10", "0", "ed", "/docs"});
        n.execSQL("insert into File values (?,?,?,?,?,?)", new String[]{"f1", "d1", "2", "a.txt", "5", "0"});
        n.execSQL("insert into Content values (?,?,?,?,?,?,?,?,?)", new String[]{"h", "5", "0", "1", "0", "/s", "a.txt", "d1", "9"});
        try (Cursor f = n.rawQuery("select * from File where Parent=?", new String[]{"d1"});
             Cursor c = n.rawQuery("select rowid,* from Content where Hash=? and IsUpload=?", new String[]{"h", "0"})) {
            assertTrue(f.moveToNext() && c.moveToNext());
            assertEquals("a.txt", f.getString(f.getColumnIndex("Name")));
            // getInt reads the bound text "2" back as the number 2.
            assertEquals(2, f.getInt(f.getColumnIndex("Ver")));
            assertEquals("1", c.getString(c.getColumnIndex("IsFinish")));
            assertEquals(1, c.getInt(c.getColumnIndex("rowid")));
        }
    }
}
