/*
 * Robolectric tests that drive the posting screens through the Phone helper and then check the
 * result both on screen and on the server. setUp boots the phone, signs up a fresh user and adds a
 * baby through server calls, and each test then opens the home page's floating menu, fills in a
 * post screen and publishes. posts() reads the baby's records back through Baby/babyGrowData, and
 * fetch() downloads uploaded files over the app's OkHttp client so their bytes can be checked.
 * token and bid are shared by every helper, so setUp has to run before any of them, and tearDown
 * stops the phone so the next test boots its own.
 */
package com.drabedex.babypath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drabedex.babypath.entity.AudioDynamic;
import com.drabedex.babypath.entity.PhotoDynamic;
import com.drabedex.babypath.libs.filters.IF1977Filter;
import com.drabedex.babypath.libs.filters.IFAmaroFilter;
import com.drabedex.babypath.libs.filters.IFLomoFilter;
import com.drabedex.babypath.libs.filters.IFXprollFilter;
import com.drabedex.babypath.libs.utils.MediaManager;
import com.drabedex.babypath.libs.widget.StickerView;
import com.drabedex.babypath.utils.network.OkHttpClientManager;
import com.drabedex.babypath.utils.network.entity.PutFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/** J14 to J19: posting photos, a voice note, a video, a growth record; the photo editor; the record's details. */
@RunWith(RobolectricTestRunner.class)
public class PostingTest {
    /**
     * Opaque colour used to fill every test picture. photos() adds the picture's index to it, so
     * picture 2 is 0xFF2040C2 and differs only in the low byte; blue() compares saved pixels
     * against it.
     */
    private static final int BLUE = 0xFF2040C0;
    /**
     * Formats dates as yyyy-MM-dd in the default locale, so dates shown on screen and a post's
     * shottime can be compared with today.
     */
    private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private Phone phone;
    private String token;
    private int bid;

