/*
 * Vertical LinearLayout that holds a header container above a ListView and turns a downward drag
 * at the list's top into a pull-to-refresh header. dispatchTouchEvent routes moves to the list
 * until a pull starts, then grows the header through updateRefreshView. Meanwhile the state moves
 * IDLE, PULL, RELEASE, and lifting the finger in RELEASE enters LOADING. Every state change goes
 * through changeState, which sets the header height and notifies OnChangeStateListener. While
 * LOADING, touches pass straight to the children until completeRefresh returns to IDLE and
 * collapses the header to 1x1.
 */
package com.renbelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renbelor.R;

public class PullRefreshContainerView extends LinearLayout{

	/**
	 * These state values are what OnChangeStateListener receives.
	 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_PULL = 1;
	public static final int STATE_RELEASE = 2;
	public static final int STATE_LOADING = 3;
	
	
	/**
	 * Y of the previous dispatched event, used to measure the movement of a single event.
	 */
	private float mInterceptY;//拦截事件
	private int mState;
	/**
	 * Holds dp until init scales it to px; for example, density 2 gives 120.
	 */
	private int REFRESH_VIEW_HEIGHT = 60;// dp
	private LinearLayout mHeaderContainer;
	private View mHeaderView;
	private ListView mList;
	/**
	 * Starts at the unscaled 60, but init's setRefreshViewHeight(1) replaces it with 1.
	 */
	private int mCurRefreshViewHeight = REFRESH_VIEW_HEIGHT;// px;
	private OnChangeStateListener mOnChangeStateListener;
	private Context mContext;
	

	private int mLastMotionY;
	/**
	 * Whether the list should still receive the current gesture.
	 */
	private boolean mScrollingList = true;

	public PullRefreshContainerView(Context context) {
		super(context);
		
		
		init(context);
	}

	public PullRefreshContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullRefreshContainerView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		mContext = context;
		mState = STATE_IDLE;
		final float density = context.getResources().getDisplayMetrics().density;
		// The compound assignment truncates back to int; for example, density 1.5 gives 90px.
		REFRESH_VIEW_HEIGHT *= density;
		setVerticalFadingEdgeEnabled(false);
		setVerticalScrollBarEnabled(false);
		setOrientation(VERTICAL);
		mHeaderContainer = new LinearLayout(context);
		addView(mHeaderContainer);
		// A height of 1 is the collapsed marker that setRefreshViewHeight turns into 1x1 params.
		setRefreshViewHeight(1);
		TextView headerView = new TextView(context);
		headerView.setText("Default refresh header.");
		setRefreshHeader(headerView);
		
		// The list comes from a separately inflated layout; setList detaches it from that parent.
		ListView list = (ListView)LayoutInflater.from(mContext).inflate(R.layout.list, null).findViewById(R.id.lv_home_weibo);
		setList(list);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = true;
		// oldLastY becomes the previous event's Y and newDeltaY the current Y; both are positions,
		// not deltas.
		float newDeltaY = mInterceptY;
		float oldLastY = newDeltaY;
		newDeltaY = ev.getY();
		mInterceptY = newDeltaY;
		// While loading, the header stays at full height and the list handles every touch.
		if(mState == STATE_LOADING){
			ret = super.dispatchTouchEvent(ev);
			return ret;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = (int) ev.getY();
			mScrollingList = true;
			ret = super.dispatchTouchEvent(ev);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Lifting the finger in RELEASE starts loading; any other state collapses the header
			// and notifies, even if it was already idle.
			if(mState == STATE_RELEASE){
				refresh();
			}
			else {
				changeState(STATE_IDLE);
			}
			if (mScrollingList) {
				ret = super.dispatchTouchEvent(ev);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The list is at its top when the first item is visible and flush with the top edge,
			// or when the list is empty.
			if (mList.getFirstVisiblePosition() == 0
					&& (mList.getChildCount() == 0 || mList.getChildAt(0)
							.getTop() == 0)) {
				// A pull starts when one event moves down more than 5px, and it continues while
				// already in PULL or RELEASE.
				if ((newDeltaY - oldLastY > 5) || mState == STATE_PULL || mState == STATE_RELEASE) {
					// The list saw this gesture's DOWN; once it turns into a pull the list is told
					// it is cancelled, so no row stays pressed or fires a long press.
					if (mScrollingList) {
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(cancel);
						cancel.recycle();
					}
					mScrollingList = false;
					applyHeaderHeight(ev);
				} else {
					mScrollingList = true;
					ret = super.dispatchTouchEvent(ev);
				}
				
			} else {
				// Away from the top, every move reaches the list whatever mScrollingList holds.
				if (mScrollingList) {
					ret = super.dispatchTouchEvent(ev);
				}else
					ret = super.dispatchTouchEvent(ev);
			}
			break;
		default:
			ret = super.dispatchTouchEvent(ev);
			break;
		}
		return ret;
	}

