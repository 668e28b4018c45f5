// Stand-in for a permissions helper's callback: told once, granted or denied.
package com.permission.helper;

public interface PermissionCallback {
    void onGranted();

    void onDenied(String permission);
}
