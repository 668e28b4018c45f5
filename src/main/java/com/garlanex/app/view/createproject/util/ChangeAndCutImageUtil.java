/*
 * Routes the crop and replace-image actions for the current editable element to the crop screen
 * and the picture-picking screen. The activity is fixed in the constructor, and setImageModel must
 * supply the element before cutImage or changeImage run; otherwise both show an error toast and
 * return. Each action tries the single image (getImageFileName) first, then the image list
 * (getImageFileNames), and does nothing when both are null. Replace requests are sized from
 * indexes 2 and 3 of the image's location array.
 */
package com.garlanex.app.view.createproject.util;

import com.garlanex.app.R;
import com.garlanex.app.model.createproject.ToCutModel;
import com.garlanex.app.ui.createproject.CutImageActivity;
import com.garlanex.app.ui.createproject.SelectPictureActivity;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.common.CommonUtil;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.view.createproject.makainterface.MakaOperateView;

/**
 * 用于图片裁剪与更换
 */
public class ChangeAndCutImageUtil {

	private MakaCommonActivity mActivity;
	private MakaOperateView mMakaOperateView;

	public ChangeAndCutImageUtil(MakaCommonActivity activity){
		mActivity = activity;
	}
	
	public void setImageModel(MakaOperateView makaOperateView){
		mMakaOperateView = makaOperateView;
	}
	
	/**
	 * 裁剪图片
	 */
	public void cutImage() {
		if(mMakaOperateView == null){
			ToastUtil.showToast(R.string.maka_exception_data_please_try);
			return;
		}
		
		if (mMakaOperateView.getImageFileName() != null) {
			cutOneImage(mMakaOperateView.getImageFileName(),false);
		} else if (mMakaOperateView.getImageFileNames() != null) {
			// The list always opens at index 0. The click statistic is recorded here because the
			// single-image path records its own inside cutOneImage.
			CutImageActivity.open(mActivity, mMakaOperateView.getImageFileNames(), 0,false);
			mActivity.addUmengClickStatistics("Project_CuttingPictures_ClickKey");
		}
	}
	
	/**
	 * 裁剪一张图片
	 */
	public void cutOneImage(ToCutModel imageFileName,boolean freeScaling){
		// An invalid URL only shows a toast: no screen opens and no statistic is recorded.
		if(CommonUtil.isValidUrl(imageFileName.getUrl())){
			if(freeScaling){
				// Free scaling overwrites the ratio string on the caller's model itself, so the
				// "-1" stays in that object after the call.
				imageFileName.setW_divide_h("-1");
			}
			CutImageActivity.open(mActivity, imageFileName);
			mActivity.addUmengClickStatistics("Project_CuttingPictures_ClickKey");
		}else{
			ToastUtil.makeToast(R.string.maka_image_url_is_error);
		}
	}
	
	/**
	 * 更换单张图片
	 */
	public void changeOneImage(float w,float h){
		// The float sizes are truncated by the int cast, so 199.9 becomes 199.
		SelectPictureActivity.open(mActivity, 1, true, (int)w, (int)h);
	}
	
	/**
	 * 替换图片
	 */
	public void changeImage() {
		if(mMakaOperateView == null){
			ToastUtil.showToast(R.string.maka_exception_data_please_try);
			return;
		}
		
		if (mMakaOperateView.getImageFileName() != null) {
			float location[] = mMakaOperateView.getImageFileName()
					.getLocation();
			// Index 2 is read as width and index 3 as height, truncated toward zero, so 320.7
			// becomes 320.
			int w = (int) location[2];
			int h = (int) location[3];
			SelectPictureActivity.open(mActivity, 0, true, w, h,mMakaOperateView.getDefaultScale());
		} else if (mMakaOperateView.getImageFileNames() != null) {
			// Only the first list entry sizes the request for the whole list. An empty list is not
			// guarded here.
			float location[] = mMakaOperateView.getImageFileNames().get(0)
					.getLocation();
			int w = (int) location[2];
			int h = (int) location[3];
			SelectPictureActivity.open(mActivity, mMakaOperateView.getImageFileNames(), w, h);
		}
	}
}
