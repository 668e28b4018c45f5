// Stand-in for UMeng update's check listener (status 0: a newer version, 1: none, 3: timed out).
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
