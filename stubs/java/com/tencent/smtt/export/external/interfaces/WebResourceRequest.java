// Stand-in for Tencent X5's resource request, as reported with a load error.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface WebResourceRequest {
    Uri getUrl();
}
