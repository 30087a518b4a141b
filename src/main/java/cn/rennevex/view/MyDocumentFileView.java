/*
 * Shows a tabbed file list with one ViewPager page per tab name. Each page is a FileTypeView that
 * lists local files matching that tab's extension set, newest first, or shows an empty
 * placeholder. The page-change listener keeps the tab titles in step with the pager. The outer
 * view listens on UiEventManager.MyDocument and refreshes every page, and OnPop unregisters it. In
 * select mode, checkbox changes go to the callback set by SetCallback, and single selection keeps
 * one stored checked box.
 */
package cn.rennevex.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import cn.rennevex.R;
import cn.rennevex.adapter.CommonTableAdapter;
import cn.rennevex.adapter.TabPageAdapter;
import cn.rennevex.control.CellPosition;
import cn.rennevex.control.LocalFileCellView;
import cn.rennevex.control.TabTitleControl;
import cn.rennevex.dao.FileDao;
import cn.rennevex.event.EventArgs;
import cn.rennevex.event.IEventListener;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.fileexplorer.FileInfo;
import cn.rennevex.model.KeyValue;
import cn.rennevex.model.TabInfo;
import cn.rennevex.util.FileUtility;
import cn.rennevex.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MyDocumentFileView extends LinearLayout implements IEventListener<EventArgs>
{
    CopyOnWriteArrayList<View> pageViews;
    LayoutInflater m_Inflater;
    TabTitleControl m_TitleControl;
    /**
     * Paired by index with m_Extensions, which needs at least as many entries as there are tab
     * names, or get(i) in InitView throws.
     */
    String[] m_TabName;
    /**
     * Each key is a comma-separated extension list; the value is the string "true" or another
     * string, and it becomes a boolean flag for FileDao.
     */
    ArrayList<KeyValue> m_Extensions;
    boolean m_IsMyDocument;
    private FileManageView.FileSelectionHandler m_Callback;
    private final boolean m_IsSelectMode;
    /**
     * Maps a file path to the checkbox of the selected cell; it is used only in single-selection
     * mode.
     */
    HashMap<String, CheckBox> m_SelectedCheckbox = new HashMap<>();
    boolean m_isSingleSelection;

    public MyDocumentFileView(boolean isMyDocument,String[] tabName,ArrayList<KeyValue> extensions,boolean isSelectMode,boolean isSingleSelection)
    {
        super(Util.getContext());
        m_IsMyDocument = isMyDocument;
        m_TabName = tabName;
        m_Extensions = extensions;
        m_IsSelectMode = isSelectMode;
        m_isSingleSelection = isSingleSelection;
        // The listener is registered before the view is built; the owner must call OnPop to remove
        // it.
        UiEventManager.MyDocument.Add(this);
        InitView();
    }
    public void SetCallback(FileManageView.FileSelectionHandler callback) {
        m_Callback = callback;
    }
    private void InitView()
    {
        m_Inflater = LayoutInflater.from(Util.getContext());
        View view = m_Inflater.inflate(R.layout.view_tab_pager, null);
        addView(view);
        CopyOnWriteArrayList<TabInfo> tabs = new CopyOnWriteArrayList<TabInfo>();
        for(int i=0;i<m_TabName.length;i++){
            String tabName = m_TabName[i];
            tabs.add(new TabInfo(i,tabName,null, R.color.gray_black2, R.color.text_color_blue));
        }
        m_TitleControl = (TabTitleControl) findViewById(R.id.tabTitle);
        final ViewPager tabPager = (ViewPager) view.findViewById(R.id.tabPager);
        m_TitleControl.init(tabs, tabPager);
        // onPageScrolled turns page index plus pixel offset into an absolute scroll for the tab
        // strip. For example, width 1080, margin 0, page 1 and offset 200 give 1280.
        tabPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                m_TitleControl.setCurrentTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                //设置tab卡的滑动
                m_TitleControl.onScroll(position*(tabPager.getWidth()+tabPager.getPageMargin())+positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        pageViews = new CopyOnWriteArrayList<View>();
        for(int i=0;i<m_TabName.length;i++){
            // Page order follows tab order, so page i lists the extensions of tab i.
            FileTypeView typeView = new FileTypeView(m_Extensions.get(i));
            pageViews.add(typeView);
        }
        tabPager.setAdapter(new TabPageAdapter(pageViews));
    }

    public void Refresh()
    {
        for (View view : pageViews) {
            FileTypeView typeView = (FileTypeView) view;
            typeView.Refresh();
        }
    }

    @Override
    public void EventReceived(Object sender, EventArgs e) {
        if(sender == UiEventManager.MyDocument){
            Refresh();
        }
    }

    public void OnPop() {
        UiEventManager.MyDocument.Remove(this);
    }

    class FileTypeView extends LinearLayout{
        private final KeyValue m_Extension;
        private final CommonTableAdapter<FileInfo> adapter;
        View m_EmptyView;
        View m_FileView;

        public FileTypeView(KeyValue extension) {
            super(Util.getContext());
            m_Extension = extension;
            // Both the placeholder and the list are added here; Refresh decides which one is
            // visible.
            m_EmptyView = m_Inflater.inflate(R.layout.no_file_record,this,false);
            addView(m_EmptyView);

            m_FileView = m_Inflater.inflate(R.layout.main_user_group,null);
            addView(m_FileView);

            ListView listView = (ListView) m_FileView.findViewById(R.id.listView_contact_groups);
            final ArrayList<FileInfo> datas = new ArrayList<FileInfo>();
            adapter = new CommonTableAdapter<FileInfo>(datas, new CommonTableAdapter.IGetView<FileInfo>() {
                @Override
                public View getView(final FileInfo fileInfo, CellPosition position, View convertView) {
                    LocalFileCellView cell = null;
                    // The selection callback is attached only when a cell is created; a recycled
                    // cell keeps it and has only its file rebound by SetFile.
                    if (convertView == null) {
                        cell = new LocalFileCellView(fileInfo, m_IsSelectMode);
                        cell.SetCallback(new LocalFileCellView.ISelectFile() {
                            @Override
                            public void SelectionChanged(LocalFileCellView cell, boolean checked) {
                                CheckBox cb = (CheckBox) cell.findViewById(R.id.checkbox_file_choice);
                                // In single selection, checking a box unchecks every stored box,
                                // clears the map and stores only this one; unchecking just sets
                                // the box and leaves the map alone.
                                if (m_isSingleSelection) {
                                    if(checked){
                                        for (CheckBox checkbox : m_SelectedCheckbox.values()) {
                                            checkbox.setChecked(false);
                                        }
                                        m_SelectedCheckbox.clear();
                                        m_SelectedCheckbox.put(fileInfo.filePath, cb);
                                        cb.setChecked(true);
                                    } else {
                                        cb.setChecked(checked);
                                    }
                                }
                                if (m_Callback != null) {
                                    m_Callback.SelectionChange(cell.GetFileInfo(), checked);
                                }
                            }
                        });
                    } else {
                        cell = (LocalFileCellView) convertView;
                        cell.SetFile(fileInfo);
                    }
                    cell.setBackgroundResource(R.drawable.layout_listitem);
                    return cell;
                }
            });
            adapter.setIsBackground(false);
            listView.setAdapter(adapter);
            Refresh();
        }

        public void Refresh(){
            // The key is split on commas, so "doc,docx" becomes ["doc","docx"]; the value counts
            // as true only if it equals "true" exactly.
            String[] extensions = m_Extension.getKey().split(",");
            List<FileInfo> filesInDir = FileDao.listFiles(m_IsMyDocument, extensions, m_Extension.getValue().equals("true"));
            if (filesInDir.size() > 0) {
                for (int i=0;i<filesInDir.size();i++) {
                    FileInfo fileInfo = filesInDir.get(i);
                    String file = fileInfo.filePath;
                    // When encryption applies to a file under the files directory, the file on
                    // disk carries the encrypt extension, so its length is read under that name.
                    if (FileUtility.needEncrypt() && FileUtility.isFilesDir(file)) {
                        file = FileUtility.addEncryptExtension(file);
                    }
                    final File f = new File(file);

                    // A file shorter on disk than its recorded size is dropped; a missing file has
                    // length 0. The i-- keeps the index on the element that shifts into the
                    // removed slot.
                    if (f.length() < fileInfo.fileSize) { //未下载的文件
                        filesInDir.remove(i);
                        i--;
                    }
                }
            }
            // Sorts by ModifiedDate in descending order, so the newest file comes first.
            Collections.sort(filesInDir, new Comparator<FileInfo>() {
                @Override
                public int compare(FileInfo lhs, FileInfo rhs) {
                    if(lhs.ModifiedDate<rhs.ModifiedDate){
                        return 1;
                    }else if(lhs.ModifiedDate==rhs.ModifiedDate){
                        return 0;
                    }else{
                        return -1;
                    }
                }
            });
            adapter.SetData(filesInDir);
            // An empty result shows the placeholder and hides the list; otherwise the reverse.
            if(filesInDir.size() > 0){
                m_EmptyView.setVisibility(GONE);
                m_FileView.setVisibility(VISIBLE);
            }else{
                m_EmptyView.setVisibility(VISIBLE);
                m_FileView.setVisibility(GONE);
            }
        }
    }
}
