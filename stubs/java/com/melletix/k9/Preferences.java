// Stand-in for the mail client's com.melletix.k9.Preferences (not served): the accounts, kept in
// the SharedPreferences file "k9_accounts" (see Account for the keys).
package com.melletix.k9;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Preferences {
    private static Preferences instance;
    final SharedPreferences storage;

    private Preferences(Context context) {
        storage = context.getApplicationContext().getSharedPreferences("k9_accounts", Context.MODE_PRIVATE);
    }

    public static synchronized Preferences getPreferences(Context context) {
        if (instance == null) {
            instance = new Preferences(context);
        }
        return instance;
    }

    /** The default account, or null when there is none. */
    public Account getDefaultAccount() {
        String uuid = storage.getString("defaultAccountUuid", null);
        return uuid == null ? null : Account.load(this, uuid);
    }

    /** Every saved account. */
    public java.util.List<Account> getAccounts() {
        java.util.List<Account> list = new java.util.ArrayList<>();
        for (String key : storage.getAll().keySet()) {
            if (key.endsWith(".email")) {
                list.add(Account.load(this, key.substring(0, key.length() - ".email".length())));
            }
        }
        return list;
    }

    /** The saved account with this uuid, or null. */
    public Account getAccount(String uuid) {
        return uuid == null ? null : Account.load(this, uuid);
    }

    /** A new account, not saved yet; the first account made becomes the default. */
    public Account newAccount() {
        String uuid = UUID.randomUUID().toString();
        if (storage.getString("defaultAccountUuid", null) == null) {
            storage.edit().putString("defaultAccountUuid", uuid).apply();
        }
        return new Account(uuid);
    }
}
