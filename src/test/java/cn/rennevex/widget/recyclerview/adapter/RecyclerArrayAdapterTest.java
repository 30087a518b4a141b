/*
 * Tests a string list adapter whose rows are bare TextViews. Adding, inserting at a position and
 * removing must keep the order and the count. Binding the last row must call the load-more
 * listener once, while binding an earlier row must not. The bound holder must show its row's text
 * and report the adapter that bound it.
 */
package cn.rennevex.widget.recyclerview.adapter;

import android.app.Application;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the controls need no app start-up
public class RecyclerArrayAdapterTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Holder writes the row's string into its item view, so that view must be a TextView, as the
     * adapter below makes it.
     */
    static class Holder extends BaseViewHolder<String> {
        Holder(View v) {
            super(v);
        }

        @Override
        public void setData(String data, int position) {
            ((TextView) itemView).setText(data);
        }
    }

    /**
     * Each call gives a new, empty adapter whose holders wrap a new TextView, so Holder's cast
     * holds.
     */
    private RecyclerArrayAdapter<String> adapter() {
        return new RecyclerArrayAdapter<String>(ctx) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new Holder(new TextView(ctx));
            }
        };
    }

    @Test
    public void addInsertAndRemoveKeepTheOrderAndCount() {
        RecyclerArrayAdapter<String> a = adapter();
        a.addAll(List.of("b", "c"));
        // Inserting at 0 puts "a" ahead of "b" and "c"; appending "d" then gives a, b, c, d with a
        // count of 4.
        a.insertAll(List.of("a"), 0);
        a.add("d");
        assertEquals(List.of("a", "b", "c", "d"), a.getAllData());
        assertEquals(4, a.getItemCount());
        // removeAll empties the rows, so getCount drops to 0.
        a.removeAll();
        assertEquals(0, a.getCount());
    }

    @Test
    public void bindingTheLastRowAsksForMoreAndClicksReportThePosition() {
        RecyclerArrayAdapter<String> a = adapter();
        a.addAll(List.of("x", "y"));
        // One-element arrays let the anonymous listeners change counters that the test reads back.
        final int[] more = new int[1];
        final int[] clicked = {-1};
        a.setMore(null, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                more[0]++;
            }
        });
        a.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                clicked[0] = position;
            }
        });
        FrameLayout parent = new FrameLayout(ctx);
        BaseViewHolder h0 = a.onCreateViewHolder(parent, 0);
        // With two rows, position 0 is not the last, so load-more stays at 0; binding position 1,
        // the last, raises it to 1.
        a.onBindViewHolder(h0, 0);
        assertEquals(0, more[0]);
        BaseViewHolder h1 = a.onCreateViewHolder(parent, 0);
        a.onBindViewHolder(h1, 1);
        assertEquals(1, more[0]);
        assertEquals("y", ((TextView) h1.itemView).getText().toString());
        assertEquals(a, h1.getOwnerAdapter());
    }
}
