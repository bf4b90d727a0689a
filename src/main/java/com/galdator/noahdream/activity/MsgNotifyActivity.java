/*
 * Shows three switches for receiving messages, sound and vibration, each mirrored to its own
 * SharedPreUtils flag. initView seeds the switches from the stored values and only then attaches
 * the listener. From then on onCheckedChanged writes a switch's new state back the moment it is
 * flipped, so there is no save step, and leaving through the back image keeps every change already
 * made.
 */
package com.galdator.noahdream.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.galdator.noahdream.R;
import com.galdator.noahdream.utils.SharedPreUtils;

/**
 * 描述     消息通知: 接收消息、声音、振动三个开关，保存在SharedPreferences
 */
public class MsgNotifyActivity extends Activity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_msg_notify);
        initView();
    }

    private void initView() {
        ImageView backImg = (ImageView) findViewById(R.id.head_activity_back);
        TextView backTv = (TextView) findViewById(R.id.head_activity_title);
        TextView titleTv = (TextView) findViewById(R.id.head_activity_center_title);
        backTv.setVisibility(View.INVISIBLE);
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText("消息通知");
        backImg.setOnClickListener(this);

        Switch receiveSw = (Switch) findViewById(R.id.activity_msg_notify_receive);
        Switch voiceSw = (Switch) findViewById(R.id.activity_msg_notify_voice);
        Switch vibratorSw = (Switch) findViewById(R.id.activity_msg_notify_vibrator);
        // 先读出保存的状态再注册监听, 以免初始化时写回
        receiveSw.setChecked(SharedPreUtils.getIsReceiveMsg(this));
        voiceSw.setChecked(SharedPreUtils.getIsOpenVoice(this));
        vibratorSw.setChecked(SharedPreUtils.getIsOpenVibrator(this));
        receiveSw.setOnCheckedChangeListener(this);
        voiceSw.setOnCheckedChangeListener(this);
        vibratorSw.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // One listener serves all three switches and tells them apart by view id; a switch with
        // any other id is ignored and nothing is stored.
        switch (buttonView.getId()) {
            case R.id.activity_msg_notify_receive:
                SharedPreUtils.setIsReceiveMsg(this, isChecked);
                break;
            case R.id.activity_msg_notify_voice:
                SharedPreUtils.setIsOpenVoice(this, isChecked);
                break;
            case R.id.activity_msg_notify_vibrator:
                SharedPreUtils.setIsOpenVibrator(this, isChecked);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_activity_back:
                finish();
                break;
            default:
                break;
        }
    }
}
