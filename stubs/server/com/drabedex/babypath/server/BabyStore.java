// Stands in for the app's server: the endpoints' work and the state they keep, in memory.
//
// The JSON of one post (Baby/babyGrowData data[], Baby/bigEvents data[].arr[], Baby/dtDetail data),
// as Util.getItemDynamicFromJSON reads it:
// { "id": long, "uid": long (author), "bid": int, "stype": int (0 growth record, 1 photos/text, 2 video, 3 audio),
//   "so_id": long (the post's media id, sent back on edit), "title": str ("" if none), "desc": str,
//   "bigs": int (1 = big event), "range": int (who may see: 1..3), "ph_address": str,
//   "shottime": long ms (the time the record is about; PutInfo's time), "addtime": long ms (when posted),
//   "relate": str (the poster's relation to the baby, shown as issuer), "age": str (baby's age at shottime),
//   "likes": int, "is_like": int (0/1 for the asking user),
//   "comments": [ {"cid": long, "com_title": str, "relate": str} ] (newest first), "year": str (yyyy of shottime),
//   "photos": [absolute url...], "audio": url, "video": url, "video_pic": url ("" when none),
//   "baby_height": float, "baby_weight": float }
package com.drabedex.babypath.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * 服务器的状态和每个接口的处理。返回 JSON 对象或数组，纯文本的接口返回 String，未知路径返回 null。
 * 权限（power）：1 宝宝的创建者，2 关注的爸爸妈妈，3 其他关注的亲人（不能邀请），-1 没有关系。
 * 可见范围（range）：1 所有亲人，2 创建者和爸爸妈妈，3 仅发布者自己。
 */
class BabyStore {

    private static final long DAY = 24 * 3600 * 1000L;
    private static final int PAGE = 10;
    private static final String[] RELATIONS = {"", "爸爸", "妈妈", "爷爷", "奶奶", "外公", "外婆", "叔叔", "阿姨", "哥哥", "姐姐"};
    private static final String[] THIRD = {"", "qq", "wx", "wb"};

    private static class Fail extends RuntimeException {
        int state;

        Fail(int state, String message) {
            super(message);
            this.state = state;
        }
    }

    private static class User {
        long id;
        String phone, pass, nickname = "", email = "", headpic = "";
        String[] third = {"", "", "", ""};
        int points;
        TreeSet<String> signs = new TreeSet<>();
    }

    private static class Baby {
        int id;
        long uid;
        int sex;
        String name, headpic = "", bgpic = "";
        long birthday;
        float height, weight;
        Map<Long, String[]> relatives = new LinkedHashMap<>();   // uid → {rid, 关系名}
    }

    private static class Post {
        long id, uid, soId, shottime, addtime;
        int bid, stype, range;
        boolean big;
        String title = "", desc = "", address = "", audio = "", video = "", videoPic = "";
        float height, weight;
        List<String> photos = new ArrayList<>();
        List<Long> likes = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
    }

    private static class Comment {
        long id, uid;
        String text;
    }

    private static class Notice {
        long id, uid, time, dtid;
        int type, bid, state = 3;   // 详情的种类 state：1 文字，2 网页（url），3 记录（dtid、bid）
        String title, desc, author, url = "";
    }

    private final String base;
    private final File dir;
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<Integer, Baby> babies = new LinkedHashMap<>();
    private final Map<Long, Post> posts = new LinkedHashMap<>();
    private final List<Notice> notices = new ArrayList<>();
    private final Map<String, Object[]> vaccineDone = new HashMap<>();   // "bid:va_id" → {va_state, va_addtime 秒}
    private final JSONArray vaccines;
    private final Random random = new Random();
    private long userSeq, babySeq, postSeq, mediaSeq, commentSeq, noticeSeq, fileSeq;

    BabyStore(String base, File dir) throws IOException {
        this.base = base;
        this.dir = dir;
        vaccines = JSON.parseArray(vaccineFile());
    }

