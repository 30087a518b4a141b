// Stand-in for the mail client's com.melletix.k9.helper.Contacts (not served): the phone's contacts
// helper; the app only takes its instance.
package com.melletix.k9.helper;

import android.content.Context;

public class Contacts {
    private static Contacts instance;

    private Contacts() {
    }

    public static synchronized Contacts getInstance(Context context) {
        if (instance == null) {
            instance = new Contacts();
        }
        return instance;
    }
}
