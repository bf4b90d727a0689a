/*
 * Shows the app's label and the manifest versionName, and offers a back button, a link to the
 * usage terms screen and an update check. The version read in initView is kept in a field because
 * checkUpdate later sends it in the request body. The check runs as an xUtils POST whose callbacks
 * arrive on the UI thread. A progress dialog stays open from the request until onFinished.
 */
package com.galdator.noahdream.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdator.noahdream.R;
import com.galdator.noahdream.utils.CommonUtils;
import com.galdator.noahdream.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 描述     关于我们: 应用名称和版本号(清单的versionName)，检查更新，使用协议
 */
public class AboutUsActivity extends Activity implements View.OnClickListener {

    /**
     * Stays empty if the package lookup fails; the screen then shows "版本号：V" and the update check
     * sends an empty version.
     */
    private String version = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about_us);
        initView();
    }

    private void initView() {
        ImageView backImg = (ImageView) findViewById(R.id.head_activity_back);
        TextView backTv = (TextView) findViewById(R.id.head_activity_title);
        TextView titleTv = (TextView) findViewById(R.id.head_activity_center_title);
        // INVISIBLE keeps the header's left text taking up its space, unlike GONE.
        backTv.setVisibility(View.INVISIBLE);
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText("关于我们");
        backImg.setOnClickListener(this);

        TextView nameTv = (TextView) findViewById(R.id.activity_about_us_name);
        TextView versionTv = (TextView) findViewById(R.id.activity_about_us_version);
        RelativeLayout updateLayout = (RelativeLayout) findViewById(R.id.activity_about_us_check_update);
        RelativeLayout protocolLayout = (RelativeLayout) findViewById(R.id.activity_about_us_protocol);
        updateLayout.setOnClickListener(this);
        protocolLayout.setOnClickListener(this);

        PackageManager manager = getPackageManager();
        try {
            // Flags 0 asks only for the basic package info; versionName is the manifest value of
            // this app's own package.
            version = manager.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The label comes from the application info, so the shown name follows the manifest label
        // rather than a fixed string.
        nameTv.setText(getApplicationInfo().loadLabel(manager));
        versionTv.setText("版本号：V" + version);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_activity_back:
                finish();
                break;
            case R.id.activity_about_us_check_update:
                checkUpdate();
                break;
            case R.id.activity_about_us_protocol:
                Intent protocol = new Intent(AboutUsActivity.this, UseprotocolActivity.class);
                startActivity(protocol);
                break;
            default:
                break;
        }
    }

    /**
     * 检查更新: 服务器比较版本号并返回提示
     */
    private void checkUpdate() {
        final ProgressDialog dialog = CommonUtils.showProgressDialog(AboutUsActivity.this,
                "正在检查，请稍后...");
        RequestParams params = new RequestParams(Constants.BASE_URL + Constants.URL_USER_CHECK_NEW);
        params.addBodyParameter("version", version);
        // xUtils delivers these callbacks on the main thread, so the Toast and the dialog can be
        // touched directly here.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i("checkUpdate onSuccess=" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // The server's message is shown whatever status the reply carries; a reply
                    // without a message field only logs the JSONException.
                    Toast.makeText(AboutUsActivity.this, object.getString("message"),
                            Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i("checkUpdate onError=" + ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel alike, so the dialog closes on
                // every path; the isShowing check skips a dialog the user already closed.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
