/*
 * Drives the app through the Phone helper and checks both what the screens show and what the
 * server answers for one post's details. It covers comments, likes, notices, edits, deletion,
 * photo paging, voice playback, video hand-off and sharing intents. setUp registers a user and
 * adds one baby, keeping the token and bid that the post, detail and mother helpers reuse. Each
 * test first creates its posts directly on the server with post, then starts the app logged in
 * with start and acts through click, type and open. It then compares the screen with what detail
 * reads back.
 */
package com.drabedex.babypath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.czt.mp3recorder.MP3Recorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** J20-J23: a post's details and comments, likes, editing and deleting, photos, voice and video, sharing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp-xhdpi")
public class DetailsTest {
    /**
     * Each test gets a fresh folder for downloaded pictures, voice notes and empty video files.
     * newFile throws if the same name is asked for twice in one test, so every test uses each of
     * a.png, b.png, voice.mp3 and v.mp4 at most once.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Phone phone;
    /**
     * Set in setUp, and set again in refusedTokenLeadsToTheLoginScreen after a new login, so that
     * detail keeps working once the old token is revoked.
     */
    private String token;
    /**
     * Id of the baby added in setUp, passed with every post and detail call.
     */
    private String bid;

    @Before
    public void setUp() throws Exception {
        phone = Phone.boot();
        // the phone's owner has let the app know its location (else the edit screens keep asking)
        org.robolectric.Shadows.shadowOf(Phone.app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        token = phone.newUser("13800000001", "secret1").getString("token");
        // The setUp user adds the baby with rid 1, so mother's rid 2 makes a second relation to
        // the same baby; the name 小米 shows up again in the share summary.
        bid = Phone.call("Baby/addBaby", "token", token, "baby_name", "小米", "baby_sex", "1",
                "baby_birthday", "2024-01-01", "baby_height", "50", "baby_weight", "3", "rid", "1")
                .getJSONObject("data").getString("bid");
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    /** A relative of the baby (妈妈): answers the token. */
    private String mother() throws Exception {
        // The second user follows the setUp baby as rid 2, which is why the owner's notices begin
        // with 妈妈.
        String other = phone.newUser("13800000002", "secret2").getString("token");
        Phone.call("Share/concerns", "token", other, "bid", bid, "rid", "2");
        return other;
    }

    /** A post as the app sends it: a form, or a multipart form with files (field, path, ...). */
    private long post(String[] kv, String... files) throws Exception {
        // Prepends token and bid to the caller's pairs, so callers pass only the post fields; a kv
        // of 4 strings gives a form of 8.
        String[] form = new String[kv.length + 4];
        System.arraycopy(new String[]{"token", token, "bid", bid}, 0, form, 0, 4);
        System.arraycopy(kv, 0, form, 4, kv.length);
        // Always sent through upload even without files, and returns data.id of the new record,
        // which detail later looks up.
        return Phone.upload("Baby/addBabyRecord", form, files).getJSONObject("data").getLongValue("id");
    }

    private JSONObject detail(long id) throws Exception {
        // Reads the post with the current token field, so after a re-login it uses the new token.
        return Phone.call("Baby/dtDetail", "token", token, "id", "" + id, "bid", bid);
    }

    /** A picture from the server replacement's placeholder images, as a file. */
    private String picture(String name) throws Exception {
        // The base URL comes from the babypath.server system property and is joined directly with
        // img/, so the property must end with a slash.
        Request request = new Request.Builder().url(System.getProperty("babypath.server") + "img/" + name).build();
        File f = tmp.newFile(name);
        // The whole response body is copied into the temporary file, and try-with-resources closes
        // the response afterwards.
        try (Response r = new OkHttpClient().newCall(request).execute()) {
            Files.write(f.toPath(), r.body().bytes());
        }
        return f.getPath();
    }

    /** A voice note of about the given length, as the phone's recorder makes it. */
    private String voice(long millis) throws Exception {
        File f = tmp.newFile("voice.mp3");
        // Records with the real MP3 recorder for the given time;
        // voiceNotePlaysAndVideoGoesToThePlayer relies on a 3000 ms note still playing at 1.1 s
        // and finished by 3.6 s.
        MP3Recorder recorder = new MP3Recorder(f);
        recorder.start();
        SystemClock.sleep(millis);
        recorder.stop();
        return f.getPath();
    }

    /** Clicks a view of the timeline row that shows the text. */
    private void clickIn(String text, int id) {
        View row = phone.find(text);
        // Climbs from the text view to the direct child of the list, so that findViewById searches
        // only that row and clicks the button beside the matching post, not the first row's.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        row.findViewById(id).performClick();
        phone.settle();
    }

    /** The app started by a logged-in user, its timeline loaded. */
    private void start(String token) {
        phone.startLoggedIn(token);
        // 1500 ms is enough for the timeline's delayed refresh to arrive before the test reads it.
        phone.advance(1500);
    }

    private void open(String text) {
        phone.click(text);
        // Waits the same 1500 ms so that the details screen has its post and comments before any
        // check.
        phone.advance(1500);
    }

    @Test
    public void commentsListedAddedFromTimelineAndDetailsAndOwnDeleted() throws Exception {
        // The shottime and place set here are what the details title (2024年3月1日) and text_1 show
        // later.
        long id = post(new String[]{"stype", "1", "desc", "第一次笑", "ph_address", "北京", "shottime", "2024-03-01"});
        start(token);
        // The first comment is written from the timeline row, before the details screen is opened.
        phone.click("dynamic_item_comment");
        phone.type("main_comment_edit", "首页评论");
        phone.click("main_comment_ok");
        assertEquals("首页评论", phone.text("comment_text"));
        open("第一次笑");
        assertEquals("2024年3月1日", phone.text("system_title"));
        assertEquals("北京", phone.text("text_1"));
        assertTrue(phone.shows("首页评论"));
        phone.type("textV1", "真可爱");
        phone.click("button1");
        assertTrue(phone.shows("真可爱"));
        // Both the timeline comment and the details comment are stored on the server, which makes
        // two.
        assertEquals(2, detail(id).getJSONObject("data").getJSONArray("comments").size());

        // Long-pressing one's own comment offers 删除; after deletion the first remaining server
        // comment is the timeline one.
        phone.longClick("真可爱");
        phone.click("删除");
        assertFalse(phone.shows("真可爱"));
        assertEquals("首页评论", detail(id).getJSONObject("data").getJSONArray("comments").getJSONObject(0).getString("com_title"));
    }

    @Test
    public void onlyOnesOwnCommentCanBeDeleted() throws Exception {
        long id = post(new String[]{"stype", "1", "desc", "第一次笑"});
        // The mother comments through the API, with cid set to the post id, so the owner sees a
        // comment that is not theirs.
        Phone.call("Baby/comMent", "token", mother(), "bid", bid, "cid", "" + id, "com_title", "妈妈的评论");
        start(token);
        open("第一次笑");
        phone.longClick("妈妈的评论");
        phone.click("删除");
        assertTrue(phone.toasts.contains("只能删除自己的评论"));
        assertTrue(phone.shows("妈妈的评论"));
        // The refusal happens in the app, and the server still holds the mother's comment.
        assertEquals(1, detail(id).getJSONObject("data").getJSONArray("comments").size());
    }

    @Test
    public void likeCountGoesUpAndDownOnce() throws Exception {
        long id = post(new String[]{"stype", "1", "desc", "第一次笑"});
        start(token);
        // The like button's label is the count: one click takes it from 0 to 1, and a second click
        // takes it back to 0, on screen and on the server alike.
        phone.click("dynamic_item_like");
        assertEquals("1", phone.text("dynamic_item_like"));
        assertEquals(1, detail(id).getJSONObject("data").getIntValue("likes"));
        phone.click("dynamic_item_like");
        assertEquals("0", phone.text("dynamic_item_like"));
        assertEquals(0, detail(id).getJSONObject("data").getIntValue("likes"));
    }

    @Test
    public void postsOwnerGetsANoticeOfLikesAndComments() throws Exception {
        post(new String[]{"stype", "1", "desc", "第一次笑"});
        String other = mother();
        start(other);
        // The mother likes and comments on the owner's post; the notices go to the owner only.
        phone.click("dynamic_item_like");
        open("第一次笑");
        phone.type("textV1", "真可爱");
        phone.click("button1");
        String notices = Phone.call("Jpush/userNotices", "token", token).getJSONArray("data").toJSONString();
        assertTrue(notices, notices.contains("妈妈赞了你发布的记录") && notices.contains("妈妈评论：真可爱"));
        // The one who likes and comments gets no notice of their own actions.
        assertEquals(0, Phone.call("Jpush/userNotices", "token", other).getIntValue("count"));
    }

    @Test
    public void refusedTokenLeadsToTheLoginScreen() throws Exception {
        long id = post(new String[]{"stype", "1", "desc", "第一次笑"});
        start(token);
        open("第一次笑");
        // The token is revoked on the server while the details screen stays open, so the next
        // comment is refused.
        Phone.call("Login/logout", "token", token);
        phone.type("textV1", "真可爱");
        phone.click("button1");
        assertTrue(phone.toasts.contains("登录已失效，请重新登录"));
        // A delete attempted through the details menu with the revoked token ends on the welcome
        // screen.
        phone.click("system_button");
        phone.click("删除");
        phone.click("删除");
        assertEquals(WelcomeActivity.class, phone.top().getClass());
        token = Phone.call("Login/login", "phone", "13800000001", "pass", "secret1").getJSONObject("data").getString("token");
        // With a fresh login the post shows no comments, so the refused comment was never stored.
        assertTrue(detail(id).getJSONObject("data").getJSONArray("comments").isEmpty());
    }

    @Test
    public void editEachKindOfPost() throws Exception {
        long text = post(new String[]{"stype", "1", "desc", "文字", "ph_address", "北京", "shottime", "2024-04-05"});
        // stype 1 with photo_s_n files is a photo post, 3 with audio is a voice post, 2 with video
        // and video_pic is a video post, and 0 with height and weight is a growth record.
        long photo = post(new String[]{"stype", "1", "desc", "照片", "shottime", "2024-04-04"}, "photo_s_0", picture("a.png"));
        long audio = post(new String[]{"stype", "3", "desc", "咿咿呀呀", "shottime", "2024-04-03"}, "audio", voice(2000));
        long video = post(new String[]{"stype", "2", "desc", "会爬了", "shottime", "2024-04-02"},
                "video", tmp.newFile("v.mp4").getPath(), "video_pic", picture("b.png"));
        long growth = post(new String[]{"stype", "0", "desc", "量身高", "shottime", "2024-04-01", "baby_height", "60.5", "baby_weight", "6"});
        start(token);

        // The text post changes its text, its time to now, its place to 上海, and its visibility to
        // 仅父母可见, which the server stores as range 2.
        clickIn("文字", R.id.dynamic_item_edit);
        phone.type("textV1", "改过的文字");
        phone.click("put_info_time");
        phone.click("current_time");
        phone.click("put_info_location");
        phone.click("system_button");
        phone.type("textV1", "上海");
        phone.click("system_button");
        phone.click("put_info_jurisdiction");
        phone.click("仅父母可见");
        phone.click("system_button");
        assertTrue(phone.shows("改过的文字"));
        JSONObject post = detail(text).getJSONObject("data");
        assertEquals("上海", post.getString("ph_address"));
        assertEquals(2, post.getIntValue("range"));
        // Both sides are formatted to the day, so the time of day of the server's millisecond
        // shottime doesn't matter; the test can fail if it runs across midnight.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()),
                new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(post.getLongValue("shottime"))));

        long[] ids = {photo, audio, video, growth};
        String[] texts = {"照片", "咿咿呀呀", "会爬了", "量身高"};
        // For each other kind, the edit screen opens with the current text; a 「！」 is appended and
        // saved, and then the timeline and the server must both show it.
        for (int i = 0; i < ids.length; i++) {
            clickIn(texts[i], R.id.dynamic_item_edit);
            assertEquals(texts[i], phone.text("textV1"));
            phone.type("textV1", texts[i] + "！");
            phone.click("system_button");
            assertTrue(phone.shows(texts[i] + "！"));
            assertEquals(texts[i] + "！", detail(ids[i]).getJSONObject("data").getString("desc"));
        }
        JSONObject record = detail(growth).getJSONObject("data");
        // Editing only the text leaves the growth height at exactly 60.5 and the single photo in
        // place.
        assertEquals(60.5f, record.getFloatValue("baby_height"), 0f);
        assertEquals(1, detail(photo).getJSONObject("data").getJSONArray("photos").size());
    }

