// Stand-in for the cptr pull-to-refresh library: asked to load the next page.
package com.chanven.lib.cptr.loadmore;

public interface OnLoadMoreListener {
    void loadMore();
}
