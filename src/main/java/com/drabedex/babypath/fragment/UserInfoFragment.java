/*
 * Profile editing screen. initData fills the rows from the User singleton and from email, wb, wx
 * and qq in the arguments Bundle, and runs again whenever the fragment is shown. Name, phone,
 * email, password and binding rows open editor activities with distinct request codes, and
 * onActivityResult uses those codes to update the matching row. The avatar is picked from the
 * gallery and uploaded here as a multipart post; the quit button only shows QuitDialog.
 */
package com.drabedex.babypath.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.drabedex.babypath.EditNameActivity;
import com.drabedex.babypath.EditUserActivity;
import com.drabedex.babypath.R;
import com.drabedex.babypath.WelcomeActivity;
import com.drabedex.babypath.dialog.ProgressDialog;
import com.drabedex.babypath.dialog.QuitDialog;
import com.drabedex.babypath.entity.User;
import com.drabedex.babypath.utils.BaseSupportUMengFragment;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;
import com.drabedex.babypath.utils.network.entity.PutFile;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 用户信息编辑界面
 */
public class UserInfoFragment extends BaseSupportUMengFragment implements View.OnClickListener {
    private TextView name;
    private TextView phone;
    private TextView email;
    private TextView wb;
    private TextView wx;
    private TextView qq;
    private SimpleDraweeView icon;
    private View desc;
    /**
     * Arguments Bundle read in initData; only the email key is written back, after a successful
     * email edit.
     */
    private Bundle bundle;
    private Dialog dialog;
    private User user;
    /**
     * Current email, passed to the email editor and replaced by its result.
     */
    private String emailStr;
    /**
     * Request codes 1 to 5 are private; the bind codes 16 to 18 are public and also go to the
     * editor as "type" inside the "data" Bundle.
     */
    private static final int EDIT_NAME = 1;
    private static final int EDIT_USER_IMAGE = 2;
    private static final int EDIT_USER_PHONE = 3;
    private static final int EDIT_USER_EMAIL = 4;
    private static final int EDIT_USER_PASSWORD = 5;
    private ProgressDialog progressDialog;
    public static final int BIND_USER_WB = 16;
    public static final int BIND_USER_WX = 17;
    public static final int BIND_USER_QQ = 18;

