/*
 * Builds a paged smiley picker. It reads the smiley text array, pairs each entry with the drawable
 * resource smiley_i, and cuts the list into pages of 20. Each page is a GridView with a delete
 * cell appended, added to a ScrollLayout with one dot per page. Taps go to the ISelectedCallBack
 * given to the constructor. Static lookups, backed by lazily filled maps that every instance
 * shares, translate between resource ids and smiley texts.
 */
package cn.rennevex.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.rennevex.R;
import cn.rennevex.adapter.CommonTableAdapter;
import cn.rennevex.control.CellPosition;
import cn.rennevex.control.ScrollLayout;
import cn.rennevex.model.KeyValue;
import cn.rennevex.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class SmileyPanelView extends LinearLayout
{
    /**
     * Sentinel key for the delete cell. GetSmileyCellView compares each cell's key with it to tell
     * it apart from smiley cells, whose keys are resource ids written as decimal strings.
     */
    private final String DEL_BUTTON = "-100";

    /**
     * Smileys per page; every page also gets a delete cell, so a full grid holds 21 cells.
     */
    private final int PAGE_SIZE = 20;
    private ArrayList<KeyValue> m_Sources; //所有表情图
    private ScrollLayout mScrollLayout;
    private int m_PageCount;
    private ImageView[] dots;
    private ISelectedCallBack callBack;

    /**
     * Filled on the first call of the matching GetSmileys overload. While a map is empty, that
     * overload rebuilds it on every call.
     */
    static HashMap<Integer, String> g_SmileyIds = new HashMap<Integer, String>();
    static HashMap<String, Integer> g_SmileyNames = new HashMap<String, Integer>();

    /**
     * The callback may be null; cell clicks then do nothing, because each handler checks it when
     * the click happens.
     */
    public SmileyPanelView(ISelectedCallBack callBack) {
        super(Util.getContext());

        this.callBack = callBack;

        Init();
    }

    private void Init() {
        m_Sources = GetSmileys();
        // Ceiling division, for example 45 smileys give (45 + 19) / 20 = 3 pages, and 0 smileys
        // give 0 pages and no grids.
        m_PageCount =  (m_Sources.size() + PAGE_SIZE - 1 ) / PAGE_SIZE;

        // Inflating with a null parent drops the root's XML layout params, so the next lines set
        // width and the 220dp height explicitly.
        View view = LayoutInflater.from(Util.getContext()).inflate(R.layout.horizontal_scroll_panel, null);
        LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.getDipPx(220));
        view.setLayoutParams(pp);
        view.setBackgroundResource(R.color.ecm_all_message_bg);
        addView(view);


                                   //绑定View
        mScrollLayout = (ScrollLayout) findViewById(R.id.Office_ScrollLayout);

        // Must run before mScrollLayout.initDots, which receives the dots array and would
        // otherwise get null.
        initDots();
        mScrollLayout.initDots(dots);

        initViews();
    }

    private void initDots() {
        LinearLayout layout = (LinearLayout)findViewById(R.id.cursorLayout);
        layout.removeAllViews();
        // Sized to the page count even when no dots are drawn, so with one page ScrollLayout gets
        // a single null entry.
        dots = new ImageView[m_PageCount];

        if ( m_PageCount < 2){
            return;
        }

        ImageView dot;
        for (int i = 0; i < m_PageCount; i++) {
            dot = new ImageView(Util.getContext());
            dot.setId(i + 1);
            dot.setImageResource(R.drawable.dot);

            LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.getDipPx(10));
            pp.setMargins(Util.getDipPx(4), 0, Util.getDipPx(4), 0);
            dot.setLayoutParams(pp);

            layout.addView(dot);
            // The layout was emptied above, so child i is the dot just added.
            dots[i] = (ImageView) layout.getChildAt(i);
            dots[i].setEnabled(true);
            dots[i].setTag(i);
        }
        // Only the first page's dot starts disabled, setting it apart from the rest.
        dots[0].setEnabled(false);
    }

    //初始化View
    public void initViews() {

        // it carries over between pages, so page p takes indexes (p-1)*20 to p*20-1. With 45
        // smileys, page 3 reaches past the end and the bound check leaves it indexes 40 to 44.
        for (int pageIndex = 1, it = 0; pageIndex <= m_PageCount; pageIndex++) {
            View view = LayoutInflater.from(Util.getContext()).inflate(R.layout.smiley_panel, null);

            GridView gridview = (GridView)view.findViewById(R.id.gridView_smiley_panel);

            int count = pageIndex * PAGE_SIZE;
            ArrayList<KeyValue> items = new ArrayList<KeyValue>();
            while (it < count){
                if ( it < m_Sources.size()) {
                    items.add(m_Sources.get(it));
                }
                it ++;
            }

            // Appended after the smileys on every page, including a short last page.
            items.add(new KeyValue(DEL_BUTTON, "删除按钮"));

            CommonTableAdapter<KeyValue> adapter = new CommonTableAdapter<KeyValue>(items, new CommonTableAdapter.IGetView<KeyValue>() {
                @Override
                public View getView(KeyValue obj, CellPosition position, View convertView) {
                    return GetSmileyCellView(obj, convertView);
                }
            });

            adapter.setIsBackground(false);
            gridview.setAdapter(adapter);

            mScrollLayout.addView(view);
        }
    }

    /**
     * convertView is ignored, and a new 50dp-high cell is inflated on each call.
     */
    private View GetSmileyCellView(final KeyValue keyValue, View convertView){

        View view = LayoutInflater.from(Util.getContext()).inflate(R.layout.listviewitem_smiley, null);
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Util.getDipPx(50));
        view.setLayoutParams(param);

        ImageView img = (ImageView)view.findViewById(R.id.imageView_smiley_Item);

        if ( keyValue.getKey().equals(DEL_BUTTON) ){
            img.setImageResource(R.drawable.del_btn);

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack == null) {
                        return;
                    }

                    // Sends the delete cell's value, its label text, as the hint.
                    callBack.OnDeleteSmiley(keyValue.getValue());
                }
            });
        }
        else{
            // Parses the key back into the drawable id; a non-numeric key would throw
            // NumberFormatException.
            img.setImageResource(Integer.valueOf(keyValue.getKey()));

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack == null) {
                        return;
                    }

                    callBack.OnSmileyPressed(keyValue);
                }
            });
        }

        return view;
    }

    public static interface ISelectedCallBack {
        void OnSmileyPressed(KeyValue keyValue);
        void OnDeleteSmiley(String hint);
    }

    /**
     * Returns null for an id that is not in the map. getIdentifier returns 0 for a missing
     * drawable, so several missing entries share key 0 and the last text wins.
     */
    public static String GetSmileys(int id) {
        if ( g_SmileyIds.size() == 0 ) {
            String[] smiley_texts = Util.getContext().getResources().getStringArray(R.array.smiley_values_ch);
            for ( int i = 0; i < smiley_texts.length; i ++ ) {

                int resID = Util.getContext().getResources().getIdentifier(String.format("smiley_%d", i), "drawable",
                        Util.getContext().getPackageName());
                g_SmileyIds.put(resID, smiley_texts[i]);
            }
        }

        return g_SmileyIds.get(id);
    }

    /**
     * Returns -1 for an unknown name. If two texts are equal, the later index's id replaces the
     * earlier one.
     */
    public static int GetSmileys(String name) {
        if ( g_SmileyNames.size() == 0 ) {
            String[] smiley_texts = Util.getContext().getResources().getStringArray(R.array.smiley_values_ch);
            for ( int i = 0; i < smiley_texts.length; i ++ ) {

                int resID = Util.getContext().getResources().getIdentifier(String.format("smiley_%d", i), "drawable",
                        Util.getContext().getPackageName());
                g_SmileyNames.put(smiley_texts[i], resID);
            }
        }

        if ( g_SmileyNames.containsKey(name) )
        {
            return g_SmileyNames.get(name);
        }

        return -1;
    }

    /**
     * Builds a new list on every call without caching. Order follows the string array, with the
     * key holding the resource id as a string and the value holding the text.
     */
    public static ArrayList<KeyValue> GetSmileys() {
        String[] smiley_texts = Util.getContext().getResources().getStringArray(R.array.smiley_values_ch);

        ArrayList<KeyValue> smileys = new ArrayList<KeyValue>();
        for ( int i = 0; i < smiley_texts.length; i ++ ) {

            int resID = Util.getContext().getResources().getIdentifier(String.format("smiley_%d", i), "drawable",
                    Util.getContext().getPackageName());
            smileys.add(new KeyValue(String.valueOf(resID), smiley_texts[i]));
        }

        return smileys;
    }
}
