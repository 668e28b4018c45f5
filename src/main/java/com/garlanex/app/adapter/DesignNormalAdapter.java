/*
 * Shows design pages as image cards in a grid sized for two cards across, and opens the chosen
 * page in the editor. The constructor derives one card size from the screen width and builds the
 * layout params once. newView and bindView share them across every card, and bindView then loads a
 * thumbnail at that size. A click goes through openProject: page data already held opens the
 * editor at once. Otherwise the data is fetched from its JSON URL through PdataLoader, whose
 * onPdataLoaded or onPdataFailed callback closes the progress dialog and opens the editor or shows
 * an error. The context must be a MakaCommonActivity, since the constructor casts it.
 */
package com.garlanex.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlanex.app.R;
import com.garlanex.app.callback.request.PdataLoader;
import com.garlanex.app.model.homepage.DesignNormalModel;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.ui.homepage.DesignNormalActivity;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.util.text.StringUtil;

public class DesignNormalAdapter extends MakaBaseAdapter<DesignNormalModel> implements
        AdapterView.OnItemClickListener,PdataLoader.PdataListener {

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * When non-null, this replaces the "@"+id key that openProject passes to the editor, for every
     * item.
     */
    private String keyword;
    /**
     * Together with EditProjectActivity.isEditorRun, this makes a click bring back the running
     * editor instead of opening the chosen item.
     */
    private boolean mine;
    public boolean getMine() {
        return mine;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }
    /**
     * True when the page list was opened to add a page to the running editor.
     */
    private boolean isAdd;
    public void setIsAdd(boolean isAdd) {
        this.isAdd = isAdd;
    }
    /**
     * -1 means no click is waiting; openPendingProject replays any other value once and then
     * resets it to -1.
     */
    private int clickedPosition = -1;
    private MakaCommonActivity activity;
    private final int itemWidth;

    private LinearLayout.LayoutParams imageLayoutParams;
    private final int itemHeight;
    private  NetworkImageLoader imageLoader;
    private AbsListView.LayoutParams itemLayoutParams;
    private LinearLayout.LayoutParams firstRowParams;
    private LinearLayout.LayoutParams otherRowParams;
    /**
     * Receives this adapter as its listener, so loads it starts report back through onPdataLoaded
     * and onPdataFailed.
     */
    private final PdataLoader projectLoader;
    public DesignNormalAdapter(Context context, NetworkImageLoader imageLoader) {
        super(context);
        activity= (MakaCommonActivity) context;
        this.imageLoader = imageLoader;
        projectLoader=new PdataLoader(this);
        // Half the screen width less 18 dp; for example, with a 1080 px screen and 18 dp = 54 px,
        // (1080 - 54) / 2 = 513 px wide, and 513 * 552 / 350 = 809 px tall after integer division.
        itemWidth = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(18.0F)) / 2;
        itemHeight = itemWidth * 552 / 350;
        imageLayoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        final int itemWidth = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(18.0F)) / 2;
        final int itemHeight = itemWidth * 552 / 350;
        itemLayoutParams = new AbsListView.LayoutParams(itemWidth, itemHeight);
        firstRowParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        otherRowParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        // Only the first-row params carry the 6 dp top margin; otherRowParams keeps the same size
        // with no margin.
        firstRowParams.topMargin = ScreenUtils.dpToPx(6.0F);
    }



    @Override
    protected void bindView(View view, int position, DesignNormalModel model) {
        Log.i("DesignNormalAdapter","bind view pisiton"+position);
        DesignNormalViewHolder holder = (DesignNormalViewHolder) view.getTag();
        View parent = (View) holder.image.getParent();

        // Positions 0 and 1 get the margin params, and all others get the plain ones. This is set
        // on every bind, so a recycled card that moves rows loses or gains the margin correctly.
        if (position == 0 || position == 1) {
            parent.setLayoutParams(firstRowParams);
        } else {
            parent.setLayoutParams(otherRowParams);
        }
        // A random tint from the 16 shared colours shows behind the image while it loads, or when
        // there is none.
        holder.image.setBackgroundColor(Color.parseColor(COLORS[RANDOM.nextInt(16)]));
        if(!(model.getFirstImage()==null||"".equals(model.getFirstImage()))){
            // The URL asks the server for an item-sized thumbnail, while the loader is allowed to
            // decode up to twice that size.
            imageLoader.loadImageIntoView(OkHttpUtil.thumbnailUrlWithQuery(model.getFirstImage(), itemWidth, itemHeight),
                    itemWidth*2, itemHeight*2, holder.image);

        } else {
            // Clearing the drawable keeps a recycled card from showing the previous item's image.
            holder.image.setImageDrawable(null);
        }

    }

    @Override
    protected View newView(int position, DesignNormalModel model, ViewGroup parent) {
        Log.i("DesignNormalAdapter","new view pisiton"+position);
        // With no loader given to the constructor, it is taken from the host, which then must be a
        // DesignNormalActivity.
        if(imageLoader==null){
            imageLoader= ((DesignNormalActivity)context).getImageLoader();
        }

        DesignNormalViewHolder h = new DesignNormalViewHolder();

        // Inflated without a parent, so the image and root layout params are set explicitly just
        // below.
        View v = View.inflate(context, R.layout.item_design_normal_view, null);

        h.image = (ImageView) v.findViewById(R.id.image);
        h.image.setScaleType(ImageView.ScaleType.FIT_XY);
        h.image.setLayoutParams(imageLayoutParams);

        v.setLayoutParams(itemLayoutParams);


        v.setTag(h);
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores clicks whose position is past the loaded items.
        if (null != items && items.size() > position) {
            openProject(position);
        }
    }

    private void openProject(int position) {
        // Shows a toast and reopens the running editor rather than starting a second edit.
        if (mine && EditProjectActivity.isEditorRun) {
            ToastUtil.makeToast(R.string.maka_editor_run);
            EditProjectActivity.open((Activity) context);
            return;
        }

        if (null != keyword) {
            EditProjectActivity.open((Activity) context, keyword,items.get(position).getPData(),getItems().get(position).getFirstImage());
        } else {
            // Page data held inline opens immediately. Failing that, a JSON URL starts an
            // asynchronous load behind a progress dialog. With neither, the data error toast is
            // shown.
            if(!StringUtil.isEmpty(getItems().get(position).getPData())){
                EditProjectActivity.open((Activity) context, "@" + items.get(position).getId(),items.get(position).getPData(),getItems().get(position).getFirstImage());
            }else if(!StringUtil.isEmpty(getItems().get(position).getJsonUrl())){
                activity.showProgressDialog();
                projectLoader.loadPdata(items.get(position).getJsonUrl(), "@" + items.get(position).getId(),getItems().get(position).getFirstImage());
            }else{
                showDataError();
            }
        }
    }


    /**
     * Opens the stored clicked position, if any, and clears it so it is not opened twice.
     */
    public void openPendingProject() {
        if (clickedPosition != -1) {
            openProject(clickedPosition);
            clickedPosition = -1;
        }
    }

    @Override
    public void onPdataLoaded(String j, String id,String thumb) {
        activity.closeProgressDialog();
        EditProjectActivity.open((Activity) context, id ,j, thumb);
    }

    @Override
    public void onPdataFailed() {
        activity.closeProgressDialog();
        showDataError();
    }
    /**
     * Closes the progress dialog itself, so it also serves the no-data branch of openProject,
     * where no dialog was shown.
     */
    private void showDataError(){
        activity.closeProgressDialog();
        ToastUtil.makeToast(R.string.maka_data_error);
    }
    /**
     * Created in newView and kept as the card's tag so bindView can reach the image without
     * another lookup.
     */
    class DesignNormalViewHolder {
        private ImageView image;

    }

}