    @Test
    public void editScreenTurnedKeepsOneEditorAndMayBeLeftBeforeTheAnswer() throws Exception {
        long audio = post(new String[]{"stype", "3", "desc", "咿咿呀呀", "shottime", "2024-04-03"}, "audio", voice(1000));
        long growth = post(new String[]{"stype", "0", "desc", "量身高", "shottime", "2024-04-01", "baby_height", "60", "baby_weight", "6"});
        start(token);
        clickIn("咿咿呀呀", R.id.dynamic_item_edit);
        // Recreating the top activity, the open audio edit screen, stands in for a rotation; view2
        // must still hold a single editor, not a second one added on recreate.
        phone.stack.get(phone.stack.size() - 1).recreate();
        phone.settle();
        assertEquals(1, ((ViewGroup) phone.top().findViewById(R.id.view2)).getChildCount());

        long[] ids = {audio, growth};
        String[] texts = {"咿咿呀呀", "量身高"};
        for (int i = 0; i < ids.length; i++) {
            // The first pass is already on the audio edit screen opened before the recreate.
            if (i > 0) clickIn(texts[i], R.id.dynamic_item_edit);
            phone.type("textV1", texts[i] + "！");
            // The click goes straight to the view without settling, and the screen is left at
            // once, so the save must still reach the server after the screen is gone.
            phone.find("system_button").performClick();
            phone.leave();
            assertEquals(texts[i] + "！", detail(ids[i]).getJSONObject("data").getString("desc"));
        }
    }

