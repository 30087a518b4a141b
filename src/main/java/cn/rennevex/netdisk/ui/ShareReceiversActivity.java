/*
 * Reads the disk root, object id and folder flag from the starting intent and looks up that
 * object's share record through NetDiskDao. receivers() turns the record into one display name per
 * receiver, and those names fill a plain ListView whose toolbar title carries their count.
 */
package cn.rennevex.netdisk.ui;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cn.rennevex.R;
import cn.rennevex.netdisk.dao.NetDiskDao;
import cn.rennevex.netdisk.model.DirShare;
import cn.rennevex.netdisk.model.FileShare;
import cn.rennevex.netdisk.model.ShareInfo;

/**
 * Everyone a file or folder of mine is shared with (extras "mRoot", "id", "isDir"), from the
 * local share table, one name a row.
 */
public class ShareReceiversActivity extends BaseActivity {
    @Override
    protected int getLayoutView() {
        return R.layout.ui_nd_share_receivers;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String root = getIntent().getStringExtra("mRoot");
        String id = getIntent().getStringExtra("id");
        boolean isDir = getIntent().getBooleanExtra("isDir", false);
        // receivers() returns an empty list rather than null when there is no record, so the title
        // then shows a count of 0.
        List<String> names = receivers(NetDiskDao.getSharesWithObjId(root, id, isDir), isDir);
        mToolbar.setTitle(String.format("全部分享成员(%d)", names.size()));
        initToolbar();
        ((ListView) findViewById(R.id.ui_nd_receivers)).setAdapter(
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    /** The receivers' names (their account when the name is unknown). */
    static List<String> receivers(ShareInfo info, boolean isDir) {
        List<String> names = new ArrayList<>();
        if (info == null)
            return names;
        // Only the list matching isDir is read: a folder uses dirShares and a file uses
        // fileShares, and the other list is ignored even if it is filled. A receiver whose
        // receiverName is null or empty shows its receiver field instead, so name "" with account
        // "u1" gives the row "u1".
        if (isDir) {
            if (info.dirShares != null)
                for (DirShare s : info.dirShares)
                    names.add(s.receiverName != null && s.receiverName.length() > 0 ? s.receiverName : s.receiver);
        } else if (info.fileShares != null) {
            for (FileShare s : info.fileShares)
                names.add(s.receiverName != null && s.receiverName.length() > 0 ? s.receiverName : s.receiver);
        }
        return names;
    }
}
