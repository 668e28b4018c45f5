/*
 * Shows a horizontal, draggable strip of page thumbnails, with an add-page cell after the last
 * page. setData fills mBitmapFile with one entry per page. DragHorizontalListView then calls
 * createView, setViewData, getItemCount and getIsDrag to render the strip. Clicks, drags and
 * confirmed deletes go to OnAllPageClickListener or MakaProjectShowView. Thumbnails are taken from
 * the activity's image cache, then a local file, then the network loader. mSelect marks the
 * highlighted cell, and mDeletePosition carries the target from showRemind to the dialog callback.
 */
package com.garlanex.app.view.createproject.makaedit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.model.createproject.MakaViewModel;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.util.imagecache.ImageLoadCallbacks;
import com.garlanex.app.util.imagecache.ImageRequest;
import com.garlanex.app.util.myproject.ImageCache;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.util.system.ViewBitmapUtil;
import com.garlanex.app.util.toast.RemindDialog;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.util.view.DragHorizontalListView;
import com.garlanex.app.util.view.MakaHorizontalListView;
import com.garlanex.app.view.createproject.MakaProjectShowView;
import com.garlanex.app.view.createproject.animation.MakaAnimation;
import com.garlanex.app.view.createproject.util.MakaUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 所有页面预览图
 */
public class MakaEditAllPageView extends MakaAnimation implements AdapterView.OnItemClickListener, RemindDialog.OnRemindItemClickListener, DragHorizontalListView.OnBindAdapter, MakaHorizontalListView.OnDragListener {
	private DragHorizontalListView mListView = null;
	/**
	 * Holds one entry per page; its size is the index of the add cell.
	 */
	private List<String> mBitmapFile = new ArrayList<String>();
	private LayoutInflater mLayout = null;
	private OnAllPageClickListener mOnAllPageClickListener = null;
	private String mPath = "";
	private EditProjectActivity mActivity = null;
	private RemindDialog mRemindAlertDialog = null;
	private MakaProjectShowView mMakaProjectShowView = null; //轮播图
	/**
	 * The thumbnail size in pixels, used both for decoding and for network requests.
	 */
	private int mWidth = KeyboardUtil.dpToPx(56);
	private int mHeight = KeyboardUtil.dpToPx(90);
	/**
	 * -1 means no cell is highlighted.
	 */
	private int mSelect = -1;//选中的位置
	private int mDeletePosition = -1;//要删除的位置
	public MakaEditAllPageView(Context context) {
		super(context);
		initView();
	}

	public MakaEditAllPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public void setOnAllPageClickListener(OnAllPageClickListener onAllPageClickListener) {
		this.mOnAllPageClickListener = onAllPageClickListener;
	}

	// 初始化
	private void initView() {
		mLayout = LayoutInflater.from(getContext());
		mLayout.inflate(R.layout.view_edit_all_page, this);
		mListView = (DragHorizontalListView) findViewById(R.id.horizontalListView);
		mListView.setOnItemClickListener(this);
		mListView.setOnDragListener(this); //此类
		mListView.setOnBindAdapter(this); //此类
		// Otherwise mActivity stays null, yet getItemCount, getLoadImage and the add branch of
		// onItemClick all use it.
		if (getContext() instanceof EditProjectActivity) {
			mActivity = (EditProjectActivity) getContext();
		}
	}

	/**
	 * 轮播图
	 * @param makaProjectShowView
	 */
	public void setMakaProjectShowView(MakaProjectShowView makaProjectShowView) {
		this.mMakaProjectShowView = makaProjectShowView;
	}

