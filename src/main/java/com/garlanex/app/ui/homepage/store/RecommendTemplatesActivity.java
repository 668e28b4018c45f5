/*
 * Shows the templates of one recommended group, named by the "title" and "id" extras, in a shared
 * template-list fragment driven by a RecommendTemplateLoader.
 */
package com.garlanex.app.ui.homepage.store;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.garlanex.app.R;
import com.garlanex.app.homepage.RecommendTemplateLoader;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.view.NavigationBarView;

public class RecommendTemplatesActivity extends MakaCommonActivity {

    private TemplateListFragment mFragment;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A missing "id" extra defaults to -1 and closes the screen before the layout is set.
        String title = getIntent().getStringExtra("title");
        int id = getIntent().getIntExtra("id", -1);
        if (id < 0) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        // The title extra becomes the screen title, and this layout supplies the fragment looked
        // up next.
        super.onCreate(savedInstanceState, R.layout.activity_common_template_list, title, "");
        mFragment = (TemplateListFragment) getSupportFragmentManager().findFragmentById(R.id.templateFragment);
        // The loader must be set before refresh so the first fetch uses this group's id.
        mFragment.setMission(new RecommendTemplateLoader(mFragment, id));
        mFragment.refresh();
    }

    @Override
    protected void initView() {
        super.initView();
        // Double-tapping the navigation bar scrolls the list back to the top.
        mBarView.setOnDblClickListener(new NavigationBarView.OnDblClickListener() {
            @Override
            public boolean onDblClick(View v) {
                if (mFragment != null) {
                    mFragment.scrollToTop();
                }
                return false;
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // The slide-out animation runs on every finish, including the early one taken when the id
        // is missing.
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    protected String getPageStatKey() {
        return "Page_Recommend";
    }
}
