/*
 * Shows a font catalogue as a vertical list of style categories beside a two-column grid of fonts,
 * and hands a chosen font back to the caller. After startInitData and startInitView have run,
 * startSetViewData loads a map from style name to fonts. onLoadSuccess passes that map to
 * showStyles, which rebuilds the style list, selects its first entry and fills the grid through
 * showFontsOf. Both adapters are built over the styles and fonts lists held here, so those lists
 * are changed in place and then notifyDataSetChanged is called. A font whose two prices are zero,
 * or whose getOwn() is 3, is ordered directly and returned under "fontModel" with RESULT_OK; any
 * other font goes to BuyFontActivity, and onActivityResult passes its result on.
 */
package com.garlanex.app.store.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.common.image.ImageLoaders;
import com.garlanex.app.common.loader.DataLoader;
import com.garlanex.app.postereditor.core.ImageUrls;
import com.garlanex.app.postereditor.mission.FontLibMission;
import com.garlanex.app.store.base.adapter.BaseListAdapter;
import com.garlanex.app.store.base.adapter.ItemClickAdapter;
import com.garlanex.app.store.base.adapter.holder.BaseViewHolder;
import com.garlanex.app.store.base.activity.StoreBaseActivity;
import com.garlanex.app.store.data.PayOrderMission;
import com.garlanex.app.store.model.Font;
import com.garlanex.app.store.model.OrderModel;
import com.garlanex.app.store.pay.UserPurpose;
import com.garlanex.app.store.ui.view.StoreToolBar;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as the callback for fontLibMission; an order placed from a tapped font uses its own
 * anonymous callback instead.
 */
public class FontsActivity extends StoreBaseActivity implements DataLoader.LoadCallback {
    public static final String EXTRA_TYPE = "type";
    /**
     * Holds true only when start was given a positive request code; it decides whether click
     * statistics are recorded and which code is passed to BuyFontActivity.
     */
    public static final String EXTRA_CALLBACK = "callback";
    BaseListAdapter<Style> styleAdapter;
    BaseListAdapter<Font> fontAdapter;
    List<Style> styles = new ArrayList<>();
    List<Font> fonts = new ArrayList<>();
    /**
     * Full map from style name to fonts as delivered by the load; showFontsOf copies one entry of
     * it into fonts. Entries are only added with putAll, so a later load overwrites matching keys
     * and keeps the rest.
     */
    Map<String, List<Font>> fontsByStyle = new HashMap<>();
    private boolean isCallback;
    private String fontType;
    private FontLibMission fontLibMission;
    /**
     * Only the latest order request is kept: a new tap cancels the previous one before creating
     * another, and cancelMission cancels it when the screen is torn down.
     */
    private PayOrderMission orderLoader;
    /**
     * Tracks the highlighted style so a font click can report its category; showStyles sets it to
     * the first style and a style tap replaces it.
     */
    private Style selectedStyle;

    /**
     * With a request code of 0 or less the screen is started without expecting a result and
     * EXTRA_CALLBACK is false; for example start(a, 5, "poster") uses startActivityForResult with
     * code 5 and marks the launch as a callback.
     */
    public static void start(Activity activity, int requestCode, String style) {
        Intent intent = new Intent(activity, FontsActivity.class);
        intent.putExtra(EXTRA_CALLBACK, requestCode > 0);
        intent.putExtra(EXTRA_TYPE, style);
        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.activity_fonts;
    }

    @Override
    protected void initToolBar() {
        StoreToolBar toolBar = (StoreToolBar) findViewById(R.id.toolbar_id);
        toolBar.attach((this), new StoreToolBar.ToolBarCallback() {
            @Override
            public View.OnClickListener initRightOnClick() {
                return null;
            }

            @Override
            public void initToolBar(TextView toolbarTitle, ImageView ivToolbarRight, TextView tvToolBarRight) {
                toolbarTitle.setText(R.string.font_group);
            }
        });
    }

    @Override
    protected void startInitData() {
        // fontType is only compared with "poster" to pick the source value in the statistics
        // parameters.
        fontType = getIntent().getStringExtra(EXTRA_TYPE);
        isCallback = getIntent().getBooleanExtra(EXTRA_CALLBACK, false);
        fontLibMission =  new FontLibMission(null);
    }

