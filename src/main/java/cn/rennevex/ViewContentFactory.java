/*
 * Tab content factory that returns the same view, the one given to its constructor, for every tab
 * tag.
 */
package cn.rennevex;

import android.view.View;
import android.widget.TabHost;

public class ViewContentFactory implements TabHost.TabContentFactory {
    private View m_View = null;
    public ViewContentFactory(View view)
    {
        m_View = view;
    }


    @Override
    public View createTabContent(String arg0) {
        return m_View;
    }

}
