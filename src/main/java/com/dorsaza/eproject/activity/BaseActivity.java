/*
 * Empty Activity subclass that the app's screens extend as their common base.
 */
package com.dorsaza.eproject.activity;

import android.app.Activity;

public class BaseActivity extends Activity {
}
