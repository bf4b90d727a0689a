/*
 * Shows a fixed cooperation notice under the shared title bar. The text is set in code rather than
 * in the layout, and the back arrow is the only control wired up.
 */
package com.galdator.noahdream.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdator.noahdream.R;

/**
 * 描述     合作中心: 共用的标题栏和固定的合作说明文字，返回箭头关闭界面
 */
public class LoveHouseActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_love_house);
        initView();
    }

    private void initView() {
        ImageView backImage = (ImageView) findViewById(R.id.head_activity_back);
        TextView backTv = (TextView) findViewById(R.id.head_activity_title);
        TextView centerTv = (TextView) findViewById(R.id.head_activity_center_title);
        TextView contentTv = (TextView) findViewById(R.id.activity_love_house_content);
        backImage.setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the space of the hidden back title, whereas the other
        // screens here use GONE.
        backTv.setVisibility(View.INVISIBLE);
        centerTv.setVisibility(View.VISIBLE);
        centerTv.setText("合作中心");
        // Paired tabs indent each paragraph, and double newlines separate the sections, because
        // the whole notice is one TextView.
        contentTv.setText("爱心合作\n\n" +
                "\t\t“为梦而生”欢迎公益组织、企业和个人与我们携手，一起帮助更多的人实现梦想。\n\n" +
                "一、合作方式\n\n" +
                "\t\t1）公益项目合作：共同发起助梦项目，由平台展示并接受爱心捐赠。\n" +
                "\t\t2）品牌合作：在梦想圈和助梦活动中开展联合活动。\n" +
                "\t\t3）志愿者合作：组织志愿者参与线下助梦活动。\n\n" +
                "二、联系我们\n\n" +
                "\t\t请通过“设置 - 意见反馈”留下您的合作意向和联系方式，我们会尽快与您联系。");
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is given this listener, so nothing on this screen reaches the
        // default branch.
        switch (v.getId()) {
            case R.id.head_activity_back:
                finish();
                break;
            default:
                break;
        }
    }
}
