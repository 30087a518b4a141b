// Stand-in for the K-9 Mail client part that the app builds on (com.melletix.k9.K9, the
// application base class; not served). It only keeps the application for the other stand-ins.
package com.melletix.k9;

import android.app.Application;

public class K9 extends Application {
    public static Application app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }
}
