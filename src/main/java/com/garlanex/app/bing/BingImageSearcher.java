/*
 * Runs an image search against the app API's Bing/Search/Image path. The caller's parameters go
 * into the URL and the prepared key goes into a Basic Authorization header. A BingSearchCallback
 * first gets onSearchStart. It then gets onError for a null response, onResults when at least one
 * JPEG or PNG hit is found, or onNoResults otherwise.
 */
package com.garlanex.app.bing;

import com.garlanex.app.model.createproject.PictureModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.network.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调用Bing接口搜索图片
 */
public class BingImageSearcher {
    private BingSearchCallback listener;

    private static final String BASIC_PREFIX = "Basic ";
    private static final String AUTHORIZATION_HEADER = "Authorization";
    private static final String SEARCH_URL = "Bing/Search/Image";

    public BingImageSearcher(BingSearchCallback listener) {
        this.listener = listener;
    }

    public void search(Map<String, String> params, String key) {
        listener.onSearchStart();
        String url = OkHttpUtil.buildUrlWithParams(ApiUrls.baseUrl + SEARCH_URL, params);
        Map<String, String> headers = new HashMap<>();
        // The key is used exactly as given after "Basic ". BingKeyFetcher supplies it already
        // encoded.
        headers.put(AUTHORIZATION_HEADER, BASIC_PREFIX + key);
        // A null result is reported as onError. A response that parses to nothing is reported as
        // onNoResults, not as an error.
        OkHttpUtil.getInstance().postForm(url, headers, new StringCallback() {
            @Override
            public void onLoadSuccess(String result) {
                if (result == null) {
                    listener.onError();
                    return;
                }
                List<PictureModel> picList = parseResults(result);
                if (picList != null && picList.size() > 0) {
                    listener.onResults(picList);
                } else {
                    listener.onNoResults();
                }
            }
        });
    }

    /**
     * Reads the d.results array and keeps only entries whose ContentType is image/jpeg or
     * image/png. MediaUrl is stored as the full image and Thumbnail.MediaUrl as the thumbnail, so
     * 5 results of which 2 are GIFs give 3 models. Returns null for bad JSON or for a missing or
     * empty array, and an empty list when every entry is filtered out.
     */
    private List<PictureModel> parseResults(String responseBody) {
        try {
            JSONObject data = new JSONObject(responseBody);
            JSONObject dObject = data.optJSONObject("d");
            JSONArray results = dObject != null ? dObject.optJSONArray("results") : null;
            List<PictureModel> modelList = new ArrayList<>();
            if (results != null && results.length() > 0) {
                for (int i = 0; i < results.length(); i++) {
                    JSONObject result = results.getJSONObject(i);
                    String contentType = result.optString("ContentType");
                    if (contentType != null && (contentType.equals("image/jpeg") || contentType.equals("image/png"))) {
                        String thumb = result.optString("MediaUrl");
                        PictureModel model = new PictureModel();
                        // getJSONObject throws if an accepted entry lacks a Thumbnail object, and
                        // that turns the whole result into null.
                        model.setmThumbNail(result.getJSONObject("Thumbnail").optString("MediaUrl"));
                        model.setmThumb(thumb);
                        modelList.add(model);
                    }
                }
                return modelList;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void cancelSearch(Map<String, String> params, String key)
    {
    }
}
