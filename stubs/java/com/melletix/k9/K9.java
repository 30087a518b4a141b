// Stand-in for the K-9 Mail client part that the app builds on (com.melletix.k9.K9, the
// application base class; not served).
package com.melletix.k9;

import android.app.Application;

public class K9 extends Application {
}
