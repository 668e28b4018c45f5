// Stand-in for the Grant permissions library: asks Android for what is missing and tells each waiting action the answer.
package com.anthonycr.grant;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PermissionsManager {
    /**
     * Request code of the system permission requests made here.
     */
    public static final int REQUEST_CODE = 1;

    private static final PermissionsManager INSTANCE = new PermissionsManager();

    private final List<Pending> mPending = new ArrayList<>();

    private static class Pending {
        final PermissionsResultAction action;
        final Set<String> waiting;

        Pending(PermissionsResultAction action, List<String> waiting) {
            this.action = action;
            this.waiting = new HashSet<>(waiting);
        }
    }

    public static PermissionsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Grants at once when every permission is held; otherwise asks Android for the missing ones
     * and waits for {@link #notifyPermissionsChange}.
     */
    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
                                                                    PermissionsResultAction action) {
        List<String> missing = missing(activity, permissions);
        if (missing.isEmpty()) {
            grant(action);
            return;
        }
        mPending.add(new Pending(action, missing));
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * As for an activity; the answer reaches the fragment's onRequestPermissionsResult.
     */
    public synchronized void requestPermissionsIfNecessaryForResult(Fragment fragment, String[] permissions,
                                                                    PermissionsResultAction action) {
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        List<String> missing = missing(context, permissions);
        if (missing.isEmpty()) {
            grant(action);
            return;
        }
        mPending.add(new Pending(action, missing));
        fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * Android's answer: a waiting action hears onDenied for its first refused permission, or
     * onGranted once all of its permissions are granted.
     */
    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        if (permissions == null || results == null) {
            return;
        }
        int count = Math.min(permissions.length, results.length);
        Iterator<Pending> iterator = mPending.iterator();
        List<Runnable> answers = new ArrayList<>();
        while (iterator.hasNext()) {
            final Pending pending = iterator.next();
            String denied = null;
            for (int i = 0; i < count; i++) {
                if (!pending.waiting.contains(permissions[i])) {
                    continue;
                }
                if (results[i] == PackageManager.PERMISSION_GRANTED) {
                    pending.waiting.remove(permissions[i]);
                } else {
                    denied = permissions[i];
                    break;
                }
            }
            if (denied != null) {
                iterator.remove();
                final String permission = denied;
                answers.add(new Runnable() {
                    @Override
                    public void run() {
                        pending.action.onDenied(permission);
                    }
                });
            } else if (pending.waiting.isEmpty()) {
                iterator.remove();
                answers.add(new Runnable() {
                    @Override
                    public void run() {
                        grant(pending.action);
                    }
                });
            }
        }
        for (Runnable answer : answers) {
            answer.run();
        }
    }

    private static List<String> missing(Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();
        if (permissions == null) {
            return missing;
        }
        for (String permission : new HashSet<>(Arrays.asList(permissions))) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /**
     * onGranted runs at once on the calling thread, even from inside a request call, and onDenied
     * is likewise called directly; the Grant library's action instead posts both answers to the
     * main looper.
     */
    private static void grant(PermissionsResultAction action) {
        if (action != null) {
            action.onGranted();
        }
    }
}
