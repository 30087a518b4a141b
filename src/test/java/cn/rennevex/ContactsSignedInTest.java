package cn.rennevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.OrganizationDao;
import cn.rennevex.im.ImManage;
import cn.rennevex.activity.ContactDetailActivity;
import cn.rennevex.model.Contact;
import cn.rennevex.model.Organization;
import cn.rennevex.view.DeptView;
import cn.rennevex.view.OrganizationView;
import cn.rennevex.view.MainOrganizationView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ContactHandlers;
import standin.StandInServer;

/** The contact jobs that go through the stand-in server, from the app's start, signed in as zhangsan (101). */
@RunWith(RobolectricTestRunner.class)
public class ContactsSignedInTest {
    /** The stand-in server; port 9080 is fixed, so wait while another test run on this machine holds it. */
    static StandInServer Server() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return AppDriver.StartServer();
            } catch (java.net.BindException e) {
                if (i == 300)
                    throw e;
                Thread.sleep(500);
            }
        }
    }

    /** Signs zhangsan in from the launcher and waits until the update log has brought the org data. */
    static Activity SignIn(StandInServer server) throws Exception {
        AppDriver.GrantPermissions();
        Activity login = AppDriver.Next(AppDriver.Launch());
        AppDriver.TypeLogin((Login) login, server.seed.enterprise.number, "zhangsan", "pass101");
        assertTrue("logged on", AppDriver.WaitFor(() -> ImManage.Instance().isLogon(), 15000));
        // Main builds its pages from the update log's App_Config rows, so it opens once they are in
        assertTrue("org data", AppDriver.WaitFor(() -> !OrganizationDao.getOrganizationsByParentId(8000, false, false).isEmpty(), 15000));
        return AppDriver.Next(login);
    }

    static <T> T Find(View root, Class<T> type) {
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = Find(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    static List<String> Rows(ListView list) {
        List<String> rows = new ArrayList<>();
        Adapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            Object o = a.getItem(i);
            rows.add(o instanceof Contact ? ((Contact) o).getName() : ((Organization) o).getName());
        }
        return rows;
    }

    /** Taps the list's row as the user does (the adapter's row view). */
    static void Tap(ListView list, String name) {
        int i = Rows(list).indexOf(name);
        assertTrue(name, i >= 0);
        View row = list.getAdapter().getView(i, null, list);
        View container = row.findViewById(R.id.list_container);
        (container != null ? container : row).performClick();
    }

    @Test
    public void theOrganisationTabListsTheSeedsDepartmentsAndPeople() throws Exception {
        try (StandInServer server = Server()) {
            Activity main = SignIn(server);
            MainOrganizationView tab = Find(((Main) main).getOrganizationNavigation(), MainOrganizationView.class);
            assertNotNull("organisation tab", tab);
            ListView list = Find(Find(tab, DeptView.class), ListView.class);
            assertEquals(List.of("总经理办公室", "研发部", "市场部"), Rows(list));

            Tap(list, "研发部");
            OrganizationView dept = Find(((Main) main).getOrganizationNavigation(), OrganizationView.class);
            assertNotNull("department opened", dept);
            ListView people = Find(dept, ListView.class);
            assertEquals(List.of("软件组", "李四", "周八"), Rows(people));

            Tap(people, "李四");
            Activity detail = AppDriver.Next(main);
            assertTrue(detail instanceof ContactDetailActivity);
            assertEquals("李四", ((TextView) detail.findViewById(R.id.tv_contact_detail_name)).getText().toString());
        }
    }
}
