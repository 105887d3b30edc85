package com.misaren.explorer.activity.base;

import android.support.annotation.NonNull;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base activity that routes runtime permission results through EasyPermissions; subclasses request
 * with RC_PERMISSIONS and override the callbacks.
 */
public class PermissionsActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    protected static final int RC_PERMISSIONS = 123;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied, and the @AfterPermissionGranted method, on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
    }
}
