/*
 * Shows one message in detail: the title, time, author and body text come from the launching
 * intent's string extras "t1", "t2", "t3" and "v1" and are copied into four text views, and the
 * back button closes the screen.
 */
package com.drabedex.babypath;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.drabedex.babypath.utils.BaseActivity;

/**
 * 主界面消息详情视图
 */
public class MessageActivity extends BaseActivity {
    private TextView title, time, author, desc;
    @Override
    protected int setupLayoutResID() {
        return R.layout.activity_message;
    }

    @Override
    protected void getViews() {
        findViewById(R.id.system_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.system_title)).setText(R.string.message_title);

        title = (TextView) findViewById(R.id.textV1);
        time = (TextView) findViewById(R.id.textV2);
        author = (TextView) findViewById(R.id.textV3);
        desc = (TextView) findViewById(R.id.view1);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initOther() {
        // Relies on getViews having already assigned the four text views; a missing extra yields
        // null, which a TextView shows as empty text.
        Intent intent = getIntent();
        title.setText(intent.getStringExtra("t1"));
        time.setText(intent.getStringExtra("t2"));
        author.setText(intent.getStringExtra("t3"));
        desc.setText(intent.getStringExtra("v1"));
    }
}
