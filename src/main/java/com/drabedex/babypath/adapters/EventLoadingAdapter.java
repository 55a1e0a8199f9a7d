/*
 * A thin subclass that wraps another RecyclerView adapter in RecyclerAdapterWithHF, adds no
 * behaviour of its own, and gives the event list its own adapter type.
 */
package com.drabedex.babypath.adapters;

import android.support.v7.widget.RecyclerView;

import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;

/**
 * 大事件列表的外层适配器: 点击回调与加载更多的头尾视图由 RecyclerAdapterWithHF 处理
 */
public class EventLoadingAdapter extends RecyclerAdapterWithHF {

    public EventLoadingAdapter(RecyclerView.Adapter adapter) {
        super(adapter);
    }
}
