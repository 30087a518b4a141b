/*
 * Reads organization, membership, phone and email rows from a SQLCipher database and turns them
 * into model objects, lists and id maps. Each method opens its own helper through DbHelper.Main()
 * in try-with-resources, logs any exception under the tag Sql, and returns whatever it built so
 * far, so callers get empty or partial results rather than exceptions. Static state links the
 * methods: InitCustomerOrgData or InitRelationData rebuild CustomOrgData and the flat-view flag,
 * and getOrganizationsByParentId reads CustomOrgData when listing customers, so one of the Init
 * methods must run first. Several methods follow the parent column of the orgnization table,
 * upward for ancestors or downward for sub-departments.
 */
package cn.rennevex.dao;

import android.database.Cursor;
import android.util.Log;

import cn.rennevex.model.Contact;
import cn.rennevex.model.KeyValue;
import cn.rennevex.model.Organization;
import cn.rennevex.util.DbHelper;
import cn.rennevex.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;

public class OrganizationDao {
    /**
     * Maps a hex key, built by Util.ToHexString over Util.Md5OfBuffer of the text org_<id>, to
     * that group's id; getOrganizationsByOneSelf fills it when asked for groups, and nothing here
     * removes entries.
     */
    public static ConcurrentHashMap<String,Integer> mGroupIds = new ConcurrentHashMap<String, Integer>();
    /**
     * Holds org id to parent id for every organization on the chains from the found orgs up to the
     * top of the tree; the Init methods replace it and getOrganizationsByParentId uses its keys as
     * the allowed set for customer listings.
     */
    public static  HashMap<Integer, Integer> CustomOrgData = new HashMap<Integer, Integer>();

    /**
     * True only when at least one member row belongs to organization 6000, as counted by
     * InitCustomerOrgData.
     */
    private static boolean g_IsOrgFlatView = false;

    /**
     * Meaningful only after an Init method has run; both reset the flag to false, and only
     * InitCustomerOrgData can set it back to true.
     */
    public static boolean getOrgFlatView() {
        return g_IsOrgFlatView;
    }

    /**
     * Rebuilds CustomOrgData from the orgs that contain contacts the logged-in contact owns
     * through relations of type 0, then adds every ancestor of those orgs via ParseCustomer.
     */
    public static void InitCustomerOrgData() {
        // A fresh map is assigned rather than the old one cleared, so a caller still holding the
        // previous map keeps seeing its old entries.
        CustomOrgData = new HashMap<Integer, Integer>();
        HashMap<Integer, Integer> mTempMap = new HashMap<Integer, Integer>();
        ArrayList<Integer> CustomerOrgId = new ArrayList<Integer>();
        g_IsOrgFlatView = false;

        try (DbHelper db = DbHelper.Main()) {
            SQLiteDatabase database = db.Get();

            // Check whether the flat org view is used
            Cursor cursor = database.rawQuery("select count(*) from orgnization_member where orgnization=6000",
                    new String[]{});
            // count(*) yields a single row; any positive count switches to the flat view.
            while (cursor.moveToNext()) {
                if (cursor.getInt(0) > 0) {
                    g_IsOrgFlatView = true;
                }
            }
            cursor.close();

            // In flat view no customer chains are built, so CustomOrgData stays empty; the return
            // still closes the helper and skips the loop below.
            if (g_IsOrgFlatView) {
                return;
            }

            // Find customer
            cursor = database.rawQuery("select orgnization from orgnization_member where contact in (select contact from relation where owner =? and type=0) group by orgnization", new String[] { String.valueOf(ClientConfigDao.LastLogonContactId
                    .get()) });
            // Each row is an org holding a contact owned by the logged-in contact; group by
            // already makes them distinct, and the contains check keeps the list free of
            // duplicates regardless.
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                if (!CustomerOrgId.contains(id)) {
                    CustomerOrgId.add(id);
                }
            }
            cursor.close();

            // Without any customer org there is nothing to walk, so the full tree is not loaded.
            if (CustomerOrgId.size() == 0) {
                return;
            }

            // The whole id-to-parent table is read once so ParseCustomer can walk parents in
            // memory instead of querying at each step.
            cursor = database.rawQuery("select id,parent from orgnization", new String[] {});
            while (cursor.moveToNext()) {
                mTempMap.put(cursor.getInt(0), cursor.getInt(1));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("Sql", "InitCustomerOrgData:" + e.getMessage());
        }

        for (Integer ccustomerOrgId : CustomerOrgId) {
            ParseCustomer(ccustomerOrgId, mTempMap);
        }
    }

