/*
 * Lists the user's projects as rows with a thumbnail, time, name, description, a settings control
 * and a data control. DataAdapter's newView and bindView hooks route to createView and fillView.
 * Every row button shares this adapter as its click listener and carries its row position as a
 * tag, so onClick finds the project through getElement. Ids given through setRedIds mark projects
 * with new messages. fillView consumes each matching id, sets the project's red value to "1" and
 * shows the red dot. A row click opens the project page unless select mode is on.
 */
package com.garlanex.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.R;
import com.garlanex.app.common.image.ImageLoader;
import com.garlanex.app.common.image.ImageLoaders;
import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.model.homepage.VisitModel;
import com.garlanex.app.ui.homepage.WebViewActivity;
import com.garlanex.app.ui.homepage.WebViewMyProjectActivity;
import com.garlanex.app.ui.homepage.form.ProjectDataActivity;
import com.garlanex.app.ui.own.SettingProjectActivity;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.myproject.ImageViewNetwork;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.view.createproject.util.MakaUtil;
import com.garlanex.app.view.homepage.TemplateItemView;
import com.umeng.socialize.utils.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyProjectAdapter extends DataAdapter implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = MyProjectAdapter.class.getSimpleName();
    /**
     * Thumbnails are 100 by 158 dp, used both to resize the image URL and to size the decoded
     * image.
     */
    private int thumbWidth;
    private int thumbHeight;
    /**
     * Image loader tied to the given context, obtained through ImageLoaders.
     */
    private ImageLoader thumbLoader;
    private Context context;
    private String sourceKey;
    private boolean selectMode;

    public void setRedIds(List<String> redIds) {
        this.redIds = redIds;
    }

    /**
     * When null, red flags are not matched at all. The list is consumed, because each id is
     * removed once it marks a project.
     */
    private List<String> redIds=null;

    /**
     * Built once per row view in createView and kept as its tag, so fillView skips repeated view
     * lookups.
     */
    static class MyProjectViewHolder {
        private ImageViewNetwork thumb;
        private TextView time;
        private TextView name;
        private TextView description;
        private RelativeLayout settingLayout;
        private RelativeLayout dataLayout;
        private TextView formSize;
        private TextView visitSize;
        private View divider;
        private TextView settingButton;
        private View redToast;
    }

    @Override
    protected void bindView(View view, int position, Object item) {
        fillView(view, position, (MyProjectModel) item);
    }

    @Override
    protected View newView(int position, Object item) {
        return createView(position, (MyProjectModel) item);
    }

    public MyProjectAdapter(Context context, NetworkImageLoader imageLoader) {
        // The base adapter starts with an empty list of projects.
        super(context, new ArrayList<MyProjectModel>());
        this.context = context;
        thumbLoader = ImageLoaders.getActivityLoader(context);
        thumbWidth = ScreenUtils.dpToPx(100.0F);
        thumbHeight = ScreenUtils.dpToPx(158.0F);
    }

    protected View createView(int position, MyProjectModel item) {
        MyProjectViewHolder viewHolder = new MyProjectViewHolder();
        View view = View.inflate(context, R.layout.item_myproject, null);
        viewHolder.thumb = (ImageViewNetwork) view.findViewById(R.id.thumb);
        viewHolder.description = (TextView) view.findViewById(R.id.description);
        viewHolder.time = (TextView) view.findViewById(R.id.time);
        viewHolder.name = (TextView) view.findViewById(R.id.name);
        viewHolder.formSize = (TextView) view.findViewById(R.id.form_size);
        viewHolder.visitSize = (TextView) view.findViewById(R.id.visit_size);
        viewHolder.divider = view.findViewById(R.id.divider);
        viewHolder.redToast=view.findViewById(R.id.redNewMessageToast);
        viewHolder.settingLayout = (RelativeLayout) view.findViewById(R.id.project_setting);
        viewHolder.dataLayout = (RelativeLayout) view.findViewById(R.id.project_data);
        viewHolder.settingButton = (TextView) view.findViewById(R.id.setting);
        // All three controls share this adapter as listener, and onClick tells them apart by view
        // id.
        viewHolder.settingButton.setOnClickListener(this);
        viewHolder.settingLayout.setOnClickListener(this);
        viewHolder.dataLayout.setOnClickListener(this);

        // The placeholder tint is picked once when the row is created and stays through later
        // rebinds.
        viewHolder.thumb.setBackgroundColor(Color.parseColor(
                MakaBaseAdapter.COLORS[MakaBaseAdapter.RANDOM.nextInt(16)]));
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Returns early if the project is already red or no id list is set. Otherwise a matching id is
     * removed from redIds and the project set to "1", so later binds take the early return. No
     * match sets "0". For example, with redIds [a, b], binding project b leaves [a] and marks b
     * red. A null project id throws inside the loop; it is caught and printed, and the red value
     * stays unchanged.
     */
    private void updateRedFlag(MyProjectModel model){
        if("1".equals(model.getRed())||redIds==null){
            return;
        }
        try {
            for (int i = 0; i < redIds.size(); i++) {
                if (model.getId().equals(redIds.get(i))) {
                    redIds.remove(i);
                    model.setRed("1");
                    return;
                }
            }
            model.setRed("0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void fillView(View convertView, int position, MyProjectModel item) {
        MyProjectViewHolder viewHolder = (MyProjectViewHolder) convertView.getTag();

        // The first image is preferred, then the thumb. With neither, the logo is shown and
        // nothing is loaded.
        String thumbUrl = "";
        if (item.getFirstImage() != null && !"".equals(item.getFirstImage())) {
            thumbUrl = item.getFirstImage();
        } else if (item.getThumb() != null && !"".equals(item.getThumb())) {
            thumbUrl = item.getThumb();
        } else {
            viewHolder.thumb.setImageResource(R.drawable.maka_logo);
        }
        if (!TextUtils.isEmpty(thumbUrl)) {
            // The URL is rewritten for the thumbnail width so the server sends a small image.
            thumbUrl = TemplateItemView.resizeImageUrl(thumbUrl, thumbWidth);
            thumbLoader.displayImageResized(thumbUrl, viewHolder.thumb, thumbWidth, thumbHeight);
        }
        viewHolder.time.setText(item.getUpdateTime());
        viewHolder.name.setText(item.getName());
        viewHolder.description.setText(item.getDescription());


        // Positions are set on every bind because rows are recycled, so a click always resolves to
        // the row's current project.
        viewHolder.settingLayout.setTag(position);
        viewHolder.dataLayout.setTag(position);
        viewHolder.settingButton.setTag(position);
        View parent = (View) viewHolder.formSize.getParent();
        // The form-size group and divider are made visible on every bind.
        parent.setVisibility(View.VISIBLE);
        viewHolder.divider.setVisibility(View.VISIBLE);
        // Must run before the red value is read below, since it can change it.
        updateRedFlag(item);
     int visible =  "1".equals(item.getRed())? View.VISIBLE : View.GONE;
        viewHolder.redToast.setVisibility(visible);
    }

    public String getSourceKey() {
        return sourceKey;
    }

    public void setSourceKey(String sourceKey) {
        this.sourceKey = sourceKey;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In select mode row clicks do nothing here.
        if (!selectMode) {
            MyProjectModel item = (MyProjectModel) getElement(position);
            WebViewMyProjectActivity.open(context, item, true);
        }
    }

    @Override
    public void onClick(View view) {
        // The tag was set to the row position in fillView for every view this listener is attached
        // to.
        int position = (int) view.getTag();
        MyProjectModel item = (MyProjectModel) getElement(position);
        MakaCommonActivity mActivity = (MakaCommonActivity) context;
        switch (view.getId()) {
            // The setting text and the setting layout both open project settings with the current
            // sourceKey, and both record the same click statistic.
            case R.id.setting:
                SettingProjectActivity.open(context, item, sourceKey);
                if(context!=null) {
                    ((MakaCommonActivity) context).addUmengClickStatistics("ProjectSetting_Enter_ClickKey");
                }
                break;
            case R.id.project_setting:
                SettingProjectActivity.open(context, item, sourceKey);
                if(context!=null) {
                    ((MakaCommonActivity) context).addUmengClickStatistics("ProjectSetting_Enter_ClickKey");
                }

                break;
            case R.id.project_data:
                // A project with a form URL opens its form data, passing formNum parsed as an
                // integer and whether the project is red. Otherwise a visit snapshot is fetched.
                if (item.getFormUrl() != null && !"".equals(item.getFormUrl())) {
                 int formNum =  MakaUtil.getInteger(item.getFormNum());

                       Log.i(TAG, "---red=->" + item.getRed());
                    ProjectDataActivity.open(context, item.getId(),item.getFormId(), formNum,"1".equals(item.getRed()));
                } else {
                    // The TypeToken keeps the generic BaseDataModel<VisitModel> type so the JSON
                    // reply can be parsed into it.
                    Type type = new TypeToken<BaseDataModel<VisitModel>>() {
                    }.getType();
                    ((MakaCommonActivity) context).showProgressDialog();
                    // A signed POST to the snapshot URL plus the project id, with no parameters.
                    // The progress dialog shown just before it is closed first in the success
                    // callback.
                    OkHttpUtil.getInstance().postSignedJson(type, ApiUrls.datastorySnapshotUrl + item.getId(), new HashMap<String, String>(), new DataCallback<VisitModel>() {
                        @Override
                        public void onLoadSuccess(BaseDataModel<VisitModel> data) {
                            ((MakaCommonActivity) context).closeProgressDialog();
                            // A reply without data shows the visit error toast instead of opening
                            // the page.
                            if (data != null && data.getData() != null) {
                                VisitModel visitModel = data.getData();
                                StatUtil.recordClick("Page_LookData");
                                WebViewActivity.open(context, visitModel);
                            } else {
                                ToastUtil.showToast(R.string.maka_visit_error_tip);
                            }
                        }
                    });
                }
                // Recorded for both branches as soon as the request is sent, whatever it returns.
                mActivity.addUmengClickStatistics("Project_CheckForm_ClickKey");
                StatUtil.recordClick("Project_LookData_ClickKey");
                break;
            default:
                break;
        }
    }

    public boolean getSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

}