	@Override
	public void setData(MakaViewModel model) {
		super.setData(model);
		mBitmapFile.clear();
		mPath = MakaUtil.getEditScreenPath();
		// If the path is null, the list is cleared but no adapter is set; a model of size 3 gives
		// ".../1", ".../2" and ".../3".
		if (mPath != null) {
				for(int i = 0 ; i < model.getSize() ; i++) {
					mBitmapFile.add(mPath+"/"+(i+1));
				}
				mListView.setAdapter(mBitmapFile);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		mSelect = position;
		
		// An index equal to the page count is the add cell, so with 3 pages it is position 3; the
		// statistic is recorded only when a listener is set.
		if (position == mBitmapFile.size()) { // 添加页面
			if (mOnAllPageClickListener != null) {
				mOnAllPageClickListener.onAllPageAddClick(position);
				mActivity.addUmengClickStatistics("ProjectTrailing_AddView_ClickKey");
			}
		} else {// 移动到某一页
			if (mOnAllPageClickListener != null) {
				mOnAllPageClickListener.onAllPageMoveClick(position);
			}
		}
		// Redraws the strip so the selection border follows mSelect.
		mListView.notifyDataSetChanged();
	}
	public void setSelectIndex(int select) {
		this.mSelect = select;
		// A negative index only clears mSelect and does not refresh the list.
		if(mSelect >= 0) {
			mListView.notifyDataSetChanged();
			setSelectionListView(select);
		}
	}
	
	private void setSelectionListView(final int index) {
		new Handler().postDelayed(new Runnable() {//稍作延迟后滚动到选中位置
	        @Override
	        public void run() {
	        	// Scrolls by a fixed 85dp per item so the selected item sits one cell from the
	        	// start; index 3 scrolls 2×85dp, and index 0 gives a negative offset.
	        	mListView.scrollTo(KeyboardUtil.dpToPx(85)*(index - 1));
	        }
	    }, 50);
	}
	/**
	 * 获取该路径下的图片并转换成bitmap
	 * 
	 * @param path
	 * @return
	 */
	private Bitmap getImageLoaders(String path) {
		File imageFile = new File(path);
		// A missing file returns null, so the caller falls back to the network loader.
		if (!imageFile.exists()) {
			return null;
		}
		return ImageLoadCallbacks.decodeSampledBitmapFromFile(path, mWidth, mHeight);
	}
	/**
	 * 拖拽进入
	 */
	@Override
	public void onDragEnter(int from, int to) {
		// Each reorder during a drag is passed straight to the show view.
		mMakaProjectShowView.changePagePosition(from, to);
	}
	/**
	 * 拖拽结束
	 */
	@Override
	public void onDragEnd(int select) {
		mSelect = select;
		mMakaProjectShowView.changePageNotifyDataSetChanged(select);
	}

	@Override
	public int getMoveSize() {
		return 0;
	}

	@Override
	public Bitmap getDragBitmap(int position, View view) {
		return ViewBitmapUtil.captureView(view);
	}

	@Override
	public View createView() {
		return mLayout.inflate(R.layout.item_all_page, null);
	}

	@Override
	public void setViewData(View view, final int position, String item) {
		TextView num = (TextView) view.findViewById(R.id.num);//单页数量
		// The label starts at 1 while positions start at 0.
		num.setText((position + 1)+"");
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
		ImageView delete = (ImageView) view.findViewById(R.id.delete);
		// Positions past the last page are the add cell, which has no number, shows a border image
		// and has no delete button.
		if (position < mBitmapFile.size()) {
			getLoadImage(position, imageView);
			num.setVisibility(View.VISIBLE);
			if(position == mSelect) {
				imageView.setBackgroundResource(R.drawable.maka_select_border);
			} else {
				imageView.setBackgroundColor(0);
			}
			//删除按钮
			delete.setVisibility(View.VISIBLE);
		} else {
			num.setVisibility(View.GONE);
			imageView.setBackgroundColor(0);
			imageView.setImageResource(R.drawable.maka_border_979797);
			delete.setVisibility(View.GONE);
		}
		// A delete listener is set on every cell, including the add cell where the button is
		// hidden.
		delete.setOnClickListener(new View.OnClickListener() {
			int Position = position;
			@Override
			public void onClick(View v) {
				showRemind(Position);
			}
		});
	}
	
	@Override
	public boolean getIsDrag(int position) {
		// The add cell cannot be dragged.
		return position != mBitmapFile.size();
	}

	@Override
	public int getItemCount() {
		// The add cell is left out while the new-user guide is active.
		return mActivity.getIsNewGuide() ?mBitmapFile.size() :mBitmapFile.size() + 1;
	}
    private void deleteItem(int position) {
    	// Out-of-range positions are ignored.
    	if(mBitmapFile == null || position >= mBitmapFile.size()) {
    		return;
    	}
    	mBitmapFile.remove(position);
    	mListView.notifyDataSetChanged();
    }
    /**
	 * 弹出提示框
	 */
	public void showRemind(int positoin) {
		// The last remaining page cannot be deleted; a toast is shown instead.
		if(mBitmapFile != null && mBitmapFile.size() == 1){ //至少保留一页
			ToastUtil.makeToast(R.string.maka_project_less_one_page);
			return;
		}
		mDeletePosition = positoin;
		// The dialog is built once and reused, and mDeletePosition tells the callback which page
		// to delete.
		if (mRemindAlertDialog == null) {
		    Resources res = getResources();
			String[] buttons = { res.getString(R.string.maka_ok),
					res.getString(R.string.maka_cancel) };
			String messages = res.getString(R.string.maka_is_delete);
			String title = res.getString(R.string.maka_toast);
			mRemindAlertDialog = new RemindDialog(getContext(), buttons, title, messages,
					this);
		}
		mRemindAlertDialog.show();
	}
	@Override
	public void onRemindItemClick(int which, int tag) {
		// Index 0 is the first button, maka_ok; the listener is told before the local list
		// shrinks.
		if (which == 0) {
			if (mOnAllPageClickListener != null) {
				mOnAllPageClickListener.onAllPageDeleteClick(mDeletePosition);
			}
			deleteItem(mDeletePosition);
			mDeletePosition = -1;
		}
	}
    /**
	 * 获取imageloader下载后的图片
	 * 
	 * @param position
	 * @param imageView
	 */
	private void getLoadImage(int position, ImageView imageView) {
		Bitmap bitmap = getBitmapFormNative(position);
		// The placeholder is set first so a reused view does not keep its old image while the load
		// runs.
		imageView.setImageResource(R.drawable.maka_image_color_rect);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			// On a miss, a thumbnail of mWidth × mHeight is requested through the activity's
			// loader.
			String url = mMakaProjectShowView.getScreenImageUrl(position);
			ImageRequest request = new ImageRequest();
			request.activity = mActivity;
			request.height = mHeight;
			request.width = mWidth;
			request.defaultResId = R.drawable.maka_image_color_rect;
			request.imageView = imageView;
			request.url = OkHttpUtil.thumbnailUrlWithQuery(url, mWidth, mHeight);
			mActivity.getImageLoaders().loadImage(request);
		}
	}

	/**
	 * 先从native中获取图片
	 * @param position
	 * @return
	 */
	private Bitmap getBitmapFormNative(int position) {
		// The page's screen image URL serves as both the cache key and the file path that
		// getImageLoaders checks.
		String url = mMakaProjectShowView.getScreenImageUrl(position);
		ImageCache imageCache = mActivity.getImageCacheManager();
		Bitmap bitmap = imageCache.getCacheItem(url);
		if (bitmap == null) {
			bitmap = getImageLoaders(url);
			if (bitmap != null) {
				imageCache.addCacheItem(url, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * Positions are strip indexes; the add callback receives the page count.
	 */
	public interface OnAllPageClickListener {
		void onAllPageMoveClick(int position);

		void onAllPageAddClick(int position);

		void onAllPageDeleteClick(int postion);

	}

}