    /**
     * Same as InitCustomerOrgData but in the other direction: it starts from orgs whose members
     * own a relation pointing at the logged-in contact, with any relation type. It never checks
     * organization 6000, so the flat-view flag always ends false.
     */
    public static void InitRelationData() {
        CustomOrgData = new HashMap<Integer, Integer>();
        HashMap<Integer, Integer> mTempMap = new HashMap<Integer, Integer>();
        ArrayList<Integer> MyIds = new ArrayList<Integer>();
        g_IsOrgFlatView = false;
        try (DbHelper db= DbHelper.Main())
        {
            SQLiteDatabase database = db.Get();

            Cursor cursor = database.rawQuery("select orgnization from orgnization_member where contact in (select owner from relation where contact =? ) group by orgnization", new String[]
                    { String.valueOf(ClientConfigDao.LastLogonContactId.get())});
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                if (!MyIds.contains(id)) {
                    MyIds.add(id);
                }
            }
            cursor.close();

            if (MyIds.size() == 0) {
                return;
            }

            cursor = database.rawQuery("select id,parent from orgnization", new String[] {});
            while (cursor.moveToNext()) {
                mTempMap.put(cursor.getInt(0), cursor.getInt(1));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("Sql", "InitRelationData:" + e.getMessage());
        }

        for (Integer MyId : MyIds) {
            ParseCustomer(MyId, mTempMap);
        }
    }

    /**
     * Finds customerOrgId among the keys by a linear scan, records it with its parent, and
     * recurses on the parent until an id is missing from tempMap or already recorded. Example with
     * tempMap {5:3, 3:1, 1:0}: starting at 5 records 5:3, 3:1 and 1:0, then stops because 0 is not
     * a key; a later start at 4 with parent 3 records 4:3 and stops at 3, which is already
     * present.
     */
    private static void ParseCustomer(int customerOrgId,HashMap<Integer, Integer> tempMap) {
        for (Integer orgId : tempMap.keySet()) {
            if(customerOrgId!=orgId)
            {
                continue;
            }

            int parent = tempMap.get(orgId);
            // This guard ends the walk at an org already in CustomOrgData, so shared ancestors are
            // recorded once and a loop in the parent links cannot recurse forever.
            if(!CustomOrgData.containsKey(customerOrgId)) {
                CustomOrgData.put(orgId,parent);
                ParseCustomer(parent,tempMap);
                break;
            }
        }
    }

    /**
     * Returns the default phone numbers of all members of organization id, one entry per joined
     * row, in database order.
     */
    public static ArrayList<String> getMobilesById(Integer id){

        ArrayList<String> mobiles = new ArrayList<String>();
        try(DbHelper db=DbHelper.Main()){
            SQLiteDatabase database = db.Get();
            String sql="select b.phone_number, b.phone_type \n" +
                    "from orgnization_member d inner join contact a  on d.contact=a.id inner join phone b on a.id=b.contact\n" +
                    "where b.is_default='1' and d.orgnization=?";

            Cursor cursor = database.rawQuery(sql,new String[] { id.toString() });
            while (cursor.moveToNext()) {
                String phoneNum = cursor.getString(0);

                // 0开头的固定号码,去掉开头的0
                String phoneType = cursor.getString(1);
                // A phone_type of 0 marks a fixed-line number; exactly one leading zero is
                // removed, so 0123456 becomes 123456, while other types keep their number as
                // stored.
                if (phoneType.equals("0") && phoneNum.startsWith("0")) {
                    phoneNum = phoneNum.substring(1);
                }
                mobiles.add(phoneNum);
            }
            cursor.close();
        }catch (Exception e) {
            Log.e("Sql", "getMobilesById:" + e.getMessage());
        }

        return mobiles;
    }

