/*
 * Builds one cell of a three-column template grid: the constructor inflates the layout and sizes
 * it, then bindData fills the cover image, title, price, sales text and badge from a
 * TemplateModel. updateLayout computes the column width, cover size and measured item height that
 * callers read through getColumnWidth and getItemHeight. bindData loads the cover at the
 * imageWidth and imageHeight set there, so layout must run before binding. The context passed in
 * must be a MakaCommonActivity, because it is cast directly. resizeImageUrl is a static helper
 * that rewrites an image URL to ask the server for a resized JPEG.
 */
package com.garlanex.app.view.homepage;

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

import java.util.Locale;

public class TemplateItemView {

    /**
     * The template's enable-lease field is compared with this value; a match shows the VIP badge,
     * anything else shows a transparent drawable.
     */
    public static final String ENABLED_VALUE = "1";// 免费-VIP,1为VIP模板

    private View itemView;
    private ImageView coverView;
    private TextView titleView;
    private TextView priceView;
    private TextView salesView;
    private ImageView labelView;

    private int columnWidth;
    private int imageWidth;
    private int imageHeight;
    private int itemHeight;

    private MakaCommonActivity activity;
    private ImageLoader imageLoader;

    // 模版数据容器
    private TemplateModel model;

    /**
     * Screen width minus 20dp of margin (10dp per side), computed once when the object is built,
     * so updateLayout keeps using the width from construction time.
     */
    private int availableWidth = ScreenUtils.getScreenWidth()
            - KeyboardUtil.dpToPx(10 * 2);

    public TemplateItemView(Context context) {
        // Throws ClassCastException if the context is not a MakaCommonActivity.
        this.activity = (MakaCommonActivity) context;
        initViews();
    }

    /**
     * 初始化试图
     */
    private void initViews() {
        itemView = View.inflate(activity, R.layout.item_template_view, null);
        coverView = (ImageView) itemView.findViewById(R.id.image);
        titleView = (TextView) itemView.findViewById(R.id.title);
        priceView = (TextView) itemView.findViewById(R.id.price);
        salesView = (TextView) itemView.findViewById(R.id.count);
        labelView = (ImageView) itemView.findViewById(R.id.label);
        updateLayout();
    }

