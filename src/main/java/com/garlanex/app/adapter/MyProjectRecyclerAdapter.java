/*
 * Shows the user's project list in a RecyclerView, each row with a cover thumbnail, update time,
 * name, description and an unread red dot. setItems and appendItems hold the caller's list by
 * reference. bindHolder tags every clickable view with its adapter position, and onClick reads
 * that tag back to pick the project and open its settings, its form report or the project page.
 * The red dot comes from the project's own red field or, failing that, from the unread ID list
 * given by setUnreadIds, which binding consumes. Every click casts the context to
 * MakaCommonActivity, so the adapter must be built with one.
 */
package com.garlanex.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.common.image.ImageLoaders;
import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.ui.homepage.ProjectReportActivity;
import com.garlanex.app.ui.homepage.WebViewMyProjectActivity;
import com.garlanex.app.ui.own.SettingProjectActivity;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.myproject.ImageViewNetwork;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.view.homepage.TemplateItemView;

import java.util.List;

public class MyProjectRecyclerAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private LayoutInflater inflater;
    private Context context;
    private List<MyProjectModel> projects;
    private static final String TAG = "MyProjectRecyclerAdapter";
    private int itemHeight;
    private int itemWidth;
    private String sourceTag;//来源

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MyProjectViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public MyProjectRecyclerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Fixed thumbnail target of 100 x 158 dp, converted to pixels once here and reused for
        // every image load in bindHolder.
        itemWidth = ScreenUtils.dpToPx(100);
        itemHeight = ScreenUtils.dpToPx(158);
    }

    public MyProjectViewHolder inflateHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the layout's XML params apply, but it is not attached, because
        // the RecyclerView attaches the row itself.
        return new MyProjectViewHolder(inflater.inflate(R.layout.item_myproject, parent, false));
    }

    private List<String> unreadIds = null;//未读ID 列表

    /**
     * @param unreadIds 未读ID列表
     */
    public void setUnreadIds(List<String> unreadIds) {
        // The list is stored as given, not copied, and updateRedState removes matched IDs from it,
        // so the caller's list shrinks as rows are bound.
        this.unreadIds = unreadIds;
    }

    /**
     * Title:updateRedState
     * Description:更新状态 从未读列表中删除指定的 ID
     *
     * @param projectModel
     */
    private void updateRedState(MyProjectModel projectModel) {
        // Skipped when red is already "1", so a project once marked keeps its dot on rebind even
        // after its ID has left the list. Example: red "0", id "42", list ["7","42"] gives list
        // ["7"] and red "1"; an id not in the list sets red to "0".
        if (!"1".equals(projectModel.getRed()) && unreadIds != null) {
            try {
                for (int j = 0; j < unreadIds.size(); j++) {
                    if (projectModel.getId().equals(unreadIds.get(j))) {//如果包含在红点列表中
                        unreadIds.remove(j);
                        projectModel.setRed("1");
                        return;
                    }
                }
                projectModel.setRed("0");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void bindHolder(MyProjectViewHolder holder, final int position) {
        // Listeners and position tags are set again on every bind, so a recycled holder always
        // reports the position it currently shows.
        holder.settingButton.setOnClickListener(this);
        holder.settingLayout.setOnClickListener(this);
        holder.dataLayout.setOnClickListener(this);
        holder.itemView.setOnClickListener(this);
        holder.settingLayout.setTag(position);
        holder.dataLayout.setTag(position);
        holder.settingButton.setTag(position);
        holder.itemView.setTag(position);
        MyProjectModel myProjectModel = getItem(position);
        String firstImage = "";
        // firstImage is preferred, then thumb. When neither is set the logo is shown and
        // firstImage stays empty, so no network load starts.
        if (myProjectModel.getFirstImage() != null && !"".equals(myProjectModel.getFirstImage())) {
            //封面缩略图
            firstImage = myProjectModel.getFirstImage();
        } else if (myProjectModel.getThumb() != null && !"".equals(myProjectModel.getThumb())) {
            firstImage = myProjectModel.getThumb();
        } else {
            holder.thumb.setImageResource(R.drawable.maka_logo);
        }
        if (!TextUtils.isEmpty(firstImage)) {
            //缓存图片
            ImageLoaders.getActivityLoader(context).displayImageResized(TemplateItemView.resizeImageUrl(firstImage, itemWidth), holder.thumb,
                    itemWidth, itemHeight);
        }
        holder.time.setText(myProjectModel.getUpdateTime());
        holder.name.setText(myProjectModel.getName());
        holder.description.setText(myProjectModel.getDescription());
        //默认都显示正在收集以及表单的访问数
        View visitSizeView = (View) holder.formSize.getParent();
        visitSizeView.setVisibility(View.VISIBLE);
        holder.divider.setVisibility(View.VISIBLE);
        //先判断“红点”字段，不是则查未读列表，不在列表中则设置为0
        updateRedState(myProjectModel);
        // Only red equal to "1" shows the dot; "0", null or any other value hides it with GONE.
        int visible = "1".equals(myProjectModel.getRed()) ? View.VISIBLE : View.GONE;
        holder.redToast.setVisibility(visible);
    }

    @Override
    public int getItemCount() {
        return projects == null ? 0 : projects.size();
    }

    public MyProjectModel getItem(int position) {
        // Out-of-range or negative positions, or a null list, give null instead of throwing.
        return getItemCount() > position && position >= 0 ? projects.get(position) : null;
    }

    /**
     * 设置来源
     *
     * @param sourceTag
     */
    public void setSourceTag(String sourceTag) {
        // Passed to SettingProjectActivity when a settings view is clicked.
        this.sourceTag = sourceTag;
    }

    @Override
    public void onClick(View v) {
        // The tag is the position stored in bindHolder. The MakaCommonActivity cast runs before
        // the switch, so it applies to every click, the default branch included.
        int id = v.getId();
        MyProjectModel model = getItem((Integer) v.getTag());
        MakaCommonActivity activity = ((MakaCommonActivity) context);
        switch (id) {
            case R.id.setting: //设置
                SettingProjectActivity.open(context, model, sourceTag);
                if (context != null) {
                    ((MakaCommonActivity) context).addUmengClickStatistics("ProjectSetting_Enter_ClickKey");
                }
                //if the icon was clicked,we do not open the web
                break;
            // The settings text button and the settings layout open the same screen and record the
            // same statistic.
            case R.id.project_setting: //设置
                SettingProjectActivity.open(context, model, sourceTag);
                if (context != null) {
                    ((MakaCommonActivity) context).addUmengClickStatistics("ProjectSetting_Enter_ClickKey");
                }
                //if the icon was clicked,we do not open the web
                break;
            case R.id.project_data: //填写统计
                ProjectReportActivity.open(v.getContext(), model);
                activity.addUmengClickStatistics("Project_CheckForm_ClickKey");
                break;
            // Any other tagged view, in practice the row itself, opens the project page.
            default:
                WebViewMyProjectActivity.open(context, model, true);
                break;
        }
    }

    /**
     * Clears the held list in place, which also empties the list object that was handed to
     * setItems or appendItems.
     */
    public void clearItems() {
        if (projects != null) {
            projects.clear();
        }
        notifyDataSetChanged();
    }

    public void setItems(List<MyProjectModel> items) {
        projects = items;
        notifyDataSetChanged();
    }

    public void appendItems(List<MyProjectModel> items) {
        // With no list yet, the given list becomes the held one, so later appends add into the
        // caller's list.
        if (projects == null) {
            projects = items;
        } else {
            projects.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void removeItem(MyProjectModel model) {
        // No change notification is sent here; the RecyclerView sees the removal only after a
        // later notify call.
        projects.remove(model);
    }

    public List<MyProjectModel> getItems() {
        return projects;
    }

    static class MyProjectViewHolder extends RecyclerView.ViewHolder {

        private ImageViewNetwork thumb;
        private TextView time;
        private TextView name;
        private TextView description;
        private TextView formSize;
        private TextView visitSize;
        private RelativeLayout settingLayout;
        private RelativeLayout dataLayout;
        private TextView settingButton;
        private View divider;
        private View redToast;//新消息红点提示


        public MyProjectViewHolder(View item) {
            super(item);
            thumb = (ImageViewNetwork) item.findViewById(R.id.thumb);
            description = (TextView) item.findViewById(R.id.description);
            time = (TextView) item.findViewById(R.id.time);
            name = (TextView) item.findViewById(R.id.name);
            formSize = (TextView) item.findViewById(R.id.form_size);
            visitSize = (TextView) item.findViewById(R.id.visit_size);
            divider = item.findViewById(R.id.divider);
            redToast = item.findViewById(R.id.redNewMessageToast);
            settingLayout = (RelativeLayout) item.findViewById(R.id.project_setting);
            dataLayout = (RelativeLayout) item.findViewById(R.id.project_data);
            settingButton = (TextView) item.findViewById(R.id.setting);
            //图片加载出来之前的背景颜色
            thumb.setBackgroundColor(Color.parseColor(MakaBaseAdapter.COLORS[MakaBaseAdapter.RANDOM.nextInt(16)]));
        }
    }
}
