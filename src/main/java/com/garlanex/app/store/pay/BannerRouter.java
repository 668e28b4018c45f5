/*
 * Opens the screen a store banner points to, chosen by the banner's type string, and records a
 * click statistic with the banner's position.
 */
package com.garlanex.app.store.pay;

import android.app.Activity;
import android.content.Context;

import com.garlanex.app.store.model.BannerModel;
import com.garlanex.app.store.ui.activity.StoreStyleActivity;
import com.garlanex.app.store.ui.activity.StoreTemplatesActivity;
import com.garlanex.app.ui.homepage.WebViewActivity;
import com.garlanex.app.util.StatUtil;

import java.util.HashMap;
import java.util.Map;

public class BannerRouter {

    public static void open(Context context, BannerModel bean, String id, int position, boolean isFree) {
        // The first two cases open the same template list and differ only in the final label
        // argument, with isFree passed as 1 or 0. An unknown type opens nothing but still records
        // the click. A null type throws, because a switch on a String calls hashCode. Every case
        // except link casts context to Activity.
        switch (bean.getType()) {
            case "maka":
                StoreTemplatesActivity.start(
                        (Activity) context, bean.getTemplate_set_id(), id, "",
                        bean.getTitle(), isFree ? 1 : 0, false, "H5");
                break;
            case "poster":
                StoreTemplatesActivity.start(
                        (Activity) context, bean.getTemplate_set_id(), id, "",
                        bean.getTitle(), isFree ? 1 : 0, false, "海报");
                break;
            case "link":
                WebViewActivity.open(context, bean.getUrl(), bean.getTitle());
                break;
            case "category":
                StoreStyleActivity.start(
                        (Activity) context, id, isFree ? 1 : 0);
                break;
        }
        // Positions of 0 or below are not recorded; position 3, for example, is logged as the
        // string "3".
        if (position > 0) {
            Map<String, String> map = new HashMap<>();
            map.put("点击位置", position + "");
            StatUtil.recordClickWithParams("NEW_STORE_BANNER_CLICK", map);
        }
    }
}
