/*
 * Settings screen that sends taps on its rows to other screens, shares a download link, clears
 * caches and logs the user out. A single onClick chooses the action by view id. initView connects
 * every row and both header back controls to it and shows the current cache size. onResume reloads
 * the logged-in user from the local database each time the screen comes back, so a name changed
 * elsewhere shows up here. Logging out opens LoginActivity, clears the stored login flag, logs out
 * of the chat SDK and then notifies the server, whose reply closes this screen.
 */
package com.galdator.noahdream.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.galdator.noahdream.R;
import com.galdator.noahdream.bean.User;
import com.galdator.noahdream.db.XDBHelper;
import com.galdator.noahdream.utils.Constants;
import com.galdator.noahdream.utils.DateCleanManager;
import com.galdator.noahdream.utils.SharedPreUtils;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 描述     设置界面
 */
public class SettingActivity extends Activity implements View.OnClickListener {

    /**
     * These row containers are kept as fields but are used only to attach click handling in
     * initView.
     */
    private RelativeLayout modifyPsdLayout, msgNotiLayout, suggestionLayout;
    private RelativeLayout aboutusLayout, shareLayout, clearCacheLayout;
    private RelativeLayout accountInfoLayout;
    /**
     * accountTv shows the user name, exitTv is the logout control and cacheTv shows the cache
     * size.
     */
    private TextView accountTv, exitTv, cacheTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_settings);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 设置账户
        User user = XDBHelper.getUserFromId(SharedPreUtils.getUserId(SettingActivity.this));
        String name = user.getUser_name();
        // Names longer than seven characters are cut to their first seven and masked. A
        // ten-character name shows its first seven characters followed by four asterisks, while a
        // name of exactly seven shows in full.
        if (name.length() > 7) {
            name = name.substring(0, 7);
            accountTv.setText(name + "****");
        } else {
            accountTv.setText(name);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        // Each case matches a view id given this listener in initView. Both the header back image
        // and the header title close the screen.
        switch (v.getId()) {
            case R.id.activity_settings_account_info:
                Intent accountIntent = new Intent(SettingActivity.this, AccountInfoActivity.class);
                startActivity(accountIntent);
                break;
            case R.id.activity_settings_modify_psd:
                Intent modifyPsd = new Intent(SettingActivity.this, ModifyPsdActivity.class);
                startActivity(modifyPsd);
                break;
            case R.id.activity_settings_msg_noti:
                Intent msgnoti = new Intent(SettingActivity.this, MsgNotifyActivity.class);
                startActivity(msgnoti);
                break;
            case R.id.activity_settings_suggestion:
                Intent sug = new Intent(SettingActivity.this, SuggestionActivity.class);
                startActivity(sug);
                break;
            case R.id.activity_settings_about_us:
                Intent aboutUs = new Intent(SettingActivity.this, AboutUsActivity.class);
                startActivity(aboutUs);
                break;
            case R.id.activity_settings_share:
                // 分享功能
                String filePath = Constants.BASE_URL + "upload/app/NoahDream.apk";
                // The shared text carries a link made from the server base URL plus the APK upload
                // path.
                shareMsg(filePath);
                break;
            case R.id.activity_settings_clear_cache:
                // The external cache is cleared first, outside the try. The image disk and memory
                // caches are cleared next. cacheTv is refreshed and the toast shown only if none
                // of the steps inside the try throws. Otherwise the exception is printed and the
                // screen is left as it was.
                DateCleanManager.cleanExternalCache(getApplicationContext());
                try {
                    // 删除image缓存文件
                    x.image().clearCacheFiles();
                    // 删除内存的缓存文件
                    x.image().clearMemCache();
                    cacheTv.setText(DateCleanManager.getCacheSize(getExternalCacheDir()));
                    Toast.makeText(SettingActivity.this, "清除成功", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.activity_settings_exit:
                // Steps run in this order: the login screen starts, the login flag is cleared, the
                // chat SDK logout runs with its result only logged, and then exit() posts to the
                // server.
                Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                startActivity(intent);
                // 退出应用需将status更改为false
                SharedPreUtils.setIsLogin(SettingActivity.this, false);
                // 退出登录环信
                EMClient.getInstance().logout(true, new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        LogUtil.i("onSuccess");
                    }

                    @Override
                    public void onError(int code, String error) {
                        // A failed chat SDK logout is only logged. The local logout has already
                        // gone ahead.
                        LogUtil.i("onError" + code + "  message=" + error);
                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }
                });
                // 退出应用
                exit();
                break;
            case R.id.head_activity_back:
            case R.id.head_activity_title:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    break;
                default:
                    break;
            }
        }
    }

    private void initView() {
        ImageView backImg = (ImageView) findViewById(R.id.head_activity_back);
        TextView backTv = (TextView) findViewById(R.id.head_activity_title);
        TextView titleTv = (TextView) findViewById(R.id.head_activity_center_title);
        // The header's left text is made visible but set to spaces, and it closes the screen just
        // like the back image.
        backTv.setVisibility(View.VISIBLE);
        backTv.setText("   ");
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText("设置");
        backImg.setOnClickListener(this);
        backTv.setOnClickListener(this);

        accountTv = (TextView) findViewById(R.id.activity_settings_account);
        exitTv = (TextView) findViewById(R.id.activity_settings_exit);
        cacheTv = (TextView) findViewById(R.id.activity_settings_clear);
        modifyPsdLayout = (RelativeLayout) findViewById(R.id.activity_settings_modify_psd);
        msgNotiLayout = (RelativeLayout) findViewById(R.id.activity_settings_msg_noti);
        suggestionLayout = (RelativeLayout) findViewById(R.id.activity_settings_suggestion);
        aboutusLayout = (RelativeLayout) findViewById(R.id.activity_settings_about_us);
        shareLayout = (RelativeLayout) findViewById(R.id.activity_settings_share);
        clearCacheLayout = (RelativeLayout) findViewById(R.id.activity_settings_clear_cache);
        accountInfoLayout = (RelativeLayout) findViewById(R.id.activity_settings_account_info);

        exitTv.setOnClickListener(this);
        modifyPsdLayout.setOnClickListener(this);
        msgNotiLayout.setOnClickListener(this);
        suggestionLayout.setOnClickListener(this);
        aboutusLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        accountInfoLayout.setOnClickListener(this);

        // The cache size is read inside a try, so if it fails cacheTv is left unchanged and the
        // screen still opens.
        try {
            cacheTv.setText(DateCleanManager.getCacheSize(getExternalCacheDir()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 分享功能
    private void shareMsg(String apkUrl) {
        LogUtil.i("sharepath = " + apkUrl);
        // A plain-text ACTION_SEND inside a chooser lets the user pick any app that accepts shared
        // text.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "我正在浏览这个,觉得真不错,推荐给你哦~ " + "地址:" + apkUrl + "   可以试试哦");

        startActivity(Intent.createChooser(intent, "分享到"));
    }

    /**
     * 退出功能
     */
    private void exit() {
        // Only user_id is posted. This screen finishes when the request succeeds or fails, as the
        // user is already logged out here; on cancel it stays open.
        String url = Constants.BASE_URL + Constants.URL_USER_EXIT;
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("user_id", SharedPreUtils.getUserId(SettingActivity.this));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                SettingActivity.this.finish();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                SettingActivity.this.finish();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
