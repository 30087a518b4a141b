/*
 * Applies a compressed change log from the server to the local encrypted database.
 * DecompressLogAndExecute inflates the payload and parses its records with the little-endian
 * ReadInt and UTF-8 ReadString helpers. It passes each record to getUpdateTableSql, which runs one
 * insert, update or delete, with GetParam converting field values. The records run in transactions
 * that are committed in slices whenever the DbHelper's use count exceeds one, and the new log
 * version is written in the last slice.
 */
package cn.rennevex.update;

import android.util.Log;

import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.LogVersionDao;
import cn.rennevex.util.Base64;
import cn.rennevex.util.DbHelper;
import cn.rennevex.util.Util;

import im.UpdateDetail;
import im.UpdateLog;
import im.UpdateLogType;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Inflater;

import net.sqlcipher.database.SQLiteDatabase;

public class Executor {
    /**
     * Returns the version from the inflated header. It returns -1 when the enterprise differs from
     * enterpriseCode or something fails before the header is read. A later failure still returns
     * the header version, but the open transaction ends without being marked successful, so its
     * records roll back while earlier committed slices stay.
     */
    public static int DecompressLogAndExecute(ByteBuffer param, String enterpriseCode)
    {
        SQLiteDatabase db = null;
        int dataVersion = -1;
        try (DbHelper helper = DbHelper.Main();) {
            // Checked before any transaction starts, so a log fetched for one enterprise is not
            // applied after a switch to another.
            if (!ClientConfigDao.getCurrentEnterprise().equals(enterpriseCode)) {
                return -1;
            }
            db = helper.Get();
            db.beginTransaction();
            // Layout: 4-byte inflated length, then raw-deflated log data
            byte[] compressed = param.array();
            // The first four bytes give the inflated size: bytes 00 10 00 00 read as 4096, so
            // exactly 4096 bytes are allocated and inflated.
            int totalLength = ReadInt(compressed, 0);
            byte[] buffer = new byte[totalLength];
            // With nowrap set to true, the inflater expects raw deflate data with no zlib header
            // or checksum. end() in the finally frees its native memory even if inflate throws.
            Inflater inflater = new Inflater(true);
            try {
                inflater.setInput(compressed, 4, compressed.length - 4);
                inflater.inflate(buffer, 0, totalLength);
            } finally {
                inflater.end();
            }
            dataVersion = ReadInt(buffer, 0);
            int index = 0;
            int count = ReadInt(buffer, 4);
            index += 8;
            // One UpdateLog and its detail list are reused for every record. Clearing them is safe
            // because getUpdateTableSql consumes the details before the next pass.
            UpdateLog log = new UpdateLog();
            log.Details = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                log.Details.clear();

                log.ObjectId = ReadInt(buffer, index);
                index += 4;
                log.Type = UpdateLogType.findByValue(ReadInt(buffer, index));
                index += 4;
                int tableNameLength = ReadInt(buffer, index);
                index += 4;
                log.TableName = ReadString(buffer, index, tableNameLength);
                index += tableNameLength;
                int detailCount = ReadInt(buffer, index);
                index += 4;
                for (int j = 0; j < detailCount; j++) {
                    UpdateDetail detail = new UpdateDetail();

                    // The type code takes four bytes but only its low byte is kept. For a detail
                    // starting at index 20 with a 3-byte name, the name is read at 28 and the
                    // value length at 31.
                    detail.FieldType = (byte) ReadInt(buffer, index);
                    index += 4;
                    int headerLength = ReadInt(buffer, index);
                    index += 4;
                    detail.FieldName = ReadString(buffer, index, headerLength);
                    index += headerLength;
                    int bodyLength = ReadInt(buffer, index);
                    index += 4;
                    detail.FieldValue = ReadString(buffer, index, bodyLength);
                    index += bodyLength;
                    log.Details.add(detail);
                }

                getUpdateTableSql(log, db);
                // When another holder shares the helper, the work so far is committed and the lock
                // is released and reacquired. The enterprise is then checked again, and if it
                // changed, the remaining records are skipped.
                if (helper.UseCount() > 1) {
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    helper.close();
                    helper.Lock();
                    if (!ClientConfigDao.getCurrentEnterprise().equals(enterpriseCode))
                        return dataVersion;
                    db.beginTransaction();
                }
            }
            db.setTransactionSuccessful();
            // Written inside the final transaction, so the version is stored together with the
            // last records.
            if (dataVersion != -1) {
                LogVersionDao.SetLocalVersion(db, dataVersion);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return dataVersion;
    }

    /**
     * Little-endian: {0x01,0x02,0x00,0x00} gives 1 + 2*256 = 513. Masking with 0xff stops bytes
     * above 0x7f from sign-extending, and because the shifted bytes never overlap, += works like a
     * bitwise or.
     */
    private static int ReadInt(byte[] src, int offset)
    {
        int value = 0x0;
        for (int i = 0; i < 0x4; i ++)
        {
            value += (src[offset + i] & 0xff) << (i * 8);
        }
        return value;
    }

    private static String ReadString(byte[] src, int offset, int length) throws UnsupportedEncodingException {
        return new String(src, offset, length, "UTF-8");
    }

    /**
     * Add with fields name and age runs "insert into T (name,age ) values ( ?,? )". Update binds
     * ObjectId last, after the field values. Remove puts the id into the SQL text. A failing
     * statement is only logged, so later records continue, but an exception from GetParam is
     * thrown outside these try blocks and reaches the caller.
     */
    private static void getUpdateTableSql(UpdateLog l, SQLiteDatabase db)
    {
        StringBuilder sql = new StringBuilder();
        List<Object> param = new ArrayList<Object>();
        switch (l.Type) {
            case Add:
                sql.append("insert into ");
                sql.append(l.TableName);
                sql.append(" (");
                for (int i = 0; i < l.Details.size(); i++) {
                    UpdateDetail detail = l.Details.get(i);
                    sql.append(detail.FieldName);
                    if (i < l.Details.size() - 1) {
                        sql.append(",");
                    }
                    param.add(GetParam(detail));
                }
                sql.append(" ) values ( ");
                for (int i = 0; i < l.Details.size(); i++) {
                    sql.append("?");
                    if (i < l.Details.size() - 1) {
                        sql.append(",");
                    }
                }
                sql.append(" )");
                try {
                    db.execSQL(sql.toString(), param.toArray());
                } catch (Exception e) {
                    Log.e("getUpdateTableSql", sql.toString() + "param:" + param.toString() + "error:" + e.getMessage());
                }
                break;
            case Update:
                sql.append("update ");
                sql.append(l.TableName);
                sql.append(" set ");
                for (int i = 0; i < l.Details.size(); i++) {
                    UpdateDetail detail = l.Details.get(i);

                    sql.append(detail.FieldName);
                    sql.append(" = ? ");
                    if (i < l.Details.size() - 1) {
                        sql.append(",");
                    }
                    param.add(GetParam(detail));
                }
                sql.append(" where id=?");
                param.add(l.ObjectId);
                try {
                    db.execSQL(sql.toString(), param.toArray());
                } catch (Exception e) {
                    Log.e("getUpdateTableSql", sql.toString() + "," + "error:" + e.getMessage());
                }
                break;
            case Remove:
                sql.append("delete from ");
                sql.append(l.TableName);
                sql.append(" where id=");
                sql.append(l.ObjectId);
                try {
                    db.execSQL(sql.toString());
                } catch (Exception e) {
                    Log.e("getUpdateTableSql", sql.toString() + "," + "error:" + e.getMessage());
                }
                break;
        }

    }

    /**
     * Type code 1 keeps the string, 2 and 3 parse it to Integer and Double, 4 reformats a date as
     * yyyy-MM-dd HH:mm:ss text, and 5 Base64-decodes it to bytes. Any other code returns the
     * placeholder Object created first.
     */
    private static Object GetParam(UpdateDetail detail) {
        Object param = new Object();
        switch (detail.FieldType) {
            case 1:
                param = detail.FieldValue;
                break;
            case 2:
                param = Integer.parseInt(detail.FieldValue);
                break;
            case 3:
                param = Double.parseDouble(detail.FieldValue);
                break;
            case 4:
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                param = format.format(Util.StringToDate(detail.FieldValue));
                break;
            case 5:
                param = Base64.decode(detail.FieldValue, 0);
                break;
        }
        return param;
    }
}
