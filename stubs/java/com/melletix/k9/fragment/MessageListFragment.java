// Stand-in for the mail client's com.melletix.k9.fragment.MessageListFragment (not served): only
// what MessageListFragmentComparators reads. Its message-list cursors have the columns 0 id, 1 uid,
// 2 arrival date, 3 subject, 4 date, 5 sender list (addresses separated by commas).
package com.melletix.k9.fragment;

import android.database.Cursor;

public class MessageListFragment {
    public static final int SENDER_LIST_COLUMN = 5;

    /** The first sender's address, or null. */
    public static String getSenderAddressFromCursor(Cursor cursor) {
        String list = cursor.getString(SENDER_LIST_COLUMN);
        if (list == null || list.trim().isEmpty()) {
            return null;
        }
        return list.split(",")[0].trim();
    }
}
