/*
 * Renders a store topic card: a title pair, an optional type icon, a "view all" button and a
 * horizontal template list fed by a presenter's adapter. bind copies one presenter's store model
 * into the views. Topics with a non-normal show style and a thumbnail get a background image
 * behind a half-screen-padded list, and scrolling that list darkens the image through the card's
 * shared drawable. Clicking the card or its all button goes to the more-click listener when one is
 * set, otherwise it opens the templates screen, and a statistic is recorded either way.
 */
package com.garlanex.app.store.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.common.image.ImageLoader;
import com.garlanex.app.common.image.ImageLoaders;
import com.garlanex.app.store.model.StoreModel;
import com.garlanex.app.store.presenter.StoreListPresenter;
import com.garlanex.app.store.ui.BitmapColorDrawable;
import com.garlanex.app.store.ui.activity.StoreTemplatesActivity;
import com.garlanex.app.store.ui.adapter.TemplateAdapter;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.system.ScreenUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.Map;

public class StoreItemView extends FrameLayout {

    private static final String LOG_TAG = "StoreItemView";

    private static final String TYPE_MAKA = "maka";
    private static final String TYPE_POSTER = "poster";
    private static final String STYLE_NORMAL = "normal";

    View backgroundView;

    ImageView imageView;

    TextView firstTitleView;

    TextView secondTitleView;

    TextView allButton;

    RecyclerView templateList;

    /**
     * isCompact is passed to the templates screen as 1 or 0, and showImages gates the type icon.
     * Only the four-argument constructor sets them, so the one-argument constructor leaves both
     * false.
     */
    private boolean isCompact;
    private boolean showImages;
    private boolean hasImageStyle;

    private StoreModel model;

    private BitmapColorDrawable backgroundDrawable;
    /**
     * Bitmap delivered by the thumbnail load; bind clears it whenever it receives a different
     * model instance.
     */
    private Bitmap background;
    private RectF rect;
    private Paint paint;

    private ItemScrollListener scrollListener;

    private int h5ImageWidth;
    private int h5ImageHeight;
    private int posterImageWidth;
    private int posterImageHeight;

    /**
     * Half the screen width. It is used both as the list's left padding and as the scroll distance
     * over which the dark overlay builds up.
     */
    private float halfScreenWidth;

    private Activity activity;
    private View rootView;

    /**
     * Null unless set; while it is null, clicks open StoreTemplatesActivity instead.
     */
    private OnMoreClickListener moreClickListener;
    private String position;
    private String source;

    private SparseArray<TemplateAdapter> adapters;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The model is read at click time, so the one listener stays correct across rebinds.
            StoreModel model = StoreItemView.this.model;

            if (moreClickListener != null) {
                moreClickListener.onMoreClick(StoreItemView.this, model);
            } else {
                StoreTemplatesActivity.start(activity, model.getTemplate_set_id(), model.getType(), model.getSearchText(), model.getTitle(), isCompact ? 1 : 0, false,source);
            }

