/*
 * Runs a paged picture search and hands the pictures to SelectPictureActivity. search() starts a
 * new query and loadMore() asks for the next page; each sets a busy flag, sets the skip value in
 * the shared queryParams map, and asks BingKeyFetcher for a key. onKeyLoaded adds the quoted
 * keyword and passes the map and key to BingImageSearcher. The result callbacks this class
 * implements clear the flags and update the activity, so only one request runs at a time. Pages
 * move in steps of 50, and the skip value decides whether results replace the list or are
 * appended.
 */
package com.garlanex.app.picturesearch;

import com.garlanex.app.R;
import com.garlanex.app.bing.BingImageSearcher;
import com.garlanex.app.bing.BingKeyCallback;
import com.garlanex.app.bing.BingKeyFetcher;
import com.garlanex.app.bing.BingSearchCallback;
import com.garlanex.app.model.createproject.PictureModel;
import com.garlanex.app.ui.createproject.SelectPictureActivity;
import com.garlanex.app.util.toast.ToastUtil;
import com.umeng.socialize.utils.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PictureSearchPresenter implements BingSearchCallback, BingKeyCallback {

    private static final String LOG_TAG = "CBingSearch";
    /**
     * Holds the keyword until onKeyLoaded runs, because the key fetch comes between the request
     * and the search.
     */
    private String keyword = "";


    /**
     * page size
     */
    private static final String KEY_TOP = "$top";

    /**
     * search from position
     */
    private static final String KEY_SKIP = "$skip";

    /**
     * return format
     */
    private static final String KEY_FORMAT = "$format";

    /**
     * search keyword
     */
    private static final String KEY_QUERY = "Query";

    /**
     * localize
     */
    private static final String KEY_MARKET = "Market";

    /**
     * image filter
     */
    private static final String KEY_IMAGE_FILTERS = "ImageFilters";


    /**
     * Reused for every request, so each call changes the entries set by earlier calls; all values
     * are strings, and the skip value is parsed back to an int when it changes.
     */
    private Map<String, String> queryParams;

    private SelectPictureActivity activity;
    private BingImageSearcher searchRequest;
    private BingKeyFetcher keysProvider;

    /**
     * At most one of these two flags is set while a request is pending, and resetFlags clears
     * both.
     */
    private boolean isSearching;
    private boolean isLoadingMore;



    public PictureSearchPresenter(SelectPictureActivity activity) {
        this.activity = activity;
        searchRequest = new BingImageSearcher(this);
        keysProvider = new BingKeyFetcher(this);

        queryParams = new HashMap<String, String>();
        // The page size of 50 must match the step that loadMore adds and that undoLoadMoreSkip
        // takes away, or paging drifts.
        queryParams.put(KEY_TOP, "50");
        queryParams.put(KEY_SKIP, "0");
        queryParams.put(KEY_FORMAT, "json");
        // Market and filter values are wrapped in single quotes, the same way onKeyLoaded quotes
        // the keyword.
        queryParams.put(KEY_MARKET, "'zh-CN'");
        queryParams.put(KEY_IMAGE_FILTERS, "'style:Photo'");

    }


    public void search(String keyword) {

        // A call made while any request is pending is dropped rather than queued.
        if (isSearching || isLoadingMore) {
            return;
        }
        isSearching = true;
        this.keyword = keyword;
        //reset skip
        queryParams.put(KEY_SKIP, "0");
        keysProvider.fetchKey();
    }

    public void loadMore(String key) {

        if (isSearching || isLoadingMore) {
            return;
        }

        isLoadingMore = true;

        // The skip value moves 0 to 50 to 100 on successive load-mores; search() puts it back to
        // 0.
        int skip = Integer.parseInt(queryParams.get(KEY_SKIP)) + 50;
        queryParams.put(KEY_SKIP, skip + "");
        this.keyword = key;
        keysProvider.fetchKey();
    }


    @Override
    public void onSearchStart() {
        activity.showProgressDialog();
    }

    @Override
    public void onResults(List<PictureModel> mPictures) {
        resetFlags();
        Log.i(LOG_TAG, "----mPictures.sizes()" + mPictures.size());
        // Trims the list to a multiple of three. For example, 50 results gives 50 % 3 = 2, so two
        // are removed and 48 remain; an empty list falls to case 0 and is left as is.
        switch (mPictures.size() % 3) {
            case 1:

                mPictures.remove(mPictures.size() - 1);
                break;
            case 2:
                mPictures.remove(mPictures.size() - 1);
                mPictures.remove(mPictures.size() - 1);
                break;
            case 0:
                break;
        }
        Log.i(LOG_TAG, "----mPictures.sizes()1" + mPictures.size());


        activity.closeProgressDialog();

        // A skip of "0" means the first page and replaces the shown list; any other value means
        // load-more and appends.
        if (queryParams.get(KEY_SKIP).equals("0")) {
            activity.showSearch(mPictures);
        } else {
            activity.loadMoreSearch(mPictures);
        }
    }

    @Override
    public void onError() {
        activity.closeProgressDialog();
        // Must run before resetFlags, since undoLoadMoreSkip checks isLoadingMore to decide
        // whether to give back the 50.
        undoLoadMoreSkip();
        resetFlags();
    }

    @Override
    public void onNoResults() {
        activity.closeProgressDialog();
        // The flags are read before resetFlags clears them, to pick between the no-results message
        // and the end-of-list message.
        if (isSearching) {
            ToastUtil.showToast(R.string.maka_search_result_null);
        }
        if (isLoadingMore) {
            ToastUtil.showToast(R.string.maka_to_bottom);
        }
        resetFlags();
        activity.closeLoadMore();
    }

    @Override
    public void onKeyLoaded(String bingAuthKey) {
        // Single quotes inside the keyword are doubled before it is wrapped, so it's becomes
        // 'it''s'.
        queryParams.put(KEY_QUERY, "'" + keyword.replace("'", "''") + "'");
        searchRequest.search(queryParams, bingAuthKey);
    }

    @Override
    public void onKeyFailed() {
        // Same order as onError: the skip is rolled back while isLoadingMore is still set, then
        // the flags are cleared.
        undoLoadMoreSkip();
        resetFlags();
        activity.closeProgressDialog();
        ToastUtil.showToast(R.string.maka_exception_network);
    }


    /** A failed load-more gives back the 50 that loadMore added to the skip. */
    private void undoLoadMoreSkip() {
        if (isLoadingMore) {
            queryParams.put(KEY_SKIP, (Integer.parseInt(queryParams.get(KEY_SKIP)) - 50) + "");
        }
    }

    private void resetFlags() {
        isSearching = false;
        isLoadingMore = false;
    }
}
