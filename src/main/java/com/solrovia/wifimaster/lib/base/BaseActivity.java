package com.solrovia.wifimaster.lib.base;

import android.app.Activity;

/**
 * Base class of the library's activities.
 */
public class BaseActivity extends Activity {
}
