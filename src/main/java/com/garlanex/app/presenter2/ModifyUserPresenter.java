/*
 * modifyUser builds the parameters: province and city for the city title, and one field name from
 * fieldOf for any other title. It PUTs them as signed JSON to the user URL ending in the session
 * uid. When the callback brings a model, saveLocal copies the same values into UserSession by the
 * same title mapping, and the view gets the server code. When the model is null, a toast shows and
 * the view gets -1. fieldOf and saveLocal must map each title the same way, or the session would
 * read a key that was never sent.
 */
package com.garlanex.app.presenter2;

import com.garlanex.app.R;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.toast.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Changes one profile field. The field is picked by the string resource id of its title, the
 * change is sent to the user's record on the server, then kept in UserSession and the view is
 * refreshed.
 */
public class ModifyUserPresenter {

    private IndustryView view;

    public ModifyUserPresenter(IndustryView view) {
        this.view = view;
    }

    /**
     * The city comes as "province-city" (or a province alone), every other field as its text.
     */
    public void modifyUser(final int titleRes, final String value) {
        Map<String, String> params = new HashMap<>();
        if (titleRes == R.string.maka_city) {
            // Only the first two pieces of the split are used. "Zhejiang-Hangzhou" gives province
            // Zhejiang and city Hangzhou, and "A-B-C" gives A and B, dropping C.
            if (value.contains("-")) {
                params.put("province", value.split("-")[0].trim());
                params.put("city", value.split("-")[1].trim());
            } else {
                // With no dash the whole value is the province and the city is sent as an empty
                // string, which saveLocal then stores too.
                params.put("province", value);
                params.put("city", "");
            }
        } else {
            params.put(fieldOf(titleRes), value);
        }
        // saveLocal reads this copy rather than params, which is handed to the request call.
        final Map<String, String> sent = new HashMap<>(params);
        OkHttpUtil.getInstance().putSignedJson(BaseDataModel.class, ApiUrls.userUrl + UserSession.getInstance().getUid(), params, new DataCallback() {
            @Override
            public void onLoadSuccess(BaseDataModel model) {
                if (model != null && UserSession.getInstance() != null) {
                    saveLocal(titleRes, sent);
                    if (view != null) {
                        view.refresh(model.getmCode());
                    }
                } else {
                    ToastUtil.showToast(R.string.maka_modify_fail);
                    if (view != null) {
                        view.refresh(-1);
                    }
                }
            }
        });
    }

    /**
     * Any title not listed here falls back to username. saveLocal has the same fallback, so the
     * key sent and the key saved stay matched.
     */
    private static String fieldOf(int titleRes) {
        if (titleRes == R.string.maka_nick_name) {
            return "nickname";
        } else if (titleRes == R.string.maka_company) {
            return "company";
        } else if (titleRes == R.string.maka_name) {
            return "truename";
        } else if (titleRes == R.string.maka_mobile) {
            return "mobile";
        } else if (titleRes == R.string.maka_industry) {
            return "industry";
        }
        return "username";
    }

    private static void saveLocal(int titleRes, Map<String, String> sent) {
        UserSession session = UserSession.getInstance();
        if (titleRes == R.string.maka_city) {
            session.setProvinceAndCity(sent.get("province"), sent.get("city"));
        } else if (titleRes == R.string.maka_nick_name) {
            session.setNickname(sent.get("nickname"));
        } else if (titleRes == R.string.maka_company) {
            session.setCompany(sent.get("company"));
        } else if (titleRes == R.string.maka_name) {
            session.setTrueName(sent.get("truename"));
        } else if (titleRes == R.string.maka_mobile) {
            session.setMobile(sent.get("mobile"));
        } else if (titleRes == R.string.maka_industry) {
            session.setIndustry(sent.get("industry"));
        } else {
            session.setUserName(sent.get("username"));
        }
    }
}
