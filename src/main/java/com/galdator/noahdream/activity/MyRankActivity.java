/*
 * Member centre screen: it shows the signed-in user's avatar, nickname and heart value, and its
 * rank row opens RankListActivity. onCreate runs initView before getUserInfo, because the
 * request's callback writes into the views and the image options that initView sets up. The user
 * info is fetched once per creation, with no progress dialog and no retry.
 */
package com.galdator.noahdream.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdator.noahdream.R;
import com.galdator.noahdream.utils.Constants;
import com.galdator.noahdream.utils.SharedPreUtils;
import com.galdator.noahdream.view.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 描述     会员中心: 头像、昵称和爱心值，进入爱心排行榜
 */
public class MyRankActivity extends Activity implements View.OnClickListener {

    private CircleImageView avatarImg;
    private TextView nameTv, heartTv;
    /**
     * Built in initView and reused for the avatar, with the big_avatar drawable shown both while
     * loading and on failure.
     */
    private ImageOptions imageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_rank);
        initView();
        getUserInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_activity_back:
                finish();
                break;
            case R.id.activity_my_rank_ranklist:
                // The rank row opens the leaderboard without passing any extras.
                Intent rankList = new Intent(MyRankActivity.this, RankListActivity.class);
                startActivity(rankList);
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
        titleTv.setText("会员中心");
        backImg.setOnClickListener(this);

        avatarImg = (CircleImageView) findViewById(R.id.activity_my_rank_avatar);
        nameTv = (TextView) findViewById(R.id.activity_my_rank_name);
        heartTv = (TextView) findViewById(R.id.activity_my_rank_heart);
        RelativeLayout rankLayout = (RelativeLayout) findViewById(R.id.activity_my_rank_ranklist);
        rankLayout.setOnClickListener(this);
        imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
                .setLoadingDrawableId(R.drawable.big_avatar).setFailureDrawableId(R.drawable.big_avatar)
                .build();
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // Only the stored user id is sent, so the screen always shows the signed-in user.
        RequestParams params = new RequestParams(Constants.BASE_URL + Constants.URL_USER_GETINFO);
        params.addBodyParameter("user_id", SharedPreUtils.getUserId(this));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i("getUserInfo onSuccess=" + result);
                try {
                    // If a key is missing, the views already set stay set: a reply without
                    // user_avatar still shows the name and hearts but not the image.
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") == 1) {
                        JSONObject data = object.getJSONObject("data");
                        nameTv.setText(data.getString("user_nickname"));
                        // getString also returns a numeric value as text, so a credits value of 25
                        // shows as "爱心：25".
                        heartTv.setText("爱心：" + data.getString("user_credits"));
                        // The server returns a relative avatar path, which is prefixed with
                        // BASE_URL here.
                        x.image().bind(avatarImg, Constants.BASE_URL + data.getString("user_avatar"), imageOptions);
                    } else {
                        // A status other than 1 leaves the views at their layout defaults and
                        // shows the server message.
                        Toast.makeText(MyRankActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure is only logged and the views keep their layout defaults.
                LogUtil.i("getUserInfo onError=" + ex);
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
