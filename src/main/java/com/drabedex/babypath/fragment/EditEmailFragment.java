/*
 * Lets the user change their email address. initView fills the field from the "text" argument. A
 * click first validates the input with isEmail, which sets an error on the field when it fails,
 * and then posts the token and email. On state 1 the new email is returned to the calling activity
 * in the result intent, and the activity finishes.
 */
package com.drabedex.babypath.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drabedex.babypath.R;
import com.drabedex.babypath.entity.User;
import com.drabedex.babypath.utils.BaseSupportUMengFragment;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;

import java.util.HashMap;
import java.util.regex.Pattern;

public class EditEmailFragment extends BaseSupportUMengFragment implements View.OnClickListener {
    private EditText text;

    @Override
    protected View initView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.fragment_edit_email, viewGroup, false);
        text = (EditText) view.findViewById(R.id.textV1);
        view.findViewById(R.id.button1).setOnClickListener(this);
        // Expects an arguments bundle holding the current email under "text".
        String email = getArguments().getString("text");
        text.setText(email);
        return view;
    }
    @Override
    public void initData() {

    }
    private static final String emailZZ = "^(([a-zA-Z_0-9]+)|([a-zA-Z_0-9]+[_.0-9a-zA-Z-]*[a-zA-Z_0-9]+))@([a-zA-Z_0-9-]+[.])+([a-zA-Z_0-9]{2}|net|com|gov|mil|org|edu|int)$"; //邮箱
    /**
     * 验证邮箱
     */
    private boolean isEmail(EditText et) {
        boolean validEmail = false;
        String email = et.getText().toString();
        // Blank input is checked against the trimmed text, but the pattern is applied to the
        // untrimmed text, so surrounding spaces also fail.
        if (email.trim().equals("")) {
            et.setError(getString(R.string.user_info_email_error));
        } else if (!Pattern.compile(emailZZ).matcher(email).matches()) {
            et.setError(getString(R.string.user_info_email_error));
        } else {
            validEmail = true;
        }
        return validEmail;
    }
    @Override
    public void onClick(View v) {
        if (isEmail(text)) {
            // Made final so the callback can put the same value into the result intent.
            final String email = text.getText().toString();
            String url = "http://203.0.113.10/Index/personalSet";
            HashMap<String, String> param = new HashMap<>();
            param.put("token", User.getInstance().getToken());
            param.put("email", email);
            OkHttpClientManager.getInstance().request(url, new NetWorkBack() {
                @Override
                public void onError(String error) {
                    Toast.makeText(context, R.string.system_network_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String t) {
                    if (!isAdded()) return;
                    JSONObject jsonObject = JSON.parseObject(t);
                    int state = jsonObject.getIntValue("state");
                    // Any state other than 1 is ignored, and the screen stays open with no
                    // message.
                    if (state == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("email", email);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                }
            }, param);
        }
    }

}
