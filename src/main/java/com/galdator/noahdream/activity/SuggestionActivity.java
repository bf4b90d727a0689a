/*
 * Feedback screen that sends the user's text and a contact field to the server. initView sets up
 * the header with a title and a send button, hides the left text, and routes the back image and
 * the send button to onClick. Sending first checks that the text is not empty. feedBack then posts
 * a multipart request with the stored user id and shows a progress dialog while it runs. On a
 * status of 1 it clears both fields.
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

import com.google.gson.Gson;
import com.galdator.noahdream.R;
import com.galdator.noahdream.bean.BaseBean;
import com.galdator.noahdream.utils.CommonUtils;
import com.galdator.noahdream.utils.Constants;
import com.galdator.noahdream.utils.SharedPreUtils;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 描述     意见反馈
 */
public class SuggestionActivity extends Activity implements View.OnClickListener {

    private ImageView backImgv;
    private TextView titleTv, backTv, sendTv;
    /**
     * contactEv is sent as user_email without any check, so it may go out empty.
     */
    private EditText suggestionEv, contactEv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_suggestion);

        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.head_activity_back:
                finish();
                break;
            case R.id.head_activity_right:
                String content = suggestionEv.getText().toString();
                // Only completely empty text is rejected. Text made of spaces alone is still sent.
                if (content != null && !content.equals("")){
                    feedBack(content);
                } else {
                    Toast.makeText(SuggestionActivity.this,"意见不能为空",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

    }

    private void initView() {
        backImgv = (ImageView) findViewById(R.id.head_activity_back);
        backTv = (TextView) findViewById(R.id.head_activity_title);
        titleTv = (TextView) findViewById(R.id.head_activity_center_title);
        sendTv = (TextView) findViewById(R.id.head_activity_right);

        suggestionEv = (EditText) findViewById(R.id.activity_suggestion_content);
        contactEv = (EditText) findViewById(R.id.activity_suggestion_contact);

        backTv.setVisibility(View.GONE);
        titleTv.setVisibility(View.VISIBLE);
        sendTv.setVisibility(View.VISIBLE);

        sendTv.setText("发送");
        titleTv.setText("意见反馈");

        backImgv.setOnClickListener(this);
        sendTv.setOnClickListener(this);
    }

    /**
     * 建议反馈
     * @param content 反馈内容
     */
    private void feedBack(String content) {
        final ProgressDialog dialog = CommonUtils.showProgressDialog(SuggestionActivity.this,
                "正在加载，请稍后...");
        String url = Constants.BASE_URL + Constants.URL_USER_FEED_BACK;
        RequestParams params = new RequestParams(url);
        // The multipart body carries three text fields: user_id, feed_content and user_email.
        params.setMultipart(true);
        params.addBodyParameter("user_id", SharedPreUtils.getUserId(SuggestionActivity.this));
        params.addBodyParameter("feed_content", content);
        params.addBodyParameter("user_email",contactEv.getText().toString());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i("feedBack onSuccess=" + result);
                // The dialog is closed first, before the reply is parsed.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Gson gson = new Gson();
                BaseBean base = gson.fromJson(result, BaseBean.class);
                // A status of 1 means the feedback was accepted, so both fields are cleared for a
                // new entry. Any other status keeps the text so the user can send it again.
                if (base.getStatus() == 1) {
                    Toast.makeText(SuggestionActivity.this, "意见反馈发送成功", Toast.LENGTH_SHORT).show();
                    suggestionEv.getText().clear();
                    contactEv.getText().clear();
                } else {
                    Toast.makeText(SuggestionActivity.this, "意见反馈发送失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network error only closes the dialog and logs. No toast is shown and the typed
                // text stays in place.
                LogUtil.i("feedBack onError=" + ex);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Cancellation behaves like an error: the dialog closes and the fields are kept.
                LogUtil.i("feedBack onCancelled=" + cex);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
