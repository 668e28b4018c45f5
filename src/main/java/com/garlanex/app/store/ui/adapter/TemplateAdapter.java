/*
 * Renders TemplateModel cards whose image box size depends on whether the type is "poster", with
 * prices, sales and text colors. A tap on a card does one of two things. In pick mode it returns
 * the template to the hosting activity as a result. Otherwise it records statistics and opens the
 * preview screen. The category, position, source, search-mode and search-page setters only affect
 * which statistics events are recorded and with what parameters. The context must be an Activity
 * for clicks to work.
 */
package com.garlanex.app.store.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.common.image.ImageLoaders;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.postereditor.core.ImageUrls;
import com.garlanex.app.store.ui.activity.TemplatePreviewActivity;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.color.ColorPicker;
import com.garlanex.app.util.system.ScreenUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TemplateAdapter extends RecyclerView.Adapter {

    /**
     * Compared with enableLease to decide whether the VIP badge is shown.
     */
    public static final String LEASE_ENABLED = "1";

    private Context context;
    private List<TemplateModel> templates;
    private String position;
    private boolean selectMode;
    private boolean searchMode;
    private boolean searchPage;
    private String category;
    private String source;

    private int itemWidth;
    private int itemHeight;
    private int posterWidth;
    private int posterHeight;
    private boolean pickMode = false;

    public interface OnTemplateClickListener {
        void onTemplateClick(int position);
    }

    private OnTemplateClickListener listener;

    /**
     * A single listener serves every card. It reads the model from the tag that bindItem puts on
     * the container.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TemplateModel model = (TemplateModel) v.getTag();
            if (pickMode) {
                // The template goes back as a Parcelable under "Template" in the activity's own
                // launch intent, with RESULT_OK, and the activity is then finished.
                Activity activity = (Activity) context;
                Intent intent = activity.getIntent();
                Bundle data = new Bundle();
                data.putParcelable("Template", model);
                intent.putExtras(data);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else {
                // Both statistics events are recorded before the preview starts.
                trackSearchClick();
                trackDetailOpen();
                TemplatePreviewActivity.start((Activity) context, model);
            }
        }
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TemplateViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public TemplateAdapter(Context context, List<TemplateModel> templates, boolean pickMode) {
        this.context = context;
        this.templates = templates;
        this.pickMode = pickMode;

        // Sizes are fractions of the screen, rounded up, and are fixed at construction. For a
        // 1080x1920 screen, cards are 303x475 (302.4 and 474.24 rounded up) and posters are
        // 281x461 (280.8 and 460.8).
        itemWidth = (int) Math.ceil(ScreenUtils.getScreenWidth() * 0.28);
        itemHeight = (int) Math.ceil(ScreenUtils.getScreenHeight() * 0.247);

        posterWidth = (int) Math.ceil(ScreenUtils.getScreenWidth() * 0.26);
        posterHeight = (int) Math.ceil(ScreenUtils.getScreenHeight() * 0.24);
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public void setSearchPage(boolean searchPage) {
        this.searchPage = searchPage;
    }

    public TemplateViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_template, parent, false);
        return new TemplateViewHolder(view);
    }

    public void bindItem(TemplateViewHolder holder, int position) {

        TemplateModel model = templates.get(position);
        // getType must be non-null here, and only "poster" selects the smaller poster box.
        boolean poster = model.getType().equals("poster");
        int targetWidth = poster ? posterWidth : itemWidth;
        int targetHeight = poster ? posterHeight : itemHeight;

        // Both dimensions are set on every bind because recycled holders may have held the other
        // type.
        holder.imageLayout.getLayoutParams().width = targetWidth;
        holder.imageLayout.getLayoutParams().height = targetHeight;
        // A random background shows behind the image until it loads.
        holder.image.setBackgroundColor(ColorPicker.randomColor());
        holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
        holder.container.setTag(model);
        holder.container.setOnClickListener(this.itemClickListener);

        String imageUrl = model.getFirstImg();
        // The URL is resized to the target width, and the loader also receives both target
        // dimensions.
        ImageLoaders.getActivityLoader(context).load(ImageUrls.resizeImageUrl(imageUrl, targetWidth), holder.image, targetWidth, targetHeight);

        holder.vipBadge.setVisibility(LEASE_ENABLED.equals(model.getEnableLease()) ? View.VISIBLE : View.GONE);
        holder.title.setText(model.getTitle());
        // realPrice takes precedence and must parse as a double. Zero shows the free label, and
        // any other value is shown as its original string, so "9.9" appears as ¥9.9.
        if (!TextUtils.isEmpty(model.getRealPrice())) {
            double realPrice = Double.parseDouble(model.getRealPrice());
            String priceString = realPrice == 0 ? context.getResources().getString(R.string.maka_free) :
                    String.format("¥%s", model.getRealPrice());
            holder.price.setText(priceString);
        } else {
            // Without realPrice, the numeric price is shown with two decimals, for example 9.9
            // becomes ¥9.90. Zero shows the free label.
            String priceString = model.getPrice() == 0 ? context.getResources().getString(R.string.maka_free) :
                    String.format(Locale.ENGLISH, "¥%.2f", model.getPrice());
            holder.price.setText(priceString);
        }

        String sales = TextUtils.isEmpty(model.getShowSales()) ? model.getSaleNumber() : model.getShowSales();
        holder.sales.setText(context.getResources().getString(R.string.text_sale_number) + sales);

        // The label shows showSales when it is present and falls back to saleNumber otherwise.
        if (TextUtils.isEmpty(model.getShowSales())) {
            String clientSales = String.format(Locale.ENGLISH, "销量：%s", model.getSaleNumber());
            holder.sales.setText(clientSales);
        } else {
            String clientSales = String.format("销量：%s", model.getShowSales());
            holder.sales.setText(clientSales);
        }

        // Price and title colors are reset on each bind for the same recycling reason as the
        // sizes.
        if ("poster".equals(model.getType())) {
            holder.price.setTextColor(0xffff9e59);
            holder.title.setTextColor(0xff494949);
        } else {
            holder.price.setTextColor(0xff03a99e);
            holder.title.setTextColor(0xff333333);
        }

        if (selectMode) {
            // This runs after the type colors so that select mode always wins for the title.
            holder.title.setTextColor(0xFFFFFFFF);
        }

        if (listener != null) {
            listener.onTemplateClick(position);
        }

    }

    @Override
    public int getItemCount() {
        return templates == null ? 0 : templates.size();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // A full rebind applies or removes the title color override on visible cards.
        notifyDataSetChanged();
    }

    public void setListener(OnTemplateClickListener listener) {
        this.listener = listener;
    }

    private void trackSearchClick() {
        // Branches are checked in order. A search-mode click with category "maka" or "poster"
        // records its own event. Other clicks fall through to the search-page event, and then to
        // the topic event, which also carries the position. For example, searchMode with a null
        // category still reaches the searchPage check.
        if (searchMode && "maka".equals(category)) {
            StatUtil.recordClick("NEW_STORE_SEARCH_RESULTS_H5_TEMPLATE_CLICK");
        } else if (searchMode && "poster".equals(category)) {
            StatUtil.recordClick("NEW_STORE_SEARCH_RESULTS_POSTER_TEMPLATE_CLICK");
        } else if (searchPage) {
            Map<String, String> account = new HashMap<>();
            // The category is reduced to two labels: "poster" versus everything else.
            account.put("类型", "poster".equals(category) ? "海报商店" : "H5商店");
            StatUtil.recordClickWithParams("NEW_STORE_SEARCH_TEMPLATE_CLICK", account);
        } else {
            Map<String, String> account = new HashMap<>();
            account.put("类别", "poster".equals(category) ? "海报商店" : "H5商店");
            account.put("位置", position);
            StatUtil.recordClickWithParams("NEW_STORE_TOPIC_TEMPLATE_CLICK", account);
        }
    }

    private void trackDetailOpen() {
        Map<String, String> map = new HashMap<>();
        // Category and source are null if their setters were never called.
        map.put("类别", category);
        map.put("来源", source);
        StatUtil.recordClickWithParams("NEW_STORE_TEMPLATE_DETAIL_ACTIVE", map);
    }

    /**
     * Static, so holders keep no reference to the adapter. All child views are looked up once per
     * inflation.
     */
    static class TemplateViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        FrameLayout imageLayout;
        ImageView image;
        ImageView vipBadge;
        TextView title;
        TextView price;
        TextView sales;
        public TemplateViewHolder(View itemView) {
            super(itemView);

            container = (LinearLayout) itemView.findViewById(R.id.ll_item_background);
            imageLayout = (FrameLayout) itemView.findViewById(R.id.fl_template_image_layout);
            image = (ImageView) itemView.findViewById(R.id.iv_template_image);
            vipBadge = (ImageView) itemView.findViewById(R.id.iv_template_vip);
            title = (TextView) itemView.findViewById(R.id.tv_template_title);
            price = (TextView) itemView.findViewById(R.id.tv_template_price);
            sales = (TextView) itemView.findViewById(R.id.tv_template_sales);
        }
    }
}
