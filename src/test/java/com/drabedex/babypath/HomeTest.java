/*
 * Drives the home screen and baby management through the Phone helper: the timeline and its
 * paging, adding, switching, editing and deleting babies, inviting relatives, input limits, unborn
 * babies and a revoked token. A fresh phone is booted for each test. Server data is created and
 * read with the static helpers user, baby, detail, firstBaby and post before or after the screens
 * are used. pickToday works out where to tap in the date picker. row and relatives find rows in
 * the list of babies, and activity searches the open screens.
 */
package com.drabedex.babypath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drabedex.babypath.entity.Dynamic;
import com.drabedex.babypath.utils.ACache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;

import javax.imageio.ImageIO;

/** J9-J13: home, add a baby, switch, edit and delete a baby, invite relatives; limits, the unborn branch, a refused token. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = Phone.boot();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    private String user(String number) throws Exception {
        // Every user has the same password; only the phone number differs.
        return phone.newUser(number, "secret1").getString("token");
    }

    /** A baby added on the server; rid 1 爸爸, 2 妈妈, 3 爷爷, 4 奶奶. */
    private static int baby(String token, String sex, String name, String rid) throws Exception {
        // The birthday is fixed, and the answer's data.bid is returned as an int.
        return Phone.call("Baby/addBaby", "token", token, "baby_sex", sex, "baby_name", name, "baby_birthday", "2024-3-5",
                "baby_height", "80", "baby_weight", "11", "rid", rid).getJSONObject("data").getIntValue("bid");
    }

    private static JSONObject detail(String token, int bid) throws Exception {
        return Phone.call("Baby/myBabyDetail", "token", token, "bid", "" + bid).getJSONObject("data");
    }

    private static JSONObject firstBaby(String token) throws Exception {
        // data1 holds the babies the user added, and data2 the ones they follow (as read below);
        // this returns the first added one.
        return Phone.call("Baby/allBaby", "token", token).getJSONArray("data1").getJSONObject(0);
    }

    /** A post with files (form field, file name pairs) sent as the app sends it, multipart. */
    private static void post(String[] files, String... kv) throws Exception {
        // Works on a copy, so the caller's array keeps its names. Each odd slot, a file name, is
        // swapped for the path of a 3-byte file in the app cache; for example
        // {"photo_s_0","a.jpg"} becomes {"photo_s_0",".../cache/a.jpg"}.
        String[] parts = files.clone();
        for (int i = 1; i < parts.length; i += 2) {
            File f = new File(Phone.app().getCacheDir(), parts[i]);
            java.nio.file.Files.write(f.toPath(), new byte[]{1, 2, 3});
            parts[i] = f.getPath();
        }
        Phone.upload("Baby/addBabyRecord", kv, parts);
    }

    /** Taps today in the open date picker: this month comes first, under a 64dp title, in rows of 44dp from Sunday. */
    private void pickToday() {
        View month = ((ViewGroup) phone.find("calendar_view")).getChildAt(0);
        Calendar c = Calendar.getInstance();
        // For example, if the 1st falls on a Wednesday (offset 3) and today is the 15th, cell is
        // 14+3=17. That gives column 17%7=3 and row 17/7=2, so x=width/7*3.5 and
        // y=top+dp*(64+44*2.5)=top+174dp.
        int cell = c.get(Calendar.DAY_OF_MONTH) - 1;
        c.set(Calendar.DAY_OF_MONTH, 1);
        cell += c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        float dp = month.getResources().getDisplayMetrics().density;
        phone.click("calendar_view@" + (int) (month.getWidth() / 7f * (cell % 7 + 0.5f)) + ","
                + (int) (month.getTop() + dp * (64 + 44 * (cell / 7 + 0.5f))));
    }

    private static String today(String pattern) {
        // Formats in the default locale: yyyy-M-d matches the edit screen's unpadded date, and
        // yyyy-MM-dd matches the server's.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private ListView timeline() {
        return (ListView) phone.find("main_list");
    }

    private String postText(int position) {
        // Position 0 is the header and 1 is the add-card, so 2 is the newest post.
        return ((Dynamic) timeline().getItemAtPosition(position)).getText();
    }

    private void backHome() {
        // Goes back one screen at a time until the home screen is on top.
        while (!(phone.top() instanceof MainActivity)) {
            phone.back();
        }
    }

    @Test
    public void homeShowsEveryKindOfPostRefreshesAndLoadsMore() throws Exception {
        String a = user("13800000001");
        int bid = baby(a, "2", "小红", "2");
        String b = "" + bid;
        for (int i = 1; i <= 5; i++) {
            // Twelve posts in all: five old text posts, a growth record, a text post, posts with
            // one, two and three photos (the last with bigs and a title), a video post and a voice
            // post.
            Phone.call("Baby/addBabyRecord", "token", a, "bid", b, "stype", "1", "desc", "旧" + i, "shottime", "2025-1-" + i);
        }
        Phone.call("Baby/addBabyRecord", "token", a, "bid", b, "stype", "0", "baby_height", "81", "baby_weight", "12", "shottime", "2025-2-1");
        Phone.call("Baby/addBabyRecord", "token", a, "bid", b, "stype", "1", "desc", "文字", "shottime", "2025-2-2");
        post(new String[]{"photo_s_0", "a.jpg"}, "token", a, "bid", b, "stype", "1", "shottime", "2025-2-3");
        post(new String[]{"photo_s_0", "a.jpg", "photo_s_1", "b.jpg"}, "token", a, "bid", b, "stype", "1", "shottime", "2025-2-4");
        post(new String[]{"photo_s_0", "a.jpg", "photo_s_1", "b.jpg", "photo_s_2", "c.jpg"}, "token", a, "bid", b, "stype", "1",
                "shottime", "2025-2-5", "bigs", "1", "title", "第一次走路");
        post(new String[]{"video", "v.mp4", "video_pic", "v.jpg"}, "token", a, "bid", b, "stype", "2", "shottime", "2025-2-6");
        post(new String[]{"audio", "a.mp3"}, "token", a, "bid", b, "stype", "3", "shottime", "2025-2-7");
        // location allowed: the post screens the menu opens look for the place
        shadowOf(Phone.app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        phone.startLoggedIn(a);
        phone.advance(1500);   // the list refreshes 1.2 s after it shows

        assertTrue(phone.text("main_baby_name").startsWith("小红"));
        ListView list = timeline();
        // The first page holds 10 of the 12 posts, plus the header and the add-card.
        assertEquals(12, list.getCount());   // header, add-card, first page of 10
        EnumSet<Dynamic.DTYPE> kinds = EnumSet.noneOf(Dynamic.DTYPE.class);
        // Starting at 1 skips the header; each row is rendered with getView so that every layout
        // is built. The kinds seen must be every DTYPE except YEAR.
        for (int i = 1; i < list.getCount(); i++) {
            kinds.add(((Dynamic) list.getItemAtPosition(i)).getDtype());
            list.getAdapter().getView(i, null, list);
        }
        assertEquals(EnumSet.complementOf(EnumSet.of(Dynamic.DTYPE.YEAR)), kinds);

        // pull to refresh shows a post made meanwhile; a scroll to the end loads the next page
        Phone.call("Baby/addBabyRecord", "token", a, "bid", b, "stype", "1", "desc", "新的一天", "shottime", "2025-3-1");
        // A downward swipe refreshes; the new post has the newest shottime, so it lands at
        // position 2.
        phone.swipe("main_list", 0, 250);
        phone.advance(1500);
        assertEquals("新的一天", postText(2));
        // Scrolls up to ten times until the second page arrives: 13 posts plus 2 fixed rows make
        // 15, and the oldest, 旧1, is last.
        for (int i = 0; i < 10 && list.getCount() < 15; i++) {
            phone.swipe("main_list", 0, -300);
        }
        assertEquals(15, list.getCount());
        assertEquals("旧1", postText(14));

        // the add-card imports old photos; the floating menu opens the four kinds of post
        phone.swipe("main_list", 0, 3000);
        phone.click("记录宝宝今天的点滴吧");
        assertEquals(bid, activity(ImportPhotoActivity.class).getIntent().getIntExtra("id", 0));
        backHome();
        // The floating menu's entries are labeled 1 to 4, and each opens PutActivity with that
        // type and the current bid.
        for (int type = 1; type <= 4; type++) {
            phone.click("FloatingActionButton");
            phone.click("" + type);
            Intent put = activity(PutActivity.class).getIntent();
            assertEquals(type, put.getIntExtra("type", 0));
            assertEquals(bid, put.getIntExtra("bid", 0));
            backHome();
        }
    }

    private Activity activity(Class<?> cls) {
        // Searches every open screen, not just the top one, and fails the test if no activity of
        // exactly that class is open.
        for (ActivityController<?> c : phone.stack) {
            if (c.get().getClass() == cls) {
                return c.get();
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not open");
    }

    @Test
    public void addBabyWithARelationFromTheListThenTyped() throws Exception {
        String a = user("13800000001");
        phone.startLoggedIn(a);
        assertTrue(phone.shows("还没有宝宝，快来添加吧"));
        phone.click("添加宝宝");
        phone.click("sex_girl");
        phone.type("textV1", "小红");
        phone.type("textV2", "60");
        phone.type("textV3", "6");
        phone.click("出生日期");
        pickToday();
        // 其他 opens the list of relations; 奶奶 is chosen first, then a typed 干妈 replaces it, and the
        // server saves that as rename.
        phone.click("其他");
        phone.click("奶奶");
        assertEquals("奶奶", phone.text("button3"));
        phone.click("奶奶");
        phone.swipe("view1", 0, -400);
        phone.click("其他");
        phone.type("textV1", "干妈");
        phone.click("system_button");
        assertEquals("干妈", phone.text("button3"));
        phone.click("完成");
        phone.advance(1500);

        assertTrue(phone.toasts.contains("添加成功"));
        assertTrue(phone.text("main_baby_name").startsWith("小红"));
        JSONObject baby = firstBaby(a);
        assertEquals(2, baby.getIntValue("baby_sex"));
        assertEquals("干妈", baby.getString("rename"));
        assertEquals(today("yyyy-MM-dd"), baby.getString("baby_birthday"));
        assertEquals(60, detail(a, baby.getIntValue("id")).getIntValue("baby_height"));
    }

    @Test
    public void switchToAFollowedBabyWhoseRightHidesTheInvite() throws Exception {
        String a = user("13800000001"), b = user("13800000002");
        baby(a, "2", "小红", "2");
        int boy = baby(b, "1", "小刚", "1");
        Phone.call("Share/concerns", "token", a, "bid", "" + boy, "rid", "3");   // a follows as 爷爷: no right to invite
        Phone.call("Baby/addBabyRecord", "token", b, "bid", "" + boy, "stype", "1", "desc", "小刚的记录", "shottime", "2025-1-1");
        phone.startLoggedIn(a);
        phone.advance(1500);
        assertTrue(phone.text("main_baby_name").startsWith("小红"));
        assertTrue(phone.shows("main_share"));

        phone.click("system_title");
        // button2 shows on the row of the user's own baby and is gone on the followed baby's row.
        assertEquals(View.VISIBLE, row("小红").findViewById(R.id.button2).getVisibility());
        assertEquals(View.GONE, row("小刚").findViewById(R.id.button2).getVisibility());
        // The followed boy has two relatives: his owner and a.
        assertTrue(relatives("小刚").endsWith("2位亲友关注"));
        phone.click("小刚");
        phone.advance(1500);

        assertTrue(phone.text("main_baby_name").startsWith("小刚"));
        assertEquals("小刚的记录", postText(2));
        assertFalse(phone.shows("main_share"));
        // Reopening and leaving the list of babies reloads it, and the chosen baby must stay
        // selected.
        phone.click("system_title");   // the list reloads the babies: the choice stays
        phone.back();
        phone.advance(1500);
        assertTrue(phone.text("main_baby_name").startsWith("小刚"));
        // The choice is kept in the baby preferences under bid.
        assertEquals(boy, Phone.app().getSharedPreferences("baby", 0).getInt("bid", -1));
    }

    private String relatives(String name) {
        return ((TextView) row(name).findViewById(R.id.textV2)).getText().toString();
    }

    private View row(String name) {
        View v = phone.find(name);
        // Climbs to the direct child of the ListView, the whole row of that baby.
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    @Test
    public void editEveryDetailThenDeleteTheBaby() throws Exception {
        String a = user("13800000001");
        int bid = baby(a, "2", "小红", "2");
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        // A 40x30 JPEG in DCIM gives the image pickers one picture to choose for the head and
        // background photos.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(dcim, "p1.jpg"));
        phone.startLoggedIn(a);
        phone.advance(1500);
        phone.offline(true);
        // With the network off, the baby details screen closes right away and home stays on top.
        phone.click("main_baby_icon");   // without a network the screen says so and closes
        phone.offline(false);
        assertEquals(MainActivity.class, phone.top().getClass());
        phone.click("main_baby_icon");

        // button1 edits the name, button2 the birthday, and button3 height and weight; view3
        // changes the head picture and 更换背景 the background.
        phone.click("button1");
        phone.type("textV1", "小红红");
        phone.click("system_button");
        assertEquals("小红红", phone.text("edit_name"));
        phone.click("button2");
        pickToday();
        assertEquals(today("yyyy-M-d"), phone.text("edit_birthday"));
        phone.click("button3");
        phone.type("textV1", "85");
        phone.type("textV2", "12");
        phone.click("system_button");
        assertEquals("85 cm", phone.text("edit_stature"));
        assertEquals("12 kg", phone.text("edit_weight"));
        phone.click("view3");
        phone.click("ImageView");
        phone.click("system_button");
        phone.click("更换背景");
        phone.click("ImageView");

        JSONObject d = detail(a, bid);
        assertEquals("小红红", d.getString("baby_name"));
        assertEquals(today("yyyy-MM-dd"), d.getString("baby_birthday"));
        assertEquals(85, d.getIntValue("baby_height"));
        assertEquals(12, d.getIntValue("baby_weight"));
        // Uploaded pictures come back as paths containing /upload/.
        assertTrue(d.getString("baby_headpic").contains("/upload/"));
        assertTrue(d.getString("baby_bgpic").contains("/upload/"));
        phone.click("system_back");
        phone.advance(1500);
        assertTrue(phone.text("main_baby_name").startsWith("小红红"));

        phone.click("main_baby_icon");
        // Deleting goes through the menu's 删除宝宝 and then a confirmation that offers 取消 and 删除.
        phone.click("system_button");
        phone.click("删除宝宝");
        assertTrue(phone.shows("取消"));
        phone.click("删除");
        assertTrue(phone.toasts.contains("删除成功"));
        assertTrue(phone.shows("还没有宝宝，快来添加吧"));
        assertTrue(Phone.call("Baby/allBaby", "token", a).getJSONArray("data1").isEmpty());
    }

    @Test
    public void deletingTheLastBornBabyFromTheListLeavesTheWelcomePage() throws Exception {
        String a = user("13800000001");
        baby(a, "2", "小乐", "2");
        // baby_sex 3 marks a baby not yet born; after the born one is deleted, home shows the
        // empty-state prompt, because unborn babies have no place there.
        baby(a, "3", "宝宝还未出生", "2");
        phone.startLoggedIn(a);
        phone.advance(1500);
        phone.click("system_title");
        row("小乐").findViewById(R.id.button2).performClick();
        phone.settle();
        phone.click("system_button");
        phone.click("删除宝宝");
        phone.click("删除");
        phone.back();
        phone.advance(1500);
        assertTrue(phone.shows("还没有宝宝，快来添加吧"));
    }

    @Test
    public void inviteRelativesBySmsQqWeChatAndFromTheRelativesList() throws Exception {
        String a = user("13800000001");
        int bid = baby(a, "2", "小红", "2");
        // The invite link is built from the bid and must end every SMS body.
        String link = "http://app.example/Share/concerns?bid=" + bid;
        phone.startLoggedIn(a);
        phone.advance(1500);

        phone.click("main_share");
        phone.click("短信");
        // The SMS starts with the inviter's relation (rid 2, 妈妈) and the baby's name.
        String sms = last().getStringExtra("sms_body");
        assertTrue(sms, sms.startsWith("妈妈邀请你一起关注小红") && sms.endsWith(link));
        // Choosing QQ or WeChat closes the share sheet.
        for (String app : new String[]{"QQ好友", "微信好友"}) {
            phone.click("main_share");
            phone.click(app);
            assertFalse(phone.shows(app));
        }

        // The same invite can be sent from the relatives list, reached through 我的, then 设置, then
        // 亲友团.
        phone.click("我的");
        phone.click("设置");
        phone.click("亲友团");
        phone.click("奶奶");
        phone.click("短信");
        assertTrue(last().getStringExtra("sms_body").endsWith(link));

        // a relative opens the link and follows as 奶奶: the baby now has two relatives
        String b = user("13800000002");
        // The second user follows with rid 4, so their followed list (data2) names the relation
        // 奶奶.
        Phone.call("Share/concerns", "token", b, "bid", "" + bid, "rid", "4");
        assertEquals("奶奶", Phone.call("Baby/allBaby", "token", b).getJSONArray("data2").getJSONObject(0).getString("rename"));
        phone.click("system_back");
        phone.click("我的宝宝");
        assertTrue(relatives("小红").endsWith("2位亲友关注"));
    }

    private Intent last() {
        return phone.outside.get(phone.outside.size() - 1);
    }

    @Test
    public void heightAndWeightLimits() throws Exception {
        String a = user("13800000001");
        phone.startLoggedIn(a);
        phone.click("添加宝宝");
        phone.click("sex_boy");
        phone.type("textV1", "小明");
        // Height 251 is over the 1–250 range, and weights 101 and 0 fall outside 1–100. Each is
        // refused with an error on its field, the form stays open and nothing is saved; 250 and
        // 100 are then accepted.
        phone.type("textV2", "251");
        phone.type("textV3", "100");
        phone.click("出生日期");
        pickToday();
        phone.click("爸爸");
        phone.click("完成");
        assertEquals("请输入1到250之间的整数", ((EditText) phone.find("textV2")).getError().toString());
        phone.type("textV2", "250");
        for (String weight : new String[]{"101", "0"}) {
            phone.type("textV3", weight);
            phone.click("完成");
            assertEquals("请输入1到100之间的整数", ((EditText) phone.find("textV3")).getError().toString());
        }
        assertEquals(AddBabyActivity.class, phone.top().getClass());
        assertTrue(Phone.call("Baby/allBaby", "token", a).getJSONArray("data1").isEmpty());

        phone.type("textV3", "100");
        phone.click("完成");
        JSONObject d = detail(a, firstBaby(a).getIntValue("id"));
        assertEquals(250, d.getIntValue("baby_height"));
        assertEquals(100, d.getIntValue("baby_weight"));
    }

    @Test
    public void anUnbornBabyHasADueDateAndNoPlaceOnHome() throws Exception {
        String a = user("13800000001");
        phone.startLoggedIn(a);
        phone.click("添加宝宝");
        phone.click("sex_unborn");
        // The unborn branch hides the height field and asks for a due date instead.
        assertFalse(phone.shows("textV2"));
        phone.click("预产期");
        pickToday();
        phone.click("其他");
        phone.click("奶奶");
        phone.click("完成");
        phone.advance(1500);

        JSONObject baby = firstBaby(a);
        assertEquals(3, baby.getIntValue("baby_sex"));
        assertEquals("宝宝还未出生", baby.getString("baby_name"));
        assertEquals("奶奶", baby.getString("rename"));
        // The server stores the unborn baby under the fixed name 宝宝还未出生 with height 0, and home
        // keeps its empty-state prompt.
        assertEquals(0, detail(a, baby.getIntValue("id")).getIntValue("baby_height"));
        assertEquals(MainActivity.class, phone.top().getClass());
        assertTrue(phone.shows("还没有宝宝，快来添加吧"));
    }

    @Test
    public void aRefusedTokenLeadsBackToTheLoginChooser() throws Exception {
        String a = user("13800000001");
        baby(a, "2", "小红", "2");
        phone.startLoggedIn(a);
        phone.advance(1500);
        // Revoking the token on the server makes the next pull-to-refresh be refused.
        Phone.call("Login/logout", "token", a);   // signed out on another phone
        phone.swipe("main_list", 0, 250);
        phone.advance(3000);

        assertEquals(WelcomeActivity.class, phone.top().getClass());
        assertTrue(phone.shows("登录"));
        // After 3 s the app is back at the welcome screen, and the cached login entry is cleared.
        assertNull(ACache.get(Phone.app(), "user").getAsString("login"));
    }
}
