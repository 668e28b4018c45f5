/*
 * Shows a template list for a URL, a title and optional string params taken from the intent. It
 * passes them to the TemplateListFragment declared in its layout, then triggers the first load.
 */
package com.garlanex.app.ui.homepage.store;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.garlanex.app.R;
import com.garlanex.app.util.activity.MakaCommonActivity;

public class CommonTemplateListActivity extends MakaCommonActivity {


    /**
     * When there is no URL, the activity finishes without inflating a layout.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        // A missing or empty URL finishes the activity at once.
        if(url == null || url.length()==0){
            super.onCreate(savedInstanceState);
            finish();
        } else {
            super.onCreate(savedInstanceState, R.layout.activity_common_template_list, title, "");
            // The fragment comes from the layout set by the base class call just above.
            TemplateListFragment listFragment = (TemplateListFragment) getSupportFragmentManager().findFragmentById(R.id.templateFragment);
            listFragment.setUrl(url);
            // Keys are read from the extra "parmas"; each value is read with getString, which
            // gives null for values that are not strings.
            Bundle params = getIntent().getBundleExtra("parmas");
            if(params != null){
                for(String key : params.keySet()){
                    listFragment.getParams().put(key, params.getString(key));
                }
            }
            // Runs after the URL and params are set, so the first load uses them.
            listFragment.refresh();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit transition with a slide out to the right.
        overridePendingTransition(0, R.anim.slide_out_right);
    }

}
