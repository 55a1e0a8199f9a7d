/*
 * Reports each fragment to MobclickAgent as a page named by its runtime class's simple name,
 * between onResume and onPause.
 */
package com.drabedex.babypath.utils;

import com.umeng.analytics.MobclickAgent;
import com.wangwenhao.tool.BaseFragment;

/**
 * 带友盟页面统计的 Fragment
 */
public abstract class BaseUMengFragment extends BaseFragment {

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