    @Test
    public void deletePostFromEditScreenAndFromDetails() throws Exception {
        long first = post(new String[]{"stype", "1", "desc", "第一条", "shottime", "2024-04-02"});
        long second = post(new String[]{"stype", "1", "desc", "第二条", "shottime", "2024-04-01"});
        start(token);
        clickIn("第一条", R.id.dynamic_item_edit);
        // From the edit screen, button1 followed by 删除 deletes the post.
        phone.click("button1");
        phone.click("删除");
        assertFalse(phone.shows("第一条"));
        open("第二条");
        // From details, the menu's 删除 and then the confirmation's 删除 delete the post and return to
        // the timeline.
        phone.click("system_button");
        phone.click("删除");
        phone.click("删除");
        assertTrue(phone.shows("main_list"));
        assertFalse(phone.shows("第二条"));
        assertEquals(2, detail(first).getIntValue("state"));
        // The server reports state 2 for both deleted posts.
        assertEquals(2, detail(second).getIntValue("state"));
    }

    @Test
    public void photosFullScreenAndPagedThrough() throws Exception {
        post(new String[]{"stype", "1", "desc", "三张照片"},
                "photo_s_0", picture("a.png"), "photo_s_1", picture("b.png"), "photo_s_2", picture("c.png"));
        start(token);
        open("三张照片");
        // The details pager is view2 next to the pager_index label; a height above zero shows it
        // was laid out.
        ViewPager details = (ViewPager) ((View) phone.find("pager_index").getParent()).findViewById(R.id.view2);
        assertTrue(details.getHeight() > 0);
        assertEquals("1/3", phone.text("pager_index"));
        // button3 pages forward and button2 back: 1/3, then 2/3, then 3/3, then 2/3.
        phone.click("button3");
        phone.click("button3");
        assertEquals("3/3", phone.text("pager_index"));
        phone.click("button2");
        assertEquals("2/3", phone.text("pager_index"));

        // Tapping a page opens the gallery, which has one dot and one page per photo.
        details.getChildAt(0).findViewById(R.id.view1).performClick();
        phone.settle();
        assertEquals(PhotoGalleryActivity.class, phone.top().getClass());
        RadioGroup dots = (RadioGroup) phone.find("photo_rg");
        ViewPager gallery = (ViewPager) phone.find("photo_vp");
        assertEquals(3, dots.getChildCount());
        assertEquals(3, gallery.getAdapter().getCount());
        dots.getChildAt(2).performClick();
        phone.settle();
        assertEquals(2, gallery.getCurrentItem());
        gallery.setCurrentItem(1);
        phone.settle();
        // The dot checked after paging to item 1 has id 1, so the dot ids match page positions.
        assertEquals(1, dots.getCheckedRadioButtonId());
        phone.click("view1");
        assertEquals(MainActivity.class, phone.top().getClass());
    }

