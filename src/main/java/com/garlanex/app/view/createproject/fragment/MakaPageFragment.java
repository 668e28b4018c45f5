/*
 * Fragment that owns one editor page. It builds a MakaPageView, or a MakaLastPageView when a
 * last-page click listener was set beforehand, and forwards page actions such as image upload,
 * page-number changes and screen capture to it. On its first onActivityCreated it loads the page
 * model into the view and starts an undo history of cloned model snapshots. Callers record edits
 * with newStep, and undo and redo swap a snapshot into mModel and redraw the view. Both the view
 * and the history outlive view recreation, so a rebuilt fragment view reuses the existing page
 * view.
 */
package com.garlanex.app.view.createproject.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlanex.app.model.createproject.BasePageDataModel;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.util.activity.BaseFragment;
import com.garlanex.app.view.createproject.MakaLastPageView;
import com.garlanex.app.view.createproject.MakaPageView;
import com.garlanex.app.view.createproject.makainterface.OnSelectClickLister;
import com.garlanex.app.view.createproject.makainterface.OnUpLoadImageListener;
import com.garlanex.app.view.createproject.makaview.MakaView;

import java.util.LinkedList;

/**
 * 翻页
 */
public class MakaPageFragment extends BaseFragment {

    private static final String TAG = "MakaPageFragment";

    private BasePageDataModel mModel = null;
    private MakaView mMakaView = null;

    // 点击选择图片监听
    private OnSelectClickLister mOnselectClickLister = null;
    //最后一页点击立即购买监听
    private MakaLastPageView.OnLastPageClick mOnLastPageClick = null;

    private UndoManager mUndoManager;

    public MakaPageFragment() {
    }

    /**
     * When Android recreates a fragment it uses the no-arg constructor, so a page restored that
     * way has no model until setPageDataModel is called.
     */
    @SuppressLint("ValidFragment")
    public MakaPageFragment(BasePageDataModel model) {
        setPageDataModel(model);
    }

    public void upLoadImage(OnUpLoadImageListener uploadImg) {
        if (mMakaView != null) {
            ((MakaPageView) mMakaView).upLoadImage(uploadImg);
        }
    }

    /**
     * 
     * @方法名：setPageDataModel
     * @方法描述：设置数据
     * @param mModel
     */
    public void setPageDataModel(BasePageDataModel mModel) {
        this.mModel = mModel;

    }

