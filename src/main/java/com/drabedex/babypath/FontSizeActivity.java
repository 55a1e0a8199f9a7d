/*
 * Offers three font scales and stores the chosen one as "fontScale" in the private "config"
 * preferences, then starts ResetService. button1, button2 and button3 map to 0.8, 1.0 and 1.5, and
 * the back view only closes the screen.
 */
package com.drabedex.babypath;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.drabedex.babypath.service.ResetService;
import com.drabedex.babypath.utils.BaseActivity;

/**
 * 字体大小设置
 */
public class FontSizeActivity extends BaseActivity implements View.OnClickListener {

    private SharedPreferences sharedPreferences;

    @Override
    protected int setupLayoutResID() {
        return R.layout.activity_font_size;
    }

    @Override
    protected void getViews() {
        TextView textView = (TextView) findViewById(R.id.system_title);
        // Java assert checks only when assertions are enabled; otherwise a missing view fails at
        // setText.
        assert textView != null;
        textView.setText(R.string.settings_size);
    }

    @Override
    protected void initListener() {
        setClickListener(findViewById(R.id.button1));
        setClickListener(findViewById(R.id.button2));
        setClickListener(findViewById(R.id.button3));
        setClickListener(findViewById(R.id.system_back));
    }

    @Override
    protected void initOther() {
        sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
    }


    /**
     * Registers this activity as the click handler, so every button is resolved by id in onClick.
     */
    private void setClickListener(View v) {
        v.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        float size;
        switch (v.getId()) {
            case R.id.button1:
                size = 0.8f;
                break;
            case R.id.button2:
                size = 1.0f;
                break;
            case R.id.button3:
                size = 1.5f;
                break;
            default:
                // Back closes the screen and returns before any preference is written or the
                // service started.
                finish();
                return;
        }
        // apply updates the in-memory preferences at once and writes to disk in the background;
        // the screen stays open after a choice.
        sharedPreferences.edit().putFloat("fontScale", size).apply();
        Intent reset = new Intent(this, ResetService.class);
        startService(reset);
    }
}
