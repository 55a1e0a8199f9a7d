/*
 * The same touch-reporting hook as TouchMainFrameLayout, applied to a SwipeRefreshLayout. After
 * normal dispatch, any consumed touch event calls MainTouch.onTouch if a listener has been set.
 */
package com.drabedex.babypath.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.drabedex.babypath.entity.MainTouch;

/**
 * 主页面主页TouchMainSwipeRefreshLayout探测触摸
 */
public class TouchMainSwipeRefreshLayout extends SwipeRefreshLayout {

	public TouchMainSwipeRefreshLayout(Context context) {
		super(context);
	}

	public TouchMainSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private MainTouch mainTouch;

	public void setMainTouch(MainTouch mainTouch) {
		this.mainTouch = mainTouch;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The result from super is returned unchanged, so pull-to-refresh and child scrolling
		// behave exactly as they would without the hook.
		boolean isDispatchTouchEvent = super.dispatchTouchEvent(ev);
		if (isDispatchTouchEvent && mainTouch != null) {
			mainTouch.onTouch();
		}
		return isDispatchTouchEvent;
	}

}
