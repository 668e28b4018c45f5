/*
 * Shows the logged-in user's notifications in a MakaNotifyListView, with loading driven by
 * NotifyPresenter, and open sends logged-out users to the login screen instead. The base activity
 * receives the layout in onCreate. initView finds the views and builds the presenter, and
 * setViewData and initData use them, so initView has to run first. Tapping a row passes that row's
 * string to HandlePushUtil.
 */
package com.garlanex.app.ui.homepage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.presenter.NotifyPresenter;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.model.push.HandlePushUtil;
import com.garlanex.app.ui.login.LoginActivity;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.view.homepage.MakaNotifyListView;

public class NotifyActivity extends MakaCommonActivity implements AdapterView.OnItemClickListener {

    private MakaNotifyListView listView;
    private NotifyPresenter mNotifyPresenter;
    private FrameLayout mBack;
    private TextView mTitle;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_notify_list);
    }

    public static void open(Context context) {
        // Logged-out callers get the login screen, and this activity isn't started.
        if (!UserSession.isLoggedIn()) {
            LoginActivity.open(context);
            return;
        }
        Intent intent = new Intent(context, NotifyActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        super.initView();
        mBack = (FrameLayout) findViewById(R.id.fl_notify_back);
        mTitle = (TextView) findViewById(R.id.tv_notify_title);
        listView = (MakaNotifyListView) findViewById(R.id.notify);
        listView.setOnItemClickListener(this);
        mNotifyPresenter = new NotifyPresenter(this, listView);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        mTitle.setText(getString(R.string.maka_notify));
        mBack.setOnClickListener(this);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void initData() {
        super.initData();
        mNotifyPresenter.onLoading();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position indexes the list view's backing list, whose items are cast to
        // String, so the two must stay in step.
        String str = (String) listView.getList().get(position);
        HandlePushUtil.Handle(str, this, 1);
    }

    @Override
    protected String getPageStatKey() {
        return "Page_Notify";
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first so the base class still sees every click; the back button then
        // finishes the activity.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.fl_notify_back:
                finish();
                break;
        }
    }
}
