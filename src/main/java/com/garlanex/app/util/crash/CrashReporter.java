/*
 * Configures crash reporting through CrashReport using the application-wide context, limits
 * uploads to one process, and lets callers attach a user id to later reports.
 */
package com.garlanex.app.util.crash;

import android.content.Context;

import com.garlanex.app.util.system.AppContext;
import com.garlanex.app.util.system.KeyboardUtil;
import com.tencent.bugly.crashreport.CrashReport;

public class CrashReporter {

    private static final String  appId = "YOUR_BUGLY_APP_ID";

    public static void init() {
        Context context = AppContext.getContext().getApplicationContext();
        String packageName = context.getPackageName();
        String processName = KeyboardUtil.getProcessName(android.os.Process.myPid());

        // 只在主进程上报
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // A null process name still uploads; a process named like "<package>:worker" compares
        // unequal to the package name and does not.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));

        CrashReport.initCrashReport(context, appId, false, strategy);
    }

    public static void setUserId(String userId) {
        CrashReport.setUserId(userId);
    }

}
