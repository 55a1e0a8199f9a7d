/*
 * Runs the account flows against the app under Robolectric, with each test on a phone freshly
 * booted by Phone.boot and stopped afterward. Checks look at both sides: which activity is on top
 * and what text or toasts it shows, and what the server says about the saved token through
 * Phone.call. The helpers chain in a fixed order. chooser stores the current version so the guide
 * is skipped and waits out the splash. codeForm then fills a form using the code the server
 * recorded.
 */
package com.drabedex.babypath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drabedex.babypath.utils.ACache;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.net.InetSocketAddress;

/** J1 to J8: start, guide, register, log in, forgotten password, QQ/WeChat/Weibo, log out, leave. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // only then do windows become visible, and Fresco loads images for visible views only
public class AccountTest {
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = Phone.boot();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    private static String savedToken() {
        // Reads the "login" entry from the "user" cache, and the tests assert on that value
        // directly.
        return ACache.get(Phone.app(), "user").getAsString("login");
    }

    /** The server's view of a token: the user's data, or state 3 when it is not logged in. */
    private static JSONObject me(String token) throws Exception {
        return Phone.call("Index/personData", "token", token);
    }

    /** The app started on this version before: the splash, then the login chooser. */
    private void chooser() {
        // Storing the current version code makes the start behave like a repeat start, so the
        // guide pages are skipped.
        Phone.app().getSharedPreferences("ver", Context.MODE_PRIVATE).edit().putInt("ver", BuildConfig.VERSION_CODE).apply();
        phone.start(WelcomeActivity.class, null);
        // 3000 ms on the phone's clock covers the splash delay.
        phone.advance(3000);
    }

    /** Fills phone, SMS code (as the server sent it) and password and confirms. */
    private void codeForm(String number, String pass) {
        phone.type("textV1", number);
        phone.click("获取验证码");
        // The code is taken from the server's record for the number rather than typed by hand, so
        // it must be fetched after the click that requests it.
        phone.type("textV2", phone.server.lastCode(number));
        phone.type("textV3", pass);
        phone.click("button2");
    }

    private void logOut() {
        phone.click("我的");
        phone.click("个人资料");
        phone.click("退出登录");
        phone.click("确定");
    }

    /** Waits (a second of the phone's time at most) until the server's picture is decoded and shown. */
    private boolean loaded(String path) {
        Uri uri = Uri.parse(phone.server.base() + path);
        // 50 rounds of 20 ms give the one second of phone time the helper allows.
        for (int i = 0; i < 50 && !Fresco.getImagePipeline().isInBitmapMemoryCache(uri); i++) {
            phone.advance(20);
        }
        return Fresco.getImagePipeline().isInBitmapMemoryCache(uri);
    }

    @Test
    public void startShowsServerImagesThenHomeForSavedTokenElseLoginChooser() throws Exception {
        phone.start(WelcomeActivity.class, null);
        assertTrue(loaded("img/kp.png"));
        phone.advance(3000);
        phone.back(); // the guide
        assertTrue(phone.shows("注册"));
        assertTrue(loaded("img/loginbg.png"));
        // The login background view is expected to keep a width to height ratio of 1.2.
        assertEquals(1.2f, ((SimpleDraweeView) phone.find("view3")).getAspectRatio(), 0.001f);

        phone.stop();
        // A fresh boot with a stored token checks the other branch of the start: straight to
        // MainActivity.
        phone = Phone.boot();
        phone.startLoggedIn(phone.newUser("13800000001", "secret1").getString("token"));
        assertEquals(MainActivity.class, phone.top().getClass());
    }

    @Test
    public void guidePagesOnFirstStartOfNewVersion() {
        // One version below the current one makes this count as the first start of a new version.
        Phone.app().getSharedPreferences("ver", Context.MODE_PRIVATE).edit().putInt("ver", BuildConfig.VERSION_CODE - 1).apply();
        phone.start(WelcomeActivity.class, null);
        phone.advance(3000);
        assertEquals(GuideActivity.class, phone.top().getClass());
        phone.click("成长记录");
        phone.click("大事件");
        phone.click("相册");
        phone.click("开始使用");
        assertEquals(WelcomeActivity.class, phone.top().getClass());
        assertTrue(phone.shows("注册"));
        // After the guide the stored version must equal the current one, so the guide does not
        // come back.
        assertEquals(BuildConfig.VERSION_CODE, Phone.app().getSharedPreferences("ver", Context.MODE_PRIVATE).getInt("ver", 0));
    }

    @Test
    public void registerWithPhoneCodeAndPasswordLandsLoggedIn() throws Exception {
        chooser();
        phone.click("注册");
        codeForm("13800000002", "secret2");
        assertTrue(phone.toasts.contains("注册成功"));
        assertEquals(MainActivity.class, phone.top().getClass());
        // The server confirms that the saved token belongs to the number just registered.
        assertEquals("13800000002", me(savedToken()).getJSONObject("data").getString("phone"));
    }

    @Test
    public void logInWithPhoneAndPasswordWrongOneShowsServerMessage() throws Exception {
        phone.newUser("13800000003", "secret3");
        chooser();
        phone.click("登录");
        phone.type("textV1", "13800000003");
        phone.type("textV2", "secret4");
        phone.click("button2");
        // A wrong password must leave the user on the login screen, showing the server's message
        // as a toast.
        assertEquals(LoginActivity.class, phone.top().getClass());
        assertTrue(phone.toasts.contains("密码错误"));
        phone.type("textV2", "secret3");
        phone.click("button2");
        assertEquals(MainActivity.class, phone.top().getClass());
        // A state of 1 is what the server reports for a logged-in token.
        assertEquals(1, me(savedToken()).getIntValue("state"));
    }

    @Test
    public void forgottenPasswordResetThenLogsInWithTheNewOne() throws Exception {
        phone.newUser("13800000004", "oldpass");
        chooser();
        phone.click("忘记密码？");
        codeForm("13800000004", "newpass");
        assertTrue(phone.toasts.contains("密码已重置"));
        assertEquals(MainActivity.class, phone.top().getClass());
        // After the reset, the old password gets state 2 from the server and the new one gets
        // state 1.
        assertEquals(2, Phone.call("Login/login", "phone", "13800000004", "pass", "oldpass").getIntValue("state"));
        assertEquals(1, Phone.call("Login/login", "phone", "13800000004", "pass", "newpass").getIntValue("state"));
    }

    @Test
    public void thirdPartyUnknownAccountBindsPhoneKnownOneLogsIn() throws Exception {
        chooser();
        // QQ with an unknown account leads to the bind-phone screen. WeChat is then bound to the
        // same number, so afterward QQ and WeChat are set on the account and Weibo is not.
        phone.click("QQ");
        assertEquals("绑定手机号", phone.text("system_title"));
        codeForm("13800000005", "secret5");
        assertEquals(MainActivity.class, phone.top().getClass());
        logOut();
        phone.click("微信");
        codeForm("13800000005", "secret5");
        assertEquals(MainActivity.class, phone.top().getClass());
        logOut();
        // Weibo is still unknown, so it asks to bind again. Going back and choosing WeChat, which
        // is now bound, logs in without the form.
        phone.click("微博");
        assertEquals("绑定手机号", phone.text("system_title"));
        phone.click("返回");
        phone.click("微信");
        assertEquals(MainActivity.class, phone.top().getClass());
        JSONObject data = me(savedToken()).getJSONObject("data");
        assertEquals("13800000005", data.getString("phone"));
        assertFalse(data.getString("qq").isEmpty());
        assertFalse(data.getString("wx").isEmpty());
        assertTrue(data.getString("wb").isEmpty());
    }

    @Test
    public void logOutReturnsToLoginChooserWithTokenGone() throws Exception {
        String token = phone.newUser("13800000006", "secret6").getString("token");
        phone.startLoggedIn(token);
        logOut();
        assertEquals(WelcomeActivity.class, phone.top().getClass());
        assertTrue(phone.shows("注册"));
        assertNull(savedToken());
        // State 3 shows that logging out also ends the token on the server, not only in the local
        // cache.
        assertEquals(3, me(token).getIntValue("state"));
    }

    @Test
    public void twoBacksWithinTwoSecondsLeaveTheApp() throws Exception {
        phone.startLoggedIn(phone.newUser("13800000007", "secret7").getString("token"));
        phone.back();
        assertTrue(phone.toasts.contains("再按一次退出"));
        // 2500 ms passes the two second window, so this back only warns again and the app stays
        // open.
        phone.advance(2500);
        phone.back();
        assertNotNull(phone.top());
        // Within one second of the previous warning, the next back leaves the app.
        phone.advance(1000);
        phone.back();
        assertNull(phone.top());

        // left during the splash: nothing opens when its three seconds are up
        phone.start(WelcomeActivity.class, null);
        phone.back();
        phone.back();
        assertNull(phone.top());
        // Starts are cleared first, so any activity found after the three seconds can only come
        // from the splash timer.
        shadowOf(Phone.app()).clearNextStartedActivities();
        phone.advance(3000);
        assertNull(shadowOf(Phone.app()).getNextStartedActivity());
    }

    @Test
    public void phoneNumberIsCheckedBeforeAnyRequest() {
        chooser();
        phone.click("登录");
        // One number has ten digits and the other does not start with 1. Both must be rejected
        // with the field error.
        for (String bad : new String[]{"1380000000", "23800000000"}) {
            phone.type("textV1", bad);
            phone.type("textV2", "secret8");
            phone.click("button2");
            assertEquals("请输入正确的手机号", String.valueOf(((TextView) phone.find("textV1")).getError()));
        }
        assertEquals(LoginActivity.class, phone.top().getClass());
        phone.click("忘记密码？");
        phone.type("textV1", "1380000000");
        phone.click("获取验证码");
        assertEquals("请输入正确的手机号", String.valueOf(((TextView) phone.find("textV1")).getError()));
        assertEquals("获取验证码", phone.text("button1"));
        // No code recorded for the number shows that no request was sent.
        assertNull(phone.server.lastCode("1380000000"));
    }

    @Test
    public void codeButtonCountsDownSixtySecondsThenSendsAgain() {
        chooser();
        phone.click("注册");
        phone.type("textV1", "13800000009");
        phone.click("获取验证码");
        String first = phone.server.lastCode("13800000009");
        assertEquals("60秒后重发", phone.text("button1"));
        // After 30 s of the 60 s countdown the label reads 30.
        phone.advance(30000);
        assertEquals("30秒后重发", phone.text("button1"));
        phone.click("button1");
        // A tap during the countdown leaves the server's code unchanged.
        assertEquals(first, phone.server.lastCode("13800000009"));
        // 30 s plus 31 s passes the full 60 s, so the button is usable again.
        phone.advance(31000);
        assertEquals("获取验证码", phone.text("button1"));
        phone.click("获取验证码");
        assertEquals("60秒后重发", phone.text("button1"));
    }

    @Test
    public void refusedTokenSendsUserBackToWelcomeScreen() throws Exception {
        // a check answered with a page instead of a number counts as refused
        HttpServer front = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // This front server answers tokenState with a 200 HTML page and passes every other path to
        // the test server. Setting babypath.server makes the app's requests go through it.
        front.createContext("/", ex -> {
            if (ex.getRequestURI().getPath().endsWith("/Index/tokenState")) {
                byte[] page = "<html>502 Bad Gateway</html>".getBytes("UTF-8");
                ex.sendResponseHeaders(200, page.length);
                ex.getResponseBody().write(page);
                ex.close();
            } else {
                phone.server.handle(ex);
            }
        });
        front.start();
        System.setProperty("babypath.server", "http://127.0.0.1:" + front.getAddress().getPort() + "/");
        ACache.get(Phone.app(), "user").put("login", phone.newUser("13800000011", "secret11").getString("token"));
        chooser();
        // Even a valid saved token ends on the login chooser when the check returns that page.
        assertTrue(phone.shows("注册"));
        front.stop(0);
        phone.stop();
        phone = Phone.boot();

        // A token the server does not know is cleared and the chooser shown.
        ACache.get(Phone.app(), "user").put("login", "nosuchtoken");
        chooser();
        assertEquals(WelcomeActivity.class, phone.top().getClass());
        assertTrue(phone.shows("注册"));
        assertNull(savedToken());

        phone.stop();
        phone = Phone.boot();
        String token = phone.newUser("13800000010", "secret10").getString("token");
        phone.startLoggedIn(token);
        // Logging out on the server behind the app's back makes the next request, triggered by
        // opening the "我的" tab, send the user to the welcome screen.
        Phone.call("Login/logout", "token", token);
        phone.click("我的");
        assertEquals(WelcomeActivity.class, phone.top().getClass());
        assertTrue(phone.shows("注册"));
    }
}
