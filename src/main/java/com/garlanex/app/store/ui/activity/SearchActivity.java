/*
 * Runs a keyword search screen that first shows clickable hot-keyword tags, then swaps in a
 * results fragment once a keyword is submitted. On start it shows hot words cached in shared
 * preferences, then asks the server for fresh ones, shows them and re-caches them; the type extra
 * chooses which list of the model is used. A keyword comes from the keyboard's search action, the
 * Enter key or a tapped tag. search then shows either a type-specific list fragment or a combined
 * fragment in the container and hides the tags. Clearing the text or pressing cancel removes the
 * fragments and brings the tags back.
 */
package com.garlanex.app.store.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.R;
import com.garlanex.app.model.homepage.SearchHotModel;
import com.garlanex.app.store.ui.fragment.SearchAllFragment;
import com.garlanex.app.store.ui.fragment.SearchListFragment;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.json.GsonUtils;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.util.system.AppContext;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.view.homepage.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * initView assigns the views that initData, through requestHotSearch and showHotTags, later uses,
 * so those views must be set up before hot words can be shown.
 */
public class SearchActivity extends MakaCommonActivity {

    private static final String tag = "SearchActivity";
    // 热词缓存
    private static final String searchHotCacheName = "search_hot_cache";
    /**
     * The same preferences file and key are read by restoreCachedHotWords and written by
     * cacheHotWords, holding the whole model serialized as JSON.
     */
    private static final String searchHotKey = "search_hot_key";
    private static final String extraType = "type";
    private static final String extraIsEdit = "isEdit";
    private String searchType;// "maka", "poster" or other
    private LinearLayout hotSearchLayout;
    private FlowLayout hotListLayout;
    private EditText searchEdit;
    private List<String> hotWords;
    private TextView tagView;
    private String keyword;
    private FrameLayout fragmentContainer;
    private SearchListFragment searchListFragment;
    private SearchAllFragment searchAllFragment;

