/*
 * Drives a drop-down panel of four template filters: default, latest, hot and free. A click
 * highlights the chosen entry, stores its value in the static currentClassify, notifies the
 * registered ClassifyListeners and closes the panel. The panel's views are looked up on the first
 * show and tagged with their index into CLASSIFY_VALUES. selectIndex and selectByValue touch those
 * views, so show must have been called at least once before either is used.
 */
package com.garlanex.app.view.homepage;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.io.DailyClickStats;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.toast.FloatingPanel;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Description： 模版分类的业务逻辑
 */
public class TemplateClassifyView implements View.OnClickListener {
    public static final String VALUE_LATEST = "latest";
    public static final String VALUE_HOT = "hot";
    public static final String VALUE_FREE = "free";

    /**
     * Order matters here: index i must match the view stored at classifyViews[i] in show, because
     * each view's tag indexes this array.
     */
    private static final String[] CLASSIFY_VALUES = {"default", VALUE_LATEST, VALUE_HOT, VALUE_FREE};

    /**
     * This field is static, so the last chosen filter is shared by every instance.
     */
    public static String currentClassify = CLASSIFY_VALUES[0];

    private TextView[] classifyViews = new TextView[CLASSIFY_VALUES.length];

    private Context context;
    private FloatingPanel popup;
    private TextView selectedView;

    /**
     * Because this is a set, adding the same listener twice registers it only once, and the order
     * of notification is not defined.
     */
    private Set<ClassifyListener> listeners;

    public TemplateClassifyView(Context context) {
        this.context = context;
        listeners = new HashSet<>();

        int width = ScreenUtils.dpToPx(80);
        int height = ScreenUtils.dpToPx(350);
        popup = new FloatingPanel(R.layout.template_classify, context, width, height);
    }

    public void show(View target) {
        popup.showAsDropDown(target);

        // Views are looked up only on the first show; later shows reuse them and keep the current
        // highlight.
        if (classifyViews[0] == null) {
            classifyViews[0] = (TextView) popup.getContentView().findViewById(R.id.select_default);
            classifyViews[1] = (TextView) popup.getContentView().findViewById(R.id.select_latest);
            classifyViews[2] = (TextView) popup.getContentView().findViewById(R.id.select_hot);
            classifyViews[3] = (TextView) popup.getContentView().findViewById(R.id.select_free);

            selectedView = classifyViews[0];

            for (int v = 0; v < classifyViews.length; ++ v) {
                classifyViews[v].setOnClickListener(this);
                classifyViews[v].setTag(v);
            }
        }
    }


    public void selectByValue(String classify) {
        int toSelect = -1;

        for (int i = 0; i < CLASSIFY_VALUES.length; ++ i) {
            // classify must not be null. A value that matches no entry leaves the highlight
            // unchanged.
            if (classify.equals(CLASSIFY_VALUES[i])) {
                toSelect = i;
                break;
            }
        }

        if (toSelect >= 0) {
            selectIndex(toSelect);
        }
    }


    public void addListener(ClassifyListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(ClassifyListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }


    public void selectIndex(int toSelect) {
        if (selectedView != null) {
            // The previous entry is repainted white before the new one turns green, so the earlier
            // choice loses its highlight.
            selectedView.setTextColor(context.getResources().getColor(R.color.maka_font_color_white));
        }

        selectedView = classifyViews[toSelect];
        selectedView.setTextColor(context.getResources().getColor(R.color.maka_color_green));
    }

    @Override
    public void onClick(View v) {
        TextView classifyText = (TextView) v;
        Integer index = (Integer) v.getTag();

        // Example: tapping the third entry carries tag 2, so currentClassify becomes "hot".
        currentClassify = CLASSIFY_VALUES[index];

        selectIndex(index);

        final String text = classifyText.getText().toString();
        //通知组件的分类选择已经发生变化
        notifyClassifyChanged(currentClassify, text);

        //统计免费点击量
        if("免费".equals(text)){
            MakaCommonActivity activity =  (MakaCommonActivity) context;
            activity.addUmengClickStatistics("TemplateStore_Free_ClickKey");
            new DailyClickStats().recordClick("TemplateStore_Free_User_ClickKey", activity);
        }

        popup.dismiss();
    }


    private void notifyClassifyChanged(String classify, String text) {
        final Iterator<ClassifyListener> iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            ClassifyListener listener = iterator.next();
            listener.onClassifyChanged(classify, text);
        }
    }

    public interface ClassifyListener {

        public void onClassifyChanged(String classify, String text);

    }

}
