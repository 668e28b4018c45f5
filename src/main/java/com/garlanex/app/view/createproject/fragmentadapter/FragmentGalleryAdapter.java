/*
 * Pager adapter over groups of page items, where each group's first entry is an image model and,
 * in groups it creates, the next two are text models copied from group 0. Page fragments are
 * cached in mMakaFragments and built lazily in position order, each created with the group at its
 * own index. setImage writes chosen images back into the groups, growing or trimming them to the
 * image count. getImage reads the images back, from fragments where built and otherwise from the
 * stored models.
 */
package com.garlanex.app.view.createproject.fragmentadapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garlanex.app.model.createproject.BaseItemDataModel;
import com.garlanex.app.model.createproject.ToCutModel;
import com.garlanex.app.model.createproject.pdata.ImageViewDataModel;
import com.garlanex.app.model.createproject.pdata.TextViewDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.text.StringUtil;
import com.garlanex.app.view.createproject.fragment.MakaGalleryImageViewFragment;
import com.garlanex.app.view.createproject.makainterface.OnSelectClickLister;
import com.garlanex.app.view.createproject.makaview.MakaGalleryImageView;
import com.garlanex.app.view.createproject.util.MakaUtil;

import java.util.ArrayList;
import java.util.List;

public class FragmentGalleryAdapter extends FragmentStatePagerAdapter {

	private List<List<BaseItemDataModel>> mBaseItemModels = null;

    /** Fragment集合 */
    private List<MakaGalleryImageViewFragment> mMakaFragments = new ArrayList<>();
	
	/**父View*/
	private MakaGalleryImageView mMakaGalleryImageView;


	
	/** 选择操作点监听 */
	private OnSelectClickLister mOnSelectClickLister=null;  
	
	private String[] mWH = null;
	
	
	public FragmentGalleryAdapter(FragmentManager fm ,List<List<BaseItemDataModel>> models) {
		super(fm);
		mBaseItemModels = models;
	}
	
	
	public MakaGalleryImageView getmMakaGalleryImageView() {
		return mMakaGalleryImageView;
	}


	public void setmMakaGalleryImageView(MakaGalleryImageView mMakaGalleryImageView) {
		this.mMakaGalleryImageView = mMakaGalleryImageView;
	}
	
	public void setImage(List<ToCutModel> strs){
		
		// Only fragments already built get the file directly; groups beyond them take the image
		// through their models below.
		int len = strs.size()<mMakaFragments.size()?strs.size():mMakaFragments.size();
		
		for(int i=0;i<len;i++){
			
			MakaGalleryImageViewFragment fragment = mMakaFragments.get(i);
			fragment.setFileImage(strs.get(i));
		}
		for(int i=0;i<strs.size();i++){
			ImageViewDataModel model = getBaseItemDataModel(i);
			ToCutModel str = strs.get(i);
			float[] xy = str.getLocation();
			// Offsets are stored negated as strings, so a location x of 12.5 becomes "-12.5";
			// getToCutModel takes absolute values to read them back.
			model.setInleft(""+-xy[0]);
			model.setIntop(""+-xy[1]);
			model.setPicid( (MakaUtil.getPicId(str.getUrl())) );
			model.setInh(str.getHeight());
			model.setInw(str.getWidth());
		}
		
		// 删除多余的项，删除后下标不变
		for(int i=strs.size();i<mBaseItemModels.size();i++){
			mBaseItemModels.remove(i);
			if(i < mMakaFragments.size()){
				mMakaFragments.remove(i);
			}
			i--;
		}
		
	}
	
	/**
	 * setImage asks for indexes in order, so a past-the-end i equals the group count and the new
	 * group lands at index i; extending requires group 0 to hold at least three items.
	 */
	private ImageViewDataModel getBaseItemDataModel(int i) {
		ImageViewDataModel model = null;
		if(i < mBaseItemModels.size()){
			model = (ImageViewDataModel) mBaseItemModels.get(i).get(0);
		}else{
			
			BaseItemDataModel image = mBaseItemModels.get(0).get(0);
			
			List<BaseItemDataModel> list = new ArrayList<BaseItemDataModel>();
			model = new ImageViewDataModel();
			list.add(model);
			list.add(getBaseItemDataModel(mBaseItemModels.get(0).get(1)));
			list.add(getBaseItemDataModel(mBaseItemModels.get(0).get(2)));
			mBaseItemModels.add(list);
			
			model.setH(image.getH());
			model.setW(image.getW());
			model.setType("pic");
			
		}
		
		return model;
	}


