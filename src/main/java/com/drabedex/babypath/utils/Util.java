/*
 * Static helpers shared by screens: dp to px conversion, a title-bar text button, mapping feed
 * JSON to ItemDynamic subclasses, finishing login, checking phone numbers and integer input,
 * requesting verification codes with a countdown, turning image Uris into files and giving the
 * temp directory. getItemDynamicFromJSON maps server field names to the entity constructors.
 * loginOK stores the token in the "user" ACache under "login", fills the User singleton, then
 * opens MainActivity.
 */
package com.drabedex.babypath.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drabedex.babypath.MainActivity;
import com.drabedex.babypath.R;
import com.drabedex.babypath.entity.AudioDynamic;
import com.drabedex.babypath.entity.Comment;
import com.drabedex.babypath.entity.ItemDynamic;
import com.drabedex.babypath.entity.PhotoDynamic;
import com.drabedex.babypath.entity.RecordDynamic;
import com.drabedex.babypath.entity.User;
import com.drabedex.babypath.entity.VideoDynamic;
import com.drabedex.babypath.operation.TimeCount;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Util {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: 10dp at density 2.75 is 27.5, plus 0.5
        // gives 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 在标题栏右边加一个文字按钮，id 为 system_button，文字为“确定”
     */
    public static TextView addEnt(FrameLayout parent) {
        return addEnt(parent, R.string.system_ok);
    }

    /**
     * 在标题栏右边加一个文字按钮，id 为 system_button
     */
    public static TextView addEnt(FrameLayout parent, int textRes) {
        Context context = parent.getContext();
        TextView textView = new TextView(context);
        // The id is fixed, so every button added this way shares system_button.
        textView.setId(R.id.system_button);
        textView.setText(textRes);
        textView.setTextColor(0xFFFFFFFF);
        // setTextSize with no unit uses sp, so this is 15sp.
        textView.setTextSize(15);
        textView.setGravity(Gravity.CENTER);
        int padding = dip2px(context, 14);
        textView.setPadding(padding, 0, padding, 0);
        textView.setBackgroundResource(R.drawable.titlebar_back);
        // Right-aligned and as tall as the title bar.
        parent.addView(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        return textView;
    }

    /**
     * 由一条动态的 JSON 生成对应的 ItemDynamic，类型未知时返回 null
     *
     * @param createYear    记录时间的日（或年）：tag 的第一行，也是 year
     * @param createMonth   记录时间的月：tag 的第二行
     * @param addTimeFormat 发布时间
     */
    public static ItemDynamic getItemDynamicFromJSON(JSONObject obj, SimpleDateFormat createYear,
                                                  SimpleDateFormat createMonth, SimpleDateFormat addTimeFormat) {
        // fastjson's getLongValue and getIntValue give 0 for a missing field.
        long id = obj.getLongValue("id");
        long createtime = obj.getLongValue("shottime");
        Date date = new Date(createtime);
        // The tag joins the two formatted parts of the shot time with a newline; the first part is
        // also stored as the year.
        String tag = createYear.format(date) + "\n" + createMonth.format(date);
        // string() turns a missing field into an empty string.
        String age = string(obj, "age");
        String text = string(obj, "desc");
        String title = string(obj, "title");
        String issuer = string(obj, "relate");
        String addTime = addTimeFormat.format(new Date(obj.getLongValue("addtime")));
        int like = obj.getIntValue("likes");
        int visibility = obj.getIntValue("range");
        // is_like and bigs are true only when they equal 1.
        boolean isLike = obj.getIntValue("is_like") == 1;
        String address = string(obj, "ph_address");
        boolean isEvent = obj.getIntValue("bigs") == 1;
        long soID = obj.getLongValue("so_id");
        ArrayList<Comment> comments = new ArrayList<>();
        JSONArray commentArray = obj.getJSONArray("comments");
        if (commentArray != null) {
            for (int i = 0; i < commentArray.size(); i++) {
                JSONObject comment = commentArray.getJSONObject(i);
                // Comment fields use getString directly, so a missing relate or com_title stays
                // null.
                comments.add(new Comment(comment.getLongValue("cid"), comment.getString("relate"),
                        comment.getString("com_title")));
            }
        }
        ItemDynamic itemDynamic;
        // stype picks the subclass and its extra fields. An unknown stype returns null before uid
        // is set, so callers get null.
        switch (obj.getIntValue("stype")) {
            case 0://生长记录
                itemDynamic = new RecordDynamic(id, tag, age, text, title, issuer, createtime, addTime, like,
                        visibility, comments, isLike, address, isEvent, soID,
                        obj.getFloatValue("baby_height"), obj.getFloatValue("baby_weight"));
                break;
            case 1://图文
                ArrayList<String> photos = new ArrayList<>();
                JSONArray photoArray = obj.getJSONArray("photos");
                if (photoArray != null) {
                    for (int i = 0; i < photoArray.size(); i++) {
                        photos.add(photoArray.getString(i));
                    }
                }
                itemDynamic = new PhotoDynamic(id, tag, age, text, title, issuer, createtime, addTime, like,
                        visibility, comments, isLike, address, isEvent, soID, photos);
                break;
            case 2://视频
                itemDynamic = new VideoDynamic(id, tag, age, text, title, issuer, createtime, addTime, like,
                        visibility, comments, isLike, address, isEvent, soID,
                        string(obj, "video"), string(obj, "video_pic"));
                break;
            case 3://语音
                itemDynamic = new AudioDynamic(id, tag, age, text, title, issuer, createtime, addTime, like,
                        visibility, comments, isLike, address, isEvent, soID, string(obj, "audio"));
                break;
            default:
                return null;
        }
        // uid and year are set after construction because they are common to every subtype.
        itemDynamic.setUid(obj.getLongValue("uid"));
        itemDynamic.setYear(createYear.format(date));
        return itemDynamic;
    }

    private static String string(JSONObject obj, String key) {
        String value = obj.getString(key);
        return value == null ? "" : value;
    }

    /**
     * 登录成功：保存口令，填好用户信息，进入首页
     */
    public static void loginOK(JSONObject data, Context context) {
        String token = data.getString("token");
        // The token is written to disk before the in-memory User is filled.
        ACache.get(context, "user").put("login", token);
        User user = User.getInstance();
        user.setToken(token);
        // phone uses getString directly and can be null; name and picture become empty strings
        // instead.
        user.setPhone(data.getString("phone"));
        user.setName(string(data, "nickname"));
        user.setPic(string(data, "headpic"));
        Intent intent = new Intent(context, MainActivity.class);
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 大陆手机号：1 开头的 11 位数字
     */
    public static boolean isPhoneNumber(String phone) {
        // matches needs the whole string to be 1 followed by ten digits; a leading +86 or any
        // space fails.
        return phone != null && phone.matches("1\\d{10}");
    }

    public static void errorPhoneNumber(EditText phone) {
        // The field is made focusable first so requestFocus can move focus to it.
        phone.setFocusable(true);
        phone.setFocusableInTouchMode(true);
        phone.requestFocus();
        phone.setError(phone.getContext().getString(R.string.login_phone_error));
    }

    /**
     * 获取验证码：手机号正确时发送请求并开始倒计时
     */
    public static void getCode(EditText phone, TimeCount timeCount, final Context context, String url,
                               HashMap<String, String> param) {
        if (!isPhoneNumber(phone.getText().toString())) {
            errorPhoneNumber(phone);
            return;
        }
        // The countdown starts before the request, whatever its result.
        timeCount.start();
        OkHttpClientManager.getInstance().request(url, new NetWorkBack() {
            @Override
            public void onResponse(String t) {
                // Shows the server's message field from the parsed response.
                Toast.makeText(context, JSON.parseObject(t).getString("message"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(context, R.string.system_network_error, Toast.LENGTH_SHORT).show();
            }
        }, param);
    }

    /**
     * 检查输入是 1 到 max 之间的整数，否则提示
     */
    public static boolean isIntInfo(EditText editText, int max) {
        int value;
        try {
            // Empty or non-numeric text becomes 0 and fails. "  5 " is trimmed to 5 and passes
            // with max 10, but 12 fails.
            value = Integer.parseInt(editText.getText().toString().trim());
        } catch (NumberFormatException e) {
            value = 0;
        }
        if (value > 0 && value <= max) {
            return true;
        }
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // The error message is formatted with max.
        editText.setError(editText.getContext().getString(R.string.system_int_error, max));
        return false;
    }

    /**
     * file:// 或 content:// 的图片 Uri 转为文件
     */
    public static File uri2File(Activity activity, Uri uri) {
        // A file Uri already holds the path.
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        // For other Uris, the DATA column is read from the first row. The result is null if there
        // is no cursor, no row, or a null value.
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
        String path = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when the provider has no
                // DATA column.
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path == null ? null : new File(path);
    }

    /**
     * 临时文件（录音等）的目录：应用的缓存目录
     */
    public static File getPath() {
        // Returns the directory named by the java.io.tmpdir system property; ImageFactory writes
        // its compressed files here.
        return new File(System.getProperty("java.io.tmpdir"));
    }
}
