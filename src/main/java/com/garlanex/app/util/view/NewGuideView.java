/*
 * Beginner-guide overlay that spotlights a target view by drawing a bitmap of it at the same spot,
 * with a title image above. setView builds that spotlight from child views looked up by id, so the
 * overlay's layout must be inflated and attached first. showCreateProject swaps to a choice
 * between two sample projects. Picking one reads a JSON asset, builds a MyProjectModel flagged as
 * a guide project and opens the project web page. Skipping records that the guide was seen, hides
 * the overlay and, for the EDIT_PROJECT type, opens the home screen.
 */
package com.garlanex.app.util.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garlanex.app.R;
import com.garlanex.app.preference.AppStateManager;
import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.ui.homepage.WebViewMyProjectActivity;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.io.IoUtil;
import com.garlanex.app.util.json.JsonFieldReader;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.util.system.ViewBitmapUtil;
import com.garlanex.app.util.toast.ToastUtil;

import java.io.IOException;
import java.io.InputStream;

public class NewGuideView extends RelativeLayout implements View.OnClickListener {
    /**
     * Skip type that makes onJumpNewGuide open the home screen.
     */
    public static final int EDIT_PROJECT = 1;
    public interface OnNewGuideListener{
        void onGuideView(ImageView imageView);
        void onGuideClickView();
    }
    private View mView;
    private Button mButton;

    private MakaCommonActivity mActivity;
    private ImageView mGuideImageView;
    private TextView mNewGuideTitle;

    //用来指定跳过时操作的类型常量
    private int mType = -1;

    private ImageView mTitle;
    public NewGuideView(Context context) {
        super(context);
        initView();
    }

    public NewGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        // The cast throws for any context other than a MakaCommonActivity, so the view must be
        // inflated with one.
        mActivity = (MakaCommonActivity)getContext();
    }

    private OnNewGuideListener mOnNewGuideListener = null;
    public void setView(View view,int type,OnNewGuideListener onNewGuideListener){
        // notClickView gets this listener, but onClick has no branch for its id, so its clicks are
        // taken and dropped.
        mView = findViewById(R.id.notClickView);
        mView.setOnClickListener(this);

        findViewById(R.id.jumpNewGuide).setVisibility(View.GONE);

        mTitle = (ImageView)findViewById(R.id.imageTitle);
        mGuideImageView = (ImageView)findViewById(R.id.imageViewGuide);

        Bitmap bitmap = null;
        try{
            // If the bitmap cannot be made, the guide is marked seen, the keyboard closed and
            // setup stops, leaving the spotlight and its listeners unset.
            bitmap = ViewBitmapUtil.getViewBitmap(view);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
            AppStateManager appStateManager = new AppStateManager(mActivity);
            appStateManager.markNewGuideSeen();
            KeyboardUtil.closeKeyboard(mActivity);
            return;
        }
        // Margins are measured from this view's parent, so the copy lands over the target when the
        // overlay is placed at that parent's top-left corner.
        ViewBitmapUtil.ViewPosition viewPosition = ViewBitmapUtil.getPositionInParent(view,(View)getParent());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        layoutParams.leftMargin = viewPosition.x;
        layoutParams.topMargin = viewPosition.y ;


        mGuideImageView.setLayoutParams(layoutParams);
        mGuideImageView.setImageBitmap(bitmap);


        // type is used here as a drawable resource id for the title image, not as the skip type.
        mTitle.setImageResource(type);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams)mTitle.getLayoutParams();
        // The title's bottom margin is the target's height plus 10 px, e.g. a 48 px target gives
        // 58.
        layoutParams1.bottomMargin = view.getHeight() + 10;
        mTitle.setLayoutParams(layoutParams1);
        findViewById(R.id.jumpNewGuide).setOnClickListener(this);

        mGuideImageView.setOnClickListener(this);

        mOnNewGuideListener = onNewGuideListener;

        if(mOnNewGuideListener != null){
            // The listener receives the spotlight image after it has been sized, placed and
            // filled.
            mOnNewGuideListener.onGuideView(mGuideImageView);
        }
    }

    /**
     * 设置标题是否显示
     * @param visible 可见性
     */
    public void setVisibleTitle(int visible){
        findViewById(R.id.newGuideTitle).setVisibility(visible);
    }

    /**
     * 设置跳过引导时的操作类型
     * @param type 操作类型
     */
    public void setNewGuideType(int type){
        this.mType = type;
    }

    /**
     * 显示创建项目类型覆盖层
     */
    public void showCreateProject(){
        // The null checks cover a call made before setView has looked these views up.
        if(mTitle != null){
            mTitle.setVisibility(View.GONE);
        }
        if(mGuideImageView != null){
            mGuideImageView.setVisibility(View.GONE);
        }

        LinearLayout createProjectView = (LinearLayout)findViewById(R.id.createProject);

        ImageView enterpriseView = (ImageView)createProjectView.findViewById(R.id.enterpriseImageView);
        ImageView ownView  = (ImageView)createProjectView.findViewById(R.id.ownImageView);

        mButton = (Button)findViewById(R.id.jumpNewGuide);

        createProjectView.setVisibility(View.VISIBLE);
        mButton.setVisibility(View.VISIBLE);

        mButton.setOnClickListener(this);

        enterpriseView.setOnClickListener(this);
        ownView.setOnClickListener(this);
    }

    public void onJumpNewGuide(){
        AppStateManager appStateManager = new AppStateManager((MakaCommonActivity)getContext());
        appStateManager.markNewGuideSeen();
        setVisibility(View.GONE);
        mActivity.addUmengClickStatistics("BeginnerGuide_SkipGuide_ClickKey");
        // Only EDIT_PROJECT has an action; the default -1 only hides the overlay.
        switch (mType){
            case EDIT_PROJECT:
                HomeActivity.open(getContext(), 0);
                break;
        }
    }

    private void onJumpOwn(){
        toEditProject("own.txt");
        mActivity.addUmengClickStatistics("BeginnerGuide_Individual_ClickKey");
    }

    private void onEnterPrise(){
        toEditProject("enterprise.txt");
        mActivity.addUmengClickStatistics("BeginnerGuide_Enterprise_ClickKey");
    }

    private void toEditProject(String name){
        InputStream inputStream = null;
        try{
            inputStream = getContext().getAssets().open(name);

            // The buffer is sized by available() and the bytes are decoded with the platform
            // default charset.
            byte data[] = new byte[inputStream.available()];

            inputStream.read(data);
            String string = new String(data);

            MyProjectModel myProjectModel = new Gson().fromJson(string, MyProjectModel.class);
            myProjectModel.setIsNewGuide(true);
            // pdata is read again as a raw string through JsonFieldReader, apart from the Gson
            // parse, and stored on the model.
            myProjectModel.setPdata(new JsonFieldReader(string).getString("pdata"));
            WebViewMyProjectActivity.open(getContext(), myProjectModel, true);

        }catch(IOException e){
            e.printStackTrace();
            ToastUtil.showToast(R.string.maka_exception_data_please_try);
        }finally{
            IoUtil.closeQuietly(inputStream);
        }
    }

    @Override
    public void onClick(View view) {
        // Each handled id maps to one action; notClickView and any other id do nothing.
        if(view.getId() == R.id.ownImageView){
            onJumpOwn();
        }else if(view.getId() == R.id.enterpriseImageView){
            onEnterPrise();
        }else if(view.getId() == R.id.jumpNewGuide){
            onJumpNewGuide();
        }else if(view.getId() == R.id.imageViewGuide){
            if(mOnNewGuideListener != null){
                mOnNewGuideListener.onGuideClickView();
            }
        }
    }
}
