package com.chinaums.common.utils.permission;

/** Stand-in for the permission helper library's listener. */
public interface PermissionListener {

    void permissionGranted(String[] permissions);

    void permissionDenied(String[] permissions);
}
