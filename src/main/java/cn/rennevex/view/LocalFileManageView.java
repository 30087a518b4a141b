/*
 * Shows the personal download directory as four swipeable tabs: documents, pictures, media and
 * other files. pageViews holds the pages in tab order, and the first page is a
 * LocalFileDocumentView. InitDataSource appends three more pages, each either a file list or a
 * no-file placeholder, so there are four pages in total. InitPages builds the tab titles and hands
 * pageViews to a TabPageAdapter inside a ViewPager, linking swipes to the TabTitleControl. The
 * constructor order matters: InitView must create pageViews before InitDataSource appends to it,
 * and InitPages needs the finished list.
 */
package cn.rennevex.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import cn.rennevex.R;
import cn.rennevex.adapter.CommonTableAdapter;
import cn.rennevex.adapter.TabPageAdapter;
import cn.rennevex.control.CellPosition;
import cn.rennevex.control.LocalFileCellView;
import cn.rennevex.control.TabTitleControl;
import cn.rennevex.fileexplorer.FileExtensionFilter;
import cn.rennevex.fileexplorer.FileInfo;
import cn.rennevex.model.TabInfo;
import cn.rennevex.util.Util;

import im.MediaType;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalFileManageView extends LinearLayout
{
    /**
     * This page list is handed to the pager adapter. Index 0 is documentView, and indexes 1 to 3
     * are the picture, media and other pages.
     */
    CopyOnWriteArrayList<View> pageViews;
    LocalFileDocumentView documentView;
    ArrayList<FileInfo> m_PictureFile = new ArrayList<>();
    ArrayList<FileInfo> m_MediaFiles = new ArrayList<>();
    ArrayList<FileInfo> m_OtherFiles = new ArrayList<>();
    TabTitleControl m_TitleControl;
    LayoutInflater m_Inflater;
    private boolean m_IsSelectMode;

    public LocalFileManageView()
    {
        super(Util.getContext());
        m_Inflater = LayoutInflater.from(Util.getContext());
        InitView();
        InitDataSource();
        InitPages();
    }

    private void InitView()
    {
        pageViews = new CopyOnWriteArrayList<>();
        documentView = new LocalFileDocumentView();
        pageViews.add(documentView);
    }

    private void InitDataSource()
    {
        File file = new File(Util.GetPersonLoadDirPath());
        File[] files = file.listFiles();
        // When the directory cannot be listed, one placeholder is added for each remaining tab
        // (picture, media, other), so the pages still line up with the four titles.
        if (files == null)
        {
            AddNoFileRecordView();
            AddNoFileRecordView();
            AddNoFileRecordView();
            return;
        }

        // Each list is filled by listing the files whose extensions match a resource array and
        // wrapping each one as FileInfo.
        String[] picture = Util.getContext().getResources().getStringArray(R.array.file_picture_extensions);
        File[] pictureFiles = file.listFiles(new FileExtensionFilter(picture));
        for (File f : pictureFiles)
            m_PictureFile.add(new FileInfo(f));

        String[] media = Util.getContext().getResources().getStringArray(R.array.file_video_extensions);
        File[] mediaFiles = file.listFiles(new FileExtensionFilter(media));
        for (File f : mediaFiles)
            m_MediaFiles.add(new FileInfo(f));

        String[] doc = Util.getContext().getResources().getStringArray(R.array.file_doc_extensions);
        String[] excel = Util.getContext().getResources().getStringArray(R.array.file_excel_extensions);
        String[] ppt = Util.getContext().getResources().getStringArray(R.array.file_ppt_extensions);
        // The doc, excel and ppt extension arrays are joined into one array for a single filter;
        // the pdf array is not part of it. The filter is built with the extra flag set to true,
        // and its matches become the other-files list.
        ArrayList<String[]> docExAll = new ArrayList<>();
        docExAll.add(doc);
        docExAll.add(excel);
        docExAll.add(ppt);
        String[] documentExtensions = GetStringArrayTotal(docExAll);
        File[] otherFiles = file.listFiles(new FileExtensionFilter(documentExtensions, true));
        for (File f : otherFiles)
            m_OtherFiles.add(new FileInfo(f));

        // All three pages inflate the same list layout, and each gets its own CommonTableAdapter
        // over its file list.
        View pictureView = m_Inflater.inflate(R.layout.main_user_group, null);
        ListView listViewPicture = (ListView) pictureView.findViewById(R.id.listView_contact_group);
        listViewPicture.setAdapter(new CommonTableAdapter<FileInfo>(m_PictureFile, new CommonTableAdapter.IGetView<FileInfo>()
        {
            @Override
            public View getView(final FileInfo obj, CellPosition cellPosition, View view)
            {
                LocalFileCellView localFileCellView = new LocalFileCellView(obj, m_IsSelectMode);
                // Picture cells get a click listener with an empty body, so tapping one does not
                // open the file.
                localFileCellView.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View view)
                    {
                    }
                });
                return localFileCellView;
            }
        }));

        View mediaView = m_Inflater.inflate(R.layout.main_user_group, null);
        ListView listViewMedia = (ListView) mediaView.findViewById(R.id.listView_contact_group);
        listViewMedia.setAdapter(new CommonTableAdapter<FileInfo>(m_MediaFiles, new CommonTableAdapter.IGetView<FileInfo>()
        {
            @Override
            public View getView(final FileInfo obj, CellPosition cellPosition, View view)
            {
                LocalFileCellView localFileCellView = new LocalFileCellView(obj, m_IsSelectMode);
                localFileCellView.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Media cells and other-file cells open the tapped file through
                        // Util.ViewFile, passing its path, name and extension.
                        Util.ViewFile(obj.filePath, obj.fileName, MediaType.File,
                                Util.GetFileExtension(obj.filePath));
                    }
                });
                return localFileCellView;
            }
        }));
        View otherView = m_Inflater.inflate(R.layout.main_user_group, null);
        ListView listViewOther = (ListView) otherView.findViewById(R.id.listView_contact_group);
        listViewOther.setAdapter(new CommonTableAdapter<FileInfo>(m_OtherFiles, new CommonTableAdapter.IGetView<FileInfo>()
        {
            @Override
            public View getView(final FileInfo obj, CellPosition cellPosition, View view)
            {
                LocalFileCellView localFileCellView = new LocalFileCellView(obj, m_IsSelectMode);
                localFileCellView.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Util.ViewFile(obj.filePath, obj.fileName, MediaType.File,
                                Util.GetFileExtension(obj.filePath));
                    }
                });
                return localFileCellView;
            }
        }));

        // Pages are appended in a fixed order, and a placeholder is used when a list is empty, so
        // an empty category still keeps its tab slot.
        if (m_PictureFile.size() > 0)
            pageViews.add(pictureView);
        else
            AddNoFileRecordView();

        if (m_MediaFiles.size() > 0)
            pageViews.add(mediaView);
        else
            AddNoFileRecordView();

        if (m_OtherFiles.size() > 0)
            pageViews.add(otherView);
        else
            AddNoFileRecordView();
    }

    /**
     * Joins the arrays in list order. The first loop adds up the lengths to size the result, and
     * the second copies the items one after another. For example, arrays of 2, 3 and 1 items give
     * a 6-item array with the first array's items at indexes 0 and 1. An empty list gives an empty
     * array.
     */
    private String[] GetStringArrayTotal(ArrayList<String[]> arrayList)
    {
        int length = 0;
        for (String[] s : arrayList)
            length += s.length;
        String[] total = new String[length];
        int index = 0;
        for (String[] s : arrayList)
        {
            for(String item : s)
            {
                total [index] = item;
                index ++;
            }
        }
        return total;
    }

    private void InitPages()
    {
        View maiView = m_Inflater.inflate(R.layout.view_tab_pager, null);
        addView(maiView);

        CopyOnWriteArrayList<TabInfo> dataSource = new CopyOnWriteArrayList<>();
        // Tab ids 0 to 3 follow the pageViews order: document, picture, media and other pages.
        dataSource.add(new TabInfo(0, "文档", null));
        dataSource.add(new TabInfo(1, "图片", null));
        dataSource.add(new TabInfo(2, "影音", null));
        dataSource.add(new TabInfo(3, "其他", null));

        m_TitleControl = (TabTitleControl) findViewById(R.id.tabTitle);
        final ViewPager tabPager = (ViewPager) maiView.findViewById(R.id.tabPager);
        m_TitleControl.init(dataSource, tabPager);
        tabPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                // Turns the pager position into a pixel offset measured across all pages. For
                // example, pages 1080 pixels wide with no margin, at position 1 and 200 pixels
                // into a swipe, give 1280.
                m_TitleControl.onScroll((tabPager.getWidth() + tabPager.getPageMargin()) * position + positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position)
            {
                // Keeps the highlighted title in step with the page that has settled.
                m_TitleControl.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
        tabPager.setAdapter(new TabPageAdapter(pageViews));
    }

    private void AddNoFileRecordView()
    {
        // The placeholder is inflated against this view to get layout parameters but is not
        // attached, because the pager adds it as a page.
        View noFileRecord = LayoutInflater.from(Util.getContext()).inflate(R.layout.no_file_record, this, false);
        pageViews.add(noFileRecord);
    }

    public void Refresh()
    {
        documentView.Refresh();
        m_PictureFile.clear();
        m_MediaFiles.clear();
        m_OtherFiles.clear();
        // Every page after documentView is removed so the rescan can append three fresh pages.
        // documentView refreshes itself in place instead.
        while (pageViews.size() > 1)
            pageViews.remove(pageViews.size() - 1);
        InitDataSource();
    }
}
