/*
 * After the normal children are drawn, dispatchDraw finds the nearest pinnable header at or above
 * the first visible row. It binds that header into a private view and paints it over the top of
 * the list. The bound view is cached by adapter position and rebound only when the section changes
 * or the data changes. The next header on screen, if any, shifts the painted copy upward so it
 * appears pushed out.
 */
package com.drabedex.babypath.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 当前分组的标题固定在列表顶部, 下一个标题到来时把它推上去
 */
public class PinnedSectionListView extends ListView {

    /**
     * 适配器指明哪种 view type 是可固定的标题
     */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private View pinnedView;
    /**
     * -1 means no section is bound, which forces a rebind on the next draw.
     */
    private int pinnedPosition = -1;

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void handleDataChanged() {
        // Positions may now point to different items, so the cached header must be rebound instead
        // of reused.
        super.handleDataChanged();
        // 数据变了, 标题重新绑定
        pinnedPosition = -1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // 有 header/footer (加载更多) 时, 类型和位置由外层适配器给出
        ListAdapter adapter = getAdapter();
        // The pinned check needs the inner adapter, while view types, positions and views come
        // from the outer one, whose positions include the header rows.
        ListAdapter wrapped = adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
        if (!(wrapped instanceof PinnedSectionListAdapter) || getChildCount() == 0) return;
        PinnedSectionListAdapter pinnedAdapter = (PinnedSectionListAdapter) wrapped;
        int first = getFirstVisiblePosition();
        int top = getPaddingTop();
        // 向上找到当前分组的标题
        int section = first;
        // Walks back from the first visible position until it finds a pinnable type, or reaches -1
        // if no header lies above.
        while (section >= 0 && !pinnedAdapter.isItemViewTypePinned(adapter.getItemViewType(section))) {
            section--;
        }
        // Nothing is painted when no header lies above, or when the first visible row is itself
        // the header and is not yet scrolled under the top padding, so the real row shows.
        if (section < 0 || (section == first && getChildAt(0).getTop() >= top)) return;

        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (section != pinnedPosition || pinnedView == null) {
            // The old pinned view is passed as convertView so the adapter can reuse it.
            pinnedView = adapter.getView(section, pinnedView, this);
            // Exact content width and unspecified height let the header take its natural height.
            pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pinnedView.layout(0, 0, width, pinnedView.getMeasuredHeight());
            pinnedPosition = section;
        }

        // 下一个标题把固定的标题推上去
        int offset = 0;
        int height = pinnedView.getHeight();
        for (int i = 1; i < getChildCount(); i++) {
            int position = first + i;
            if (position < adapter.getCount()
                    && pinnedAdapter.isItemViewTypePinned(adapter.getItemViewType(position))) {
                int nextTop = getChildAt(i).getTop();
                // offset is negative only when the next header overlaps the pinned one. For
                // example, with top 0, height 40 and the next header at 25, offset is -15, so the
                // pinned copy draws from -15 to 25.
                if (nextTop < top + height) offset = nextTop - top - height;
                break;
            }
        }

        int save = canvas.save();
        // The clip keeps the pushed-up part from drawing over the top padding.
        canvas.clipRect(getPaddingLeft(), top, getPaddingLeft() + width, getHeight());
        canvas.translate(getPaddingLeft(), top + offset);
        pinnedView.draw(canvas);
        canvas.restoreToCount(save);
    }
}