    /** 疫苗数据文件在本类旁边：类路径上有就从类路径读，否则从源码目录读 */
    private static String vaccineFile() throws IOException {
        InputStream in = BabyStore.class.getResourceAsStream("vaccines.json");
        if (in != null) {
            try {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        }
        String name = "stubs/server/com/drabedex/babypath/server/vaccines.json";
        File f = new File(name);
        try {
            // 在 target/classes 下运行时，源码目录在两层之上
            if (!f.isFile()) f = new File(new File(BabyStore.class.getProtectionDomain().getCodeSource().getLocation().toURI()), "../../" + name);
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    synchronized Object answer(String path, Map<String, String> p, Map<String, BabyServer.Upload> files) throws IOException {
        try {
            return route(path, p, files);
        } catch (Fail f) {
            return msg(f.state, f.getMessage());
        }
    }

    private Object route(String path, Map<String, String> p, Map<String, BabyServer.Upload> files) throws IOException {
        switch (path) {
            // 账号
            case "Index/tokenState":
                return tokens.containsKey(str(p, "token")) ? "1" : "0";
            case "Index/kpImg":
                return base + "img/kp.png";
            case "Login/loginBg":
                return JSON.parseArray("[\"" + base + "img/loginbg.png\",1.2]");
            case "Index/relaTive": {
                JSONArray list = new JSONArray();
                for (int i = 1; i < RELATIONS.length; i++) list.add(obj("id", i, "re_name", RELATIONS[i]));
                return list;
            }
            case "Login/code":
                if (byPhone(phone(p)) != null) throw new Fail(2, "该手机号已注册");
                return sendCode(phone(p));
            case "Login/sendCode":
                return sendCode(phone(p));
            case "Login/forgetPassCode":
                if (byPhone(phone(p)) == null) throw new Fail(2, "该手机号未注册");
                return sendCode(phone(p));
            case "Index/cphoneCode":
                me(p);
                if (byPhone(phone(p)) != null) throw new Fail(2, "该手机号已被使用");
                return sendCode(phone(p));
            case "Login/index": {
                checkCode(p);
                if (byPhone(p.get("phone")) != null) throw new Fail(2, "该手机号已注册");
                newUser(p.get("phone"), pass(p, "pass"), "");
                return msg(1, "注册成功");
            }
            case "Login/binDing": {
                checkCode(p);
                int type = third(p);
                String account = account(p);
                if (byThird(type, account) != null) throw new Fail(2, "该账号已绑定其他手机号");
                User u = byPhone(p.get("phone"));
                if (u == null) u = newUser(p.get("phone"), pass(p, "pass"), str(p, "nickname"));
                else if (!u.pass.equals(str(p, "pass"))) throw new Fail(2, "该手机号已注册，密码错误");
                u.third[type] = account;
                return msg(1, "绑定成功");
            }
            case "Login/login": {
                User u = byPhone(str(p, "phone"));
                if (u == null) throw new Fail(2, "该手机号未注册");
                if (!u.pass.equals(str(p, "pass"))) throw new Fail(2, "密码错误");
                return ok("登录成功", login(u));
            }
            case "Login/loginOther": {
                User u = byThird(third(p), account(p));
                if (u == null) throw new Fail(2, "该账号还没有绑定手机号");
                return ok("登录成功", login(u));
            }
            case "Login/logout":
                tokens.remove(str(p, "token"));
                return msg(1, "已退出登录");
            case "Login/forgetPass": {
                checkCode(p);
                User u = byPhone(p.get("phone"));
                if (u == null) throw new Fail(2, "该手机号未注册");
                u.pass = pass(p, "newpass");
                logoutAll(u);
                return msg(1, "密码已重置");
            }
            case "Login/editPass": {
                User u = me(p);
                if (!u.pass.equals(str(p, "pass"))) throw new Fail(2, "原密码错误");
                u.pass = pass(p, "newpass");
                logoutAll(u);
                return msg(1, "密码修改成功，请重新登录");
            }
            case "Login/editThird": {
                User u = me(p);
                int type = third(p);
                User other = byThird(type, account(p));
                if (other != null && other != u) throw new Fail(2, "该账号已绑定其他用户");
                u.third[type] = account(p);
                return msg(1, "绑定成功");
            }
            case "Index/cphoneSend": {
                User u = me(p);
                checkCode(p);
                if (byPhone(p.get("phone")) != null) throw new Fail(2, "该手机号已被使用");
                u.phone = p.get("phone");
                return msg(1, "手机号修改成功");
            }
            case "Index/personData": {
                User u = me(p);
                return ok("", obj("nickname", u.nickname, "headpic", url(u.headpic), "phone", u.phone, "email", u.email,
                        "qq", u.third[1], "wx", u.third[2], "wb", u.third[3], "points", u.points,
                        "sign_state", u.signs.contains(day(System.currentTimeMillis())) ? 1 : 0));
            }
            case "Index/personalSet": {
                User u = me(p);
                if (files.containsKey("headpic")) u.headpic = save(files.get("headpic"), "images/userheadpic");
                else if (p.containsKey("nickname")) u.nickname = need(p, "nickname", "昵称不能为空");
                else if (p.containsKey("email")) u.email = need(p, "email", "邮箱不能为空");
                else throw new Fail(2, "没有要修改的内容");
                return msg(1, "修改成功");
            }
            // 签到
            case "Sign/userSign": {
                User u = me(p);
                String today = day(System.currentTimeMillis());
                if (!u.signs.add(today)) throw new Fail(2, "今天已经签到过了");
                int streak = streak(u, System.currentTimeMillis());
                int gain = 5 + Math.min(streak - 1, 5);
                u.points += gain;
                return msg(1, "签到成功，已连续签到" + streak + "天，积分+" + gain);
            }
            case "Sign/mySign": {
                User u = me(p);
                String month = day(System.currentTimeMillis()).substring(0, 8);
                JSONArray days = new JSONArray();
                for (String d : u.signs) {
                    if (d.startsWith(month)) days.add(obj("day", "" + Integer.parseInt(d.substring(8))));
                }
                return ok("", days);
            }
            case "Sign/addSign": {
                User u = me(p);
                long t = date(p, "sign_time");
                if (t > System.currentTimeMillis()) throw new Fail(2, "不能给以后的日子签到");
                if (!u.signs.add(day(t))) throw new Fail(2, "这一天已经签到过了");
                u.points += 3;
                return msg(1, "补签成功，积分+3");
            }
            // 消息
            case "Jpush/userNotices": {
                User u = me(p);
                List<Notice> mine = new ArrayList<>();
                for (int i = notices.size() - 1; i >= 0; i--) if (notices.get(i).uid == u.id || notices.get(i).uid == 0) mine.add(notices.get(i));
                JSONArray data = new JSONArray();
                int from = num(p, "p") * 20;
                for (int i = from; i < Math.min(from + 20, mine.size()); i++) {
                    Notice n = mine.get(i);
                    data.add(obj("id", n.id, "msgtitle", n.title, "msgdesc", n.desc, "msgtype", n.type, "cretetime", n.time));
                }
                JSONObject answer = ok("", data);
                answer.put("count", mine.size());
                return answer;
            }
            case "Jpush/getMsgDetail": {
                for (Notice n : notices) {
                    if (String.valueOf(n.id).equals(p.get("id"))) {
                        return ok("", obj("state", n.state, "msgtitle", n.title, "cretetime", n.time, "msgauthor", n.author,
                                "msgdesc", n.desc, "url", n.url, "dtid", n.dtid, "bid", n.bid));
                    }
                }
                throw new Fail(2, "消息不存在");
            }
            case "Jpush/sendNotice": {
                // 后台发的系统消息，给一个用户（手机号）或不给手机号时给所有用户：有 url 是网页，否则是文字
                User to = byPhone(str(p, "phone"));
                if (to == null && !str(p, "phone").isEmpty()) throw new Fail(2, "该手机号未注册");
                Notice n = new Notice();
                n.uid = to == null ? 0 : to.id;
                n.type = 1;
                n.title = need(p, "title", "标题不能为空");
                n.desc = str(p, "desc");
                n.author = "宝宝路径";
                n.url = str(p, "url");
                n.state = n.url.isEmpty() ? 1 : 2;
                addNotice(n, to);
                return ok("已发送", obj("id", n.id));
            }
            // 分享和关注
            case "Share/shareDesc": {
                User u = me(p);
                Baby b = related(p, u);
                String text = "1".equals(p.get("share")) ? "快来看看" + b.name + "的成长记录吧！"
                        : b.relatives.get(u.id)[1] + "邀请你一起关注" + b.name + "（" + age(b.birthday, System.currentTimeMillis()) + "）的成长，点击链接加入：";
                JSONObject answer = msg(1, "");
                answer.put("jianjie", text);
                return answer;
            }
            case "Share/concerns": {
                // 邀请链接打开的页面：登录的用户以某个关系关注宝宝
                User u = me(p);
                Baby b = baby(p);
                if (b.relatives.containsKey(u.id)) throw new Fail(2, "你已经关注了这个宝宝");
                b.relatives.put(u.id, relation(p));
                return msg(1, "关注成功");
            }
            default: {
                Object answer = outside(path, p);
                return answer != null ? answer : babyRoute(path, p, files);
            }
        }
    }

    private Object babyRoute(String path, Map<String, String> p, Map<String, BabyServer.Upload> files) throws IOException {
        switch (path) {
            case "Baby/allBaby": {
                User u = me(p);
                JSONArray mine = new JSONArray(), followed = new JSONArray();
                for (Baby b : babies.values()) {
                    if (b.relatives.containsKey(u.id)) (b.uid == u.id ? mine : followed).add(babyJson(b, u));
                }
                JSONObject answer = msg(1, "");
                answer.put("data1", mine);
                answer.put("data2", followed);
                return answer;
            }
            case "Baby/addBaby": {
                User u = me(p);
                Baby b = new Baby();
                b.name = need(p, "baby_name", "请填写宝宝的名字");
                b.sex = num(p, "baby_sex");
                if (b.sex < 1 || b.sex > 3) throw new Fail(2, "请选择宝宝的性别");
                b.birthday = date(p, "baby_birthday");
                b.height = dec(p, "baby_height");
                b.weight = dec(p, "baby_weight");
                b.relatives.put(u.id, relation(p));
                b.id = (int) ++babySeq;
                b.uid = u.id;
                babies.put(b.id, b);
                return ok("添加成功", obj("bid", b.id));
            }
            case "Baby/myBabyDetail": {
                User u = me(p);
                Baby b = related(p, u);
                JSONObject data = babyJson(b, u);
                float[] hw = {b.height, b.weight};
                long latest = Long.MIN_VALUE;
                for (Post post : posts.values()) {
                    if (post.bid == b.id && post.stype == 0 && post.shottime >= latest) {
                        latest = post.shottime;
                        hw = new float[]{post.height, post.weight};
                    }
                }
                data.put("baby_height", hw[0]);
                data.put("baby_weight", hw[1]);
                return ok("", data);
            }
            case "Baby/saveBabyData": {
                User u = me(p);
                Baby b = related(p, u);
                if (power(b, u) > 2) throw new Fail(2, "你没有修改宝宝资料的权限");
                if (files.containsKey("baby_headpic")) b.headpic = save(files.get("baby_headpic"), "images/babyphoto");
                else if (files.containsKey("baby_bgpic")) b.bgpic = save(files.get("baby_bgpic"), "images/babyphoto");
                else if (p.containsKey("baby_name")) b.name = need(p, "baby_name", "宝宝的名字不能为空");
                else if (p.containsKey("baby_birthday")) b.birthday = date(p, "baby_birthday");
                else throw new Fail(2, "没有要修改的内容");
                return msg(1, "修改成功");
            }
            case "Baby/deleteBaby": {
                User u = me(p);
                Baby b = related(p, u);
                if (b.uid != u.id) throw new Fail(2, "只有宝宝的创建者可以删除宝宝");
                babies.remove(b.id);
                for (java.util.Iterator<Post> it = posts.values().iterator(); it.hasNext(); ) {
                    if (it.next().bid == b.id) it.remove();
                }
                return msg(1, "删除成功");
            }
            case "Baby/getPower": {
                User u = me(p);
                JSONObject answer = msg(1, "");
                answer.put("power", power(baby(p), u));
                return answer;
            }
            // 记录
            case "Baby/addBabyRecord": {
                User u = me(p);
                Baby b = related(p, u);
                Post post = new Post();
                post.stype = num(p, "stype");
                post.uid = u.id;
                post.bid = b.id;
                post.addtime = System.currentTimeMillis();
                post.shottime = p.containsKey("shottime") ? date(p, "shottime") : post.addtime;
                post.range = 1;
                fill(post, p);
                for (int i = 0; files.containsKey("photo_s_" + i); i++) post.photos.add(save(files.get("photo_s_" + i), "images/babyphoto"));
                if (files.containsKey("photo")) post.photos.add(save(files.get("photo"), "images/babyphoto"));
                if (files.containsKey("audio")) post.audio = save(files.get("audio"), "media");
                if (files.containsKey("video")) post.video = save(files.get("video"), "media");
                if (files.containsKey("video_pic")) post.videoPic = save(files.get("video_pic"), "images/babyphoto");
                if (post.stype == 0 && (post.height <= 0 || post.weight <= 0)) throw new Fail(2, "请填写身高和体重");
                if (post.stype == 1 && post.photos.isEmpty() && post.desc.trim().isEmpty() && post.title.isEmpty())
                    throw new Fail(2, "请添加照片或文字");
                if (post.stype == 2 && post.video.isEmpty()) throw new Fail(2, "请上传视频");
                if (post.stype == 3 && post.audio.isEmpty()) throw new Fail(2, "请上传录音");
                if (post.stype < 0 || post.stype > 3) throw new Fail(2, "记录类型不正确");
                post.id = ++postSeq;
                post.soId = ++mediaSeq;
                posts.put(post.id, post);
                return ok("发布成功", obj("id", post.id));
            }
            case "Baby/edit": {
                User u = me(p);
                Post post = mine(p, u);
                if (p.containsKey("so_id") && num(p, "so_id") != post.soId) throw new Fail(2, "记录不存在");
                if (p.containsKey("shottime")) post.shottime = date(p, "shottime");
                fill(post, p);
                return msg(1, "修改成功");
            }
            case "Baby/delete": {
                User u = me(p);
                posts.remove(mine(p, u).id);
                return msg(1, "删除成功");
            }
            case "Baby/babyGrowData": {
                User u = me(p);
                Baby b = related(p, u);
                String bigs = str(p, "bigs");
                List<Post> list = new ArrayList<>();
                for (Post post : timeline(b, u)) {
                    if (bigs.equals("2") ? post.stype == 0 : !bigs.equals("1") || post.big) list.add(post);
                }
                JSONArray data = new JSONArray();
                for (Post post : page(list, p)) data.add(postJson(post, u));
                return ok("", data);
            }
            case "Baby/bigEvents": {
                User u = me(p);
                Baby b = related(p, u);
                List<Post> list = new ArrayList<>();
                for (Post post : timeline(b, u)) if (post.big) list.add(post);
                JSONArray data = new JSONArray();
                for (Post post : page(list, p)) {
                    String year = year(post.shottime);
                    JSONObject last = data.isEmpty() ? null : data.getJSONObject(data.size() - 1);
                    if (last == null || !year.equals(last.getString("year"))) data.add(last = obj("year", year, "arr", new JSONArray()));
                    last.getJSONArray("arr").add(postJson(post, u));
                }
                return ok("", data);
            }
            case "Baby/dtDetail": {
                User u = me(p);
                Post post = post(p, "id");
                if (!visible(post, u)) throw new Fail(2, "记录不存在");
                return ok("", postJson(post, u));
            }
            case "Baby/zamBia": {
                User u = me(p);
                Post post = post(p, "id");
                if (!visible(post, u)) throw new Fail(2, "记录不存在");
                if ("1".equals(p.get("ztype"))) {
                    if (post.likes.contains(u.id)) throw new Fail(2, "已经赞过了");
                    post.likes.add(u.id);
                    notice(post, u, 2, "收到新的赞", relate(babies.get(post.bid), u) + "赞了你发布的记录");
                    return msg(1, "点赞成功");
                }
                post.likes.remove(u.id);
                return msg(1, "已取消赞");
            }
            case "Baby/comMent": {
                User u = me(p);
                Post post = post(p, "cid");
                if (!visible(post, u)) throw new Fail(2, "记录不存在");
                Comment c = new Comment();
                c.id = ++commentSeq;
                c.uid = u.id;
                c.text = need(p, "com_title", "评论内容不能为空");
                post.comments.add(0, c);
                String relate = relate(babies.get(post.bid), u);
                notice(post, u, 3, "收到新的评论", relate + "评论：" + c.text);
                return ok("评论成功", obj("cid", c.id, "com_title", c.text, "relate", relate));
            }
            case "Baby/pinglundelete": {
                User u = me(p);
                for (Post post : posts.values()) {
                    for (Comment c : post.comments) {
                        if (String.valueOf(c.id).equals(p.get("id"))) {
                            if (c.uid != u.id) throw new Fail(2, "只能删除自己的评论");
                            post.comments.remove(c);
                            return msg(1, "删除成功");
                        }
                    }
                }
                throw new Fail(2, "评论不存在");
            }
            // 疫苗
            case "Baby/vacCine": {
                User u = me(p);
                Baby b = related(p, u);
                JSONArray data = new JSONArray();
                for (int i = 0; i < vaccines.size(); i++) {
                    JSONObject v = vaccines.getJSONObject(i);
                    Calendar due = Calendar.getInstance();
                    due.setTimeInMillis(b.birthday);
                    due.add(Calendar.MONTH, v.getIntValue("month"));
                    Object[] done = vaccineDone.get(b.id + ":" + v.getIntValue("id"));
                    int state = done == null ? 2 : (Integer) done[0];
                    long late = (System.currentTimeMillis() - due.getTimeInMillis()) / DAY;
                    data.add(obj("va_id", v.getIntValue("id"), "bid", b.id, "va_state", state,
                            "va_addtime", done == null ? due.getTimeInMillis() / 1000 : done[1],
                            "va_name", v.getString("name"), "va_desc", v.getString("desc"), "va_time", v.getString("time"),
                            "overdue", late > 0 ? "已过期" + late + "天" : "未到期"));
                }
                return ok("", data);
            }
            case "Baby/editVaccine": {
                User u = me(p);
                Baby b = related(p, u);
                vaccineDone.put(b.id + ":" + num(p, "va_id"), new Object[]{num(p, "va_state"), date(p, "va_addtime") / 1000});
                return msg(1, "修改成功");
            }
            // 成长曲线和相册
            case "Baby/get_baby_recode": {
                User u = me(p);
                Baby b = related(p, u);
                Map<String, float[]> months = new TreeMap<>();
                if (b.height > 0 && b.weight > 0) add(months, b.birthday, b.height, b.weight);
                for (Post post : timeline(b, u)) if (post.stype == 0) add(months, post.shottime, post.height, post.weight);
                JSONArray data = new JSONArray();
                for (Map.Entry<String, float[]> e : months.entrySet()) {
                    float[] sum = e.getValue();
                    data.add(obj("year", e.getKey().substring(0, 4), "month", "" + Integer.parseInt(e.getKey().substring(5, 7)),
                            "avh", sum[0] / sum[2], "avw", sum[1] / sum[2]));
                }
                return ok("", data);
            }
            case "Baby/babyAlbum": {
                User u = me(p);
                Baby b = related(p, u);
                JSONArray data = new JSONArray();
                JSONObject month = null;
                String last = "";
                for (Post post : timeline(b, u)) {
                    if (post.stype != 1 || post.photos.isEmpty()) continue;
                    String ym = day(post.shottime).substring(0, 7);
                    if (!ym.equals(last)) {
                        JSONObject group = data.isEmpty() ? null : data.getJSONObject(data.size() - 1);
                        if (group == null || !last.startsWith(ym.substring(0, 4))) data.add(group = obj("arr", new JSONArray()));
                        last = ym;
                        month = obj("year", Integer.parseInt(ym.substring(0, 4)), "month", Integer.parseInt(ym.substring(5)),
                                "cover", url(post.photos.get(0)), "nums", 0, "age", age(b.birthday, post.shottime));
                        group.getJSONArray("arr").add(month);
                    }
                    month.put("nums", month.getIntValue("nums") + post.photos.size());
                }
                return ok("", data);
            }
            case "Baby/babyPhono": {
                User u = me(p);
                Baby b = related(p, u);
                String ym = String.format(Locale.ROOT, "%04d-%02d", num(p, "year"), num(p, "month"));
                List<String[]> photos = new ArrayList<>();
                for (Post post : timeline(b, u)) {
                    String d = day(post.shottime);
                    if (post.stype != 1 || !d.startsWith(ym)) continue;
                    for (String photo : post.photos) photos.add(new String[]{d, photo.substring(photo.lastIndexOf('/') + 1)});
                }
                JSONArray data = new JSONArray();
                int from = num(p, "page") * 30;
                for (int i = from; i < Math.min(from + 30, photos.size()); i++) {
                    String d = photos.get(i)[0];
                    data.add(obj("year", Integer.parseInt(d.substring(0, 4)), "month", Integer.parseInt(d.substring(5, 7)),
                            "day", Integer.parseInt(d.substring(8)), "pname", photos.get(i)[1]));
                }
                if (data.isEmpty() && from > 0) throw new Fail(2, "没有更多照片了");
                return ok("", data);
            }
            default:
                return null;
        }
    }

    /** 应用经同一个客户端发出的第三方请求（微信、微博登录，百度地图），按输入算出的替代回答 */
    private Object outside(String path, Map<String, String> p) {
        switch (path) {
            // WeChat's endpoint exchanges the code with its servers and also returns refresh_token
            // and scope. Here the token and openid come from the code string alone, so the same
            // code always gives the same openid.
            case "sns/oauth2/access_token":
                return obj("access_token", "wxtoken_" + str(p, "code"), "openid", "wx" + Integer.toHexString(str(p, "code").hashCode()), "expires_in", 7200);
            // WeChat's userinfo also carries fields such as sex, city and headimgurl. This answer
            // has only the openid and a nickname built from its last four characters.
            case "sns/userinfo":
                return obj("openid", str(p, "openid"), "nickname", "微信用户" + tail(str(p, "openid")));
            // Weibo's users/show returns a full profile, including profile_image_url. This answer
            // has only id, idstr and a screen_name built from the uid's tail.
            case "2/users/show.json":
                return obj("id", str(p, "uid"), "idstr", str(p, "uid"), "screen_name", "微博用户" + tail(str(p, "uid")));
            // Baidu's geoconv converts coordinates from one coordinate system to another. Here the
            // first coordinate pair comes back unchanged.
            case "geoconv/v1": {
                String[] xy = str(p, "coords").split(",");
                return obj("status", 0, "result", JSON.parseArray("[{\"x\":" + Float.parseFloat(xy[0]) + ",\"y\":" + Float.parseFloat(xy[1]) + "}]"));
            }
            // Baidu's reverse geocoder returns a real street address and address components. This
            // answer only formats the given latitude and longitude as text.
            case "geocoder/v2": {
                String[] xy = str(p, "location").split(",");
                float lat = Float.parseFloat(xy[0]), lng = Float.parseFloat(xy[1]);
                return obj("status", 0, "result", obj("formatted_address",
                        String.format(Locale.ROOT, "北纬%.4f度，东经%.4f度附近", lat, lng), "location", obj("lat", lat, "lng", lng)));
            }
            default:
                return null;
        }
    }

    // ---- 账号 ----

    private User me(Map<String, String> p) {
        Long uid = tokens.get(str(p, "token"));
        if (uid == null || !users.containsKey(uid)) throw new Fail(3, "登录已失效，请重新登录");
        return users.get(uid);
    }

    private User byPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    private User byThird(int type, String account) {
        for (User u : users.values()) if (u.third[type].equals(account)) return u;
        return null;
    }

    private User newUser(String phone, String pass, String nickname) {
        User u = new User();
        u.id = ++userSeq;
        u.phone = phone;
        u.pass = pass;
        u.nickname = nickname;
        users.put(u.id, u);
        return u;
    }

    private JSONObject login(User u) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
        tokens.put(token, u.id);
        return obj("token", token, "uid", u.id, "phone", u.phone, "nickname", u.nickname, "headpic", url(u.headpic));
    }

    private void logoutAll(User u) {
        for (java.util.Iterator<Long> it = tokens.values().iterator(); it.hasNext(); ) {
            if (it.next() == u.id) it.remove();
        }
    }

    private String phone(Map<String, String> p) {
        String phone = str(p, "phone");
        if (!phone.matches("1\\d{10}")) throw new Fail(2, "请输入正确的手机号");
        return phone;
    }

    private JSONObject sendCode(String phone) {
        String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        codes.put(phone, code);
        System.out.println("[BabyServer] 短信验证码 " + phone + ": " + code);
        return msg(1, "验证码已发送");
    }

    private void checkCode(Map<String, String> p) {
        String code = codes.get(phone(p));
        if (code == null || !code.equals(p.get("code"))) throw new Fail(2, "验证码错误");
        codes.remove(p.get("phone"));
    }

    private String pass(Map<String, String> p, String key) {
        String pass = str(p, key);
        if (pass.length() < 6) throw new Fail(2, "密码不能少于6位");
        return pass;
    }

    private int third(Map<String, String> p) {
        int type = num(p, "typeid");
        if (type < 1 || type > 3) throw new Fail(2, "账号类型不正确");
        return type;
    }

    private String account(Map<String, String> p) {
        return need(p, "account", "账号不能为空");
    }

    private int streak(User u, long t) {
        int n = 0;
        while (u.signs.contains(day(t - n * DAY))) n++;
        return n;
    }

    private void notice(Post post, User from, int type, String title, String desc) {
        if (post.uid == from.id) return;
        Notice n = new Notice();
        n.uid = post.uid;
        n.type = type;
        n.title = title;
        n.desc = desc;
        n.author = from.nickname.isEmpty() ? relate(babies.get(post.bid), from) : from.nickname;
        n.dtid = post.id;
        n.bid = post.bid;
        addNotice(n, users.get(post.uid));
    }

    /** 记下消息，并在日志里打印推送服务会带给应用的附加字段 extras（代替推送服务）；to 为 null 时给所有用户 */
    private void addNotice(Notice n, User to) {
        n.id = ++noticeSeq;
        n.time = System.currentTimeMillis() / 1000;
        notices.add(n);
        System.out.println("[BabyServer] 推送 " + (to == null ? "所有用户" : to.phone) + ": "
                + JSON.toJSONString(obj("state", n.state, "id", n.id, "url", n.url, "rid", n.dtid, "bid", n.bid)));
    }

    // ---- 宝宝和记录 ----

    private Baby baby(Map<String, String> p) {
        Baby b = babies.get(num(p, "bid"));
        if (b == null) throw new Fail(2, "宝宝不存在");
        return b;
    }

    private Baby related(Map<String, String> p, User u) {
        Baby b = baby(p);
        if (!b.relatives.containsKey(u.id)) throw new Fail(2, "你还没有关注这个宝宝");
        return b;
    }

    private int power(Baby b, User u) {
        String[] rel = b.relatives.get(u.id);
        if (rel == null) return -1;
        if (b.uid == u.id) return 1;
        return rel[0].equals("1") || rel[0].equals("2") ? 2 : 3;
    }

    private String[] relation(Map<String, String> p) {
        int rid = num(p, "rid");
        if (rid == 0) return new String[]{"0", need(p, "custom", "请填写你和宝宝的关系")};
        if (rid < 0 || rid >= RELATIONS.length) throw new Fail(2, "请选择你和宝宝的关系");
        return new String[]{"" + rid, RELATIONS[rid]};
    }

    private String relate(Baby b, User u) {
        String[] rel = b == null ? null : b.relatives.get(u.id);
        return rel != null ? rel[1] : u.nickname;
    }

    private JSONObject babyJson(Baby b, User u) {
        String[] rel = b.relatives.get(u.id);
        return obj("id", b.id, "uid", b.uid, "rid", Integer.parseInt(rel[0]), "rename", rel[1], "baby_name", b.name,
                "baby_headpic", b.headpic.isEmpty() ? base + "img/baby_head.png" : url(b.headpic),
                "baby_bgpic", b.bgpic.isEmpty() ? base + "img/baby_bg.png" : url(b.bgpic),
                "baby_birthday", day(b.birthday), "baby_sex", b.sex, "age", age(b.birthday, System.currentTimeMillis()),
                "re_nums", b.relatives.size(), "isMy", b.uid == u.id);
    }

    private Post post(Map<String, String> p, String key) {
        Post post = posts.get((long) num(p, key));
        if (post == null) throw new Fail(2, "记录不存在");
        return post;
    }

    /** 发布者本人或宝宝的创建者才能修改、删除 */
    private Post mine(Map<String, String> p, User u) {
        Post post = post(p, "id");
        if (post.uid != u.id && babies.get(post.bid).uid != u.id) throw new Fail(2, "只能修改自己发布的记录");
        return post;
    }

    private boolean visible(Post post, User u) {
        Baby b = babies.get(post.bid);
        int power = b == null ? -1 : power(b, u);
        return post.uid == u.id || power != -1 && (post.range <= 1 || post.range == 2 && power <= 2);
    }

    /** 发布和修改共有的字段 */
    private void fill(Post post, Map<String, String> p) {
        if (p.containsKey("desc")) post.desc = p.get("desc");
        if (p.containsKey("title")) post.title = p.get("title");
        if (p.containsKey("ph_address")) post.address = p.get("ph_address");
        if (p.containsKey("range")) post.range = Math.max(1, Math.min(3, num(p, "range")));
        if (p.containsKey("bigs")) post.big = p.get("bigs").equals("1") || p.get("bigs").equals("3");
        if (post.stype == 0 && p.containsKey("baby_height")) post.height = dec(p, "baby_height");
        if (post.stype == 0 && p.containsKey("baby_weight")) post.weight = dec(p, "baby_weight");
    }

    /** 宝宝的记录里这个用户能看到的，按记录时间从新到旧 */
    private List<Post> timeline(Baby b, User u) {
        List<Post> list = new ArrayList<>();
        for (Post post : posts.values()) if (post.bid == b.id && visible(post, u)) list.add(post);
        Collections.sort(list, new Comparator<Post>() {
            @Override
            public int compare(Post a, Post c) {
                return a.shottime != c.shottime ? Long.compare(c.shottime, a.shottime) : Long.compare(c.id, a.id);
            }
        });
        return list;
    }

    private List<Post> page(List<Post> list, Map<String, String> p) {
        int from = num(p, "page") * PAGE;
        if (from > 0 && from >= list.size()) throw new Fail(2, "没有更多记录了");
        return list.subList(Math.min(from, list.size()), Math.min(from + PAGE, list.size()));
    }

    private JSONObject postJson(Post post, User u) {
        Baby b = babies.get(post.bid);
        JSONArray comments = new JSONArray(), photos = new JSONArray();
        for (Comment c : post.comments) comments.add(obj("cid", c.id, "com_title", c.text, "relate", relate(b, users.get(c.uid))));
        for (String photo : post.photos) photos.add(url(photo));
        return obj("id", post.id, "uid", post.uid, "bid", post.bid, "stype", post.stype, "so_id", post.soId,
                "title", post.title, "desc", post.desc, "bigs", post.big ? 1 : 0, "range", post.range,
                "ph_address", post.address, "shottime", post.shottime, "addtime", post.addtime,
                "relate", relate(b, users.get(post.uid)), "age", age(b.birthday, post.shottime),
                "likes", post.likes.size(), "is_like", post.likes.contains(u.id) ? 1 : 0, "comments", comments,
                "year", year(post.shottime), "photos", photos, "audio", url(post.audio), "video", url(post.video),
                "video_pic", url(post.videoPic), "baby_height", post.height, "baby_weight", post.weight);
    }

    private static void add(Map<String, float[]> months, long t, float h, float w) {
        String ym = day(t).substring(0, 7);
        float[] sum = months.get(ym);
        if (sum == null) months.put(ym, sum = new float[3]);
        sum[0] += h;
        sum[1] += w;
        sum[2]++;
    }

    /** 宝宝在某天的年龄；出生前按预产期算孕周 */
    static String age(long birthday, long at) {
        long start = dayStart(at);
        if (start < birthday) {
            long days = Math.round((birthday - start) / (double) DAY);
            return "孕" + Math.max(1, 40 - (int) ((days + 6) / 7)) + "周";
        }
        Calendar b = Calendar.getInstance(), a = Calendar.getInstance();
        b.setTimeInMillis(birthday);
        a.setTimeInMillis(start);
        int months = (a.get(Calendar.YEAR) - b.get(Calendar.YEAR)) * 12 + a.get(Calendar.MONTH) - b.get(Calendar.MONTH);
        if (a.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH)) months--;
        b.add(Calendar.MONTH, months);
        int days = (int) Math.round((start - b.getTimeInMillis()) / (double) DAY);
        if (months >= 12) return months / 12 + "岁" + (months % 12 > 0 ? months % 12 + "个月" : "");
        if (months > 0) return months + "个月" + (days > 0 ? days + "天" : "");
        return days == 0 ? "出生当天" : days + "天";
    }

    // ---- 小工具 ----

    private String save(BabyServer.Upload file, String folder) throws IOException {
        String ext = (file.name + "." + file.type).toLowerCase().replaceAll(".*?(jpe?g|png|mp3|mpeg|mp4).*", "$1");
        ext = ext.startsWith("jp") ? "jpg" : ext.equals("mpeg") ? "mp3" : ext.matches("png|mp3|mp4") ? ext : "bin";
        String path = "upload/" + folder + "/" + (++fileSeq) + "." + ext;
        File f = new File(dir, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), file.bytes);
        return path;
    }

