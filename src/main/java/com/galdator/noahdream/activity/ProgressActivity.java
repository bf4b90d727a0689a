/*
 * Shows how far one dream's funding has come. onCreate sets up a title-less layout, wires the back
 * and donate controls, then requests the dream by its "dream_id" intent extra and the stored user
 * id. The server reply fills in the target and completed amounts, a whole-number completion
 * percentage, and the fraction passed to the wave view. The same "dream_id" extra is handed on to
 * DonateDreamActivity when the user donates.
 */
package com.galdator.noahdream.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galdator.noahdream.R;
import com.galdator.noahdream.bean.BaseBean;
import com.galdator.noahdream.bean.DreamBean;
import com.galdator.noahdream.utils.CommonUtils;
import com.galdator.noahdream.utils.Constants;
import com.galdator.noahdream.utils.SharedPreUtils;
import com.galdator.noahdream.view.SinkView;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ProgressActivity extends Activity {

	/**
	 * Receives the completed-to-target fraction once the dream data arrives, for example 0.25 for
	 * a quarter done.
	 */
	private SinkView waveView;

	private TextView totalTv;
	private TextView progressTv;
	private TextView showProtv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_progress);
		initView();
	}

	private void initView() {
		ImageView backImv = (ImageView)findViewById(R.id.head_activity_back);
		backImv.setOnClickListener(backClick);
		TextView backTv = (TextView)findViewById(R.id.head_activity_title);
		backTv.setOnClickListener(backClick);
		backTv.setText("");
		TextView titleTv = (TextView)findViewById(R.id.head_activity_center_title);
		titleTv.setText("完成度");
		titleTv.setVisibility(View.VISIBLE);
		TextView donateTv = (TextView)findViewById(R.id.activity_progress_donate);
		donateTv.setOnClickListener(donateClick);
		
		waveView = (SinkView)findViewById(R.id.activity_progressview);
		totalTv = (TextView)findViewById(R.id.activity_progress_total);
		progressTv = (TextView)findViewById(R.id.activity_progress_haspro);
		showProtv = (TextView)findViewById(R.id.activity_progress_tv);
		getDreamInfo();
	}
	
	private View.OnClickListener backClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};
	
	private View.OnClickListener donateClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Forwards the dream id exactly as this activity received it, so the donate screen
			// acts on the same dream; a missing extra passes null along.
			startActivity(new Intent(ProgressActivity.this, DonateDreamActivity.class).putExtra("dream_id", getIntent().getStringExtra("dream_id")));
		}
	};
	
	private void getDreamInfo() {
		// Whichever of onSuccess, onError or onCancelled ends the request dismisses this dialog;
		// onFinished leaves it alone.
		final ProgressDialog proDialog=CommonUtils.showProgressDialog(this, "请稍后...");
		RequestParams params = new RequestParams(Constants.BASE_URL+Constants.URL_DREAM_INFO);
		params.addBodyParameter("dream_id", getIntent().getStringExtra("dream_id"));
		params.addBodyParameter("user_id", SharedPreUtils.getUserId(this));
		x.http().post(params, new Callback.CommonCallback<String>() {
			
			@Override
			public void onSuccess(String result) {
				if (proDialog!=null && proDialog.isShowing()) {
					proDialog.dismiss();
				}
				LogUtil.i("getDreaminfo onSuccess="+result);
				Gson gson = new Gson();
				BaseBean baseBean = gson.fromJson(result, BaseBean.class);
				DreamBean dreamBean = baseBean.getData();
				// When the reply carries no data, nothing is shown and the views keep their layout
				// defaults.
				if (dreamBean!=null) {
					String totalStr = "目标："+dreamBean.getExp_val()+"元";
					SpannableString totalSpan = new SpannableString(totalStr);
					// Index 3 skips the three-character label, so only the amount is enlarged. For
					// example, exp_val "5000" gives a span over 3..7, which covers the digits
					// before the trailing unit character.
					totalSpan.setSpan(new RelativeSizeSpan(1.5f), 3, totalStr.indexOf("元"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					totalTv.setText(totalSpan);

					String proStr = "已完成："+dreamBean.getDream_value()+"元";
					SpannableString proSpan = new SpannableString(proStr);
					// Uses the same scheme with a four-character label, so the span starts at 4.
					proSpan.setSpan(new RelativeSizeSpan(1.5f), 4, proStr.indexOf("元"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					progressTv.setText(proSpan);
					
					// Both amounts arrive as strings and must parse as numbers; a non-numeric
					// value throws NumberFormatException inside this callback.
					double dvalue = Double.parseDouble(dreamBean.getDream_value());
					double evalue = Double.parseDouble(dreamBean.getExp_val());
					// Casting to int truncates: 1250 of 5000 gives 25, and 1 of 3 gives 33 rather
					// than 33.33.
					int pro = (int) ((dvalue/evalue)*100);
					String showProStr = "完成度     \n "+pro+"%";
					SpannableString showproSpan = new SpannableString(showProStr);
					// The enlarged span begins at index 4, past the three-character label and one
					// space. It runs to the end, covering the remaining spaces, the line break and
					// the percentage.
					showproSpan.setSpan(new RelativeSizeSpan(3f), 4, showProStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					showProtv.setText(showproSpan);
					
					// Keeps the unrounded fraction, for example 0.25 for 1250 of 5000, so the wave
					// is more precise than the text.
					float per = (float) (dvalue/evalue);
					waveView.setPercent(per);
				}
			}
			@Override
			public void onError(Throwable arg0, boolean arg1) {
				if (proDialog!=null && proDialog.isShowing()) {
					proDialog.dismiss();
				}
			}
			@Override
			public void onCancelled(CancelledException arg0) {
				if (proDialog!=null && proDialog.isShowing()) {
					proDialog.dismiss();
				}
			}
			@Override
			public void onFinished() {
				
			}
		});
	}
}
