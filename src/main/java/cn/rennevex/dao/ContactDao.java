/*
 * Reads contacts and their organization memberships, titles, search matches and head-image
 * versions from the SQLCipher databases, turning each contact row into a Contact through Build.
 * Nearly every method opens a DbHelper in try-with-resources, runs its queries, maps the rows and
 * closes the cursor. On any exception it logs under the "Sql" tag and returns whatever it has
 * built so far: an empty list, null, a blank Contact or 0. Three static structures are shared.
 * Customers is rebuilt by getCustomers and read by every customerPermit filter, so it must be
 * filled first. mAllContactsIdAndName is filled by getContactIdAndName and emptied only by
 * clearAllContactsIdAndName. gAllContacts is replaced by initLoadAllContact. Head-image versions
 * come from two places: cached versions live in the HeadImageCache table reached through
 * DbHelper.Private(), and current versions in contact.Image_Version through DbHelper.Main().
 */
package cn.rennevex.dao;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import cn.rennevex.manager.SafeManager;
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

public class ContactDao {	
	/**
	 * Contacts keyed by id. initLoadAllContact replaces the whole map with a new instance rather
	 * than clearing it, so a reference taken earlier keeps the old contents.
	 */
	private static HashMap<Integer, Contact> gAllContacts=new HashMap<Integer, Contact>();
	/**
	 * Starts true and is set false at the very start of initLoadAllContact, before any query runs,
	 * so it stays false even when the load then fails.
	 */
	private static boolean gNotInitAllContacts=true;
	
	/**
	 * Used as a set of contact ids, where each key maps to itself. It is empty until getCustomers
	 * runs, and until then every lookup with customerPermit true keeps no rows.
	 */
	private static HashMap<Integer, Integer> Customers = new HashMap<Integer, Integer>();
	/**
	 * Lightweight contacts per id that carry only id, name and account. An id with no matching row
	 * is cached too, as a blank Contact, so it is not queried again until
	 * clearAllContactsIdAndName runs.
	 */
	private static ConcurrentHashMap<Integer, Contact> mAllContactsIdAndName = new ConcurrentHashMap
			<Integer, Contact>();
	/**
	 * Full contact for the id stored in ClientConfigDao.LastLogonContactId. Because getContact
	 * never returns null, an unknown id yields a blank Contact.
	 */
	public static Contact getLastLogonContact() {
		return getContact(ClientConfigDao.LastLogonContactId.get());
	}
	
	/**
	 * Same lookup as getLastLogonContact, but it goes through the id-and-name cache, so repeat
	 * calls skip the database.
	 */
	public static Contact getLastLogonContactIdAndName() {
		return getContactIdAndName(ClientConfigDao.LastLogonContactId.get());
	}
	
