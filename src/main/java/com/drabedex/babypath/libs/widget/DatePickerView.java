/*
 * Extends the silkcal day picker with its own DateAdapter and a scroll listener. The listener
 * snaps the list to a whole month and resizes the view to that month's height. setController must
 * be called to build the adapter and jump to the current month. While the user drags, the adapter
 * is told so, and when scrolling stops, the first visible month is either moved past or scrolled
 * back fully into view.
 */
package com.drabedex.babypath.libs.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.drabedex.babypath.libs.widget.adapter.DateAdapter;

import java.util.Calendar;

import me.nlmartian.silkcal.DatePickerController;
import me.nlmartian.silkcal.DayPickerView;
import me.nlmartian.silkcal.ResizeAnimation;

public class DatePickerView extends DayPickerView {

  private DateAdapter mAdapter;

  public DatePickerView(Context context) {
    super(context);
  }

  public DatePickerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public DatePickerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override public void setController(DatePickerController mController) {
    super.setController(mController);
    setUpAdapter();
    setAdapter(mAdapter);
    // Positions are offset by 96 from the calendar's zero-based month, so in March (MONTH 2) the
    // list opens at item 98.
    scrollToPosition(Calendar.getInstance().get(Calendar.MONTH) + 96);
  }

  @Override public void setUpAdapter() {

    // Built once and reused, so later calls only refresh it.
    if (mAdapter == null) {
      mAdapter = new DateAdapter(getContext(), getController(), getTypedArray());
    }

    mAdapter.notifyDataSetChanged();

  }

  @Override protected void setUpListView() {
    setVerticalScrollBarEnabled(false);
    addOnScrollListener(new OnScrollListener() {
      @Override public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);
        MonthView monthView = (MonthView)view.getChildAt(0);
        if (monthView == null) return;
        // Stores the last dy and scroll state in the inherited fields; skipped while no month is
        // laid out.
        mPreviousScrollPosition = dy;
        mPreviousScrollState = mCurrentScrollState;
      }

      @Override public void onScrollStateChanged(RecyclerView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
          mAdapter.setDragging(true);
        } else if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
          postDelayed(new Runnable() {
            @Override public void run() {
              // The dragging flag is cleared 150 ms after the list comes to rest.
              mAdapter.setDragging(false);
            }
          }, 150);

          View firstChild = getChildAt(0);
          // remain is how far the first month sits above the view's top edge. With a 300-pixel
          // month, a remain of 200 hides more than half, so the list moves on to the second month;
          // a remain of 100 scrolls back by 100 to show the first month whole.
          float remain = getY() - firstChild.getY();
          if (remain > firstChild.getMeasuredHeight() / 2) {
            stopScroll();
            smoothScrollBy(0, (int) (getChildAt(1).getY() - getY()));
          } else {
            stopScroll();
            smoothScrollBy(0, -(int) remain);
          }

          postDelayed(new Runnable() {
            @Override public void run() {
              // Runs after the 400 ms delay so the snap can settle; if the view's height differs
              // from the top month's height, it animates to that height over 300 ms.
              int h = getChildAt(0).getMeasuredHeight();
              if (getMeasuredHeight() != h) {
                ResizeAnimation ra = new ResizeAnimation(DatePickerView.this, h);
                ra.setDuration(300);
                startAnimation(ra);
              }
            }
          }, 400);
        }
      }
    });
    setFadingEdgeLength(0);
  }
}
