/*
 * Forwards the platform's permission results to EasyPermissions, which reports back through the
 * granted and denied callbacks below. Both callbacks are empty here, so subclasses override them
 * to react to requests made with RC_PERMISSIONS.
 */
package com.misaren.explorer.fragment.base;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class PermissionsFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {
    protected static final int RC_PERMISSIONS = 123;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing this as the receiver is what makes EasyPermissions call the two callbacks below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
    }

}
