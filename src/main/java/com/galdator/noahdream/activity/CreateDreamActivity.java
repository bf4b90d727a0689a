/*
 * Composes a dream from text, gallery pictures and chat room tags, and posts it as one multipart
 * request. Picking a picture goes through the system chooser; onActivityResult resolves the
 * returned URI to a file path, keeps the path in picPaths and adds a thumbnail. Tags come from the
 * labels returned by getAllLabels("2"), each shown as a checkbox whose index in tagBoxes matches
 * the label's index in labels. createDream uses that pairing to collect the checked tag ids. On
 * success the screen returns RESULT_OK and closes.
 */
package com.galdator.noahdream.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galdator.noahdream.R;
import com.galdator.noahdream.bean.BaseBean;
import com.galdator.noahdream.bean.LabelBean;
import com.galdator.noahdream.db.XDBHelper;
import com.galdator.noahdream.utils.CommonUtils;
import com.galdator.noahdream.utils.Constants;
import com.galdator.noahdream.utils.SharedPreUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 发布梦想：文字、相册图片、聊天室标签（本地标签表的子标签）。成功后 RESULT_OK。
 */
public class CreateDreamActivity extends Activity implements View.OnClickListener {

	private EditText contentEv;
	private LinearLayout picLayout;
	/**
	 * Absolute file paths in the order they were picked; they become the pic0, pic1, ... file
	 * parts of the request.
	 */
	private List<String> picPaths = new ArrayList<String>();
	private List<LabelBean> labels;
	/**
	 * Index i here always matches labels.get(i), since both are filled by the same loop in
	 * initView.
	 */
	private List<CheckBox> tagBoxes = new ArrayList<CheckBox>();
	private ImageOptions imageOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_create_dream);
		imageOptions = new ImageOptions.Builder()
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
				.setFailureDrawableId(R.drawable.image_fialed).build();
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_activity_back:
			finish();
			break;
		case R.id.activity_createdream_add_pic:// 从相册选择
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.putExtra("return-data", true);
			// Request code 2 is the one onActivityResult checks before reading the picked image.
			startActivityForResult(intent, 2);
			break;
		case R.id.head_activity_right:// 发布
			String content = contentEv.getText().toString();
			// The text is not trimmed, and either text or at least one picture is enough to
			// publish.
			if (content.equals("") && picPaths.size() == 0) {
				Toast.makeText(this, "请输入梦想内容或选择图片", Toast.LENGTH_SHORT).show();
			} else {
				createDream(content);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2 && resultCode == RESULT_OK) {
			Uri selectedImage = data.getData();
			// The URI is queried for its DATA column to get a file path, which both x.image() and
			// the upload's File use; if the provider returns no row, the user is asked to pick
			// again.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
				cursor.close();
				picPaths.add(picturePath);
				// Each thumbnail is 80dp square with an 8dp right gap. With only the "+" button
				// present the new view goes in at index 0; after two pictures it goes in at index
				// 2, keeping "+" last.
				ImageView img = new ImageView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						DensityUtil.dip2px(80), DensityUtil.dip2px(80));
				params.setMargins(0, 0, DensityUtil.dip2px(8), 0);
				img.setLayoutParams(params);
				x.image().bind(img, picturePath, imageOptions);
				// 新图片放在“+”按钮之前
				picLayout.addView(img, picLayout.getChildCount() - 1);
			} else {
				Toast.makeText(this, "本地不存在这张图片，请重新选择", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void initView() {
		ImageView backIv = (ImageView) findViewById(R.id.head_activity_back);
		TextView backTv = (TextView) findViewById(R.id.head_activity_title);
		TextView titleTv = (TextView) findViewById(R.id.head_activity_center_title);
		TextView sendTv = (TextView) findViewById(R.id.head_activity_right);
		backTv.setVisibility(View.GONE);
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText("发布梦想");
		sendTv.setVisibility(View.VISIBLE);
		sendTv.setText("发布");
		backIv.setOnClickListener(this);
		sendTv.setOnClickListener(this);
		contentEv = (EditText) findViewById(R.id.activity_createdream_content);
		picLayout = (LinearLayout) findViewById(R.id.activity_createdream_pic_layout);
		findViewById(R.id.activity_createdream_add_pic).setOnClickListener(this);

		// 聊天室标签：每行三个
		LinearLayout tagLayout = (LinearLayout) findViewById(R.id.activity_createdream_tag_layout);
		// null while the labels are not stored yet: then no tags are shown
		labels = XDBHelper.getAllLabels("2");
		// A new row starts at every third label, so 7 labels give rows of 3, 3 and 1 boxes; the
		// zero-width, weight-1 params share each row's width among its boxes.
		LinearLayout row = null;
		for (int i = 0; labels != null && i < labels.size(); i++) {
			if (i % 3 == 0) {
				row = new LinearLayout(this);
				tagLayout.addView(row);
			}
			CheckBox box = new CheckBox(this);
			box.setText(labels.get(i).getTag_name());
			box.setLayoutParams(new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			row.addView(box);
			tagBoxes.add(box);
		}
	}

	/**
	 * 发布梦想，服务器同时创建梦想的聊天室
	 */
	private void createDream(String content) {
		final ProgressDialog dialog = CommonUtils.showProgressDialog(this, "正在发布，请稍后...");
		RequestParams params = new RequestParams(Constants.BASE_URL + Constants.URL_DREAM_CREATEA);
		// Multipart lets the picture files travel with the text fields in one request.
		params.setMultipart(true);
		params.addBodyParameter("user_id", SharedPreUtils.getUserId(this));
		params.addBodyParameter("dream_describe", content);
		// The position sent is the user address stored in shared preferences.
		params.addBodyParameter("dream_position", SharedPreUtils.getUserAddress(this));
		// Checked tags are joined by ";" in label order: boxes 0 and 2 checked with tag ids "5"
		// and "9" give "5;9", and no checked box sends an empty string.
		String tags = "";
		for (int i = 0; i < tagBoxes.size(); i++) {
			if (tagBoxes.get(i).isChecked()) {
				tags += (tags.equals("") ? "" : ";") + labels.get(i).getTag_id();
			}
		}
		params.addBodyParameter("chat_tag", tags);
		for (int i = 0; i < picPaths.size(); i++) {
			// Every picture is labelled image/png whatever its actual format.
			params.addBodyParameter("pic" + i, new File(picPaths.get(i)), "image/png");
		}
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtil.i("createDream onSuccess=" + result);
				// The dialog is dismissed in each callback itself, since onFinished is left empty.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				BaseBean base = new Gson().fromJson(result, BaseBean.class);
				if (base.getStatus() == 1) {
					Toast.makeText(CreateDreamActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
					// RESULT_OK tells the calling screen that a dream was published.
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(CreateDreamActivity.this, base.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.i("createDream onError=" + ex);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(CreateDreamActivity.this, "发布失败，请重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onFinished() {
			}
		});
	}
}
