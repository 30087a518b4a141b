/*
 * Decides which organizations and contacts the last logged-in contact may see by comparing their
 * view or IM levels with that contact's security level. Organizations in the user's own subtree,
 * and the user's own organization ids, are exempt from the level check. Shared static fields hold
 * the cached data: initializeSafeLevelData fills them, and each getter reloads its field from the
 * DAO when it is null. Department levels load on a background thread, and the synchronized getter
 * makes any earlier query load them itself.
 */
package cn.rennevex.manager;

import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.ImDao;
import cn.rennevex.dao.OrganizationDao;
import cn.rennevex.model.Contact;
import cn.rennevex.model.Organization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用于管理安全级别
 */
public class SafeManager {

    // 机构的层级
    private static HashMap<Integer, Organization> mDepartmentLevels;
    // 主用户往下面的机构树Id
    private static HashMap<Integer, Integer> mDepartmentsTreeOneSelfIds;
    // 最近一次的登录的联系人
    private static Contact mLastLoginContact;
    // 主用户（包括子用户）的机构Id
    private static HashMap<Integer, Integer> mOneSelfOrgIds;

    /**
     * 初始化数据，对安全级别数据要进行的处理
     */
    public static void initializeSafeLevelData() {

        // 最近一次的登录的联系人
        mLastLoginContact = ContactDao.getContact(ClientConfigDao.LastLogonContactId.get());

        // 联系人树（主用户往下面的T级别）
        mDepartmentsTreeOneSelfIds = OrganizationDao.GetOrganizationTreeIdByOneSelf();

        // 主用户（包括子用户）的机构Id
        mOneSelfOrgIds = OrganizationDao.GetOneSelfOrgIds();

        // 机构的层级
        initDepartmentLevels();
    }

