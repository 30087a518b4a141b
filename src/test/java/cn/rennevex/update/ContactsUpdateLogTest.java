/*
 * ApplySeed signs in as enterprise 8001 and contact 101, builds an update log from the default
 * seed and runs it through Executor; ContactsJobsTest also calls it as its setup. The test then
 * reads departments, members, a phone, an email and the customer list back through the DAOs.
 */
package cn.rennevex.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.EmailDao;
import cn.rennevex.dao.OrganizationDao;
import cn.rennevex.dao.PhoneDao;
import cn.rennevex.model.Contact;
import cn.rennevex.model.Organization;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Seed;
import standin.UpdateLogs;

/** The seed's org rows reach the app's database through its own Executor and come back out of its DAOs. */
@RunWith(RobolectricTestRunner.class)
public class ContactsUpdateLogTest {
    /** Signs 101 (zhangsan) in as far as the DAOs care and applies the stand-in's update log. */
    public static void ApplySeed() throws Exception {
        // The same enterprise id "8001" is passed to DecompressLogAndExecute below.
        ClientConfigDao.setCurrentEnterprise("8001");
        ClientConfigDao.LastLogonContactId.set(101);
        byte[] log = UpdateLogs.Build(Seed.LoadDefault(), 1);
        // The assertion expects 1 back, the same value that was given to UpdateLogs.Build.
        assertEquals(1, Executor.DecompressLogAndExecute(ByteBuffer.wrap(log), "8001"));
    }

    /**
     * Anything that is not a Contact is cast to Organization, so a list holding some other type
     * would throw ClassCastException.
     */
    static List<String> names(List<?> items) {
        List<String> names = new ArrayList<>();
        for (Object o : items)
            names.add(o instanceof Contact ? ((Contact) o).getName() : ((Organization) o).getName());
        return names;
    }

    @Test
    public void seedDepartmentsPeopleAndTheirPhonesAreInTheDatabase() throws Exception {
        ApplySeed();
        // Children of organisation 8000, with both flags false, in this exact order.
        assertEquals(List.of("总经理办公室", "研发部", "市场部"), names(OrganizationDao.getOrganizationsByParentId(8000, false, false)));
        assertEquals(List.of("王五", "孙七"), names(ContactDao.getContactsByOrganizationId(8004)));
        assertEquals("13800000103", PhoneDao.getPhonesByContactId(103).get(0).getPhoneNumber());
        assertEquals("wangwu@example.cn", EmailDao.getEmailsByContactId(103).get(0).getContactEmail());
        assertEquals(List.of("陈建国", "刘芳"), names(ContactDao.getCustomers()));
    }
}