    /**
     * Passed to SearchListFragment so that results open in edit mode; it is set from the intent
     * extra that start derives from requestCode.
     */
    private boolean editMode = false;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_search);
    }

    @Override
    protected void initView() {
        findViewById(R.id.fl_store_search_back).setOnClickListener(this);
        findViewById(R.id.fl_store_search_cancel).setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.et_store_search_edit);
        //设置editText的点击搜索键盘图标
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        //编辑框输入监听
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions arrive with actionId set and often a null event, while a hardware
                // Enter arrives as a key event, so both paths are accepted; returning true
                // consumes the action.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_SEND) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    hideKeyboard();
                    keyword = searchEdit.getText().toString().trim();
                    search(keyword);
                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit that leaves the box empty, whether by deleting or by resetSearch's own
                // setText, returns the screen to the hot-tag state.
                if (s.length() <= 0) {//输入框字数监听
                    resetSearch();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        hotSearchLayout = (LinearLayout) findViewById(R.id.ll_hot_search_layout);
        hotListLayout = (FlowLayout) findViewById(R.id.fl_store_search_hotList);
        fragmentContainer = (FrameLayout) findViewById(R.id.fl_search_fragment);
    }

    /**
     * The edit flag is true only for a positive requestCode; for example 1 gives edit mode, while
     * 0 or -1 does not.
     */
    public static void start(Activity activity, String type, int requestCode) {
        final Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra(extraType, type);
        intent.putExtra(extraIsEdit, requestCode > 0);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initData() {
        searchType = getIntent().getStringExtra(extraType);
        editMode = getIntent().getBooleanExtra(extraIsEdit, false);

        requestHotSearch();
    }

    private void requestHotSearch() {
        // hotWords is created once and then cleared and refilled in place, so the tag click
        // listeners always read the current list.
        if (hotWords == null) {
            hotWords = new ArrayList<>();
        }
        // Cached words appear at once; the network reply, if it comes, replaces them and refreshes
        // the cache.
        restoreCachedHotWords();
        String url = ApiUrls.hotKeywordsUrl;
        TypeToken<BaseDataModel<SearchHotModel>> typeToken = new TypeToken<BaseDataModel<SearchHotModel>>() {
        };
        OkHttpUtil.getInstance().getJson(typeToken.getType(), url, new DataCallback<SearchHotModel>() {
            @Override
            public void onLoadSuccess(BaseDataModel<SearchHotModel> response) {
                if (null != response) {
                    SearchHotModel model = response.getData();
                    if (model != null) {
                        applyHotWords(model);
                        // The model is re-serialized and saved in full, so a later launch can
                        // choose any type's list from the cache.
                        String hotWordsJson = GsonUtils.getGson().toJson(model);
                        cacheHotWords(hotWordsJson);
                    }
                }
            }
        });
    }

    private void restoreCachedHotWords() {
        // A null default means an empty preference gives null, which TextUtils.isEmpty treats like
        // an empty string, so nothing is parsed.
        final String cached = AppContext.getContext().getSharedPreferences(searchHotCacheName, Context.MODE_PRIVATE).getString(searchHotKey, null);
        if (!TextUtils.isEmpty(cached)) {
            final SearchHotModel model = GsonUtils.getGson().fromJson(cached, SearchHotModel.class);
            applyHotWords(model);
        }
    }

    private void applyHotWords(SearchHotModel model) {
        hotWords.clear();
        // Only the exact strings "maka" and "poster" choose their own lists; null or any other
        // type falls back to the home list.
        if ("maka".equals(searchType)) {
            hotWords.addAll(model.getMaka());
        } else if ("poster".equals(searchType)) {
            hotWords.addAll(model.getPoster());
        } else {
            hotWords.addAll(model.getHome());
        }
        if (hotWords == null || hotWords.isEmpty()) {
            // no need for ui changes
        } else {
            showHotTags();
        }
    }

    private void cacheHotWords(String hotWordsJson) {
        final SharedPreferences.Editor editor = AppContext.getContext().getSharedPreferences(searchHotCacheName, Context.MODE_PRIVATE).edit();
        editor.putString(searchHotKey, hotWordsJson);
        editor.apply();
    }

    private void showHotTags() {
        // The 10dp padding is converted to pixels for the screen density before it is applied to
        // all four sides.
        int padding = ScreenUtils.dpToPx(10.0F);
        hotListLayout.removeAllViews();
        hotListLayout.setPadding(padding, padding, padding, padding);
        for (int i = 0; i < hotWords.size(); i++) {
            // A final copy of the index is captured so each tag's listener reads its own word from
            // hotWords when clicked.
            final int position = i;
            tagView = (TextView) LayoutInflater.from(this).inflate(
                    R.layout.search_tv, hotListLayout, false);
            tagView.setText(hotWords.get(position));
            tagView.setClickable(true);
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Putting the word in the box and moving the cursor to its end keeps the box
                    // in step with the search that runs next.
                    keyword = hotWords.get(position);
                    searchEdit.setText(hotWords.get(position));
                    searchEdit.setSelection(hotWords.get(position).length());
                    // 搜索
                    search(keyword);
                    // 关闭软键盘
                    hideKeyboard();
                }
            });
            hotListLayout.addView(tagView);
        }
    }

    private void search(String keyword) {
        // An empty keyword only shows a toast and leaves the current view as it is.
        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.makeToast("请输入关键字");
        } else {
            hotSearchLayout.setVisibility(View.GONE);
            // A non-empty type goes to the list fragment, which is built once and then reused for
            // later searches. An empty or null type goes to the combined fragment, which is only
            // re-inserted when it is not already visible, to avoid reloading it through a
            // redundant replace.
            if (!TextUtils.isEmpty(searchType)) {
                if (searchListFragment == null) searchListFragment = SearchListFragment.newInstance(searchType, editMode);
                FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                mFragmentTransaction.replace(R.id.fl_search_fragment, searchListFragment);
                mFragmentTransaction.commit();
                searchListFragment.setSearchParams(searchType, keyword);
                searchListFragment.loadSearchResults(keyword);
            } else {
                if (searchAllFragment == null) searchAllFragment = SearchAllFragment.newInstance(searchType);
                if (!searchAllFragment.isVisible()) {
                    FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                    mFragmentTransaction.replace(R.id.fl_search_fragment, searchAllFragment);
                    mFragmentTransaction.commit();
                }
                searchAllFragment.setSearchParams(searchType, keyword);
                searchAllFragment.reloadData(keyword);
            }
            fragmentContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.fl_store_search_back:
                finish();
                break;
            case R.id.fl_store_search_cancel:
                resetSearch();
                break;
        }
    }

    /**
     * Removes whichever result fragments exist in one transaction, then restores the tag area and
     * hides the empty container.
     */
    private void resetSearch() {
        FragmentTransaction ftr = getSupportFragmentManager().beginTransaction();
        if (searchListFragment != null) {
            ftr.remove(searchListFragment);
        }
        if (searchAllFragment != null) {
            ftr.remove(searchAllFragment);
        }
        ftr.commit();
        // setText("") fires onTextChanged, which calls resetSearch again; this guard makes that
        // second call skip setText, so the recursion ends after one extra pass.
        if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
            searchEdit.setText("");
        }
        hotSearchLayout.setVisibility(View.VISIBLE);
        fragmentContainer.setVisibility(View.GONE);
    }

    @Override
    public void finish() {
        // Hiding the keyboard is also tied to leaving the screen, so it does not stay open over
        // the previous activity.
        super.finish();
        hideKeyboard();
    }

    /**
     * Compares the decor view's height with the bottom of its visible frame; any difference is
     * read as a keyboard. For example, a height of 1920 with a visible bottom of 1200 gives 720,
     * which is reported as visible.
     */
    private boolean isKeyboardVisible() {
        Rect r = new Rect();
        int height = getWindow().getDecorView().getHeight();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int heightDiff = height - r.bottom;
        return heightDiff != 0;
    }

    /**
     * hide soft keyboard if it was visible
     */
    private void hideKeyboard() {
        if (isKeyboardVisible()) {
            final View currentView = getWindow().peekDecorView();
            if (currentView != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
            }
        }
    }
}
