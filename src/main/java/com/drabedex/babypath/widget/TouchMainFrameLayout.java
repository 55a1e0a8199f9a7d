/*
 * A FrameLayout that reports touches to a MainTouch listener without changing how they are
 * handled. Each event first goes through normal dispatch. The listener is told only when that
 * dispatch consumed the event, so the main page can react to user activity while children still
 * receive every touch.
 */
package com.drabedex.babypath.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.drabedex.babypath.entity.MainTouch;

/**
 * 主页面主页TouchMainFrameLayout探测触摸
 */
public class TouchMainFrameLayout extends FrameLayout {

	public TouchMainFrameLayout(Context context) {
		super(context);
	}

	public TouchMainFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchMainFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * The four-argument super constructor exists only from API 21, which is why this constructor
	 * carries the annotation.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public TouchMainFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Stays null until setMainTouch is called. While it is null, touches are dispatched with no
	 * notification.
	 */
	private MainTouch mainTouch;

	public void setMainTouch(MainTouch mainTouch) {
		this.mainTouch = mainTouch;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Dispatch runs first, so children see the event unchanged. onTouch then fires once for
		// each consumed event, which covers the down, every move and the up.
		boolean isDispatchTouchEvent = super.dispatchTouchEvent(ev);
		if (isDispatchTouchEvent && mainTouch != null) {
			mainTouch.onTouch();
		}
		return isDispatchTouchEvent;
	}

}
