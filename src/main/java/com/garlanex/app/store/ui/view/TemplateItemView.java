/*
 * Builds one cell of a three-column template grid and fills it from a TemplateModel. Each
 * constructor inflates the cell layout, then layoutViews sizes the cover image from the screen
 * width. bindModel then writes the cover, title, price, sales text and VIP badge into the inflated
 * views, using the image size layoutViews computed. So a constructor must run before bindModel.
 * resizeImageUrl adds image-resize query parameters to a cover URL so the server returns a width
 * matching the cell.
 */
package com.garlanex.app.store.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.adapter.MakaBaseAdapter;
import com.garlanex.app.common.image.ImageLoader;
import com.garlanex.app.common.image.ImageLoaders;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.text.StringUtil;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Description : 模板列表View
 */


public class TemplateItemView {

    //启用状态值
    public static final  String ENABLED_VALUE  = "1";

    /**
     * Used only when the real price string is empty; for example 5 formats as "5.00" and 0.5 as
     * "0.50".
     */
    private DecimalFormat                priceFormat;
    private int                          imageWidth;
    private int                          imageHeight;
    /**
     * Set during field initialisation, before either constructor body runs, as screen width less
     * 20dp; for example a 1080px screen at density 3 gives 1080 - 60 = 1020.
     */
    private int                          contentWidth  = ScreenUtils.getScreenWidth() - KeyboardUtil.dpToPx(20);
    private int                            columnWidth;
    private int itemSpacing;

    private MakaCommonActivity  activity;
    private ImageLoader                          imageLoader;
    private View                                 rootView;
    private TextView                             titleView;
    private TextView                             priceView;
    private TextView                             countView;
    private ImageView                            coverImage;
    private ImageView                            labelView;
    private int topPadding;
    private String source;
    private TemplateModel model;

    /**
     * 基于Source的构造方法
     * @param activity Activity
     * @param source 不同的source，样式不同
     */
    public TemplateItemView(Context activity, String source) {
        // The cast throws ClassCastException unless the context passed in is a MakaCommonActivity.
        this.activity = (MakaCommonActivity) activity;
        this.source = source;
        priceFormat = new DecimalFormat("##0.00");
        initViews();
    }

    /**
     * 基于Source + paddingTop的构造方法
     * @param activity Activity
     * @param source 不同的source，样式不同
     * @param topPadding 可设定内容顶部距离
     */
    public TemplateItemView(Context activity, String source, int topPadding) {
        this.activity = (MakaCommonActivity) activity;
        this.source = source;
        priceFormat = new DecimalFormat("##0.00");
        // Must be assigned before initViews, because layoutViews reads it to set the top padding.
        this.topPadding = topPadding;
        initViews();
    }

    private void initViews() {

        // Inflated with no parent, so the casts in layoutViews depend on this layout's structure:
        // a ViewGroup whose first child holds FrameLayout.LayoutParams.
        rootView = View.inflate(activity, R.layout.item_template_view, null);

        coverImage = (ImageView) rootView.findViewById(R.id.image);
        titleView = (TextView) rootView.findViewById(R.id.title);
        priceView = (TextView) rootView.findViewById(R.id.price);
        countView = (TextView) rootView.findViewById(R.id.count);
        labelView = (ImageView) rootView.findViewById(R.id.label);

        layoutViews();
    }

