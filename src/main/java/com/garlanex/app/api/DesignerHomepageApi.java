/*
 * Wraps the designer homepage endpoints: one designer's detail, their paged sub-designer and
 * template lists, moving a homepage onto or off the private list, and the logged-in user's
 * favourite count. Every request goes through the OkHttpUtil singleton with a Gson TypeToken for
 * the BaseDataModel envelope, and each response ends in one LoadCallback call: onError with the
 * server message and code, or onSuccess with the data. The two list methods keep the last page
 * that loaded in instance fields, so relative paging only works when the same instance is reused.
 * The toggle and count methods are static and keep no state.
 */
package com.garlanex.app.api;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.callback.LoadCallback;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.model.designer.DesignerInfoModel;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.model.login.UserDetailModel;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.OkHttpUtil;

import okhttp3.Call;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class DesignerHomepageApi {
    public static final String ADD_PRI_LIST_PATH = "app/v4/designer/add_homepage_pri_list/";
    public static final String DEL_PRI_LIST_PATH = "app/v4/designer/del_homepage_pri_list/";
    public static final String FAVOURITE_NUM_PATH = "app/v4/user/user_favourite_num";

    //设计师主页详情
    private static final String DESIGNER_DETAIL_PATH = "api/v4/designer/homepage_detail/";
    //设计师主页下层设计师,
    private static final String SUB_LIST_URL_FORMAT = "%s/api/v4/designer/homepage_sub_list/%s?page=%s";
    //设计师主页模板,
    private static final String TEMPLATE_LIST_URL_FORMAT = "%s/api/v4/designer/homepage_detail_template_list/%s?page=%s";
    /**
     * Page number of the last sub-list response that passed every check. It changes only on
     * success and is the base that getSubList adds to when it receives a negative offset.
     */
    private int subListOffset = 0;
    /**
     * Same role as subListOffset, for getTemplateList.
     */
    private int templateListOffset = 0;

    /**
     * 设计师主页详情
     *
     * @param id
     * @param callback
     * @return
     */
    public Call getDesignerDetail(String id, final LoadCallback<DesignerInfoModel> callback) {
        // The anonymous TypeToken subclass keeps the generic type at runtime, so the JSON is
        // parsed into BaseDataModel<DesignerInfoModel> rather than a raw map.
        Type type = new TypeToken<BaseDataModel<DesignerInfoModel>>() {
        }.getType();

        String url = ApiUrls.baseUrl + DESIGNER_DETAIL_PATH + id;

        return OkHttpUtil.getInstance().getJson(type, url, new DataCallback<DesignerInfoModel>() {

            @Override
            public void onLoadSuccess(BaseDataModel<DesignerInfoModel> mDs) {
                //为空，判定请求错误
                if (mDs == null) {
                    // A null envelope and a 200 envelope without data both report an empty message
                    // with code 0, so callers cannot tell them apart by code.
                    callback.onError("", 0);
                } else if (mDs.getmCode() != 200) {
                    // Any code other than 200 forwards the server's own message and code.
                    callback.onError(mDs.getmMessage(), mDs.getmCode());
                } else if (mDs.getData() == null) {
                    callback.onError("", 0);
                } else {
                    // The first onSuccess argument is always 0 here; only the list methods pass a
                    // page number.
                    callback.onSuccess(0, mDs.getData());
                }
            }
        });
    }

    /**
     * 设计师主页下层设计师列表
     *
     * @param id
     * @param callback
     * @return
     */
    public Call getSubList(String id, int offset, final LoadCallback<List<DesignerInfoModel>> callback) {
        Type type = new TypeToken<BaseDataModel<List<DesignerInfoModel>>>() {
        }.getType();

        //负数表示相对于当前页的偏移
        if (offset < 0) {
            // Subtracting a negative offset adds its size: with subListOffset 2, an offset of -1
            // requests page 3, so -1 means the next page. Zero or positive offsets are used as
            // absolute page numbers.
            offset = subListOffset - offset;
        }
        // Copied into a final local so the callback can record the requested page. The field is
        // not touched until this response succeeds, so a failed request leaves the base page as it
        // was.
        final int tempOffset = offset;
        String url = String.format(SUB_LIST_URL_FORMAT, ApiUrls.baseUrl, id, offset);

        return OkHttpUtil.getInstance().getJson(type, url, new DataCallback<List<DesignerInfoModel>>() {

            @Override
            public void onLoadSuccess(BaseDataModel<List<DesignerInfoModel>> mDs) {
                //为空，判定请求错误
                if (mDs == null) {
                    callback.onError("", 0);
                } else if (mDs.getmCode() != 200) {
                    callback.onError(mDs.getmMessage(), mDs.getmCode());
                } else if (mDs.getData() == null) {
                    callback.onError("", 0);
                } else {
                    //更新page
                    subListOffset = tempOffset;

                    // The page reported to the caller is the one just stored, i.e. the page this
                    // response belongs to.
                    callback.onSuccess(subListOffset, mDs.getData());
                }
            }
        });
    }

    /**
     * 设计师主页模板列表
     *
     * @param id
     * @param callback
     * @return
     */
    public Call getTemplateList(String id, int offset, final LoadCallback<List<TemplateModel>> callback) {
        Type type = new TypeToken<BaseDataModel<List<TemplateModel>>>() {
        }.getType();

        //负数表示相对于当前页的偏移
        if (offset < 0) {
            // Same relative rule as getSubList: with templateListOffset 0, an offset of -1
            // requests page 1.
            offset = templateListOffset - offset;
        }
        final int tempOffset = offset;
        String url = String.format(TEMPLATE_LIST_URL_FORMAT, ApiUrls.baseUrl, id, offset);
        return OkHttpUtil.getInstance().getJson(type, url, new DataCallback<List<TemplateModel>>() {

            @Override
            public void onLoadSuccess(BaseDataModel<List<TemplateModel>> mDs) {
                //为空，判定请求错误
                if (mDs == null) {
                    callback.onError("", 0);
                } else if (mDs.getmCode() != 200) {
                    callback.onError(mDs.getmMessage(), mDs.getmCode());
                } else {
                    List<TemplateModel> modelList = mDs.getData();
                    if (modelList == null) {
                        callback.onError("", 0);
                    } else {
                        for (TemplateModel model : modelList) {
                            // A realPrice that parses to zero is replaced by the price field when
                            // that is non-zero. For example, realPrice "0" with a non-zero price
                            // becomes that price as a string. An empty realPrice is left as it is.
                            if (!TextUtils.isEmpty(model.getRealPrice())&&Double.parseDouble(model.getRealPrice())==0&&model.getPrice()!=0){
                                model.setRealPrice(""+model.getPrice());
                            }
                            // Each template also has its sales display cleared and its id set to
                            // its template id. The list is changed in place before it reaches the
                            // caller.
                            model.setShowSales(null);
                            model.setId(model.getTemplateId());
                        }
                        //更新page
                        templateListOffset = tempOffset;
                        // As in getSubList, the stored page and the reported page are the page of
                        // this response.
                        callback.onSuccess(templateListOffset, modelList);
                    }
                }
            }
        });
    }

    /**
     * 设为/取消待公开
     *
     * @param id
     * @param del
     * @param callback
     */
    public static Call setHomepagePrivate(String id, boolean del, final LoadCallback<Boolean> callback) {
        Type type = new TypeToken<BaseDataModel<Boolean>>() {
        }.getType();

        // Both endpoints get a null body; the path alone carries the designer id.
        Map<String, String> body = null;

        DataCallback<Boolean> listener = new DataCallback<Boolean>() {

            @Override
            public void onLoadSuccess(BaseDataModel<Boolean> mDs) {
                if (mDs == null) {
                    // A null envelope reports a null message here, not the empty string used by
                    // the detail and list methods.
                    callback.onError(null, 0);
                } else if (mDs.getmCode() != 200) {
                    callback.onError(mDs.getmMessage(), mDs.getmCode());
                } else {
                    // A 200 response is passed on even when its data is null, so callers may
                    // receive a null Boolean.
                    callback.onSuccess(0, mDs.getData());
                }
            }
        };

        // del true sends a signed PUT to the delete path, and false a signed POST to the add path.
        // Both use the same listener.
        return del ? OkHttpUtil.getInstance().putSignedJson(
                type, ApiUrls.baseUrl + DEL_PRI_LIST_PATH + id, body, listener) :

                OkHttpUtil.getInstance().postSignedJson(
                type, ApiUrls.baseUrl + ADD_PRI_LIST_PATH + id, body, listener);
    }

    /**
     * Fixed at 20; no request built in this class sends it.
     */
    public int getPageSize() {
        return 20;
    }


    public static Call getFavouriteCount(final LoadCallback<Integer> callback) {
        // When no user is logged in, no request is made, null is returned and the callback is
        // never called, so callers must handle a null Call.
        if (!UserSession.isLoggedIn()) {
            return null;
        }
        Type type = new TypeToken<BaseDataModel<FavouriteCount>>() {
        }.getType();

        String url = ApiUrls.baseUrl + FAVOURITE_NUM_PATH;

        return OkHttpUtil.getInstance().getJson(type, url, new DataCallback<FavouriteCount>() {

            @Override
            public void onLoadSuccess(BaseDataModel<FavouriteCount> mDs) {
                //为空，判定请求错误
                if (mDs == null) {
                    callback.onError(null, 0);
                } else {
                    // A non-200 code and a 200 without data both go to onError with the server's
                    // message and code.
                    if (mDs.getmCode() != 200 || mDs.getData() == null) {
                        callback.onError(mDs.getmMessage(), mDs.getmCode());
                    } else {
                        Integer count = mDs.getData().getCount();
                        //更新数量
                        UserDetailModel model = UserSession.getInstance().getUserDetail();
                        if (model != null) {
                            model.setFollowDesignerCount(count);
                        }
                        callback.onSuccess(0, count);
                    }

                }
            }
        });
    }

    /**
     * Gson target for the count endpoint's data object. A missing count field leaves the int at 0.
     */
    public static class FavouriteCount {
        private int count;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
