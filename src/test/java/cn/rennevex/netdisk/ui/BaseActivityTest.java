/*
 * Builds a real BaseActivity under Robolectric and checks how it drives a selection mode through a
 * stub ISelectionClient. The stub logs each call, and its selectCancel reports Cancel back through
 * the activity it was handed. Back is tested twice: with two rows selected it cancels the
 * selection, restores the toolbar title and keeps the screen open; with no selection it finishes
 * the activity.
 */
package cn.rennevex.netdisk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.rennevex.netdisk.event.ISelectionClient;
import cn.rennevex.netdisk.event.ISetSelectionState;
import cn.rennevex.netdisk.model.SelectionState;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the screen needs no app start-up
public class BaseActivityTest {
    /**
     * Each call is logged as its name plus ';' so one string shows the order of calls;
     * selectCancel also passes Cancel with count 0 back through main.
     */
    static class Client implements ISelectionClient {
        final StringBuilder log = new StringBuilder();
        ISetSelectionState main;

        public void setMain(ISetSelectionState main) { this.main = main; }
        public SelectionState getSelectionState() { return null; }
        public void setSelectionState(SelectionState s) { }
        public int getSelectionCount() { return 0; }
        public void selectAll() { log.append("all;"); }
        public void selectNone() { log.append("none;"); }
        public void selectCancel() { log.append("cancel;"); main.setSelectionState(SelectionState.Cancel, 0, false); }
        public void onFragmentResult(int requestCode, int resultCode, Intent data) { log.append("result").append(requestCode).append(';'); }
    }

    @Test
    public void whileRowsAreSelectedBackCancelsTheSelectionAndTheTitleComesBack() {
        BaseActivity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
        assertSame(a, BaseActivity.GetCurrentActivity());
        a.mToolbar.setTitle("网盘");
        Client c = new Client();
        a.setCurrentClient(c);
        // setCurrentClient hands the activity itself to the client's setMain, which is what lets
        // selectCancel reach it.
        assertSame(a, c.main);

        // Partial with count 2 swaps the toolbar title for the selection text holding that count.
        a.setSelectionState(SelectionState.Partial, 2, true);
        assertEquals("已选择2项", a.mToolbar.getTitle().toString());
        // With a selection active, back goes to the client's selectCancel instead of closing the
        // screen.
        a.onBackPressed();
        assertEquals("cancel;", c.log.toString());
        assertEquals("网盘", a.mToolbar.getTitle().toString());
        assertFalse(a.isFinishing());

        // The request code is forwarded to the client, so 2 shows up in the log as "result2;".
        a.onActivityResult(2, Activity.RESULT_CANCELED, new Intent());
        assertEquals("cancel;result2;", c.log.toString());
        // The selection was cancelled, so this back press finishes the activity.
        a.onBackPressed();
        assertEquals(true, a.isFinishing());
    }
}
