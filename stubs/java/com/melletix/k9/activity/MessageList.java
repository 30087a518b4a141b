// Stand-in for the mail client's com.melletix.k9.activity.MessageList (not served): the default
// account's inbox, each mail by its subject and sender, newest first, read through the account's
// RemoteStore (Jakarta Mail) off the main thread.
package com.melletix.k9.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.melletix.k9.Account;
import com.melletix.k9.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageList extends K9Activity {
    private final List<Map<String, String>> rows = new ArrayList<>();
    private SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[] {"subject", "from"}, new int[] {android.R.id.text1, android.R.id.text2});
        list.setAdapter(adapter);
        setContentView(list);
        Account account = Preferences.getPreferences(this).getDefaultAccount();
        if (account == null) {
            Toast.makeText(this, "No mail account", Toast.LENGTH_LONG).show();
            return;
        }
        new Thread(() -> {
            List<Map<String, String>> read = new ArrayList<>();
            String error = null;
            try {
                for (String[] m : account.getRemoteStore().listInbox()) {
                    Map<String, String> row = new HashMap<>();
                    row.put("from", m[0]);
                    row.put("subject", m[1]);
                    read.add(row);
                }
            } catch (Exception e) {
                error = e.getMessage() == null ? e.toString() : e.getMessage();
            }
            final String result = error;
            runOnUiThread(() -> {
                if (result != null) {
                    Toast.makeText(this, result, Toast.LENGTH_LONG).show();
                }
                rows.addAll(read);
                adapter.notifyDataSetChanged();
            });
        }).start();
    }
}
