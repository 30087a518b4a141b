/*
 * Builds the PageView that wraps an AppPage and checks whether an existing PageView still fits a
 * page. create chooses the inner view by the page's appSource, and for internal pages by the
 * InternalAppType parsed from appId. isSameType reads the first subview of a PageView's controller
 * and tests it against the class that create builds for that page. The two switches cover largely
 * the same cases, so adding a page kind to one needs a matching case in the other.
 */
package cn.rennevex;

import android.content.Context;
import android.text.TextUtils;

import cn.rennevex.control.NavigationController;
import cn.rennevex.control.NavigationView;
import cn.rennevex.control.PageView;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.util.Util;
import cn.rennevex.view.CollaborationView;
import cn.rennevex.view.ConferenceCallView;
import cn.rennevex.view.MainOrganizationView;
import cn.rennevex.view.MessageListView;
import cn.rennevex.view.OfficeView;
import cn.rennevex.view.OrganizationView;
import cn.rennevex.view.SettingView;
import cn.rennevex.view.WebBrowserView;

import im.AppPage;
import im.InternalAppType;

class PageViewFactory {

    /**
     * Placeholder NavigationView for pages from an external source; it keeps the AppPage so
     * callers can get it back through getPage.
     */
    public static class ExternalPageView extends NavigationView
    {
        private AppPage page;

        public ExternalPageView(Context context, AppPage page) {
            super(context);

            this.page = page;
        }

        public AppPage getPage() {
            return this.page;
        }
    }

    /**
     * Returns null when an internal appId names a type with no case here, such as Conversation or
     * Favorite, or when appSource matches none of the three cases. InternalAppType.valueOf throws
     * IllegalArgumentException when appId is not the name of one of its constants.
     */
    public static PageView create(AppPage page) {
        switch (page.appSource) {
            case Internal:
                InternalAppType t = InternalAppType.valueOf(page.appId);
                switch (t) {
                    case AppList:
                        // Stores the page name as the office view name before the view is built,
                        // so that setting follows the AppList page that was created most recently.
                        ClientConfigDao.setOfficeViewName(page.getName());
                        return new PageView(page.getName(), page, new OfficeView(Util.getContext(), page));
                    case Organization:
                        // MainOrganizationView and SettingView are built without a context or
                        // page, unlike the other internal views.
                        MainOrganizationView v = new MainOrganizationView();
                        return new PageView(page.getName(), page, v);
                    case Chat:
                        MessageListView messageListView = new MessageListView(Util.getContext(), page);
                        return new PageView(page.getName(), page, messageListView);
                    case Setting:
                        SettingView mineInfoView = new SettingView();
                        return new PageView(page.getName(), page, mineInfoView);
                    case Voip:
                        ConferenceCallView callView = new ConferenceCallView(Util.getContext());
                        return new PageView(page.getName(), page, callView);
                }
                break;

            case External:
                return new PageView(page.getName(), page, new ExternalPageView(Util.getContext(), page));

            case Web:
                // Web pages always hide the third menus. The title bar is hidden only when the
                // description contains the text notitle=1, so a description of "mode=a&notitle=1"
                // hides it and an empty description keeps it.
                WebBrowserView webView = new WebBrowserView(Util.getContext(), page);
                webView.setHideThirdMenus(true);
                if (!TextUtils.isEmpty(page.description) && page.description.contains("notitle=1")) {
                    webView.setHideTitleView(true);
                }
                return new PageView(page.getName(), page, webView);
        }

        return null;
    }

    /**
     * Returns true when the first subview of pageView has the class that matches page, so the
     * caller can reuse the view instead of building a new one. Conversation, Setting_Item and
     * VoipConversation always count as a match. So does any unlisted internal type or source,
     * because control falls through to the final return true.
     */
    public static boolean isSameType(PageView pageView, AppPage page) {
        switch (page.appSource) {
            case Internal:
                InternalAppType t = InternalAppType.valueOf(page.appId);
                switch (t){
                    case AppList:
                        // Only the first subview is examined; any views pushed onto the controller
                        // after it are ignored.
                        NavigationView v = pageView.getController().getSubViews().get(0).View;
                        return (v instanceof OfficeView);
                    case Chat:
                        // Chat and Organization return false without reading when there is no
                        // controller or the controller has no subviews.
                        if (pageView.getController() == null || pageView.getController().getSubViews().isEmpty()) {
                            return false;
                        }

                        v = pageView.getController().getSubViews().get(0).View;
                        return (v instanceof MessageListView);
                    case Organization: {
                        if (pageView.getController() == null || pageView.getController().getSubViews().isEmpty()) {
                            return false;
                        }

                        v = pageView.getController().getSubViews().get(0).View;
                        // Either organization view class is accepted as a match.
                        return (v instanceof OrganizationView || v instanceof MainOrganizationView);
                    }
                    case Setting:
                        v = pageView.getController().getSubViews().get(0).View;
                        return (v instanceof SettingView);
                    case Voip:
                        v = pageView.getController().getSubViews().get(0).View;
                        return (v instanceof ConferenceCallView);
                    case Conversation:
                    case Setting_Item:
                    case VoipConversation:
                        return true;
                    case Favorite:
                        // Favorite has no case in create, but here it is matched against
                        // CollaborationView.
                        v = pageView.getController().getSubViews().get(0).View;
                        return (v instanceof CollaborationView);

                }
                break;
            case External:
                {
                    // External pages match only the placeholder view that create wraps them in.
                    NavigationView v = pageView.getController().getSubViews().get(0).View;
                    return (v instanceof ExternalPageView);
                }
            case Web:
                {
                    NavigationView v = pageView.getController().getSubViews().get(0).View;
                    return (v instanceof WebBrowserView);
                }

        }
        return true;
    }
}
