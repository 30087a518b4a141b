package cn.rennevex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import standin.Seed;
import standin.StandInServer;

/**
 * Drives the app as a user does, for the tests and the start: the launcher from the manifest, the
 * permissions the splash asks for granted, the screens each one starts, and sign-in on Login
 * against the stand-in server.
 */
public class AppDriver {
    public static StandInServer StartServer() throws Exception {
        // the app's state outlives a test in this process: an update that a previous test's session
        // left half done would hold this one's back for 10 s
        java.lang.reflect.Field status = cn.rennevex.update.UpdateManager.class.getDeclaredField("m_Status");
        status.setAccessible(true);
        status.set(cn.rennevex.update.UpdateManager.Instance(), cn.rennevex.update.UpdateManager.Status.Init);
        // a new server's personal data log (favourites) starts empty
        cn.rennevex.dao.ClientConfigDao.LastPersonDataStartId.set(0);
        // the crash reporter that the app installs ends the process on an uncaught exception in any
        // thread (a previous test's session threads included): here the exception is printed, and
        // the tests run on
        Thread.setDefaultUncaughtExceptionHandler(null);
        return new StandInServer(Seed.LoadDefault(), 0, StandInServer.QUERY_PORT);
    }

    /** Grants what the app's manifest asks for, as the user does in the system's dialog. */
    public static void GrantPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
    }

    /** The manifest's launcher activity, created and resumed, with the SD card mounted as on a device. */
    public static Activity Launch() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        return Start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private static final java.util.List<org.robolectric.android.controller.ActivityController<? extends Activity>> started = new java.util.ArrayList<>();

    @SuppressWarnings("unchecked")
    public static Activity Start(Intent intent) throws Exception {
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
        started.add(controller);
        Services();
        return controller.get();
    }

    /** The screen made again from its saved state, as when the phone turns: the new instance. */
    public static Activity Recreate(Activity screen) {
        for (org.robolectric.android.controller.ActivityController<? extends Activity> c : started)
            if (c.get() == screen)
                return c.recreate().get();
        return null;
    }

    /** Closes every screen the driver opened, as leaving the app does. */
    public static void CloseAll() {
        for (int i = started.size() - 1; i >= 0; i--) {
            try {
                started.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // a screen that finished itself is already gone
            }
        }
        started.clear();
    }

    /**
     * The activity that this one started last, created and resumed; null when none. From a signed-in
     * Login, that is Main, which Login opens once the first data is in: it is waited for.
     */
    public static Activity Next(Activity from) throws Exception {
        if (from instanceof Login && cn.rennevex.im.ImManage.Instance().isLogon())
            WaitFor(from::isFinishing, 15000);
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next == null ? null : Start(next);
    }

    /**
     * The services the app runs, one a class: they live as long as the app's state (this process), as
     * ImService's own instance does.
     */
    private static final java.util.Map<Class<?>, android.app.Service> services = new java.util.HashMap<>();
    private static int startId;

    /**
     * Creates and starts the services the app asked for, as the system does: a service is created at
     * its first start, and a later start only calls its onStartCommand. The driver runs this whenever
     * it runs the main thread's work (WaitFor, Start), so a test need not call it.
     */
    public static void StartServices() throws Exception {
        Services();
    }

    @SuppressWarnings("unchecked")
    private static void Services() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends android.app.Service> c;
            try {
                c = (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            Service(c).onStartCommand(intent, 0, ++startId);
        }
    }

    /** The app's service of the class, created at the first ask (a start, or a bind a test hands it to), as the system does. */
    @SuppressWarnings("unchecked")
    public static <T extends android.app.Service> T Service(Class<T> c) {
        return (T) services.computeIfAbsent(c, k -> Robolectric.buildService(c).create().get());
    }

    /** The first view under root, itself included, that matches; null when none does. */
    public static android.view.View Find(android.view.View root, java.util.function.Predicate<android.view.View> match) {
        if (match.test(root))
            return root;
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.view.View found = Find(((android.view.ViewGroup) root).getChildAt(i), match);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Runs the main thread's work until the condition holds, at most timeoutMs. */
    public static boolean WaitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            Services(); // before the main thread's work: the system creates a service asked for before what is queued after
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** Types the enterprise number, account and password into Login and taps the login button. */
    public static void TypeLogin(Login login, String enterprise, String account, String password) {
        ((EditText) login.findViewById(R.id.editText_eid)).setText(enterprise);
        ((EditText) login.findViewById(R.id.editText_login_name)).setText(account);
        ((EditText) login.findViewById(R.id.editText_login_pwd)).setText(password);
        login.findViewById(R.id.button_login).performClick();
    }

    /** A page of the contacts tab, by its field: the tab's pages sit in a ViewPager that lays out only the shown one. */
    public static android.view.View OrganizationPage(cn.rennevex.view.MainOrganizationView tab, String field) throws Exception {
        java.lang.reflect.Field page = cn.rennevex.view.MainOrganizationView.class.getDeclaredField(field);
        page.setAccessible(true);
        return (android.view.View) page.get(tab);
    }

    /**
     * Launches the app and signs the user in on its Login screen; that screen, once the IM session is
     * logged on and Login, after the first data came in, has started Main and finished: Next(login) is Main.
     */
    public static Login SignIn(StandInServer server, Seed.User user) throws Exception {
        GrantPermissions();
        Login login = (Login) Next(Launch());
        TypeLogin(login, server.seed.enterprise.number, user.account, user.password);
        org.junit.Assert.assertTrue("logged on", WaitFor(() -> cn.rennevex.im.ImManage.Instance().isLogon(), 15000));
        org.junit.Assert.assertTrue("Main started", WaitFor(login::isFinishing, 15000));
        return login;
    }
}
