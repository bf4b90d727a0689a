/*
 * Logs a user in with a phone number and password: onClick checks that both fields are filled,
 * login sends them, and the callback stores the result. On status 1 the returned user is saved
 * locally and the id, name, password and logged-in flag go into SharedPreUtils. The chat client
 * login then starts, and the screen finishes with RESULT_OK without waiting for that chat login. A
 * progress dialog covers the request and is closed in onFinished rather than in each branch.
 */
package com.galdator.noahdream.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.galdator.noahdream.R;
import com.galdator.noahdream.bean.User;
import com.galdator.noahdream.db.XDBHelper;
import com.galdator.noahdream.utils.CommonUtils;
import com.galdator.noahdream.utils.Constants;
import com.galdator.noahdream.utils.SharedPreUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 登录界面: the phone number is the user name. On success the user is saved, the login is kept in
 * SharedPreUtils, the chat login runs and the screen returns RESULT_OK to its caller.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    private EditText phoneEt;
    private EditText psdEt;
    /**
     * Held as a field so that onFinished can dismiss the dialog opened in login.
     */
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        phoneEt = (EditText) findViewById(R.id.activity_login_phone);
        psdEt = (EditText) findViewById(R.id.activity_login_password);
        TextView loginTv = (TextView) findViewById(R.id.activity_login_button);
        TextView registerTv = (TextView) findViewById(R.id.activity_login_register);
        loginTv.setOnClickListener(this);
        registerTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_login_button:
                String userName = phoneEt.getText().toString();
                String password = psdEt.getText().toString();
                // Only empty fields are rejected; the phone number's format is not checked.
                if ("".equals(userName) || "".equals(password)) {
                    Toast.makeText(this, "手机号和密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                login(userName, password);
                break;
            case R.id.activity_login_register:
                Intent register = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(register);
                break;
        }
    }

    /**
     * password is final because the callback both stores it and reuses it for the chat login.
     */
    private void login(String userName, final String password) {
        mDialog = CommonUtils.showProgressDialog(LoginActivity.this, "登录中，请稍后...");
        RequestParams params = new RequestParams(Constants.BASE_URL + Constants.URL_LOGIN);
        params.addBodyParameter("username", userName);
        params.addBodyParameter("password", password);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i("result==" + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    // A status other than 1 shows the server's message and keeps the screen open;
                    // onFinished still closes the dialog.
                    if (obj.getInt("status") != 1) {
                        Toast.makeText(LoginActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    User user = new Gson().fromJson(obj.getJSONObject("data").toString(), User.class);
                    XDBHelper.saveOrUpdateUser(user);
                    SharedPreUtils.setUserId(LoginActivity.this, user.getUser_id());
                    SharedPreUtils.setUserName(LoginActivity.this, user.getUser_name());
                    SharedPreUtils.setUserPsd(LoginActivity.this, password);
                    // This flag is what getIsLogin reads, for example in DreamInfoActivity before
                    // it collects or comments.
                    SharedPreUtils.setIsLogin(LoginActivity.this, true);
                    // 登录环信: the chat user name is the app's user_id
                    EMClient.getInstance().login(user.getUser_id(), password, new EMCallBack() {
                        @Override
                        public void onSuccess() {
                            LogUtil.i("onSuccess");
                        }

                        @Override
                        public void onError(int code, String error) {
                            LogUtil.i("onError" + code + "  message=" + error);
                        }

                        @Override
                        public void onProgress(int progress, String status) {

                        }
                    });
                    // Reached right after the chat login starts, not after it completes. Callers
                    // that used plain startActivity, such as DreamInfoActivity, ignore this
                    // result.
                    setResult(RESULT_OK);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The user is shown nothing on a network error; only the stack trace is printed.
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
            }
        });
    }
}
