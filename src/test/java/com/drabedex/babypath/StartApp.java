package com.drabedex.babypath;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * The start: boots Robolectric as the phone, starts the server replacement in this process unless
 * babypath.server is given, launches the launcher activity, then reads commands from standard input,
 * one a line: tree, click &lt;id-name|text&gt;, longclick &lt;id-name|text&gt;, type &lt;id-name&gt; &lt;text&gt;,
 * swipe &lt;id-name&gt; &lt;dx&gt; &lt;dy&gt; (pixels from its middle: a pull, a scroll), back, wait &lt;seconds&gt;,
 * shot &lt;name&gt;, push received|opened &lt;extras JSON&gt; (a notification as the push service hands it to
 * the app's receiver; the server replacement prints each notice's extras), quit.
 * Options: -Dphotos=&lt;folder&gt; (pictures put in DCIM), -Dlocation=&lt;lat&gt;,&lt;lng&gt;.
 * Not a test (surefire skips the name); run it with tools/start-app.sh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void run() throws Exception {
        Phone phone = Phone.boot();
        System.out.println("== server " + System.getProperty("babypath.server"));
        if (System.getProperty("photos") != null) {
            Phone.putPhotos(new File(System.getProperty("photos")));
        }
        if (System.getProperty("location") != null) {
            String[] ll = System.getProperty("location").split(",");
            Phone.putLocation(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]));
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(Phone.app().getPackageName());
        String name = Phone.app().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        phone.start(cls, main.setClassName(Phone.app(), name));
        print(phone, null);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            String[] cmd = line.split(" ", 2);
            Activity before = phone.top();
            try {
                switch (cmd[0]) {
                    case "quit":
                        phone.stop();
                        return;
                    case "tree":
                        break;
                    case "click":
                        phone.click(cmd[1]);
                        break;
                    case "longclick":
                        phone.longClick(cmd[1]);
                        break;
                    case "type":
                        String[] args = cmd[1].split(" ", 2);
                        phone.type(args[0], args.length > 1 ? args[1] : "");
                        break;
                    case "swipe":
                        String[] move = cmd[1].split(" ");
                        phone.swipe(move[0], Float.parseFloat(move[1]), Float.parseFloat(move[2]));
                        break;
                    case "back":
                        phone.back();
                        break;
                    case "wait":
                        phone.advance((long) (Double.parseDouble(cmd[1]) * 1000));
                        break;
                    case "push":
                        String[] push = cmd[1].split(" ", 2);
                        phone.push(push[0].equals("opened"), push[1]);
                        break;
                    case "shot":
                        System.out.println("== shot " + phone.shot(cmd[1]).getAbsolutePath());
                        break;
                    default:
                        System.out.println("== unknown command: " + cmd[0]);
                }
            } catch (RuntimeException e) {
                System.out.println("== " + e);
            }
            phone.settle();
            print(phone, before);
        }
        phone.stop();
    }

    private static void print(Phone phone, Activity before) {
        for (String toast : phone.toasts) {
            System.out.println("== toast: " + toast);
        }
        phone.toasts.clear();
        Activity top = phone.top();
        if (top == null) {
            System.out.println("== the app has closed");
            return;
        }
        if (top != before) {
            System.out.println("== front: " + top.getClass().getName());
        }
        StringBuilder out = new StringBuilder();
        java.util.List<android.view.View> windows = phone.windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            phone.tree(out, windows.get(i), "");
        }
        System.out.print(out);
        System.out.flush();
    }
}