    @Before
    public void setUp() throws Exception {
        phone = Phone.boot();
        // The token from the new user is passed to every server call and to startLoggedIn.
        token = phone.newUser("13800000009", "secret9").getString("token");
        // bid is read from data.bid and keys every posts() query, so all posts in a test land on
        // this one baby.
        bid = Phone.call("Baby/addBaby", "token", token, "baby_sex", "1", "baby_name", "小宝", "baby_birthday", "2024-1-1",
                "baby_height", "60", "baby_weight", "6", "rid", "1").getJSONObject("data").getIntValue("bid");
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    /** Pictures on the phone's camera roll: p0.jpg, p1.jpg, p2.png... */
    private static void photos(int n) throws Exception {
        File dir = new File(Phone.app().getCacheDir(), "roll");
        dir.mkdirs();
        for (int i = 0; i < n; i++) {
            // The pictures are 40 px wide so a later check of width 40 can tell an untouched
            // original from an edited upload.
            Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            b.eraseColor(BLUE + i);
            // Every third picture (i = 2, 5, 8) is written as PNG so both formats reach the
            // picker; the names built here must match the ones the tests click.
            boolean png = i % 3 == 2;
            try (FileOutputStream out = new FileOutputStream(new File(dir, "p" + i + (png ? ".png" : ".jpg")))) {
                b.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        Phone.putPhotos(dir);
    }

    /** The home page's floating menu: 1 voice, 2 photos, 3 video, 4 growth record. */
    private void openPut(String type) {
        // Logging in first is required because the floating menu lives on the home page.
        phone.startLoggedIn(token);
        phone.click("FloatingActionButton");
        phone.click(type);
    }

    /** Publishes and waits for the upload to end. */
    private void publish() {
        // The toast count is taken before the click so the loop below can notice a new toast.
        int toasts = phone.toasts.size();
        phone.click("system_button");
        // The loop ends when the post screen is no longer on top (a successful publish), when a
        // new toast appears (a refusal), or after 50 passes of advance(100). It never fails on its
        // own, so callers must assert what happened.
        for (int i = 0; i < 50 && phone.top() instanceof PutActivity && phone.toasts.size() == toasts; i++) {
            phone.advance(100);
        }
    }

    private JSONArray posts() throws Exception {
        // Reads page 0 of the baby's records; the tests treat element 0 as the most recent post.
        return Phone.call("Baby/babyGrowData", "token", token, "bid", "" + bid, "page", "0").getJSONArray("data");
    }

    private static byte[] fetch(String url) throws Exception {
        okhttp3.Request request = new okhttp3.Request.Builder().url(url).build();
        // The request goes through the app's own OkHttpClient, and try-with-resources closes the
        // response after the whole body is read.
        try (okhttp3.Response response = OkHttpClientManager.getInstance().getOkHttpClient().newCall(request).execute()) {
            return response.body().bytes();
        }
    }

    /**
     * Walks the main_list adapter and returns the index-th row that is a PhotoDynamic or
     * AudioDynamic, skipping every other kind of row. Because && short-circuits, seen only counts
     * matching rows: with rows [other, PhotoDynamic], index 0 returns the PhotoDynamic. It returns
     * null when there are fewer matching rows.
     */
    private Object timelineItem(int index) {
        ListView list = (ListView) phone.find("main_list");
        int seen = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if ((item instanceof PhotoDynamic || item instanceof AudioDynamic) && seen++ == index) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void photoPostShowsOnTimelineWithItsPhotos() throws Exception {
        photos(3);
        Phone.putLocation(31.23, 121.47);
        openPut("2");
        phone.click("p0.jpg");
        phone.click("p2.png");
        phone.click("完成");
        // 第一张先进编辑: 加一张贴纸后完成
        assertEquals(PaletteActivity.class, phone.top().getClass());
        assertTrue(phone.toasts.contains("点击贴纸可以删除"));
        phone.click("palette_paster");
        phone.click("image");
        phone.click("system_button");
        // The grid holds the two chosen pictures plus one more tile, hence 3.
        GridView grid = (GridView) phone.top().findViewById(R.id.view2).findViewById(R.id.view1);
        assertEquals(3, grid.getAdapter().getCount());
        File edited = ((PutFile) grid.getAdapter().getItem(0)).file;
        // The edited picture is saved into a folder named after the package, so its file differs
        // from the camera-roll original.
        assertEquals("com.drabedex.babypath", edited.getParentFile().getName());

        phone.advance(1000);
        // The place is shown from the coordinates given to putLocation, at four decimals.
        assertEquals("北纬31.2300度东经121.4700度附近", phone.text("put_info_location"));
        phone.type("textV1", "第一次看海");
        phone.click("put_info_time");
        phone.click("current_time");
        // Choosing the current time shows today with the 今天 prefix.
        assertEquals("今天 " + day.format(new Date()), phone.text("put_info_time"));
        phone.click("put_info_location");
        phone.click("东面500米处");
        phone.click("put_info_jurisdiction");
        phone.click("仅父母可见");
        publish();

        assertTrue(phone.toasts.contains("发布成功"));
        assertEquals(MainActivity.class, phone.top().getClass());
        JSONObject post = posts().getJSONObject(0);
        assertEquals(1, post.getIntValue("stype"));
        assertEquals("第一次看海", post.getString("desc"));
        // The chosen nearby place replaces the 附近 ending of the coordinate text.
        assertEquals("北纬31.2300度东经121.4700度东面500米处", post.getString("ph_address"));
        // range 2 matches 仅父母可见; recordDetailsTimePlaceAndWhoMaySee shows 仅自己可见 giving 3.
        assertEquals(2, post.getIntValue("range"));
        JSONArray urls = post.getJSONArray("photos");
        assertEquals(2, urls.size());
        // 上传的第一张是编辑后的图 (编辑区的大小), 第二张是原图
        BitmapFactory.Options o = new BitmapFactory.Options();
        // inJustDecodeBounds only fills outWidth and outHeight, and the same options are reused
        // for both downloads, so outWidth is overwritten each time.
        o.inJustDecodeBounds = true;
        byte[] first = fetch(urls.getString(0));
        BitmapFactory.decodeByteArray(first, 0, first.length, o);
        // The edited upload is not 40 px wide, because it takes the size of the editing area.
        assertNotEquals(40, o.outWidth);
        byte[] second = fetch(urls.getString(1));
        BitmapFactory.decodeByteArray(second, 0, second.length, o);
        assertEquals(40, o.outWidth);
        // The timeline row carries the same URL list as the server record.
        assertEquals(urls, ((PhotoDynamic) timelineItem(0)).getPhotos());
    }

    @Test
    public void voiceNoteRecordedUploadedAndPlayedBack() throws Exception {
        openPut("1");
        phone.click("put_audio");
        assertEquals("点击停止", phone.text("put_audio_text"));
        phone.advance(3000);
        phone.click("put_audio");
        phone.type("textV1", "宝宝在唱歌");
        publish();

        assertEquals(MainActivity.class, phone.top().getClass());
        JSONObject post = posts().getJSONObject(0);
        // stype values across these tests: 0 growth record, 1 photos, 2 video, 3 voice.
        assertEquals(3, post.getIntValue("stype"));
        assertEquals("宝宝在唱歌", post.getString("desc"));
        // 3 秒的 128 kbit/s MP3
        assertEquals(48000, fetch(post.getString("audio")).length, 1000);

        AudioDynamic audio = (AudioDynamic) timelineItem(0);
        assertEquals(post.getString("audio"), audio.getAudio());
        phone.click("关闭");
        phone.click("dynamic_audio");
        assertTrue(MediaManager.mMediaPlayer.isPlaying());
        // While playing, the row shows the length in seconds; after 4 s playback of the 3 s note
        // has ended and the text is empty again.
        assertEquals("3\"", phone.text("dynamic_audio"));
        phone.advance(4000);
        assertFalse(audio.isPlaying());
        assertEquals("", phone.text("dynamic_audio"));

        // published while still recording: the recording ends there and is uploaded
        phone.click("FloatingActionButton");
        phone.click("1");
        phone.click("put_audio");
        phone.advance(2000);
        publish();
        assertEquals(2, posts().size());
        // The second note ran 2 s: 2 × 128000 ÷ 8 = 32000 bytes, and it is element 0, the newest.
        assertEquals(32000, fetch(posts().getJSONObject(0).getString("audio")).length, 1000);
    }

    @Test
    public void videoUploadedWithItsThumbnail() throws Exception {
        openPut("3");
        phone.click("put_video");
        assertEquals(MediaRecorderActivity.class, phone.top().getClass());
        phone.click("recorder_start");
        phone.advance(2000);
        phone.click("recorder_finish");
        phone.type("textV1", "第一次走路");
        publish();

        JSONObject post = posts().getJSONObject(0);
        assertEquals(2, post.getIntValue("stype"));
        // Bytes 4 to 7 of an MP4 file hold the ftyp box type, so this checks the upload is an MP4.
        assertEquals("ftyp", new String(fetch(post.getString("video")), 4, 4, "US-ASCII"));
        byte[] thumb = fetch(post.getString("video_pic"));
        // The thumbnail is decoded and must be 320 px wide.
        assertEquals(320, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());
    }

    @Test
    public void growthRecordCheckedAgainstLimits() throws Exception {
        openPut("4");
        phone.type("growth_height", "181");
        phone.type("growth_weight", "13");
        phone.click("system_button");
        // Height must be a whole number from 1 to 180, so 181 is refused while the weight of 13 is
        // accepted.
        assertEquals("请输入1到180之间的整数", ((EditText) phone.find("growth_height")).getError().toString());
        phone.type("growth_height", "90");
        phone.type("growth_weight", "101");
        phone.click("system_button");
        // Weight must be from 1 to 100, so 101 is refused once the height is valid.
        assertEquals("请输入1到100之间的整数", ((EditText) phone.find("growth_weight")).getError().toString());
        // Neither refused attempt reached the server.
        assertTrue(posts().isEmpty());

        phone.type("growth_weight", "13");
        phone.type("textV1", "体检");
        publish();
        JSONObject post = posts().getJSONObject(0);
        assertEquals(0, post.getIntValue("stype"));
        assertEquals(90f, post.getFloatValue("baby_height"), 0);
        assertEquals(13f, post.getFloatValue("baby_weight"), 0);
        assertEquals("体检", post.getString("desc"));
    }

    /**
     * Writes a 200×150 blue PNG and starts the editor on it directly with an index extra of 3,
     * without going through a post screen.
     */
    private PaletteActivity openPalette() throws Exception {
        Bitmap b = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        b.eraseColor(BLUE);
        File file = new File(Phone.app().getCacheDir(), "edit.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(Phone.app(), PaletteActivity.class).setData(Uri.fromFile(file)).putExtra("index", 3);
        return phone.start(PaletteActivity.class, intent);
    }

    private StickerView addSticker(GPUImageView image) {
        phone.click("palette_paster");
        phone.click("image");
        // The newest sticker is the last child of the image view.
        return (StickerView) image.getChildAt(image.getChildCount() - 1);
    }

    private void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Sends one single-pointer event at (x, y) in v's own coordinates, with down time and
        // event time equal.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void editorMovesAndDeletesStickersAppliesFiltersAndSaves() throws Exception {
        // 照片记录里选两张, 第一张的编辑原样完成, 再用手指点第二张的格子
        photos(2);
        openPut("2");
        phone.click("p0.jpg");
        phone.click("p1.jpg");
        phone.click("完成");
        phone.click("system_button");
        GridView grid = (GridView) phone.top().findViewById(R.id.view2).findViewById(R.id.view1);
        View tile = grid.getChildAt(1);
        // Taps 20 px in from the second tile's bottom-left corner; advancing by the pressed-state
        // duration lets the grid deliver the item click.
        touch(grid, MotionEvent.ACTION_DOWN, tile.getLeft() + 20, tile.getBottom() - 20);
        touch(grid, MotionEvent.ACTION_UP, tile.getLeft() + 20, tile.getBottom() - 20);
        phone.advance(ViewConfiguration.getPressedStateDuration());
        PaletteActivity palette = (PaletteActivity) phone.top();
        GPUImageView image = (GPUImageView) phone.find("view2");
        StickerView moved = addSticker(image);
        phone.click("palette_paster");
        phone.click("paster_guli");
        phone.click("image");
        // Child 2 is the second sticker, added after the first.
        StickerView deleted = (StickerView) image.getChildAt(2);
        // 拖动第一张, 点一下删除第二张
        touch(moved, MotionEvent.ACTION_DOWN, 24, 24);
        // Dragging from (24, 24) to (124, 104) moves by (100, 80), which the left and top checks
        // below expect.
        touch(moved, MotionEvent.ACTION_MOVE, 124, 104);
        touch(moved, MotionEvent.ACTION_UP, 124, 104);
        phone.settle();
        assertEquals(100, moved.getLeft());
        assertEquals(80, moved.getTop());
        touch(deleted, MotionEvent.ACTION_DOWN, 24, 24);
        touch(deleted, MotionEvent.ACTION_UP, 24, 24);
        // A tap with no movement removes the sticker from the image view.
        assertNull(deleted.getParent());

        phone.click("palette_filter");
        assertTrue(phone.find("palette_filter_button").isShown());
        // buttons and filters are paired by index: each button must set the filter class at the
        // same position.
        String[] buttons = {"palette_filter_white", "palette_filter_gorgeous", "palette_filter_lomo", "palette_filter_film",
                "palette_filter_null"};
        Class<?>[] filters = {IFAmaroFilter.class, IFXprollFilter.class, IFLomoFilter.class, IF1977Filter.class,
                GPUImageFilter.class};
        for (int i = 0; i < buttons.length; i++) {
            phone.click(buttons[i]);
            assertEquals(filters[i], image.getFilter().getClass());
        }

        phone.click("system_button");
        assertEquals(Activity.RESULT_OK, shadowOf(palette).getResultCode());
        Intent result = shadowOf(palette).getResultIntent();
        // index 1 comes back because the second tile was the one opened.
        assertEquals(1, result.getIntExtra("index", 0));
        Bitmap saved = BitmapFactory.decodeFile(result.getData().getPath());
        // The saved picture takes the editing view's width, not the source picture's.
        assertEquals(image.getWidth(), saved.getWidth());
        assertEquals(result.getData().getPath(), ((PutFile) grid.getAdapter().getItem(1)).file.getPath());
        // 移动后的贴纸画在新位置; 删掉的那张 (原在左上角) 不画
        assertFalse(blue(saved.getPixel(124, 104)));
        assertTrue(blue(saved.getPixel(24, 24)));
    }

    /**
     * Returns true when each of the three colour bytes is within 24 of BLUE; alpha is ignored
     * because shift stops at 16. For 0xFF2040C2 the largest difference is 2, so it counts as blue,
     * which allows for JPEG drift.
     */
    private static boolean blue(int color) {
        int d = 0;
        for (int shift = 0; shift < 24; shift += 8) {
            d = Math.max(d, Math.abs((color >> shift & 0xFF) - (BLUE >> shift & 0xFF)));
        }
        return d < 24;
    }

    @Test
    public void undoAndRedoWalkTheStickerHistory() throws Exception {
        openPalette();
        GPUImageView image = (GPUImageView) phone.find("view2");
        StickerView a = addSticker(image);
        StickerView b = addSticker(image);
        // button2 undoes and button3 redoes. Undoing removes b, two more undos leave one child
        // (the extra one does nothing), and redo puts a back.
        phone.click("button2");
        assertNull(b.getParent());
        phone.click("button2");
        phone.click("button2");
        assertEquals(1, image.getChildCount());
        phone.click("button3");
        assertSame(image, a.getParent());
        // 新的编辑清空重做
        StickerView c = addSticker(image);
        // Adding c cleared the redo history, so redo does not bring b back.
        phone.click("button3");
        assertNull(b.getParent());
        // 删除也能撤销和重做
        c.performClick();
        assertNull(c.getParent());
        phone.click("button2");
        assertSame(image, c.getParent());
        phone.click("button3");
        assertNull(c.getParent());
        assertEquals(2, image.getChildCount());
    }

    /** Taps a day of the calendar dialog; month 0 is the current month. */
    private void tapDay(int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        RecyclerView calendar = (RecyclerView) phone.find("calendar_view");
        // The month view sits at adapter position 96 + current month + month; in March (MONTH 2)
        // with month 0 that is 98.
        View view = calendar.findViewHolderForAdapterPosition(96 + c.get(Calendar.MONTH) + month).itemView;
        c.add(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, 1);
        // Cell of the wanted day in a 7-column grid, counting the blanks before the 1st. If the
        // 1st is a Wednesday (4) and weeks start on Sunday (1), (4 - 1 + 7) % 7 = 3, so day 1 is
        // cell 3: row 0, column 3.
        int index = (c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7 + dayOfMonth - 1;
        float density = view.getResources().getDisplayMetrics().density;
        float x = view.getWidth() / 7f * (index % 7 + 0.5f);
        // x is the centre of the cell's column; y skips a 64 dp top band, then steps down 44 dp
        // rows to the row's centre.
        float y = 64 * density + 44 * density * (index / 7 + 0.5f);
        // Only an up event is sent, which is enough for the calendar view to take the tap.
        touch(view, MotionEvent.ACTION_UP, x, y);
        phone.settle();
    }

    @Test
    public void recordDetailsTimePlaceAndWhoMaySee() throws Exception {
        Phone.putLocation(31.23, 121.47);
        openPut("4");
        String today = day.format(new Date());
        assertEquals("记录于 " + today, phone.text("put_info_time"));
        phone.click("put_info_time");
        assertEquals("记录时间", phone.text("textV1"));
        // Choosing the creation time keeps the default 记录于 today.
        phone.click("creation_time");
        assertEquals("记录于 " + today, phone.text("put_info_time"));
        phone.click("put_info_time");
        phone.click("diy_time");
        tapDay(0, 1);
        // The first of the current month: the yyyy-MM- prefix of today plus 01.
        String first = today.substring(0, 8) + "01";
        assertEquals("自定义 " + first, phone.text("put_info_time"));

        phone.click("put_info_location");
        assertTrue(phone.shows("北面500米处"));
        phone.click("system_button");
        phone.type("textV1", "外婆家");
        // The typed place replaces the list choice and is shown as it was entered.
        phone.click("system_button");
        assertEquals("外婆家", phone.text("put_info_location"));
        phone.click("put_info_jurisdiction");
        phone.click("仅自己可见");
        assertEquals("仅自己可见", phone.text("put_info_jurisdiction"));

        phone.type("growth_height", "90");
        phone.type("growth_weight", "13");
        publish();
        JSONObject post = posts().getJSONObject(0);
        // shottime is in milliseconds and must fall on the day tapped in the calendar.
        assertEquals(first, day.format(new Date(post.getLongValue("shottime"))));
        assertEquals("外婆家", post.getString("ph_address"));
        assertEquals(3, post.getIntValue("range"));
    }

    @Test
    public void placeScreenLeftBeforeAFixStopsLooking() throws Exception {
        openPut("4");
        // Permissions are denied only after the post screen is open, so the place screen is the
        // one that asks for them.
        shadowOf(Phone.app()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        phone.click("put_info_location"); // it asks for the permission again, and the user allows
        phone.back();
        int toasts = phone.toasts.size();
        phone.advance(3000);
        // Three seconds after leaving, no new toast has appeared.
        assertEquals(toasts, phone.toasts.size());
    }

    @Test
    public void futureDatesRefused() {
        // The time screen is started directly with a text resource and the current time.
        Intent intent = new Intent(Phone.app(), CheckedTimeActivity.class)
                .putExtra("text", R.string.put_info_creation_s1).putExtra("time", System.currentTimeMillis());
        Activity time = phone.start(CheckedTimeActivity.class, intent);
        phone.click("diy_time");
        // Day 1 of next month is in the future, so it is refused and the screen stays open.
        tapDay(1, 1);
        assertTrue(phone.toasts.contains("不能选择未来的日期"));
        assertSame(time, phone.top());
        assertFalse(time.isFinishing());
    }

    @Test
    public void atMostNinePhotos() throws Exception {
        photos(10);
        openPut("2");
        for (int i = 0; i < 10; i++) {
            phone.click("p" + i + (i % 3 == 2 ? ".png" : ".jpg"));
        }
        // The counter stops at 9 even though 10 pictures were clicked.
        assertEquals("已选 9/9", phone.text("已选 9/9"));
        assertTrue(phone.toasts.contains("最多选择 9 张"));
        phone.click("完成");
        phone.back(); // 不编辑第一张
        GridView grid = (GridView) phone.top().findViewById(R.id.view2).findViewById(R.id.view1);
        assertEquals(9, grid.getAdapter().getCount());
        // 删掉一张, "添加" 格回来, 只能再选一张
        ((ViewGroup) grid.getChildAt(0)).findViewById(R.id.button1).performClick();
        phone.settle();
        assertEquals(9, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(8), 8, 8);
        phone.settle();
        assertTrue(phone.shows("已选 0/1"));
    }

    @Test
    public void emptyPostsRefused() throws Exception {
        openPut("1");
        publish();
        // Publishing before any recording is refused as too short.
        assertTrue(phone.toasts.contains("录音时间太短"));
        // The photo screen is opened with nothing picked, and publishing from it is refused as
        // empty.
        phone.click("button1"); // 换到照片, 不选照片
        phone.click("取消");
        publish();
        assertTrue(phone.toasts.contains("内容不能为空"));
        phone.back();
        phone.click("FloatingActionButton");
        phone.click("3");
        publish();
        // The video screen refuses to publish before a video is recorded, and the server holds no
        // posts.
        assertTrue(phone.toasts.contains("请先录制视频"));
        assertTrue(posts().isEmpty());
    }
}
