/*
 * Shows a short Toast with the given text in the given context.
 */
package com.dorsaza.eproject.utils;

import android.content.Context;
import android.widget.Toast;

public class MsgUtil {

    public static void showCustom(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
