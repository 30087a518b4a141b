/*
 * Contact directory screen with a search bar above a row of tabs, where each tab described in a
 * JSON resource is mapped to a paged contact view. InitPages runs when the view is pushed onto its
 * NavigationController, not in the constructors, so the search bar, tab pages and search layout
 * exist only after OnPush. Typing in the search bar calls Refresh. Refresh either hides the search
 * results and shows the tab pager, or hides the pager and passes the query to the search-only
 * DeptView. Page swipes and selections update the TabTitleControl and close the soft keyboard.
 */
package cn.rennevex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import cn.rennevex.R;
import cn.rennevex.adapter.TabPageAdapter;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.NavigationView;
import cn.rennevex.control.SearchControlView;
import cn.rennevex.control.TabTitleControl;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.model.MainTabs;
import cn.rennevex.model.Organization;
import cn.rennevex.model.TabInfo;
import cn.rennevex.util.ServerConfig;
import cn.rennevex.util.Util;

import com.welsanex.friendcircle.global.JsonUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 通讯录
 */
public class MainOrganizationView extends NavigationView
{
    DeptView mDeptView;
    CommonGroupView mCommonDeptView;
    CommonGroupView mCommonGroupView;
    CustomerGroupView mCustomerView;
    SearchControlView mSearchView;
    LinearLayout mSearchLayoutView;
    FavoriteView mFavoriteView;
    View mTabViewPage;

    /**
     * Only this constructor calls Util.InitDipUnit; the attribute-set constructor passes straight
     * to the parent.
     */
    public MainOrganizationView()
    {
        super(Util.getContext());
        Util.InitDipUnit(Util.getContext());
    }

