/*
 * Inherits all of the share callback activity's behavior and adds nothing.
 */
package com.garlanex.app.sina;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
