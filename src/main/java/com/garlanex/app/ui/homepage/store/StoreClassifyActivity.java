/*
 * Opens the template list for a single label. open serializes the LabelModel to JSON in an intent
 * extra, and onCreate parses it back, titles the bar with the label name and installs a store item
 * fragment for it. A missing or empty extra leaves the screen without a list and shows a data
 * error toast.
 */
package com.garlanex.app.ui.homepage.store;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.garlanex.app.R;
import com.garlanex.app.model.homepage.LabelModel;
import com.garlanex.app.util.activity.BannerPageActivity;
import com.garlanex.app.util.text.StringUtil;
import com.garlanex.app.util.toast.ToastUtil;

public class StoreClassifyActivity extends BannerPageActivity {
    public static final String KEY_FROM = "from";
    private static final String KEY_LABEL = "label";

    private HomeStoreItemFragmentOld mStoreItemFragment;

    private LabelModel mLabelModel;

    public static void open(Context context, LabelModel labelModel, boolean fromBanner) {
        Intent intent = new Intent(context, StoreClassifyActivity.class);
        intent.putExtra(KEY_LABEL, new Gson().toJson(labelModel, LabelModel.class));
        // A context that is not an Activity has no task to launch into, so the new-task flag is
        // needed there.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("from_banner", fromBanner);
        context.startActivity(intent);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        final Gson gson = new Gson();
        final String labelJson = getIntent().getStringExtra(KEY_LABEL);
        if (!StringUtil.isEmpty(labelJson)) {
            mLabelModel = gson.fromJson(labelJson, LabelModel.class);
        }
        super.onCreate(savedInstanceState, R.layout.activity_store_item, R.string.maka_music);
        if (mLabelModel != null) {
            mBarView.setTitle(mLabelModel.getName());
            mStoreItemFragment = HomeStoreItemFragmentOld.newInstance(mLabelModel);
            // commit only schedules the transaction, so loadData is called on the new fragment
            // before it is attached.
            getSupportFragmentManager().beginTransaction().replace(R.id.content, mStoreItemFragment).commit();
            mStoreItemFragment.loadData();
        } else {
            ToastUtil.showToast(R.string.maka_data_error);
        }
    }
}
