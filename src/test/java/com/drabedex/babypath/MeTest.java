package com.drabedex.babypath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drabedex.babypath.entity.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** J29 messages, J30 push, J32 the me page and check-in, J33 my profile, J34 settings. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {
    private static final String DAD = "13800000001", GRANDPA = "13800000002";
    private static final String PAGE = "http://example.com/help.html";
    private Phone phone;
    private String dad, grandpa, bid, pid;

    @Before
    public void setUp() throws Exception {
        phone = Phone.boot();
        // a fresh app process: nobody signed in yet
        User.getInstance().setToken(null);
        User.getInstance().setPhone(null);
        dad = phone.newUser(DAD, "secret1").getString("token");
        grandpa = phone.newUser(GRANDPA, "secret2").getString("token");
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    /** Dad's baby with one post, followed by grandpa. */
    private void family() throws Exception {
        bid = Phone.call("Baby/addBaby", "token", dad, "baby_name", "小宝", "baby_sex", "1",
                "baby_birthday", "2024-1-2", "rid", "1").getJSONObject("data").getString("bid");
        Phone.call("Share/concerns", "token", grandpa, "bid", bid, "rid", "3");
        pid = Phone.call("Baby/addBabyRecord", "token", dad, "bid", bid, "stype", "1", "desc", "第一次走路")
                .getJSONObject("data").getString("id");
    }

    /** The app started by a signed-in user, who waits for the home page to load (it refreshes after 1.2 s). */
    private void start(String token) {
        phone.startLoggedIn(token);
        phone.advance(1500);
    }

    /** The newest notice of the user, as the server lists it. */
    private static String newestNotice(String token) throws Exception {
        return Phone.call("Jpush/userNotices", "token", token, "p", "0").getJSONArray("data").getJSONObject(0).getString("id");
    }

    private static String extras(int state, String id, String url) {
        return "{\"state\":" + state + ",\"id\":" + id + ",\"url\":\"" + url + "\",\"rid\":0,\"bid\":0}";
    }

    /** The message icon in the title bar shows unread messages. */
    private boolean badge() {
        ImageButton icon = (ImageButton) phone.find("system_back");
        return shadowOf(icon.getDrawable()).getCreatedFromResId() == R.mipmap.message_unread;
    }

    /** A row of the message list shows its unread dot. */
    private boolean dot(String title) {
        View row = phone.find(title);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.view1).getVisibility() == View.VISIBLE;
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-M-d", Locale.ROOT).format(c.getTime());
    }

    private static JSONObject me(String token) throws Exception {
        return Phone.call("Index/personData", "token", token).getJSONObject("data");
    }

    @Test
    public void messagesOfEachKindOpenTheirScreens() throws Exception {
        family();
        Phone.call("Baby/zamBia", "token", grandpa, "id", pid, "ztype", "1");
        Phone.call("Jpush/sendNotice", "phone", DAD, "title", "新功能", "desc", "可以补签了");
        Phone.call("Jpush/sendNotice", "phone", DAD, "title", "育儿知识", "url", PAGE);
        start(dad);
        assertTrue(badge());
        phone.click("system_back");
        assertEquals("消息", phone.text("system_title"));
        assertTrue(dot("新功能") && dot("育儿知识") && dot("收到新的赞"));

        phone.click("新功能");
        assertEquals(MessageActivity.class, phone.top().getClass());
        assertEquals("宝宝路径", phone.text("textV3"));
        assertEquals("可以补签了", phone.text("view1"));
        phone.back();
        assertFalse(dot("新功能"));

        phone.click("育儿知识");
        assertEquals(PAGE, shadowOf((WebView) phone.find("webview")).getLastLoadedUrl());
        phone.back();

        phone.click("收到新的赞");
        phone.advance(1500);
        assertTrue(phone.shows("第一次走路"));
        phone.back();
        assertFalse(dot("育儿知识") || dot("收到新的赞"));
        phone.back();
        assertFalse(badge());
    }

    @Test
    public void readAndUnreadArePerUser() throws Exception {
        Phone.call("Jpush/sendNotice", "title", "春节活动", "desc", "全家福");
        start(dad);
        phone.click("我的");
        assertTrue(badge());
        phone.click("system_back");
        phone.click("春节活动");
        phone.back();
        phone.back();
        assertFalse(badge());

        // dad signs out, grandpa signs in on the same phone
        phone.click("个人资料");
        phone.click("user_btn_quit");
        phone.click("button1");
        phone.click("登录");
        phone.type("textV1", GRANDPA);
        phone.type("textV2", "secret2");
        phone.click("button2");
        assertEquals(MainActivity.class, phone.top().getClass());
        phone.click("我的");
        assertTrue(badge());
        phone.click("system_back");
        assertTrue(dot("春节活动"));
    }

    @Test
    public void pushReceivedAndOpenedReachesTheApp() throws Exception {
        family();
        start(dad);
        assertFalse(badge());
        Phone.call("Baby/zamBia", "token", grandpa, "id", pid, "ztype", "1");
        String like = "{\"state\":3,\"id\":" + newestNotice(dad) + ",\"url\":\"\",\"rid\":" + pid + ",\"bid\":" + bid + "}";
        phone.push(false, like);
        assertTrue(badge());
        phone.push(true, like);
        phone.advance(1500);
        assertTrue(phone.shows("第一次走路"));
        phone.back();
        assertFalse(badge());

        Phone.call("Jpush/sendNotice", "phone", DAD, "title", "新功能", "desc", "可以补签了");
        String text = newestNotice(dad);
        Phone.call("Jpush/sendNotice", "phone", DAD, "title", "育儿知识", "url", PAGE);
        phone.push(true, extras(2, newestNotice(dad), PAGE));
        assertEquals(PAGE, shadowOf((WebView) phone.find("webview")).getLastLoadedUrl());
        phone.back();
        // the same notification opened again counts once: the text message is still unread
        phone.push(true, like);
        phone.back();
        assertTrue(badge());

        phone.push(true, extras(1, text, ""));
        assertEquals("消息", phone.text("system_title"));
        assertFalse(dot("新功能"));
        phone.back();
        assertFalse(badge());
    }

    @Test
    public void mePageAndDailyCheckIn() throws Exception {
        Phone.call("Index/personalSet", "token", dad, "nickname", "小明爸爸");
        start(dad);
        phone.click("我的");
        assertEquals("小明爸爸", phone.text("textV1"));
        assertEquals("0", phone.text("textV3"));
        phone.click("签到");
        assertEquals("签到成功，已连续签到1天，积分+5", phone.toasts.get(phone.toasts.size() - 1));
        assertEquals("5", phone.text("textV3"));

        phone.click("已签到");
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        assertEquals(0xFFFFFFFF, ((TextView) phone.find("" + today)).getCurrentTextColor());
        assertEquals("累计签到1天", phone.text("sign_alltime"));
        // a make-up check-in for yesterday (the calendar holds this month's days only)
        if (today > 1) {
            phone.click("" + (today - 1));
            assertEquals("累计签到2天", phone.text("sign_alltime"));
            assertEquals(8, me(dad).getIntValue("points"));
        }
    }

    @Test
    public void secondCheckInRefusedAndStreakBrokenByAGap() throws Exception {
        Phone.call("Sign/addSign", "token", dad, "sign_time", day(-3));
        Phone.call("Sign/addSign", "token", dad, "sign_time", day(-2));
        start(dad);
        phone.click("我的");
        // checked in meanwhile on another phone: the gap yesterday starts a new streak
        assertEquals("签到成功，已连续签到1天，积分+5", Phone.call("Sign/userSign", "token", dad).getString("message"));
        phone.click("签到");
        assertEquals("今天已经签到过了", phone.toasts.get(phone.toasts.size() - 1));
        assertEquals(11, me(dad).getIntValue("points"));

        phone.click("首页");
        phone.click("我的");
        phone.click("已签到");
        assertEquals("累计签到1天", phone.text("sign_alltime"));
    }

    @Test
    public void editMyProfile() throws Exception {
        File pictures = Files.createTempDirectory("pictures").toFile();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "me.png"))) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Phone.putPhotos(pictures);
        start(dad);
        phone.click("我的");
        phone.click("个人资料");
        phone.click("textV2");
        phone.type("textV1", "小明爸爸");
        phone.click("system_button");
        assertEquals("小明爸爸", phone.text("textV2"));

        phone.click("view1");
        AdapterView<?> grid = (AdapterView<?>) phone.find("list");
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        phone.settle();

        phone.click("user_btn_email");
        phone.type("textV1", "dad@example.com");
        phone.click("button1");
        assertEquals("dad@example.com", phone.text("user_email"));
        for (String account : new String[]{"user_btn_qq", "user_btn_wx", "user_btn_wb"}) {
            phone.click(account);
            phone.click("button1");
        }
        assertEquals("已绑定", phone.text("user_qq"));
        assertEquals("已绑定", phone.text("user_wx"));
        assertEquals("已绑定", phone.text("user_wb"));
        JSONObject data = me(dad);
        assertEquals("小明爸爸", data.getString("nickname"));
        assertEquals("dad@example.com", data.getString("email"));
        assertTrue(data.getString("headpic").contains("/upload/"));
        assertFalse(data.getString("qq").isEmpty() || data.getString("wx").isEmpty() || data.getString("wb").isEmpty());
        phone.click("user_btn_email");
        phone.type("textV1", "dad@example.org");
        phone.find("button1").performClick();
        phone.leave();   // gone before the answer
        assertEquals("dad@example.org", me(dad).getString("email"));

        phone.click("user_btn_phone");
        phone.type("textV1", "13900000009");
        phone.click("button1");
        phone.type("textV2", phone.server.lastCode("13900000009"));
        phone.click("button2");
        assertEquals(WelcomeActivity.class, phone.top().getClass());
        assertEquals(1, Phone.call("Login/login", "phone", "13900000009", "pass", "secret1").getIntValue("state"));
    }

    @Test
    public void passwordChangeNeedsTheOldOne() throws Exception {
        start(dad);
        phone.click("我的");
        phone.click("个人资料");
        phone.click("user_btn_password");
        phone.type("textV1", "wrong1");
        phone.type("textV2", "newpass1");
        phone.click("button1");
        assertEquals("原密码错误", phone.toasts.get(phone.toasts.size() - 1));
        assertEquals(EditUserActivity.class, phone.top().getClass());

        phone.type("textV1", "secret1");
        phone.click("button1");
        assertEquals(WelcomeActivity.class, phone.top().getClass());
        assertEquals(1, Phone.call("Login/login", "phone", DAD, "pass", "newpass1").getIntValue("state"));
        assertEquals("密码错误", Phone.call("Login/login", "phone", DAD, "pass", "secret1").getString("message"));
    }

    @Test
    public void settingsFontSizeBabiesAndRelatives() throws Exception {
        family();
        start(dad);
        phone.click("我的");
        phone.click("设置");
        assertEquals("中", phone.text("settings_size"));
        phone.click("settings_btn_size");
        phone.click("button3");
        // the app restarts from the splash with the larger font
        assertEquals(WelcomeActivity.class, phone.top().getClass());
        phone.advance(3000);
        assertEquals(MainActivity.class, phone.top().getClass());
        assertEquals(1.5f, phone.top().getResources().getConfiguration().fontScale, 0f);
        phone.click("我的");
        phone.click("设置");
        assertEquals("大", phone.text("settings_size"));
        int pages = ((FragmentActivity) phone.top()).getSupportFragmentManager().getFragments().size();
        phone.back();
        phone.click("设置");   // the same page again, not one more
        assertEquals(pages, ((FragmentActivity) phone.top()).getSupportFragmentManager().getFragments().size());

        phone.click("settings_btn__my_baby");
        assertTrue(phone.shows("小宝"));
        phone.back();
        phone.click("settings_btn_sidekicker");
        assertEquals(Relation2Activity.class, phone.top().getClass());
        assertTrue(phone.shows("奶奶"));
        assertNotEquals(0, ((ListView) phone.find("view1")).getCount());
    }
}
