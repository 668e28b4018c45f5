/*
 * Shows project cards in a two-column grid and opens a project's web page when one is tapped. The
 * constructor works out one fixed cell size from the screen width. newView inflates the card and
 * keeps its child views in a holder stored as the view's tag. bindView reads that holder back to
 * fill in the texts, a random placeholder colour, a thumbnail sized to the cell and a 40dp avatar.
 */
package com.garlanex.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.model.homepage.ProjectModel;
import com.garlanex.app.ui.homepage.WebViewActivity;
import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.system.ScreenUtils;

public class ProjectListAdapter extends MakaBaseAdapter<ProjectModel> implements AdapterView.OnItemClickListener{

    /**
     * Must be set through setImageLoader before any row is bound, because bindView calls it
     * without a null check.
     */
    private NetworkImageLoader imageLoader;
    private AbsListView.LayoutParams itemLayoutParams;

    public ProjectListAdapter(Context context) {
        super(context);
        // Two columns share the screen width less 25dp, and the height keeps a 350:732 ratio. For
        // example, with a 1080px screen and dpToPx(25) = 75, the width is (1080-75)/2 = 502 and
        // the height is 502*732/350 = 1049 after integer division.
        int width = (ScreenUtils.getScreenWidth()- ScreenUtils.dpToPx(25))/2;
        int height = width * 732/350;
        itemLayoutParams = new AbsListView.LayoutParams(width, height);
    }

    public void setImageLoader(NetworkImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }



    @Override
    protected View newView(int position, ProjectModel data, ViewGroup parent) {
        ProjectViewHolder viewHolder = new ProjectViewHolder();
        View view = LayoutInflater.from(context).inflate(R.layout.item_topic_project_view, null);
        viewHolder.picView = (ImageView) view.findViewById(R.id.pic);
        viewHolder.avatarView = (ImageView) view.findViewById(R.id.avatar);
        viewHolder.nameView = (TextView) view.findViewById(R.id.name);
        viewHolder.usernameView = (TextView) view.findViewById(R.id.username);
        viewHolder.timeView = (TextView) view.findViewById(R.id.time);
        // Every card gets the same precomputed size, so the grid cells line up whatever the image
        // sizes are.
        view.setLayoutParams(itemLayoutParams);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    protected void bindView(View convertView, int index, ProjectModel data) {
        final ProjectViewHolder viewHolder = (ProjectViewHolder) convertView.getTag();
        viewHolder.timeView.setText(data.getTime());
        viewHolder.nameView.setText(data.getTitle());
        viewHolder.usernameView.setText(data.getNickName());
        // Picks one of the first 16 entries of COLORS at random, so the background behind the
        // picture can change each time the row is rebound.
        viewHolder.picView.setBackgroundColor(Color.parseColor(COLORS[RANDOM.nextInt(16)]));
        // A null or empty URL skips the network call. Otherwise the URL is rewritten to ask for a
        // thumbnail at the exact cell size.
        if(data.getFirstImageUrl() != null && !"".equals(data.getFirstImageUrl())){
            String imageUrl = OkHttpUtil.thumbnailUrlWithQuery(data.getFirstImageUrl(),itemLayoutParams.width,itemLayoutParams.height);
            imageLoader.loadImageIntoView(imageUrl,itemLayoutParams.width,
                    itemLayoutParams.height,viewHolder.picView);
        } else {
            // Clears the picture so that a recycled card does not keep the previous project's
            // image.
            viewHolder.picView.setImageDrawable(null);
        }
        // The avatar is always requested as a 40dp square, whether or not the URL is present.
        imageLoader.loadImageIntoView(data.getAvatarUrl(),ScreenUtils.dpToPx(40),
                ScreenUtils.dpToPx(40),viewHolder.avatarView);
    }

    class ProjectViewHolder{
        private ImageView picView;
        private ImageView avatarView;
        private TextView nameView;
        private TextView usernameView;
        private TextView timeView;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the raw list position as the index into items.
        WebViewActivity.open(context,items.get(position));

    }
}
