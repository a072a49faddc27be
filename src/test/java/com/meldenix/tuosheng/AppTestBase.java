package com.meldenix.tuosheng;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.meldenix.tuosheng.util.HttpUtil;
import com.meldenix.tuosheng.util.MD5;
import com.meldenix.tuosheng.widget.BasicActivity;
import com.meldenix.tuosheng.zcm.ZcmActivity;
import com.meldenix.tuosheng.zcm.ZcmInfoActivity;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.StubServer;

/**
 * Runs the app under Robolectric against the stub server on 127.0.0.1, as a user does: screens
 * start from LoginActivity, fields are typed into and buttons tapped.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubServer stub;

    /**
     * The app's AsyncTasks run one after another, as on a device, and are counted. Those that a
     * screen starts while it is being created wait until it is laid out, as on a device, where the
     * first frame comes long before the network answers.
     */
    private static final ExecutorService serial = Executors.newSingleThreadExecutor();
    private static final AtomicInteger running = new AtomicInteger();
    private static final List<Runnable> held = new ArrayList<>();
    private static boolean holding = false;

    @Before
    public void startStub() {
        ShadowPausedAsyncTask.overrideExecutor(work -> {
            running.incrementAndGet();
            Runnable counted = () -> {
                try {
                    work.run();
                } finally {
                    running.decrementAndGet();
                }
            };
            synchronized (held) {
                if (holding) {
                    held.add(counted);
                } else {
                    serial.execute(counted);
                }
            }
        });
        stub = StubServer.start(0);
        System.setProperty("tuosheng.server", "http://127.0.0.1:" + stub.port() + "/ts/");
        // the app keeps its session and user in static fields
        AppGlobal.setTheApp(null);
        AppGlobal.setUser(null);
        HttpUtil.emptySessionId();
        HttpUtil.strLastResult = "";
    }

    @After
    public void stopStub() {
        stub.stop();
    }

    /** Waits for the app's background work, and the work it starts in turn, to end. */
    protected static void waitTasks() {
        for (int i = 0; i < 4000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("background work did not end");
    }

    protected static <T extends BasicActivity> T start(Class<T> cls, Intent intent) {
        synchronized (held) {
            holding = true;
        }
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        synchronized (held) {
            holding = false;
            held.forEach(serial::execute);
            held.clear();
        }
        waitTasks();
        return activity;
    }

    /** Starts the screen that activity opened last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends BasicActivity> T next(Activity activity, Class<T> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but opened " + intent);
        }
        return start(expected, intent);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void tap(BasicActivity activity, int id) {
        View v = activity.findViewById(id);
        if (!v.performClick()) {
            throw new AssertionError("nothing happened on tap");
        }
        waitTasks();
    }

    /** Pulls a PullDownView's list down past its top and lets go; the refresh runs at the next wait. */
    protected static void pullDown(View pull) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 40, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 50, ys[i], 0));
        }
    }

    /** The message of the dialog in front, after the app's short delay for error dialogs. */
    protected static String dialogMessage() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        TextView message = lastAlert().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** Taps the OK button of the last message shown. */
    protected static void dialogOk() {
        lastAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog lastAlert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
                return (AlertDialog) shown.get(i);
            }
        }
        throw new AssertionError("no message shown");
    }

    /** Logs in through the login form and returns the screen that follows. */
    protected static BusinessChooseActivity login(String account, String password) {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.account, account);
        type(login, R.id.password, password);
        tap(login, R.id.btnLogin);
        return next(login, BusinessChooseActivity.class);
    }

    /** Logs in and opens the zcm home screen. */
    protected static ZcmInfoActivity home(String account) {
        BusinessChooseActivity choose = login(account, "123456");
        tap(choose, R.id.btnZcm);
        return next(choose, ZcmInfoActivity.class);
    }

    /** Logs in and opens the bank side's orders from the zcm home screen. */
    protected static ZcmActivity orders(String account) {
        ZcmInfoActivity home = home(account);
        tap(home, R.id.tab1);
        return next(home, ZcmActivity.class);
    }

    private final Map<String, String> sessions = new HashMap<>();

    /** A request as another user, with its own session outside the app; the answer must succeed. */
    protected JSONObject as(String account, String path, String form) throws Exception {
        if (!sessions.containsKey(account)) {
            HttpURLConnection login = post("j_spring_security_check",
                    "j_username=" + account + "&j_password=" + MD5.getMD5("123456"), "");
            sessions.put(account, login.getHeaderField("Set-Cookie").split(";")[0]);
        }
        JSONObject answer = new JSONObject(read(post(path, form, sessions.get(account))));
        assertEquals(path + " " + answer, "success", answer.getString("result"));
        return answer;
    }

    /** A request outside the app with the given session cookie. */
    protected HttpURLConnection post(String path, String form, String cookie) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(
                "http://127.0.0.1:" + stub.port() + "/ts/" + path).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestProperty("Cookie", cookie);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    protected static String read(HttpURLConnection c) throws IOException {
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }
}
