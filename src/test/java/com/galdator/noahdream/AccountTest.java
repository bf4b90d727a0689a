/*
 * Drives the account screens end to end under Robolectric, against the local server that
 * AppTestBase starts for each test. It covers registration with an SMS code read back from the
 * log, login from the mine tab, local and server-side refusals, and logout. A local check shows
 * its toast at once, so those assertions follow the click directly, while results that arrive
 * later are awaited with waitFor. The online count of room 104 is read straight from the server to
 * see whether login or logout changed it.
 */
package com.galdator.noahdream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.galdator.noahdream.activity.LoginActivity;
import com.galdator.noahdream.activity.MainActivity;
import com.galdator.noahdream.activity.RegisterActivity;
import com.galdator.noahdream.activity.SettingActivity;
import com.galdator.noahdream.utils.Constants;
import com.galdator.noahdream.utils.SharedPreUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.chat.EMClient;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class AccountTest extends AppTestBase {

    private static final String PHONE = "13900000009";

    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Asks for a code and returns what the SMS stand-in "delivered" to the log. */
    private String requestCode(RegisterActivity register) {
        type(register, R.id.activity_phone_number, PHONE);
        register.findViewById(R.id.activity_get_verification_code).performClick();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        // Takes the newest SMSSDK entry and treats its last space-separated word as the code, so
        // the message must end with the code.
        String msg = logs.get(logs.size() - 1).msg;
        return msg.substring(msg.lastIndexOf(' ') + 1);
    }

    private void submit(RegisterActivity register, String code, String psd, String again) {
        type(register, R.id.activity_verification_code, code);
        type(register, R.id.activity_password, psd);
        type(register, R.id.activity_password_again, again);
        register.findViewById(R.id.activity_register_textview).performClick();
    }

    private LoginActivity login(Intent intent, String name, String psd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(login, R.id.activity_login_phone, name);
        type(login, R.id.activity_login_password, psd);
        login.findViewById(R.id.activity_login_button).performClick();
        return login;
    }

    /** Members of user 1's own room 104 (user 1 alone) that the server counts as online. */
    private String onlineInRoom104() throws Exception {
        // A plain GET made outside the app, so the count shows only what the server has recorded.
        URL url = new URL(Constants.BASE_URL + Constants.URL_CHATROOM_ONLINENUM + "?chat_id=104&page=1");
        JsonObject reply = JsonParser.parseReader(new InputStreamReader(url.openStream(), "UTF-8")).getAsJsonObject();
        return reply.getAsJsonObject("data").get("total").getAsString();
    }

    @Test
    public void registerThenLoginFromMineTab() {
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        RegisterActivity register = controller.get();
        submit(register, requestCode(register), "pw1234", "pw1234");
        // The finish comes asynchronously after the click, so it is awaited rather than asserted
        // at once.
        waitFor("register", register::isFinishing);
        assertEquals("注册成功", lastToast());
        controller.destroy();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.activity_main_tab_mine).performClick();
        // Runs the pending work for the tab switch so that the mine tab's views exist before they
        // are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        TextView name = (TextView) main.findViewById(R.id.fragment_mine_user_name);
        main.findViewById(R.id.fragment_mine_user_image).performClick();
        // The avatar click must start LoginActivity for a result, so that main can update when
        // login returns.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());

        LoginActivity login = login(started.intent, PHONE, "pw1234");
        waitFor("login", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(SharedPreUtils.getIsLogin(app));
        assertEquals(PHONE, SharedPreUtils.getUserName(app));
        assertEquals(SharedPreUtils.getUserId(app), EMClient.getInstance().getCurrentUser());

        // The two activities were built separately, so the OK result is handed back to main here;
        // the shown name must then be the phone number.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(PHONE, name.getText().toString());
    }

    @Test
    public void wrongCodeOrPasswordMismatchStopsRegister() {
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        RegisterActivity register = controller.get();
        String code = requestCode(register);
        submit(register, code, "pw1234", "pw9999");
        // No waitFor is needed: the mismatch is refused at once, so its toast is already the
        // latest.
        assertEquals("两次密码不一致", lastToast());
        // Picks a code that differs from the one sent: 1000, or 1001 when the real code is 1000.
        submit(register, code.equals("1000") ? "1001" : "1000", "pw1234", "pw1234");
        waitFor("code refused", () -> "验证码错误".equals(lastToast()));
        assertFalse(register.isFinishing());
        controller.destroy();
        // The refused registration must leave no account behind, so logging in with the same
        // number reports an unknown user.
        login(new Intent(), PHONE, "pw1234");
        waitFor("no such user", () -> "用户不存在".equals(lastToast()));
    }

    @Test
    public void codeIsSentToMobileNumbersOf14x16x19x() {
        for (String phone : new String[]{"14700000009", "16600000009", "19900000009"}) {
            RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
            type(register, R.id.activity_phone_number, phone);
            register.findViewById(R.id.activity_get_verification_code).performClick();
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
            // Looking for the number between spaces ties the entry to this loop's phone, so an
            // entry left by the previous number fails the check.
            assertTrue(phone, !logs.isEmpty() && logs.get(logs.size() - 1).msg.contains(" " + phone + " "));
        }
    }

    @Test
    public void emptyFieldsOrWrongPasswordStopLogin() throws Exception {
        login(new Intent(), "13800000001", "");
        assertEquals("手机号和密码不能为空", lastToast());
        // The empty-field refusal shows only the toast and no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        LoginActivity login = login(new Intent(), "13800000001", "wrong");
        waitFor("refusal", () -> "密码错误".equals(lastToast()));
        assertFalse(login.isFinishing());
        assertFalse(SharedPreUtils.getIsLogin(app));
        // A refused login must not count the user as online in room 104.
        assertEquals("0", onlineInRoom104());
    }

    @Test
    public void logoutClearsLoginAndMarksUserOffline() throws Exception {
        loginAs("13800000001", "123456");
        // loginAs alone makes the server count the user as online, before any screen is opened.
        assertEquals("1", onlineInRoom104());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.activity_settings_exit).performClick();
        waitFor("exit", settings::isFinishing);
        assertFalse(SharedPreUtils.getIsLogin(app));
        assertNull(EMClient.getInstance().getCurrentUser());
        assertEquals("0", onlineInRoom104());
        // Logout ends on the login screen.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