	public static void initLoadAllContact() {
	    gNotInitAllContacts=false;
	    
	    // Previous entries are discarded. If the query below throws, the map stays empty and the
	    // flag above stays false.
	    gAllContacts=new HashMap<Integer, Contact>();
		try (DbHelper db = DbHelper.Main()) {
			 // The column order must match the fixed indexes 0 to 11 that Build reads.
			 Cursor cursor = db.Get().rawQuery("select id,name,sex,account,account_password,status,worker_number,security_level,full_spell,simple_spell,image_version,view_level from contact", new String[] {});		
	         while (cursor.moveToNext()) {
	        	 Contact contact =Build(cursor);	        	 
	        	 // A contact without an account gets an empty name, the same rule getContact and
	        	 // getContactIdAndName apply.
	        	 if(contact.getAccount()==null)
		        	 contact.setName("");
	        	 gAllContacts.put(contact.getId(), contact);
	         }
	         cursor.close();
		} catch (Exception e) {
			Log.e("Sql", "ContactDao.initLoadAllContact Exception="+e.getMessage());
		}	
	}

	
	/**
	 * Returns the first row whose account equals the argument. It returns null when there is no
	 * match or the query fails, unlike getContact, which returns a blank object.
	 */
	public static Contact GetContactByAccount(String account) {
		Contact contact = null;
		try (DbHelper db = DbHelper.Main()) {
			Cursor cursor = db.Get().rawQuery("select id,name,sex,account,account_password,status,worker_number,security_level,full_spell,simple_spell,image_version,view_level from contact where account=?", new String[] { account });	
			if(cursor.moveToNext()) {
				contact = Build(cursor);
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("Sql", "GetContactByAccount:" + e.getMessage());
		}

		return contact;
	}
	
	/**
	 * Same as the two-argument version with customerPermit false, so every active member of the
	 * organization is returned.
	 */
	public static ArrayList<Contact> getContactsByOrganizationId(Integer orgnizationId){
		return getContactsByOrganizationId(orgnizationId, false);
	}
	
	public static ArrayList<Contact> getContactsByOrganizationId(Integer orgnizationId, boolean customerPermit) {
		ArrayList<Contact> contacts = new ArrayList<Contact>();
		try (DbHelper db = DbHelper.Main()) {
			// Keeps members whose status is '1' or '3', ordered by sort_index. Build reads only
			// the first 12 columns, so the organization id is taken from the argument rather than
			// from b.orgnization.
			Cursor cursor = db.Get().rawQuery("select a.id,a.name,a.sex,a.account,a.account_password,a.status,a.worker_number,a.security_level,a.full_spell,a.simple_spell,a.Image_Version,a.view_level,b.orgnization from contact a inner join orgnization_member b on a.id=b.contact where b.orgnization=? and a.status in ('1','3') order by b.sort_index", new String[] { orgnizationId.toString() });
			while (cursor.moveToNext()) {
				Contact contact = Build(cursor);
				// With customerPermit, only members whose id was recorded by the last getCustomers
				// call are kept.
				if (customerPermit) {
					if (Customers.containsKey(contact.getId())) {
						contact.setOrganizationId(orgnizationId);
						contacts.add(contact);
					}
				}else {
					contact.setOrganizationId(orgnizationId);
					contacts.add(contact);
				}
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("Sql", "orgnizationId=" + orgnizationId + ",getContactsByOrganizationId:" + e.getMessage());
		}

		return contacts;
	}
	
	
	
	public static ArrayList<Contact> getCustomers(){
		ArrayList<Contact> contacts = new ArrayList<Contact>();
		// Customers is replaced before the query, so a failed query leaves it empty and every
		// later customerPermit filter drops all rows.
		Customers = new HashMap<Integer, Integer>();
		try (DbHelper db = DbHelper.Main()) {
			SQLiteDatabase database = db.Get();
			Cursor cursor;
			int lastContactId = ClientConfigDao.LastLogonContactId.get();
			String sql;
			// The relation is read in opposite directions. A customer logon lists the owners
			// (status '1') of type-0 relations whose contact is the current user. Any other logon
			// lists the contacts (status '3') that the current user owns.
			if (Util.isCustomerLogon()) {
				sql = "select c.id,c.name,c.sex,c.account,c.account_password,c.status,c.worker_number,c.security_level,c.full_spell,c.simple_spell,c.image_version,c.view_level" +
						" from contact c inner join relation r on  c.id=r.owner where contact=" + lastContactId + " and r.type=0 and status='1'";
			}else {
				sql = "select c.id,c.name,c.sex,c.account,c.account_password,c.status,c.worker_number,c.security_level,c.full_spell,c.simple_spell,c.image_version,c.view_level" +
						" from contact c inner join relation r on  c.id=r.contact where owner=" + lastContactId + " and r.type=0 and status='3'";
			}
			cursor = database.rawQuery(sql, new String[] {});
			while (cursor.moveToNext()) {
				Contact contact = Build(cursor);
				contacts.add(contact);
				// A contact reached through two relation rows is added to the list twice but
				// recorded once in Customers. For example, id 5 twice gives [5,5] and one key 5.
				if (!Customers.containsKey(contact.getId())) {
					Customers.put(contact.getId(), contact.getId());
				}
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("Sql", "getCustomers:" + e.getMessage());
		}

		return contacts;
	}
	
	/**
	 * Returns the contact's direct organizations followed by all their ancestors. For example,
	 * membership in 7, with 7 under 3 and 3 at root (parent 0), gives [7,3]. Two departments that
	 * share an ancestor list it once for each, so 7 and 8 both under 3 give [7,8,3,3].
	 */
	public static ArrayList<Integer> getBelongDepartments(int contactId){
		ArrayList<Integer> departments = getOrganizationIdsByContactId(contactId);
		ArrayList<Integer> parents=new ArrayList<Integer>();
		for(Integer department:departments)
			GetParentDepartments(department, parents);
		
		departments.addAll(parents);
		return departments;
	}
	
	/**
	 * Walks up the Parent column one level per call. Each level appends its parent and recurses
	 * until Parent is 0 or the id has no row. Each level opens its own DbHelper inside the
	 * caller's, so nesting depth equals the chain length.
	 */
	private static void GetParentDepartments(int department,ArrayList<Integer> departments) {		

		try (DbHelper db = DbHelper.Main()) {
			Cursor cursor =db.Get().rawQuery("select Parent  from orgnization   where id=? ", new String[] { String.valueOf(department) });		
			if(cursor.moveToNext())
			{
				int parent = cursor.getInt(0);
				if(parent!=0)
				{
					departments.add(parent);
					GetParentDepartments(parent, departments);
				}
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("Sql", "department=" + department + ",GetParentDepartments:" + e.getMessage());
		}
		
	}

	/**
	 * Every organization id the contact belongs to, in query order. The list is empty when the
	 * contact has no memberships or the query fails.
	 */
	public static ArrayList<Integer> getOrganizationIdsByContactId(int contactId) {
		ArrayList<Integer> ogornizationIds = new ArrayList<Integer>();
		try (DbHelper db = DbHelper.Main()) {
			Cursor cursor = db.Get().rawQuery("select orgnization from orgnization_member   where contact=? ", new String[] { String.valueOf(contactId) });	
			while(cursor.moveToNext()) {
				ogornizationIds.add(cursor.getInt(0));
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("Sql", "contactId=" + contactId + ",getOrganizationIdsByContactId:" + e.getMessage());
		}

		return ogornizationIds;
	}

	public static Contact getContact(int contactId) {

        // Starts from a blank Contact so the method never returns null. If several rows matched,
        // the last one would win.
        Contact contact = new Contact();
        try (DbHelper db = DbHelper.Main()) {
			Cursor cursor = db.Get().rawQuery("select id,name,sex,account,account_password,status,worker_number,security_level,full_spell,simple_spell,image_version,view_level from contact where id=?", new String[] { Integer.valueOf(contactId).toString() });		
	        while (cursor.moveToNext()) {
	        	contact = Build(cursor);
	        }
	        cursor.close();
	        // For an unknown id the blank Contact has a null account, so its name becomes an empty
	        // string as well.
	        if(contact.getAccount()==null)
	        	contact.setName("");
		} catch (Exception e) {
			Log.e("Sql", "contactid=" + contactId + ",getContact:" + e.getMessage());
		}
		return contact;
	}

    /**
     * The id-and-name cache never expires, so this is the only way its entries are dropped.
     */
    public static void clearAllContactsIdAndName() {
        mAllContactsIdAndName.clear();
    }

	public static Contact getContactIdAndName(int contactId) {
	    Contact contact = mAllContactsIdAndName.get(contactId);
	    if (contact != null) {
	        return contact;
        }
	    // On a cache miss, only id, name and account are filled. The other fields keep the Contact
	    // defaults.
	    contact = new Contact();
	    try (DbHelper db = DbHelper.Main()) {
            Cursor cursor = db.Get().rawQuery("select id,name,account from contact where " +
                            "id=?",
                    new String[]{Integer.valueOf(contactId).toString()});
            while (cursor.moveToNext()) {
                contact.setId(cursor.getInt(0));
                contact.setName(cursor.getString(1));
                contact.setAccount(cursor.getString(2));
            }
            cursor.close();
            if (contact.getAccount() == null)
                contact.setName("");
            // The result is cached even when no row was found. If the query throws, nothing is
            // cached and the next call queries again.
            mAllContactsIdAndName.put(contactId, contact);
        } catch (Exception e) {
	        Log.e("Sql", "contactid=" + contactId + ",getContact:" + e.getMessage());
        }
        return contact;
    }

	/**
	 * Returns the raw sex column, or null when the id has no row or the query fails.
	 */
	public static String getContactSex(int contactId) {

		String sex = null;
		try (DbHelper db = DbHelper.Main()) {
			Cursor cursor = db.Get().rawQuery("select sex from contact where id=?", new String[] { String.valueOf(contactId) });
			while (cursor.moveToNext()) {
				sex = cursor.getString(0);
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("Sql", "contactid=" + contactId + ",getContact:" + e.getMessage());
		}

		return sex;
	}
	
	/**
	 * Goes through getContact, so an unknown id returns null here rather than throwing.
	 */
	public static String getAccountByContactId(int contactId) {
		Contact contact = getContact(contactId);
		return contact.getAccount();
	}

	/**
	 * Takes the first membership row the join returns, with no ORDER BY, and returns 0 when the
	 * contact belongs to no organization.
	 */
	public static int getOrgIdByContact(int contactId) {
		int orgId = 0;
		try (DbHelper db = DbHelper.Main()) {
			Cursor cursor = db.Get().rawQuery("select o.id,o.name from orgnization o inner join orgnization_member m on o.id=m.orgnization " +
					"where m.contact=?", new String[] { Integer.valueOf(contactId).toString() });		
	        if (cursor.moveToNext()) {
	        	orgId = cursor.getInt(0);
	        }
	        cursor.close();
		} catch (Exception e) {
			Log.e("Sql", "contactid=" + contactId + ",getContact:" + e.getMessage());
		}

		return orgId;
	}
	
	/**
	 * 取用户工作岗位信息
	 */
	public static List<KeyValue> getTitlesByContact(int contactId) {
		// Organization objects serve as temporary carriers: the name holds the job title and the
		// address holds the display path. They pass through SafeManager filtering and are then
		// converted to KeyValue pairs.
		List<Organization> list = new ArrayList<>();
		try (DbHelper db = DbHelper.Main()) {
			SQLiteDatabase database = db.Get();
			// Only non-group organizations are included. The left joins keep memberships without a
			// title, which arrive with a null title column.
			Cursor cursor = database.rawQuery("select o.name as org, j.name as title,m.id,o.id,o.view_level" +
					" from orgnization o inner join orgnization_member m on o.id=m.orgnization" +
				" left join member_title t on m.id=t.member" +
				" left join job_title j on t.title=j.id" +
							" where o.is_group=0 and m.contact=?", new String[]{Integer.valueOf(contactId).toString() });		
	        while (cursor.moveToNext()) {
				Organization org = new Organization();
				String title = cursor.getString(1);
				String orgMemberId = cursor.getString(2);
				org.setId(cursor.getInt(3));
				org.setViewLevel(cursor.getInt(4));
				// An untitled membership gets the default title, and its path is prefixed with the
				// parent organization's name, for example "Parent/Org". If no parent row is found,
				// the address stays unset.
				if (title == null || title.equals("")) {
					title = "成员";
					Cursor cursorTmp = database.rawQuery("select o.name from orgnization o where o.id =" +
							"(select o.parent from orgnization o inner join orgnization_member m on m.orgnization=o.id where m.id=?) ", new String[]{orgMemberId});
					if (cursorTmp.moveToNext()) {
						org.setAddress(String.format("%s/%s", cursorTmp.getString(0), cursor.getString(0)));
					}
					cursorTmp.close();
				}else {
					// A titled membership shows the bare organization name, without a parent
					// prefix.
					org.setAddress(cursor.getString(0));
				}
				org.setName(title);
				list.add(org);
	        }
	        cursor.close();
		} catch (Exception e) {
			Log.e("Sql", "contactId=" + contactId + ",getTitlesByContact:" + e.getMessage());
		}

		// Filtering runs after the database handle is closed and relies on the id and view level
		// set on each Organization above.
		list = SafeManager.getOrganizationsBySafeLevel(list);
		List<KeyValue> list2=new ArrayList<>();
		for (Organization entry: list){
			KeyValue item = new KeyValue();
			item.setKey(entry.getName());
			item.setValue(entry.getAddress());
			list2.add(item);
		}
		return list2;
	}

	//获得用户的工作岗位信息，并且过滤掉无权限查看到的岗位信息
	public static List<KeyValue> getContactTitles(int contactId){
	    // orgIds holds the logged-on user's own organizations. userSafeLevel is that user's
	    // security level, compared below with view levels.
	    List<Integer> orgIds = SafeManager.getOneSelfOrgIds();
	    int userSafeLevel = SafeManager.getLastLoginContact().getSecurityLevel();
        List<KeyValue> titles = new ArrayList<>();
		try (DbHelper db = DbHelper.Main()) {
			SQLiteDatabase database = db.Get();
            //查询出所有的组织，再根据权限过滤（本身的除外）
            String sql = "select o.ID as oid, o.Parent, o.name as org, o.View_Level, j.name as title from orgnization o " +
                    " inner join orgnization_member m on o.id=m.orgnization " +
                    " left join member_title t on m.id=t.member " +
                    " left join job_title j on t.title=j.id " +
                    "where m.contact=? and o.Is_Group<>'1'";
            // Columns are read by their aliases through getColumnIndex, so renaming a column alias
            // in the SQL breaks the lookups.
            Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(contactId) });
            Cursor cursor2 = null;
            while (cursor.moveToNext()) {
                int orgLevel = cursor.getInt(cursor.getColumnIndex("View_Level"));
                //本人所在组织直接显示，否则当前用户的安全等级须不低于组织和被查看人员的查看等级
                if (orgIds.contains(cursor.getInt(cursor.getColumnIndex("oid")))
                        || (userSafeLevel >= orgLevel &&
                                userSafeLevel >= getContact(contactId).getViewLevel())) {
                    String parentOrgName = null;
                    String sqlTmp = "select name from orgnization where id=?";
                    // A Parent of 0, or an id with no row, leaves parentOrgName null, so the value
                    // stays the bare organization name.
                    cursor2 = database.rawQuery(sqlTmp, new String[]{
                            String.valueOf(cursor.getInt(cursor.getColumnIndex("Parent")))
                    });
                    if (cursor2.moveToNext()) {
                        parentOrgName = cursor2.getString(0);
                    }
                    cursor2.close();
                    KeyValue title = new KeyValue();
                    title.setValue(cursor.getString(cursor.getColumnIndex("org")));
                    if (!TextUtils.isEmpty(parentOrgName)) {
                        title.setValue(String.format("%s/%s", parentOrgName, title.getValue()));
                    }
                    String topTitle = cursor.getString(cursor.getColumnIndex("title"));
                    // An empty or null title falls back to the same default label that
                    // getTitlesByContact uses.
                    if (TextUtils.isEmpty(topTitle)) {
                        topTitle = "成员";
                    }
                    title.setKey(topTitle);
                    titles.add(title);
                }
            }
	        cursor.close();
		} catch (Exception e) {
            Log.e("Sql", "contactId=" + contactId + ",getContactTitles:" + e.getMessage());
		}
		return titles;
    }
	/**
	 * Maps columns by position, so every query passed here must select id, name, sex, account,
	 * account_password, status, worker_number, security_level, full_spell, simple_spell,
	 * image_version and view_level as columns 0 to 11. Callers read any extra columns from index
	 * 12 on.
	 */
	private static Contact Build(Cursor cursor)
	{
		Contact contact=new Contact();
		contact.setId(cursor.getInt(0));
        contact.setName(cursor.getString(1));
        contact.setSex(cursor.getString(2));
        contact.setAccount(cursor.getString(3));
        contact.setAccountPassword(cursor.getString(4));
        contact.setStatus(cursor.getString(5));
        contact.setWorkerNumber(cursor.getString(6));
        contact.setSecurityLevel(cursor.getInt(7));
        contact.setFullSpell(cursor.getString(8));
        contact.setSimpleSpell(cursor.getString(9));
        contact.setImageVersion(cursor.getInt(10));
        contact.setViewLevel(cursor.getInt(11));		
		return contact;
	}


	/**
	 * Searches normal-status contacts with no customer filter and no id restriction.
	 */
	public static ArrayList<Contact> getContactsByFilter(String filter) {
		return getContactsByFilter(filter, Contact.NORMAL_STATUS, false);
	}
	
	public static ArrayList<Contact> getContactsByFilter(String filter, String status, boolean customerPermit) {
		return getContactsByFilter(filter, status, customerPermit, new ArrayList<Long>());
	}

    public static ArrayList<Contact> getContactsByFilter(final String filter, final String status,
            final boolean customerPermit, final List<Long> filterIds) {
		ArrayList<Contact> contacts = new ArrayList<Contact>();

		try (DbHelper db = DbHelper.Main()) {
			SQLiteDatabase database = db.Get();
			String sql;
			StringBuilder filterIdsBuilder = new StringBuilder();
            // Turns filterIds into a comma list. For example, [4,9] becomes "4,9" after the
            // trailing comma is removed, then "and c.id in (4,9)". An empty list adds no clause.
            for (Long id : filterIds) {
                filterIdsBuilder.append(String.format("%d,", id));
            }
            String ids = "";
            if (filterIdsBuilder.length() > 0) {
                filterIdsBuilder.deleteCharAt(filterIdsBuilder.length() - 1);
                ids=String.format("and c.id in ("+ filterIdsBuilder.toString() +")");
            }
            String addSql = "";
            // When a login prefix is enabled and non-empty, only accounts containing it are
            // searched.
            if(Util.isLoginPrefixEnable() && Util.getLoginPrefix().length()>0){
                addSql = " and c.account like '%"+Util.getLoginPrefix()+"%' ";
            }
	        // The status and the id list are spliced into the SQL text, while the filter is bound
	        // three times. Columns 12 to 15 are the organization's id, name, view level and
	        // parent. The limit of 20 applies to joined rows, so a contact in several
	        // organizations uses several of those 20.
	        sql = "select c.id,c.name,c.sex,c.account,c.account_password,c.status,c.worker_number,c" +
                    ".security_level,c.full_spell,c.simple_spell,c.Image_Version,c.view_level," +
                    "o.id,o.name,o.view_level,o.parent from contact " +
                    " c cross join orgnization_member m on m.contact=c.id cross join orgnization o" +
                    " on m.orgnization=o.id " +
                    " where  o.is_group = '0' and c.status='" +status+"' "+ids+""+
                    addSql +
                    " and  (c.name like ? " +
                    "or c.full_spell like ? or c.simple_spell like ?) " +
                    "limit (20)";
            // Substring match. For example, "li" becomes "%li%" for name, full_spell and
            // simple_spell alike.
            String like = "%" + filter + "%";
            Cursor cursor = database.rawQuery(sql, new String[] { like, like, like });
			while (cursor.moveToNext()) {
				Contact contact = Build(cursor);
				// With customerPermit, rows for ids missing from Customers are skipped before any
				// organization work.
				if (customerPermit) {
					if (!Customers.containsKey(contact.getId())) {
						continue;
					}else {
						contact.setOrganizationId(cursor.getInt(12));
					}
				}else {
					contact.setOrganizationId(cursor.getInt(12));
				}
                String cn = cursor.getString(13);
                int organizationViewLevel = cursor.getInt(14);
				int parent = cursor.getInt(15);
                // The row is visible when the organization's view level is at most the user's
                // security level and SafeManager approves its parent, or when the organization is
                // one of the user's own. For example, an organization at level 5 against a user at
                // level 3 is shown only if it is the user's own.
                boolean check = organizationViewLevel <= SafeManager.getLastLoginContact()
                        .getSecurityLevel();
                if (check){
                    check = SafeManager.isHaveOrganizationViewLevel(parent);
                }
                if(!SafeManager.getOneSelfOrgIds().contains(
                        contact.getOrganizationId()) && !check){
                    continue;
                }
				// Prefixes the parent's name, so organization "East" under "Sales" becomes
				// "Sales/East". A root organization keeps its bare name.
				Cursor cursorTmp = database.rawQuery("select o.name from orgnization o where o.id =" +
						"(select parent from orgnization where id=?) ", new String[]{cursor.getString(12)});
				if (cursorTmp.moveToNext()) {
					cn = String.format("%s/%s", cursorTmp.getString(0), cn);
				}
				cursorTmp.close();

				contact.setOrganizationName(cn);
                // The first kept contact is added here. The loop below then matches it against
                // itself, so it is not added a second time.
                if (contacts.size() == 0) {
                    contacts.add(contact);
                }
                boolean isNew = true;
                // Deduplicates by id or by an equal non-null account. The first row kept wins, so
                // a contact in several organizations keeps the first organization name.
                for (int i = 0; i < contacts.size(); i++) {
                    if (contact.getId() == contacts.get(i).getId()
                            || (contact.getAccount() != null && contact.getAccount().equals(contacts.get(i).getAccount()))) {
                        isNew = false;
                        break;
                    }
                }
                    if (isNew) {
                        contacts.add(contact);
                    }
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("Sql", "filter="+filter+",getContactsByFilter:" + e.getMessage());
		}

		return contacts;
	}
	
	/**
	 * Searches normal-status contacts by phone or simple spell, with no customer filter.
	 */
	public static ArrayList<Contact> getContactsByPhoneNumber(String filter) {
		return getContactsByPhoneNumber(filter, Contact.NORMAL_STATUS, false);
	}
	
	public static ArrayList<Contact> getContactsByPhoneNumber(String filter, String status, boolean customerPermit) {
		
		ArrayList<Contact> contacts = new ArrayList<Contact>();

		try (DbHelper db = DbHelper.Main()) {
			SQLiteDatabase database = db.Get();
			Cursor cursor = null;
			String sql;
			String like = "%" + filter + "%";
			// The customer status takes a separate path: contacts the logged-on user owns through
			// type-0 relations with status '3', matched on simple_spell or any phone containing
			// the filter. It sets no organization and runs no SafeManager check.
			if(status.equals(Contact.CUSTOMER_STATUS)) {
				sql = "select c.id,c.name,c.sex,c.account,c.account_password,c.status,c.worker_number,c.security_level,c.full_spell,c.simple_spell,c.image_version,c.view_level" +
						" from contact c cross join relation r on  c.id=r.contact where owner=" + ClientConfigDao.LastLogonContactId.get() + " and  r.type=0 and status='3' and ( c.simple_spell" +
						" like ? or  exists (select 1 from phone b where c.id=b.contact and b.Phone_Number like ?) ) limit (20)";
				cursor = database.rawQuery(sql, new String[] { like, like });
				while (cursor.moveToNext()) {
					Contact contact = Build(cursor);
					if (customerPermit) {
						if (Customers.containsKey(contact.getId())) {
							contacts.add(contact);
						}
					}else {
						contacts.add(contact);
					}
				}
				cursor.close();
			}else {
				// Columns 12 to 16 are the organization's name, the member id, the organization's
				// view level, its parent and its id. There is no deduplication, so a contact
				// appears once for each organization that passes the checks.
				sql = "select c.id,c.name,c.sex,c.account,c.account_password,c.status,c.worker_number,c.security_level,c.full_spell" +
						",c.simple_spell,c.Image_Version,c.view_level,o.name,m.id,o.view_level,o.parent,o.id from contact  c  cross join orgnization_member m on m.contact=c.id" +
						" cross join orgnization o  on m.orgnization=o.id where " +
						"c.status='"+status+"'"+
						((Util.isLoginPrefixEnable() && Util.getLoginPrefix().length()>0) ? " and c.account like '%"+Util.getLoginPrefix()+"%' " : "") +
						" and o.is_group =0 and ( c.simple_spell" +
						" like ? or exists (select 1 from phone b where c.id=b.contact " +
						"and b.Phone_Number like ?) ) limit (20)";

                cursor = database.rawQuery(sql, new String[] { like, like });
				while (cursor.moveToNext()) {
					Contact contact = Build(cursor);
					String cn = cursor.getString(12);
					contact.setOrganizationId(cursor.getInt(16));
					String orgMemberId = cursor.getString(13);
					// The parent organization is found through the membership row, giving the same
					// "Parent/Org" path as the other searches.
					Cursor cursorTmp = database.rawQuery("select o.name from orgnization o where o.id =" +
							"(select o.parent from orgnization o cross join orgnization_member m on m.orgnization=o.id where m.id=?) ", new String[]{orgMemberId});
					if (cursorTmp.moveToNext()) {
						cn = String.format("%s/%s", cursorTmp.getString(0), cn);
					}
					cursorTmp.close();

					int cnViewLevel = cursor.getInt(14);
					int cnParent = cursor.getInt(15);
					contact.setOrganizationName(cn);

					// Same visibility rule as getContactsByFilter: the view level is within the
					// user's level and SafeManager approves the parent, or the organization is the
					// user's own.
					boolean check = cnViewLevel <= SafeManager.getLastLoginContact()
                            .getSecurityLevel();
					if (check){
						check = SafeManager.isHaveOrganizationViewLevel(cnParent);
					}
					if(!SafeManager.getOneSelfOrgIds().contains(
							contact.getOrganizationId()) && !check){
						continue;
					}
					contacts.add(contact);
				}
				cursor.close();
			}
	
		} catch (Exception e) {
			Log.e("Sql", "filter="+filter+",getContactsByPhoneNumber:" + e.getMessage());
		}

		return contacts;
	}
	
	
	/**
	 * Exact phone-number match. If several contacts share the number, the last row read wins.
	 * Returns null when nothing matches.
	 */
	public static Contact GetContactByPhoneNumber(String phoneNumber) {
		Contact contact = null;
		try (DbHelper db = DbHelper.Main()) {
			Cursor cursor = db.Get().rawQuery("select a.id,a.name,a.sex,a.account,a.account_password,a.status,a.worker_number,"
					+ "a.security_level,a.full_spell,a.simple_spell,a.image_version,a.view_level from contact a" +
					" where exists (select 1 from phone b where a.id=b.contact and b.Phone_Number = ?) ", new String[] { phoneNumber });		
        	while (cursor.moveToNext()) {
        		contact = Build(cursor);
        	}
        	cursor.close();
		} catch (Exception e) {
			Log.e("Sql", "phoneNumber="+ phoneNumber+",getContactByPhoneNumber:" + e.getMessage());
		}

		return contact;
	}
			

	/**
	 * Runs one query per id and keeps only the first membership row. An id without any membership
	 * row is dropped by the inner join, and the output follows the input order. The organization
	 * id is not set on these contacts.
	 */
	public static ArrayList<Contact> GetContactsByIds(ArrayList<Integer> ids) {
		ArrayList<Contact> contacts = new ArrayList<Contact>();
		try (DbHelper db = DbHelper.Main()) {
			SQLiteDatabase database = db.Get();
			for (Integer id : ids) {
				Cursor cursor = database.rawQuery("select c.id,c.name,c.sex,c.account,c.account_password,c.status,c.worker_number,c.security_level,c.full_spell,c.simple_spell,c.Image_Version,c.view_level,o.id," +
						"o.name,m.id from contact c inner join orgnization_member m on m.contact=c.id" +
						" inner join orgnization o  on m.orgnization=o.id  where c.id=?", new String[] { String.valueOf(id) });
				if(cursor.moveToNext()) {
			       	Contact contact = Build(cursor);
					String cn = cursor.getString(13);
					String orgMemberId = cursor.getString(14);
					// Builds the "Parent/Org" name through the membership id, as
					// getContactsByPhoneNumber does.
					Cursor cursorTmp = database.rawQuery("select o.name from orgnization o where o.id =" +
							"(select o.parent from orgnization o inner join orgnization_member m on m.orgnization=o.id where m.id=?) ", new String[]{orgMemberId});
					if (cursorTmp.moveToNext()) {
						cn = String.format("%s/%s", cursorTmp.getString(0), cn);
					}
					cursorTmp.close();

					contact.setOrganizationName(cn);
			        contacts.add(contact);
				}
				cursor.close();
			}			
		} catch (Exception e) {
			Log.e("Sql", "ids:" + ids.toString() + ",GetContactsByIds:" + e.getMessage());
		}

		return contacts;
	}

	/**
	 * Accounts with no matching contact are skipped, so the result can be shorter than the input
	 * and its positions need not line up with it.
	 */
	public static ArrayList<Long> GetContactIdsByAccounts(String[] accounts) {
		ArrayList<Long> ids = new ArrayList<Long>();
		try (DbHelper db = DbHelper.Main()) {
			SQLiteDatabase database = db.Get();
			for(String account : accounts) {
				Cursor cursor = database.rawQuery("select id from contact where " +
						"account =?", new String[] { account });
				if(cursor.moveToNext()) {
					ids.add(Long.valueOf(cursor.getInt(0)));
				}
				cursor.close();
			}
		} catch (Exception e) {
			Log.e("Sql", "GetContactIdsByAccounts:" + e.getMessage());
		}
		return ids;
	}

	/**
	 * As in GetContactIdsByAccounts, unknown accounts are skipped, so output positions need not
	 * match input positions.
	 */
	public static ArrayList<Contact> GetContactsByAccounts(String[] accounts) {

		ArrayList<Contact> contacts = new ArrayList<Contact>();
		try (DbHelper db = DbHelper.Main()) {
			SQLiteDatabase database = db.Get();
			for(String account : accounts) {
				Cursor cursor = database.rawQuery("select id,name,sex,account,account_password,"
						+ "status,worker_number,security_level,full_spell,simple_spell,"
						+ "image_version,view_level from contact where account =?", new String[] { account });
				if(cursor.moveToNext()) {
					Contact contact = Build(cursor);
					contacts.add(contact);
				}
				cursor.close();
			}			
		} catch (Exception e) {
			Log.e("Sql", "GetContactsByAccounts:" + e.getMessage());
		}

		return contacts;
	}

	/**
	 * 获得收藏组人员信息
	 */
	public static ArrayList<Contact> getContactsByFavoriteGroupId(Integer groupId) {
		// Favorite ids come from the private database and contacts from the main one. All ids are
		// read before any contact query, and ids with no contact row are skipped.
		ArrayList<Contact> contacts = new ArrayList<Contact>();
		ArrayList<String> favorites = new ArrayList<String>();
		try (DbHelper main = DbHelper.Main()) {
			// The private handle is nested inside the main one, so it closes first. A failure in
			// either is caught by the outer catch.
			try (DbHelper privateDB = DbHelper.Private()) {
				SQLiteDatabase database = main.Get();
				Cursor cursor = privateDB.Get().rawQuery("select collectedId from favorite where type=1 and groupId=?", new String[] { groupId.toString() });

				while (cursor.moveToNext()) {
					favorites.add(cursor.getString(0));
				}
				cursor.close();

				for (String id : favorites) {
					cursor = database.rawQuery("select id,name,sex,account,account_password,"
							+ "status,worker_number,security_level,full_spell,simple_spell,"
							+ "image_version,view_level from contact where id=?", new String[] { id });
					while(cursor.moveToNext()) {
						Contact contact = Build(cursor);
						contacts.add(contact);
					}
					cursor.close();
				}
			}
		} catch (Exception e) {
			Log.e("Sql", "Method:getContactsByFavoriteGroupId,para:favoriteGroupID="+groupId+",error:"
					+ e.getMessage());
		}
		return contacts;
	}
	
	/**
	 * Builds a fixed in-memory sender for notices, not read from the database, with id
	 * Contact.SENDER_NOTIFY and a constant account and name. Each call returns a new object.
	 */
	public static Contact getAnnouncementContact(){
		Contact contact = new Contact();
		contact.setId(Contact.SENDER_NOTIFY);
		contact.setAccount("announcement1001");
		contact.setName("通知");
		return contact;
	}

    /**
     * Fills versions with the cached version for each id and size found in HeadImageCache and
     * returns their sum. Uncached ids are simply absent, so for ids [1,2] with only 1 cached at
     * version 3, versions gains {1:3} and 3 is returned. Existing entries in versions are not
     * cleared.
     */
    public static int GetCachetHeadImageVersions(List<Integer> contactIds, int imageSize, SparseIntArray versions)
    {
        int sum = 0;
        try (DbHelper db = DbHelper.Private())
        {
            SQLiteDatabase database = db.Get();
            StringBuilder builder = new StringBuilder();
            builder.append("(");
            for (Integer contactId : contactIds)
            {
                builder.append("'");
                builder.append(contactId);
                builder.append("',");
            }
            // Removes the trailing comma. With an empty list the text becomes ")" alone, the query
            // throws, and the method logs and returns 0.
            builder.deleteCharAt(builder.length() - 1);
            builder.append(")");
            Cursor cursor = database.rawQuery("select ContactId, Version from HeadImageCache where ContactId in "+builder+" and ImageSize = ?", new String[] { String.valueOf(imageSize) });
            while (cursor.moveToNext())
            {
                int contactId = cursor.getInt(0);
                int version = cursor.getInt(1);
                sum += version;
                versions.put(contactId, version);
            }
            cursor.close();
        }
        catch (Exception e)
        {
            Log.e("Sql", "GetHeadImageVersion:" + e.getMessage());
        }

        return sum;
    }

	/**
	 * Cached version for one contact and size. Returns 0 when nothing is cached.
	 */
	public static int GetCachetHeadImageVersion(int contactId,int imageSize){

		int imageVersion = 0;
		try (DbHelper db = DbHelper.Private()) {
			SQLiteDatabase database = db.Get();
			Cursor cursor = database.rawQuery("select Version from HeadImageCache where ContactId =? and ImageSize = ?", new String[] { String.valueOf(contactId),String.valueOf(imageSize) });		
	        if (cursor.moveToNext()) {
				imageVersion = cursor.getInt(0);
	        }
	        cursor.close();
		} catch (Exception e) {
			Log.e("Sql", "GetHeadImageVersion:" + e.getMessage());
		}

		return imageVersion;
	}

	public static int GetHeadImageVersions(List<Integer> contactIds, SparseIntArray versions)
	{
		// Unlike GetCachetHeadImageVersions, versions is cleared first, so afterwards it holds
		// only ids that exist in contact.
		versions.clear();
		int sum = 0;
		try (DbHelper db = DbHelper.Main())
		{
			SQLiteDatabase database = db.Get();
			StringBuilder builder = new StringBuilder();
			builder.append("(");
			for (Integer contactId : contactIds)
			{
				builder.append("'");
				builder.append(contactId);
				builder.append("',");
			}
			// Removes the trailing comma. The quoted ids are compared as text against the id
			// column.
			builder.deleteCharAt(builder.length() - 1);
			builder.append(")");
			Cursor cursor = database.rawQuery("select id, Image_Version from contact where id in "+builder, new String[] { });
			while (cursor.moveToNext())
			{
				int contactId = cursor.getInt(0);
				int version = cursor.getInt(1);
				sum += version;
				versions.put(contactId, version);
			}
			cursor.close();
		}
		catch (Exception e)
		{
			Log.e("Sql", "GetHeadImageVersion:" + e.getMessage());
		}

		return sum;
	}
	/**
	 * Current Image_Version of one contact. Returns 0 when the id has no row or the query fails.
	 */
	public static int GetHeadImageVersion(int contactId){

		int imageVersion = 0;
		try (DbHelper db = DbHelper.Main()) {
			Cursor cursor = db.Get().rawQuery("select Image_Version from contact where id =?", new String[] { String.valueOf(contactId) });		
	        if (cursor.moveToNext()) {
				imageVersion = cursor.getInt(0);
	        }
	        cursor.close();
		} catch (Exception e) {
			Log.e("Sql", "GetHeadImageVersion:" + e.getMessage());
		}

		return imageVersion;
	}

	//将下载的头像缓存起来
	public static void SetCachedImage(int contactId, int imageSize,int imageVersion){

		// Upserts by (ContactId, ImageSize): an existence check, then either an insert or an
		// update of Version, run as two separate statements on the private database.
		try (DbHelper db = DbHelper.Private()) {
			SQLiteDatabase database = db.Get();
			Cursor cursor = database.rawQuery("select ContactId from HeadImageCache where ContactId =? and ImageSize = ?", new String[] { String.valueOf(contactId),String.valueOf(imageSize) });			
	        boolean isExist = cursor.moveToNext();		
	        cursor.close();		
	        if (!isExist) {
	        	database.execSQL("insert into HeadImageCache (ContactId,ImageSize,Version) values(?,?,?)", new Object[] { contactId,imageSize, imageVersion });
	        } else {
	        	database.execSQL("update HeadImageCache set Version=? where ContactId=? and ImageSize=?", new Object[] { imageVersion, contactId,imageSize });
	        }
		} catch (Exception e) {
			Log.e("Sql", "SetCachedImage:" + e.getMessage());
		}
	}
	
	

}
