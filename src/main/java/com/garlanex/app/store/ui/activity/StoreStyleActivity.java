/*
 * Shows the style tags for one store type and lets the user continue to the template list or to
 * search. The activity becomes the callback of a TagStyleRepository obtained for its type. It
 * builds an adapter over its own `tags` list and then asks the repository to load. `onTagsLoaded`
 * refills that same list in place so the adapter sees the change. The commit button caches the
 * current tags in the repository before opening the template screen. A RESULT_OK from a child
 * screen is handed back to this activity's caller together with the child's extras.
 */
package com.garlanex.app.store.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.store.base.adapter.holder.BaseViewHolder;
import com.garlanex.app.store.base.adapter.BaseListAdapter;
import com.garlanex.app.store.base.activity.StoreBaseActivity;
import com.garlanex.app.store.presenter.TagStyleRepository;
import com.garlanex.app.store.model.TagStyleModel;
import com.garlanex.app.store.ui.view.StoreToolBar;
import com.garlanex.app.store.ui.view.styleTag.StoreTagsView;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreStyleActivity extends StoreBaseActivity implements TagStyleRepository.TagLoadCallback {

    private RecyclerView recyclerView;
    private BaseListAdapter<TagStyleModel> adapter;
    private TagStyleRepository presenter;
    private String type;
    private List<TagStyleModel> tags = new ArrayList<>();
    private Button commitButton;
    private boolean isEdit = false;
    private int requestCode;

    /**
     * The `isEdit` extra is true only for a positive request code: 0 gives false, 3 gives true.
     * The request code itself is also stored as an extra so it can be forwarded to SearchActivity
     * and to the template screen.
     */
    public static void start(Activity activity, String type, int requestCode) {
        Intent intent = new Intent(activity, StoreStyleActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("isEdit", requestCode > 0);
        intent.putExtra("requestCode", requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // `presenter` is assigned only in `startInitData`, so the null check covers a resume
        // before that. Otherwise whatever tags the repository currently holds are re-applied to
        // the list.
        if (presenter != null) onTagsLoaded(presenter.getTags());
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.activity_store_style;
    }

    @Override
    protected void initToolBar() {
        // The extras are read here because the search click listener built below forwards `type`
        // and `requestCode`.
        type = getIntent().getStringExtra("type");
        requestCode = getIntent().getIntExtra("requestCode", 0);
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        StoreToolBar toolBar = (StoreToolBar) findViewById(R.id.toolbar_id);
        toolBar.attach(this, new StoreToolBar.ToolBarCallback() {
            @Override
            public void initToolBar(TextView titleTextView, ImageView rightImage, TextView rightText) {
                titleTextView.setText(getResources().getString(R.string.maka_classify));
                rightImage.setVisibility(View.VISIBLE);
            }

            @Override
            public View.OnClickListener initRightOnClick() {

                return new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        reportSearchClick();
                        SearchActivity.start(StoreStyleActivity.this, type, requestCode);
                    }
                };
            }
        });
    }

    /**
     * Records the search click with a source label only for the types "maka" and "poster". Any
     * other type records nothing.
     */
    private void reportSearchClick() {
        Map<String, String> map = new HashMap<>();
        if ("maka".equals(type)) {
            map.put("来源", "H5商店");
            StatUtil.recordClickWithParams("NEW_STORE_SEARCH_CLICK", map);
        } else if ("poster".equals(type)) {
            map.put("来源", "海报商店");
            StatUtil.recordClickWithParams("NEW_STORE_SEARCH_CLICK", map);
        }
    }

    @Override
    protected void startInitData() {
        // Registering this activity as the callback routes load results to `onTagsLoaded` and
        // `onTagsError`.
        presenter = TagStyleRepository.getInstance(type);
        presenter.setCallback(this);
    }

    @Override
    protected void startInitView() {
        recyclerView = (RecyclerView) findViewById(R.id.load_recylerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        commitButton = (Button) findViewById(R.id.commit_btn);
    }

    @Override
    protected void startSetViewData() {
        // The adapter is built over the `tags` field itself, so `onTagsLoaded` must mutate that
        // list rather than replace the reference.
        adapter = new BaseListAdapter<TagStyleModel>(this, R.layout.item_store_type, tags) {
            @Override
            protected void convert(BaseViewHolder holder, TagStyleModel item, int position) {
                StoreTagsView tagsView = (StoreTagsView) holder.getView(R.id.style_gird);
                tagsView.setModel(item);
            }
        };
        recyclerView.setAdapter(adapter);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The repository caches the current tag list before the template screen is
                // launched with index 0.
                presenter.cacheTags(tags);
                StorePostStyleTemplateActivity.launch(StoreStyleActivity.this, 0, type, requestCode);
            }
        });
        // The load starts only after the adapter exists, because `onTagsLoaded` notifies it.
        presenter.loadTags();
    }

    @Override
    protected void cancelMission() {
        presenter.release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. The child's extras are merged into this activity's launch
        // intent, which is returned to the caller, so a chain such as search, then this screen,
        // then the caller passes the selection straight through.
        switch (resultCode) {
            case RESULT_OK: {
                Bundle bundle = data.getExtras();
                Intent intent = getIntent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);

                finish();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onTagsLoaded(List<TagStyleModel> tags) {
        // A null list leaves the current contents unchanged. An empty list clears the screen.
        if (tags != null) {
            this.tags.clear();
            this.tags.addAll(tags);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTagsError(String errorMsg) {
        ToastUtil.showToastOnMainThread(errorMsg);
    }
}