    public MainOrganizationView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private void InitPages()
    {
        final ViewGroup mainView = (ViewGroup) Inflate(R.layout.main_master);
        addView(mainView);

        // Every change to the search text triggers a full Refresh.
        mSearchView = new SearchControlView(new SearchControlView.ISearchCallback()
        {
            @Override
            public void AfterTextChanged(String newContent)
            {
                Refresh();
            }
        });
        mainView.addView(mSearchView, 0);
        mSearchView.SetHint(ServerConfig.EcmSearchOrganization.get());

        final Context context = Util.getContext();
        String tabJson = context.getString(R.string.main_organization_view_tabs);
        // The tab list is read from a JSON string resource through Gson, so the number, order and
        // kinds of tabs are set there rather than in code.
        MainTabs mainTabs = JsonUtil.getGson().fromJson(tabJson, MainTabs.class);
        CopyOnWriteArrayList<TabInfo> tabTitles = new CopyOnWriteArrayList<>();
        CopyOnWriteArrayList<View> pageViews = new CopyOnWriteArrayList<>();

        List<MainTabs.TabEntity> tabEntities = mainTabs.getTabs();

        for (int i = 0; i < tabEntities.size(); i++)
        {
            View view = Inflate(R.layout.tab_imageup_textdown);
            MainTabs.TabEntity tabEntity = tabEntities.get(i);
            String seletedIcon = tabEntity.getSelectedIcon();
            String icon = tabEntity.getIcon();
            // Icon names from the JSON are resolved to drawable ids in the app package, and
            // getIdentifier returns 0 when no drawable has that name.
            int seletedIconId = context.getResources().getIdentifier(seletedIcon,"drawable", context.getPackageName());
            int iconId = context.getResources().getIdentifier(icon,"drawable", context.getPackageName());
            String type = tabEntity.getType();
            int enumType;
            // Maps the type string to a case number. The match is case-sensitive, and any other
            // string becomes -1, which the second switch skips without adding a title or a page.
            switch (type){
                case "Org":
                    enumType = 0;
                    break;
                case"Common":
                    enumType = 1;
                    break;
                case"Favorite":
                    enumType = 2;
                    break;
                case"Customer":
                    enumType = 3;
                    break;
                case"MyDepartment":
                    enumType = 4;
                    break;
                case"Web":
                    enumType = 5;
                    break;
                default:
                    enumType = -1;
            }
            // Each case adds its title and its page at index i, so title i and page i describe the
            // same tab. pageViews.add(i, …) needs every earlier entry to have added one page.
            switch(enumType)
            {
                case 0:
                {
                    String title = tabEntity.getTitle();
                    // The root defaults to INSIDE_ORGANIZATION and is replaced by the JSON root
                    // only when that root is nonzero.
                    int root = Organization.INSIDE_ORGANIZATION;
                    // A root of exactly INSIDE_ORGANIZATION also replaces the JSON title with the
                    // server-configured organization title.
                    if(tabEntity.getRoot() == Organization.INSIDE_ORGANIZATION){
                        title = ServerConfig.GetOrganizationTabTitle();
                    }
                    tabTitles.add(new TabInfo(i, title, view,iconId,seletedIconId,R.color.gray_white,R.color.gray_black));
                    if (tabEntity.getRoot() != 0){
                        root = tabEntity.getRoot();
                    }
                    // mDeptView ends up holding whichever DeptView was built last among the cases
                    // that create one.
                    mDeptView = new DeptView(root, getController());
                    pageViews.add(i, mDeptView);
                }
                break;
                case 1:
                {
                    tabTitles.add(new TabInfo(i, tabEntity.getTitle(), view,iconId,seletedIconId,R.color.gray_white,R.color.gray_black));
                    // Chat customers who are not logged on as customers get GroupMode.All;
                    // everyone else gets groups and discussions.
                    CommonGroupView.GroupMode groupMode = Util.IsChatCustomer()
                            && !Util.isCustomerLogon()?
                            CommonGroupView.GroupMode.All : CommonGroupView.GroupMode.GroupAndDiscussion;
                    mCommonGroupView = new CommonGroupView(getController(), groupMode);
                    pageViews.add(i, mCommonGroupView);
                }
                break;
                case 2:
                {
                    tabTitles.add(new TabInfo(i, tabEntity.getTitle(), view,iconId,seletedIconId,R.color.gray_white,R.color.gray_black));
                    mFavoriteView = new FavoriteView(getController(), 0, false);
                    // The favorite view starts listening as soon as its tab is built.
                    mFavoriteView.StartListen();
                    pageViews.add(i, mFavoriteView);
                }
                break;
                case 3:
                {
                    // The customer tab title always comes from server configuration, and the JSON
                    // title is ignored. Its DeptView uses the JSON root as given, including zero.
                    tabTitles.add(new TabInfo(i, ServerConfig.GetCustomerTabTitle(), view,iconId,seletedIconId,R.color.gray_white,R.color.gray_black));
                    mDeptView = new DeptView(tabEntity.getRoot(), getController());
                    pageViews.add(i, mDeptView);
                }
                break;
                case 4:
                {
                    // This uses the same customer condition as the Common tab. Those users get a
                    // customer DeptView; everyone else gets a department-only MyDeptView after
                    // ContactDao.getCustomers is called.
                    if (Util.IsChatCustomer() && !Util.isCustomerLogon())
                    {
                        tabTitles.add(new TabInfo(i, ServerConfig.GetCustomerTabTitle(), view,iconId,seletedIconId,R.color.gray_white,R.color.gray_black));
                        mDeptView = new DeptView(tabEntity.getRoot(), getController());
                        pageViews.add(i, mDeptView);
                    }
                    else
                    {
                        tabTitles.add(new TabInfo(i, tabEntity.getTitle(), view,iconId,seletedIconId,R.color.gray_white,R.color.gray_black));
                        ContactDao.getCustomers();
                        MyDeptView myDeptView = new MyDeptView(getController(), MyDeptView.GroupMode.OnlyDept);
                        pageViews.add(i, myDeptView);
                    }
                }
                break;
                case 5:
                {
                    tabTitles.add(new TabInfo(i, tabEntity.getTitle(), view,iconId,seletedIconId,R.color.gray_white,R.color.gray_black));
                    WebBrowserView webBrowserView = new WebBrowserView(Util.getContext(),getResources().getString(R.string.web_tab_url),true);
                    webBrowserView.setBackgroundColor(getResources().getColor(R.color.ecm_all_message_bg));
                    pageViews.add(i, webBrowserView);
                }
                break;
                default:
                    break;
            }
        }

        final TabTitleControl titleControl = (TabTitleControl) findViewById(R.id.tabTitle);

        // The title bar is 90 dip tall with 6 dip margins on each side.
        int height = Util.getDipPx(90);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        int margin = Util.getDipPx(6);
        layout.setMargins(margin, 0, margin, 0);

        final ViewPager tabPager = (ViewPager) mainView.findViewById(R.id.tabPager);
        titleControl.init(tabTitles, tabPager);
        titleControl.setLayoutParams(layout);

        tabPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                // The keyboard is closed on every scroll, selection and state change, so swiping
                // away from the search never leaves it open.
                HideSoftInputWindow();

                // For example, pages 720 pixels wide with no margin, at position 2 and 100 pixels
                // into a swipe, give an offset of 1540.
                titleControl.onScroll((tabPager.getWidth() + tabPager.getPageMargin()) * position
                        + positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position)
            {
                HideSoftInputWindow();

                titleControl.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                HideSoftInputWindow();
            }
        });

        tabPager.setAdapter(new TabPageAdapter(pageViews));

        mTabViewPage = findViewById(R.id.customer_tab_pager);
        mSearchLayoutView = (LinearLayout) findViewById(R.id.layout_Search);
        // Search results use their own DeptView rooted at INSIDE_ORGANIZATION, kept separate from the tab pages.
        DeptView searchDeptView = new DeptView(Organization.INSIDE_ORGANIZATION, this.getController());
        mSearchLayoutView.addView(searchDeptView);
    }

    @Override
    public void Refresh()
    {
        // Pinyin input often types v for ü. A query containing "lv" or "LV" is lowercased and "lv"
        // becomes "lü"; likewise "nv" becomes "nü". Only the first matching branch runs, so "lvnv"
        // becomes "lünv". Mixed case such as "Lv" stays as typed, and queries without either pair
        // keep their case.
        String searchText = mSearchView.getText().trim();
        if (searchText.contains("lv") || searchText.contains("LV"))
        {
            searchText = searchText.toLowerCase();
            searchText = searchText.replace("lv", "l\u00FC");
        }
        else if (searchText.contains("nv") || searchText.contains("NV"))
        {
            searchText = searchText.toLowerCase();
            searchText = searchText.replace("nv", "n\u00FC");
        }
        // An empty or whitespace-only query hides the search results and shows the tab pager
        // again.
        if (searchText.length() == 0)
        {
            mSearchLayoutView.setVisibility(GONE);
            mTabViewPage.setVisibility(VISIBLE);
        }
        else
        {
            SearchAll(searchText);
        }
    }

    private void SearchAll(String searchText)
    {
        mSearchLayoutView.setVisibility(VISIBLE);
        mTabViewPage.setVisibility(GONE);
        // Only DeptView children of the search layout receive the query and refresh; any other
        // children are left alone.
        for (int i = 0; i < mSearchLayoutView.getChildCount(); i++)
        {
            if (mSearchLayoutView.getChildAt(i) instanceof DeptView)
            {
                DeptView deptView = (DeptView) mSearchLayoutView.getChildAt(i);
                deptView.SetSearchString(searchText);
                deptView.Refresh();
            }
        }
    }

    @Override
    protected void OnPush(NavigationController controller)
    {
        super.OnPush(controller);
        InitPages();
    }

    @Override
    protected void OnPop(NavigationController controller)
    {
        // Only a Common tab in the JSON sets mCommonGroupView.
        if (mCommonGroupView != null)
        {
            mCommonGroupView.OnPop();
        }
        if (mCustomerView != null)
        {
            mCustomerView.OnPop();
        }
        if (mCommonDeptView != null)
        {
            mCommonDeptView.OnPop();
        }
    }

    private void HideSoftInputWindow()
    {
        // The keyboard is closed using the window token of the search edit text, so this needs
        // mSearchView, which InitPages creates.
        InputMethodManager imm = (InputMethodManager)
                Util.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(mSearchView.getSearchEditText().getWindowToken(), 0);
    }
}
