// Stands in for the app's server (which can't be had): a small HTTP server on 127.0.0.1 that answers
// every endpoint the app calls, with its state in memory (BabyStore) and uploaded files on disk.
package com.drabedex.babypath.server;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * 服务器替代品。命令行：java com.drabedex.babypath.server.BabyServer [端口，默认 8808]，打印自己的地址。
 * 同一进程里：BabyServer.start(0) 取一个空闲端口，base() 是地址，stop() 关闭。
 * 请求路径如 /Login/login，GET 和 POST 都接受，表单或 multipart/form-data。
 */
public class BabyServer implements HttpHandler {

    /** 上传的一个文件 */
    static class Upload {
        String name;
        String type;
        byte[] bytes;

        Upload(String name, String type, byte[] bytes) {
            this.name = name;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final String base;
    private final File dir;
    private final BabyStore store;
    private final Map<String, byte[]> images = new HashMap<>();

    private BabyServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        dir = Files.createTempDirectory("babypath-server").toFile();
        store = new BabyStore(base, dir);
        http.setExecutor(pool);
        http.createContext("/", this);
        http.start();
    }

    public static BabyServer start(int port) throws IOException {
        return new BabyServer(port);
    }

    public String base() {
        return base;
    }

    /** 关闭服务器，删掉上传文件的临时目录 */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        delete(dir);
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File child : children) delete(child);
        f.delete();
    }

    /** 最近发给这个手机号的验证码（代替短信网关，也打印在日志里） */
    public String lastCode(String phone) {
        return store.lastCode(phone);
    }

    public static void main(String[] args) throws IOException {
        BabyServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8808);
        System.out.println(server.base());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (path.startsWith("upload/")) {
                File f = new File(dir, path);
                if (path.contains("..") || !f.isFile()) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, type(path), Files.readAllBytes(f.toPath()));
                return;
            }
            if (path.startsWith("img/") || path.equals("ic_launcher.png")) {
                send(ex, 200, "image/png", image(path));
                return;
            }
            Map<String, String> params = new HashMap<>();
            Map<String, Upload> files = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), params, files);
            } else {
                form(new String(body, StandardCharsets.UTF_8), params);
            }
            Object answer = store.answer(path, params, files);
            if (answer == null) {
                send(ex, 404, "application/json; charset=utf-8", "{\"state\":2,\"message\":\"接口不存在\"}".getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof String) {
                send(ex, 200, "text/plain; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String type(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png":
                return "image/png";
            case "jpg":
                return "image/jpeg";
            case "mp3":
                return "audio/mpeg";
            case "mp4":
                return "video/mp4";
            default:
                return "application/octet-stream";
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void form(String text, Map<String, String> params) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            params.put(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern TYPE = Pattern.compile("(?i)content-type:\\s*(\\S+)");

    /** multipart/form-data：文字段放进 params，文件放进 files */
    private static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, Upload> files) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, sep, 0);
        while (at >= 0) {
            int start = at + sep.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int next = indexOf(body, sep, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher name = NAME.matcher(head), file = FILENAME.matcher(head), type = TYPE.matcher(head);
            if (name.find()) {
                if (file.find() || type.find() && !type.group(1).startsWith("text/plain")) {
                    String fileName = file.find(0) ? file.group(1) : "";
                    files.put(name.group(1), new Upload(fileName, type.find(0) ? type.group(1) : "", content));
                } else {
                    params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** 启动图、登录背景、宝宝默认头像和背景、应用图标：代码里画的占位 PNG */
    private byte[] image(String path) throws IOException {
        synchronized (images) {
            byte[] bytes = images.get(path);
            if (bytes == null) {
                int w = 120, h = 100;
                Color a = new Color(0x54CBC9), b = new Color(0xFFB6C1);
                if (path.contains("kp")) {
                    w = 108;
                    h = 192;
                } else if (path.contains("head") || path.contains("launcher")) {
                    w = h = 64;
                    b = a;
                } else if (path.contains("bg")) {
                    a = new Color(0xFFE4B5);
                }
                BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = img.createGraphics();
                g.setPaint(new GradientPaint(0, 0, a, w, h, b));
                g.fillRect(0, 0, w, h);
                g.setColor(Color.WHITE);
                g.fillOval(w / 2 - w / 6, h / 2 - w / 6, w / 3, w / 3);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                bytes = out.toByteArray();
                images.put(path, bytes);
            }
            return bytes;
        }
    }
}
