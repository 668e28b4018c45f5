/*
 * Loads the user's own projects page by page, marks which ones carry a red flag, and deletes or
 * locally saves single projects, reporting each outcome to the caller's Handler as a numeric
 * message. All list requests share one params map, so a first-page load must run before
 * loadNextPage, and values it sets carry over into later pages. The red ids come from a separate
 * request and are stored through the presenter's own Handler. Until that happens markRedProjects
 * marks every project "0".
 */
package com.garlanex.app.presenter;

import android.os.Handler;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.ui.homepage.MyProjectListFragment;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.model.BaseListDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.ListCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.network.StringCallback;
import com.garlanex.app.util.json.JsonArray;
import com.garlanex.app.util.json.JsonException;
import com.garlanex.app.util.json.JsonObject;
import com.garlanex.app.util.request.BaseListPresenter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 功能：首页我的作品逻辑处理
 */
public class MyProjectPresenter extends BaseListPresenter {

    private MakaCommonActivity activity;
    private static final String TAG = "HomeMyProjectPresenter";
    private Map<String, String> params;
    private Type listType = new TypeToken<BaseListDataModel<MyProjectModel>>() {
    }.getType();
    /**
     * Created with the presenter, so it posts to the Looper of the constructing thread; the red id
     * set is written only through it.
     */
    private Handler handler = new Handler();

    private MyProjectCache cache;
    /**
     * Null until the first red-list reply arrives; each reply replaces the whole set instead of
     * merging into it.
     */
    private Set<String> redProjectIds;

    public MyProjectPresenter(MakaCommonActivity activity) {
        super(activity);
        this.activity = activity;
        cache = new SharedPrefsMyProjectCache();
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }


    public void loadFirstPage(final MyProjectListFragment fragment, final Handler handler) {
        // Defaults are set only when no params exist, so a map given through setParams keeps its
        // own per_page; page_number goes back to 0 on every call.
        if (params == null) {
            params = new HashMap<String, String>();
            params.put("dataType", "json_url");
            params.put("per_page", "20");
        }
        params.put("page_number", "0");
        String url = OkHttpUtil.buildTimestampedUrl(ApiUrls.events2Url, params);
        // fetchRedProjects starts right after without waiting for this reply, so the two callbacks
        // may arrive in either order.
        OkHttpUtil.getInstance().getList(listType, url, new ListCallback<MyProjectModel>() {
            @Override
            public void onLoadSuccess(BaseListDataModel.Result<MyProjectModel> result) {
                // Once the fragment has lost its activity nothing is updated and no message is
                // sent.
                if (fragment != null && fragment.getActivity() != null) {
                    if (result != null && result.getData() != null && result.getData().size() > 0) {
                        fragment.setmTempleList(result.getData());
                        cache.saveProjects(result.getData());
                        fragment.setRed(result);
                    }
                    // Message 100 follows every reply while the fragment is attached, with or
                    // without data.
                    handler.sendEmptyMessage(100);
                }
            }
        });
        fetchRedProjects(handler);
    }

    public void loadFirstPageNoRed(final MyProjectListFragment fragment, final Handler handler) {
        if (params == null) {
            params = new HashMap<String, String>();
            params.put("dataType", "json_url");
            params.put("per_page", "10");

        }
        params.put("page_number", "0");
        // dontNeedRed stays in the shared map, so later loadFirstPage and loadNextPage requests
        // send it too; this variant's default page size is 10 instead of 20.
        params.put("dontNeedRed", "1");
        String url = OkHttpUtil.buildTimestampedUrl(ApiUrls.events2Url, params);
        OkHttpUtil.getInstance().getList(listType, url, new ListCallback<MyProjectModel>() {
            @Override
            public void onLoadSuccess(BaseListDataModel.Result<MyProjectModel> result) {
                if (fragment != null && fragment.getActivity() != null) {
                    List<MyProjectModel> list = null;
                    if (result != null) {
                        list = result.getData();
                        // Red flags come from the locally held id set, not the response, so they
                        // reflect the last red-list reply received.
                        markRedProjects(list);
                    }

                    // An empty list is still passed to the cache, but only a non-empty one reaches
                    // the fragment.
                    if (list != null) {
                        cache.saveProjects(list);
                    }

                    if (list != null && list.size() > 0) {
                        fragment.setmTempleList(list);

                    }
                    handler.sendEmptyMessage(101);
                }
            }
        });
        fetchRedProjects(handler);
    }

    public void markRedProjects(List<MyProjectModel> list) {
        if (list == null || list.size() == 0) return;
        // Every project gets an explicit "1" or "0", so flags from an earlier marking are
        // overwritten.
        for (int i = 0; i < list.size(); i++) {
            MyProjectModel m = list.get(i);
            if (isRedProject(m.getId())) {
                m.setRed("1");
            } else {
                m.setRed("0");
            }
        }
    }

