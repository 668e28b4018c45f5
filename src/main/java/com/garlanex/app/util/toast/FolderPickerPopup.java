/*
 * Lists image folders in a popup. Each row shows the folder's last path segment, its image count
 * and a thumbnail of its first image. The constructor builds every row up front, in the map's
 * iteration order, and sizes the popup from the screen. showAsDropDown opens the popup above the
 * anchor and reloads each thumbnail. Tapping a row dismisses the popup and passes that row's
 * folder path, which is kept as the view tag, to the listener.
 */
package com.garlanex.app.util.toast;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.common.image.ImageLoaders;
import com.garlanex.app.ui.createproject.SelectPictureActivity;
import com.garlanex.app.util.system.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FolderPickerPopup implements View.OnClickListener {
    private SelectPictureActivity activity;
    private PopupWindow popupWindow;
    private Map<String, List<String>> folders;
    private ScrollView scrollView;
    private OnItemSelectListener listener;
    private List<FolderItemHolder> folderHolders;
    private int popupHeight;

    public FolderPickerPopup(SelectPictureActivity activity, Map<String, List<String>> folders) {
        this.activity = activity;
        popupWindow = new PopupWindow(activity);
        this.folders = folders;
        popupWindow.setWidth(ScreenUtils.getScreenWidth());
        ViewGroup group = (ViewGroup) View.inflate(activity, R.layout.view_local_folder, null);
        scrollView = (ScrollView) group.getChildAt(0);

        popupWindow.setContentView(group);

        // The height is the screen height minus the status bar and 88 dp, minus a further 150 dp
        // when ismIsOne is false, and is then capped at 320 dp. For example, at density 3 with a
        // 1920 px screen and a 72 px status bar, the first branch gives 1920-72-264=1584, which is
        // capped to 960.
        if (activity.ismIsOne()) {
            popupHeight = ScreenUtils.getScreenHeight() - ScreenUtils.getStatusBarHeight(activity.getResources()) - ScreenUtils.dpToPx(88);
        } else {
            popupHeight = ScreenUtils.getScreenHeight() - ScreenUtils.getStatusBarHeight(activity.getResources()) - ScreenUtils.dpToPx(88) - ScreenUtils.dpToPx(150);
        }

        //当popupHeight大于320dip时弹出框高度为320dip
        popupHeight = popupHeight < ScreenUtils.dpToPx(320) ? popupHeight : ScreenUtils.dpToPx(320);
        popupWindow.setHeight(popupHeight);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        folderHolders = new ArrayList<>();

        //初始化popUp的内容
        LinearLayout mRoot = (LinearLayout) scrollView.getChildAt(0);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(80));


        for (Map.Entry<String, List<String>> entry : folders.entrySet()) {
            View folderView = View.inflate(activity, R.layout.item_folder_view, null);
            FolderItemHolder holder = new FolderItemHolder(folderView);
            holder.bind(entry, activity);
            folderHolders.add(holder);
            folderView.setOnClickListener(this);
            mRoot.addView(folderView);
        }
    }

    public void showAsDropDown(View view) {
        // A negative y offset of the popup height plus 40 dp lifts the popup so it opens upward
        // from the anchor instead of below it.
        popupWindow.showAsDropDown(view, 0, -(popupHeight + ScreenUtils.dpToPx(40)));

        for(FolderItemHolder holder:folderHolders) {
            holder.loadThumbnail();
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the folder path key that bind set on the row view.
        String tag = (String) v.getTag();
        // Without a listener the tap does nothing and the popup stays open.
        if (listener != null) {
            popupWindow.dismiss();
            listener.onItemSelect(tag);
        }
    }

    public OnItemSelectListener getListener() {
        return listener;
    }

    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public static interface OnItemSelectListener {
        public void onItemSelect(String folderPath);
    }

    private static class FolderItemHolder {
        View itemView;
        private String folderPath;
        private List<String> images;
        private ImageView thumbnail;

        public FolderItemHolder(View itemView) {
            this.itemView = itemView;

        }

        public void bind(Map.Entry<String, List<String>> entry, Context context) {
            View view = this.itemView;
            view.setTag(entry.getKey());
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(80)));
            TextView text = (TextView) view.findViewById(R.id.name);
            TextView number = (TextView) view.findViewById(R.id.number);
            thumbnail = (ImageView) view.findViewById(R.id.image);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            folderPath = entry.getKey();

            // Shows only the text after the last slash, so "/sdcard/DCIM/Camera" becomes "Camera".
            // A path without a slash is shown whole, because lastIndexOf returns -1 and the
            // substring starts at 0.
            text.setText(folderPath.substring(folderPath.lastIndexOf("/") + 1, folderPath.length()));
            images = entry.getValue();
            number.setText("("+images.size()+")");
            if(images!=null && images.size()>0) {
                String imgUri = images.get(0);
                ImageLoaders.getActivityLoader(context).displayImageResized("file://"+imgUri, thumbnail,ScreenUtils.dpToPx(70),ScreenUtils.dpToPx(70));
            }
            view.setTag(entry.getKey());
        }

        public void loadThumbnail() {
            ImageLoaders.getActivityLoader(thumbnail.getContext()).displayImageResized("file://"+ images.get(0), thumbnail,ScreenUtils.dpToPx(70),ScreenUtils.dpToPx(70));
        }
    }
}
