/*
 * Fetches picture lists for a PicturesFragment: picture categories, pictures, the pictures of one
 * category, and the current user's uploaded images, each with a first-load and a load-more
 * variant. First-load methods show any cached list in the fragment right away, or open a progress
 * dialog when the cache is empty, and then send the network request. Callbacks add the results to
 * the fragment's template list, save most of them in the PictureCache, and signal the caller's
 * Handler. The codes are 100 after a first load, 101 after a load-more that keeps paging, and 102
 * after a load-more that disables paging when the answer is empty. Every callback returns early
 * when the fragment is null or is no longer attached to an activity.
 */
package com.garlanex.app.presenter;

import android.os.Handler;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.common.platform.images.UserImageManager.UserImage;
import com.garlanex.app.model.createproject.PictureModel;
import com.garlanex.app.model.homepage.PicturePageOneResult;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.ui.createproject.PicturesFragment;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.model.BaseListDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.ListCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.request.BaseListPresenter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PicturePresenter extends BaseListPresenter
{

    /**
     * Holds three lists: classify pictures, category pictures keyed by cateId, and cloud pictures
     * for the user's uploads.
     */
    private PictureCache cache;

    private PictureGridContract view;


    private String requestUrl;

    public PicturePresenter(MakaCommonActivity activity, PictureGridContract view)
    {
        super(activity);
        this.view = view;
        this.cache = new SharedPreferencesPictureCache();
    }

    /**************
     * 请求分类数据
     *********************/
    public void loadCategories(Map<String, String> param, final Handler handler, final PicturesFragment fragment)
    {
        // The caller's map supplies every query parameter; this method adds none of its own.
        final String requestUrl = OkHttpUtil.buildUrl(ApiUrls.pictureIndexUrl, param);
        Log.i("TAG", "url" + requestUrl);
        Type type = new TypeToken<BaseDataModel<PicturePageOneResult>>()
        {
        }.getType();
        // A cached category list is shown at once, and the request below still runs to add the
        // network result.
        final List<PictureModel> templates = cache.getClassifyPictures();
        if (templates != null && templates.size() > 0)
        {

            showPictures(fragment, templates);
        }
        else
        {
            activity.showProgressDialog();
        }
        OkHttpUtil.getInstance().getJson(type, requestUrl, new DataCallback<PicturePageOneResult>()
        {

            @Override
            public synchronized void onLoadSuccess(BaseDataModel<PicturePageOneResult> data)
            {
                if (isFragmentInvalid(fragment))
                {
                    return;
                }

                // Message 100 is sent even when no categories arrive, so the caller always learns
                // that the request has ended.
                if (data != null && data.getData() != null && data.getData().getPictureCategories() != null) {
                    PicturePageOneResult result = data.getData();
                    // Results are appended, not swapped in, so the caller decides when the
                    // template list is cleared.
                    fragment.getmTempleList().addAll(result.getPictureCategories());
                    cache.saveClassifyPictures(result.getPictureCategories());
                }
                handler.sendEmptyMessage(100);
            }
        });
    }

    /**
     * A fragment without an activity has been detached, and touching its adapter or lists then is
     * skipped.
     */
    private boolean isFragmentInvalid(PicturesFragment fragment)
    {
        return fragment == null || fragment.getActivity() == null;
    }


    /**************
     * 请求图片数据，如果为空则停止加载更多
     *********************/
    public void loadPictures(HashMap<String, String> param, final Handler handler, final PicturesFragment fragment)
    {
        final String requestUrl = OkHttpUtil.buildUrl(ApiUrls.pictureIndexUrl, param);
        Type type = new TypeToken<BaseListDataModel<PictureModel>>()
        {
        }.getType();

        OkHttpUtil.getInstance().getList(type, requestUrl, new ListCallback<PictureModel>()
        {

            @Override
            public synchronized void onLoadSuccess(BaseListDataModel.Result<PictureModel> data)
            {
                if (isFragmentInvalid(fragment))
                {
                    return;
                }

                // An empty page means the listing is exhausted, so the adapter stops offering
                // load-more before message 102 is sent.
                if (hasResultData(data))
                {
                    fragment.getmTempleList().addAll(data.getData());
                } else
                {
                    fragment.getmPictureAdapter().disableLoadMore();
                }
                handler.sendEmptyMessage(102);

            }
        });
    }

    /**
     * True only for a non-null result whose data list has at least one element; a result whose
     * list is empty gives false.
     */
    private boolean hasResultData(BaseListDataModel.Result<?> data)
    {
        return data != null && data.getData() != null && data.getData().size() > 0;
    }


    /**************
     * 请求图片分类数据
     *********************/
    public void loadMoreCategories(HashMap<String, String> param, final Handler handler, final PicturesFragment fragment)
    {
        // Same request and handling as loadCategories, but with no cache read and no dialog, and
        // it signals 101 instead of 100.
        final String requestUrl = OkHttpUtil.buildUrl(ApiUrls.pictureIndexUrl, param);
        Type type = new TypeToken<BaseDataModel<PicturePageOneResult>>()
        {
        }.getType();

        OkHttpUtil.getInstance().getJson(type, requestUrl, new DataCallback<PicturePageOneResult>()
        {

            @Override
            public synchronized void onLoadSuccess(BaseDataModel<PicturePageOneResult> data)
            {
                if (isFragmentInvalid(fragment))
                {
                    return;
                }


                if (data != null && data.getData() != null && data.getData().getPictureCategories() != null) {
                    PicturePageOneResult result = data.getData();
                    fragment.getmTempleList().addAll(result.getPictureCategories());
                    cache.saveClassifyPictures(result.getPictureCategories());
                }
                handler.sendEmptyMessage(101);

            }
        });
    }


    /**************
     * 请求单个分类图片
     *********************/
    public void loadCategoryPictures(final Map<String, String> param, final Handler handler, final PicturesFragment fragment)
    {
        final String requestUrl = OkHttpUtil.buildUrl(ApiUrls.picturesUrl, param);
        Log.i("TAG", "url" + requestUrl);
        Type type = new TypeToken<BaseListDataModel<PictureModel>>()
        {
        }.getType();

        // The same cateId value from the map serves as the key for reading here and for saving in
        // the callback.
        final List<PictureModel> templates = cache.getCategoryPictures(param.get("cateId"));
        if (templates != null && templates.size() > 0)
        {
            // The empty view is updated before the cached pictures are put into the fragment.
            view.setEmptyView();
            showPictures(fragment, templates);
        }
        else {
            activity.showProgressDialog();
        }
        OkHttpUtil.getInstance().getList(type, requestUrl, new ListCallback<PictureModel>()
        {

            @Override
            public void onLoadSuccess(BaseListDataModel.Result<PictureModel> data)
            {
                if (isFragmentInvalid(fragment))
                {
                    return;
                }

                if (hasResultData(data))
                {
                    fragment.getmTempleList().addAll(data.getData());
                    cache.saveCategoryPictures(data.getData(), param.get("cateId"));
                }
                handler.sendEmptyMessage(100);
            }
        });
    }

    /**************
     * 请求单个分类图片
     *********************/
    public void loadMoreCategoryPictures(final Map<String, String> param, final Handler handler, final PicturesFragment fragment)
    {
        // Unlike loadMorePictures, an empty answer here leaves load-more enabled and still sends
        // 101.
        final String requestUrl = OkHttpUtil.buildUrl(ApiUrls.picturesUrl, param);
        Type type = new TypeToken<BaseListDataModel<PictureModel>>()
        {
        }.getType();
        OkHttpUtil.getInstance().getList(type, requestUrl, new ListCallback<PictureModel>()
        {

            @Override
            public void onLoadSuccess(BaseListDataModel.Result<PictureModel> data)
            {
                if (isFragmentInvalid(fragment))
                {
                    return;
                }


                if (hasResultData(data))
                {
                    fragment.getmTempleList().addAll(data.getData());
                    cache.saveCategoryPictures(data.getData(), param.get("cateId"));
                }
                handler.sendEmptyMessage(101);


            }
        });
    }

    /**************
     * 请求图片，如果为空则停止加载更多
     *********************/
    public void loadMorePictures(final Map<String, String> param, final Handler handler, final PicturesFragment fragment)
    {
        // Same handling as loadPictures, but against the per-category pictures endpoint.
        final String requestUrl = OkHttpUtil.buildUrl(ApiUrls.picturesUrl, param);
        Type type = new TypeToken<BaseListDataModel<PictureModel>>()
        {
        }.getType();

        OkHttpUtil.getInstance().getList(type, requestUrl, new ListCallback<PictureModel>()
        {

            @Override
            public void onLoadSuccess(BaseListDataModel.Result<PictureModel> data)
            {
                if (isFragmentInvalid(fragment))
                {
                    return;
                }

                if (hasResultData(data))
                {
                    fragment.getmTempleList().addAll(data.getData());
                } else
                {
                    fragment.getmPictureAdapter().disableLoadMore();
                }
                handler.sendEmptyMessage(102);
            }
        });
    }

    /**************
     * 请求我的上传
     *********************/
    public void loadUserImages(Map<String, String> param, final Handler handler, final PicturesFragment fragment)
    {
        Type type = new TypeToken<BaseListDataModel<UserImage>>()
        {
        }.getType();

        // The path is formed by plain concatenation; for uid 42 it is baseUrl followed by
        // api/v1/users/42/images, so baseUrl must end with a slash.
        final String requestUrl = OkHttpUtil.buildTimestampedUrl(String.format("%sapi/v1/users/%s/images", ApiUrls.baseUrl, UserSession.getCurrentUid()), param);
        final List<PictureModel> cache = this.cache.getCloudPictures(param.get("cateId"));
        if (cache != null && cache.size() > 0)
        {
            Log.i("PicturePresenter", "cache.size"+cache.size());
            showPictures(fragment, cache);
            Log.i("PicturePresenter", "adapter.size()"+fragment.getPictures().size());
            view.setEmptyView();
        }else{

            activity.showProgressDialog();
        }
        OkHttpUtil.getInstance().getList(type, requestUrl, new ListCallback<UserImage>()
        {

            @Override
            public void onLoadSuccess(BaseListDataModel.Result<UserImage> data)
            {
                if (isFragmentInvalid(fragment))
                {
                    return;
                }

                if (hasResultData(data))
                {
                    // The server returns UserImage items, and they are converted so that the
                    // fragment and the cache hold only PictureModel.
                    List<PictureModel> list = toPictureModels(data.getData());

                    fragment.getmTempleList().addAll(list);
                    PicturePresenter.this.cache.saveCloudPictures(list);
                }
                handler.sendEmptyMessage(100);
            }
        });
    }

    /**
     * Replaces the fragment's picture list with the given list and then rebinds the adapter, so
     * cached data never piles up on top of older items.
     */
    private void showPictures(PicturesFragment fragment, List<PictureModel> cache) {
        if (fragment.getPictures().size()>0) {
            fragment.getPictures().clear();
        }
        fragment.getPictures().addAll(cache);
        fragment.setDataAdapter();

    }

    /**
     * Keeps the input order and sets only mId, to the image url, on each new model; an empty input
     * gives an empty list.
     */
    private List<PictureModel> toPictureModels(List<UserImage> userImages)
    {
        List<PictureModel> list = new ArrayList<>();
        for (int i = 0; i < userImages.size(); i++)
        {
            PictureModel pictureModel = new PictureModel();
            pictureModel.setmId(userImages.get(i).url);

            list.add(pictureModel);
        }
        return list;
    }

    /**
     * Like loadUserImages without the cache read or dialog: results are still saved to the cache,
     * and 101 is sent even on an empty answer.
     */
    public void loadMoreUserImages(Map<String, String> param, final Handler handler, final PicturesFragment fragment)
    {
        Type type = new TypeToken<BaseListDataModel<UserImage>>()
        {
        }.getType();

        final String requestUrl = OkHttpUtil.buildTimestampedUrl(String.format("%sapi/v1/users/%s/images", ApiUrls.baseUrl, UserSession.getCurrentUid()), param);
        OkHttpUtil.getInstance().getList(type, requestUrl, new ListCallback<UserImage>()
        {

            @Override
            public void onLoadSuccess(BaseListDataModel.Result<UserImage> data)
            {
                if (isFragmentInvalid(fragment))
                {
                    return;
                }

                if (hasResultData(data))
                {
                    List<PictureModel> list = toPictureModels(data.getData());
                    fragment.getmTempleList().addAll(list);
                    cache.saveCloudPictures(list);
                }
                handler.sendEmptyMessage(101);
            }
        });

    }

    /**
     * Skips the cache entirely and, on an empty answer, disables load-more before sending 102.
     */
    public void loadMoreUserImagesNoCache(Map<String, String> param, final Handler handler, final PicturesFragment fragment)
    {
        Type type = new TypeToken<BaseListDataModel<UserImage>>()
        {
        }.getType();

        final String requestUrl = OkHttpUtil.buildTimestampedUrl(String.format("%sapi/v1/users/%s/images", ApiUrls.baseUrl, UserSession.getCurrentUid()), param);
        OkHttpUtil.getInstance().getList(type, requestUrl, new ListCallback<UserImage>()
        {

            @Override
            public void onLoadSuccess(BaseListDataModel.Result<UserImage> data)
            {
                if (isFragmentInvalid(fragment))
                {
                    return;
                }

                if (hasResultData(data))
                {
                    List<PictureModel> list = toPictureModels(data.getData());
                    fragment.getmTempleList().addAll(list);
                } else
                {
                    fragment.getmPictureAdapter().disableLoadMore();
                }
                handler.sendEmptyMessage(102);
            }
        });

    }
}