	/**
	 * A non-text model yields an empty TextViewDataModel; a text one is copied field by field,
	 * with alignment forced to centered both ways.
	 */
	public TextViewDataModel getBaseItemDataModel(BaseItemDataModel model) {
		TextViewDataModel textView = null;
		if(!(model instanceof TextViewDataModel)){
			textView = new TextViewDataModel();
		}
		else{
			
			TextViewDataModel m2 = (TextViewDataModel)model;
			
			textView = new TextViewDataModel();
			
			textView.setCon(m2.getCon());
			textView.setW(m2.getW());
			textView.setFtcolor(m2.getFtcolor());
			textView.setFtsize(m2.getFtsize());
			textView.setTop(m2.getTop());
			textView.setLeft(m2.getLeft());
			textView.setTextvalign("middle");
			textView.setTextalign("center");
			textView.setLineheight(m2.getLineheight());
			textView.setOpacity(m2.getOpacity());
		}
		return textView;
	}

	
	
	public void setAllImageNow() {
	
		for (int i = 0; i < mMakaFragments.size(); i++) {
			MakaGalleryImageViewFragment fragment = mMakaFragments.get(i);
			fragment.setAllImageNow();
		}
		
	}

	

	public ArrayList<ToCutModel> getImage() {
		
		ArrayList<ToCutModel> models = new ArrayList<ToCutModel>();
		for (int i = 0; i < mMakaFragments.size(); i++) {
			ToCutModel model = mMakaFragments.get(i).getFileImage();
			models.add(model);
		}
		
		// Groups past the built fragments have no fragment yet, so their image is rebuilt from the
		// model, keeping one entry per group.
		for (int i = mMakaFragments.size(); i < mBaseItemModels.size(); i++) {
			ToCutModel model = getToCutModel(mBaseItemModels.get(i).get(0));
			models.add(model);
		}
		
		return models;
	}
	
	private ToCutModel getToCutModel(BaseItemDataModel model) {
		
		ToCutModel toCutModel = null;
		if(!(model instanceof ImageViewDataModel)){
			toCutModel = new ToCutModel();
		}
		else{
			
			ImageViewDataModel m2 = (ImageViewDataModel)model;
			
			float[] location = new float[4];
			location[0]=getSize(m2.getInleft());
			location[1]=getSize(m2.getIntop());
			location[2]=getSize(m2.getInw());
			location[3]=getSize(m2.getInh());
			
			// A picid that is not a full URL is treated as a path on ApiUrls.imageHost.
			boolean isUrl = StringUtil.isUrl(m2.getPicid());
			if(isUrl){
				toCutModel = new ToCutModel(m2.getPicid(), m2.getInw(), m2.getInh(), location);
			}else{
				toCutModel = new ToCutModel(ApiUrls.imageHost + m2.getPicid(), m2.getInw(), m2.getInh(), location);
			}
		}
		return toCutModel;
	}


	private float getSize(String str) {
		return Math.abs(MakaUtil.getFloat(str));
	}


	/**
	 * 添加监听者.
	 * 
	 * @方法名：setOnSelectClickListener
	 */
	public void setOnSelectClickListener(OnSelectClickLister selectClickLister) {
		mOnSelectClickLister = selectClickLister;
	}
	


	@Override
	public Fragment getItem(int position) {
		return getFragmentItem(position);
	}

    /**
     * 获取Item数据
     * 
     * @方法名：getFragmentItem
     */
    private MakaGalleryImageViewFragment getFragmentItem(int position) {

        MakaGalleryImageViewFragment fragment = null;
        // A position past the cache builds every missing fragment up to it, each bound to the
        // group at its own index with the current gallery view, listener and size; setters called
        // later do not reach fragments already built.
        if (position < mMakaFragments.size()) {
        	fragment = mMakaFragments.get(position);
        } else {
        	while (mMakaFragments.size() <= position) {
			fragment = new MakaGalleryImageViewFragment();
			
			fragment.setmGalleryImageView(mMakaGalleryImageView);
	    	fragment.setData(mBaseItemModels.get(mMakaFragments.size()));
	    	fragment.setOnselectClickLister(mOnSelectClickLister);
	    	fragment.setWH(mWH);
	    	mMakaFragments.add(fragment);
        	}
        }

        return fragment;
    }

	/**
	 * 如果有父View 需要设置
	 * @方法名：setParentWH
	 * @param wh
	 */
	public void setParentWH(String[] wh) {
		mWH=wh;
	}

	@Override
	public int getCount() {
		// One page per group, so setImage changes the page count.
		return mBaseItemModels.size();
	}

}
