/*
 * A LinearLayout that inflates a single WheelView and fills it with the names of industry labels.
 * The labels come from LabelCacheImpl's secondary list. If the cache returns null, the view
 * fetches the tag categories, caches the function and industry lists with an all-categories entry
 * at index 0, then drops that entry and installs the adapter on the main looper. Both paths remove
 * index 0 before display. Wheel changes are forwarded to a listener that can be set at any time,
 * and setCurrentValue selects an item by name once the labels exist.
 */
package com.garlanex.app.util.view.wheelview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.R;
import com.garlanex.app.presenter.LabelCache;
import com.garlanex.app.presenter.LabelCacheImpl;
import com.garlanex.app.model.homepage.GetLableResult;
import com.garlanex.app.model.homepage.LabelModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.toast.ToastUtil;

import java.lang.reflect.Type;
import java.util.List;

public class IndustryWheel extends LinearLayout{

    private WheelView wv_industry;
    private List<LabelModel> mIndustryLabels;
    private IndustryAdapter mIndustryAdapter;
    private LabelCache mILabelModel;
    private OnWheelChangedListener mIndustryChangedListener;
    public int screenheight;
    private Context mContext;

    @TargetApi(11)
    public IndustryWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    public IndustryWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public IndustryWheel(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private Context context;
    private void initView() {
        // Attaches the inflated layout directly to this view, so findViewById on the next line can
        // find the wheel.
        LayoutInflater.from(context).inflate(R.layout.industry_selector_layout, this, true);
        wv_industry = (WheelView) findViewById(R.id.wv_industry);

        mILabelModel = new LabelCacheImpl();
        mIndustryLabels = mILabelModel.getSecondaryLabels();
        //去掉“全部分类”这一项
        if (mIndustryLabels != null && mIndustryLabels.size() > 0) {
            mIndustryLabels.remove(0);
        }
        wv_industry.setCyclic(true);

        wv_industry.setVisibleItems(5);
        // Item 0 is the first real industry, because the all-categories entry has already been
        // removed.
        wv_industry.setCurrentItem(0);

        // The forwarding listener is added once here and reads mIndustryChangedListener on each
        // change. A listener set after construction therefore still receives events.
        wv_industry.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if(mIndustryChangedListener != null){
                    mIndustryChangedListener.onChanged(wheel, oldValue, newValue);
                }
            }
        });

        // A non-null cached list builds the adapter at once, even when it is empty. In that case
        // the wheel has zero items and no request is made.
        if(mIndustryLabels != null){
            initData();
        }else{
            // The TypeToken captures the full generic type so the response can be decoded into
            // BaseDataModel<GetLableResult>.
            Type type = new TypeToken<BaseDataModel<GetLableResult>>(){}.getType();
            OkHttpUtil.getInstance().getJson(type, ApiUrls.tagCategoriesUrl, new DataCallback<GetLableResult>() {

                @Override
                public void onLoadSuccess(BaseDataModel<GetLableResult> result) {
                    // The request counts as a success only when both the function list and the
                    // industry list are non-empty. Anything else shows the failure toast.
                    if (result != null && result.getData() != null && result.getData().getFunctionLabels() != null && result.getData().getFunctionLabels().size() > 0 &&
                            result.getData().getIndustryLabels() != null && result.getData().getIndustryLabels().size() > 0) {
                        List<LabelModel> mFunctionLabels = result.getData().getFunctionLabels();
                        List<LabelModel> mIndustryLabels = result.getData().getIndustryLabels();
                        LabelModel labelModel = new LabelModel();
                        labelModel.setId("0");
                        labelModel.setName(context.getResources().getString(R.string.maka_home_all_clasify));
                        mIndustryLabels.add(0, labelModel);//添加“全部分类”
                        if (mILabelModel == null) {
                            mILabelModel = new LabelCacheImpl();
                        }
                        mILabelModel.setLabels(mFunctionLabels);
                        mILabelModel.setSecondaryLabels(mIndustryLabels);
                        mIndustryLabels.remove(0);//去掉“全部分类”
                        // The outer field is assigned only now. Until this point, setCurrentValue
                        // returns early and no adapter exists.
                        IndustryWheel.this.mIndustryLabels = mIndustryLabels;
                        // The adapter is installed through the main looper, so the view is touched
                        // on the UI thread whichever thread delivers the callback.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                initData();
                            }
                        });

                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                ToastUtil.showToastOnMainThread("获取行业标签失败！");
                            }
                        });
                    }
                }
            });
        }
    }

    private void initData() {
        // The adapter reads mIndustryLabels live rather than copying it, so the field must be
        // non-null before this runs.
        mIndustryAdapter = new IndustryAdapter();
        wv_industry.setAdapter(mIndustryAdapter);
    }

    /**
     * Selects the first label whose name equals value; with no match the current item stays. Until
     * the labels are loaded it does nothing, since mIndustryLabels stays null until the request succeeds.
     */
    public void setCurrentValue(String value){
        if (mIndustryLabels == null) {
            return;
        }
        for (int i = 0; i < mIndustryLabels.size(); i++) {
            // For example, with labels [A, B, C] and value B, the wheel moves to item 1. A label
            // with a null name throws here.
            if (mIndustryLabels.get(i).getName().equals(value)) {
                wv_industry.setCurrentItem(i);
                break;
            }
        }
    }

    private class IndustryAdapter implements WheelAdapter {

        public IndustryAdapter() {
        }

        @Override
        public int getItemsCount() {
            return mIndustryLabels.size();
        }

        @Override
        public String getItem(int index) {
            return mIndustryLabels.get(index).getName();
        }

        @Override
        public int getMaximumLength() {
            // Returns the fixed value 7 whatever the label names are.
            int maxLength = 7;
            return maxLength;
        }

        @Override
        public String getCurrentId(int index) {
            // Returns the label name, not its id, so callers of getCurrentId receive names.
            return mIndustryLabels.get(index).getName();
        }
    }

    public OnWheelChangedListener getmIndustryChangedListener() {
        return mIndustryChangedListener;
    }

    public void setmIndustryChangedListener(OnWheelChangedListener mIndustryChangedListener) {
        this.mIndustryChangedListener = mIndustryChangedListener;
    }

}