    /**
     * 在后台线程中加载机构层级数据，用于根据机构树的结点判断他的机构等级.
     * 加载完成前查询时同步加载.
     */
    private static void initDepartmentLevels() {

        // 机构层级
        synchronized (SafeManager.class) {
            // This is cleared under the class lock before the thread starts, so the next
            // getDepartmentLevels call reloads the map instead of returning the old one.
            mDepartmentLevels = null;
        }

        // If a query takes the lock first and loads the map, this thread later finds it set and
        // returns without loading again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 初始化机构层级数据
                getDepartmentLevels();
            }
        }).start();
    }

    /**
     * 获取机构层级数据，未加载时先加载
     */
    private static synchronized HashMap<Integer, Organization> getDepartmentLevels() {
        if (mDepartmentLevels == null)
            mDepartmentLevels = OrganizationDao.GetDepartmentLevels();
        return mDepartmentLevels;
    }

    /**
     * 验证组织是否有查看权限
     */
    public static boolean isHaveOrganizationViewLevel(int organizationId) {
        // The list holds the result at index 0, which starts as true. Each insert at index 0
        // overrides it, so the last insert decides the answer.
        List<Boolean> resultList = new ArrayList<Boolean>();
        resultList.add(true);

        try {
            // 如果是主用户往下面的子树 就能显示
            if (getDepartmentsTreeOneSelfIds().contains(organizationId)) {
                // The user's own subtree is visible whatever its level.
                return true;
            }

            // 最近一次的登录的联系人
            int userSafeLevel = getLastLoginContact().getSecurityLevel();

            // 机构树的层级对象
            Organization organization = getDepartmentLevels().get(organizationId);

            // An organization missing from the level map counts as visible.
            if (organization == null) {
                return true;
            }

            if (organization.getViewLevel() > userSafeLevel) {
                return false;
            }

            // Every ancestor must also be within the user's level. Example: org 5 (level 2) has
            // parent 3 (level 4), and the user has level 3; at node 3, 4 > 3 inserts false.
            RecursionOrganizationViewLevel(organization.getParent(), resultList, userSafeLevel);

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception thrown during the check makes the answer false.
            resultList.add(0, false);
        }

        return resultList.get(0);
    }

    /**
     * 递归判断父节点的级别, 结果写入 resultList 的第一个位置
     */
    private static void RecursionOrganizationViewLevel(int departmentId, List<Boolean> resultList, int userSafeLevel) {

        // Reaching an ancestor inside the user's own subtree ends the walk as visible.
        if (getDepartmentsTreeOneSelfIds().contains(departmentId)) {
            resultList.add(0, true);
            return;
        }

        // 按Id拿机构树父节点层级对象
        Organization organization = getDepartmentLevels().get(departmentId);

        // A parent missing from the map ends the walk with no insert, so the earlier value at
        // index 0 stands.
        if (organization != null) {
            // 机构树的节点查看级别 > 用户安全级别
            if (organization.getViewLevel() > userSafeLevel) {
                resultList.add(0, false);
            } else {
                RecursionOrganizationViewLevel(organization.getParent(), resultList, userSafeLevel);
            }
        }
    }

    /**
     * 获取主用户往下面的机构树Id集合
     */
    private static ArrayList<Integer> getDepartmentsTreeOneSelfIds() {

        // Only the map's values are used. They are copied into a new list on every call, and each
        // contains check scans that list.
        if (mDepartmentsTreeOneSelfIds == null)
            mDepartmentsTreeOneSelfIds = OrganizationDao.GetOrganizationTreeIdByOneSelf();

        ArrayList<Integer> departmentIds = new ArrayList<>();
        for (Integer id : mDepartmentsTreeOneSelfIds.values()) {
            departmentIds.add(id);
        }
        return departmentIds;
    }

    /**
     * 获取主用户的所在机构Id（包括主用户的子用户）
     */
    public static ArrayList<Integer> getOneSelfOrgIds() {

        // This falls back to the DAO when initializeSafeLevelData has not set the field. Only the
        // map's values are returned.
        if (mOneSelfOrgIds == null)
            mOneSelfOrgIds = OrganizationDao.GetOneSelfOrgIds();

        ArrayList<Integer> ids = new ArrayList<>();
        for (Integer id : mOneSelfOrgIds.values()) {
            ids.add(id);
        }
        return ids;
    }

    public static Contact getLastLoginContact() {
        // This loads on first use when initializeSafeLevelData has not run.
        if (mLastLoginContact == null)
            mLastLoginContact = ContactDao.getContact(ClientConfigDao.LastLogonContactId.get());
        return mLastLoginContact;
    }

    /**
     * 根据安全级别获取机构树的集合
     */
    public static ArrayList<Organization> getOrganizationsBySafeLevel(List<Organization> departments) {

        ArrayList<Organization> temp = new ArrayList<>();

        // An item is kept if it is in the user's subtree, is one of the user's own organizations,
        // or has a view level at or below the user's level. Example: view level 3 with user level
        // 3 is kept.
        for (Organization item : departments) {
            // 如果联系人树（主用户往下面的T级），能显示
            if (getDepartmentsTreeOneSelfIds().contains(item.getId())) {
                temp.add(item);
            } else if (getOneSelfOrgIds().contains(item.getId())){
                temp.add(item);
            }else if (item.getViewLevel() <= getLastLoginContact().getSecurityLevel())
                temp.add(item);
        }
        return temp;
    }

    /**
     * 根据安全级别过滤联系人
     */
    public static ArrayList<Contact> getContactBySafeLevel(ArrayList<Contact> contacts) {

        ArrayList<Contact> temp = new ArrayList<>();

        for (Contact item : contacts) {
            // 机构对应的主用户的联系人（包括主用户的子用户）
            if (getOneSelfOrgIds().contains(item.getOrganizationId())) {
                temp.add(item);
            } else if (item.getViewLevel() <= getLastLoginContact().getSecurityLevel())
                temp.add(item);
        }
        return temp;
    }


    /**
     * 根据IM级别过滤联系人
     */
    public static ArrayList<Contact> getContactByImLevel(ArrayList<Contact> contacts) {

        ArrayList<Contact> temp = new ArrayList<>();

        for (Contact item : contacts) {
            // The IM level is read for every contact, even one that the organization check keeps
            // anyway.
            int level = ImDao.getImLevel(item.getId());
            // 机构对应的主用户的联系人（包括主用户的子用户）
            if (getOneSelfOrgIds().contains(item.getOrganizationId())) {
                temp.add(item);
            } else if (level <= getLastLoginContact().getSecurityLevel())
                temp.add(item);
        }
        return temp;
    }
}
