/*
 * Shows one chat room's details, fetched by the room id passed in the intent, and lets the user
 * disband or leave that room. onCreate builds the avatar image options and calls initView, which
 * wires the title bar and starts getRoomInfo. That request fills the text views, stores creatorId,
 * loads the avatar twice (once into the round view, once as a drawable that is blurred into the
 * header background) and adds one label chip per tag. The right title button opens
 * showDeleteDialog, which compares the logged-in user id with creatorId to call deleRoom or
 * deleRecord. Both post chatId, and on success they broadcast ACTION_CHATROOM_DELETE with the room
 * id and close the screen.
 */
package com.galdator.noahdream.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galdator.noahdream.R;
import com.galdator.noahdream.bean.BaseBean;
import com.galdator.noahdream.bean.LabelBean;
import com.galdator.noahdream.db.XDBHelper;
import com.galdator.noahdream.utils.CommonUtils;
import com.galdator.noahdream.utils.Constants;
import com.galdator.noahdream.utils.ImageUtil;
import com.galdator.noahdream.utils.SharedPreUtils;
import com.galdator.noahdream.utils.TimeUtils;
import com.galdator.noahdream.view.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 聊天室信息展示
 */
public class RoomInfoActivity extends Activity implements View.OnClickListener {

	/**
	 * Shared by the avatar bind and the drawable load: a 50dp square, scaled to fit inside, with
	 * loading and failure placeholders.
	 */
	private ImageOptions imageOptions;
	private TextView roomNameTv, roomOwnerTv, chatroomIdTv, roomTimeTv, desTv ;
	private LinearLayout labelLayout;
	private CircleImageView avatarImg;
	private RelativeLayout blurImglayout;
	/**
	 * User id of the room's creator, taken from the loaded room info; null until getRoomInfo
	 * succeeds, and compared with the logged-in user id to choose between disbanding and leaving.
	 */
	private String creatorId;
	/**
	 * Room id from the intent extra "chat_id"; sent with all three requests and put into the
	 * delete broadcast.
	 */
	private String chatId;
	private TextView rightTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android only accepts window features before content is set, so this call comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_room_info);
		imageOptions=new ImageOptions.Builder()
		.setSize(DensityUtil.dip2px(50), DensityUtil.dip2px(50))
		.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
		.setLoadingDrawableId(R.drawable.icn_loading)
		.setFailureDrawableId(R.drawable.big_avatar).build();// 加载中或错误图片的ImageView
		// Runs after setContentView, because initView looks up the views in that layout.
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_activity_back:
		case R.id.head_activity_title:
			finish();
			break;
		case R.id.head_activity_right:
			showDeleteDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView(){
		ImageView backImg=(ImageView) findViewById(R.id.head_activity_back);
		TextView backTextv=(TextView) findViewById(R.id.head_activity_title);
		rightTv=(TextView) findViewById(R.id.head_activity_right);
		blurImglayout=(RelativeLayout) findViewById(R.id.activity_roominfo_blur_img);
		avatarImg=(CircleImageView) findViewById(R.id.activity_roominfo_avatar_img);
		labelLayout=(LinearLayout) findViewById(R.id.activity_roominfo_label_layout);
		roomNameTv=(TextView) findViewById(R.id.activity_roominfo_name);
		roomOwnerTv=(TextView) findViewById(R.id.activity_roominfo_chatroom_owner);
		chatroomIdTv=(TextView) findViewById(R.id.activity_roominfo_chatroom_id);
		roomTimeTv=(TextView) findViewById(R.id.activity_roominfo_chatroom_time);
		desTv=(TextView) findViewById(R.id.activity_roominfo_describe);
		backImg.setOnClickListener(this);
		backTextv.setOnClickListener(this);
		rightTv.setOnClickListener(this);
		// The right button is cleared of text and shows only the remove icon as its background.
		backTextv.setText("聊天室");
		rightTv.setText("");
		rightTv.setBackgroundResource(R.drawable.ease_mm_title_remove);
		rightTv.setVisibility(View.VISIBLE);
		// Integer math gives 255*22/100 = 56, about 22% opacity for the label strip background.
		labelLayout.getBackground().setAlpha(255*22/100);
		chatId=getIntent().getStringExtra("chat_id");
		// Started only after chatId is read, since the request sends it.
		getRoomInfo();//获取聊天室信息
	}

	/**
	 * 显示刪除
	 */
	private void showDeleteDialog(){
		AlertDialog.Builder deledBuilder=new AlertDialog.Builder(this);
		// Both the message and the action taken on confirm depend on whether the logged-in user
		// created the room. Until the info has loaded the creator is unknown, so only leaving is
		// offered.
		if(SharedPreUtils.getUserId(this).equals(creatorId)){//如果与聊天室创建人相同
			deledBuilder.setMessage("是否确定解散聊天室？");
		}else{
			deledBuilder.setMessage("是否确定退出聊天室？");
		}
		// Confirm is placed on the negative slot and cancel on the positive slot, so the room
		// action runs from the negative button.
		deledBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener() {// 确定选项
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// creatorId is read again at click time, so the choice reflects whatever room info
				// has loaded by then.
				if(SharedPreUtils.getUserId(RoomInfoActivity.this).equals(creatorId)){//如果是创建人,解散聊天室
					deleRoom();
				}else{//不是聊天室创建人,退出聊天室
					deleRecord();
				}
			}
		});
		deledBuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() {// 取消选项
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		deledBuilder.create();
		deledBuilder.show();
	}

	/**
	 * 获取聊天室信息
	 */
	private void getRoomInfo(){
		// The progress dialog is dismissed in onCancelled, in onError and at the end of onSuccess;
		// onFinished leaves it alone.
		final ProgressDialog dialog = CommonUtils.showProgressDialog(this, "");
		RequestParams params = new RequestParams(Constants.BASE_URL	+Constants.URL_CHATROOM_MODIFY);
		params.addBodyParameter("chat_id",chatId);
		LogUtil.i("chat_id="+chatId);
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				LogUtil.i("getRoomInfo  onCancelled="+cex);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.i("getRoomInfo  onError="+ex);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				LogUtil.i("getRoomInfo  onSuccess="+result);
				JSONObject object;
				try {
					object = new JSONObject(result);
					// When status is not 1, the views keep their layout defaults and no toast is
					// shown, but the dialog is still dismissed below.
					if(object.getInt("status")==1){//获取数据成功
						// Only the first element of the data array is used.
						JSONObject room=object.getJSONArray("data").getJSONObject(0);

						//赋值控件
						roomNameTv.setText(room.getString("chat_name"));
						roomOwnerTv.setText(room.getString("user_nickname"));
						roomTimeTv.setText(TimeUtils.timed(room.getString("chat_time")));//转换时间格式
						chatroomIdTv.setText(room.getString("chatroom_id"));
						desTv.setText(room.getString("chat_autograph"));
						// Stored here for showDeleteDialog and its confirm handler to compare
						// against.
						creatorId=room.getString("user_id");
						// The avatar field holds a path that is appended to BASE_URL. The same URL
						// is loaded again below as a drawable, so it can be blurred for the
						// background.
						x.image().bind(avatarImg, Constants.BASE_URL+room.getString("user_avatar"), imageOptions);

						//获取图片的drawble格式
						x.image().loadDrawable(Constants.BASE_URL+room.getString("user_avatar"), imageOptions, new Callback.CommonCallback<Drawable>() {

							@Override
							public void onCancelled(
									Callback.CancelledException cex) {

							}

							@Override
							public void onError(Throwable ex, boolean isOnCallback) {

							}

							@Override
							public void onFinished() {

							}

							// setBackground needs API 16, and this annotation suppresses the lint
							// warning for that call.
							@SuppressLint("NewApi")
							@Override
							public void onSuccess(Drawable drawable) {
								// 模糊头像作为背景
								BitmapDrawable bitdrawable=(BitmapDrawable)drawable;
								Bitmap bit=bitdrawable.getBitmap();
								Bitmap blurBitmap=ImageUtil.blurBitmap(bit, RoomInfoActivity.this);
								blurImglayout.setBackground(new BitmapDrawable(blurBitmap));
							}
						});

						//动态创建label
						JSONArray labels=room.getJSONArray("chat_tag");
						// Each tag id is looked up in the local database to get its display name.
						// getRoomInfo runs once from initView, so the chips are added once.
						for (int i = 0; i < labels.length(); i++) {
							LabelBean bean=XDBHelper.getLabelBeanById(labels.getString(i));
							LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
							// Margins are in pixels: 10 on the left and 30 on the right, which
							// spaces the chips in a row.
							params.setMargins(10, 0, 30, 0);
							TextView labelTv=new TextView(RoomInfoActivity.this);
							labelTv.setText(bean.getTag_name());
							labelTv.setTextSize(11);
							labelTv.setTextColor(getResources().getColor(R.color.white));
							labelTv.setBackgroundResource(R.drawable.corner_small_blue);
							labelTv.setLayoutParams(params);
							labelLayout.addView(labelTv);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(RoomInfoActivity.this, "获取聊天室信息失败", Toast.LENGTH_SHORT).show();
				}

				// Reached after both a parsed response and a JSON failure, so the dialog closes in
				// both cases.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * 解散聊天室
	 */
	private void deleRoom(){
		// Disbanding sends only the room id, while leaving in deleRecord also sends the user id.
		final ProgressDialog dialog = CommonUtils.showProgressDialog(this, "解散聊天室...");
		RequestParams params = new RequestParams(Constants.BASE_URL	+Constants.URL_CHATROOM_DELETE);
		params.addBodyParameter("chat_id",chatId);
		LogUtil.i("chatid=++++++++"+chatId);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				LogUtil.i("deleRoom  onCancelled="+cex);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.i("deleRoom  onError="+ex);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				LogUtil.i("deleRoom  onSuccess="+result);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				Gson gson=new Gson();
				BaseBean base=gson.fromJson(result, BaseBean.class);
				// Status 1 means success; any other value shows the server's message and keeps the
				// screen open.
				if(base.getStatus()==1){//解散成功
					Intent intent=new Intent();
					intent.setAction(Constants.ACTION_CHATROOM_DELETE);
					intent.putExtra("chat_id", chatId);
					// Carries the room id so receivers can tell which room was removed; the screen
					// then finishes.
					sendBroadcast(intent);
					finish();
				}else{//解散失败
					Toast.makeText(RoomInfoActivity.this, base.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 删除当前用户的聊天室记录
	 */
	private void deleRecord(){
		final ProgressDialog dialog = CommonUtils.showProgressDialog(this, "退出聊天室...");
		RequestParams params = new RequestParams(Constants.BASE_URL	+Constants.URL_CHATROOM_RECORD_DELE);
		params.addBodyParameter("chat_id",chatId);
		// Identifies which member's record of the room is removed.
		params.addBodyParameter("user_id",SharedPreUtils.getUserId(this));
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				LogUtil.i("deleRecord  onCancelled="+cex);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.i("deleRecord  onError="+ex);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				LogUtil.i("deleRecord  onSuccess="+result);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				BaseBean base=new Gson().fromJson(result, BaseBean.class);
				// Failure shows the server's message and returns before the broadcast, so the
				// screen stays open.
				if(base.getStatus()!=1){//退出失败
					Toast.makeText(RoomInfoActivity.this, base.getMessage(), Toast.LENGTH_SHORT).show();
					return;
				}
				// On success the same delete broadcast used for disbanding is sent.
				Intent intent=new Intent();
				intent.setAction(Constants.ACTION_CHATROOM_DELETE);
				intent.putExtra("chat_id", chatId);
				sendBroadcast(intent);
				finish();
			}
		});
	}
}
