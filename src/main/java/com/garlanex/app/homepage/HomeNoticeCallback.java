/*
 * Single-method callback that delivers a loaded HomeNotice to its listener.
 */
package com.garlanex.app.homepage;

import com.garlanex.app.model.homepage.HomeNotice;

public interface HomeNoticeCallback {
    public void onGetNoticeSuccess(HomeNotice receiveModel);
}