    public UserInfoFragment() {
        user = User.getInstance();
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_user_info, container, false);
        view.findViewById(R.id.system_back).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.system_title)).setText(R.string.user_info_title);
        icon = (SimpleDraweeView) view.findViewById(R.id.view1);
        desc = view.findViewById(R.id.textV1);
        name = (TextView) view.findViewById(R.id.textV2);
        phone = (TextView) view.findViewById(R.id.user_phone);
        email = (TextView) view.findViewById(R.id.user_email);
        wb = (TextView) view.findViewById(R.id.user_wb);
        wx = (TextView) view.findViewById(R.id.user_wx);
        qq = (TextView) view.findViewById(R.id.user_qq);
        dialog = new QuitDialog(context);
        bundle = getArguments();
        isVisible = true;
        name.setOnClickListener(this);
        icon.setOnClickListener(this);
        view.findViewById(R.id.user_btn_phone).setOnClickListener(this);
        view.findViewById(R.id.user_btn_email).setOnClickListener(this);
        view.findViewById(R.id.user_btn_password).setOnClickListener(this);
        view.findViewById(R.id.user_btn_wb).setOnClickListener(this);
        view.findViewById(R.id.user_btn_wx).setOnClickListener(this);
        view.findViewById(R.id.user_btn_qq).setOnClickListener(this);
        view.findViewById(R.id.user_btn_quit).setOnClickListener(this);
        progressDialog = new ProgressDialog(context);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initData();
        }
    }

    @Override
    public void initData() {
        String pic = user.getPic();
        // The server's default avatar or a blank value shows a bundled image and makes the hint
        // visible; any other value shows the user's own picture and removes the hint with GONE.
        if (pic.equals("http://203.0.113.10/upload/images/userheadpic/mr_user.jpg") || pic.trim().isEmpty()) {
            Uri uri = Uri.parse("res://com.drabedex.babypath/2130903265");
            icon.setImageURI(uri);
            desc.setVisibility(View.VISIBLE);
        } else {
            icon.setImageURI(Uri.parse(user.getPic()));
            desc.setVisibility(View.GONE);
        }
        // A blank or whitespace-only name shows the no-name string instead.
        if (!user.getName().trim().isEmpty()) {
            name.setText(user.getName());
        } else {
            name.setText(R.string.user_user_name_no);
        }
        phone.setText(user.getPhone());
        // Defaults to "" so a missing key shows the not-bound text.
        emailStr = bundle.getString("email", "");
        assert emailStr != null;
        if (emailStr.trim().isEmpty()) {
            email.setText(R.string.user_info_nbd);
        } else {
            email.setText(emailStr);
        }
        // For wb, wx and qq only bound or not bound is shown, decided by whether the stored value
        // is blank; the value itself is never displayed.
        bindText(bundle.getString("wb"), wb);
        bindText(bundle.getString("wx"), wx);
        bindText(bundle.getString("qq"), qq);
    }

    /**
     * 绑定状态显示
     */
    private void bindText(String openID, TextView textView) {
        // Null or whitespace-only counts as not bound.
        if (openID == null || openID.trim().isEmpty()) {
            textView.setText(R.string.user_info_nbd);
        } else {
            textView.setText(R.string.user_info_bd);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.system_back:
                getActivity().onBackPressed();
                break;
            case R.id.textV2:
                Intent editName = new Intent(context, EditNameActivity.class);
                // isBaby false marks this as a user edit of the shared name editor, and babyName
                // carries the current user name; the reply is handled under EDIT_NAME.
                editName.putExtra("isBaby", false);
                editName.putExtra("babyName", user.getName());
                editName.putExtra("url", "http://203.0.113.10/Index/personalSet");
                startActivityForResult(editName, EDIT_NAME);
                break;
            case R.id.view1:
                // Single-image picker: only the first path is uploaded, an empty result does
                // nothing, and a failure shows the library's message.
                GalleryFinal.openGallerySingle(EDIT_USER_IMAGE, new GalleryFinal.OnHanlderResultCallback() {
                    @Override
                    public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                        if (resultList.size() > 0) {
                            String path = resultList.get(0).getPhotoPath();
                            upDateImage(path);
                        }
                    }

                    @Override
                    public void onHanlderFailure(int requestCode, String errorMsg) {
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case R.id.user_btn_phone:
                Intent editPhone = new Intent(context, EditUserActivity.class);
                // The title is sent as a string resource id, not as text.
                editPhone.putExtra("title", R.string.user_info_edit_phone);
                startActivityForResult(editPhone, EDIT_USER_PHONE);
                break;
            case R.id.user_btn_email:
                Intent editEmail = new Intent(context, EditUserActivity.class);
                editEmail.putExtra("title", R.string.user_info_edit_email);
                // This local Bundle shadows the field and carries the current email as "text"
                // under the "data" extra.
                Bundle bundle = new Bundle();
                bundle.putString("text", emailStr);
                editEmail.putExtra("data", bundle);
                startActivityForResult(editEmail, EDIT_USER_EMAIL);
                break;
            case R.id.user_btn_password:
                Intent editPassword = new Intent(context, EditUserActivity.class);
                editPassword.putExtra("title", R.string.user_info_edit_password_title);
                startActivityForResult(editPassword, EDIT_USER_PASSWORD);
                break;
            case R.id.user_btn_wb:
                bindUser(getString(R.string.system_wb), BIND_USER_WB);
                break;
            case R.id.user_btn_wx:
                bindUser(getString(R.string.system_wx), BIND_USER_WX);
                break;
            case R.id.user_btn_qq:
                bindUser(getString(R.string.system_qq), BIND_USER_QQ);
                break;
            case R.id.user_btn_quit:
                dialog.show();
                break;
        }
    }

    /**
     * @param type        绑定类型       wb  wx    qq
     */
    private void bindUser(String type, int requestCode) {
        Intent intent = new Intent(context, EditUserActivity.class);
        intent.putExtra("title", R.string.user_info_bind_user);
        // The bind type name is inserted into the format string for "bingtitle", while "title"
        // gets the raw resource id.
        String title = getString(R.string.user_info_bind_user, type);
        intent.putExtra("bingtitle", title);
        Bundle bundle = new Bundle();
        bundle.putInt("type", requestCode);
        intent.putExtra("data", bundle);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 更新用户头像
     */
    private void upDateImage(final String path) {
        // Shown before the upload and dismissed in both callbacks, so an error or any reply closes
        // it.
        progressDialog.show();
        String url = "http://203.0.113.10/Index/personalSet";
        HashMap<String, String> param = new HashMap<>();
        param.put("token", user.getToken());
        // Held in a final array so the callback can reach the chosen file; the part is sent under
        // the field name "headpic" with type "jpeg".
        final PutFile[] putFile = {new PutFile("jpeg", new File(path), "headpic")};
        OkHttpClientManager.getInstance().postFileRequest(url, new NetWorkBack() {
            @Override
            public void onError(String error) {
                Toast.makeText(context, R.string.system_network_error, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(String t) {
                progressDialog.dismiss();
                JSONObject jsonObject = JSON.parseObject(t);
                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                // On state 1 the User picture becomes the local file URI, so other screens reading
                // it show the local file until a profile load replaces it; the message is shown
                // for every state.
                if (jsonObject.getIntValue("state") == 1) {
                    user.setPic(Uri.fromFile(putFile[0].file).toString());
                    icon.setImageURI(Uri.fromFile(putFile[0].file));
                }
            }
        }, param, putFile);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The name is taken only with RESULT_OK and non-null data, from the "name" extra, and is
        // stored in the User singleton as well as the row.
        if (requestCode == EDIT_NAME && Activity.RESULT_OK == resultCode) {
            if (data != null) {
                String name = data.getStringExtra("name");
                user.setName(name);
                this.name.setText(name);
            }
        } else if (requestCode == EDIT_USER_PHONE) {
            if (resultCode == Activity.RESULT_OK) {
                phone.setText(user.getPhone());
            }
        } else if (requestCode == EDIT_USER_EMAIL && Activity.RESULT_OK == resultCode) {
            // The new email updates the field, the arguments Bundle and the row, so a later
            // initData shows it too.
            if (data != null) {
                emailStr = data.getStringExtra("email");
                bundle.putString("email", emailStr);
                email.setText(emailStr);
            }
        } else if (requestCode == EDIT_USER_PASSWORD && Activity.RESULT_OK == resultCode) {
            // A password change with RESULT_OK goes back to WelcomeActivity with CLEAR_TOP.
            Intent login = new Intent(context, WelcomeActivity.class);
            login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(login);
        }
        // Bind results are checked in separate ifs, apart from the chain above; passing any
        // non-blank string makes bindText show the bound label, while the arguments Bundle is left
        // unchanged.
        if (requestCode == BIND_USER_QQ && Activity.RESULT_OK == resultCode) {
            bindText("dfd", qq);
        }
        if (requestCode == BIND_USER_WX && Activity.RESULT_OK == resultCode) {
            bindText("dfd", wx);
        }
        if (requestCode == BIND_USER_WB && Activity.RESULT_OK == resultCode) {
            bindText("dfd", wb);
        }


    }
}
