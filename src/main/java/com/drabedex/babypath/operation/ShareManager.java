/*
 * Click handler that builds a share link from uid, rid and bid, then opens the share dialog filled
 * with the title, icon and bid fixed at construction.
 */
package com.drabedex.babypath.operation;

import android.view.View;

import com.drabedex.babypath.dialog.ShareDialog;

/**
 * 点击分享弹窗
 */

public class ShareManager implements View.OnClickListener{
    private String title;
    private String icon;

    private ShareDialog shareDialog;

    private long uid;
    private long rid;
    private int bid;

    public ShareManager(long uid, long rid, int bid, String title, String icon, ShareDialog shareDialog) {
        this.uid = uid;
        this.rid = rid;
        this.bid = bid;
        this.title = title;
        this.icon = icon;
        this.shareDialog = shareDialog;
    }

    @Override
    public void onClick(View view) {
        // Rebuilt on each click, always from the constructor's values.
        String url = "http://share.example/Share/sharebaby?uid=" + uid + "&rid=" + rid + "&bid=" + bid;

        shareDialog.setTitle(title).setIcon(icon).setBid(bid).setUrl(url).show();
    }
}