            setClickAllUmengEvent(model);
        }
    };

    public StoreItemView(Context context) {
        super(context);
        init(context);

    }

    public StoreItemView(Context context, Map<String, StoreListPresenter> presenters, boolean isCompact, boolean showImages) {
        super(context);

        init(context);
        // The flags are assigned after init, which does not read them; bind is where they are
        // first used.
        this.isCompact = isCompact;
        this.showImages = showImages;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setSource(String source) {
        this.source = source;
    }

    private void init(Context context) {
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        activity = (Activity)context;
        View.inflate(activity, R.layout.item_store, this);
        rootView = this;
        halfScreenWidth = (float) Math.ceil(ScreenUtils.getScreenWidth() / 2);

        scrollListener = new ItemScrollListener();

        backgroundView = findViewById(R.id.fl_store_background);
        imageView = (ImageView) findViewById(R.id.iv_store_item_image);
        firstTitleView = (TextView) findViewById(R.id.tv_store_item_first_title);
        secondTitleView = (TextView) findViewById(R.id.tv_store_item_second_title);
        allButton = (TextView) findViewById(R.id.tv_store_item_all);
        templateList = (RecyclerView) findViewById(R.id.rv_template);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(OrientationHelper.HORIZONTAL);

        templateList.setLayoutManager(layoutManager);
        templateList.setNestedScrollingEnabled(false);

        // A single drawable serves for the card's whole life; bind and the scroll listener change
        // its bitmap and colour instead of replacing it.
        backgroundDrawable = new BitmapColorDrawable();
        backgroundView.setBackground(backgroundDrawable);


        // Icon sizes in pixels, computed once here and applied in bind according to the topic
        // type.
        h5ImageWidth = ScreenUtils.dpToPx(22.0F);
        h5ImageHeight = ScreenUtils.dpToPx(30.0F);
        posterImageWidth = ScreenUtils.dpToPx(25.0F);
        posterImageHeight = ScreenUtils.dpToPx(30.0F);

        setOnClickListener(clickListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void bind(int position, StoreListPresenter presenter) {
        StoreModel data = presenter.getStore();
        ImageLoader loader = ImageLoaders.getActivityLoader(activity);
        // Cancels any pending thumbnail load for the previously bound model, using the same
        // thumb-plus-id tag that loadBitmapTagged uses below.
        if (model != null) {
            loader.cancelRequests(model.getThumb() + model.getId());
        }
        if (model != data) {
            background = null;
        }
        model = data;



        setVisibility(VISIBLE);

        // The type icon shows only when showImages is set and the topic has a template set id. A
        // type other than maka or poster keeps the icon's previous background and size.
        if (showImages && !TextUtils.isEmpty(data.getTemplate_set_id())) {
            if (TYPE_MAKA.equals(data.getType())) {
                imageView.setBackgroundResource(R.drawable.ic_store_h5);
                imageView.getLayoutParams().width = h5ImageWidth;
                imageView.getLayoutParams().height = h5ImageHeight;
            } else if (TYPE_POSTER.equals(data.getType())) {
                imageView.setBackgroundResource(R.drawable.ic_store_poster);
                imageView.getLayoutParams().width = posterImageWidth;
                imageView.getLayoutParams().height = posterImageHeight;
            }
            imageView.setVisibility(VISIBLE);
        } else {
            imageView.setVisibility(GONE);
        }
        firstTitleView.setText(data.getTitle());
        secondTitleView.setText(data.getDescription());
        allButton.setTag(data);
        allButton.setOnClickListener(clickListener);

        // The adapter belongs to the presenter, so it is reused whenever that topic is bound
        // again; position and source are pushed into it before it is attached.
        TemplateAdapter adapter = presenter.getAdapter();
        adapter.setPosition(this.position);
        adapter.setSource(this.source);
        templateList.setAdapter(adapter);
        // Any non-empty show style other than "normal" counts as image style: null or "normal"
        // gives false, while any other text gives true.
        hasImageStyle = !TextUtils.isEmpty(data.getShow_style()) && !data.getShow_style().equals(STYLE_NORMAL);
        adapter.setSelectMode(hasImageStyle);
        // Removing the listener first keeps a rebound view from registering it twice.
        templateList.removeOnScrollListener(scrollListener);
        if (hasImageStyle && !TextUtils.isEmpty(data.getThumb())) {
            // The left padding of half the screen leaves the background image visible beside the
            // first template until the list scrolls.
            templateList.setPadding((int) halfScreenWidth, 0, 0, 0);
            templateList.addOnScrollListener(scrollListener);

            // the image target is cached on the list so it is not recreated on every bind
            if (templateList.getTag() == null) {
                // Keeping the Target on the list's tag also gives it a strong reference, which the
                // load needs because Picasso holds targets weakly.
                Target it = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        Logger.d(LOG_TAG, "Bitmap load success");
                        // Stores the bitmap, hands it to the shared drawable and redraws the card.
                        background = bitmap;
                        backgroundDrawable.setBitmap(background);
                        invalidate();
                    }

                    @Override
                    public void onBitmapFailed(Drawable drawable) {
                        Logger.d(LOG_TAG, "Bitmap load fail");
                    }

                    @Override
                    public void onPrepareLoad(Drawable drawable) {
                        Logger.d(LOG_TAG, "Bitmap on prepare load");
                    }
                };
                templateList.setTag(it);
            }
            // Passes the current measured width, which is 0 if the card has not been measured yet,
            // and 0 for the height. The tag lets the next bind cancel this request.
            loader.loadBitmapTagged(data.getThumb(), data.getThumb() + data.getId(), getMeasuredWidth(), 0, (Target) templateList.getTag());

            firstTitleView.setTextColor(Color.WHITE);
            secondTitleView.setTextColor(Color.WHITE);
        } else {
            // Non-image topics drop the padding and the bitmap, use a plain white background and
            // take the default title colours.
            templateList.setPadding(0, 0, 0, 0);

            backgroundDrawable.setBitmap(null);
            backgroundDrawable.setColor(Color.WHITE);

            firstTitleView.setTextColor(0xFF333333);
            secondTitleView.setTextColor(0xFF838383);
        }

        // Poster topics get one accent colour for the all button, and every other type gets
        // another.
        if (TYPE_POSTER.equals(data.getType())) {
            allButton.setTextColor(0xFFFF9E59);
        } else {
            allButton.setTextColor(0xFF03A99E);
        }
    }

    public OnMoreClickListener getOnMoreClickListener() {
        return moreClickListener;
    }

    public void setOnMoreClickListener(OnMoreClickListener onMoreListener) {
        this.moreClickListener = onMoreListener;
    }

    private void setClickAllUmengEvent(StoreModel model1) {
        Map<String, String> map = new HashMap<>();

        // Any type other than "poster" is reported as H5, and any show style other than "normal",
        // null or empty included, is reported as the image style.
        String cat = "poster".equals(model1.getType()) ? "海报" : "H5";
        map.put("类别", cat);
        map.put("位置", position);
        String style = "normal".equals(model1.getShow_style()) ? "普通" : "带图";
        map.put("样式", style);

        StatUtil.recordClickWithParams("NEW_STORE_TOPIC_MORE_CLICK", map);
    }

    private class ItemScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Re-checks, against the current model, the conditions under which bind attached this
            // listener.
            if (TextUtils.isEmpty(model.getShow_style()) || model.getShow_style().equals(STYLE_NORMAL)) {
                return;
            }

            if (TextUtils.isEmpty(model.getThumb())) {
                return;
            }
            Logger.d(LOG_TAG, "dx = " + dx + ", dy = " + dy);

            int scrollOffset = templateList.computeHorizontalScrollOffset();
            Logger.d(LOG_TAG, "Horizontal Scroll Offset = " + scrollOffset);

            // fade in a dark overlay while the list scrolls over the first half of the screen
            if (scrollOffset < halfScreenWidth) {
                // Alpha is offset divided by half the screen width, times 100, so it rises from 0
                // to just under 100 out of 255. For example, a half width of 540 and an offset of
                // 270 give alpha 50. Past the half width, the colour stays at its last value.
                float realWidth = ((float)scrollOffset / halfScreenWidth) * 100;
                backgroundDrawable.setColor(Color.argb((int)realWidth,27, 27,27));

            }
        }
    }

    /**
     * Lets a host take over the card's click handling in place of the default navigation.
     */
    public interface OnMoreClickListener {
        void onMoreClick(StoreItemView view, StoreModel data);
    }

    /**
     * Holder for a card in the store list; its bind passes the index and presenter straight to the
     * card.
     */
    public static class StoreItemViewHolder extends RecyclerView.ViewHolder {

        private StoreItemView itemView;

        FrameLayout frame;

        public StoreItemViewHolder(StoreItemView view) {
            super(view);
            itemView = view;
        }

        public void bind(int index, StoreListPresenter presenter) {
            itemView.bind(index, presenter);
        }
    }
}
