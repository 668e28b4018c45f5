// Stand-in for a permissions manager: passes Android's answers to the requests waiting in the Grant stand-in.
package com.permission.manager;

import com.anthonycr.grant.PermissionsManager;

public class PermissionManager {
    private static final PermissionManager INSTANCE = new PermissionManager();

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    public void notifyPermissionsResult(String[] permissions, int[] grantResults) {
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    public void handleResult(String[] permissions, int[] grantResults) {
        notifyPermissionsResult(permissions, grantResults);
    }
}
