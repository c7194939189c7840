/*
 * Checks permissions on the current application and asks through RequestActivity. RequestActivity
 * reports all-granted or denied to the one listener kept from the latest request.
 */
package com.chinaums.common.utils.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Arrays;

/** Stand-in for the permission helper library: asks the system through its own RequestActivity. */
public class UMSPermissionUtil {

    private static PermissionListener listener;

    public static boolean hasPermission(String... permissions) {
        return Arrays.stream(permissions).allMatch(p -> application().checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED);
    }

    public static void requestPermission(PermissionListener permissionListener, String... permissions) {
        listener = permissionListener;
        Context context = application();
        context.startActivity(new Intent(context, RequestActivity.class).putExtra("permissions", permissions)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class RequestActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestPermissions(getIntent().getStringArrayExtra("permissions"), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                listener.permissionGranted(permissions);
            } else {
                listener.permissionDenied(permissions);
            }
            finish();
        }
    }
}
