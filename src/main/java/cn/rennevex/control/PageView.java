/*
 * One bottom tab: holds its AppPage config, a BarIcon built from that config, and its own
 * NavigationController seeded with the root view. The controller is handed to TabHost through a
 * content factory.
 */
package cn.rennevex.control;

import android.widget.TabHost;

import cn.rennevex.BarIcon;
import cn.rennevex.ViewContentFactory;
import cn.rennevex.util.Util;

import im.AppPage;

/**
 * 对应底部Tab图标，内容view及标题
 */
public class PageView {
    private NavigationController m_Controller;
    private BarIcon m_Icon;
    private AppPage m_Config;

    public PageView(String title, AppPage config,
                    cn.rennevex.control.NavigationView rootView) {
        m_Config = config;
        // The root is pushed at once, so the stack starts with one entry and the root's OnPush
        // takes the single-entry branch.
        m_Controller = new NavigationController(Util.getContext());
        m_Controller.Push(rootView, title);
        m_Icon = new BarIcon(config.getIcon(), config.getSelectedIcon(),
                config.getName());
    }

    public void SetTipText(String text) {
        m_Icon.SetTipText(text);
    }

    public BarIcon getIcon() {
        return m_Icon;
    }

    public TabHost.TabContentFactory getContentFactory() {
        // Builds a new factory on each call, all sharing the same controller.
        return new ViewContentFactory(m_Controller);
    }

    public cn.rennevex.control.NavigationController getController() {
        return m_Controller;
    }

    public AppPage getConfig() {
        return m_Config;
    }
}
