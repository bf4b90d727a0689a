/*
 * Lets the user give a number of hearts to one dream. The amount field is parsed to a positive
 * int, then donate posts it with the dream id from the launching intent and the stored user id.
 * The room name is only displayed. On status 1 the screen closes; otherwise the server's message
 * is shown and the user can try again.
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
 * 去筑梦: gives hearts to the dream of the "dream_id" extra; the "chatroom_name" extra names its
 * room. The amount is a whole number of hearts above 0.
 */
public class DonateDreamActivity extends Activity {

	private EditText amountEv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_donate_dream);
		ImageView backImv = (ImageView) findViewById(R.id.head_activity_back);
		backImv.setOnClickListener(backClick);
		TextView titleTv = (TextView) findViewById(R.id.head_activity_center_title);
		titleTv.setText("去筑梦");
		titleTv.setVisibility(View.VISIBLE);
		TextView roomTv = (TextView) findViewById(R.id.activity_donate_room);
		roomTv.setText(getIntent().getStringExtra("chatroom_name"));
		amountEv = (EditText) findViewById(R.id.activity_donate_amount);
		TextView submitTv = (TextView) findViewById(R.id.activity_donate_submit);
		submitTv.setOnClickListener(donateClick);
	}

	private View.OnClickListener backClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener donateClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any text that is not a plain int, including an empty field or a value beyond int
			// range, becomes 0, so the single amount <= 0 check rejects it along with negatives:
			// "12" passes, while "1.5", "" and "-3" are refused.
			int amount;
			try {
				amount = Integer.parseInt(amountEv.getText().toString().trim());
			} catch (NumberFormatException e) {
				amount = 0;
			}
			if (amount <= 0) {
				Toast.makeText(DonateDreamActivity.this, "请输入捐赠的爱心数", Toast.LENGTH_SHORT).show();
				return;
			}
			donate(amount);
		}
	};

	private void donate(int amount) {
		final ProgressDialog dialog = CommonUtils.showProgressDialog(this, "捐赠中...");
		RequestParams params = new RequestParams(Constants.BASE_URL + Constants.URL_DREAM_HEART_DONATION);
		// The dream id is read from the intent at send time and never stored by the screen.
		params.addBodyParameter("dream_id", getIntent().getStringExtra("dream_id"));
		params.addBodyParameter("user_id", SharedPreUtils.getUserId(this));
		// Sent as the decimal string of the parsed value, so " 12 " goes out as "12".
		params.addBodyParameter("dream_value", String.valueOf(amount));
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtil.i("donate onSuccess=" + result);
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("status") == 1) {
						Toast.makeText(DonateDreamActivity.this, "捐赠成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(DonateDreamActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.i("donate onError=" + ex);
				Toast.makeText(DonateDreamActivity.this, "捐赠失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
				// onFinished runs after every outcome, so the dialog closes whether the donation
				// succeeded, failed or was cancelled.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}
}