	/**
	 * Walks the batched historical points so fast drags are not skipped, then the current point.
	 * Each delta is measured from the DOWN position, not from the previous point.
	 */
	private void applyHeaderHeight(MotionEvent ev) {
		final int historySize = ev.getHistorySize();
		if (historySize > 0) {
			for (int h = 0; h < historySize; h++) {
				int curY = (int) ev.getHistoricalY(h);
				updateRefreshView(curY - mLastMotionY);
			}
			updateRefreshView((int) ev.getY() - mLastMotionY);
		} else {
			int curY = (int) ev.getY();
			updateRefreshView(curY - mLastMotionY);
		}
	}

	private void updateRefreshView(int deltaY) {
		if (deltaY > 0) {
			// Thresholds use the height before this update; with 120px, a header of 30 to 119
			// gives PULL, 120 or more gives RELEASE, and below 30 it grows without a state change.
			// A delta of 0 or less, meaning the finger is back above the DOWN point, leaves the
			// header as it is.
			if (REFRESH_VIEW_HEIGHT / 4 <= mCurRefreshViewHeight && mCurRefreshViewHeight < REFRESH_VIEW_HEIGHT) {
				setRefreshViewHeight(deltaY);
				changeState(STATE_PULL);
			} else if (mCurRefreshViewHeight >= REFRESH_VIEW_HEIGHT) {
				if(deltaY > REFRESH_VIEW_HEIGHT){
					// Damps travel past the full height; for example, delta 240 gives 120 +
					// 120*120/240 = 180.
					deltaY = (int) (REFRESH_VIEW_HEIGHT + (deltaY - REFRESH_VIEW_HEIGHT)*REFRESH_VIEW_HEIGHT*1.f/deltaY);
				}
				setRefreshViewHeight(deltaY);
				changeState(STATE_RELEASE);
			} else { 
				setRefreshViewHeight(deltaY);
			}
		}
	}

	private void setRefreshViewHeight(int height) {
		// An unchanged height skips the layout call; a height of 1 gives 1x1 params, and any other
		// height gives full width.
		if (mCurRefreshViewHeight != height) {
			if(height == 1){
				mHeaderContainer.setLayoutParams(new LayoutParams(1,1));
			}
			else {
				mHeaderContainer.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, height));
			}
			mCurRefreshViewHeight = height;
		}
	}

	/**
	 * IDLE collapses the header and LOADING sets it to full height, while PULL and RELEASE keep
	 * the dragged height. The listener is notified even when the state does not change.
	 */
	private void changeState(int state) {
		switch (state) {
		case STATE_IDLE:
			setRefreshViewHeight(1);
			break;
			case STATE_LOADING:
			setRefreshViewHeight(REFRESH_VIEW_HEIGHT);
			break;
			default:
			break;
		}
		mState = state;
		notifyStateChanged();
	}

	/**
	 * A view can have only one parent, so any previous parent is removed first. Adding after the
	 * header container places the list below it.
	 */
	public void setList(ListView list) {
		if (mList != null) {
			removeView(mList);
		}
		mList = list;
		if(mList.getParent()!=null)
		{
			ViewGroup parent = ( ViewGroup )mList.getParent();
			parent.removeView(mList);
		}
		mList.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		addView(mList);
	}

	public ListView getList() {
		return mList;
	}
	
	public void setRefreshHeader(View header) {
		if (mHeaderView != null) {
			mHeaderContainer.removeView(mHeaderView);
		}
		// A null header throws only after the old header has already been removed.
		if (header == null) {
			throw new RuntimeException("Please supply a non-null header container.");
		}
		mHeaderContainer.addView(header, 0);
		mHeaderView = header;
	}
	
	/**
	 * Also callable from code; only completeRefresh leaves LOADING, because touches do not end it.
	 */
	public void refresh() {
		changeState(STATE_LOADING);
	}

	public void completeRefresh() {
		changeState(STATE_IDLE);
	}

	private void notifyStateChanged() {
		if (mOnChangeStateListener != null) {
			mOnChangeStateListener.onChangeState(this, mState);
		}
	}
	public void setOnChangeStateListener(OnChangeStateListener listener) {
		mOnChangeStateListener = listener;
	}

	public interface OnChangeStateListener {
		public void onChangeState(PullRefreshContainerView container, int state);
	}
}
