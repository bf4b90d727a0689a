/*
 * Stand-in for the SMS verification SDK (cn.smssdk.SMSSDK), written from RegisterActivity's calls.
 * No SMS is sent: a random code is made for each number and "delivered" by writing it to the
 * Android log (the phone), and a submitted code is checked against the last one made for that
 * number. Handlers are called back on the caller's thread.
 */
package cn.smssdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SMSSDK {

    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    /**
     * Private in this stub, though public in the real SDK; callers here can only test result
     * against RESULT_COMPLETE.
     */
    private static final int RESULT_ERROR = 0;

    private static final String TAG = "SMSSDK";
    private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
    private static final Map<String, String> codes = new HashMap<String, String>();
    private static final Random random = new Random();

    public static synchronized void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static synchronized void unregisterAllEventHandler() {
        handlers.clear();
    }

    public static void getVerificationCode(String country, String phone) {
        for (EventHandler h : handlers()) h.beforeEvent(EVENT_GET_VERIFICATION_CODE, null);
        String code = String.valueOf(1000 + random.nextInt(9000));
        synchronized (SMSSDK.class) {
            codes.put(country + phone, code);
        }
        Log.i(TAG, "+" + country + " " + phone + " verification code: " + code);
        for (EventHandler h : handlers()) h.afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, phone);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        for (EventHandler h : handlers()) h.beforeEvent(EVENT_SUBMIT_VERIFICATION_CODE, null);
        String expected;
        synchronized (SMSSDK.class) {
            expected = codes.get(country + phone);
            if (expected != null && expected.equals(code)) codes.remove(country + phone);
        }
        if (expected != null && expected.equals(code)) {
            for (EventHandler h : handlers()) h.afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, phone);
        } else {
            String detail = expected == null ? "请先获取验证码" : "验证码错误";
            Throwable error = new Throwable("{\"detail\":\"" + detail + "\"}");
            for (EventHandler h : handlers()) h.afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, error);
        }
    }

    private static synchronized List<EventHandler> handlers() {
        return new ArrayList<EventHandler>(handlers);
    }
}
