/*
 * Shows one dream passed in as a serializable extra. A list header is built once from that object,
 * and the comment list and collect state are then fetched from the server. onCreate must build the
 * views before getDreamInfo runs, because the request's callback writes into the adapter and
 * collectTv that initView creates. The field col is shared by getDreamInfo, collect and the
 * collect callback: the server's value sets it, collect picks the add or drop endpoint from it,
 * and only a successful reply flips it. Commenting and collecting open LoginActivity instead when
 * no user is logged in.
 */
package com.galdator.noahdream.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galdator.noahdream.R;
import com.galdator.noahdream.adapter.DreamInfoAdapter;
import com.galdator.noahdream.bean.BaseBean;
import com.galdator.noahdream.bean.CommentBean;
import com.galdator.noahdream.bean.DreamBean;
import com.galdator.noahdream.utils.Constants;
import com.galdator.noahdream.utils.SharedPreUtils;
import com.galdator.noahdream.utils.TimeUtils;
import com.galdator.noahdream.view.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 梦想详情：作者、时间、内容、图片，评论列表，发表评论，收藏。extra "dream"(DreamBean)。
 */
public class DreamInfoActivity extends Activity implements View.OnClickListener {

	/**
	 * Set once in onCreate and read by every request for its dream_id. The header shows this
	 * object's fields, not the copy that getDreamInfo receives from the server.
	 */
	private DreamBean dream;
	private ListView listView;
	private DreamInfoAdapter adapter;
	private EditText commentEv;
	private TextView collectTv;
	/**
	 * Any value other than 1 counts as not collected, both for the label and for choosing the
	 * endpoint in collect.
	 */
	private int col = 0;// 1 已收藏

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dream_info);
		// Must be read before initView, which dereferences it to fill the header.
		dream = (DreamBean) getIntent().getSerializableExtra("dream");
		initView();
		getDreamInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_activity_back:
			finish();
			break;
		case R.id.head_activity_right:// 收藏
			// LoginActivity is started without waiting for a result, so the collect is not
			// repeated after logging in and the user has to tap again.
			if (SharedPreUtils.getIsLogin(this)) {
				collect();
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		case R.id.activity_dreaminfo_send:// 评论
			if (!SharedPreUtils.getIsLogin(this)) {
				startActivity(new Intent(this, LoginActivity.class));
			} else if (commentEv.getText().toString().equals("")) {
				Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
			} else {
				sendComment(commentEv.getText().toString());
			}
			break;
		default:
			break;
		}
	}

	private void initView() {
		ImageView backIv = (ImageView) findViewById(R.id.head_activity_back);
		TextView backTv = (TextView) findViewById(R.id.head_activity_title);
		TextView titleTv = (TextView) findViewById(R.id.head_activity_center_title);
		collectTv = (TextView) findViewById(R.id.head_activity_right);
		backTv.setVisibility(View.GONE);
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText("梦想详情");
		collectTv.setVisibility(View.VISIBLE);
		collectTv.setText("收藏");
		backIv.setOnClickListener(this);
		collectTv.setOnClickListener(this);
		commentEv = (EditText) findViewById(R.id.activity_dreaminfo_comment);
		findViewById(R.id.activity_dreaminfo_send).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.activity_dreaminfo_listview);

		// Inflated with a null parent because it is handed to the list as a header view below, not
		// attached to a layout here.
		View headView = LayoutInflater.from(this).inflate(R.layout.item_dreaminfo_head, null);
		ImageOptions avatarOptions = new ImageOptions.Builder()
				.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
				.setLoadingDrawableId(R.drawable.big_avatar)
				.setFailureDrawableId(R.drawable.big_avatar).build();
		x.image().bind((CircleImageView) headView.findViewById(R.id.item_dreaminfo_avatar),
				Constants.BASE_URL + dream.getUser_avatar(), avatarOptions);
		((TextView) headView.findViewById(R.id.item_dreaminfo_name)).setText(dream.getUser_nickname());
		((TextView) headView.findViewById(R.id.item_dreaminfo_time)).setText(TimeUtils
				.timestampToStringChatActivity(dream.getDream_time()));
		((TextView) headView.findViewById(R.id.item_dreaminfo_content)).setText(dream.getDream_describe());
		LinearLayout picLayout = (LinearLayout) headView.findViewById(R.id.item_dreaminfo_pic_layout);
		// A ';'-separated list of paths relative to BASE_URL. It is final so each click listener
		// can pass the whole string to ImageInfoActivity.
		final String picUrls = dream.getDream_imgages();
		// Null, empty or "0" adds no thumbnails and leaves picLayout empty.
		if (picUrls != null && !"".equals(picUrls) && !"0".equals(picUrls)) {
			ImageOptions picOptions = new ImageOptions.Builder()
					.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
					.setLoadingDrawableId(R.drawable.img_bg)
					.setFailureDrawableId(R.drawable.image_fialed).build();
			// For example "a.jpg;b.jpg" gives two 100dp thumbnails; tapping the first opens the
			// viewer at index 0 and the second at index 1. A trailing ';' adds no extra entry,
			// because split drops trailing empty strings.
			String[] urls = picUrls.split(";");
			for (int i = 0; i < urls.length; i++) {
				// Each listener keeps its own copy of the loop index, because the loop variable
				// itself cannot be captured.
				final int current = i;
				ImageView img = new ImageView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						DensityUtil.dip2px(100), DensityUtil.dip2px(100));
				params.setMargins(0, 0, DensityUtil.dip2px(8), 0);
				img.setLayoutParams(params);
				x.image().bind(img, Constants.BASE_URL + urls[i], picOptions);
				img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intentBig = new Intent(DreamInfoActivity.this, ImageInfoActivity.class);
						intentBig.putExtra("urls", picUrls);
						intentBig.putExtra("current", current);
						startActivity(intentBig);
					}
				});
				picLayout.addView(img);
			}
		}
		// Passing false for isSelectable stops the header from being reported as a clickable item.
		// It is added before setAdapter, which older platform versions require for header views.
		listView.addHeaderView(headView, null, false);
		// Starts empty; the comments arrive when getDreamInfo succeeds.
		adapter = new DreamInfoAdapter(new ArrayList<CommentBean>(), this);
		listView.setAdapter(adapter);
	}

	/**
	 * 获取梦想详情：评论列表和收藏状态
	 */
	private void getDreamInfo() {
		RequestParams params = new RequestParams(Constants.BASE_URL + Constants.URL_DREAM_INFO);
		params.addBodyParameter("dream_id", dream.getDream_id());
		// Sent together with dream_id; the reply's col field then drives the collect label.
		params.addBodyParameter("user_id", SharedPreUtils.getUserId(this));
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtil.i("getDreamInfo onSuccess=" + result);
				try {
					JSONObject object = new JSONObject(result);
					// Any status other than 1 shows the server's message and leaves the list and
					// col unchanged. A malformed body is only printed.
					if (object.getInt("status") == 1) {
						DreamBean info = new Gson().fromJson(object.getJSONObject("data").toString(),
								DreamBean.class);
						// A null comment list keeps the previous list, so a reload does not blank
						// comments already shown; the adapter is refreshed either way.
						if (info.getCommlist() != null) {
							adapter.setList(info.getCommlist());
						}
						adapter.notifyDataSetChanged();
						col = info.getCol();
						collectTv.setText(col == 1 ? "已收藏" : "收藏");
					} else {
						Toast.makeText(DreamInfoActivity.this, object.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Failures are only logged; the list and label keep their previous state and
				// nothing retries.
				LogUtil.i("getDreamInfo onError=" + ex);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * 发表评论，成功后重新加载评论
	 */
	private void sendComment(String content) {
		RequestParams params = new RequestParams(Constants.BASE_URL + Constants.URL_DREAM_COMMENT);
		params.addBodyParameter("dream_id", dream.getDream_id());
		params.addBodyParameter("user_id", SharedPreUtils.getUserId(this));
		params.addBodyParameter("comm_content", content);
		params.addBodyParameter("father_id", "0");
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtil.i("sendComment onSuccess=" + result);
				// The whole reply is parsed as a BaseBean, and its message is shown whatever the
				// status.
				BaseBean base = new Gson().fromJson(result, BaseBean.class);
				Toast.makeText(DreamInfoActivity.this, base.getMessage(), Toast.LENGTH_SHORT).show();
				if (base.getStatus() == 1) {
					// On status 1 the input is cleared and getDreamInfo reloads the full comment
					// list, instead of adding the new comment locally.
					commentEv.getText().clear();
					getDreamInfo();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.i("sendComment onError=" + ex);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * 收藏或取消收藏，按当前收藏状态
	 */
	private void collect() {
		// The endpoint is chosen from col at tap time: 1 calls the drop URL, and any other value
		// calls the collect URL.
		RequestParams params = new RequestParams(Constants.BASE_URL
				+ (col == 1 ? Constants.URL_DREAM_INFO_COLLECT_DROP : Constants.URL_DREAM_INFO_COLLECT));
		params.addBodyParameter("dream_id", dream.getDream_id());
		params.addBodyParameter("user_id", SharedPreUtils.getUserId(this));
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtil.i("collect onSuccess=" + result);
				BaseBean base = new Gson().fromJson(result, BaseBean.class);
				Toast.makeText(DreamInfoActivity.this, base.getMessage(), Toast.LENGTH_SHORT).show();
				if (base.getStatus() == 1) {
					// col changes only after the server confirms, so a failed request leaves both
					// the state and the label as they were.
					col = col == 1 ? 0 : 1;
					collectTv.setText(col == 1 ? "已收藏" : "收藏");
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.i("collect onError=" + ex);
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
