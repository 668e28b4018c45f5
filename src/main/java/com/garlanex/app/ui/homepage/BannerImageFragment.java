/*
 * Deprecated pager page that shows one banner image and opens the banner's target when tapped. The
 * banner is kept as a raw JSON string in mBannerJson and saved and restored under the key "save".
 * onCreateView builds a full-width image view once and reuses it afterwards. onActivityCreated
 * reads the "thumb" URL from the JSON and loads it into that view at the computed size. A tap
 * passes the same JSON to HandlePushUtil.
 */
package com.garlanex.app.ui.homepage;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garlanex.app.adapter.MakaBaseAdapter;
import com.garlanex.app.model.homepage.Banner;
import com.garlanex.app.model.push.HandlePushUtil;
import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.myproject.ImageViewNetwork;
import com.garlanex.app.util.system.ScreenUtils;
import com.umeng.socialize.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class BannerImageFragment extends Fragment implements View.OnClickListener {
	
	private static final String TAG = "BannerImageFragment";

	private ImageView mImageView;

	private NetworkImageLoader mImageLoader;
	
	/**
	 * Set in onCreateView: the width is the screen width and the height is two fifths of it, so a
	 * 1080 px screen gives 432.
	 */
	private int mImageWidth, mImageHeight;
	
	private Banner mBanner;
	
	/**
	 * Raw banner JSON; it supplies both the image URL and the tap action.
	 */
	private String mBannerJson;

	public NetworkImageLoader getmImageLoader() {
		return mImageLoader;
	}

	public void setmImageLoader(NetworkImageLoader mImageLoader) {
		this.mImageLoader = mImageLoader;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "on Pause");
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		Log.i(TAG, "on Resume");
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "on Destroy");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		Log.i(TAG, "on save instance");
		
		// Only the JSON is saved, so a banner that was set as a Banner object is not restored.
		outState.putString("save", mBannerJson);
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.i(TAG, "on create instance=" + savedInstanceState);
		
		if (savedInstanceState != null) {
			mBannerJson = savedInstanceState.getString("save");
		}
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		Log.i(TAG, "on CreateView Create=" + savedInstanceState);
		
		// The view is kept across view recreation; it is detached from its old parent because a
		// view may have only one parent, and adding it to a second one throws.
		if (mImageView == null) {
			mImageView = new ImageViewNetwork(getActivity());
			mImageWidth = ScreenUtils.getScreenWidth();
			mImageHeight = mImageWidth * 2 / 5;
			
			// nextInt(16) picks one of the first 16 COLORS entries as a placeholder background.
			mImageView.setBackgroundColor(Color.parseColor(MakaBaseAdapter.COLORS[MakaBaseAdapter.RANDOM.nextInt(16)]));
			ViewPager.LayoutParams params = new ViewPager.LayoutParams();
			params.width = mImageWidth;
			params.height = mImageHeight;
			
			mImageView.setLayoutParams(params);
			
			mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			mImageView.setOnClickListener(this);
		} else {
			ViewGroup parent = (ViewGroup) mImageView.getParent();
			if (parent != null) {
				parent.removeView(mImageView);
			}
		}

		return mImageView;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Log.i(TAG, "on Activity Create=" + savedInstanceState);
		
		// Falls back to the host's loader, so the host must then be a HomeActivity.
		if (mImageLoader == null) {
			mImageLoader = ((HomeActivity) getActivity()).getmImageLoader();
		}
		
		// If parsing throws a JSONException, url keeps this initial value and is still passed to
		// the loader.
		String url = "";
		try {
			JSONObject json = new JSONObject(mBannerJson);
			url = json.optString("thumb");
			Log.i(TAG, "---banner thumb url=" + url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mImageLoader.loadImageIntoView(url, mImageWidth, mImageHeight, mImageView);
	}
	
	/**
	 * Sets only mBanner; mBannerJson, which drives loading, saving and taps, stays unset on this
	 * path.
	 */
	public static BannerImageFragment newInstance(Banner banner) {
		BannerImageFragment fragment = new BannerImageFragment();
		fragment.setBanner(banner);
		return fragment;
	}
	
	public static BannerImageFragment newInstance(String banner) {
		BannerImageFragment fragment = new BannerImageFragment();
		fragment.setmBannerJson(banner);
		return fragment;
	}

	@Override
	public void onClick(View view) {
		HandlePushUtil.Handle(mBannerJson, getActivity(), 1);
	}

	public Banner getmBanner() {
		return mBanner;
	}

	public void setBanner(Banner mBanner) {
		this.mBanner = mBanner;
	}

	public String getmBannerJson() {
		return mBannerJson;
	}

	public void setmBannerJson(String mBannerJson) {
		this.mBannerJson = mBannerJson;
	}
}
