/*
 * Drives the app on a Robolectric phone through growth records, vaccines, big events, the album
 * and photo import. Each test first builds data on the server: baby() stores the bid, and record,
 * event and photoPost send that bid with the token. It then starts logged in and clicks through
 * screens by id name or visible text. It reads lists through the rows helpers, which bind every
 * adapter position, and checks both screen text and the server's JSON. setUp gives each test a new
 * phone and user, so no data carries over between tests.
 */
package com.drabedex.babypath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.ExifInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drabedex.babypath.libs.widget.MonthView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/** J24-J28: growth chart and list, vaccines, big events, the album, importing old photos. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    /**
     * Booted fresh for each test in setUp and stopped in tearDown.
     */
    private Phone phone;
    private String token;
    /**
     * The baby id from baby(). It stays 0 until baby() runs, so each test calls baby() before any
     * record, event, photo post or vaccine lookup.
     */
    private int bid;

    @Before
    public void setUp() throws Exception {
        phone = Phone.boot();
        // The token from the new user's response is sent with every server call and is used by
        // startLoggedIn.
        token = phone.newUser("13800000024", "secret1").getString("token");
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    @Test
    public void growthChartShowsMonthlyAveragesAndSwitchesToTheList() throws Exception {
        baby("2024-1-15");
        record("2024-2-3", "56", "4.5");
        record("2024-2-25", "58", "5");
        record("2024-3-20", "61.5", "5.9");
        phone.startLoggedIn(token);
        phone.click("main_record");
        LineChart chart = (LineChart) phone.find("chart");
        List<LineDataSet> sets = chart.getData().getDataSets();
        // Each chart series is the birth value followed by monthly averages. Heights: 50, then
        // February (56+58)/2 = 57, then March 61.5. Weights (next line): 3.2, (4.5+5)/2 = 4.75,
        // 5.9. Label 1 is therefore February, because index 0 is birth.
        assertEquals("[50.0, 57.0, 61.5]", ys(sets.get(0)));
        assertEquals("[3.2, 4.75, 5.9]", ys(sets.get(1)));
        assertEquals("2024-2", chart.getXAxis().label(1));

        phone.click("system_button");
        phone.advance(1500);
        assertEquals("成长记录", phone.text("system_title"));
        List<String> rows = rows((AdapterView<?>) list("view3"), "growth_item_height", "growth_item_weight");
        // The rows are newest first, and the values are cut to whole numbers, not rounded: 61.5
        // shows as 61 and 5.9 as 5.
        assertEquals("[61 5, 58 5, 56 4]", rows.toString());

        phone.click("system_button");
        assertEquals("成长曲线", phone.text("system_title"));
    }

    @Test
    public void vaccineMarkedDoneOnADateThenNotDone() throws Exception {
        Calendar born = Calendar.getInstance();
        born.add(Calendar.DAY_OF_MONTH, -45);
        // The birthday is 45 days ago, so the first hepatitis B dose is overdue. The pattern below
        // accepts 44 or 45 days.
        baby(new SimpleDateFormat("yyyy-M-d", Locale.ROOT).format(born.getTime()));
        phone.startLoggedIn(token);
        phone.click("main_remind");
        List<String> rows = rows((AdapterView<?>) list("view1"), "textV1", "textV3", "view1");
        assertTrue(rows.get(0), rows.get(0).matches("乙肝疫苗 第1剂 （已过期4[45]天） 未接种"));
        // Row 3's textV3 is empty, but texts() still adds its separator, hence the double space.
        assertEquals("脊灰疫苗 第1剂  未接种", rows.get(3));

        phone.click("乙肝疫苗 第1剂");
        assertEquals("未接种", phone.text("textV1"));
        phone.click("textV1");
        phone.click("已接种");
        assertEquals(1, vaccine(1).getIntValue("va_state"));
        assertEquals(0xFF979797, ((TextView) phone.find("textV1")).getCurrentTextColor());

        phone.click("textV2");
        tapFirstDayOfMonth();
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(first.getTime());
        assertEquals(day, phone.text("textV2"));
        // va_addtime is in seconds, so it is multiplied by 1000 for Date's milliseconds.
        assertEquals(day, new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
                .format(new java.util.Date(vaccine(1).getLongValue("va_addtime") * 1000)));

        phone.click("textV1");
        phone.click("未接种");
        assertEquals(2, vaccine(1).getIntValue("va_state"));
        phone.back();
        assertTrue(rows((AdapterView<?>) list("view1"), "textV1", "view1").get(0).endsWith("未接种"));
    }

    @Test
    public void bigEventsByYearAcrossPagesThenOneAdded() throws Exception {
        baby("2022-3-1");
        // The data is nine events in 2024, plus one each in late 2023, mid 2023 and 2022: twelve
        // in all.
        for (int i = 1; i <= 9; i++) event("2024-" + i + "-2", "第一次走" + i);
        event("2023-12-1", "第一次跑");
        event("2023-5-1", "第一次跳");
        event("2022-6-1", "第一次坐");
        phone.startLoggedIn(token);
        phone.click("main_event");
        RecyclerView list = (RecyclerView) list("view2");
        assertEquals(11, list.getAdapter().getItemCount());
        phone.offline(true);   // the next page fails, and is asked for again on the next scroll
        loadMore(list);
        phone.offline(false);
        // The failed page added nothing, so the list still holds only the first page's 11 items.
        assertEquals(11, list.getAdapter().getItemCount());
        // The last scroll already ended at the bottom, so the list goes back to the top first and
        // loadMore makes a new scroll to the end.
        list.scrollToPosition(0);
        phone.advance(100);
        loadMore(list);
        List<String> rows = rows(list, "textV2", "textV1");
        // The 14 rows are the 12 events plus year headers for 2023 and 2022; row 0 is already an
        // event. Ages count from 2022-3-1: 2024-9-2 gives 2岁6个月, and 2022-6-1 gives 3个月.
        assertEquals(14, rows.size());
        assertEquals("第一次走9 2岁6个月", rows.get(0));
        assertEquals("[2023, 第一次跑 1岁9个月, 第一次跳 1岁2个月, 2022, 第一次坐 3个月]",
                rows.subList(9, 14).toString());
        phone.click("第一次跑");
        phone.back();
        // Coming back from an event's detail leaves 11 items, the first page's count, not the 14
        // loaded before.
        assertEquals(11, list.getAdapter().getItemCount());

        // The photo offered to the picker carries an EXIF time and no location.
        Phone.putPhotos(photos(1, "2024:10:01 09:30:00", null));
        phone.click("添加");
        phone.type("textV1", "会自己吃饭了");
        phone.click("button3");
        phone.click("翻身");
        // Choosing 翻身 from the button3 choices fills in the title 第一次翻身.
        assertEquals("第一次翻身", phone.text("textV2"));
        item("view1", 0);
        item("list", 0);
        phone.click("完成");
        phone.click("添加");
        waitUntilTop(MainActivity.class);
        JSONObject latest = Phone.call("Baby/bigEvents", "token", token, "bid", "" + bid, "bigs", "1", "page", "0")
                .getJSONArray("data").getJSONObject(0).getJSONArray("arr").getJSONObject(0);
        assertEquals("第一次翻身", latest.getString("title"));
        assertEquals("会自己吃饭了", latest.getString("desc"));
        assertEquals(1, latest.getJSONArray("photos").size());
        assertEquals("第一次翻身", rows(list, "textV2").get(0));
    }

    @Test
    public void albumMonthsThenAMonthsPhotosByDayFullScreen() throws Exception {
        baby("2023-10-1");
        photoPost("2024-3-5", 2);
        photoPost("2024-3-20", 1);
        // Two posts fall on March 5, so March holds 2+1+1 = 4 photos. Ages count from 2023-10-1:
        // March 20 gives 5个月19天 and December 24 gives 2个月23天.
        photoPost("2024-3-5", 1);
        photoPost("2023-12-24", 1);
        phone.startLoggedIn(token);
        phone.click("main_photo");
        phone.advance(1500);
        List<String> months = rows((AdapterView<?>) list("view3"), "textV1", "textV2", "textV3");
        assertEquals("[2024年, 3月 4张 宝宝5个月19天, 2023年, 12月 1张 宝宝2个月23天]", months.toString());

        phone.click("3月");
        assertEquals("2024年3月", phone.text("system_title"));
        RecyclerView grid = (RecyclerView) list("view2");
        // Day headers show their date; photo cells have no textV1, so they give empty strings.
        assertEquals("[2024年3月20日, , 2024年3月5日, , , ]", rows(grid, "textV1").toString());
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) types.add(grid.getAdapter().getItemViewType(i));
        // Type 10 is a day header and type 11 is a photo: the 20th's header, its 1 photo, then the
        // 5th's header and its 3 photos.
        assertEquals("[10, 11, 10, 11, 11, 11]", types.toString());

        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        phone.settle();
        assertEquals(PhotoGalleryActivity.class, phone.top().getClass());
        phone.advance(500);
        // Adapter position 4 is the second photo of the 5th. Counting photos only, the 20th's
        // photo is 0 and the 5th's photos are 1 to 3, so the gallery opens at 2.
        assertEquals(2, ((ViewPager) phone.find("photo_vp")).getCurrentItem());
    }

    @Test
    public void importOldPhotosGroupedByDayEditedAndUploaded() throws Exception {
        baby("2023-1-1");
        File dir = Files.createTempDirectory("import").toFile();
        // The EXIF rationals give 31° 13′ N, 121° 28′ E. 31 + 13/60 ≈ 31.2167, which the location
        // text checks below.
        photos(dir, 2, "2023:06:01 10:00:00", new String[]{"31/1,13/1,0/1", "121/1,28/1,0/1"});
        photos(dir, 1, "2023:07:15 16:20:00", null);
        Phone.putPhotos(dir);
        phone.startLoggedIn(token);
        phone.click("main_photo");
        phone.click("导入");
        item("list", 0);
        item("list", 1);
        item("list", 2);
        phone.click("完成");
        List<String> groups = rows((AdapterView<?>) list("view2"), "textV1");
        // The picked photos are grouped by shooting day, newest first.
        assertEquals("[2023年7月15日, 2023年6月1日]", groups.toString());

        phone.click("2023年6月1日");
        assertTrue(phone.text("put_info_location").contains("北纬31.2167度"));
        phone.type("textV1", "六一");
        phone.click("button3");
        phone.click("笑");
        phone.click("完成");
        phone.click("上传");
        waitUntilTop(MainActivity.class);
        List<String> months = rows((AdapterView<?>) list("view3"), "textV1", "textV2");
        assertEquals("[2023年, 7月 1张, 6月 2张]", months.toString());
        JSONArray posts = Phone.call("Baby/babyGrowData", "token", token, "bid", "" + bid, "page", "0").getJSONArray("data");
        JSONObject june = posts.getJSONObject(1);
        assertEquals("六一 第一次笑 1", june.getString("desc") + " " + june.getString("title") + " " + june.getIntValue("bigs"));
        assertTrue(june.getString("ph_address").startsWith("北纬31.2167度"));
        JSONArray urls = june.getJSONArray("photos");
        // jpeg() colours each image differently, so differing bytes show both June photos were
        // stored as separate files.
        assertTrue(!java.util.Arrays.equals(download(urls.getString(0)), download(urls.getString(1))));
        assertEquals(0, posts.getJSONObject(0).getIntValue("bigs"));
    }

    @Test
    public void eventWithoutTitleRefusedAndCancelledImportCloses() throws Exception {
        baby("2024-1-15");
        phone.startLoggedIn(token);
        phone.click("main_event");
        // 没有大事件时四张添加卡片, 图是大事件的占位图
        RecyclerView cards = list("view2");
        List<String> pictures = new ArrayList<>();
        for (View card : rowViews(cards)) {
            ImageView icon = (ImageView) card.findViewById(R.id.view3);
            // The drawable's source resource id is turned back into its entry name.
            pictures.add(cards.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId()));
        }
        assertEquals("[big_event_1, big_event_2, big_event_3, big_event_4]", pictures.toString());
        phone.click("添加");
        phone.type("textV1", "没有标题");
        // The form is submitted with only a description; the toast is then polled for up to 10 s.
        phone.click("添加");
        long end = System.currentTimeMillis() + 10000;
        while (!phone.toasts.contains("请填写大事件标题") && System.currentTimeMillis() < end) phone.advance(100);
        assertTrue(phone.toasts.contains("请填写大事件标题"));
        assertEquals(PutEventActivity.class, phone.top().getClass());
        // The refused event must not reach the server.
        assertEquals(0, Phone.call("Baby/bigEvents", "token", token, "bid", "" + bid, "bigs", "1", "page", "0")
                .getJSONArray("data").size());

        phone.back();
        phone.back();
        phone.click("main_photo");
        phone.click("导入");
        phone.click("取消");
        // Cancelling the picker returns to MainActivity, so the import screen closes as well.
        assertEquals(MainActivity.class, phone.top().getClass());
    }

    // ---- 准备 ----

    private void baby(String birthday) throws Exception {
        // The birth height 50 and weight 3.2 become the first chart points in the growth test.
        bid = Phone.call("Baby/addBaby", "token", token, "baby_name", "豆豆", "baby_sex", "1", "baby_birthday", birthday,
                "rid", "1", "baby_height", "50", "baby_weight", "3.2").getJSONObject("data").getIntValue("bid");
    }

    private void record(String day, String height, String weight) throws Exception {
        // These are sent with stype 0 and bigs 2; event() uses stype 1 and bigs 1, and photoPost
        // stype 1 and bigs 0.
        Phone.call("Baby/addBabyRecord", "token", token, "bid", "" + bid, "stype", "0", "bigs", "2", "desc", "",
                "shottime", day, "baby_height", height, "baby_weight", weight);
    }

    private void event(String day, String title) throws Exception {
        Phone.call("Baby/addBabyRecord", "token", token, "bid", "" + bid, "stype", "1", "bigs", "1", "title", title,
                "desc", "", "shottime", day);
    }

    /** 带 n 张照片的记录（multipart，和应用上传的一样） */
    private void photoPost(String day, int n) throws Exception {
        // The parts alternate a field name photo_s_i with a file path. The cache files are named
        // by index, so each call reuses the same names.
        String[] parts = new String[2 * n];
        for (int i = 0; i < n; i++) {
            File f = new File(Phone.app().getCacheDir(), i + ".jpg");
            Files.write(f.toPath(), jpeg());
            parts[2 * i] = "photo_s_" + i;
            parts[2 * i + 1] = f.getPath();
        }
        Phone.upload("Baby/addBabyRecord", new String[]{"token", token, "bid", "" + bid, "stype", "1", "bigs", "0",
                "desc", "", "shottime", day}, parts);
    }

    /**
     * Shared by every jpeg() call. It sets each image's red level and the IMG_ file names, and it
     * is not reset between tests.
     */
    private static int photoSeq;

    /** 一张小 JPEG，每张颜色不同 */
    private static byte[] download(String url) throws Exception {
        // Fetches the URL with a new OkHttpClient; try-with-resources closes the response after
        // the body is read.
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            return r.body().bytes();
        }
    }

    private static byte[] jpeg() throws Exception {
        BufferedImage img = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        // Red is photoSeq×40 mod 256, for example 40, 80, …, then 24 at the 7th image. It repeats
        // only after 32 images.
        g.setColor(new java.awt.Color(++photoSeq * 40 % 256, 120, 200));
        g.fillRect(0, 0, 32, 24);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** n 张小 JPEG，EXIF 里写拍摄时间，gps 为 {纬度, 经度} 时也写位置 */
    private static File photos(int n, String time, String[] gps) throws Exception {
        File dir = Files.createTempDirectory("photos").toFile();
        photos(dir, n, time, gps);
        return dir;
    }

    private static void photos(File dir, int n, String time, String[] gps) throws Exception {
        for (int i = 0; i < n; i++) {
            byte[] bytes = jpeg();
            // jpeg() has just increased photoSeq, so each file in a run gets a new name.
            File f = new File(dir, "IMG_" + photoSeq + ".jpg");
            Files.write(f.toPath(), bytes);
            ExifInterface exif = new ExifInterface(f.getPath());
            exif.setAttribute(ExifInterface.TAG_DATETIME, time);
            if (gps != null) {
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, gps[0]);
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, gps[1]);
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
            }
            // saveAttributes writes the EXIF changes back into the file. Latitude and longitude
            // are always marked N and E.
            exif.saveAttributes();
        }
    }

    // ---- 屏幕 ----

    private JSONObject vaccine(int id) throws Exception {
        JSONArray list = Phone.call("Baby/vacCine", "token", token, "bid", "" + bid).getJSONArray("data");
        for (int i = 0; i < list.size(); i++) {
            if (list.getJSONObject(i).getIntValue("va_id") == id) return list.getJSONObject(i);
        }
        // Gives null when no entry has this va_id.
        return null;
    }

    private static String ys(LineDataSet set) {
        List<Float> ys = new ArrayList<>();
        // Rounds each y to two decimals, so float noise drops out and 4.75 prints as 4.75.
        for (com.github.mikephil.charting.data.Entry e : set.getValues()) ys.add(Math.round(e.getY() * 100) / 100f);
        return ys.toString();
    }

    /** 列表每一行（包括没滚到的）这几个视图的文字，以空格相连 */
    private static List<String> rows(AdapterView<?> list, String... ids) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView is given no view to reuse, so every row is built, including rows not on
            // screen.
            rows.add(texts(adapter.getView(i, null, list), ids));
        }
        return rows;
    }

    private static List<String> rows(RecyclerView list, String... ids) {
        List<String> rows = new ArrayList<>();
        for (View row : rowViews(list)) {
            rows.add(texts(row, ids));
        }
        return rows;
    }

    /** 每一行（包括没滚到的）新绑定的视图 */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<View> rowViews(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A new holder is created and bound for each position. The rows are these detached
            // views, not the ones on screen.
            RecyclerView.ViewHolder vh = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(vh, i);
            rows.add(vh.itemView);
        }
        return rows;
    }

    private static String texts(View row, String... ids) {
        StringBuilder s = new StringBuilder();
        for (String id : ids) {
            View v = row.findViewById(row.getResources().getIdentifier(id, "id", row.getContext().getPackageName()));
            // Views that are missing or are not TextViews are skipped. A separator goes before any
            // text once something has been appended, even an empty text.
            if (v instanceof TextView) s.append(s.length() > 0 ? " " : "").append(((TextView) v).getText());
        }
        return s.toString();
    }

    /** 前面的窗口里这个 id 的列表（AdapterView 或 RecyclerView） */
    @SuppressWarnings("unchecked")
    private <T extends View> T list(String id) {
        List<View> todo = new ArrayList<>();
        todo.add(phone.front());
        while (!todo.isEmpty()) {
            View v = todo.remove(0);
            // A hidden view is skipped together with all its children.
            if (!v.isShown()) continue;
            if ((v instanceof AdapterView || v instanceof RecyclerView) && id.equals(Phone.idName(v))) return (T) v;
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) todo.add(((ViewGroup) v).getChildAt(i));
        }
        // The search is breadth first from the front window and fails if no shown list has this
        // id.
        throw new IllegalArgumentException("no list " + id);
    }

    /** 点列表的第 position 项 */
    private void item(String listId, int position) {
        AdapterView<?> list = list(listId);
        // The child index is the position minus the first visible one, so the item must be on
        // screen.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        phone.settle();
    }

    /** 滑到列表底部停下：加载更多 */
    private void loadMore(RecyclerView list) {
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        phone.advance(2000);
    }

    /** 日期选择框里点本月 1 日 */
    private void tapFirstDayOfMonth() {
        ViewGroup calendar = (ViewGroup) phone.find("calendar_view");
        MonthView month = (MonthView) calendar.getChildAt(0);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        float dp = month.getResources().getDisplayMetrics().density;
        // The x is the middle of the weekday column: for a first that falls on a Wednesday, (4 − 1
        // + 0.5) × width / 7 = 3.5 × width / 7.
        float x = (c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + 0.5f) * month.getWidth() / 7;
        // Only an ACTION_UP event is sent to the month view.
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 64 * dp + 22 * dp, 0));
        phone.settle();
    }

    private void waitUntilTop(Class<?> cls) {
        long end = System.currentTimeMillis() + 20000;
        while (phone.top().getClass() != cls && System.currentTimeMillis() < end) {
            phone.advance(100);
        }
        // Time is advanced in 100 ms steps for up to 20 s of wall time. The assertion reports the
        // final top activity if it never matched.
        assertEquals(cls, phone.top().getClass());
    }
}