    public void layoutViews() {

        // With contentWidth 1020 at density 3, columnWidth is 340, imageWidth is 340 - 15 = 325,
        // and imageHeight is 325 * 1008 / 640 = 511.875, truncated to 511.
        columnWidth = contentWidth / 3;

        imageWidth = columnWidth - KeyboardUtil.dpToPx(5);
        imageHeight = (int) (imageWidth * 1008F / 640F);

        imageLoader = ImageLoaders.getActivityLoader(activity);

        ViewGroup layout = (ViewGroup) rootView;
        View root = layout.getChildAt(0);

        FrameLayout.LayoutParams rootParams = (FrameLayout.LayoutParams) root.getLayoutParams();
        rootParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        rootParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        root.setLayoutParams(rootParams);
        // topPadding is in dp; zero or a negative value falls back to 10dp.
        root.setPadding(0, KeyboardUtil.dpToPx(topPadding > 0 ? topPadding : 10.0F), 0, 0);

        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(imageWidth, imageHeight);
        imageParams.gravity = Gravity.CENTER_HORIZONTAL;
        coverImage.setLayoutParams(imageParams);

        // The image's container gets the same size as the image, with LinearLayout params, so it
        // holds the cover exactly and is centred within its LinearLayout parent.
        LinearLayout.LayoutParams  parentParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);
        View parent = (View) coverImage.getParent();
        parentParams.gravity = Gravity.CENTER_HORIZONTAL;
        parent.setLayoutParams(parentParams);
        // A random colour fills the cover area wherever no image bitmap is drawn.
        coverImage.setBackgroundColor(MakaBaseAdapter.randomColor());
    }

    public int getColumnWidth() {
        return columnWidth;
    }

    public int getItemSpacing() {
        return itemSpacing;
    }

    public void bindModel(TemplateModel model) {
        this.model = model;

        imageLoader = ImageLoaders.getActivityLoader(activity);
        // An empty first image skips loading, so a reused view keeps whatever coverImage already
        // showed.
        if (!StringUtil.isEmpty(model.getFirstImg())) {
            imageLoader.displayImageResized(resizeImageUrl(model.getFirstImg(), imageWidth), coverImage, imageWidth, imageHeight);
        }
        titleView.setText(model.getTitle());
        if (!TextUtils.isEmpty(model.getRealPrice())) {
            // A non-numeric realPrice makes parseDouble throw NumberFormatException, which is not
            // caught here. A numeric one is shown as typed, so "9.9" becomes "¥9.9", while "0.00"
            // shows the free label.
            double salePrice = Double.parseDouble(model.getRealPrice());
            priceView.setText(salePrice == 0 ? activity.getString(R.string.maka_free) : "¥" + model.getRealPrice());
        } else {
            String priceStr = priceFormat.format(this.model.getPrice());
            // The numeric price is the fallback: 12.5 shows as "¥12.50" and 0 shows the free
            // label.
            priceView.setText(this.model.getPrice() == 0 ? activity.getString(R.string.maka_free) : "¥" + priceStr);
        }
        // Only the source "maka" gets green; any other value, including null, gets orange.
        priceView.setTextColor("maka".equals(source) ? activity.getResources().getColor(R.color.green_maka_text):activity.getResources().getColor(R.color.maka_color_orange));
        countView.setText(formatSalesText(this.model));
        // The value "1" shows the VIP badge; anything else sets a transparent drawable, which
        // clears a badge left from earlier binding.
        labelView.setImageResource(ENABLED_VALUE.equals(this.model.getEnableLease()) ? R.drawable.ic_template_vip : R.drawable.transparent);
    }

    /**
     * 结合屏幕宽度，获取适应性图片URL
     * @param url 原始URL值
     * @param itemWidth item 宽度
     */
    @NonNull
    public static String resizeImageUrl(String url, int itemWidth) {
        // A null URL yields "", which keeps the @NonNull contract.
        if (url == null) {
            url = "";
        } else {
            int index = url.indexOf("@");
            // Everything from the first '@' on is dropped, but only when '@' is not the first
            // character.
            if(index > 0) {
                url = url.substring(0, index);
            }
            // Adds parameters when "x-oss-process" is absent. A URL with no '?' gains
            // "?x-oss-process=image/resize,w_325/quality,80/format,jpg" for width 325; a URL that
            // already has a query gets '&' instead.
            if(url.indexOf("x-oss-process") <= 0) {
                String params = "x-oss-process=image/resize,w_" + itemWidth + "/quality,80/format,jpg";
                if(url.indexOf('?') >= 0) {
                    url = url + "&" + params;
                } else {
                    url = url + "?" + params;
                }
            }
        }
        return url;
    }

    public TemplateModel getModel() {
        return model;
    }

    public View getView() {
        return rootView;
    }

    private String formatPrice(float salePrice) {
        return salePrice == 0 ? activity.getString(R.string.maka_free) : String.format(Locale.ENGLISH, "%.2f", salePrice);
    }

    private String formatSalesText(TemplateModel model) {
        String showSalesText = "";

        String deployMode = model.getShowSales();
        // Any non-empty showSales other than "0" is displayed verbatim in place of the real count.
        if (!"0".equals(deployMode) && !TextUtils.isEmpty(deployMode)) {
            showSalesText = deployMode;
        } else {
            //真实销量，需要处理成以“万”等为单位
            String unit = "";
            // Only NullPointerException is caught; a non-numeric sale number makes parseFloat
            // throw NumberFormatException out of bindModel.
            try {
                if (!TextUtils.isEmpty(model.getSaleNumber())) {
                    float saleNumber = Float.parseFloat(model.getSaleNumber());
                    // The thresholds are strict. For example 123456 is above 100000 but not above
                    // 1000000, so it becomes 1.23456 with unit 十万. Exactly 10000 gets no unit and
                    // shows as "10000".
                    if (saleNumber > 10000 * 10000) {
                        saleNumber = saleNumber / (10000f * 10000f);
                        unit = "亿";
                    } else if (saleNumber > 10 * 10000 * 100) {
                        saleNumber = saleNumber / (10000f * 1000f);
                        unit = "千万";
                    } else if (saleNumber > 100 * 10000) {
                        saleNumber = saleNumber / (10000f * 100f);
                        unit = "百万";
                    } else if (saleNumber > 10 * 10000) {
                        saleNumber = saleNumber / (10000f * 10f);
                        unit = "十万";
                    } else if (saleNumber > 1 * 10000) {
                        saleNumber = saleNumber / (10000f * 1f);
                        unit = "万";
                    }
                    if (StringUtil.isEmpty(unit)) {
                        // Without a unit the count is truncated to a whole number, so 5000.7 shows
                        // as "5000".
                        showSalesText = (int) saleNumber + unit;
                    } else {
                        String saleStr = "" + saleNumber;
                        // Keeps one digit after the decimal point by cutting the string rather
                        // than rounding, so 1.23456 becomes "1.2" and 1.29 becomes "1.2".
                        showSalesText = saleStr.substring(0, saleStr.indexOf(".") + 2) + unit;
                    }
                }
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
        // An empty sale number leaves only the prefix.
        return "销量：" + showSalesText;
    }
}
