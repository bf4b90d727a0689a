/*
 * Edits the logged-in user's nickname and introduction. initView loads the local User row by the
 * stored user id and fills both fields. Tapping the header's save text checks the nickname and
 * calls modifyInfo, which posts both values with the user's id. Only when the server answers
 * status 1 are the new values written into the same User object and saved locally, after which the
 * screen closes. Any other reply leaves local data untouched and keeps the screen open.
 */
package com.galdator.noahdream.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
 * 描述     账户信息: 修改昵称和个人简介，保存成功后写回本地用户
 */
public class AccountInfoActivity extends Activity implements View.OnClickListener {

    private EditText nicknameEv, introductionEv;
    /**
     * Loaded once in initView and shared with modifyInfo, which changes and saves this same
     * instance after a successful update.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_account_info);
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_activity_back:
                finish();
                break;
            case R.id.head_activity_right:
                // Only the nickname is trimmed and must be non-empty, so "  " is rejected; the
                // introduction is sent as typed and may be empty.
                String nickname = nicknameEv.getText().toString().trim();
                if (nickname.equals("")) {
                    Toast.makeText(AccountInfoActivity.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    modifyInfo(nickname, introductionEv.getText().toString());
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
        TextView saveTv = (TextView) findViewById(R.id.head_activity_right);
        nicknameEv = (EditText) findViewById(R.id.activity_account_info_nickname);
        introductionEv = (EditText) findViewById(R.id.activity_account_info_introduction);

        backTv.setVisibility(View.GONE);
        titleTv.setVisibility(View.VISIBLE);
        saveTv.setVisibility(View.VISIBLE);
        titleTv.setText("账户信息");
        saveTv.setText("保存");
        backImg.setOnClickListener(this);
        saveTv.setOnClickListener(this);

        // The local row is looked up by the id stored in shared preferences, so this screen
        // expects a logged-in user whose record is already saved locally.
        user = XDBHelper.getUserFromId(SharedPreUtils.getUserId(this));
        nicknameEv.setText(user.getUser_nickname());
        introductionEv.setText(user.getUser_introduction());
    }

    /**
     * 修改用户信息
     */
    private void modifyInfo(final String nickname, final String introduction) {
        // The parameters are final because the anonymous callback copies them into the local user
        // once the server accepts them.
        final ProgressDialog dialog = CommonUtils.showProgressDialog(AccountInfoActivity.this,
                "正在保存，请稍后...");
        RequestParams params = new RequestParams(Constants.BASE_URL + Constants.URL_USER_MODIFY_INFO);
        params.addBodyParameter("user_id", user.getUser_id());
        params.addBodyParameter("user_nickname", nickname);
        params.addBodyParameter("user_introduction", introduction);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i("modifyInfo onSuccess=" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // The server's message is shown for both accepted and rejected edits.
                    Toast.makeText(AccountInfoActivity.this, object.getString("message"),
                            Toast.LENGTH_SHORT).show();
                    // Local state changes only after status 1, so a rejected edit never reaches
                    // the stored user.
                    if (object.getInt("status") == 1) {
                        // 保存到本地, 我的页面的头部从本地用户读取
                        user.setUser_nickname(nickname);
                        user.setUser_introduction(introduction);
                        XDBHelper.saveOrUpdateUser(user);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i("modifyInfo onError=" + ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished follows success, error and cancel alike, so the dialog closes on
                // every outcome, including after finish().
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