    /**
     * 
     * @方法名：getData
     * @方法描述： 获取数据，用于reset
     * @返回:String
     */
    public String getData() {
        // Returns an empty string when no view exists or the page is a last page.
        String dataString = "";
        if (mMakaView != null && mMakaView instanceof MakaPageView) {
            dataString = ((MakaPageView) mMakaView).getData();
        }
        return dataString;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 
     * @方法名：setOnSelectClickLister
     * @param mOnselectClickLister
     */
    public void setOnSelectClickLister(OnSelectClickLister mOnselectClickLister) {
        this.mOnselectClickLister = mOnselectClickLister;
    }
    
    /**
     * 
     * @方法名：setOnLastPageClick
     * @param onLastPageClick
     */
    public void setOnLastPageClick(MakaLastPageView.OnLastPageClick onLastPageClick){
    	this.mOnLastPageClick=onLastPageClick;
    	
    }


    /**
     * 获取当前屏幕的转换为图片的位置
     * 
     * @方法名：getScreenImageUrl
     * @返回:String
     */
    public String getScreenImageUrl() {
        if (mMakaView != null) {
            return ((MakaPageView) mMakaView).getScreenImageUrl();
        }
        return "";
    }

    /**
     * 改变页码
     * 
     * @方法名：changeNum
     * @param pageNum
     */
    public void changeNum(String pageNum) {
        if (mMakaView != null) {
            ((MakaPageView) mMakaView).changeNum(pageNum);
        }
    }

    /**
     * 获取当前翻页
     * 
     * @方法名：getPageMakaView
     * @return
     */
    public MakaView getPageMakaView() {
        return mMakaView;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With both a view and a model present, the existing view is detached from its previous
        // parent and returned again; otherwise a new view is built.
        if (mMakaView != null && mModel != null) {
            ViewGroup parent = (ViewGroup) mMakaView.getParent();
            if (parent != null)
                parent.removeView(mMakaView);
        } else {
        	// The page type is fixed here, so setOnLastPageClick must be called before the first
        	// onCreateView for the page to become a last page.
        	if(mOnLastPageClick==null) {
        		mMakaView = new MakaPageView(getActivity());
                mMakaView.setOnSelectClickLister(mOnselectClickLister);
        	}else {
        		MakaLastPageView makaLastPageView = new MakaLastPageView(getActivity());
        		makaLastPageView.setOnLastPageClick(mOnLastPageClick);
        		mMakaView = makaLastPageView;
        	}
        	ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mMakaView.setLayoutParams(layoutParams);  
            
          //不是已有作品，未购买且价格大于0，且不是会员免费时保留购买按钮，否则移除
            if(getActivity() instanceof EditProjectActivity) {
            	EditProjectActivity mActivity = (EditProjectActivity) getActivity();
            	boolean hasManeyData = false;
            	// The buy button is kept only for a new project from a template priced above 0
            	// that is neither bought nor free for members; a template priced 0 or an existing
            	// project removes it.
            	if(mActivity.getMyProjectModel() == null && mActivity.getTemplateModel() != null && mActivity.getTemplateModel().getPrice()>0 && !mActivity.getTemplateModel().ismIsBuy() && !mActivity.isMemberFree()){
            		hasManeyData=true;
            	}
            	if(!hasManeyData) removeBuyView();
            }
        }

        return mMakaView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mMakaView != null && mMakaView instanceof MakaPageView) {
            // The one-time load reads the music-changed flag before setData and clears it
            // afterward only if it was unset, so a flag raised while loading is dropped while an
            // earlier change is kept.
            if (isInit) {
            	EditProjectActivity mActivity = (EditProjectActivity) mMakaView.getContext();
            	boolean edited = mActivity.getPresenterView().isMusicChanged();
                if (mModel != null) {
                    // The history is created only here, so undo, redo, newStep and clearStep
                    // require a MakaPageView page whose model was set before this point.
                    mUndoManager = new UndoManager(mModel);
                    mMakaView.setData(mModel);
                }
                if (!edited) {
                    mActivity.getPresenterView().clearMusicChanged();
                }
                isInit = false;
            }
            if (mModel != null) {
                ((MakaPageView) mMakaView).setImage();
            }
        }
    }

    private boolean isInit = true;

    public BasePageDataModel undo() {
        BasePageDataModel dataModel = mUndoManager.undo();
        refeshView(dataModel);
        return dataModel;
    }

    public BasePageDataModel redo() {
        BasePageDataModel dataModel = mUndoManager.redo();
        refeshView(dataModel);
        return dataModel;
    }

    /**
     * A null snapshot means there is nothing to undo or redo and leaves the page untouched;
     * otherwise the snapshot itself becomes the live model.
     */
    private void refeshView(BasePageDataModel dataModel) {
        if (dataModel != null) {
            mModel = dataModel;
            mMakaView.setData(mModel);
            if (mModel != null) {
                ((MakaPageView) mMakaView).setImage();
            }
        }
    }

    public void clearStep() {
        mUndoManager.clearStep();
    }

    public void newStep() {
        mUndoManager.newStep(mModel);
    }

    public void newStep(String mode) {
        mUndoManager.newStep(mModel, new UndoMode(mode));
    }

    public static class UndoMode {
        private String mMode;

        public UndoMode(String mode) {
            mMode = mode;
        }

        public UndoMode() {
            mMode = Mode.MODE_NORMAL;
        }
    }

    public interface Mode {
        String MODE_NORMAL = "normal";
        String MODE_TEXT_SIZE = "text_size";
        String MODE_BG_ALPHAS = "bg_alphas";
    }

