/*
 * Toggles a like on a feed item when its TextView is clicked. The icon, the count and the item
 * state change at once. The request then goes out with ztype 1 for a like or 0 for an unlike. The
 * view stays unclickable until the server answers, so a second tap cannot overlap. On error the
 * view is re-enabled and a toast shown, and the local change stays in place.
 */
package com.drabedex.babypath.operation;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drabedex.babypath.R;
import com.drabedex.babypath.entity.ItemDynamic;
import com.drabedex.babypath.entity.User;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;

import java.util.HashMap;

public class LikePresenter implements View.OnClickListener {

    private ItemDynamic itemDynamic;

    private int bid;

    public LikePresenter(ItemDynamic itemDynamic, int bid) {
        this.itemDynamic = itemDynamic;
        this.bid = bid;
    }

    @Override
    public void onClick(final View v) {
        v.setClickable(false);
        // The clicked view must be a TextView that shows both the count and the icon.
        final TextView zan = (TextView) v;


        HashMap<String, String> param = new HashMap<String, String>();
        param.put("token", User.getInstance().getToken());
        param.put("id", itemDynamic.getId() + "");
        param.put("bid", bid + "");

        int resId;
        boolean isLike;
        String zanNum;

        // getLike/setLike(int) hold the count and isLike/setLike(boolean) hold the flag: a liked
        // item with 5 goes to 4, an unliked one with 5 goes to 6.
        if (itemDynamic.isLike()) {
            resId = R.mipmap.dynamic_like_false;
            isLike = false;
            itemDynamic.setLike(itemDynamic.getLike() - 1);
            zanNum = itemDynamic.getLike() + "";
            param.put("ztype", "0");
            itemDynamic.setLike(false);
        } else {
            resId = R.mipmap.dynamic_like_true;
            isLike = true;
            itemDynamic.setLike(itemDynamic.getLike() + 1);
            zanNum = itemDynamic.getLike() + "";
            param.put("ztype", "1");
        }
        // Sets the flag for both branches.
        itemDynamic.setLike(isLike);


        // Icon on the left side only.
        zan.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        zan.setText(zanNum);

        OkHttpClientManager.getInstance().request("http://203.0.113.10/Baby/zamBia", new NetWorkBack() {
            @Override
            public void onError(String error) {
                v.setClickable(true);
                Toast toast = Toast.makeText(zan.getContext(), R.string.system_network_error, Toast.LENGTH_SHORT);
                toast.show();
            }

            @Override
            public void onResponse(String t) {
                v.setClickable(true);
            }
        }, param);
    }
}
