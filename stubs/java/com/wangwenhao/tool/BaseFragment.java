// Stand-in for the private helper library com.wangwenhao.tool: base of the app's android.app fragments.
package com.wangwenhao.tool;

import android.content.Context;
import android.os.Bundle;
import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    protected Context context;
    /**
     * 子类在 initView 里置 true 时, 视图建好且可见后由基类调用一次 initData
     */
    protected boolean isVisible;

    public static <T extends BaseFragment> BaseFragment newInstance(Bundle args, Class<T> clazz)
            throws java.lang.InstantiationException, IllegalAccessException {
        T fragment = clazz.newInstance();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        return initView(inflater, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isVisible && !isHidden()) {
            initData();
        }
    }

    protected abstract View initView(LayoutInflater inflater, ViewGroup container);

    public abstract void initData();
}