    @Test
    public void voiceNotePlaysAndVideoGoesToThePlayer() throws Exception {
        post(new String[]{"stype", "3", "desc", "咿咿呀呀", "shottime", "2024-04-02"}, "audio", voice(3000));
        post(new String[]{"stype", "2", "desc", "会爬了", "shottime", "2024-04-01"},
                "video", tmp.newFile("v.mp4").getPath(), "video_pic", picture("b.png"));
        start(token);
        open("咿咿呀呀");
        phone.click("dynamic_details_play_audio");
        // 1.1 s into the 3 s note the label shows 1"; by 3.6 s playback is over and the label is
        // empty.
        phone.advance(1100);
        assertEquals("1\"", phone.text("dynamic_details_play_audio"));
        phone.advance(2500);
        assertEquals("", phone.text("dynamic_details_play_audio"));

        phone.click("system_back");
        open("会爬了");
        phone.click("image");
        // The video goes to an outside player: the last intent sent out is ACTION_VIEW on the
        // .mp4, titled with the post text.
        Intent play = phone.outside.get(phone.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertTrue(play.getDataString(), play.getDataString().endsWith(".mp4"));
        assertEquals("会爬了", play.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void shareToQQQzoneWeChatAndMoments() throws Exception {
        long id = post(new String[]{"stype", "1", "desc", "第一次笑"});
        start(token);
        open("第一次笑");
        // The expected link is built from the post id and the setUp baby, with uid=1 for the first
        // user.
        String url = "http://share.example/Share/sharebaby?uid=1&rid=" + id + "&bid=" + bid;
        for (String to : new String[]{"QQ好友", "QQ空间", "微信好友", "朋友圈"}) {
            phone.click("分享");
            phone.click(to);
        }
        assertEquals(4, phone.outside.size());
        String[] apps = {"com.tencent.mobileqq", "com.tencent.mobileqq", "com.tencent.mm", "com.tencent.mm"};
        // The QQ targets use targetUrl and summary; the WeChat ones use webpageUrl and
        // description. The summary names the setUp baby.
        for (int i = 0; i < 4; i++) {
            Intent share = phone.outside.get(i);
            assertEquals(apps[i], share.getPackage());
            assertEquals("第一次笑", share.getStringExtra("title"));
            assertEquals(url, share.getStringExtra(i < 2 ? "targetUrl" : "webpageUrl"));
            assertEquals("快来看看小米的成长记录吧！", share.getStringExtra(i < 2 ? "summary" : "description"));
        }
        assertEquals("qzone", phone.outside.get(1).getStringExtra("share_to"));
        // Only the second intent is marked for qzone, and only the fourth carries scene 1.
        assertEquals(1, phone.outside.get(3).getIntExtra("scene", 0));
        assertEquals(MainActivity.class, phone.top().getClass());
    }
}
