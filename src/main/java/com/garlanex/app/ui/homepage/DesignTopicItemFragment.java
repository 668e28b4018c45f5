/*
 * One page of the topic pager: it shows a topic's first image at the same item size the activity
 * gives its pager, a 1-based page number and a random background colour. Tapping the image opens
 * WebViewActivity for that topic. setmImageLoader and setmDesignTopicModel must be called before
 * the view is created, because initView reads them only once. The inflated view is cached in mView
 * and reused on later onCreateView calls.
 */
package com.garlanex.app.ui.homepage;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.adapter.MakaBaseAdapter;
import com.garlanex.app.model.homepage.DesignTopicModel;
import com.garlanex.app.util.activity.BaseFragment;
import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.util.system.ScreenUtils;

@Deprecated
public class DesignTopicItemFragment extends BaseFragment implements View.OnClickListener{


    private ImageView mImageView;
    private int mItemHeight;
    private int mItemWidth;
    private View mView;
    private DesignTopicModel mDesignTopicModel;
    private NetworkImageLoader mImageLoader;

    private int mIndex;

    public void setmImageLoader(NetworkImageLoader mImageLoader) {
        this.mImageLoader = mImageLoader;
    }

    /**
     * index is 0-based, and initView shows it plus one, so index 0 is labelled "1".
     */
    public void setmDesignTopicModel(DesignTopicModel mDesignTopicModel,int index) {
        this.mDesignTopicModel = mDesignTopicModel;
        mIndex=index;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        int screenHeight = ScreenUtils.getScreenHeight();
        int statusBarHeight = ScreenUtils.getStatusBarHeight(this.getResources());

        // This uses the same formula as DesignTopicActivity.initImageLoader, so the image request
        // matches the pager page size.
        mItemHeight = screenHeight - statusBarHeight - ScreenUtils.dpToPx(212.0f);
        mItemWidth = (int) (640 * mItemHeight / 1008f);

    }

    public DesignTopicItemFragment() {
    }

    public static DesignTopicItemFragment newInstance() {
        return new DesignTopicItemFragment();
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mView == null) {
            mView = View.inflate(getActivity(), R.layout.item_design_topic_view, null);
            initView();
        } else {
            // A view can have only one parent, so the cached view is detached from its old
            // container before being returned again. Otherwise adding it would throw
            // IllegalStateException.
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
        KeyboardUtil.hideKeyboard(mView);
        return mView;
    }
    private void initView() {
        mImageView = (ImageView) mView.findViewById(R.id.image);

        TextView textView=(TextView) mView.findViewById(R.id.page_size);
        textView.setText((mIndex+1)+"");
        // The load is skipped when there is no model or its first image is null or empty. Only the
        // coloured background then shows.
        if (mDesignTopicModel != null && mDesignTopicModel.getFirstImage() != null && !"".equals(mDesignTopicModel.getFirstImage())) {
            final String imageUrl = OkHttpUtil.thumbnailUrlWithQuery(mDesignTopicModel.getFirstImage(), mItemWidth, mItemHeight);
            // mImageLoader must have been set whenever an image URL exists, since it is used
            // without a null check.
            mImageLoader.loadImageIntoView(imageUrl, mItemWidth, mItemHeight, mImageView);
        }

        // nextInt(16) picks an index from 0 to 15, so COLORS needs at least 16 entries.
        mImageView.setBackgroundColor(Color.parseColor(MakaBaseAdapter.COLORS[MakaBaseAdapter.RANDOM.nextInt(16)]));
        mImageView.setOnClickListener(this);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public void onClick(View v) {
        WebViewActivity.open(this.getActivity(), mDesignTopicModel);
    }

}
