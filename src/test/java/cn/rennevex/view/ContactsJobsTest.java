package cn.rennevex.view;

import static org.junit.Assert.assertEquals;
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

/** The contact jobs that need no server, on the seed's data as the update log leaves it, signed in as 101. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {
    @Before
    public void seed() throws Exception {
        ContactsUpdateLogTest.ApplySeed();
    }

    static List<String> names(List<Contact> contacts) {
        List<String> names = new ArrayList<>();
        for (Contact c : contacts)
            names.add(c.getName());
        return names;
    }

    @Test
    public void favouriteGroupTakesPeopleIsRenamedAndDeleted() {
        int first = FavoriteGroupDao.insertFavoriteGroup("常用", 0, FavoriteGroup.INERT_GROUP_TYPE);
        assertEquals("the last group is kept", 2, FavoriteGroupDao.delete(first));
        int group = FavoriteGroupDao.insertFavoriteGroup("项目组", 0, FavoriteGroup.INERT_GROUP_TYPE);
        FavoriteDao.insertFavorite("1", 102, group, true);
        FavoriteDao.insertFavorite("1", 103, group, true);
        FavoriteDao.DeleteById(102, group);
        assertEquals(1, FavoriteDao.GetFavoritesByGroupId(group).size());
        FavoriteGroupDao.UpdateFavoriteGroupName(group, "核心组");
        assertEquals("核心组", FavoriteGroupDao.GetFavoriteGroupById(group).getName());
        assertEquals(1, FavoriteGroupDao.delete(group));
        assertEquals(1, FavoriteGroupDao.GetFavGroupList(FavoriteGroup.INERT_GROUP_TYPE).size());
    }

    @Test
    public void customersAndTheirOrganisationsAreBrowsed() {
        assertEquals(List.of("陈建国", "刘芳"), names(ContactDao.getCustomers()));
        OrganizationDao.InitCustomerOrgData();
        List<Organization> orgs = OrganizationDao.getOrganizationsByParentId(9000, false, true);
        assertEquals("华东客户", orgs.get(0).getName());
        int group = FavoriteGroupDao.insertFavoriteGroup("重点客户", 0, FavoriteGroup.CUSTOMER_GROUP_TYPE);
        FavoriteDao.insertFavorite("1", 201, group, true);
        assertEquals("重点客户", FavoriteGroupDao.GetFavGroupList(FavoriteGroup.CUSTOMER_GROUP_TYPE).get(0).getName());
    }

    static void TapChoice(View root, String name) {
        ListView list = root.findViewById(R.id.ListView_Organization);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(R.id.TextView_name_choice);
            if (text != null && name.equals(text.getText().toString())) {
                // a person's row listens on list_container_choice, a department's on list_container_org_choice
                for (int id : new int[]{R.id.list_container_choice, R.id.list_container_org_choice})
                    if (row.findViewById(id) != null && row.findViewById(id).hasOnClickListeners())
                        row.findViewById(id).performClick();
                return;
            }
        }
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView t = list.getAdapter().getView(i, null, list).findViewById(R.id.TextView_name_choice);
            seen.add(t == null ? "?" : t.getText().toString());
        }
        throw new AssertionError("no row " + name + " in " + seen);
    }

    @Test
    public void peoplePickedInOrganizationChoiceComeBackAsItsResult() {
        OrganizationChoiceActivity choice = Robolectric.buildActivity(OrganizationChoiceActivity.class).setup().get();
        View root = choice.getWindow().getDecorView();
        TapChoice(root, "研发部");
        ShadowLooper.idleMainLooper();
        OrganizationChoiceView dept = null;
        NavigationController nc = (NavigationController) ((android.view.ViewGroup) root.findViewById(android.R.id.content)).getChildAt(0);
        for (NavigationController.ViewItem item : nc.getSubViews())
            dept = (OrganizationChoiceView) item.View; // the top of the stack: the department
        TapChoice(dept, "李四");
        TapChoice(dept, "周八");
        dept.findViewById(R.id.button_mm_title_right).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
        assertEquals(List.of(102, 106), shadowOf(choice).getResultIntent().getIntegerArrayListExtra("participants"));
        assertEquals(List.of("lisi", "zhouba"), shadowOf(choice).getResultIntent().getStringArrayListExtra("accounts"));
    }
}
