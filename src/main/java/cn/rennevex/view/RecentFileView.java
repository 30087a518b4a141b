/*
 * Builds a four-tab pager of recent files, one TimeGroupFileView page per category constant, with
 * every page sharing the same select mode. A single FileSelectHandler is attached to all four
 * pages. When any file cell's selection changes, it passes a FileInfo to the optional
 * IFileSelection callback and then broadcasts a MessageEventArgs to all four pages.
 * TabTitleControl is tied to the ViewPager, which feeds it scroll offsets and the selected index.
 * OnPop is forwarded to each page.
 */
package cn.rennevex.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import cn.rennevex.R;
import cn.rennevex.adapter.TabPageAdapter;
import cn.rennevex.control.FileCellView;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.TabTitleControl;
import cn.rennevex.event.MessageEventArgs;
import cn.rennevex.fileexplorer.FileInfo;
import cn.rennevex.im.TransferStatus;
import cn.rennevex.model.TabInfo;
import cn.rennevex.util.Util;

import java.util.concurrent.CopyOnWriteArrayList;

public class RecentFileView extends LinearLayout {
    LayoutInflater      m_Inflater;

    TabTitleControl     m_TitleControl;

    TimeGroupFileView m_AllFilesView;
    TimeGroupFileView m_DocumentFilesView;
    TimeGroupFileView m_PictureFilesView;
    TimeGroupFileView m_VideoFilesView;

    boolean            m_IsSelectMode;
    NavigationController   m_Controller;

    public RecentFileView(NavigationController controller, boolean isSelectMode){
        super(Util.getContext());

        m_Controller = controller;
        // InitPages reads m_IsSelectMode when it builds the pages, so the flag must be stored
        // before the call below.
        m_IsSelectMode = isSelectMode;
        InitPages();
    }

    /**
     * Relies on InitPages having created all four pages, which the constructor guarantees.
     */
    public void OnPop(){
        m_AllFilesView.OnPop();
        m_DocumentFilesView.OnPop();
        m_PictureFilesView.OnPop();
        m_VideoFilesView.OnPop();
    }

    /**
     * Optional; while it is null, selection changes are still broadcast to the pages but not
     * reported outward.
     */
    private FileManageView.IFileSelection m_Callback;
    public void SetCallback(FileManageView.IFileSelection callback){
        m_Callback = callback;
    }

    private void InitPages(){
        m_Inflater = LayoutInflater.from(Util.getContext());
        ViewGroup root = (ViewGroup)m_Inflater.inflate(R.layout.view_tab_pager, null);
        this.addView(root);

        // Titles are matched to pages by pager position, so this order must stay the same as the
        // order pages are added to pageViews below.
        final CopyOnWriteArrayList<TabInfo> titles = new CopyOnWriteArrayList<TabInfo>();
        titles.add(new TabInfo(0,"全部",null));
        titles.add(new TabInfo(1,"文档",null));
        titles.add(new TabInfo(2,"图片", null));
        titles.add(new TabInfo(3,"影音", null));

        m_TitleControl = (TabTitleControl) findViewById(R.id.tabTitle);

        CopyOnWriteArrayList<View> pageViews = new CopyOnWriteArrayList<View>();
        // One handler serves all four pages, so a selection made on any tab reaches the same
        // callback and broadcast.
        FileSelectHandler handler = new FileSelectHandler();

        m_AllFilesView = new TimeGroupFileView(ALLFILE, m_IsSelectMode);
        m_AllFilesView.SetCallback(handler);
        pageViews.add(m_AllFilesView);

        m_DocumentFilesView = new TimeGroupFileView(DOCUMENTFILES, m_IsSelectMode);
        m_DocumentFilesView.SetCallback(handler);
        pageViews.add(m_DocumentFilesView);

        m_PictureFilesView = new TimeGroupFileView(PICTURE,m_IsSelectMode);
        m_PictureFilesView.SetCallback(handler);
        pageViews.add(m_PictureFilesView);

        m_VideoFilesView = new TimeGroupFileView(VIDEO,m_IsSelectMode);
        m_VideoFilesView.SetCallback(handler);
        pageViews.add(m_VideoFilesView);

        final ViewPager tabPager = (ViewPager) root.findViewById(R.id.tabPager);
        // The title control is initialised with the pager before the listener and adapter are
        // attached, so it is ready for the first scroll and selection events.
        m_TitleControl.init(titles, tabPager);
        tabPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Converts the page index plus the in-page offset into an absolute pixel offset;
                // e.g. a 1080 px pager with no margin at position 1 and offset 540 gives 1620.
                m_TitleControl.onScroll((tabPager.getWidth() + tabPager
                        .getPageMargin()) * position + positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                m_TitleControl.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabPager.setAdapter(new TabPageAdapter(pageViews));
    }

    class FileSelectHandler implements FileCellView.ISelectFile{
        @Override
        public void SelectionChanged(FileCellView cellView, boolean select) {
            if( m_Callback != null) {
                FileInfo file = new FileInfo();
                file.filePath= cellView.GetMessage().GetFilePath();
                file.fileName = cellView.GetMessage().FileName;
                m_Callback.SelectionChange(file, select);
            }

            // Every page, including the one that raised the change, receives the same
            // Connecting-status event for the cell's message.
            MessageEventArgs  ea  = new MessageEventArgs(null,cellView.GetMessage(), TransferStatus.Connecting);
            m_AllFilesView.EventReceived(null,ea);
            m_DocumentFilesView.EventReceived(null,ea);
            m_PictureFilesView.EventReceived(null,ea);
            m_VideoFilesView.EventReceived(null,ea);
        }
    }


    /**
     * Category codes run from 1 to 4, while the tab ids above run from 0 to 3.
     */
    final static int ALLFILE = 1;
    final static  int   DOCUMENTFILES  = 2;
    final static  int   PICTURE = 3;
    final static  int   VIDEO = 4;
}
