/*
 * Debug logging under the single tag "eproject".
 */
package com.dorsaza.eproject.utils;

import android.util.Log;

public class MLog {

    private static final String TAG = "eproject";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
