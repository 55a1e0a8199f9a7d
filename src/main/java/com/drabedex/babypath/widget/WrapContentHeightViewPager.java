/*
 * A ViewPager whose height follows the measured height of its child at index 0 instead of filling
 * the parent. If that child is a ViewGroup whose first child is a SimpleDraweeView, the image's
 * aspect ratio is fixed to 1.75 before measuring.
 */
package com.drabedex.babypath.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;

public class WrapContentHeightViewPager extends ViewPager {

	public WrapContentHeightViewPager(Context context) {
		super(context);
	}

	public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// ViewPager的高度取第一个子View测量后的高度
		if (getChildCount() < 1) {
			// With no children yet, a normal measure pass lets ViewPager create its pages. If
			// there are still none, that default measurement stands.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			if (getChildCount() < 1) {
				return;
			}
		}
		View child = getChildAt(0);
		if (child instanceof ViewGroup) {
			if (((ViewGroup) child).getChildCount() > 0) {
				View childView = ((ViewGroup) child).getChildAt(0);
				if (childView != null) {
					// Fresco's aspect ratio is width over height, so an image 700 px wide becomes
					// 400 px tall. It is set before the measure below so the child's height
					// reflects it.
					if (childView instanceof SimpleDraweeView) {
						((SimpleDraweeView) childView).setAspectRatio(1.75f);
					}
				}
			}
		}
		// An UNSPECIFIED height lets the child report its natural height. The pager then measures
		// itself EXACTLY at that height plus its top and bottom padding, for example 400 + 10 + 10
		// = 420.
		child.measure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				child.getMeasuredHeight() + getPaddingBottom()
						+ getPaddingTop(), MeasureSpec.EXACTLY));
	}

}
