// Stand-in for XXPermissions (com.hjq.permissions), which no registry serves: own code, only the members the app calls.
package com.hjq.permissions;

import java.util.List;

/** Stand-in for XXPermissions' OnPermissionCallback (com.hjq.permissions). */
public interface OnPermissionCallback {
    /** all: every permission asked for is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** never: the user chose "don't ask again" for at least one of them. */
    void onDenied(List<String> permissions, boolean never);
}
