/*
 * Home-feed list adapter that lays out projects two to a row, each ProjectModelDouble holding a
 * left project and an optional right one. DataAdapter's newView and bindView hooks delegate to
 * createCell, which inflates the row and stores a holder as its tag, and to bindCell, which fills
 * it. A click on either half reads the ProjectModel tagged on that half and opens it in
 * WebViewActivity. Image sizes come from cellParams, computed once in the constructor. Images load
 * through a NetworkImageLoader set by setImageLoader or taken from HomeActivity on first cell
 * creation.
 */
package com.garlanex.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.model.homepage.ProjectModel;
import com.garlanex.app.model.homepage.ProjectModelDouble;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.ui.homepage.WebViewActivity;
import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.system.ScreenUtils;

import java.util.ArrayList;

/**
 * @Description: 首页列表数据
 */
@Deprecated
public class ProjectDoubleAdapter extends DataAdapter implements View.OnClickListener {


    private LinearLayout.LayoutParams cellParams ;
    private Context context;
    private NetworkImageLoader imageLoader;

    public ProjectDoubleAdapter(Context context) {
        super(context, new ArrayList<ProjectModelDouble>());
        this.context = context;
        // Example: a 1080 px screen where dpToPx(29) gives 87 px yields (1080 - 87) / 2 = 496 px
        // per image, with integer division.
        int imgWidth = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(29)) / 2;//将屏幕宽度和屏幕边距等总共留出的像数，除以2
        // Multiplying before dividing keeps precision: 496 * 552 / 350 = 782 px for the 350:552
        // cover ratio.
        int imgHeight = imgWidth * 552 / 350;//其中552像数为H,350像数为W。
        // One LayoutParams instance is shared by both image views of every row, so changing it
        // resizes them all.
        cellParams = new LinearLayout.LayoutParams(imgWidth, imgHeight);
        cellParams.leftMargin = ScreenUtils.dpToPx(1.5f);
    }

    public void setImageLoader(NetworkImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    protected void bindView(View view, int position, Object model) {
        bindCell(view, position, (ProjectModelDouble) model);
    }

    @Override
    protected View newView(int position, Object model) {
        return createCell(position, (ProjectModelDouble) model);
    }


    protected  View createCell(int position, ProjectModelDouble pmd) {
        /**如果是从首页进来的，则使用首页的imageloader**/
        if (imageLoader == null && context instanceof HomeActivity ){
            imageLoader = ((HomeActivity) context).getmImageLoader();
        }
        // return inflate to bindView
        ProjectDoubleViewHolder holder = new ProjectDoubleViewHolder();
        // Inflated without a parent, so the layout's root params are not applied; the image sizes
        // are set explicitly below.
        View view = LayoutInflater.from(context).inflate(R.layout.item_project_view, null);

        holder.pic = (ImageView) view.findViewById(R.id.pic);
        holder.pic.setLayoutParams(cellParams);
        holder.pic1 = (ImageView) view.findViewById(R.id.pic1);
        holder.pic1.setLayoutParams(cellParams);
        holder.avatar = (ImageView) view.findViewById(R.id.avatar);
        holder.avatar1 = (ImageView) view.findViewById(R.id.avatar1);
        holder.project0Layout = (LinearLayout) view.findViewById(R.id.project0);
        holder.project0Layout.setOnClickListener(this);
        holder.name = (TextView) view.findViewById(R.id.name);
        holder.name1 = (TextView) view.findViewById(R.id.name1);
        holder.username = (TextView) view.findViewById(R.id.username);
        holder.username1 = (TextView) view.findViewById(R.id.username1);
        holder.time = (TextView) view.findViewById(R.id.time);
        holder.time1 = (TextView) view.findViewById(R.id.time1);
        holder.project1Layout = (LinearLayout) view.findViewById(R.id.project1);
        holder.project1Layout.setOnClickListener(this);
        // bindCell gets the views back from this tag instead of looking them up again.
        view.setTag(holder);

        return view;
    }

    class ProjectDoubleViewHolder {
        private ImageView pic;
        private ImageView avatar;
        private TextView name;
        private TextView username;
        private TextView time;
        private LinearLayout project0Layout;

        private ImageView pic1;
        private ImageView avatar1;
        private TextView name1;
        private TextView username1;
        private TextView time1;
        private LinearLayout project1Layout;
    }

    // bind data
    protected void bindCell(View view, int position, ProjectModelDouble pmd) {
        ProjectDoubleViewHolder holder = (ProjectDoubleViewHolder) view.getTag();
        holder.time.setText(pmd.getProjectModel0().getTime());
        holder.name.setText(pmd.getProjectModel0().getTitle());
        holder.username.setText(pmd.getProjectModel0().getNickName());
        // An empty or missing cover clears the drawable so a reused row does not keep the previous
        // project's image.
        if (pmd.getProjectModel0().getFirstImageUrl()!= null && !"".equals(pmd.getProjectModel0().getFirstImageUrl())){
            imageLoader.loadImageIntoView(OkHttpUtil.thumbnailUrlWithQuery(pmd.getProjectModel0().getFirstImageUrl(), cellParams.width, cellParams.height), cellParams.width, cellParams.height, holder.pic);
        } else {
            holder.pic.setImageDrawable(null);
        }
        // A new random placeholder colour is picked on every bind, unlike holders that pick once.
        holder.pic.setBackgroundColor(Color.parseColor(MakaBaseAdapter.COLORS[MakaBaseAdapter.RANDOM.nextInt(16)]));
        // Avatars are requested at 40 dp square.
        imageLoader.loadImageIntoView(pmd.getProjectModel0().getAvatarUrl(), ScreenUtils.dpToPx(40), ScreenUtils.dpToPx(40), holder.avatar);
        // onClick reads this tag to know which project was tapped.
        holder.project0Layout.setTag(pmd.getProjectModel0());
        // The right half is optional; when it is absent it becomes INVISIBLE rather than GONE, so
        // it keeps its space in the row.
        if (pmd.getProjectModel1() != null) {
            holder.project1Layout.setVisibility(View.VISIBLE);
            holder.time1.setText(pmd.getProjectModel1().getTime());
            holder.name1.setText(pmd.getProjectModel1().getTitle());
            holder.name1.setText(pmd.getProjectModel1().getTitle());
            holder.username1.setText(pmd.getProjectModel1().getNickName());
            if (pmd.getProjectModel1().getFirstImageUrl() != null && !"".equals(pmd.getProjectModel1().getFirstImageUrl())){
                imageLoader.loadImageIntoView(OkHttpUtil.thumbnailUrlWithQuery(pmd.getProjectModel1().getFirstImageUrl(), cellParams.width, cellParams.height),
                        cellParams.width, cellParams.height, holder.pic1);
            } else {
                holder.pic1.setImageDrawable(null);
            }
            holder.pic1.setBackgroundColor(Color.parseColor(MakaBaseAdapter.COLORS[MakaBaseAdapter.RANDOM.nextInt(16)]));
            imageLoader.loadImageIntoView(pmd.getProjectModel1().getAvatarUrl(), ScreenUtils.dpToPx(40), ScreenUtils.dpToPx(40), holder.avatar1);
            holder.project1Layout.setTag(pmd.getProjectModel1());
        } else {
            holder.project1Layout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two project layouts use this listener, and both carry a ProjectModel tag set in
        // bindCell.
        ProjectModel pm = (ProjectModel) v.getTag();
        WebViewActivity.open(context, pm);
    }
}
