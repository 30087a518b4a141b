/*
 * Builds a grouped, expandable list of office documents found in the personal download directory,
 * with one group for each document kind. InitDataSource scans the directory and fills two parallel
 * lists. m_Groups holds the header labels and m_DocumentFiles holds the files, so index i of one
 * belongs to index i of the other. InitView binds both lists to a CommonExpandableListAdapter.
 * Refresh empties those same lists, rescans the directory and notifies the adapter.
 */
package cn.rennevex.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.adapter.CommonExpandableListAdapter;
import cn.rennevex.control.LocalFileCellView;
import cn.rennevex.fileexplorer.FileExtensionFilter;
import cn.rennevex.fileexplorer.FileInfo;
import cn.rennevex.model.KeyValue;
import cn.rennevex.util.Util;

import im.MediaType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalFileDocumentView extends LinearLayout
{
    /**
     * Holds one inner list per group, in the same order as m_Groups. A group is added only when at
     * least one file matched.
     */
    List<List<FileInfo>> m_DocumentFiles = new ArrayList<>();
    List<KeyValue> m_Groups = new ArrayList<>();
    ExpandableListView m_AllFilesListView;
    LayoutInflater m_Inflater;
    private boolean m_IsSelectMode;
    private View m_NoFileView;

    /**
     * The data source is filled before the view is built, so a no-file placeholder, if one is
     * needed, is added ahead of the inflated list layout.
     */
    public LocalFileDocumentView()
    {
        super(Util.getContext());
        InitDataSource();
        InitView();
    }

    private void InitView()
    {
        m_Inflater = LayoutInflater.from(Util.getContext());
        addView(m_Inflater.inflate(R.layout.recent_all_files, null));

        m_AllFilesListView = (ExpandableListView) findViewById(R.id.expandListView_Recent_AllFile);

        CommonExpandableListAdapter<KeyValue, FileInfo> adapter = new CommonExpandableListAdapter<KeyValue, FileInfo>(m_Groups,
                m_DocumentFiles, new CommonExpandableListAdapter.IGetView<KeyValue, FileInfo>()
        {
            @Override
            public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup)
            {
                if (view == null)
                    view = m_Inflater.inflate(R.layout.listviewitem_file, null);

                KeyValue kv = m_Groups.get(i);
                ImageView imageView = (ImageView) view.findViewById(R.id.item_group_arrow);
                // The expanded arrow is set first, then replaced by the collapsed arrow when b,
                // the expanded flag, is false.
                imageView.setImageResource(R.drawable.indicator_expanded);
                if (!b)
                    imageView.setImageResource(R.drawable.indicator_unexpanded);

                TextView textView = (TextView) view.findViewById(R.id.textView_name);
                // The header text is the KeyValue value, which is one of the fixed labels WORD,
                // EXCEL, PPT or PDF set in InitDataSource.
                textView.setText(kv.getValue());

                return view;
            }

            @Override
            public View getChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup)
            {
                // A new cell is created on every call, and the recycled view passed in is not
                // reused.
                LocalFileCellView localFileCellView = new LocalFileCellView(m_DocumentFiles.get(groupPosition)
                        .get(childPosition), m_IsSelectMode);
                final FileInfo fileInfo = m_DocumentFiles.get(groupPosition).get(childPosition);
                localFileCellView.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View view)
                    {
                        Util.ViewFile(fileInfo.filePath, fileInfo.fileName, MediaType.File, Util.GetFileExtension(fileInfo.filePath));
                    }
                });
                return localFileCellView;
            }
        });
        m_AllFilesListView.setAdapter(adapter);
    }

    private void InitDataSource()
    {
        File file = new File(Util.GetPersonLoadDirPath());
        // listFiles returns null when the path is not a directory or cannot be read, and that is
        // the only case that shows the placeholder.
        File[] files = file.listFiles();
        if (files == null)
        {
            // The null check stops the placeholder from being added a second time when Refresh
            // rescans an unreadable directory.
            if (m_NoFileView == null)
            {
                m_NoFileView = LayoutInflater.from(Util.getContext()).inflate(R.layout.no_file_record, this, false);
                addView(m_NoFileView);
            }
        }
        else
        {
            if (file.isDirectory())
            {
                // Each category repeats the same steps: read an extension array from resources,
                // list the matching files, wrap each as FileInfo, and add a group only if
                // something matched. Groups keep the fixed order WORD, EXCEL, PPT, PDF, and empty
                // ones are skipped. For example, two PDFs and one spreadsheet give EXCEL at index
                // 0 and PDF at index 1.
                String[] doc = Util.getContext().getResources().getStringArray(R.array.file_doc_extensions);
                File[] docFiles = file.listFiles(new FileExtensionFilter(doc));
                ArrayList<FileInfo> docFileInfos = new ArrayList<>();
                for (File f : docFiles)
                    docFileInfos.add(new FileInfo(f));
                if (docFileInfos.size() > 0)
                {
                    m_Groups.add(new KeyValue(doc.toString(), "WORD"));
                    m_DocumentFiles.add(docFileInfos);
                }

                String[] excel = Util.getContext().getResources().getStringArray(R.array.file_excel_extensions);
                File[] excelFiles = file.listFiles(new FileExtensionFilter(excel));
                ArrayList<FileInfo> excelFileInfos = new ArrayList<>();
                for (File f : excelFiles)
                    excelFileInfos.add(new FileInfo(f));
                if (excelFileInfos.size() > 0)
                {
                    m_Groups.add(new KeyValue(excel.toString(), "EXCEL"));
                    m_DocumentFiles.add(excelFileInfos);
                }

                String[] ppt = Util.getContext().getResources().getStringArray(R.array.file_ppt_extensions);
                File[] pptFiles = file.listFiles(new FileExtensionFilter(ppt));
                ArrayList<FileInfo> pptFileInfos = new ArrayList<>();
                for (File f : pptFiles)
                    pptFileInfos.add(new FileInfo(f));
                if (pptFileInfos.size() > 0)
                {
                    m_Groups.add(new KeyValue(ppt.toString(), "PPT"));
                    m_DocumentFiles.add(pptFileInfos);
                }

                String[] pdf = Util.getContext().getResources().getStringArray(R.array.file_pdf_extensions);
                File[] pdfFiles = file.listFiles(new FileExtensionFilter(pdf));
                ArrayList<FileInfo> pdfFileInfos = new ArrayList<>();
                for (File f : pdfFiles)
                    pdfFileInfos.add(new FileInfo(f));
                if (pdfFileInfos.size() > 0)
                {
                    m_Groups.add(new KeyValue(pdf.toString(), "PDF"));
                    m_DocumentFiles.add(pdfFileInfos);
                }
            }
        }
    }

    public void Refresh()
    {
        // Both lists are cleared in place because the adapter was built with these exact list
        // objects. The notify call then redraws from their new contents.
        m_Groups.clear();
        m_DocumentFiles.clear();
        InitDataSource();
        ((CommonExpandableListAdapter<?, ?>) m_AllFilesListView.getExpandableListAdapter()).notifyDataSetChanged();
    }
}
