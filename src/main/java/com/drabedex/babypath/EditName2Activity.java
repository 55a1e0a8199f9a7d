/*
 * Shows a text field prefilled with the "name" extra and returns the edited value to the caller as
 * the "name" result extra, with no network call. A blank entry shows an error on the field and an
 * unchanged entry shows a toast; only a different, non-blank value finishes with RESULT_OK.
 */
package com.drabedex.babypath;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabedex.babypath.utils.BaseActivity;
import com.drabedex.babypath.utils.Util;

/**
 * 用户信息编辑
 */
public class EditName2Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Original value from the intent, kept to detect an unchanged entry.
     */
    private String name;
    private EditText text;

    @Override
    protected int setupLayoutResID() {
        return R.layout.activity_edit_baby_name;
    }

    @Override
    protected void getViews() {
        text = (EditText) findViewById(R.id.textV1);
        FrameLayout titleBar = (FrameLayout) findViewById(R.id.view1);
        Util.addEnt(titleBar).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.system_title);
        TextView textV2 = (TextView) findViewById(R.id.view2);
        initTexts(title, textV2);
        findViewById(R.id.system_back).setOnClickListener(this);
    }

    private void initTexts(TextView title, TextView textV2) {

        title.setText(R.string.user_info_edit_name);
        textV2.setText(R.string.user_info_name);
        text.setHint(getString(R.string.user_info_hint_name));
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initOther() {
        name = getIntent().getStringExtra("name");
        // A missing extra becomes "" so the equals check in onClick cannot hit null.
        if (name == null) {
            name = "";
        }
        text.setText(name);
    }

    @Override
    public void onClick(View v) {
        // Every click other than back, which here means the title-bar confirm, is treated as
        // submit.
        if (v.getId() == R.id.system_back) {
            onBackPressed();
        } else {
            // Shadows the field; this.name below still refers to the original value.
            String name = text.getText().toString();
            // Trimming is only used for the blank check; the returned text keeps its spaces, e.g.
            // " Ann " is sent back as " Ann ".
            if (name.trim().isEmpty()) {
                text.setError(getString(R.string.system_str_null));
            } else if (name.equals(this.name)) {
                Toast.makeText(EditName2Activity.this, R.string.edit_baby_no, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent();
                intent.putExtra("name", name);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