    /**
     * Snapshot list with a cursor. After an undo or redo, the shown state is the entry at
     * mCurrentIndex + 1, and firstUndo marks that a step was recorded since creation or the last
     * undo.
     */
    private class UndoManager {
        private LinkedList<BasePageDataModel> mQueen;
        private int mCurrentIndex;
        /**
         * Once the list holds STEP_SIZE + 1 entries, the oldest is dropped before adding, so at
         * most 101 snapshots are kept.
         */
        private static final int STEP_SIZE = 100;
        private boolean textSizeMode;
        private boolean bgAlphas;
        private boolean firstUndo;

        public UndoManager(BasePageDataModel dataModel) {
            firstUndo = true;
            mQueen = new LinkedList<BasePageDataModel>();
            newStep(dataModel);
        }

        public void newStep(BasePageDataModel dataModel, UndoMode mode) {
            firstUndo = true;
            // Consecutive text-size steps collapse into one: the first records a snapshot and
            // raises the flag, later ones return early, and any other mode lowers the flag and is
            // recorded; background-alpha steps below work the same way.
            if (textSizeMode) {
                if (mode.mMode.equals(Mode.MODE_TEXT_SIZE))
                    return;
                else
                    textSizeMode = false;
            } else if (mode.mMode.equals(Mode.MODE_TEXT_SIZE)) {
                textSizeMode = true;
            }

            if (bgAlphas) {
                if (mode.mMode.equals(Mode.MODE_BG_ALPHAS))
                    return;
                else
                    bgAlphas = false;
            } else if (mode.mMode.equals(Mode.MODE_BG_ALPHAS)) {
                bgAlphas = true;
            }
            if (mQueen.size() == STEP_SIZE + 1) {
                mQueen.pop();
                mCurrentIndex--;
            }
            // A new step after an undo discards the redo branch: with [A,B,C,D] at index 1 the
            // list becomes [A,B], then [A,B,E] at index 2.
            if (mCurrentIndex < mQueen.size() - 1) {
                LinkedList<BasePageDataModel> temp = new LinkedList<BasePageDataModel>();
                for (int i = 0; i < mCurrentIndex + 1; i++)
                    temp.add(mQueen.get(i));
                mQueen = temp;
            }
            // Cloning keeps later edits to the live model from changing the stored snapshot.
            BasePageDataModel model = dataModel.clone();
            mQueen.add(model);
            mCurrentIndex = mQueen.size() - 1;
        }

        public void newStep(BasePageDataModel dataModel) {
            newStep(dataModel, new UndoMode());
        }

        public BasePageDataModel undo() {
            // The first undo after new steps records the current model as the tip and steps back.
            // With [A,B] at index 1 and current state C, the list becomes [A,B,C], B is returned
            // and the index ends at 0; at index 0, null is returned.
            if (firstUndo) {
                newStep(mModel);
                mCurrentIndex--;
            }
            firstUndo = false;
            textSizeMode = false;
            bgAlphas = false;
            BasePageDataModel dataModel = null;
            if (mCurrentIndex > 0) {
                dataModel = mQueen.get(mCurrentIndex);
                mCurrentIndex--;
            }
            return dataModel;
        }

        public BasePageDataModel redo() {
            textSizeMode = false;
            bgAlphas = false;
            BasePageDataModel dataModel = null;
            // Redo returns the entry two past the cursor: with [A,B,C] at index 0 it returns C and
            // moves to 1, after which it returns null.
            if (mCurrentIndex < mQueen.size() - 2) {
                dataModel = mQueen.get(mCurrentIndex + 2);
                mCurrentIndex++;
            }
            return dataModel;
        }

        public void clearStep() {
            // History restarts with a single entry, the live mModel added without cloning, at
            // index 0.
            mQueen = new LinkedList<BasePageDataModel>();
            mQueen.add(mModel);
            mCurrentIndex = mQueen.size() - 1;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    /**
     * 
     * @方法名：removeBuyView
     * @方法描述：删除购买按钮
     */
    public void removeBuyView() {
    	// Only a last-page view has a buy button; other pages ignore this call.
    	if(mMakaView instanceof MakaLastPageView) {
    		//隐藏掉购买按钮
    		((MakaLastPageView) mMakaView).removeBuyView();
    	}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