    @Override
    protected void startInitView() {
        final RecyclerView styleList = (RecyclerView) findViewById(R.id.font_style_list);
        styleList.setLayoutManager(new LinearLayoutManager(this));
        // Each row shows the style name, and the selected flag picks the highlighted or plain text
        // color and background.
        styleAdapter = new BaseListAdapter<Style>(this, R.layout.item_font_style, styles) {
            @Override
            protected void convert(BaseViewHolder holder, Style style, int position) {
                holder.setText(R.id.style_name, style.getName());
                if (style.selected) {
                    holder.setTextColor(R.id.style_name, R.color.font_style_selected);
                    holder.setBackgroundRes(R.id.style_name, R.drawable.bg_font_style_selected);
                } else {
                    holder.setTextColor(R.id.style_name, R.drawable.font_style_unselected);
                    holder.setBackgroundRes(R.id.style_name, R.drawable.bg_font_style_unselected);
                }
            }
        };
        styleAdapter.setOnItemClickListener(new ItemClickAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Ignores clicks whose position no longer lies inside the list, for example after
                // styles was cleared by a reload.
                if (position < 0 || position >= styles.size()) {
                    return;
                }
                selectedStyle = styles.get(position);
                showFontsOf(styles.get(position).getName());
                // Clears the flag on every other style and then sets it on the tapped one, so
                // exactly one row is highlighted after the refresh.
                for (int i = 0; i < styles.size(); i++) {
                    if (i != position) {
                        styles.get(i).setSelected(false);
                    }
                }
                styles.get(position).setSelected(true);
                styleAdapter.notifyDataSetChanged();

                // Statistics are recorded only for launches that expect a result, with the source
                // set from fontType and the category set to the tapped style name.
                if (isCallback) {
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("来源", "poster".equals(fontType) ? "海报" : "H5");
                    param.put("类别", styles.get(position).getName());
                    StatUtil.recordClickWithParams("NEW_EDITOR_FONTS_BOX_TAB_ACTIVE", param);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        styleList.setAdapter(styleAdapter);
        RecyclerView fontList = (RecyclerView) findViewById(R.id.font_list);
        // Fonts are laid out in a grid of two columns.
        fontList.setLayoutManager(new GridLayoutManager(this, 2));
        fontAdapter = new BaseListAdapter<Font>(this, R.layout.item_font, fonts) {
            @Override
            protected BaseViewHolder createHolder(Context context, ViewGroup parent, @LayoutRes int layoutResId) {
                BaseViewHolder holder = super.createHolder(context, parent, layoutResId);
                // Each new cell is measured at an exact width of one third of the screen before
                // the grid lays it out; for example on a screen 1080 pixels wide the item view is
                // measured 360 pixels wide, with an unspecified height.
                int width = context.getResources().getDisplayMetrics().widthPixels / 3;
                holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 0);
                return holder;
            }

            @Override
            protected void convert(BaseViewHolder holder, Font font, int position) {
                holder.setText(R.id.font_name, font.getName());
                // Only the personal price decides the label: zero shows the free string, any other
                // value is printed with two decimals in the English locale, so 12.5 is shown as
                // "12.50".
                double personPrice = font.getPersonPrice();
                double enterprisePrice = font.getEnterprisePrice();
                if(personPrice == 0) {
                    holder.setText(R.id.price, R.string.maka_free);
                } else {
                    holder.setText(R.id.price,String.format(Locale.ENGLISH,"%.2f",personPrice));
                }
                // The VIP badge is visible only when getEnableLease() returns 1.
                holder.setVisible(R.id.iv_font_vip, font.getEnableLease() == 1);
                // The preview image URL is passed through resizeImageUrl before the
                // activity-scoped loader puts it into the sample view.
                ImageLoaders.getActivityLoader(context).load(ImageUrls.resizeImageUrl(font.getPreviewImg(), 0), (ImageView) holder.getView(R.id.font_sample));
            }
        };
        fontAdapter.setOnItemClickListener(new ItemClickAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                final Font font = fonts.get(position);
                if (isCallback) {
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("来源", "poster".equals(fontType) ? "海报" : "H5");
                    param.put("类别", selectedStyle.getName());
                    param.put("字体名", font.getName());
                    StatUtil.recordClickWithParams("NEW_EDITOR_FONTS_BOX_FONT_CLICK", param);
                }
                // A font counts as obtainable when both its prices are zero or getOwn() is 3; it
                // is then ordered for personal use instead of going through the purchase screen.
                if ((font.getPersonPrice() == 0 && font.getEnterprisePrice() == 0) || font.getOwn() == 3) {
                    if (orderLoader != null) {
                        orderLoader.cancel();
                    }
                    // The progress dialog stays up until the order callback closes it in either
                    // the success or the error path.
                    showProgressDialog();
                    orderLoader = new PayOrderMission(font.getFontIdNo(), UserPurpose.PERSON);
                    orderLoader.load(new DataLoader.LoadCallback() {
                        @Override
                        public void onLoadSuccess(Object object) {
                            onOrderSuccess((OrderModel) object);
                        }

                        @Override
                        public void onLoadError(int code, String message) {
                            closeProgressDialog();
                            // Error code 113 ends the screen the same way as a successful order,
                            // returning the font; any other error only shows its message and the
                            // screen stays open.
                            if (code == 113) {
                                Intent intent = new Intent();
                                intent.putExtra("fontModel", font);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                ToastUtil.showToastOnMainThread(message);
                            }
                        }

                        // Closes the dialog, returns the tapped font to the caller under
                        // "fontModel" and finishes; the order model itself is not read.
                        public void onOrderSuccess(OrderModel orderModel) {
                            closeProgressDialog();
                            Intent intent = new Intent();
                            intent.putExtra("fontModel", font);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                } else {//不免费
                    // The third argument is 1 for launches that expect a result and 0 otherwise,
                    // and onActivityResult forwards only a RESULT_OK that arrives with request
                    // code 1.
                    BuyFontActivity.launch(FontsActivity.this, font, getIntent().getBooleanExtra(EXTRA_CALLBACK, false) ? 1 : 0);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        fontList.setAdapter(fontAdapter);

    }

    @Override
    protected void startSetViewData() {
        // Starts the font library load; its result arrives in onLoadSuccess or onLoadError on this
        // activity.
        fontLibMission.load(this);
    }

    /**
     * A null or empty map returns at once, leaving the styles and fonts already shown unchanged.
     * Style order follows the map's key iteration order, so that order also decides which style is
     * selected first.
     */
    public void showStyles(Map<String, List<Font>> fontLibModel) {

        if (fontLibModel == null || fontLibModel.size() == 0) {
            return;
        }
        styles.clear();
        for (String styleName : fontLibModel.keySet()) {
            //排除全部和推荐标签
            if (!styleName.equals("全部") && !styleName.equals("推荐")) {
                styles.add(new Style(styleName));
            }
        }
        // If every key was excluded, nothing is selected and fontsByStyle is not updated, although
        // the styles list has already been cleared.
        if (styles.size() == 0) {
            return;
        }

        styles.get(0).setSelected(true);
        selectedStyle = styles.get(0);
        styleAdapter.notifyDataSetChanged();

        // The map must be merged before showFontsOf runs, because showFontsOf reads its fonts from
        // fontsByStyle.
        fontsByStyle.putAll(fontLibModel);
        showFontsOf(styles.get(0).getName());
    }

    /**
     * Replaces the grid contents with the fonts stored for the given style name and refreshes the
     * adapter.
     */
    private void showFontsOf(String styleName) {

        fonts.clear();
        fonts.addAll(fontsByStyle.get(styleName));
        fontAdapter.notifyDataSetChanged();
    }

    /**
     * Cancels both the pending order and the font library load when they exist.
     */
    @Override
    protected void cancelMission() {
        if (orderLoader != null) {
            orderLoader.cancel();
        }
        if (fontLibMission != null) {
            fontLibMission.cancel();
        }
    }

    /**
     * Request code 1 with RESULT_OK comes from the purchase screen; its data is passed on
     * unchanged as this screen's result, and the screen then closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            setResult(RESULT_OK,data);
            finish();
        }
    }

    /**
     * The load result is cast without a check to a map from style name to font list.
     */
    @Override
    public void onLoadSuccess(Object object) {
        onFontsLoaded(((Map<String, List<Font>>) object));
    }

    public void onFontsLoaded(Map<String, List<Font>> fontLibModel) {
        showStyles(fontLibModel);
    }

    /**
     * An error with a null message is ignored silently; otherwise the message is shown as a toast.
     */
    @Override
    public void onLoadError(int errorCode, String message) {
        if (message != null) {
            ToastUtil.showToastOnMainThread(message);
        }
    }

    /**
     * View model for one row of the style list; the row adapter reads selected directly to choose
     * its colors.
     */
    class Style {

        private String name;
        private boolean selected = false;

        public Style(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isSelected() {
            return selected;
        }

    }
}
