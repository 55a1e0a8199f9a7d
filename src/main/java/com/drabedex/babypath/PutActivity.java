/*
 * Hosts one publishing fragment chosen by the intent's "type" extra: types 1 and 2 create both an
 * image and an audio fragment and can swap between them, type 3 a video one, type 4 a growth one,
 * and any other value closes the screen. Every fragment gets the same Bundle, and temp holds the
 * fragment on screen, which receives put() when the submit button is clicked.
 */
package com.drabedex.babypath;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drabedex.babypath.entity.PutFragment;
import com.drabedex.babypath.fragment.AudioPutFragment;
import com.drabedex.babypath.fragment.GrowthPutFragment;
import com.drabedex.babypath.fragment.ImagePutFragment;
import com.drabedex.babypath.fragment.VideoPutFragment;
import com.drabedex.babypath.utils.BaseActivity;
import com.drabedex.babypath.utils.Util;
import com.umeng.analytics.MobclickAgent;

/**
 * 音视频图文录制发布界面
 * 适用于微录 , 图文发布, 音频录制
 */
public class PutActivity extends BaseActivity implements View.OnClickListener {
    private PutFragment imagePut, audioPut, temp;
    private FragmentManager mFragmentManager;
    private TextView title;
    private Bundle bundle = new Bundle();

    // 组别标记(自定义)
    public int bid;

    @Override
    protected int setupLayoutResID() {
        return R.layout.activity_put;
    }

    @Override
    protected void getViews() {
        Util.addEnt((FrameLayout) findViewById(R.id.view1), R.string.put_ent).setOnClickListener(this);
        title = (TextView) findViewById(R.id.system_title);
    }

    public void setTitleStr(@StringRes int strRes) {
        title.setText(strRes);
    }

    @Override
    protected void initListener() {
        bindView(findViewById(R.id.system_back));
    }

    private void bindView(View v) {
        v.setOnClickListener(this);
    }

    @Override
    protected void initOther() {
        // Defaults to -1 when the "bid" extra is absent.
        bid = getIntent().getIntExtra("bid", -1);
        mFragmentManager = getSupportFragmentManager();

        // initFragment leaves temp at the last fragment it made, so type 1 opens on the audio
        // fragment and type 2 on the image fragment; the other one is added later, on the first
        // switch.
        switch (getIntent().getIntExtra("type", 0)) {
            case 1:
                imagePut = initFragment(ImagePutFragment.class);
                audioPut = initFragment(AudioPutFragment.class);
                break;
            case 2:
                audioPut = initFragment(AudioPutFragment.class);
                imagePut = initFragment(ImagePutFragment.class);
                break;
            case 3:
                initFragment(VideoPutFragment.class);
                break;
            case 4:
                initFragment(GrowthPutFragment.class);
                break;
            default:
                // Returning here skips the add below, which needs temp to be set.
                finish();
                return;
        }

        mFragmentManager.beginTransaction().add(R.id.view2, temp).commitAllowingStateLoss();
    }

    /**
     * 音频, 图文切换
     */
    public void switchoverFragment() {
        // Picks whichever of the pair is not on screen, hides the current one, then shows the
        // other if it was added before or adds it on first use; it needs both fragments, so only
        // types 1 and 2 can call it.
        PutFragment temp = (this.temp == imagePut) ? audioPut : imagePut;
        if (temp.isAdded()) mFragmentManager.beginTransaction().hide(this.temp).show(temp).commitAllowingStateLoss();
        else mFragmentManager.beginTransaction().hide(this.temp).add(R.id.view2, temp).commitAllowingStateLoss();
        this.temp = temp;
    }

    /**
     * Creates a fragment of the given class with the shared bundle and makes it current; if
     * creation throws, the error is printed, null is returned and temp keeps its previous value.
     */
    private <T extends PutFragment> PutFragment initFragment (Class<T> clazz) {
        PutFragment fragment = null;
        try {
            fragment = (PutFragment) PutFragment.newInstance(bundle, clazz);
            temp = fragment;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.system_back:
                finish();
                break;

            case R.id.system_button:
                // Submitting is left to whichever fragment is currently shown.
                temp.put();
                break;

            default:
                break;
        }
    }

    @Override
    public void onResumeUMeng() {
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPauseUMeng() {
        MobclickAgent.onPause(this);
    }
}
