/*
 * Reads announcement categories from the announcement_type table, either one by name or the
 * children of a named parent, and attaches to each an unread count from ChannelDao.getUnreadCount.
 * GetOffices resolves the parent's id through GetOfficeByName first, so a listing runs one lookup
 * query, one list query and one count query per child. Errors are logged and give a default or
 * partly built result.
 */
package cn.rennevex.dao;

import android.database.Cursor;
import android.util.Log;

import cn.rennevex.R;
import cn.rennevex.model.Office;
import cn.rennevex.util.DbHelper;
import cn.rennevex.util.Util;

import java.util.ArrayList;

public class OfficeDao {
    /**
     * 按名称获得分类数据
     * @param name 分类名称
     * @return 分类
     */
    public static Office GetOfficeByName(String name) {
        // This is created before the query, so callers always get a non-null Office; with no
        // matching row it keeps its default field values.
        Office data = new Office();
        String sql = "select ID,parent,name,display_name, sort_index,Icon_Pic,Type,parm from announcement_type where name= ?";

        try (DbHelper db = DbHelper.Main()){
            Cursor cur = db.Get().rawQuery(sql, new String[]{name});
            if (cur != null) {
                // Every matching row overwrites the same object, so with duplicate names the last
                // row wins.
                while (cur.moveToNext()) {
                    data.setId(cur.getInt(0));
                    data.setParent(cur.getInt(1));
                    data.setName(cur.getString(2));
                    data.setDisplayName(cur.getString(3));
                    data.setSortIndex(cur.getInt(4));
                    data.setIconPic(cur.getBlob(5));
                    data.setType(cur.getInt(6));
                    data.setParam(cur.getString(7));
                    int count = ChannelDao.getUnreadCount(data.getId());
                    data.setUnreadCount(count);
                }
                cur.close();
            }
        }catch (Exception ex){
            Log.e("Sql", String.format("name:%s,GetOfficeByID:%s", name, ex.getMessage()));
        }
        return data;
    }
    /**
     * 获得指定父分类下的子分类数据
     * @param parentName 父分类名称
     * @return 子分类集
     */
    public static ArrayList<Office> GetOffices(String parentName) {
        ArrayList<Office> list = new ArrayList<Office>();
        int parent=OfficeDao.GetOfficeByName(parentName).getId();
        // The parent id is an int, so it is concatenated rather than bound. Device_Type passes
        // when it contains a 0 or a 1 anywhere, and children come ordered by sort_index.
        String sql = "select ID,parent,name,display_name, sort_index,Icon_Pic,Type,parm from announcement_type  where parent=" +
                parent +
                " and (Device_Type like '%0%' or Device_Type like '%1%')  order by sort_index";

        try (DbHelper db = DbHelper.Main()){
            Cursor cur = db.Get().rawQuery(sql, new String[0]);
            if (cur != null) {
                while (cur.moveToNext()) {
                    Office data = new Office();
                    data.setId(cur.getInt(0));
                    data.setParent(cur.getInt(1));
                    data.setName(cur.getString(2));
                    data.setDisplayName(cur.getString(3));
                    data.setSortIndex(cur.getInt(4));
                    // A missing icon is replaced by the bytes of the backicon drawable.
                    if (cur.getBlob(5) == null) {
                        data.setIconPic(Util.ResourceToBytes(R.drawable.backicon));
                    } else {
                        data.setIconPic(cur.getBlob(5));
                    }
                    data.setType(cur.getInt(6));
                    data.setParam(cur.getString(7));
                    int count = ChannelDao.getUnreadCount(data.getId());
                    data.setUnreadCount(count);
                    list.add(data);
                }
                cur.close();
            }
        }catch (Exception ex){
            // Categories added before a failure remain in the returned list.
            Log.e("Sql", String.format("parent:%s,GetOffices:%s", parent, ex.getMessage()));
        }
        return list;
    }
}
