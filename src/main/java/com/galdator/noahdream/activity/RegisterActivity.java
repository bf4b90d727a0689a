/*
 * Registers an account by phone number after SMS code verification through SMSSDK. Pressing the
 * code button asks SMSSDK to send a code; its beforeEvent callback starts a one-second countdown
 * on mHandler, and the state field blocks resending until the countdown ends. Pressing register
 * checks the fields and submits the code, and only a successful submission triggers the HTTP
 * registration, with the phone number as the username. SMSSDK events reach the UI as mHandler
 * messages, and onDestroy removes both the SDK handlers and any pending messages.
 */
package com.galdator.noahdream.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.google.gson.Gson;
import com.galdator.noahdream.R;
import com.galdator.noahdream.bean.BaseBean;
import com.galdator.noahdream.utils.CommonUtils;
import com.galdator.noahdream.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RegisterActivity extends Activity implements View.OnClickListener {

    private ImageView backImg;
    private EditText phoneEt;
    private EditText vfcEt;
    private EditText psdEt;
    private EditText againPsdEt;
    private TextView registerTv;
    private RelativeLayout relativeLayout;
    private TextView stateTv;

    /**
     * Button state: 1 before any request, 2 while counting down, 3 once the countdown has run out.
     * Code requests are sent only in state 1 or 3.
     */
    private int state = 1;
    /**
     * Seconds left in the countdown. It is decremented before display and reset to 60 only when a
     * new countdown begins from state 3.
     */
    private int time = 60;

    /**
     * Message codes handled by mHandler.
     */
    private static final int MSG_TIME_BACK = 0;
    private static final int MSG_ERROR = 1;
    private static final int MSG_SUBMIT_CODE = 2;

    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters every SMSSDK event handler, not only this screen's, and drops queued
        // countdown ticks so no message reaches the destroyed views.
        SMSSDK.unregisterAllEventHandler();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_register_back:
                finish();
                break;
            case R.id.activity_get_verification_code:
                if (!CommonUtils.isNetConnected(RegisterActivity.this)) {
                    Toast.makeText(RegisterActivity.this, "请检查网络信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                // In state 2 a press does nothing, so no second code can be requested during the
                // countdown.
                if (state == 1 || state == 3) {
                    boolean isModile = CommonUtils.isMobileNumber(phoneEt.getText().toString());
                    if (!isModile) {
                        Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Sends to country code 86; the countdown starts only when SMSSDK reports the
                    // event through beforeEvent.
                    SMSSDK.getVerificationCode("86", phoneEt.getText().toString());
                }
                break;
            case R.id.activity_register_textview:
                // The checks run in order and stop at the first empty field, each with its own
                // toast; after that the two passwords must match exactly.
                if (phoneEt.getText().toString() == null || "".equals(phoneEt.getText().toString())) {
                    Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (vfcEt.getText().toString() == null || "".equals(vfcEt.getText().toString())) {
                    Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (psdEt.getText().toString() == null || "".equals(psdEt.getText().toString())) {
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (againPsdEt.getText().toString() == null || "".equals(againPsdEt.getText().toString())) {
                    Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!psdEt.getText().toString().equals(againPsdEt.getText().toString())) {
                    Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Registration does not happen here; it waits until SMSSDK reports a completed
                // submission, which posts MSG_SUBMIT_CODE.
                SMSSDK.submitVerificationCode("86", phoneEt.getText().toString(), vfcEt.getText().toString());
                break;
        }
    }

    private void initView() {
        backImg = (ImageView) findViewById(R.id.activity_register_back);
        phoneEt = (EditText) findViewById(R.id.activity_phone_number);
        vfcEt = (EditText) findViewById(R.id.activity_verification_code);
        psdEt = (EditText) findViewById(R.id.activity_password);
        againPsdEt = (EditText) findViewById(R.id.activity_password_again);
        registerTv = (TextView) findViewById(R.id.activity_register_textview);

        relativeLayout = (RelativeLayout) findViewById(R.id.activity_register_layout);

        stateTv = (TextView) findViewById(R.id.activity_get_verification_code);

        backImg.setOnClickListener(this);
        registerTv.setOnClickListener(this);
        stateTv.setOnClickListener(this);

        // state is 1 on creation, so the button starts with its initial label.
        if (state == 1) {
            stateTv.setText("获取");
        }
    }

    private void initData() {
        // An alpha of 50 out of 255 makes the layout background mostly transparent.
        relativeLayout.getBackground().setAlpha(50);
        registerSMSSDK();
    }

    /**
     * Posts the phone number as the username along with the password. The server's message is
     * toasted whatever the status, and only status 1 closes the screen.
     */
    private void register(String userName, String password) {
        mDialog = CommonUtils.showProgressDialog(RegisterActivity.this, "注册中，请稍后...");
        RequestParams params = new RequestParams(Constants.BASE_URL + Constants.URL_REGISTER);
        params.addBodyParameter("username", userName);
        params.addBodyParameter("password", password);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i("result==" + result);
                // onFinished also dismisses the dialog, so the isShowing check keeps the second
                // call from acting on a dialog that is already closed.
                if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
                Gson gson = new Gson();
                BaseBean bean = gson.fromJson(result, BaseBean.class);
                Toast.makeText(RegisterActivity.this, bean.getMessage(), Toast.LENGTH_SHORT).show();
                if (bean.getStatus() == 1) {
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException arg0) {
                if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
            }

            @Override
            public void onFinished() {
                if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
            }
        });
    }

    private void registerSMSSDK() {
        EventHandler eventHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // Only a completed code submission leads anywhere. A completed send-code event
                // needs nothing more here, because beforeEvent already started the countdown.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        mHandler.sendEmptyMessage(MSG_SUBMIT_CODE);
                    }
                } else {
                    // On failure, data is treated as a Throwable whose message is expected to be
                    // JSON. Its "detail" text becomes the toast, and a message that cannot be
                    // parsed is shown as it is.
                    Throwable throwable = (Throwable) data;
                    LogUtil.i(throwable.getMessage());
                    Message msg = new Message();
                    msg.what = MSG_ERROR;
                    try {
                        JSONObject obj = new JSONObject(throwable.getMessage());
                        if (obj.has("detail")) {
                            msg.obj = obj.getString("detail");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg.obj = throwable.getMessage();
                    }
                    // The toast is posted through the handler rather than shown directly, so it is
                    // made on the handler's thread.
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void beforeEvent(int event, Object data) {
                // The countdown starts here, as the send request begins, not after the SMS is
                // confirmed as sent.
                if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    LogUtil.i("之前获取验证码成功");
                    mHandler.sendEmptyMessage(MSG_TIME_BACK);

                } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    LogUtil.i("之前发送验证码成功");
                }
            }
        };
        SMSSDK.registerEventHandler(eventHandler);
    }

    /**
     * Created with no Looper argument during activity construction, so it runs on the main thread
     * and can update views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIME_BACK:
                    // A countdown begun from state 3 starts over at 60; one begun from state 1
                    // still has 60 from the field's initializer.
                    if (state == 3) {
                        time = 60;
                    }
                    // Trace: the first tick shows 59, and each later tick shows one less, a second
                    // apart. The tick that reaches 0 shows the resend label and sets state 3, so
                    // 59 seconds are displayed in all.
                    time--;
                    if (time > 0) {
                        state = 2;
                        stateTv.setText(time + "s重新获取");
                        mHandler.sendEmptyMessageDelayed(MSG_TIME_BACK, 1000);
                    } else {
                        state = 3;
                        stateTv.setText("重新获取");
                    }
                    break;
                case MSG_ERROR:
                    Toast.makeText(RegisterActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_SUBMIT_CODE:
                    Toast.makeText(RegisterActivity.this, "提交验证码成功", Toast.LENGTH_SHORT).show();
                    // The fields are read again at this point, so any edits made after submitting
                    // the code are what get registered.
                    register(phoneEt.getText().toString(), psdEt.getText().toString());
                    break;
                default:
                    break;
            }
        }
    };

}
