package net.sqlcipher.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** DbHelper's use of the sqlcipher stand-in (DbHelper itself is still excluded). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StubsSqlcipherTest {
    @Test
    public void opensWithTheHookAroundAndReportsSqlErrorsAsSqlcipherOnes() {
        List<String> calls = new ArrayList<>();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "db/stubs.db");
        SQLiteOpenHelper helper = new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), file.getPath(), null, 1,
                new SQLiteDatabaseHook() {
                    public void preKey(SQLiteDatabase db) {
                        calls.add("preKey");
                        db.execSQL("PRAGMA cipher_default_compatibility = 2");
                    }

                    public void postKey(SQLiteDatabase db) {
                        calls.add("postKey");
                    }
                }) {
            public void onCreate(SQLiteDatabase db) {
                calls.add("onCreate");
            }

            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        SQLiteDatabase db = helper.getWritableDatabase("");
        assertEquals(List.of("preKey", "postKey", "onCreate"), calls);
        db.execSQL("create table t(a integer)");
        db.execSQL("insert into t values (?)", new Object[]{7});
        try (Cursor c = db.rawQuery("select a from t where a=?", new String[]{"7"})) {
            c.moveToNext();
            assertEquals(7, c.getInt(0));
        }
        try {
            db.execSQL("insert into missing values (1)");
        } catch (net.sqlcipher.SQLException expected) {
            helper.close();
            return;
        }
        throw new AssertionError("no SQLException");
    }
}
