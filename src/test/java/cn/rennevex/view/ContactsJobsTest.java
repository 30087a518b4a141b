/*
 * Exercises contact features that nothing in the app opens, on data freshly rebuilt by
 * ContactsUpdateLogTest.ApplySeed before each test. One test reads customers, loads the customer
 * organisation tree and stores a customer favourite group. Another builds a CustomerGroupView
 * directly, long-presses a group to open its menu and refreshes the page while the signed-in
 * contact switches between 102 and 101. The last picks two people in OrganizationChoiceActivity
 * and reads their ids and accounts from the activity's result. IM's private connected flag is
 * forced on only for the confirm click and then set back to its old value.
 */
package cn.rennevex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.PopupWindow;

import cn.rennevex.R;
import cn.rennevex.activity.OrganizationChoiceActivity;
import cn.rennevex.control.NavigationController;
import cn.rennevex.dao.CallHistoryDao;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.FavoriteDao;
import cn.rennevex.dao.FavoriteGroupDao;
import cn.rennevex.dao.OrganizationDao;
import cn.rennevex.model.ConferenceCall;
import cn.rennevex.model.Contact;
import cn.rennevex.model.FavoriteGroup;
import cn.rennevex.model.Organization;
import cn.rennevex.update.ContactsUpdateLogTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The contact jobs with no starter in the app outside the net disk (customers: no tab or screen opens CustomerGroupView; the picker activity: only net-disk screens start it), run directly, on the seed's data as the update log leaves it, signed in as 101. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {
    /**
     * Runs before each test, so each one starts from the seed data with contact 101 signed in.
     */
    @Before
    public void seed() throws Exception {
        ContactsUpdateLogTest.ApplySeed();
    }

    /**
     * Like ContactsUpdateLogTest.names, but typed for contacts only.
     */
    static List<String> names(List<Contact> contacts) {
        List<String> names = new ArrayList<>();
        for (Contact c : contacts)
            names.add(c.getName());
        return names;
    }

    @Test
    public void customersAndTheirOrganisationsAreBrowsed() {
        assertEquals(List.of("陈建国", "刘芳"), names(ContactDao.getCustomers()));
        // Customer organisations are loaded before parent 9000 is queried, this time with the
        // third flag true.
        OrganizationDao.InitCustomerOrgData();
        List<Organization> orgs = OrganizationDao.getOrganizationsByParentId(9000, false, true);
        assertEquals("华东客户", orgs.get(0).getName());
        // The int returned here is passed on as the group argument to insertFavorite.
        int group = FavoriteGroupDao.insertFavoriteGroup("重点客户", 0, FavoriteGroup.CUSTOMER_GROUP_TYPE);
        FavoriteDao.insertFavorite("1", 201, group, true);
        assertEquals("重点客户", FavoriteGroupDao.GetFavGroupList(FavoriteGroup.CUSTOMER_GROUP_TYPE).get(0).getName());
    }

    @Test
    public void aCustomerGroupsMenuOpensOnALongPressAndThePageFollowsTheCustomers() {
        FavoriteGroupDao.insertFavoriteGroup("重点客户", 0, FavoriteGroup.CUSTOMER_GROUP_TYPE);
        // The page is built with no NavigationController, and the test reads its list view
        // directly.
        CustomerGroupView page = new CustomerGroupView((NavigationController) null);
        ListView groups = page.m_FavoriteCustomerListView;
        // Builds the view for row 0 from the adapter and long-presses it; performLongClick returns
        // true only when a handler took the press.
        assertTrue(groups.getAdapter().getView(0, null, groups).performLongClick());
        // The menu is looked up in the most recent dialog shown, and its first entry must be the
        // delete-category item.
        ListView menu = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.lv_message_celview);
        assertEquals("删除分类", menu.getAdapter().getItem(0));
        // signed in as one with no customers: one placeholder however often it refreshes; with them again, the groups
        cn.rennevex.dao.ClientConfigDao.LastLogonContactId.set(102);
        page.Refresh();
        page.Refresh();
        assertEquals(1, page.getChildCount());
        // Back as 101, there is still a single child, and it now contains the group layout.
        cn.rennevex.dao.ClientConfigDao.LastLogonContactId.set(101);
        page.Refresh();
        assertEquals(1, page.getChildCount());
        assertTrue(page.findViewById(R.id.view_common_group_main) != null);
    }

    @Test
    public void peoplePickedInOrganizationChoiceComeBackAsItsResult() throws Exception {
        OrganizationChoiceActivity choice = Robolectric.buildActivity(OrganizationChoiceActivity.class).setup().get();
        View root = choice.getWindow().getDecorView();
        // TapChoice taps the row showing this text, then the main looper is idled so that any work
        // posted by the tap runs.
        cn.rennevex.ContactsSignedInTest.TapChoice(root, "研发部");
        ShadowLooper.idleMainLooper();
        OrganizationChoiceView dept = null;
        // The first child of the content view is the NavigationController; the loop keeps the last
        // sub-view, the top of its stack.
        NavigationController nc = (NavigationController) ((android.view.ViewGroup) root.findViewById(android.R.id.content)).getChildAt(0);
        for (NavigationController.ViewItem item : nc.getSubViews())
            dept = (OrganizationChoiceView) item.View; // the top of the stack: the department
        cn.rennevex.ContactsSignedInTest.TapChoice(dept, "李四");
        cn.rennevex.ContactsSignedInTest.TapChoice(dept, "周八");
        // the picker answers only while IM is up, as it is for the signed-in user of the net disk's screens
        java.lang.reflect.Field connected = cn.rennevex.im.ImManage.class.getDeclaredField("isConnected");
        connected.setAccessible(true);
        boolean was = connected.getBoolean(cn.rennevex.im.ImManage.Instance());
        connected.setBoolean(cn.rennevex.im.ImManage.Instance(), true);
        try {
            dept.findViewById(R.id.button_mm_title_right).performClick();
        } finally {
            connected.setBoolean(cn.rennevex.im.ImManage.Instance(), was);
        }
        ShadowLooper.idleMainLooper();
        // The result lists ids and accounts in the order the two people were tapped: 李四 as
        // 102/lisi, then 周八 as 106/zhouba.
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
        assertEquals(List.of(102, 106), shadowOf(choice).getResultIntent().getIntegerArrayListExtra("participants"));
        assertEquals(List.of("lisi", "zhouba"), shadowOf(choice).getResultIntent().getStringArrayListExtra("accounts"));
    }
}
