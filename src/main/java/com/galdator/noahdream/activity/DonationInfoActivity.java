/*
 * Shows one help dream passed in as a Serializable extra: a header with its texts, amounts and
 * progress above a list of helpers, plus a form to donate money. onCreate draws the passed copy at
 * once, then fetches the helper list and a fresh copy of the dream. getHelpDreamInfo swaps the
 * helpBean field and redraws through showHelpDream. A successful donation clears the form and
 * repeats both fetches, so the amounts and helpers include the new gift. A user who is not logged
 * in is sent to the login screen instead of donating.
 */
package com.galdator.noahdream.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdator.noahdream.R;
import com.galdator.noahdream.adapter.HelpersAdapter;
import com.galdator.noahdream.bean.BaseBean;
import com.galdator.noahdream.bean.HelpBaseBean;
import com.galdator.noahdream.bean.HelpDreamBean;
import com.galdator.noahdream.bean.HelperBean;
import com.galdator.noahdream.utils.CommonUtils;
import com.galdator.noahdream.utils.Constants;
import com.galdator.noahdream.utils.SharedPreUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 助梦详情: one help dream (extra "helpbean") with its amounts, its helpers, and a donation form.
 */
public class DonationInfoActivity extends Activity {

	/**
	 * Replaced whenever the server returns fresh data, so every later request and redraw uses the
	 * latest copy.
	 */
	private HelpDreamBean helpBean;
	private TextView nameTv, introTv, detailsTv, sponsorTv, totalTv, incomeTv, surplusTv, progressTv;
	private ProgressBar proBar;
	private EditText amountEt, msgEt;
	/**
	 * Refilled in place by getHelpers, because the adapter keeps this list.
	 */
	private List<HelperBean> helpers = new ArrayList<HelperBean>();
	private HelpersAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helpBean = (HelpDreamBean) getIntent().getSerializableExtra("helpbean");
		// 置顶助梦还没加载时点图片, 传来的是 null
		if (helpBean == null) {
			// Returns before setContentView, so none of the view setup or requests run with a null
			// helpBean.
			finish();
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_donation_info);
		initView();
		showHelpDream();
		// The two fetches run independently; neither waits for the other, and either may finish
		// first.
		getHelpers();
		getHelpDreamInfo();
	}

	private void initView() {
		ImageView backImv = (ImageView) findViewById(R.id.head_activity_back);
		backImv.setOnClickListener(backClick);
		TextView backTv = (TextView) findViewById(R.id.head_activity_title);
		backTv.setOnClickListener(backClick);
		backTv.setText("");
		TextView titleTv = (TextView) findViewById(R.id.head_activity_center_title);
		titleTv.setText("助梦详情");
		titleTv.setVisibility(View.VISIBLE);

		// Inflated without a parent and then added to the list, so the dream's details scroll
		// together with the helpers.
		View head = getLayoutInflater().inflate(R.layout.donation_info_head, null);
		ImageView imageIv = (ImageView) head.findViewById(R.id.activity_donation_info_image);
		nameTv = (TextView) head.findViewById(R.id.activity_donation_info_name);
		introTv = (TextView) head.findViewById(R.id.activity_donation_info_intro);
		detailsTv = (TextView) head.findViewById(R.id.activity_donation_info_details);
		sponsorTv = (TextView) head.findViewById(R.id.activity_donation_info_sponsor);
		totalTv = (TextView) head.findViewById(R.id.activity_donation_info_total);
		incomeTv = (TextView) head.findViewById(R.id.activity_donation_info_income);
		surplusTv = (TextView) head.findViewById(R.id.activity_donation_info_surplus);
		progressTv = (TextView) head.findViewById(R.id.activity_donation_info_progress_text);
		proBar = (ProgressBar) head.findViewById(R.id.activity_donation_info_progress);
		amountEt = (EditText) findViewById(R.id.activity_donation_info_amount);
		msgEt = (EditText) findViewById(R.id.activity_donation_info_msg);
		findViewById(R.id.activity_donation_info_donate).setOnClickListener(donateClick);

		ListView listView = (ListView) findViewById(R.id.activity_donation_info_helpers);
		// Added before setAdapter, which older ListView versions require; the false flag makes the
		// header not selectable.
		listView.addHeaderView(head, null, false);
		adapter = new HelpersAdapter(this, helpers);
		listView.setAdapter(adapter);

		// 只显示第一张图片
		if (helpBean.getBudream_images() != null && !helpBean.getBudream_images().equals("")) {
			ImageOptions imageOptions = new ImageOptions.Builder()
					.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
					.setLoadingDrawableId(R.drawable.common_1)
					.setFailureDrawableId(R.drawable.common_1).build();
			// Image paths are ";"-separated and relative to BASE_URL: "a.png;b.png" loads BASE_URL
			// + "a.png".
			String[] urls = helpBean.getBudream_images().split(";");
			x.image().bind(imageIv, Constants.BASE_URL + urls[0], imageOptions);
		}
	}

	/** 显示名称、介绍和金额 */
	private void showHelpDream() {
		nameTv.setText(helpBean.getBudream_name());
		introTv.setText(helpBean.getBudream_intro());
		detailsTv.setText(helpBean.getBudream_details());
		sponsorTv.setText("发起方：" + helpBean.getBudream_sponsor());
		totalTv.setText("目标：" + helpBean.getBudream_credits() + "元");
		incomeTv.setText("已筹：" + helpBean.getBudream_income() + "元");
		surplusTv.setText("还差：" + helpBean.getBudream_surplus() + "元");
		// Same rule as the list rows: whole-number amounts, truncated percent, 0% for a zero target.
		int total = Integer.parseInt(helpBean.getBudream_credits());
		int current = Integer.parseInt(helpBean.getBudream_income());
		// Target 1000 with income 250 gives 25%, and 333 of 1000 gives 33%; the long cast keeps
		// current * 100 from overflowing an int.
		long progress = total != 0 ? (long) current * 100 / total : 0;
		progressTv.setText(progress + "%");
		// The bar uses the raw amounts as max and progress, so it needs no percent scaling.
		proBar.setMax(total);
		proBar.setProgress(current);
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
			// Without a login nothing is sent and the typed amount stays in the field.
			if (!SharedPreUtils.getIsLogin(DonationInfoActivity.this)) {
				startActivity(new Intent(DonationInfoActivity.this, LoginActivity.class));
				return;
			}
			String amount = amountEt.getText().toString().trim();
			if (amount.equals("")) {
				Toast.makeText(DonationInfoActivity.this, "请输入捐款金额", Toast.LENGTH_SHORT).show();
				return;
			}
			// Amounts are whole yuan, as the help dream's own amounts are.
			try {
				// Parsing also normalizes the text, so "007" becomes "7"; "12.5" or a value beyond
				// int range is refused with a Toast.
				amount = String.valueOf(Integer.parseInt(amount));
			} catch (NumberFormatException e) {
				Toast.makeText(DonationInfoActivity.this, "请输入正确的捐款金额", Toast.LENGTH_SHORT).show();
				return;
			}
			// The message is trimmed and may be empty.
			donate(amount, msgEt.getText().toString().trim());
		}
	};

	private void donate(String amount, String message) {
		final ProgressDialog dialog = CommonUtils.showProgressDialog(this, "请稍后...");
		RequestParams params = new RequestParams(Constants.BASE_URL + Constants.URL_HELP_DREAM_NUMBER);
		params.addBodyParameter("budream_id", helpBean.getBudream_id());
		params.addBodyParameter("user_id", SharedPreUtils.getUserId(this));
		params.addBodyParameter("mon_value", amount);
		params.addBodyParameter("budream_message", message);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				LogUtil.i("donate onSuccess=" + result);
				// The dialog is dismissed in each callback itself, since onFinished is left empty.
				dialog.dismiss();
				BaseBean base = new Gson().fromJson(result, BaseBean.class);
				// The server's message is shown whatever the status.
				Toast.makeText(DonationInfoActivity.this, base.getMessage(), Toast.LENGTH_SHORT).show();
				// Only an accepted donation clears the form and fetches the helpers and the
				// amounts again.
				if (base.getStatus() == 1) {
					amountEt.setText("");
					msgEt.setText("");
					getHelpers();
					getHelpDreamInfo();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean onCallback) {
				LogUtil.i("donate onError=" + throwable);
				dialog.dismiss();
				Toast.makeText(DonationInfoActivity.this, "捐款失败，请检查网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancelled(Callback.CancelledException cancelledException) {
				dialog.dismiss();
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/** 助梦者列表, 最新的在前 */
	private void getHelpers() {
		// No progress dialog is shown here; a failed or non-1 reply leaves the current list on
		// screen.
		RequestParams params = new RequestParams(Constants.BASE_URL + Constants.URL_HELP_DREAM_INFO_HELPERS);
		params.addBodyParameter("budream_id", helpBean.getBudream_id());
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				LogUtil.i("getHelpers onSuccess=" + result);
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("status") == 1) {
						// The TypeToken lets Gson build a List of HelperBean, which then replaces
						// the old entries wholesale.
						List<HelperBean> list = new Gson().fromJson(object.getJSONArray("data").toString(),
								new TypeToken<List<HelperBean>>() {}.getType());
						helpers.clear();
						helpers.addAll(list);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean onCallback) {
				LogUtil.i("getHelpers onError=" + throwable);
			}

			@Override
			public void onCancelled(Callback.CancelledException cancelledException) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/** 重新获取助梦信息, 刷新金额 */
	private void getHelpDreamInfo() {
		// Asks the server for this dream by id; the reply's data is a list, and only its first
		// entry is used.
		RequestParams params = new RequestParams(Constants.BASE_URL + Constants.URL_HELP_DREAM_INFO);
		params.addBodyParameter("budream_id", helpBean.getBudream_id());
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				LogUtil.i("getHelpDreamInfo onSuccess=" + result);
				HelpBaseBean base = new Gson().fromJson(result, HelpBaseBean.class);
				// A failed or empty reply keeps the current helpBean and what is shown.
				if (base.getStatus() == 1 && base.getData() != null && !base.getData().isEmpty()) {
					helpBean = base.getData().get(0);
					showHelpDream();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean onCallback) {
				LogUtil.i("getHelpDreamInfo onError=" + throwable);
			}

			@Override
			public void onCancelled(Callback.CancelledException cancelledException) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
}
