/*
 * Reports each fragment to MobclickAgent as a page named by its runtime class's simple name,
 * starting in onResume and ending in onPause.
 */
package com.drabedex.babypath.utils;

import com.umeng.analytics.MobclickAgent;
import com.wangwenhao.tool.BaseSupportFragment;

/**
 * 带友盟页面统计的 support Fragment
 */
public abstract class BaseSupportUMengFragment extends BaseSupportFragment {

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }
}
