// Stand-in for the mail client's com.melletix.k9.activity.K9Activity (not served): the base of
// its screens.
package com.melletix.k9.activity;

import android.app.Activity;

public class K9Activity extends Activity {
}
