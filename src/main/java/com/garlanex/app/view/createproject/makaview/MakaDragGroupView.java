/*
 * Holds page elements and decides, for each gesture, whether a touch resizes the selected child,
 * moves it, or falls through to default handling. onInterceptTouchEvent asks the select-border
 * view whether the finger is on a resize handle. A handle switches the group into resize mode
 * through DragSizeInfo, while a press inside a movable selected child prepares a move through
 * MoveInfo. Both paths claim ACTION_MOVE, so onTouchEvent then resizes with setViewSize or
 * repositions with startMove, and on release writes the result back to the child. The activity's
 * view pager is locked while a gesture runs, and the gesture's first press calls
 * mActivity.newStep().
 */
package com.garlanex.app.view.createproject.makaview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garlanex.app.R;
import com.garlanex.app.view.createproject.makainterface.MakaOperateView;
import com.garlanex.app.view.createproject.view.MakaViewPager;

/**
 * ClassName: MakaDragGroupView <br/>
 * Description: 处理拖动，拉伸.
 */
public class MakaDragGroupView extends MakaView{
	
	//拉伸大小类型
	int DRAG_VIEW_SIZE = 0;
	
	//当前触摸处理类型，-1 表示无
	private int mType = -1;
	
	/**
	 * The child that resize and move act on, set from outside through setHaveSelectView; while it
	 * is null neither resizing nor moving takes effect.
	 */
	private View mHaveSelectView = null;


	/**
	 * Read on every intercepted event without a null check, so it must be assigned before the
	 * first touch reaches this group.
	 */
	protected MakaSelectBorderView mSelectBorderView = null;
	
	/** 记录按下的位置 */
	private float[] XY = new float[2];
	
	/**移动的信息*/
	private MoveInfo mMoveInfo = new MoveInfo();

	/** 拉伸的信息 */
	private DragSizeInfo mDragSizeInfo = new DragSizeInfo();

	public MakaDragGroupView(Context context) {
		this(context, null);
	}

	public MakaDragGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Tags the child with a StayViewInfo before adding it. The isFixedView argument becomes the
	 * tag's isMove value, so passing true here is what lets the child be dragged.
	 */
	public void addView(View child, int index, boolean isFixedView) {
		setOnTouchListener(child, child, isFixedView);
		super.addView(child, index);
    }
	
