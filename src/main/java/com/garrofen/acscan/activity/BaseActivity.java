package com.garrofen.acscan.activity;

import android.app.Activity;

/**
 * The base of the app's own screens that have no title bar of their own.
 */
public class BaseActivity extends Activity {
}
