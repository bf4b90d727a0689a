/*
 * Lets the signed-in user change their password. onClick checks the three fields locally, and only
 * when all are filled and the two new entries match does modifyPsd post the old and new passwords
 * with the stored user id. A progress dialog covers the request and is closed in onFinished. On a
 * status of 1 the new password is written to SharedPreUtils and the screen closes; any other reply
 * only shows the server's message.
 */
package com.galdator.noahdream.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdator.noahdream.R;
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
 * 描述     修改密码: 原密码、新密码和确认密码
 */
public class ModifyPsdActivity extends Activity implements View.OnClickListener {

    /**
     * Looked up in initView, which onCreate runs before any click can reach onClick, so these are
     * never null when read there.
     */
    private EditText oldEv, newEv, repeatEv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_modify_psd);
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_activity_back:
                finish();
                break;
            case R.id.activity_modify_psd_ok:
                String oldPsd = oldEv.getText().toString();
                String newPsd = newEv.getText().toString();
                // The empty check runs before the match check, so a blank old password reports
                // "cannot be empty" even if the new entries also differ. Text is compared exactly
                // with no trimming, so "abc " and "abc" count as different and a field of spaces
                // passes as non-empty.
                if (oldPsd.equals("") || newPsd.equals("") || repeatEv.getText().toString().equals("")) {
                    Toast.makeText(ModifyPsdActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                } else if (!newPsd.equals(repeatEv.getText().toString())) {
                    Toast.makeText(ModifyPsdActivity.this, "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
                } else {
                    modifyPsd(oldPsd, newPsd);
                }
                break;
            default:
                break;
        }
    }

    private void initView() {
        ImageView backImg = (ImageView) findViewById(R.id.head_activity_back);
        TextView backTv = (TextView) findViewById(R.id.head_activity_title);
        TextView titleTv = (TextView) findViewById(R.id.head_activity_center_title);
        backTv.setVisibility(View.INVISIBLE);
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText("修改密码");
        backImg.setOnClickListener(this);

        oldEv = (EditText) findViewById(R.id.activity_modify_psd_old);
        newEv = (EditText) findViewById(R.id.activity_modify_psd_new);
        repeatEv = (EditText) findViewById(R.id.activity_modify_psd_repeat);
        Button okBtn = (Button) findViewById(R.id.activity_modify_psd_ok);
        okBtn.setOnClickListener(this);
    }

    /**
     * 修改密码
     */
    private void modifyPsd(String oldPsd, final String newPsd) {
        // Declared final so the anonymous callback can close it in onFinished.
        final ProgressDialog dialog = CommonUtils.showProgressDialog(ModifyPsdActivity.this,
                "正在提交，请稍后...");
        // The three values go as form-body parameters, and the user id comes from SharedPreUtils
        // rather than from the screen.
        RequestParams params = new RequestParams(Constants.BASE_URL + Constants.URL_FORGER_PSD);
        params.addBodyParameter("user_id", SharedPreUtils.getUserId(this));
        params.addBodyParameter("old_password", oldPsd);
        params.addBodyParameter("new_password", newPsd);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i("modifyPsd onSuccess=" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // The server message is shown before the status is checked, so the user sees
                    // it on both success and refusal.
                    Toast.makeText(ModifyPsdActivity.this, object.getString("message"),
                            Toast.LENGTH_SHORT).show();
                    // Only status 1 counts as success; then the stored password is replaced with
                    // the new one before the activity finishes. Any other status leaves the screen
                    // open for another try.
                    if (object.getInt("status") == 1) {
                        SharedPreUtils.setUserPsd(ModifyPsdActivity.this, newPsd);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure is only logged, so the user sees the dialog vanish with no
                // message.
                LogUtil.i("modifyPsd onError=" + ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished follows success, error and cancel alike, so this is the single place
                // the dialog is dismissed.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
