/*
 * Wraps one shared OkHttpClient and turns each call into a callback on a NetWorkBack. The request
 * helpers build either a URL-encoded form or GET (request) or a multipart upload (fileRequest).
 * They then hand it to enqueue, which runs it on OkHttp's threads, or to execute, which blocks the
 * calling thread. Both paths pass the Response through read, which closes the body and turns any
 * non-2xx status into an IOException. Both then end in deliver, which chooses onResponse or
 * onError and picks the thread it runs on. An interceptor on the client can redirect every request
 * to another host.
 */
package com.drabedex.babypath.utils.network;

import android.os.Handler;
import android.os.Looper;

import com.drabedex.babypath.utils.network.entity.PutFile;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求。回调都在主线程，只有 postFileExecuteToEx 在调用线程回调。
 * 设置了系统属性 babypath.server（如 http://127.0.0.1:8808/）时，所有请求都发到该服务器，路径和参数不变。
 */
public class OkHttpClientManager {

    /**
     * Created lazily by getInstance and never replaced, so every caller shares the same client and
     * its connection pool.
     */
    private static OkHttpClientManager mInstance;
    private OkHttpClient mOkHttpClient;

    private OkHttpClientManager() {
        // The property is read inside the interceptor on every request, so setting or clearing it
        // at runtime takes effect without rebuilding the client.
        mOkHttpClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String server = System.getProperty("babypath.server");
                if (server != null && !server.isEmpty()) {
                    // HttpUrl.get throws IllegalArgumentException for a malformed value, and that
                    // fails the request.
                    okhttp3.HttpUrl base = okhttp3.HttpUrl.get(server);
                    okhttp3.HttpUrl url = request.url().newBuilder()
                            .scheme(base.scheme()).host(base.host()).port(base.port()).build();
                    request = request.newBuilder().url(url).build();
                }
                return chain.proceed(request);
            }
        }).build();
    }

    /**
     * Synchronized so that two threads calling it first at the same moment cannot create two
     * clients.
     */
    public static synchronized OkHttpClientManager getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpClientManager();
        }
        return mInstance;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * 异步请求：有参数时 POST 表单，否则 GET
     */
    public void request(String url, NetWorkBack back, Map<String, String> params) {
        Request.Builder builder = new Request.Builder().url(url);
        // A null or empty map gives a plain GET with no body.
        if (params != null && !params.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null values are sent as empty strings instead of being passed to the form
                // builder.
                form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
            builder.post(form.build());
        }
        enqueue(builder.build(), back);
    }

    /**
     * 异步 GET（百度接口，参数已在 url 里）
     */
    public void requestBD(String url, NetWorkBack back) {
        request(url, back, null);
    }

    /**
     * 在主线程的回调里调用，所以同样异步执行、主线程回调
     */
    public void requestExecute(String url, NetWorkBack back, Map<String, String> params) {
        request(url, back, params);
    }

    /**
     * 异步上传文件
     */
    public void postFileRequest(String url, NetWorkBack back, Map<String, String> params, PutFile[] files) {
        enqueue(fileRequest(url, params, files), back);
    }

    /**
     * 在工作线程里阻塞上传，回调在主线程
     */
    public void postFileExecute(String url, NetWorkBack back, Map<String, String> params, PutFile[] files) {
        execute(fileRequest(url, params, files), back, true);
    }

    /**
     * 在工作线程里阻塞上传，回调在调用线程，返回时上传已结束
     */
    public void postFileExecuteToEx(String url, NetWorkBack back, Map<String, String> params, PutFile[] files) {
        execute(fileRequest(url, params, files), back, false);
    }

    /**
     * params may be null, but files must not be. With no params and an empty array,
     * MultipartBody.Builder.build has no parts and OkHttp throws IllegalStateException.
     */
    private Request fileRequest(String url, Map<String, String> params, PutFile[] files) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        for (PutFile putFile : files) {
            // RequestBody.create(MediaType, File) reads the file only when the body is written, so
            // the file must still exist when the call runs.
            RequestBody body = RequestBody.create(mediaType(putFile.type), putFile.file);
            // The form field name comes from key, and the file name the server sees comes from the
            // File itself.
            builder.addFormDataPart(putFile.key, putFile.file.getName(), body);
        }
        return new Request.Builder().url(url).post(builder.build()).build();
    }

    /**
     * A null type throws NullPointerException in the string switch. Any other unlisted value, such
     * as "png", falls back to application/octet-stream.
     */
    private static MediaType mediaType(String type) {
        switch (type) {
            case "jpeg":
                return MediaType.get("image/jpeg");
            case "mp3":
                return MediaType.get("audio/mpeg");
            case "mp4":
                return MediaType.get("video/mp4");
            default:
                return MediaType.get("application/octet-stream");
        }
    }

    /**
     * OkHttp calls these callbacks on its dispatcher threads, which is why both branches post to
     * the main thread.
     */
    private void enqueue(Request request, final NetWorkBack back) {
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(back, null, e.toString(), true);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // An error status thrown by read lands in the catch. A 404, for example,
                    // reaches onError as "java.io.IOException: HTTP 404", which is what
                    // Throwable.toString gives.
                    deliver(back, read(response), null, true);
                } catch (IOException e) {
                    deliver(back, null, e.toString(), true);
                }
            }
        });
    }

    /**
     * Blocks the calling thread until the whole body is read, so on Android it belongs on a worker
     * thread.
     */
    private void execute(Request request, NetWorkBack back, boolean toMain) {
        String body;
        try {
            body = read(mOkHttpClient.newCall(request).execute());
        } catch (IOException e) {
            deliver(back, null, e.toString(), toMain);
            return;
        }
        // Delivery happens only after the body has been fully read and closed. The early return
        // above ensures a failed call gets onError alone and never also onResponse.
        deliver(back, body, null, toMain);
    }

    /**
     * try-with-resources closes the body on both the success and the error path. isSuccessful
     * means a code from 200 to 299.
     */
    private static String read(Response response) throws IOException {
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // string() buffers the whole body in memory, so this suits text responses only.
            return body.string();
        }
    }

    /**
     * A null error means success, so onResponse can receive an empty string. Each call reaches
     * exactly one of the two callbacks.
     */
    private static void deliver(final NetWorkBack back, final String body, final String error, boolean toMain) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    back.onResponse(body);
                } else {
                    back.onError(error);
                }
            }
        };
        // Posting creates a new Handler for the main looper, so the callback runs later even when
        // deliver is already on the main thread. With toMain false it runs before execute returns.
        if (toMain) {
            new Handler(Looper.getMainLooper()).post(runnable);
        } else {
            runnable.run();
        }
    }
}