	/**
	 * 给 view 设置记录移动信息的 tag
	 */
	private void setOnTouchListener(View view, View onTouchBackView, boolean isMove) {
		if (view != null) {
			view.setTag(new StayViewInfo(onTouchBackView, isMove));
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean isCanTouch = false;
		
		// -1 means the touch is not on a resize handle; any other value is the handle code that
		// setViewSize switches on (codes 1 to 6 are handled there).
		mDragSizeInfo.orientation = mSelectBorderView.isDragView(ev);
		//判断是否点击的是边框
		if (mDragSizeInfo.orientation != -1) {
			switch (ev.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	        	mActivity.newStep();
	            mDragSizeInfo.init(ev);
	            break;

	        case MotionEvent.ACTION_MOVE:
	            // Claiming MOVE routes the rest of the gesture to onTouchEvent, where the mType
	            // set by init at DOWN selects resizing.
	            return true;

	        case MotionEvent.ACTION_UP:
	        	mDragSizeInfo.clear();
	            break;

	        default:
	            break;
	        }
			isCanTouch = super.onInterceptTouchEvent(ev);
		}
		//点击的是里面
		else {
			if (mHaveSelectView != null) {
				StayViewInfo tag = (StayViewInfo) mHaveSelectView.getTag();
	            // A selected child with no tag, or one tagged as not movable, never starts a move;
	            // its events go straight to the default interception.
	            if (tag == null || !tag.isMove) {
	                return super.onInterceptTouchEvent(ev);
				}
			}
			switch (ev.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	            mMoveInfo.isDrag = false;
	            break;

	        case MotionEvent.ACTION_MOVE:
	            mMoveInfo.isDrag = true;
	            break;

	        case MotionEvent.ACTION_UP:
	            if (mMoveInfo.isDrag) {
	                mMoveInfo.clear();
	            }
	            break;
	        default:
	            break;
	        }
			
			if (mHaveSelectView != null && mHaveSelectView != this) {
				// Moving starts only when the press lands strictly inside the selected child's
				// bounds.
				if (isSelectViewTouch(ev)) {
					
					if (ev.getAction() == MotionEvent.ACTION_DOWN) {
						mActivity.newStep();
						prepareMove(mHaveSelectView);
						// The press point is kept so that onTouchEvent can treat a release within
						// 10 px on both axes as a click.
						XY = new float[]{ev.getX(), ev.getY()};
	                }
					else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
						return true;
					}
					else if (ev.getAction() == MotionEvent.ACTION_UP) {
						mMoveInfo.clear();
						return false;
					}
				}
			}
			
			isCanTouch = super.onInterceptTouchEvent(ev);
		}
		
		return isCanTouch;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean isTouch = false;
		// mType equals DRAG_VIEW_SIZE (0) only between DragSizeInfo.init and clear; -1 means a
		// move or a plain touch.
		if (mType == DRAG_VIEW_SIZE) {
			switch (ev.getAction()) {
	        case MotionEvent.ACTION_DOWN:

	            break;

	        case MotionEvent.ACTION_MOVE:
	        	setViewSize(ev);
	            break;

	        case MotionEvent.ACTION_UP:
	        	setViewSize(ev);
	        	mDragSizeInfo.clear();
	        	return false;

	        default:
	            break;
	        }
		}else {
			if(mMoveInfo == null) {
				return super.onTouchEvent(ev);
			}
			if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				int x = (int)ev.getX();
				int y = (int)ev.getY();
				// setChildXY records the finger's offset inside the child only on the first MOVE,
				// so subtracting it keeps the grab point fixed. For example, a press 20 px right
				// of the child's left edge followed by a move to x=300 puts the left edge at 280
				// before clamping.
				mMoveInfo.setChildXY(ev);
				startMove(x - mMoveInfo.childX, y - mMoveInfo.childY);
			}
			else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
				// A release near the press point counts as a tap and is forwarded as a click; the
				// cast requires the selected view to implement OnClickListener.
				if (ev.getAction() == MotionEvent.ACTION_UP && isOkXY(XY[0], ev.getX()) && isOkXY(XY[1], ev.getY())) {
					if (mHaveSelectView != null) {
						((OnClickListener)mHaveSelectView).onClick(mHaveSelectView);
					}
				}
				// clear() returns true only when a move was committed; in that case processing
				// ends by returning false instead of calling the default handler.
				if (mMoveInfo.clear()) {
					return false;
				}
			}
		}

		isTouch = super.onTouchEvent(ev);
		return isTouch;
	}

	/**
	 * State for one resize gesture: the handle code, the finger point that each delta is measured
	 * from, and a snapshot of the child's edges and margins.
	 */
	class DragSizeInfo {
		public float motionEventX = 0, motionEventY = 0;
		//记录控件的上下左右大小，加快拉伸的速度
		public int left = 0, right = 0, top = 0, bottom = 0;
		public FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0);
		public int orientation;

		/**
		 * Enters resize mode, records the press point and, if a child is selected, copies its left
		 * and right edges and its margin layout values and locks the pager.
		 */
		public void init(MotionEvent ev) {
			mType = DRAG_VIEW_SIZE;
			setMotionXY(ev);

			if (mHaveSelectView != null) {
				left = mHaveSelectView.getLeft();
	        	right = mHaveSelectView.getRight();
	        	setViewPagerScroll(true);
	        	ViewGroup.LayoutParams _params = mHaveSelectView.getLayoutParams();
	        	if (_params instanceof MarginLayoutParams) {
	        		MarginLayoutParams p = (MarginLayoutParams) _params;
	        		params.topMargin = p.topMargin;
					params.leftMargin = p.leftMargin;
					params.width = p.width;
					params.height = p.height;
				}
			}
		}

		/**
         * 设置计算拉伸的开始位置XY
         *
         * @param ev  MotionEvent
         */
        public void setMotionXY(MotionEvent ev) {
        	motionEventX = ev.getX();
        	motionEventY = ev.getY();
        }

        /**
         * Leaves resize mode, unlocks the pager and asks the selected child to store its new size
         * via setViewSizeData; the child must implement MakaOperateView.
         */
        public void clear() {
        	motionEventX = 0; motionEventY = 0;
        	orientation = -1;
        	mType = -1;
        	left = 0; right = 0; top = 0; bottom = 0;
        	setViewPagerScroll(false);
        	if (mHaveSelectView != null) {
        		((MakaOperateView)mHaveSelectView).setViewSizeData();
        	}
        }
	}
	
	/**
	 * Tag attached to each child by addView, holding the view a move applies to and whether moving
	 * it is allowed.
	 */
	class StayViewInfo {
		public View view;
		private boolean isMove;
		
		public StayViewInfo(View view, boolean isMove) {
			this.view = view;
			setIsMove(isMove);
		}
		
		public void setIsMove(boolean _isMove) {
			isMove = _isMove;
		}
		
		public boolean getIsMove() {
			return isMove;
		}
	}
	
	/**
	 * State for one move gesture. The value -100 in moveL or moveT means no position has been
	 * computed yet, so clear writes margins only after startMove has run.
	 */
	class MoveInfo {
		
		public View view;
		
		public int moveL = -100;
		public int moveT = -100;
		public float childX = -1;
		public float  childY = -1;
		
		public boolean isDrag = false;
		
		public boolean mIsSetChild = false;
		
		public int getLeft(float x, View view) {
			return getBestParams((int)x, view.getWidth(), MakaDragGroupView.this.getWidth());
		}
		
		public int getLeft(float x) {
			moveL = getLeft(x, view);
			return moveL;
		}
		
		public int getTop(float y, View view) {
			return getBestParams((int)y, view.getHeight(), MakaDragGroupView.this.getHeight());
		}
		
		public int getTop(float y) {
			moveT = getTop(y, view);
			return moveT;
		}
		
		/**
		 * Clamps a coordinate so that at most the view's size minus 5% of the group's height can
		 * leave the group on either side; both axes use the height. Example: with a 1000x1000
		 * group and a view 300 wide, moveScale is 250 and the limit is 1250. Then pos -400 becomes
		 * -250, pos 1100 becomes 950, and pos 500 stays unchanged.
		 */
		private int getBestParams(int pos, int viewScale, int allScale) {
			int moveScale = 0; 
			//定义出屏幕的一定距离后不让移动
			moveScale = viewScale - (int)(MakaDragGroupView.this.getHeight() * 0.05);
			if (moveScale < 0) {
				moveScale = 0;
			}
			allScale += moveScale;
			
			if (pos + viewScale < allScale) {
				if (pos < -moveScale) {
					pos = -moveScale;
				}
			}
			else {
				pos = allScale - viewScale;
			}

			return pos;
		}
		
		public boolean isMove() {
			if (view != null) {
				return true;
			}
			else {
				return false;
			}
		}
		
		/**
        * 清理移动的view
        */
       public boolean clear() {
           boolean isReSetParams = false;
           // startMove only repositions the view with layout(), which the next layout pass
           // overrides, so the final position is kept by writing it into the child's layout
           // margins.
           if (view != null && moveT != -100 && moveL != -100) {
               FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) view.getLayoutParams();
               p.leftMargin = moveL;
               p.topMargin = moveT;
                view.setLayoutParams(p);
                isReSetParams = true;
               if (view instanceof MakaOperateView) {
            	   mSelectBorderView.setBorderSize((MakaOperateView)view, MakaDragGroupView.this);
            	   mSelectBorderView.clearMove();
            	   ((MakaOperateView) view).setReViewLocation();
               }
           }

           // Resetting to the sentinel values makes a second clear call harmless and lets
           // getMoveingViewX and getMoveingViewY report -100 when idle.
           view = null;
           childX = 0;
           childY = 0;
           moveT = -100;
           moveL = -100;

           mIsSetChild = false;
           
           setViewPagerScroll(false);
           if (mSelectBorderView != null) {
        	   mSelectBorderView.setBackgroundColor(Color.TRANSPARENT);
    	   }
           
           return isReSetParams;
       }
       
       public void setChildXY(MotionEvent ev) {
    	   if (view != null) {
    		   if (!mIsSetChild) {
    			   mMoveInfo.childX= ev.getX() - view.getX();
                   mMoveInfo.childY = ev.getY() - view.getY();
                   mIsSetChild = true;
			}
    	   }
       }
	}
	
	/**
	 * Applies the finger delta since the last accepted point to the selected child's margins and
	 * size. Handle 1 moves the left edge and handle 2 the right edge. Handles 3 to 6 are corners
	 * that scale with the child's aspect ratio, and only when the drag runs along their diagonal.
	 * Example for handle 5: w=20, h=10 on a 200x100 child keeps w and derives h=100*20/200=10, so
	 * the child grows to 220x110.
	 */
	private void setViewSize(MotionEvent ev) {
		int w = (int) (ev.getX() - mDragSizeInfo.motionEventX);
		int h = (int) (ev.getY() - mDragSizeInfo.motionEventY);
		
		if (mHaveSelectView != null) {
			MakaOperateView view = (MakaOperateView) mHaveSelectView;
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mHaveSelectView.getLayoutParams();
        	int left = params.leftMargin;
        	int top = params.topMargin;
        	int width = params.width;
        	int height = params.height;
        
        	int[] baseViewXY = null;
        	if (mDragSizeInfo.orientation == 1) {
				left += w;
				width -= w;
				
			}else if (mDragSizeInfo.orientation == 2) {
				width += w;
				
			}else if (mDragSizeInfo.orientation == 5) {
				if (w > 0 && h > 0 || w < 0 && h < 0) {
					baseViewXY = getBaseViewXY(view, w, h);
					w = baseViewXY[0];
					h = baseViewXY[1];
					// Integer division can zero a small delta: for a 100x300 child, w=1 and h=2
					// give w=100*2/300=0. The event is then skipped without moving the origin, so
					// the delta keeps growing until it is large enough.
					if (w == 0 || h == 0) {
						return;
					}
					width += w;
					height += h;
				}
			}else if (mDragSizeInfo.orientation == 4) {
				if (w > 0 && h < 0) {
					baseViewXY = getBaseViewXY(view, Math.abs(w), Math.abs(h));
					w = baseViewXY[0];
					h = baseViewXY[1];
					if (w == 0 || h == 0) {
						return;
					}
					top -= h;
					width += w;
					height += h;
				}
				else if (w < 0 && h > 0) {
					baseViewXY = getBaseViewXY(view, Math.abs(w), Math.abs(h));
					w = baseViewXY[0];
					h = baseViewXY[1];
					if (w == 0 || h == 0) {
						return;
					}
					top += h;
					width -= w;
					height -= h;
				}
			}else if (mDragSizeInfo.orientation == 3) {
				if (w < 0 && h < 0 || w > 0 && h > 0) {
					baseViewXY = getBaseViewXY(view, w, h);
					w = baseViewXY[0];
					h = baseViewXY[1];
					if (w == 0 || h == 0) {
						return;
					}
					left += w;
					top += h;
					width -= w;
					height -= h;
				}
			}
			else if (mDragSizeInfo.orientation == 6) {
				if (w < 0 && h > 0) {
					baseViewXY = getBaseViewXY(view, Math.abs(w), h);
					w = baseViewXY[0];
					h = baseViewXY[1];
					if (w == 0 || h == 0) {
						return;
					}
					left -= w;
					width += w;
					height += h;
				}
				else if (w > 0 && h < 0) {
					baseViewXY = getBaseViewXY(view, w, Math.abs(h));
					w = baseViewXY[0];
					h = baseViewXY[1];
					if (w == 0 || h == 0) {
						return;
					}

					left += w;
					width -= w;
					height -= h;
				}
			}
			
			// Text elements need only a width above 100 px, while others need both sides above
			// 100. The origin advances only when the new size is accepted, so rejected deltas keep
			// adding up.
			if (mHaveSelectView instanceof MakaTextView) {
				if (width > 100) {
	        		((MakaOperateView) mHaveSelectView).setReViewSize(left, top, width, height);
	        		mSelectBorderView.setAllBorderSize((MakaOperateView) mHaveSelectView);
	        		mDragSizeInfo.setMotionXY(ev);
	            }
			}else {
				if (width > 100 && height > 100) {
	        		((MakaOperateView) mHaveSelectView).setReViewSize(left, top, width, height);
	        		mSelectBorderView.setAllBorderSize((MakaOperateView) mHaveSelectView);
	        		mDragSizeInfo.setMotionXY(ev);
	            }
			}
		}
	}
	
	/**
	 * Keeps the larger of the two deltas and derives the other from the child's width-to-height
	 * ratio.
	 */
	private int[] getBaseViewXY(MakaOperateView view, int w, int h) {
		if (Math.abs(w) > Math.abs(h)) {
			h = getViewY(view, w);
		}else {
			w = getViewX(view, h);
		}

		return new int[]{w, h};
	}
	
	private int getViewX(MakaOperateView view, int h) {
		if (h == 0) {
			return 0;
		}else {
			return view.getViewWidth() * h / view.getViewHeight();
		}
	}

	private int getViewY(MakaOperateView view, int w) {
		if (w == 0) {
			return 0;
		}else {
			return view.getViewHeight() * w / view.getViewWidth();
		}
	}

	/**
     * 判断是否点击到控件
     * @param ev
     * @return
     */
    private boolean isSelectViewTouch(MotionEvent ev) {
    	// Uses strict comparisons in the group's coordinates, so a touch exactly on an edge counts
    	// as outside.
    	boolean isSelectView = false;
    	
    	if (mHaveSelectView != null) {
    		float viewX = mHaveSelectView.getX();
    		float viewY = mHaveSelectView.getY();
    		float viewW = mHaveSelectView.getWidth();
    		float viewH = mHaveSelectView.getHeight();
    		
    		float x = ev.getX();
    		float y = ev.getY();
    		
    		if (viewX < x && x < viewX + viewW) {
				if (viewY < y && y < viewY + viewH) {
					isSelectView = true;
				}
			}
		}
    	
		return isSelectView;
	}

    /**
     * 判断两个坐标是否相近（相差小于10）
     */
	private boolean isOkXY(float x1, float y1) {
		// Both arguments are the same axis, taken at press and at release; for example, 100 and
		// 109.5 differ by 9.5 and pass.
		if (Math.abs(x1 - y1) < 10) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Expects the StayViewInfo tag set by addView. A movable tag makes the tagged view the one
	 * startMove repositions, and it locks the pager.
	 */
	public void prepareMove(View v) {
		StayViewInfo tag = (StayViewInfo) v.getTag();
		if (tag.getIsMove()) {
			mMoveInfo.view = tag.view;
			setViewPagerScroll(true);
		}
       }
	
	@Override
	public MakaSelectBorderView getSelectBorderView() {
		return mSelectBorderView;
	}
	
	/**
     * 移动选择的选中的view
     *
     */
    private void startMove(float x, float y) {
        if (mMoveInfo.view != null || mMoveInfo.isMove()) {
             int l = mMoveInfo.getLeft(x);
             int t = mMoveInfo.getTop(y);
             // layout() gives immediate visual feedback, and the border follows and is tinted
             // green; MoveInfo.clear later commits the margins and resets the tint to transparent.
             mMoveInfo.view.layout(l, t, l + mMoveInfo.view.getWidth(), t + mMoveInfo.view.getHeight());
             mSelectBorderView.moveLayout(l, t, mMoveInfo.view);
             mSelectBorderView.setBackgroundColor(getContext().getResources().getColor(R.color.maka_color_green_alpha_70));
        }
    }

	public void setHaveSelectView(View haveSelectView) {
		this.mHaveSelectView = haveSelectView;
	}
	
	/**
	 * Returns -100 when no move has been computed since the last clear.
	 */
	public int getMoveingViewX() {
		if (mMoveInfo == null) {
			return 0;
		}
		return mMoveInfo.moveL;
	}
	
	public int getMoveingViewY() {
		if (mMoveInfo == null) {
			return 0;
		}
		return mMoveInfo.moveT;
	}
	
	/**
     * 设置 viewpager 是否滑动
     *
     * @param isDrag boolean
     */
    private void setViewPagerScroll(boolean isDrag) {
        // Passing true disables pager swiping through setNoScroll, so dragging an element does not
        // also turn the page.
        if (mActivity != null) {
            MakaViewPager pager = mActivity.getViewPager();
            if (pager != null) {
                pager.setNoScroll(isDrag);
            }
        }
    }
}
