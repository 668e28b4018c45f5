/*
 * Shows the sign-up forms of one project and lets the user open or delete them. open() puts the
 * project model in the intent under "1", initData() reads it back and asks the presenter, which is
 * built with this activity and the list view, to search by the project id. setData(List) receives
 * the list and skips it when there is exactly one form. Deleting takes three steps around the
 * shared field mSeeSignUpModel: deleteItem stores the row, the confirm button sends the delete,
 * and setData(String) removes that row from the list.
 */
package com.garlanex.app.ui.homepage.form;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garlanex.app.R;
import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.model.homepage.form.SeeSignUpModel;
import com.garlanex.app.cache.form.SignUpSearchPresenter;
import com.garlanex.app.util.activity.ActivityLauncher;
import com.garlanex.app.util.activity.DataCallback;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.view.homepage.form.SeeSignUpListView;

import java.util.List;

public class SeeSignUpActivity extends MakaCommonActivity implements SignUpSearchPresenter.SignUpDataView, OnItemSeeSignUpClickListener, DataCallback<String>{

    private SeeSignUpListView mSeeSignUpListView;
    private SignUpSearchPresenter mSeeSignUpPresenter;
    private MyProjectModel mMyProjectModel;

    private SeeSignUpModel mSeeSignUpModel;

    /**
     * Delegates to the base class overload that takes the layout and the title resource.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_see_sign_up, R.string.maka_see_sign_up);
    }

    @Override
    protected void initView() {
        super.initView();
        mSeeSignUpListView = (SeeSignUpListView) findViewById(R.id.seeSignUp);
        mSeeSignUpPresenter = new SignUpSearchPresenter(this, null, mSeeSignUpListView);
    }

    @Override
    protected void initData() {
        super.initData();
        // The key "1" must match the one written in open().
        mMyProjectModel = getIntent().getParcelableExtra("1");
        // Without the model there is no id to search by, so the screen shows an error toast and
        // closes.
        if (mMyProjectModel == null) {
            ToastUtil.showToast(R.string.maka_exception_data_please_try);
            finish();
            return;
        }
        mSeeSignUpPresenter.search(mMyProjectModel.getId());
    }

    /**
     * The context is cast to Activity, so it must be one.
     */
    public static void open(Context context, MyProjectModel model){
        Intent intent = new Intent(context, SeeSignUpActivity.class);
        intent.putExtra("1", model);
        ActivityLauncher.launch((Activity) context, intent);

    }

    @Override
    protected void onReLoadDataFromNetwork() {
        super.onReLoadDataFromNetwork();
        showProgressDialog();
        // Reuses the project id that initData() stored.
        mSeeSignUpPresenter.search(mMyProjectModel.getId());
    }

    /**
     * 如果只有一条表单是，直接进入报名表单
     * @param datas
     */
    @Override
    public void setData(List<SeeSignUpModel> datas) {
        // With exactly one form the user goes straight to it and this screen closes; an empty list
        // or several forms stay on screen.
        if (datas != null && datas.size() == 1){
            SeeSignUpModel model = datas.get(0);
            onItemClick(datas.get(0));
            finish();
        }
    }

    @Override
    public void onItemClick(SeeSignUpModel model) {
        // Clears the red marker and redraws the row before opening the form's detail list.
        model.setRed("0");
        mSeeSignUpListView.notifyDataSetChanged();
        FormDetailedListActivity.open(SeeSignUpActivity.this, model.getTitle(), model.getForm_id(), model.getRed());
    }

    @Override
    public void deleteItem(SeeSignUpModel model) {
        // Remembers which row the confirmation dialog is about.
        mSeeSignUpModel = model;
        showRemindBox(new int[]{R.string.maka_cancel, R.string.maka_ok}, R.string.maka_is_delete_form, -1);
    }
    @Override
    protected void onRemindBoxRightButtonClick(int tag) {
        super.onRemindBoxRightButtonClick(tag);
        // Deletes the row stored by deleteItem.
        mSeeSignUpPresenter.delete(mSeeSignUpModel.getForm_id());
        addUmengClickStatistics("Form_Delete_ClickKey");
    }

    @Override
    public void setData(String data) {
        // Result of the delete; the returned string is not read, only the stored row is hidden and
        // removed.
        mSeeSignUpModel.setDisplay("false");
        mSeeSignUpListView.remove(mSeeSignUpModel);
    }
}
