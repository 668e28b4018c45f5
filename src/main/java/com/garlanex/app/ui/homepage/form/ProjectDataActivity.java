/*
 * Shows a project's visit data in a VisitDataFragment and, when the intent points to a form, a
 * sign-up row that opens SeeSignUpActivity for the project. The intent from buildIntent carries
 * the id, form id, form count and red-dot flag, and initView reads them. The bar's right button
 * shares the visit page only once mCanShare is true and mVisitModel is set; both are public fields
 * set from outside this class.
 */
package com.garlanex.app.ui.homepage.form;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garlanex.app.R;
import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.model.homepage.VisitModel;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.view.ShareDialog;
import com.garlanex.app.util.view.ShareView;

/**
 * A project's data: its visit page (VisitDataFragment) and, when it has a form, a row to its
 * sign-up entries. The visit page can be shared once VisitDataFragment has set mCanShare.
 */
public class ProjectDataActivity extends MakaCommonActivity {
    protected static final String KEY_ID = "id";
    protected static final String KEY_FORM_ID = "form_id";
    protected static final String KEY_FORM_NUM = "form_num";
    protected static final String KEY_RED = "red";
    protected static final String KEY_TITLE = "title";

    /** Set by VisitDataFragment when the visit page has loaded. */
    public boolean mCanShare = false;
    public VisitModel mVisitModel;

    private String mProjectId;
    private View mRedDotView;
    private ShareDialog mSharePop;

    public static void open(Context context, String id, String formId, int formNum, boolean red) {
        context.startActivity(buildIntent(context, ProjectDataActivity.class, id, formId, formNum, red));
    }

    /**
     * Takes the target class so that subclasses such as ProjectReportActivity reuse the same extra
     * keys.
     */
    protected static Intent buildIntent(Context context, Class<?> cls, String id, String formId, int formNum, boolean red) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(KEY_ID, id);
        intent.putExtra(KEY_FORM_ID, formId);
        intent.putExtra(KEY_FORM_NUM, formNum);
        intent.putExtra(KEY_RED, red);
        return intent;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing a drawable as the right id makes the base class show it as the right image
        // button.
        super.onCreate(savedInstanceState, R.layout.activity_project_data, R.string.maka_project_data, R.drawable.maka_navbar_share);
    }

    @Override
    protected void initView() {
        super.initView();
        Intent intent = getIntent();
        mProjectId = intent.getStringExtra(KEY_ID);
        // Only a non-empty title extra replaces the default project data title.
        if (!TextUtils.isEmpty(intent.getStringExtra(KEY_TITLE))) {
            mBarView.setTitle(intent.getStringExtra(KEY_TITLE));
        }
        // A form count of -1 means unknown: the row is offered and the form list tells.
        View signUpView = findViewById(R.id.ll_project_sign_up);
        // Example: form count 0 with no form id hides the row; form count -1 or 3, or any
        // non-empty form id, shows it.
        boolean hasForm = intent.getIntExtra(KEY_FORM_NUM, 0) != 0 || !TextUtils.isEmpty(intent.getStringExtra(KEY_FORM_ID));
        signUpView.setVisibility(hasForm ? View.VISIBLE : View.GONE);
        signUpView.setOnClickListener(this);
        mRedDotView = findViewById(R.id.project_sign_up_red);
        // The red dot follows the red extra and defaults to hidden; tapping the row hides it.
        mRedDotView.setVisibility(intent.getBooleanExtra(KEY_RED, false) ? View.VISIBLE : View.GONE);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_project_data, VisitDataFragment.newInstance(mProjectId)).commit();
    }

    @Override
    public void onClick(View v) {
        // The base class handles the bar buttons first, then the sign-up row is checked.
        super.onClick(v);
        if (v.getId() == R.id.ll_project_sign_up) {
            mRedDotView.setVisibility(View.GONE);
            // The form list opens the only form directly.
            MyProjectModel model = new MyProjectModel();
            model.setId(mProjectId);
            SeeSignUpActivity.open(this, model);
        }
    }

    @Override
    public void onRightButtonClick(View v) {
        // A tap before the visit page has loaded does nothing.
        if (!mCanShare || mVisitModel == null) {
            return;
        }
        ShareView.Share data = new ShareView.Share();
        data.url = mVisitModel.getmVisitUrl();
        data.title = mVisitModel.getmTitle();
        data.content = mVisitModel.getmDescription();
        data.image = mVisitModel.getmThumb();
        data.qrCodeUrl = mVisitModel.getmQRcodeImg();
        // The dialog is created on the first share and reused, with its data replaced each time.
        if (mSharePop == null) {
            mSharePop = new ShareDialog(this, false);
        }
        mSharePop.setShareData(data);
        mSharePop.show(v);
    }

    @Override
    protected String getPageStatKey() {
        return "Page_ProjectData";
    }
}
