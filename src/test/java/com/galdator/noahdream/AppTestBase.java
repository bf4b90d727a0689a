/*
 * Gives every test a fresh local server on a free port, points Constants.BASE_URL at it, and
 * reattaches the xUtils and chat UI statics to the Application that Robolectric creates for that
 * test. After each test the server stops and the app's database handles are closed. The helpers
 * let a test wait on asynchronous work by stepping the main looper, read toasts and views, follow
 * started activities, post to the server directly and start logged in without using the login
 * screen.
 */
package com.galdator.noahdream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galdator.noahdream.bean.LabelBean;
import com.galdator.noahdream.bean.User;
import com.galdator.noahdream.db.XDBHelper;
import com.galdator.noahdream.server.NoahServer;
import com.galdator.noahdream.utils.Constants;
import com.galdator.noahdream.utils.SharedPreUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.controller.EaseUI;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;
import org.xutils.db.DbManagerImpl;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Test helper: a fresh backend stand-in on 127.0.0.1 for each test, the app pointed at it, and
 * xUtils' and the chat UI's statics reset to this test's application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected NoahServer server;
    protected Application app;

    @Before
    public void startServerAndApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // x.Ext keeps the Application in a static field, so without this reset xUtils would keep
        // using the previous test's Application.
        Field field = x.Ext.class.getDeclaredField("app");
        field.setAccessible(true);
        field.set(null, app);
        // a provider left by an earlier test's feed would read that test's user
        EaseUI.getInstance().setUserProfileProvider(null);
        // Granted up front so that screens which check these permissions go ahead without asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Port 0 lets the system choose a free port, which port() reads back.
        server = NoahServer.start(0);
        // BASE_URL is static, so each test overwrites it with the address of its own server.
        Constants.BASE_URL = "http://127.0.0.1:" + server.port() + "/";
    }

    @After
    public void stopServerAndCloseDb() throws Exception {
        server.stop();
        Field field = DbManagerImpl.class.getDeclaredField("DAO_MAP");
        field.setAccessible(true);
        // Loops over a copy of xUtils' static map of open databases so that closing can change the
        // map without breaking the loop; only this app's database is closed, and the next test
        // opens it again.
        for (Object db : new ArrayList<>(((Map<?, ?>) field.get(null)).values())) {
            if ("noah_dream_db".equals(((DbManager) db).getDaoConfig().getDbName())) {
                ((DbManager) db).close();
            }
        }
    }

    /**
     * Runs the main looper, its clock moving with real time (xUtils retries a locked image load
     * with a 10 ms delayed post), until cond holds, failing after 10 s.
     */
    protected void waitFor(String what, BooleanSupplier cond) {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            // Advances the looper's clock by 10 ms and runs whatever is due, then sleeps 10 ms of
            // real time so background threads can deliver; this repeats until 10 s of wall-clock
            // time have passed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the 13 hot-chat labels are stored: null, while their table doesn't exist, is not yet. */
    protected void waitForLabels() {
        waitFor("labels", () -> {
            // is_father "2" selects the child labels.
            List<LabelBean> labels = XDBHelper.getAllLabels("2");
            return labels != null && labels.size() == 13;
        });
    }

    /** Starts, as the app asked for it, the activity that from started last; it must be a cls. */
    protected <T extends Activity> T next(Activity from, Class<T> cls) {
        // Building the activity with the recorded intent passes its extras on to the new activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Posts the name, value pairs to the backend stand-in, as another user's app would, and returns the reply. */
    protected static String post(String url, String... pairs) throws Exception {
        RequestParams params = new RequestParams(Constants.BASE_URL + url);
        for (int i = 0; i < pairs.length; i += 2) {
            // pairs alternates names and values, so it must have an even length.
            params.addBodyParameter(pairs[i], pairs[i + 1]);
        }
        try {
            // postSync blocks this thread until the reply arrives and throws Throwable, which is
            // rewrapped here as Exception.
            return x.http().postSync(params, String.class);
        } catch (Throwable e) {
            throw new Exception(e);
        }
    }

    /** What LoginActivity does on a successful login, for tests that start logged in. */
    protected void loginAs(String username, String password) throws Exception {
        String reply = post(Constants.URL_LOGIN, "username", username, "password", password);
        JsonObject object = new Gson().fromJson(reply, JsonObject.class);
        // Status 1 means success; the reply is the assertion message, so a refusal shows the
        // server's answer.
        assertEquals(reply, 1, object.get("status").getAsInt());
        // Gson fills User from data by field name, so User's fields must match the reply's keys.
        User user = new Gson().fromJson(object.get("data"), User.class);
        XDBHelper.saveOrUpdateUser(user);
        SharedPreUtils.setUserId(app, user.getUser_id());
        SharedPreUtils.setUserName(app, user.getUser_name());
        SharedPreUtils.setUserPsd(app, password);
        SharedPreUtils.setIsLogin(app, true);
        // Signs in to chat with user_id as the account name; the callback ignores the outcome, and
        // nothing here waits for it.
        EMClient.getInstance().login(user.getUser_id(), password, new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }
}
