/*
 * Starts an activity by class and places an optional Bundle under the extra "bundle", which
 * receivers such as AuditWebViewActivity read back with getBundleExtra.
 */
package com.dorsaza.eproject.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class UIHelp {

    public static void startActivity(Context context, Class<?> cls) {
        startActivity(context, cls, null);
    }

    public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtra("bundle", bundle);
        }
        context.startActivity(intent);
    }
}
