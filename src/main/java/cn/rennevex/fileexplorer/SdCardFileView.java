/*
 * Browses external storage one directory at a time and, in select mode, lets the user tick files
 * for sending. getDir rebuilds the list for a path and restores the remembered row when moving up.
 * getDirImpl scans the folder, filters and sorts the entries, adds navigation rows on top and
 * binds each row through CommonTableAdapter. A row tap opens a folder, toggles a file's selection
 * (with single-selection and size-limit rules) and reports it to the FileSelectionHandler, or
 * opens the file. Ticked paths live in m_SelectedFiles so recycled rows show the right state.
 */
package cn.rennevex.fileexplorer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.adapter.CommonTableAdapter;
import cn.rennevex.control.CellPosition;
import cn.rennevex.util.FileUtility;
import cn.rennevex.util.Util;
import cn.rennevex.view.FileManageView;
import cn.rennevex.view.component.RoundedImageView;

import im.MediaType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class SdCardFileView extends LinearLayout {
    /**
     * Read once when the class loads, so every instance starts from and navigates back to the same
     * storage path.
     */
    private static final String ROOT = SdCardFileView.getSdDirectory();

    /**
     * Never reassigned in this class, so both constructors open ROOT.
     */
    private static String START_PATH = ROOT;

    private FileManageView.FileSelectionHandler m_Callback;

    private final boolean m_IsSelectMode;

    private final LayoutInflater m_Inflater;

    /**
     * Null shows every non-hidden file; PPT_EXTENSION keeps only files whose extension is in
     * pptExtensions; any other value lists neither files nor folders, leaving only the navigation
     * rows.
     */
    private String m_FileExtension;

    /**
     * When true, ticking a file unticks the previous one so at most one path stays in
     * m_SelectedFiles.
     */
    boolean m_isSingleSelection = false;

    /**
     * Paths of ticked files; rows read their check state from here because their checkbox may have
     * come from another file's recycled view.
     */
    HashSet<String> m_SelectedFiles = new HashSet<String>();

    /**
     * Filled only in single-selection mode, mapping the chosen path to its checkbox so the next
     * pick can untick it.
     */
    HashMap<String, CheckBox> m_SelectedCheckbox = new HashMap<String, CheckBox>();
    private TextView myPath;

    /**
     * Uses no extension filter and allows several selections, so every non-hidden file is listed.
     */
    public SdCardFileView(boolean isSelectMode) {
        super(Util.getContext());
        this.m_IsSelectMode = isSelectMode;

        m_Inflater = LayoutInflater.from(getContext());

        addView(m_Inflater.inflate(R.layout.file_sdcard_view, this, false));

        myPath = (TextView) findViewById(R.id.path);

        getDir(START_PATH);
    }

    /**
     * Field initializers run before this body, so the resource array assigned here is not
     * overwritten by the empty default of pptExtensions.
     */
    public SdCardFileView(boolean isSelectMode, boolean isSignleSelection, String fileExtension) {
        super(Util.getContext());
        m_IsSelectMode = isSelectMode;
        m_isSingleSelection = isSignleSelection;
        m_FileExtension = fileExtension;
        if (FileInfo.PPT_EXTENSION.equals(m_FileExtension))
            pptExtensions = Util.getContext().getResources()
                    .getStringArray(R.array.file_ppt_extensions);

        m_Inflater = LayoutInflater.from(getContext());

        addView(m_Inflater.inflate(R.layout.file_sdcard_view, this, false));

        myPath = (TextView) findViewById(R.id.path);

        getDir(START_PATH);
    }

    private static String getSdDirectory() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Caches a row's child views on the row via setTag. thumbPath records which file the row
     * currently shows, so a thumbnail that arrives late can be discarded.
     */
    private class ViewHolder {
        CheckBox checkbox;
        TextView textView;
        TextView sender;
        TextView timeView;
        TextView textViewControlDir;
        TextView fileSizeView;
        RoundedImageView typeImageView;
        ImageView imageView;
        View fileOpen;
        String thumbPath;
    }

    /**
     * getDir uses this list to scroll back to a saved row.
     */
    ListView getListView() {
        return (ListView) findViewById(R.id.file_ist);
    }

    /**
     * Rebuilt on every getDirImpl; the indices saved in lastPositions refer to positions in this
     * list.
     */
    private ArrayList<FileInfo> mList;

    /**
     * Starts at ROOT, so the first getDir(ROOT) compares equal lengths and is not treated as
     * moving up.
     */
    private String currentPath = ROOT;

    /**
     * Keyed by directory path; holds the index of the row last tapped while that directory was
     * shown.
     */
    private HashMap<String, Integer> lastPositions = new HashMap<String, Integer>();

    /**
     * Stays empty unless the constructor loads the PPT extension array.
     */
    private String[] pptExtensions = new String[0];

    /**
     * A shorter path means moving up. The position is read under the directory being returned
     * to. For example, going from ROOT/a/b to ROOT/a reads the index saved
     * under ROOT/a when b was tapped and scrolls back to that row.
     */
    private void getDir(String dirPath) {

        final boolean isBackItem = dirPath.length() < currentPath.length();

        Integer position = lastPositions.get(dirPath);

        getDirImpl(dirPath);

        if (null != position && isBackItem) {
            getListView().setSelection(position);
        }
    }

    /**
     * Rebuilds mList for dirPath and installs a new adapter. currentPath is set first because the
     * navigation rows and the click handlers read it.
     */
    private void getDirImpl(final String dirPath) {
        currentPath = dirPath;

        mList = new ArrayList<FileInfo>();

        File f = new File(currentPath);
        File[] files = f.listFiles();
        // A path that cannot be listed (missing, unreadable or not a folder) falls back to ROOT. f
        // is reassigned too, and because currentPath then equals ROOT, no navigation rows are
        // added.
        if (files == null) {
            currentPath = ROOT;
            f = new File(currentPath);
            files = f.listFiles();
        }

        myPath.setText(Util.getContext().getText(R.string.location) + ": " + currentPath); //$NON-NLS-1$

        final List<File> dirs = new ArrayList<File>();
        List<File> fileList = new ArrayList<File>();
        if (files != null)
            for (File file : files) {

                // Hidden entries are skipped for folders and files alike.
                if (file.isHidden()) {
                    continue;
                }

                if (file.isDirectory()) {
                    dirs.add(file);
                } else {
                    if (null == m_FileExtension) {
                        fileList.add(file);
                    } else if (FileInfo.PPT_EXTENSION.equals(m_FileExtension)) {
                        // A file is kept when its extension, as returned by Util.GetFileExtension,
                        // equals one of the PPT extensions.
                        for (String pptExt : pptExtensions) {
                            if (pptExt.equals(Util.GetFileExtension(file.getPath())))
                                fileList.add(file);
                        }
                    }

                }
            }

        // Both lists are sorted by lower-cased full path, but mList is sorted again below by name,
        // and that later sort sets the displayed order.
        Collections.sort(dirs, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return lhs.getPath().toLowerCase().compareTo(rhs.getPath().toLowerCase());
            }
        });

        Collections.sort(fileList, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return lhs.getPath().toLowerCase().compareTo(rhs.getPath().toLowerCase());
            }
        });

        // With no filter, folders go through addItem. In PPT mode each folder's Count becomes the
        // number of its entries that pass FileExtensionFilter, which means subfolders plus
        // matching presentations.
        for (File file : dirs) {
            if (null == m_FileExtension) {
                addItem(file, R.drawable.format_dir);
            }
            else if (FileInfo.PPT_EXTENSION.equals(m_FileExtension)) {
                FileInfo fileInfo = new FileInfo(file);
                fileInfo.FileIconId = R.drawable.format_dir;

                // listFiles returns null when the folder cannot be listed, and that gives a count
                // of 0.
                if (null != file.listFiles(new FileExtensionFilter(pptExtensions))) {
                    fileInfo.Count = file.listFiles(new FileExtensionFilter(pptExtensions)).length;
                } else
                    fileInfo.Count = 0;
                mList.add(fileInfo);
            }

        }
        for (File file : fileList) {
            // The icon is chosen from the file's extension, and it also decides later whether a
            // thumbnail is loaded.
            addItem(file, Util.GetFileExtensionIcon(Util.GetFileExtension(file.getPath())));
        }

        // Folders sort before files; within each group names compare ignoring case. For example
        // [b.txt, A, a.doc, c] becomes [A, c, a.doc, b.txt].
        Collections.sort(mList, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo lhs, FileInfo rhs) {
                if (lhs.isDir == rhs.isDir) {
                    return lhs.fileName.compareToIgnoreCase(rhs.fileName);
                } else if (lhs.isDir)
                    return -1;
                return 1;
            }
        });

        // Navigation rows are inserted after sorting so they stay on top: a root row at index 0
        // and, two or more levels below ROOT, a parent row at index 1. For ROOT/a only the root
        // row appears; for ROOT/a/b the second row points at ROOT/a.
        if (!currentPath.equals(ROOT)) {
            FileInfo topFile = new FileInfo(new File(ROOT));
            topFile.FileIconId = R.drawable.btn_file_back;
            // Forced so a tap on this row always takes the folder branch of the click handler.
            topFile.isDir = true;
            mList.add(0, topFile);

            if (!f.getParent().equals(ROOT)) {
                topFile = new FileInfo(new File(f.getParent()));
                topFile.FileIconId = R.drawable.btn_file_back;
                topFile.isDir = true;
                mList.add(1, topFile);
            }
        }

        CommonTableAdapter<FileInfo> adapter = new CommonTableAdapter<FileInfo>(mList,
                new CommonTableAdapter.IGetView<FileInfo>() {

                    // Inflates control_file only when no recycled view is given and caches its
                    // children in a ViewHolder. Every visibility, listener and text is then set
                    // again for this entry, because the view may have shown another one.
                    @Override
                    public View getView(final FileInfo obj, CellPosition pos, View view) {
                        final ViewHolder h;
                        if (view == null) {
                            view = m_Inflater.inflate(R.layout.control_file, null, false);
                            h = new ViewHolder();
                            h.fileOpen = view.findViewById(R.id.button_control_file_open);
                            h.fileOpen.setVisibility(View.GONE);
                            h.checkbox = (CheckBox) view.findViewById(R.id.checkbox_file_choice);
                            h.fileSizeView = (TextView) view
                                    .findViewById(R.id.textView_control_file_size);
                            h.sender = (TextView) view
                                    .findViewById(R.id.textView_control_file_sender);
                            h.typeImageView = (RoundedImageView) view
                                    .findViewById(R.id.imageView_control_file_image_type);
                            // Looked up by the same id as typeImageView, so both fields refer to
                            // one view: one handles the preview tap, the other shows the picture.
                            h.imageView = (ImageView) view
                                    .findViewById(R.id.imageView_control_file_image_type);
                            h.textView = (TextView) view.findViewById(R.id.textView_control_file_name);
                            h.timeView = (TextView) view.findViewById(R.id.textView_control_file_time);
                            h.textViewControlDir = (TextView) view.findViewById(R.id.textView_control_dir);

                            view.setTag(h);
                        } else {
                            h = (ViewHolder) view.getTag();
                        }

                        // The check state comes from m_SelectedFiles, not from whatever the
                        // recycled checkbox last showed.
                        h.checkbox.setChecked(m_SelectedFiles.contains(obj.filePath));

                        h.sender.setVisibility(View.GONE);
                        // Only files in select mode get a checkbox, a size and a preview tap on
                        // the icon. Other rows drop the icon listener so a recycled row does not
                        // keep a previous file's preview.
                        if (!obj.isDir && m_IsSelectMode) {

                            h.textViewControlDir.setVisibility(View.VISIBLE);
                            h.checkbox.setVisibility(View.VISIBLE);
                            h.fileSizeView.setVisibility(View.VISIBLE);
                            h.fileSizeView.setText(Util.GetSizeString(obj.fileSize));

                            if (m_IsSelectMode) {
                                // In select mode tapping the icon previews the file instead of
                                // toggling it. The type is Picture when the extension is one of
                                // the picture extensions.
                                h.typeImageView.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        String filepath = obj.filePath;
                                        String fileSuffix = Util.GetFileExtension(obj.filePath);
                                        MediaType type = MediaType.File;
                                        String[] arr = Util.getContext().getResources()
                                                .getStringArray(R.array.file_picture_extensions);
                                        if (Arrays.asList(arr).contains(fileSuffix)) {
                                            type = MediaType.Picture;
                                        }
                                        Util.ViewFile(filepath, obj.fileName, type,
                                                Util.GetFileExtension(filepath));
                                    }
                                });
                            }

                        } else {
                            h.checkbox.setVisibility(View.GONE);
                            h.textViewControlDir.setVisibility(View.GONE);
                            h.typeImageView.setOnClickListener(null);
                            h.typeImageView.setClickable(false);
                        }

                        // A new listener per bind captures this row's obj and holder, so a
                        // recycled view always acts on the entry it currently shows.
                        view.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {

                                if (obj.isDir) {
                                    if (obj.canRead) {
                                        // Saves this row's index under the directory being left;
                                        // getDir reads it when the user comes back up to that
                                        // directory.
                                        lastPositions.put(currentPath, mList.indexOf(obj));
                                        getDir(obj.filePath);
                                    } else {
                                        // An unreadable folder is not opened; a dialog names it
                                        // and its OK button only closes it.
                                        new AlertDialog.Builder(Util.getContext())
                                                .setIcon(R.drawable.icon)
                                                .setTitle(
                                                        "[" + obj.fileName + "] " + Util.getContext().getText(R.string.cant_read_folder)) //$NON-NLS-1$ //$NON-NLS-2$
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                }).show();
                                    }
                                } else if (m_IsSelectMode) {
                                    // Sizes are compared in whole units of 1024×1024 bytes after
                                    // integer division, so a file of 6,186,598 bytes counts as 5
                                    // and passes a limit of 5. A limit of 0 means no limit.
                                    boolean checked = !h.checkbox.isChecked();
                                    long fileSize = obj.fileSize / 1024 / 1024;
                                    long maxSize = Util.getMaxSendFileSize();
                                    // An oversize file is never left ticked: the alert shows the
                                    // limit, and checked is forced to false even if the file was
                                    // ticked before.
                                    if (maxSize != 0 && fileSize > maxSize) {
                                        Util.Alert(String.format(getContext().getString(R.string.ecm_send_file_over_max_size), maxSize), "");
                                        checked = false;
                                    }
                                    h.checkbox.setChecked(checked);
                                    if (checked) {
                                        // Unticks every other remembered checkbox and empties both
                                        // collections before recording this one, so only
                                        // obj.filePath remains selected.
                                        if (m_isSingleSelection) {
                                            for (CheckBox checkbox : m_SelectedCheckbox.values()) {
                                                if (checkbox != h.checkbox)
                                                    checkbox.setChecked(false);
                                            }
                                            m_SelectedCheckbox.clear();
                                            m_SelectedFiles.clear();
                                            m_SelectedCheckbox.put(obj.filePath, h.checkbox);
                                        }
                                        m_SelectedFiles.add(obj.filePath);
                                    } else {
                                        // In single mode the remembered checkbox for this path is
                                        // unticked as well; its map entry is removed on the next
                                        // pick.
                                        if (m_isSingleSelection) {
                                            CheckBox checkbox = m_SelectedCheckbox.get(obj.filePath);
                                            if (null != checkbox) {
                                                checkbox.setChecked(false);
                                            }
                                        }
                                        m_SelectedFiles.remove(obj.filePath);
                                    }
                                    // The handler is told of the change only after the selection
                                    // set and obj.Selected agree with the checkbox.
                                    obj.Selected = checked;
                                    if (m_Callback != null)
                                        m_Callback.SelectionChange(obj, checked);
                                } else {
                                    // Outside select mode a tap on a file opens it as a plain
                                    // File, with its type taken from the file name's extension.
                                    Util.ViewFile(obj.filePath, obj.fileName, MediaType.File,
                                            Util.GetFileExtension(obj.fileName));
                                }
                            }
                        });

                        // 显示图片预览
                        h.thumbPath = obj.filePath;
                        // Picture and video rows ask FileUtility.ExtractThumb for an 80 dp square
                        // thumbnail. The callback posts through Util.runOnUiThread and returns
                        // early if thumbPath has moved on to another file, so a recycled row never
                        // shows a stale image.
                        if (obj.FileIconId == R.drawable.mfile_file_jpg || obj.FileIconId == R.drawable.mfile_file_video) {
                            final ViewHolder finalHolder = h;
                            FileUtility.ExtractThumb(obj.filePath, obj.FileIconId == R.drawable.mfile_file_video, Util.getDipPx(80), Util.getDipPx(80), new FileUtility.IBitmapCallback() {
                                @Override
                                public void getBitmap(final Bitmap thumNail) {
                                    Util.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!obj.filePath.equals(finalHolder.thumbPath))
                                                return;
                                            finalHolder.imageView.setBackground(null);
                                            // A null thumbnail falls back to the picture icon as a
                                            // background, also for video rows.
                                            if (null != thumNail)
                                                finalHolder.imageView
                                                        .setImageBitmap(thumNail);
                                            else
                                                finalHolder.imageView.setBackground(Util
                                                        .getContext().getResources()
                                                        .getDrawable(R.drawable.mfile_file_jpg));
                                        }
                                    });
                                }
                            });
                        } else
                            h.imageView.setImageResource(obj.FileIconId);

                        // 设置显示基本信息（文件名称、修改时间等）
                        if (obj.FileIconId == R.drawable.btn_file_back) {
                            // Navigation rows show a label instead of a name: the row for ROOT
                            // reads as the SD card root, the other as going up one level, and the
                            // date is hidden.
                            h.textViewControlDir.setVisibility(View.VISIBLE);
                            if (!obj.filePath.equals(ROOT)) {
                                h.textViewControlDir.setText("返回上一级");
                                h.textView.setText("");

                            } else {
                                h.textViewControlDir.setText("SD卡根目录");
                                h.textView.setText("");
                            }
                            h.timeView.setVisibility(View.GONE);
                        } else {
                            h.textViewControlDir.setVisibility(View.GONE);
                            if (obj.isDir) {
                                // For folders Count is the FileInfo entry count, hidden entries
                                // included, or in PPT mode the filtered count set in getDirImpl.
                                h.fileSizeView.setText(String.format("文件/文件夹:%d", obj.Count));
                            } else {
                                h.fileSizeView.setVisibility(View.VISIBLE);
                                h.fileSizeView.setText(Util.GetSizeString(obj.fileSize));
                            }
                            h.textView.setText(obj.fileName);
                            h.timeView.setText(Util.ShowDate(new Date(obj.ModifiedDate)));
                            h.timeView.setVisibility(View.VISIBLE);
                        }

                        view.setBackgroundResource(R.drawable.layout_listitem);
                        return view;

                    }
                });

        // A new adapter is built on every directory change and replaces the previous one on the
        // list.
        adapter.setIsBackground(false);

        adapter.notifyDataSetChanged();

        getListView().setAdapter(adapter);

    }

    /**
     * isDir is forced true only for the folder icon; otherwise it keeps the value FileInfo read
     * from the file.
     */
    private void addItem(File f, int iconId) {
        FileInfo fileInfo = new FileInfo(f);
        fileInfo.FileIconId = iconId;

        if (iconId == R.drawable.format_dir) {
            fileInfo.isDir = true;
        }
        mList.add(fileInfo);
    }

    /**
     * Receives each tick or untick made in select mode; null turns the notifications off.
     */
    public void SetCallback(FileManageView.FileSelectionHandler Callback) {
        m_Callback = Callback;
    }

}
