// Stand-in for RxPermissions' Permission (com.github.tbruyelle:rxpermissions 0.10.x; not served by any
// registry here): the result of one runtime permission request, with the real class's public fields
// the app reads.
package com.tbruyelle.rxpermissions2;

/**
 * Has no name field, unlike RxPermissions' Permission.
 */
public class Permission {
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