    private String url(String path) {
        return path.isEmpty() ? "" : base + path;
    }

    private static String str(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value.trim();
    }

    private static String need(Map<String, String> p, String key, String message) {
        String value = str(p, key);
        if (value.isEmpty()) throw new Fail(2, message);
        return value;
    }

    private static int num(Map<String, String> p, String key) {
        try {
            return str(p, key).isEmpty() ? 0 : Integer.parseInt(str(p, key));
        } catch (NumberFormatException e) {
            throw new Fail(2, "参数" + key + "不正确");
        }
    }

    private static float dec(Map<String, String> p, String key) {
        try {
            return str(p, key).isEmpty() ? 0 : Float.parseFloat(str(p, key));
        } catch (NumberFormatException e) {
            throw new Fail(2, "身高体重要填数字");
        }
    }

    private static long date(Map<String, String> p, String key) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d", Locale.ROOT);
            f.setLenient(false);
            return f.parse(str(p, key)).getTime();
        } catch (ParseException e) {
            throw new Fail(2, "日期格式不正确");
        }
    }

    private static String day(long t) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(t));
    }

    private static String year(long t) {
        return day(t).substring(0, 4);
    }

    private static long dayStart(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static String tail(String s) {
        return s.length() > 4 ? s.substring(s.length() - 4) : s;
    }

    private static JSONObject msg(int state, String message) {
        return obj("state", state, "message", message);
    }

    private static JSONObject ok(String message, Object data) {
        JSONObject answer = msg(1, message);
        answer.put("data", data);
        return answer;
    }

    private static JSONObject obj(Object... pairs) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < pairs.length; i += 2) o.put((String) pairs[i], pairs[i + 1]);
        return o;
    }
}
