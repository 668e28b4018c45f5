/*
 * Runs a template search screen. A query typed and sent with the keyboard's search action, or a
 * tap on a hot-search tag, goes through loadData, which hides the tag area and heading and shows
 * the embedded result fragment pointed at a new query URL. The delete button reverses that view
 * switch and empties the box. initView finds the result fragment in the layout, and every later
 * step uses it.
 */
package com.garlanex.app.ui.homepage.store;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.R;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.model.BaseListDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.view.homepage.FlowLayout;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySearchActivity extends MakaCommonActivity implements TemplateListFragment.GetDataSizeListener {
    private String mEditTextString;
    private TextView mItemTextView;
    private EditText mEditText;
    private List<String> mHotList;
    private FlowLayout mFlowLayout;
    private LayoutInflater mInflater;
    private TemplateListHeaderFragment mFragment;
    private TextView mHeadertextview;
    private View mSearchFragment;
    private ImageView mImageViewDelete;
    private TextView mTextView;

    private Map<String, String> mParam;
    private Type mType;
    private String URL = ApiUrls.storeTemplatesV2Url;

    /**
     * Creation goes through the base-class overload that takes the layout id instead of the plain
     * super call, hence the lint suppression. The zero transition ids turn off the enter
     * animation, matching the back button.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_my_search);
        overridePendingTransition(0, 0);
        Logger.log("MySearchActivity:", "onCreate");
        initView();
        initDate();
    }

    @Override
    protected void initView() {
        mInflater = LayoutInflater.from(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        mFlowLayout = (FlowLayout) findViewById(R.id.search_hotList);
        mSearchFragment = findViewById(R.id.my_templateFragment);

        // The fragment is declared in the layout, so it is looked up by id rather than added; if
        // the layout lacked it, findFragmentById would return null and the next line would throw.
        mFragment = (TemplateListHeaderFragment) getSupportFragmentManager().findFragmentById(R.id.my_templateFragment);
        mHeadertextview = mFragment.getHeaderTextView();
        mTextView = (TextView) findViewById(R.id.tv_search);
        mEditText = (EditText) findViewById(R.id.et_search);
        mImageViewDelete = (ImageView) findViewById(R.id.im_delete);
        mImageViewDelete.setOnClickListener(this);

        mEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Show the delete button only while there is text
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    mImageViewDelete.setVisibility(View.VISIBLE);
                } else {
                    mImageViewDelete.setVisibility(View.GONE);
                }
                Logger.debug("addTextChangedListener", s.toString().trim());
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // Only the search action triggers a query, and the text is trimmed, so "  shoes " searches
        // "shoes". An empty box still starts a search with an empty word. Returning false leaves
        // the action unconsumed, so default editor handling still runs.
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mEditTextString = mEditText.getText().toString().trim();
                    loadData(mEditTextString);
                    closeKeyboard();
                }
                return false;
            }
        });
    }

    private void initDate() {
    }

    // Fills the flow layout with the hot search tags
    private void setData() {
        // Ten dp of padding is converted to pixels once. Each tag is inflated with the flow layout
        // as parent but not attached, so its layout params are resolved against it before addView
        // adds it.
        int dpToPx = ScreenUtils.dpToPx(10.0F);
        mFlowLayout.setPadding(dpToPx, dpToPx, dpToPx, dpToPx);
        for (int i = 0; i < mHotList.size(); i++) {
            mItemTextView = (TextView) mInflater.inflate(R.layout.search_tv, mFlowLayout, false);
            mItemTextView.setText(mHotList.get(i));
            mItemTextView.setClickable(true);
            // The index is copied to a final local so each listener reads the tag text for its own
            // position at click time.
            final int finalI = i;
            mItemTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEditTextString = mHotList.get(finalI);
                    Logger.log("MySearchActivity:onClick", "\u70b9\u51fb\u4e86\u70ed\u95e8\u5b50\u6807\u7b7e");
                    // Setting the text fires the text watcher, so the delete button appears just
                    // as if the user had typed the tag.
                    mEditText.setText(mHotList.get(finalI));
                    loadData(mEditTextString);
                    closeKeyboard();
                    if (mFragment != null) {
                        mFragment.scrollToTop();
                    }
                }
            });
            mFlowLayout.addView(mItemTextView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                overridePendingTransition(0, 0);
                break;
            // Clearing the text also hides the delete button through the watcher. The remaining
            // steps undo loadData's view switch: the tags and a left-aligned hot-recommended
            // heading come back and the result fragment is hidden.
            case R.id.im_delete:
                mEditText.setText("");
                mFlowLayout.setVisibility(View.VISIBLE);
                mSearchFragment.setVisibility(View.GONE);
                mTextView.setVisibility(View.VISIBLE);
                mTextView.setText(getString(R.string.maka_hot_recommended));
                mTextView.setGravity(Gravity.LEFT);
                break;
        }
    }

    private void loadData(String editTextString) {
        mFlowLayout.setVisibility(View.GONE);
        mTextView.setVisibility(View.GONE);
        mSearchFragment.setVisibility(View.VISIBLE);
        mParam = new HashMap<>();
        mParam.put("words", editTextString);

        mType = new TypeToken<BaseListDataModel<TemplateModel>>() {
        }.getType();

        // The query goes in a "words" parameter on the store template URL. The fragment is
        // refreshed and scrolled to the top only when the built URL differs from the one it holds,
        // so an identical URL leaves the current results untouched.
        String url = OkHttpUtil.buildTimestampedUrl(URL, mParam);
        if (!TextUtils.equals(mFragment.getUrl(), url)) {
            mFragment.setUrl(url);
            mFragment.refresh();
            mFragment.scrollToTop();
        }
    }

    @Override
    public void getDataSize(int dataSize) {

    }

    private void closeKeyboard() {
        // peekDecorView returns null if the window's decor has not been created yet; then there is
        // no window token and hiding the keyboard is skipped.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