    /**
     * Each KeyValue holds a member's default email address as key and the contact name as value.
     */
    public static ArrayList<KeyValue> getEmailsById(Integer id){

        ArrayList<KeyValue> emails = new ArrayList<KeyValue>();
        try(DbHelper db=DbHelper.Main()){
            SQLiteDatabase database = db.Get();
            String sql="select b.contact_email,a.name \n" +
                    "from orgnization_member d inner join contact a  on d.contact=a.id inner join email b on a.id=b.contact\n" +
                    "where b.is_default='1' and d.orgnization=?";

            Cursor cursor = database.rawQuery(sql,new String[]{id.toString()});
            while (cursor.moveToNext()) {
                KeyValue value = new KeyValue();
                value.setKey(cursor.getString(0));
                value.setValue(cursor.getString(1));
                emails.add(value);
            }
            cursor.close();
        }catch (Exception e) {
            Log.e("Sql", "getEmailsById:" + e.getMessage());
        }

        return emails;
    }

    /**
     * Runs the same query as getEmailsById but formats each row as name <address>; for name X and
     * address x@y the entry is X <x@y>, and a null name becomes the text null through string
     * concatenation.
     */
    public static ArrayList<String> getEmailsAddressById(Integer id) {

        ArrayList<String> Emails = new ArrayList<String>();
        try (DbHelper db = DbHelper.Main()) {
            SQLiteDatabase database = db.Get();
            String sql = "select b.contact_email,a.name \n"
                    + "from orgnization_member d inner join contact a  on d.contact=a.id inner join email b on a.id=b.contact\n"
                    + "where b.is_default='1' and d.orgnization=?";
            Cursor cursor = database.rawQuery(sql, new String[] { id.toString() });
            while (cursor.moveToNext()) {
                String email = "" + cursor.getString(1) + " <" + cursor.getString(0)
                        + ">";
                Emails.add(email);
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("Sql", "getEmailsById:" + e.getMessage());
        }
        return Emails;
    }

	/**
	 * Lists the direct children of parentId that have the requested is_group value, ordered by
	 * sort_index, with id 0 always excluded. department_count counts child rows with is_group 0,
	 * and person_count counts members whose contact status matches the first bound argument.
	 */
	public static ArrayList<Organization> getOrganizationsByParentId(Integer parentId, boolean isGroup,boolean isCustomer) {
		ArrayList<Organization> orgList = new ArrayList<>();
		try (DbHelper db=DbHelper.Main()){
            SQLiteDatabase database = db.Get();
            String sql="select id, parent, name, address,zip_code,phone1,phone2,phone3,fax,email,simple_spell,full_spell,sort_index, " +
                    "(select count(*) from orgnization c where c.parent=p.id and c.is_group='0') as department_count," +
                    "(select count(*) from orgnization_member m, contact c where m.orgnization=p.id and c.id = m.contact and c.status = ?) as person_count," +
                    "view_level from orgnization p where p.parent=? and p.id <> 0 and p.is_group=? order by p.sort_index";

			// Arguments bind in SQL order: the status for person_count, then the parent id, then
			// the is_group flag as "1" or "0".
			Cursor cursor = database.rawQuery(sql, new String[]{isCustomer? Contact.CUSTOMER_STATUS:Contact.NORMAL_STATUS, parentId.toString(),isGroup?"1":"0"});
			while (cursor.moveToNext()) {
                // Customer listings keep only orgs present in CustomOrgData, so an Init method
                // must have filled it beforehand; otherwise every row is skipped.
                if(isCustomer&&!CustomOrgData.containsKey(cursor.getInt(0)))
                {
                    continue;
                }

				Organization organization = new Organization();
				organization.setId(cursor.getInt(0));
				organization.setParent(cursor.getInt(1));
				organization.setName(cursor.getString(2));
				organization.setAddress(cursor.getString(3));
				organization.setZipCode(cursor.getString(4));
				organization.setPhone1(cursor.getString(5));
				organization.setPhone2(cursor.getString(6));
				organization.setPhone3(cursor.getString(7));
				organization.setFax(cursor.getString(8));
				organization.setEmail(cursor.getString(9));
				organization.setSimpleSpell(cursor.getString(10));
				organization.setFullSpell(cursor.getString(11));
				organization.setSortIndex(cursor.getInt(12));
				organization.setDepartmentCount(cursor.getInt(13));
                if(isCustomer) {
                    organization.setPersonCount(0); //客户信息不统计人员
                } else {
                    organization.setPersonCount(cursor.getInt(14));
                }
                organization.setViewLevel(cursor.getInt(15));
				orgList.add(organization);
			}
            cursor.close();
			return orgList;
		} catch (Exception e) {
			Log.e("Sql", "getOrganizationsByParentId:" + e.getMessage());
			return orgList;
		}
	}

    /**
     * Returns the organizations the logged-in contact is a member of, restricted to groups or to
     * non-groups. The select lists columns in the order Build expects, with person_count appended
     * at index 15 counting members of status 1.
     */
    public static ArrayList<Organization> getOrganizationsByOneSelf(boolean isGroup) {
        ArrayList<Organization> orgList = new ArrayList<Organization>();
        try (DbHelper db = DbHelper.Main()) {
            SQLiteDatabase database = db.Get();
            String sql="select o.id, o.parent, o.name, o.address,o.zip_code,o.phone1,o.phone2,o.phone3,o.fax,o.email,o.sort_index,o.is_group,o.simple_spell,o.full_spell,o.view_level, " +
                    "(select count(*) from orgnization_member m, contact c where m.orgnization=o.id and c.id = m.contact and c.status = 1) as person_count " +
                    " from Orgnization o join Orgnization_Member m on  o.ID=m.Orgnization " +
                    " join Contact c on c.id=m.Contact " +
                    " where o.is_group=? and c.id=?";
            Cursor cursor = database.rawQuery(sql, new String[]{isGroup ? "1" : "0", String.valueOf(ClientConfigDao.LastLogonContactId.get())});
            while (cursor.moveToNext()) {
                Organization organization = Build(cursor);
                organization.setPersonCount(cursor.getInt(15));
                // Groups are registered in mGroupIds only when their id is not yet a value;
                // containsValue scans the whole map, so the cost grows with the number of groups
                // seen.
                if (isGroup && !mGroupIds.containsValue(organization.getId())) {
                    String key = Util.ToHexString(Util.Md5OfBuffer(String.format("org_%d", organization.getId()).getBytes()));
                    mGroupIds.put(key, organization.getId());
                }
                orgList.add(organization);
            }
            cursor.close();
            return orgList;
        } catch (Exception e) {
            Log.e("Sql", "getOrganizationsByOneSelf:" + e.getMessage());
            return orgList;
        }
    }

    /**
     * Returns the groups the logged-in contact belongs to whose name contains keyword; here
     * person_count counts every member row regardless of contact status.
     */
    public static ArrayList<Organization> getOrganizationsGroupFilter(String keyword) {
        ArrayList<Organization> orgList = new ArrayList<Organization>();
        try (DbHelper db = DbHelper.Main()) {
            SQLiteDatabase database = db.Get();
            String sql="select o.id, o.parent, o.name, o.address,o.zip_code,o.phone1,o.phone2,o.phone3,o.fax,o.email,o.sort_index,o.is_group,o.simple_spell,o.full_spell,o.view_level, " +
                    "(select count(*) from orgnization_member c where c.orgnization=o.id) as person_count " +
                    " from Orgnization o join Orgnization_Member m on  o.ID=m.Orgnization " +
                    " join Contact c on c.id=m.Contact " +
                    " where o.is_group='1' and c.id=? and o.Name like ? ";
            // The keyword is wrapped in % on both sides and bound as a parameter, so % or _ inside
            // it still act as LIKE wildcards, and a null keyword becomes the literal text null.
            Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(ClientConfigDao.LastLogonContactId.get()), "%"+keyword+"%"});
            while (cursor.moveToNext()) {
                Organization organization = Build(cursor);
                organization.setPersonCount(cursor.getInt(15));
                orgList.add(organization);
            }
            cursor.close();
            return orgList;
        } catch (Exception e) {
            Log.e("Sql", "getOrganizationsByOneSelf:" + e.getMessage());
            return orgList;
        }
    }

    /**
     * Always returns an Organization; when no row matches, its fields keep the model's defaults,
     * and if several rows matched, the last one would win.
     */
    public static Organization getOrganizationById(Integer id) {
        Organization organization = new Organization();
        try (DbHelper db=DbHelper.Main()){
            SQLiteDatabase database = db.Get();
            String sql="select id, parent, name, address,zip_code,phone1,phone2,phone3,fax,email,simple_spell,full_spell,sort_index from orgnization p where p.id = ?";
            Cursor cursor = database.rawQuery(sql, new String[]{id.toString()});
            while (cursor.moveToNext()) {
                organization.setId(cursor.getInt(0));
                organization.setParent(cursor.getInt(1));
                organization.setName(cursor.getString(2));
                organization.setAddress(cursor.getString(3));
                organization.setZipCode(cursor.getString(4));
                organization.setPhone1(cursor.getString(5));
                organization.setPhone2(cursor.getString(6));
                organization.setPhone3(cursor.getString(7));
                organization.setFax(cursor.getString(8));
                organization.setEmail(cursor.getString(9));
                organization.setSimpleSpell(cursor.getString(10));
                organization.setFullSpell(cursor.getString(11));
                organization.setSortIndex(cursor.getInt(12));
            }
            cursor.close();
            return organization;
        } catch (Exception e) {
            Log.e("Sql", "getOrganizationsByParentId:" + e.getMessage());
            return organization;
        }
    }

	/**
	 * Maps the row at the current cursor position, expecting columns in the order id, parent,
	 * name, address, zip_code, phone1 to phone3, fax, email, sort_index, is_group, simple_spell,
	 * full_spell, view_level; is_group at index 11 is not read.
	 */
	private static Organization Build(Cursor cursor){
	    Organization organization = new Organization();
        organization.setId(cursor.getInt(0));
        organization.setParent(cursor.getInt(1));
        organization.setName(cursor.getString(2));
        organization.setAddress(cursor.getString(3));
        organization.setZipCode(cursor.getString(4));
        organization.setPhone1(cursor.getString(5));
        organization.setPhone2(cursor.getString(6));
        organization.setPhone3(cursor.getString(7));
        organization.setFax(cursor.getString(8));
        organization.setEmail(cursor.getString(9));
        organization.setSortIndex(cursor.getInt(10));
        organization.setSimpleSpell(cursor.getString(12));
        organization.setFullSpell(cursor.getString(13));
        organization.setViewLevel(cursor.getInt(14));

        return organization;
    }

	/**
	 * Collects the ancestors of sourceOrgId, nearest first, by querying one parent per step until
	 * it reaches 0 or an unknown id; the source itself is not included. Example: if 7 has parent 3
	 * and 3 has parent 0, the result is [3, 0].
	 */
	public static List<Integer> GetParents(int sourceOrgId) {
		List<Integer> parents = new ArrayList<Integer>();
		try (DbHelper db=DbHelper.Main()){
			SQLiteDatabase database = db.Get();
			int orgId = sourceOrgId;
			do {
				String sql = "select parent from Orgnization where id=" + orgId;
				Cursor cursor = database.rawQuery(sql, new String[] {});
				if (cursor.moveToNext()) {
					orgId = cursor.getInt(0);
					parents.add(cursor.getInt(0));
				} else {
					// Unknown id: stop walking up
					orgId = 0;
				}
				cursor.close();
			} while (orgId != 0);
		} catch (Exception e) {
			Log.e("Sql", "GetParents:" + e.getMessage());
		}

		return parents;
	}

	public static ArrayList<Organization> getOrganizations() {
		ArrayList<Organization> orgList = new ArrayList<Organization>();
		try (DbHelper db=DbHelper.Main()){
			SQLiteDatabase database = db.Get();
			String sql = "select id,parent,name,address,zip_code,phone1,phone2,phone3,fax,email,sort_index,is_group,simple_spell,full_spell,view_level from Orgnization";
			Cursor cursor = database.rawQuery(sql, new String[] {});
			while (cursor.moveToNext()) {
                orgList.add(Build(cursor));
			}
			cursor.close();
			return orgList;
		} catch (Exception e) {
			Log.e("Sql", "getOrganizations:" + e.getMessage());
			return orgList;
		}
	}

    public static HashMap<Integer, Organization> GetDepartmentLevels() {
        HashMap<Integer, Organization> orgMap = new HashMap<Integer, Organization>();
        // Only the organizations below INSIDE_ORGANIZATION go into the map, not the root itself.
        GetSubDepartmentIds(Organization.INSIDE_ORGANIZATION, orgMap);
        return orgMap;
    }

    //取部门所有下级部门
    private static void GetSubDepartmentIds(int parent,HashMap<Integer, Organization> orgMap) {
        List<Integer> mTempIds = new ArrayList<Integer>();
        try (DbHelper db = DbHelper.Main()) {
            SQLiteDatabase database = db.Get();
            String sql = "select ID,Parent,View_Level,Name from Orgnization where parent="
                    + parent;
            Cursor cursor = database.rawQuery(sql, new String[]{});
            while (cursor.moveToNext()) {
                Organization org = new Organization();
                org.setId(cursor.getInt(0));
                org.setParent(cursor.getInt(1));
                org.setViewLevel(cursor.getInt(2));
                org.setName(cursor.getString(3));
                if (!orgMap.containsKey(org.getId())) {
                    orgMap.put(org.getId(), org);
                }
                mTempIds.add(org.getId());
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("Sql", "GetSubDepartmentIds:" + e.getMessage());
        }

        for (Integer orgId : mTempIds) {
            GetSubDepartmentIds(orgId, orgMap);
        }
    }

    /**
     * Queries each id separately, so the result follows the order of orgIds rather than
     * sort_index, skips ids with no row, and stops at the first exception, returning the orgs
     * found before it.
     */
    public static ArrayList<Organization> GetOrganizationsByIds(ArrayList<Integer> orgIds) {
        ArrayList<Organization> orgList = new ArrayList<Organization>();
        try (DbHelper db = DbHelper.Main()) {
            SQLiteDatabase database = db.Get();
            for (Integer orgId : orgIds) {
                String sql = "select id,parent,name,address,zip_code,phone1,phone2,phone3,fax,email,sort_index,is_group,simple_spell,full_spell,view_level from orgnization where id ="
                        + orgId + " order by sort_index";
                Cursor cursor = database.rawQuery(sql, new String[]{});
                while (cursor.moveToNext()) {
                    orgList.add(Build(cursor));
                }
                cursor.close();
            }

        } catch (Exception e) {
            Log.e("Sql", "ids:" + orgIds.toString() + ",GetOrganizationsByIds:"
                    + e.getMessage());
        }
        return orgList;
    }

    //统计自己所在部门的上级部门Id
    public static HashMap<Integer, Integer> GetOrganizationTreeIdByOneSelf() {
        HashMap<Integer, Integer> orgIds = new HashMap<Integer, Integer>();
        ArrayList<Organization> selfOrgList = getOrganizationsByOneSelf(false);
        for (Organization org : selfOrgList) {
            // The direct parent is added even when it is 0 or already present; only the ancestors
            // found by FindParentIdByOrgId are limited to ids above 0.
            orgIds.put(org.getParent(), org.getParent());
            FindParentIdByOrgId(org.getParent(), orgIds);
        }

        return orgIds;
    }

    /**
     * Key and value are both the id of each non-group org the logged-in contact belongs to;
     * passing false means mGroupIds is not touched.
     */
    public static HashMap<Integer, Integer> GetOneSelfOrgIds() {
        HashMap<Integer, Integer> orgIds = new HashMap<Integer, Integer>();
        ArrayList<Organization> selfOrgList = getOrganizationsByOneSelf(false);
        for (Organization org : selfOrgList) {
            orgIds.put(org.getId(), org.getId());
        }

        return orgIds;
    }

    /**
     * Looks up the parent of orgId and, while it is positive, records it and recurses on it;
     * parentId stays -1 when the row is missing or the query fails, which ends the walk.
     */
    private static void FindParentIdByOrgId(int orgId,
                                            HashMap<Integer, Integer> orgIds) {
        int parentId = -1;
        try (DbHelper db = DbHelper.Main()) {
            SQLiteDatabase database = db.Get();
            String sql = "select ID,Parent from Orgnization where id =?";
            Cursor cursor = database.rawQuery(sql,
                    new String[]{String.valueOf(orgId)});
            while (cursor.moveToNext()) {
                parentId = cursor.getInt(cursor.getColumnIndex("Parent"));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("Sql", "FindParentIdByOrgId " + e.getMessage());
        }

        // Ids of 0 or below end the recursion; the recursive call runs after the helper is closed,
        // so each level holds only one helper at a time.
        if (parentId > 0) {
            if (!orgIds.containsKey(parentId)) {
                orgIds.put(parentId, parentId);
            }

            FindParentIdByOrgId(parentId, orgIds);
        }
    }

    /**
     * Returns the stored image version of the given organization row, or 0 when the row is absent
     * or the query fails.
     */
    public static int GetGroupHeadImageVersion(int groupId)
    {
        int version=0;
        try (DbHelper db= DbHelper.Main()) {
            SQLiteDatabase database = db.Get();
            String sql = "select Image_Version from orgnization where id =?";
            Cursor cursor = database.rawQuery(sql,
                    new String[]{String.valueOf(groupId)});
            if (cursor.moveToNext()) {
                version = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("Sql", "GetGroupHeadImageVersion:" + e.getMessage());
        }

        return version;
    }
}
