/*
 * Runs the launch screen: it shows a welcome fragment, warms up the QbSdk X5 web core, and starts
 * a 3-second splash timer. When the timer ends it reads a saved login token from the "user"
 * ACache. With no token it swaps in the login fragment. With a token it asks the server whether
 * the token is valid, then opens MainActivity or falls back to the login fragment. After either
 * outcome, guide() opens GuideActivity once per new version code. A second back press within two
 * seconds closes every activity, and onNewIntent can restart the splash or pass a WeChat-style
 * login to the login fragment.
 */
package com.drabedex.babypath;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.drabedex.babypath.entity.User;
import com.drabedex.babypath.fragment.Login1Fragment;
import com.drabedex.babypath.fragment.WelcomelFragment;
import com.drabedex.babypath.utils.ACache;
import com.drabedex.babypath.utils.BaseActivity;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;
import com.wangwenhao.tool.BaseSupportFragment;

import java.util.HashMap;

public class WelcomeActivity extends BaseActivity {


    /**
     * Two-second window for the double back press; onBackPressed starts it on the first press, and
     * its ticks do nothing.
     */
    private TimeBack time = new TimeBack(2000L, 1000L);

    private Login1Fragment login;

    private Fragment wel;

    private ACache mACache;

    /**
     * Its only effect is to clear isBack when the window runs out, so a later single press again
     * only shows the toast.
     */
    private class TimeBack extends CountDownTimer {

        public TimeBack(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            isBack = false;
        }
    }

    private boolean isBack = false;//是否按了2次跳出

    private Time splash;

    @Override
    protected int setupLayoutResID() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void getViews() {
        initFragment();
    }

    private SharedPreferences sharedPreferences;

    private void initFragment() {
        try {
            // Both fragments are created here and reused for the life of the activity; if
            // newInstance throws, the exception is only printed and the fields keep their previous
            // values.
            wel = BaseSupportFragment.newInstance(new Bundle(), WelcomelFragment.class);
            login = (Login1Fragment) BaseSupportFragment.newInstance(new Bundle(), Login1Fragment.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initOther() {
        // The "ver" preferences hold the last version code that the guide was shown for; the
        // "user" cache holds the saved token under the key "login".
        sharedPreferences = getSharedPreferences("ver", MODE_PRIVATE);
        mACache = ACache.get(this, "user");
        // The callback version of preInit runs only when the core is not yet initialised, while
        // the plain preInit on the next line runs every time.
        preinitX5WebCore();
        QbSdk.preInit(getApplicationContext());//加载QQx5
        QbSdk.allowThirdAppDownload(true);
        // This uses wel, so initFragment must already have created it.
        getSupportFragmentManager().beginTransaction().add(R.id.login_wel, wel, "wel").commit();
        // Splash lasts 3 seconds; when it finishes, Time.onFinish decides between automatic login
        // and the login screen.
        splash = new Time(3000, 1000);
        splash.start();
    }

    private QbSdk.PreInitCallback myCallback = new QbSdk.PreInitCallback() {
        @Override
        public void onViewInitFinished() {
            // Building a throwaway WebView once the X5 view layer reports ready; the instance is
            // not kept.
            WebView view = new WebView(getApplicationContext());
        }
        @Override
        public void onCoreInitFinished() {
        }
    };

    //加载X5内核
    private void preinitX5WebCore() {
        if (!QbSdk.isTbsCoreInited()) {
            QbSdk.preInit(this, myCallback);// 设置X5初始化完成的回调接口
        }
    }

    private class Time extends CountDownTimer {

        public Time(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            String token = mACache.getAsString("login");
            // A null token, an empty token or one made only of spaces all count as logged out.
            if (token != null && !token.trim().isEmpty()) login(token);
            else showLogin();
        }
    }


    private void guide() {//引导页的处理
        // The default of 0 means a first install, whose version code is at least 1 here, always
        // sees the guide. Example: stored 3 and current 4 saves 4 and opens the guide; on the next
        // launch 4 < 4 is false, so nothing happens.
        int ver = sharedPreferences.getInt("ver", 0);
        int thisVer = getVersionCode();
        if (ver < thisVer) {
            sharedPreferences.edit().putInt("ver", thisVer).apply();
            Intent intent = new Intent(this, GuideActivity.class);
            startActivity(intent);
        }
    }

    private int getVersionCode() {//获取应用版本号
        PackageManager packageManager = this.getPackageManager();
        // Falls back to 1 if the package lookup fails, so guide() then compares against 1.
        int versionCode = 1;
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    @Override
    public void onBackPressed() {
        // Second press inside the window: the timer is stopped and the application's activity
        // manager finishes every activity. First press: the toast is shown and the window starts.
        if (isBack) {
            time.cancel();
            time = null;
            ((InitApplication) getApplication()).activityManager.finishAllActivity();
        } else {
            isBack = true;
            Toast.makeText(this, R.string.system_out, Toast.LENGTH_SHORT).show();
            time.start();
        }
    }

    /**
     * Sends the cached token to the tokenState endpoint. Only the exact body "1" counts as valid.
     * Any other body removes the token and shows login, and a network error also shows login.
     * guide() is called again after showLogin has already called it, but the second call does
     * nothing because the version code is already stored.
     */
    private void login(final String token) {
        String url = "http://203.0.113.10/Index/tokenState";
        HashMap<String, String> param = new HashMap<>();
        param.put("token", token);
        OkHttpClientManager.getInstance().request(url, new NetWorkBack() {
            @Override
            public void onError(String error) {//网络错误，显示登录页
                showLogin();
                Toast.makeText(WelcomeActivity.this, R.string.system_network_error, Toast.LENGTH_SHORT).show();
                guide();
            }

            @Override
            public void onResponse(String response) {
                if ("1".equals(response)) {
                    User.getInstance().setToken(token);
                    startMain();
                } else {
                    // Dropping the rejected token means the next splash goes straight to the login
                    // screen without another server call.
                    mACache.remove("login");
                    showLogin();
                }
                guide();
            }
        }, param);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A "reset" intent puts the welcome fragment back in front of the login fragment and
        // reruns the splash and token check. The return skips the type handling below.
        if (intent.getBooleanExtra("reset", false)) {
            if (login.isAdded() && !login.isHidden()) {
                getSupportFragmentManager().beginTransaction().hide(login).show(wel).commitAllowingStateLoss();
            }
            splash = new Time(3000, 1000);
            splash.start();
            return;
        }
        String type = intent.getStringExtra("type");
        // For type "wx", the openID and nickname extras go to the login fragment's otherLogin with
        // "2" as its first argument; any other intent just shows the login screen.
        if (type != null && type.equals("wx")) {
            String openID = intent.getStringExtra("openID");
            String nickname = intent.getStringExtra("nickname");
            login.otherLogin("2", openID, nickname);
        }else {
            showLogin();
        }
    }

    private void showLogin() {
        // Does nothing while wel is already hidden. The first call adds login to the container,
        // and later calls only show it again. commitAllowingStateLoss keeps a commit made after
        // the state is saved, for example from a network callback, from throwing.
        if (!wel.isHidden()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.hide(wel);
            if (getSupportFragmentManager().getFragments().contains(login)) {
                fragmentTransaction.show(login);
            } else {
                fragmentTransaction.add(R.id.login_wel, login, "login");
            }
            fragmentTransaction.commitAllowingStateLoss();
        }
        guide();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the splash stops onFinish from starting a login or fragment change after the
        // activity is gone.
        splash.cancel();
        super.onDestroy();
    }

    private void startMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

}
