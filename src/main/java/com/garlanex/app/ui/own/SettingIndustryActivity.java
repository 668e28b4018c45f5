/*
 * Shows a grid of industry labels and lets the user pick one as their industry. The current
 * industry name comes from saved state or the launch intent and is given to the adapter to mark
 * the selection. Labels come from the LabelCache when it holds secondary labels; otherwise
 * LabelRepository fetches them, and getLabelSuccess or getLabelError handles the answer. Picking a
 * different label sends it through ModifyUserPresenter, and refresh then flags
 * SettingDetailActivity and closes the screen. Picking the current label closes the screen at once
 * with the same success toast.
 */
package com.garlanex.app.ui.own;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garlanex.app.R;
import com.garlanex.app.adapter.LabelAdapter;
import com.garlanex.app.presenter.LabelCache;
import com.garlanex.app.presenter.LabelCacheImpl;
import com.garlanex.app.presenter2.IndustryView;
import com.garlanex.app.presenter2.ModifyUserPresenter;
import com.garlanex.app.homepage.LabelRepository;
import com.garlanex.app.model.homepage.LabelModel;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.toast.ToastUtil;

import java.util.List;

/**
 * Description 选择行业
 */
public class SettingIndustryActivity extends MakaCommonActivity implements LabelRepository.LabelCallback, IndustryView {

    /**
     * Extra and saved-state key for the selected industry name; open writes it and initIntentSave
     * reads it back.
     */
    private static final String KEY_SELECT = "key_select";

    private GridView mGridView;
    private String mLabelName;
    private LabelAdapter mLabelAdapter;

    private LabelCache mILabelModel;
    private LabelRepository mAALabel;
    private ModifyUserPresenter modifyUserPresenter;

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter and both label sources are assigned before the base onCreate so they are
        // already set if that setup reaches setViewData, which reads mILabelModel and mAALabel.
        modifyUserPresenter = new ModifyUserPresenter(this);
        mILabelModel = new LabelCacheImpl();
        mAALabel = new LabelRepository(this);
        super.onCreate(savedInstanceState, R.layout.activity_setting_industry, R.string.maka_choose_industry);
    }

    @Override
    protected void initIntentSave(Bundle savedInstanceState) {
        super.initIntentSave(savedInstanceState);
        // Restored state wins over the intent, so the selection survives recreation; if neither
        // holds the key mLabelName stays null, and selectLabel then never treats a tapped label as
        // the current one.
        if (null != savedInstanceState) {
            mLabelName = savedInstanceState.getString(KEY_SELECT);
        } else {
            mLabelName = getIntent().getStringExtra(KEY_SELECT);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_SELECT, mLabelName);
    }

    @Override
    protected void initView() {
        super.initView();
        mGridView = (GridView) findViewById(R.id.gridview);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        mGridView.setHorizontalSpacing(ScreenUtils.dpToPx(6.0F));
        mGridView.setVerticalSpacing(ScreenUtils.dpToPx(20.0F));

        // A null list means nothing is cached yet; the fetch answers later through getLabelSuccess
        // or getLabelError.
        List<LabelModel> list = mILabelModel.getSecondaryLabels();
        if (list != null) {
            setListAdapter(list);
        } else {
            mAALabel.fetchLabels();
        }
    }

    /**
     * Each call builds a fresh adapter and click listener, so a later fetch result fully replaces
     * what the grid shows.
     */
    private void setListAdapter(List<LabelModel> list) {
        mLabelAdapter = new LabelAdapter(this, mLabelName, list);
        mLabelAdapter.setSelectedName(mLabelName);
        mGridView.setAdapter(mLabelAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                selectLabel(mLabelAdapter.getLabel(position));
            }
        });
    }

    public static void open(Context ctx, String catagoryName) {
        Intent intent = new Intent(ctx, SettingIndustryActivity.class);
        intent.putExtra(KEY_SELECT, catagoryName);
        ctx.startActivity(intent);
    }

    @Override
    public void refresh(int resultCode) {
        // Static flag on SettingDetailActivity, raised to mark that the user's data was changed
        // here.
        SettingDetailActivity.refresh = true;
        finish();
        ToastUtil.makeToast(R.string.maka_modify_success);
    }

    public void selectLabel(LabelModel label) {
        //如果点选的行业和当前行业相同
        if (label.getName().equals(mLabelName)) {
            // No request is sent in this case, yet the user still sees the success toast.
            finish();
            ToastUtil.makeToast(R.string.maka_modify_success);
            return;
        }
        // The string id names the field being changed and the label name is the new value; a
        // successful change comes back through refresh.
        modifyUserPresenter.modifyUser(R.string.maka_industry, label.getName());
    }

    @Override
    public void getLabelSuccess(List<LabelModel> hotLabels, List<LabelModel> secondaryLabels) {
        setListAdapter(hotLabels);
    }

    @Override
    public void getLabelError() {
        ToastUtil.showToast(R.string.maka_get_label_error);
    }
}