    /**
     * Splits the available width into three columns and gives the cover a 640:1008 aspect ratio.
     * Example: with 1020px available and 5dp equal to 15px, columnWidth is 340, imageWidth is 325
     * and imageHeight is 325*1008/640 = 511.875, truncated to 511.
     */
    public void updateLayout() {
        columnWidth = availableWidth / 3;
        imageWidth = columnWidth - KeyboardUtil.dpToPx(5);
        imageHeight = (int) (imageWidth * 1008F / 640F);
        imageLoader = ImageLoaders.getActivityLoader(activity);
        ViewGroup llContainer = (ViewGroup) itemView;
        // The root's first child must carry FrameLayout params, since they are cast; it is set to
        // wrap content with 10dp of top padding.
        View child = llContainer.getChildAt(0);
        FrameLayout.LayoutParams childParams = (FrameLayout.LayoutParams) child
                .getLayoutParams();
        childParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        childParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        child.setLayoutParams(childParams);
        child.setPadding(0, KeyboardUtil.dpToPx(10), 0, 0);
        // The cover gets an exact pixel size, centred horizontally. Its parent gets the same size
        // as LinearLayout params, so that parent must itself sit inside a LinearLayout.
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                imageWidth, imageHeight);
        imageParams.gravity = Gravity.CENTER_HORIZONTAL;
        coverView.setLayoutParams(imageParams);
        LinearLayout.LayoutParams imageFlParams = new LinearLayout.LayoutParams(
                imageWidth, imageHeight);
        imageFlParams.gravity = Gravity.CENTER_HORIZONTAL;
        View flContainer = (View) coverView.getParent();
        flContainer.setLayoutParams(imageFlParams);
        // Paints a random background colour behind the cover image area.
        coverView.setBackgroundColor(MakaBaseAdapter.randomColor());
        // Measures at the exact column width with an unspecified height, so getItemHeight has a
        // value before the view is ever attached or laid out.
        itemView.measure(View.MeasureSpec.makeMeasureSpec(columnWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        itemHeight = itemView.getMeasuredHeight();
    }

    /**
     * 获取列宽
     */
    public int getColumnWidth() {
        return columnWidth;
    }

    /**
     * 获取Item的高度
     */
    public int getItemHeight() {
        return itemHeight;
    }

    /**
     * 数据绑定
     *
     * @param item 数据JavaBean
     */
    public void bindData(TemplateModel item) {
        // Stores the model for getModel, reloads the cover and fills the text views. getRealPrice
        // must parse as a double: zero shows the localized free label, and any other value shows
        // the raw string unformatted. A null price throws NullPointerException and a non-numeric
        // one throws NumberFormatException.
        this.model = item;
        imageLoader = ImageLoaders.getActivityLoader(activity);
        // A non-empty cover URL is rewritten by resizeImageUrl to imageWidth pixels wide. An empty
        // one still goes through the loader, using a fixed URL at the same size.
        if (!StringUtil.isEmpty(item.getFirstImg())) {
            imageLoader.displayImageResized(resizeImageUrl(item.getFirstImg(), imageWidth),
                    coverView, imageWidth, imageHeight);
        } else {
            imageLoader.displayImageResized("http://null", coverView,
                    imageWidth, imageHeight);
        }
        titleView.setText(item.getTitle());
        priceView.setText(Double.parseDouble(item.getRealPrice()) == 0 ? activity
                .getString(R.string.maka_free) : item.getRealPrice());
        salesView.setText(formatSalesText(item));
        labelView
                .setImageResource(ENABLED_VALUE.equals(item.getEnableLease()) ? R.drawable.ic_template_vip : R.drawable.transparent);
    }

    @NonNull
    public static String resizeImageUrl(String url, int wantWidth) {
        if (url == null) {
            return "";
        } else {
            int indexOfAnd = url.indexOf("@");
            if (indexOfAnd > 0) {
                url = url.substring(0, indexOfAnd);
            }
            int indexOf = url.indexOf("x-oss-process");
            if (indexOf <= 0) {
                String operation =
                        "x-oss-process=image/resize,w_"
                                + wantWidth + "/quality,80/format,jpg";
                if (url.indexOf('?') >= 0) {
                    url = url + "&" + operation;
                } else {
                    url = url + "?" + operation;
                }
            }
            return url;
        }
    }

    /**
     * 获取当前的模版数据
     *
     * @return 数据JavaBean
     */
    public TemplateModel getModel() {
        return model;
    }

    /**
     * 获取当前更新后的视图
     */
    public View getItemView() {
        return itemView;
    }

    /**
     * 格式化金额
     *
     * @param price 原始的价格值
     * @return 格式化后的价格值
     */
    private String formatPrice(double price) {
        // Zero maps to the localized free string; any other value gets two decimals, e.g. 9.5
        // becomes "9.50". Locale.ENGLISH keeps '.' as the decimal separator on every device
        // locale.
        return price == 0 ? activity.getString(R.string.maka_free) :
                String.format(Locale.ENGLISH, "%.2f", price);
    }

    /**
     * 格式份数据
     *
     * @param item 数据JavaBean
     * @return 格式化后的份数值
     */
    private String formatSalesText(TemplateModel item) {
        // A showSales value other than "0" or empty is used as given. Otherwise the sale number is
        // parsed and scaled into a Chinese unit. In both cases "人购买" is appended.
        String showSales = item.getShowSales();
        if ("0".equals(showSales) || TextUtils.isEmpty(showSales)) {
            String unit = "";
            // getSaleNumber must parse as a float; null or non-numeric text throws.
            float count = Float.parseFloat(item.getSaleNumber());
            // Thresholds are strict, so exactly 10000 stays unscaled and shows "10000", while
            // 10001 becomes 1.0001 with 万.
            if (count > 100000000) {
                unit = "亿";
                count = count / 100000000;
            } else if (count > 10000000) {
                unit = "千万";
                count = count / 10000000;
            } else if (count > 1000000) {
                unit = "百万";
                count = count / 1000000;
            } else if (count > 100000) {
                unit = "十万";
                count = count / 100000;
            } else if (count > 10000) {
                unit = "万";
                count = count / 10000;
            }
            // Without a unit the count is truncated to an integer, e.g. 523.0 shows "523". With a
            // unit, the float text is cut one digit after the dot, e.g. 125000 becomes 1.25 with
            // 十万, then "1.2十万".
            if (StringUtil.isEmpty(unit)) {
                int j = (int) count;
                showSales = j + unit;
            } else {
                showSales = count + "";
                int indexOf = showSales.indexOf(".");
                showSales = showSales.substring(0, indexOf + 2);
                showSales += unit;
            }
        }
        return showSales + "人购买";
    }

}
