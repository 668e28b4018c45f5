/*
 * Starts and ends Umeng page tracking for a fixed page name, only when the launching intent says
 * the screen came from a banner.
 */
package com.garlanex.app.util.activity;

import com.umeng.analytics.MobclickAgent;

public class BannerPageActivity extends MakaCommonActivity{

    public static final String FROM_BANNER = "from_banner";

    @Override
    protected void onResume() {
        super.onResume();
        if (isFromBanner()) {
            MobclickAgent.onPageStart("Page_FromBanner");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFromBanner()) {
            MobclickAgent.onPageEnd("Page_FromBanner");
        }
    }

    private boolean isFromBanner() {
        // A missing extra reads as false, so intents without the flag are never tracked.
        return getIntent().getBooleanExtra(FROM_BANNER, false);
    }
}
