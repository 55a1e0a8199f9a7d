/*
 * Shows a full-screen splash image on a screen locked to portrait. initView makes the inflated
 * SimpleDraweeView the whole view. initData asks the server for an image address sized 1080 by
 * 1920 and uses the response text directly as the image URI, evicting it from Fresco's cache first
 * so that a changed image is fetched again. On error, a bundled resource image is shown instead.
 */
package com.drabedex.babypath.fragment;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.drabedex.babypath.R;
import com.drabedex.babypath.utils.BaseSupportUMengFragment;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;

/**
 * -过渡界面
 */
public class WelcomelFragment extends BaseSupportUMengFragment {
    private SimpleDraweeView mSimpleDraweeView;

    /**
     * 构造
     */
    public WelcomelFragment() {
    }

    @Override
    protected View initView(LayoutInflater layoutInflater, ViewGroup container) {
        isVisible = true;
        // The layout's root is the drawee itself, so this cast only works while the layout has no
        // wrapper around it.
        mSimpleDraweeView = (SimpleDraweeView) layoutInflater.inflate(R.layout.fragment_welcomel, container, false);
        return mSimpleDraweeView;
    }

    @Override
    public void initData() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        String mUrl = "http://203.0.113.10/Index/kpImg?size=1080_1920";
        OkHttpClientManager.getInstance().request(mUrl, new NetWorkBack() {
            @Override
            public void onError(String error) {
                //设置默认图片地址
                Uri uri = Uri.parse("res://com.qqbaobao.app.fragment/2130903270");
                mSimpleDraweeView.setImageURI(uri);
            }

            @Override
            public void onResponse(String response) {
                 //加载网络图片
                Uri uri = Uri.parse(response);
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                imagePipeline.evictFromCache(uri);
                mSimpleDraweeView.setImageURI(uri);
            }
        }, null);
    }





}