    public List<String> getRedProjectIds() {
        // Returns a fresh copy on each call, empty before any red-list reply, so callers cannot
        // change the presenter's set.
        return redProjectIds == null ? new ArrayList<String>() : new ArrayList<String>(redProjectIds);
    }

    private boolean isRedProject(String id) {
        if (redProjectIds == null || redProjectIds.size() == 0) return false;
        return redProjectIds.contains(id);
    }

    public boolean hasRedProjects() {
        return redProjectIds != null && redProjectIds.size() > 0;
    }

    public void fetchRedProjects(final Handler handler) {
        OkHttpUtil.getInstance().getString(ApiUrls.redListUrl, new StringCallback() {
            @Override
            public void onLoadSuccess(String s) {
                Log.d(TAG, "checkRedProjects:" + s);
                // The reply must be an object whose data array holds id strings; a parse error is
                // printed and the previous ids stay in place.
                if (s != null) {
                    try {
                        JsonObject data = new JsonObject(s);
                        JsonArray array = data.getJsonArray("data");
                        if (array != null) {
                            final Set<String> set = new HashSet<String>();
                            for (int i = 0; i < array.size(); i++) {
                                set.add(array.getString(i));
                            }

                            // The ids are applied on the presenter's own handler, then the caller is notified
                            MyProjectPresenter.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setRedProjectIds(set);
                                    // Message 8 reaches the caller's handler only after the ids
                                    // are stored, so a handler reacting to it sees the new set
                                    // through markRedProjects or hasRedProjects.
                                    handler.sendEmptyMessage(8);
                                }
                            });

                        }
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    private void setRedProjectIds(Set<String> redProjectIds) {
        this.redProjectIds = redProjectIds;
    }

    public void loadNextPage(final MyProjectListFragment fragment, final Handler handler) {
        // params must be non-null here, so a first-page load or setParams has to come first; the
        // page number is raised before the request, for example "0" becomes "1", and stays raised
        // even if the reply is empty.
        if (params.get("page_number") != null) {
            params.put("dontNeedRed", "1");
            int pageNumber = Integer.parseInt(params.get("page_number"));
            params.put("page_number", (pageNumber + 1) + "");
            String url = OkHttpUtil.buildTimestampedUrl(ApiUrls.events2Url, params);
            OkHttpUtil.getInstance().getList(listType, url, new ListCallback<MyProjectModel>() {
                @Override
                public void onLoadSuccess(BaseListDataModel.Result<MyProjectModel> result) {
                    if (fragment != null && fragment.getActivity() != null) {
                        if (result != null && result.getData() != null && result.getData().size() > 0) {
                            List<MyProjectModel> list = result.getData();
                            markRedProjects(list);
                            fragment.setmTempleList(list);
                        }
                        // Message 102 follows each reply while the fragment is attached, whether
                        // or not a page came back.
                        handler.sendEmptyMessage(102);
                    }
                }
            });
        }
    }


    /**
     * 功能：删除我的作品
     *
     * @param id 删除的项目
     */
    public void deleteProject(String id, final Handler handler) {
        activity.showProgressDialog();
        OkHttpUtil.buildAuthFormBody((Map) null);
        // The id is appended to eventUrl after a slash; message 4 means the reply produced a model
        // and 5 means it did not.
        OkHttpUtil.getInstance().deleteSignedJson(BaseDataModel.class, ApiUrls.eventUrl + "/" + id, new HashMap(), new DataCallback() {

            @Override
            public void onLoadSuccess(BaseDataModel model) {
                if (model != null) {
                    handler.sendEmptyMessage(4);
                } else {
                    handler.sendEmptyMessage(5);
                }
            }
        });

    }

    /**
     * 功能：作品保存到本地
     */
    public void saveProject(final MyProjectModel m, final Handler handler) {

        activity.showProgressDialog();
        // The raw project text is fetched from eventUrl followed directly by the id and handed to
        // the cache with the model; message 6 reports a successful save, and 7 a null reply or a
        // failed save.
        OkHttpUtil.getInstance().getString(ApiUrls.eventUrl + m.getId(), new StringCallback() {
            @Override
            public void onLoadSuccess(String t) {
                if (t != null) {
                    if (cache.saveProject(t, m)) {
                        handler.sendEmptyMessage(6);
                    } else {
                        handler.sendEmptyMessage(7);
                    }

                } else {
                    handler.sendEmptyMessage(7);
                }
            }
        });
    }

    public MyProjectCache getCache() {
        return cache;
    }
}
