/*
 * Supplies announcement (Notify) records, either from a fixed in-memory set built for testing or
 * from the announcement table through DbHelper.Main(). The test path builds 32 items, sorts them
 * with the nested comparator and cuts one page out of them. The database paths fetch one
 * announcement joined to its creator's contact name, or a page of one category's announcements
 * whose type id is resolved by name through OfficeDao. Database failures are logged under the
 * "Sql" tag and turned into a null or empty result rather than thrown.
 */
package cn.rennevex.dao;

import android.database.Cursor;
import android.util.Log;

import cn.rennevex.model.Notify;
import cn.rennevex.util.DbHelper;
import cn.rennevex.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NotifyDao {
    /**
     * 获得测试用的公告数据,仅用于测试
     *
     * @param pageIndex 页面的索引，以1开始
     * @param pageSize  页面的大小
     * @return 公告集
     */
    public static ArrayList<Notify> getTestNotifys(int pageIndex, int pageSize){
        ArrayList<Notify> allNotifys = new ArrayList<Notify>();
        // Ids run from 0 to 31; the first 14 get fixed titles, the rest a generated title, and
        // every item gets the current time as its send time.
        for(int i=0;i<32;i++) {
            Notify item=new Notify();
            item.setId(i);
            if (i == 0) {
                item.setTitle("携手汽车之家购车惠 购比亚迪赢ipad");
                item.setContent("公告内容9");
            } else if (i == 1) {
                item.setTitle("雪佛兰科鲁兹冠军版现金直降30000元");
                item.setContent("公告内容" + i);
            } else if (i == 2) {
                item.setTitle("五菱宏光冲量团购节，惊喜就在此刻");
                item.setContent("公告内容" + i);
            } else if (i == 3) {
                item.setTitle("价御羊城，钜惠追击-喜龙逍客大惠价!");
                item.setContent("公告内容" + i);
            } else if (i == 4) {
                item.setTitle("东风标致广州美狮508置换优惠大促销");
                item.setContent("公告内容" + i);
            } else if (i == 5) {
                item.setTitle("骏辉·看车送2000元现金券 购车折上折");
                item.setContent("公告内容" + i);
            } else if (i == 6) {
                item.setTitle("广州东风南方第5季倾城心动购车惠");
                item.setContent("公告内容" + i);
            } else if (i == 7) {
                item.setTitle("非它不“驾” 成远马自达试驾会相约520");
                item.setContent("公告内容" + i);
            } else if (i == 8) {
                item.setTitle("广本喜龙店5月深度试驾会火热演绎");
                item.setContent("公告内容" + i);
            } else if (i == 9) {
                item.setTitle("F3综合优惠8000元与你相约5.20");
                item.setContent("公告内容" + i);
            }else if (i == 10) {
                item.setTitle("沙河丰田购普锐斯送一万公里油费哦");
                item.setContent("公告内容" + i);
            }else if (i == 11) {
                item.setTitle("奔腾B70 全系车型综合优惠2.5万元");
                item.setContent("公告内容" + i);
            }else if (i == 12) {
                item.setTitle("别克君越2011款2.0T车型优惠3.8万元");
                item.setContent("公告内容" + i);
            }else if (i == 13) {
                item.setTitle("奔腾B50全系车型最大现金优惠1.3万元");
                item.setContent("公告内容" + i);
            }else{
                item.setTitle("公告标题" + i);
                item.setContent("公告内容" + i);
            }
            item.setSendtime(Util.DateNowToString());
            allNotifys.add(item);
        }
        //排序
        Collections.sort(allNotifys, new CustomComparator());
        // Pages start at 1. With pageSize 10, page 3 gives start 20 and end 30. Page 4 gives end
        // 40, clamped below to 32, so only items 30 and 31. Page 5 gives start 40, past end, so an
        // empty list.
        int end = pageIndex * pageSize;
        int start = end - pageSize;
        int pageCount = (allNotifys.size() + pageSize - 1) / pageSize;
        end = end > allNotifys.size() ? allNotifys.size() : end;
        ArrayList<Notify> list = new ArrayList<Notify>();
        for(int i=start;i<end;i++) {
            list.add(allNotifys.get(i));
        }
        return list;
    }
    static class CustomComparator implements Comparator<Notify>
    {
        @Override
        public int compare(Notify arg0, Notify arg1)
        {
            return arg0.getId() > arg1.getId() ? 1 : 0;
        }
    }

    /**
     * 获取公告信息
     * @param noticeId ：公告ID
     * @return 公告，未找到时为null
     */
    public static Notify getNotify(int noticeId) {
        Notify notify = null;
        // The inner join on creater = contact id means an announcement whose creator has no
        // contact row is not found; the id is bound as a string parameter.
        String sql = "select a.id,a.title,a.content,a.create_time, c.name from announcement a ," +
                    "contact c where a.creater=c.id  and a.id=?";
        // try-with-resources closes the DbHelper. An exception is only logged, leaving notify
        // null, or partly filled if it is thrown after the object was created.
        try (DbHelper db = DbHelper.Main()){
            Cursor cur = db.Get().rawQuery(sql, new String[]{Integer.valueOf(noticeId).toString()});
            // Only the first matching row is read.
            if (cur.moveToNext()) {
                notify = new Notify();
                notify.setId(cur.getInt(0));
                notify.setTitle(cur.getString(1));
                notify.setContent(cur.getString(2));
                notify.setSendtime(cur.getString(3));
                notify.setCreateUser(cur.getString(4));
            }
            cur.close();
        }catch (Exception ex){
            Log.e("Sql", "getNotify:" + ex.getMessage());
        }
        return  notify;
    }
    /**
     * 获取分页公告信息
     * @param page :加载第几页数据
     * @param pageSize : 每页显示的数据大小
     * @param officeName : 公告分类的名称
     * @return 公告集
     */
    public static ArrayList<Notify> getNotifies(int page, int pageSize,String officeName) {
        // OfficeDao returns an Office even when no category row matches, so an unknown name still
        // yields an id to filter on.
        int officeId=OfficeDao.GetOfficeByName(officeName).getId();
        ArrayList<Notify> list = new ArrayList<Notify>();
        // The subquery sorts newest first and the outer query keeps one type. Paging is appended
        // as literal numbers: page 0 or 1 gives Offset 0, and page 3 with pageSize 10 gives Limit
        // 10 Offset 20.
        String sql = "select id,title,content,create_time,type from  (select id,title,content,create_time," +
                "type from announcement order by  create_time desc) as announcement" +
                " where type=?  Limit " +
                String.valueOf(pageSize) +
                " Offset " +
                String.valueOf((page > 1 ? page - 1 : 0) * pageSize);
        try (DbHelper db = DbHelper.Main()){
            Cursor cur = db.Get().rawQuery(sql, new String[]{String.valueOf(officeId)});
            while (cur.moveToNext()) {
                Notify notify = new Notify();
                notify.setId(cur.getInt(0));
                notify.setTitle(cur.getString(1));
                notify.setContent(cur.getString(2));
                notify.setSendtime(cur.getString(3));
                // The creator name is not loaded here, unlike in getNotify.
                list.add(notify);
            }
            cur.close();
        }catch (Exception ex){
            // On error, the rows already read stay in the returned list.
            Log.e("Sql", "getNotifies:" + ex.getMessage());
        }
        return  list;
    }
}
