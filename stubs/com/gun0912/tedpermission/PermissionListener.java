/*
 * Stand-in for TedPermission's listener (gun0912.ted:tedpermission 2.x), which is not served here.
 */
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
