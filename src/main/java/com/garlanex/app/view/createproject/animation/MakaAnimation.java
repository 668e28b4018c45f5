/*
 * Slide-in edit panel base: show() makes the view visible and plays the edit_view_move_up
 * animation, while close() plays edit_view_move_down and sets the view to GONE only once that
 * animation ends. Each call also updates isShow and notifies the hosting context when it
 * implements OnEditViewListener. A MakaEditHomeView gets onShowEditHomeView on show and no
 * callback on close. The listener and activity are taken from the context once, at construction,
 * so a context lacking either type leaves that field null.
 */
package com.garlanex.app.view.createproject.animation;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.garlanex.app.R;
import com.garlanex.app.model.createproject.MakaViewModel;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.animation.AnimationUtil;
import com.garlanex.app.view.createproject.makaedit.MakaEditHomeView;
import com.garlanex.app.view.createproject.makainterface.MakaOperateView;
import com.garlanex.app.view.createproject.makainterface.OnEditViewListener;

public class MakaAnimation extends FrameLayout implements View.OnClickListener {

	/**
	 * 数据
	 */

	protected MakaViewModel mModels = null;

	/**
	 * 顶部距离
	 */
	private float mTop = 0;

	/**
	 * 是否显示过
	 */
	private boolean isShow = false;

	/**
	 * 编辑view的监听 homeView 编辑homeView
	 */
	private OnEditViewListener mOnEditViewListener;

	/**
	 * 操作View
	 */
	protected MakaOperateView mMakaOperateView;

	/**
	 * 动画时间
	 */
	protected int mTime = 500;

	protected MakaCommonActivity mActivity;

	/**
	 * Each message's what value is applied as the view's top edge through setTop.
	 */
	Handler handler = new Handler() {
		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			System.out.println(msg.what);
			setTop(msg.what);
		}
	};

	public MakaAnimation(Context context) {
		super(context);
		initView();
	}

	public MakaAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * 从Context中获取监听和Activity
	 */
	private void initView() {
		// Each cast is skipped when the context lacks the type, leaving the field null; show and
		// close check the listener for null before calling it.
		if (getContext() instanceof OnEditViewListener) {
			mOnEditViewListener = (OnEditViewListener) getContext();
		}
		if (getContext() instanceof MakaCommonActivity) {
			mActivity = (MakaCommonActivity) getContext();
		}
	}

	/**
	 * 
	 * @方法名：close
	 * @方法描述： 关闭动画
	 */
	public void close() {
		isShow = false;
		moveBottomUp();
		// 回调
		if (mOnEditViewListener != null) {
			if (!(this instanceof MakaEditHomeView)) {
				mOnEditViewListener.onCloseEditView(this);
			}
		}
	}

	/**
	 * 
	 * @方法名：show
	 * @方法描述： 显示动画
	 */
	public void show() {
		isShow = true;
		moveBottonDown();
		if (mOnEditViewListener != null) {
			if (!(this instanceof MakaEditHomeView)) {
				mOnEditViewListener.onShowEditView(this);
			} else {
				mOnEditViewListener.onShowEditHomeView(this);
			}
		}
	}

	/**
	 * 数据类分发.
	 * 
	 * @方法名：setData
	 */
	@Deprecated
	public void setData(MakaViewModel models) {
		mModels = models;

	}

	public void setMakaOperateView(MakaOperateView makaOperateView) {
		mMakaOperateView = makaOperateView;
	}

	@Override
	public void onClick(View v) {

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void moveTopUp(float mTop) {
		AnimationUtil.translate(this, 0, mTime);
		this.mTop = mTop;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void moveToDown(float mTop) {
		AnimationUtil.translate(this, -mTop, mTime);
	}

	public void moveBottomUp() {
		move(R.anim.edit_view_move_down, new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 消失
				setVisibility(View.GONE);
			}
		});
	}

	public void moveBottonDown() {
		// 显示
		setVisibility(View.VISIBLE);
		move(R.anim.edit_view_move_up, null);
	}

	private void move(int animResId, Animation.AnimationListener listener) {
		// 创建动画
		Animation anim = AnimationUtils.loadAnimation(getContext(), animResId);
		// 设置动画
		anim.setAnimationListener(listener);
		// 开启动画
		startAnimation(anim);
	}

	/**
	 * 判断是否已经被执行
	 * 
	 * @return
	 */
	public boolean isShow() {
		return isShow;
	}

	/**
	 * Subclasses use this to guard work that needs the operate view set through
	 * setMakaOperateView.
	 */
	protected boolean checkout() {
		return mMakaOperateView != null;
	}

}
