/*
 * Renders dream posts as list rows and handles their like and private-message taps. getView builds
 * each row from the list item plus its stored copy from XDBHelper, which supplies the like count
 * and icon. A like tap calls clickZan, which posts to the server and, on status 1, marks matching
 * items and the stored copy as liked and raises the shown count. A message tap calls getIsApply,
 * whose reply status shows a message, opens ChatActivity or calls showDialog; that dialog's send
 * button calls sendApply, and the shared dialog field lets sendApply's callbacks close it.
 */
package com.galdator.noahdream.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.easeui.EaseConstant;
import com.galdator.noahdream.R;
import com.galdator.noahdream.activity.ChatActivity;
import com.galdator.noahdream.activity.DreamInfoActivity;
import com.galdator.noahdream.activity.ImageInfoActivity;
import com.galdator.noahdream.activity.LoginActivity;
import com.galdator.noahdream.activity.PersonalPageActivity;
import com.galdator.noahdream.bean.BaseBean;
import com.galdator.noahdream.bean.DreamBean;
import com.galdator.noahdream.db.XDBHelper;
import com.galdator.noahdream.utils.CommonUtils;
import com.galdator.noahdream.utils.Constants;
import com.galdator.noahdream.utils.SharedPreUtils;
import com.galdator.noahdream.utils.TimeUtils;
import com.galdator.noahdream.view.CircleImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class DreamCircleListAdapter extends BaseAdapter {
	private Context context;
	private List<DreamBean> list;

	/**
	 * Row width in pixels from which image sizes are derived: width / 5 per thumbnail and width /
	 * 8 for the more icon, so 1080 gives 216 and 135.
	 */
	private int width;

	/**
	 * When true, avatar taps open PersonalPageActivity; when false, the row background is set to
	 * R.color.trans instead.
	 */
	private boolean isDreamCircle;
	private boolean isShowLetter;// 是否展示私信

	private ImageOptions imageOptions;
	/**
	 * Holds the latest dialog from showDialog so sendApply's callbacks can dismiss it; each
	 * showDialog call replaces it.
	 */
	private Dialog dialog;

	public DreamCircleListAdapter(Context context, List<DreamBean> list,
			int width, boolean isShowLetter, boolean isDreamCircle) {
		this.context = context;
		this.list = list;
		this.width = width;
		this.isShowLetter = isShowLetter;
		this.isDreamCircle = isDreamCircle;

		imageOptions = new ImageOptions.Builder()
				.setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
				.setRadius(DensityUtil.dip2px(5))
				// ImageView圆角半径
				.setCrop(true)
				// 如果ImageView的大小不是定义为wrap_content, 不要crop.
				.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
				.setLoadingDrawableId(R.drawable.big_avatar)
				.setFailureDrawableId(R.drawable.big_avatar)
				// 加载失败后显示的图片
				.build();
	}

	public List<DreamBean> getList() {
		return list;
	}

	public void setList(List<DreamBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_listview_talk_dream, null);
		CircleImageView avatarImgv = (CircleImageView) view
				.findViewById(R.id.item_dreamtalk_list_avatar);// 头像

		TextView nameTv = (TextView) view
				.findViewById(R.id.item_dreamtalk_list_name);// 名字
		TextView hotTv = (TextView) view.findViewById(R.id.item_dreamtalk_hot_tv);
		ImageView hotIv = (ImageView) view.findViewById(R.id.item_dreamtalk_hot_iv);

		TextView contentTv = (TextView) view
				.findViewById(R.id.item_dreamtalk_list_content);// 说的话

		LinearLayout picLayout = (LinearLayout) view
				.findViewById(R.id.item_dreamtalk_pic_layout);// 图片

		TextView tiemTv = (TextView) view
				.findViewById(R.id.item_dreamtalk_list_time);// 时间

		ImageView letterIv = (ImageView) view
				.findViewById(R.id.item_dreamtalk_list_letter);// 私信

		final ImageView zanIv = (ImageView) view
				.findViewById(R.id.item_dreamtalk_list_zan);// 赞

		final TextView zanNumTv = (TextView) view
				.findViewById(R.id.item_dreamtalk_list_zan_num);// 赞的数量

		if (isShowLetter) {
			letterIv.setVisibility(View.VISIBLE);
		} else {
			letterIv.setVisibility(View.GONE);
		}
		// The hot label starts hidden and is turned on only by the check below.
		hotTv.setVisibility(View.GONE);

		final DreamBean dreamTalk = list.get(position);
		// Stored copy of this dream, which may be null; only it drives the like count and like
		// icon shown.
		DreamBean dream = XDBHelper.getDreamBeanById(dreamTalk.getDream_id());
		if (dreamTalk != null) {
			// The hot marker appears only on a hot item whose predecessor is not hot, marking
			// where a hot run starts; row 0 never gets it, so [normal, hot, hot] marks row 1 only.
			if (position > 0){
				DreamBean preBean = list.get(position-1);
				if (preBean.isHot() == false){
					if (dreamTalk.isHot()){
						hotIv.setVisibility(View.VISIBLE);
						hotTv.setVisibility(View.VISIBLE);
					}
				}
			}
			
			nameTv.setText(dreamTalk.getUser_nickname());

			// getDream_describe must not be null, since isEmpty is called on it directly.
			if (!dreamTalk.getDream_describe().isEmpty()) {
				contentTv.setVisibility(View.VISIBLE);
			} else {
				contentTv.setVisibility(View.GONE);
			}
			contentTv.setText(dreamTalk.getDream_describe());
			contentTv.setSelected(true);
			// Without a stored copy the count keeps the layout's text, and the icon below is set
			// only for dream_like 2 or 1.
			if (dream != null) {
				zanNumTv.setText(dream.getLiketotal() + "");
			}

			x.image().bind(avatarImgv,
					Constants.BASE_URL + dreamTalk.getUser_avatar(),
					imageOptions);
			tiemTv.setText(TimeUtils.timestampToStringChatActivity(dreamTalk
					.getDream_time()));

			/**
			 * 判断是否已经 点赞过
			 */
			if (dream != null && dream.getDream_like() == 2) {// 没有点赞过
				zanIv.setImageResource(R.drawable.zan_gray);
			} else if (dream != null && dream.getDream_like() == 1) {// 已经点赞过
				zanIv.setImageResource(R.drawable.zan_active);
			}
			final String picUrls = dreamTalk.getDream_imgages();
			// dream_imgages is a ';'-separated list of paths under BASE_URL; null, empty or "0"
			// means no pictures.
			if (picUrls != null && !"".equals(picUrls) && !"0".equals(picUrls)) {

				String[] urls = picUrls.split(";");

				// One params object is shared by every thumbnail, so the 50 px right margin set
				// below applies to each of them.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 5, width / 5);

				// Indices 0 to 2 get thumbnails; at index 3 one more icon is added and the loop
				// breaks. "a;b;c;d;e" gives three thumbnails and the icon, while "a;b" gives two
				// thumbnails and no icon.
				for (int i = 0; i < urls.length; i++) {
					// current is the picture's index in the full list, sent with all urls so
					// ImageInfoActivity can open at the tapped picture.
					final int current = i;
					if (i <= 2) {

						ImageOptions imageOptions = new ImageOptions.Builder()
								.setSize(DensityUtil.dip2px(120),
										DensityUtil.dip2px(120))
								.setRadius(DensityUtil.dip2px(5))
								// ImageView圆角半径
								.setCrop(true)
								// 如果ImageView的大小不是定义为wrap_content,
								// 不要crop.
								.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
								.setLoadingDrawableId(R.drawable.img_bg)
								.setFailureDrawableId(R.drawable.image_fialed)
								// 加载失败后显示的图片
								.build();
						ImageView img = new ImageView(context);
						x.image().bind(img, Constants.BASE_URL + urls[i],
								imageOptions, null);

						img.setLayoutParams(params);

						params.setMargins(0, 0, 50, 0);

						picLayout.addView(img);

						img.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Intent intentBig = new Intent(context,
										ImageInfoActivity.class);
								intentBig.putExtra("urls", picUrls);
								intentBig.putExtra("current", current);
								context.startActivity(intentBig);

							}
						});

					} else if (i > 2) {
						LinearLayout.LayoutParams moreParams = new LinearLayout.LayoutParams(width / 8,
								width / 8);
						ImageView moreImg = new ImageView(context);
						moreParams.gravity = Gravity.CENTER_VERTICAL;
						moreParams.leftMargin = 10;
						moreImg.setImageResource(R.drawable.img_more);
						moreImg.setLayoutParams(moreParams);
						moreImg.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Intent intent = new Intent(context,
										DreamInfoActivity.class);
								// The more icon opens DreamInfoActivity with the whole bean rather
								// than the picture viewer.
								intent.putExtra("dream",dreamTalk);
								context.startActivity(intent);

							}
						});
						picLayout.addView(moreImg);
						break;
					}

				}
			}
		}

		/**
		 * 点击头像 进入他人详情展示
		 */
		if (isDreamCircle) {
			avatarImgv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							PersonalPageActivity.class);
					intent.putExtra("userId", dreamTalk.getUser_id());
					intent.putExtra("userName", dreamTalk.getUser_nickname());
					intent.putExtra("userAvatar", dreamTalk.getUser_avatar());
					context.startActivity(intent);
				}
			});
		}

		/**
		 * 不是梦圈页面展示的话 去掉列表的背景色
		 */
		if (!isDreamCircle) {
			view.setBackgroundColor(context.getResources().getColor(R.color.trans));
		}

		/**
		 * 点赞
		 */
		zanIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 先判断是否 已经登录
				if (SharedPreUtils.getIsLogin(context)) {
					// The tap reads the list item's own dream_like, not the stored copy; clickZan
					// sets it to 1 on success, so a second tap shows the already-liked message.
					// Other values do nothing.
					if (dreamTalk.getDream_like() == 2) {// 还没有点赞

						clickZan(dreamTalk.getDream_id(), zanIv, zanNumTv);

					} else if (dreamTalk.getDream_like() == 1) {// 已经点赞过了
						Toast.makeText(context, "已经赞过了", Toast.LENGTH_SHORT).show();
					}

				} else {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				}
			}
		});

		/**
		 * 发私信
		 */
		letterIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SharedPreUtils.getIsLogin(context)) {
					// Messaging oneself is refused by comparing the stored user id with the
					// author's id.
					if (!SharedPreUtils.getUserId(context).equals(
							dreamTalk.getUser_id())) {
						getIsApply(dreamTalk);

					} else {
						Toast.makeText(context, "不能和自己私聊", Toast.LENGTH_SHORT).show();
					}
				} else {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				}
			}
		});

		return view;
	}

	/**
	 * 
	 * @param dream_id
	 *            微梦 id
	 * @param view
	 *            赞图标
	 * @param numTv
	 *            点赞数量
	 */
	private void clickZan(final String dream_id, final ImageView view, final TextView numTv) {
		// Sends dream_id and the current user_id; errors and cancellation are only logged, so the
		// icon and count stay as they were.
		RequestParams params = new RequestParams(Constants.BASE_URL
				+ Constants.URL_DREAM_ZAN);
		params.addBodyParameter("dream_id", dream_id);
		params.addBodyParameter("user_id", SharedPreUtils.getUserId(context));
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException cex) {
				Log.i("Rowan", "clickZan onCancelled=" + cex);

			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				Log.i("Rowan", "clickZan onError=" + throwable);

			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				Log.i("Rowan", "clickZan onSuccess=" + result);
				Gson gson = new Gson();
				BaseBean bean = gson.fromJson(result, BaseBean.class);
				// Status 1 means the like was recorded. The database copy's liketotal, or the list
				// item's where no copy is stored, must parse as an int. It is stored back as a
				// string one higher, for example "7" becomes "8", before the row views are updated.
				if (bean.getStatus() == 1) {
					DreamBean dream = XDBHelper.getDreamBeanById(dream_id);
					for (DreamBean item : list) {// 点击时读列表项的点赞状态；热门列表的梦想没有存库
						// Every list item with this id is marked liked, and the first one stands
						// in for the stored copy when none exists.
						if (item.getDream_id().equals(dream_id)) {
							item.setDream_like(1);
							if (dream == null) dream = item;
						}
					}
					int likeNum = Integer.parseInt(dream.getLiketotal());

					dream.setDream_like(1);
					dream.setLiketotal(likeNum + 1 + "");
					XDBHelper.saveOrUpdateDream(dream);

					// Only the tapped row's views change here; other rows show the new count when
					// getView next runs for them.
					numTv.setText(likeNum + 1 + "");

					view.setImageResource(R.drawable.zan_active);
				}

			}
		});

	}

	/**
	 * 展示发私信的 dialog
	 */

	private void showDialog(final DreamBean dreamTalk) {
		// A new dialog is built on each call and kept in the field so sendApply can close it.
		dialog = new Dialog(context, R.style.dialog);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_add_user, null);
		dialog.setContentView(view);
		TextView nameTv = (TextView) view.findViewById(R.id.dialog_adduser_name);
		final EditText contentEv = (EditText) view
				.findViewById(R.id.dialog_adduser_content);
		CircleImageView avatarIv = (CircleImageView) view
				.findViewById(R.id.dialog_adduser_avatar);
		ImageView canceIv = (ImageView) view
				.findViewById(R.id.dialog_adduser_cancel);
		TextView sendTv = (TextView) view.findViewById(R.id.dialog_adduser_send);

		x.image().bind(avatarIv,
				Constants.BASE_URL + dreamTalk.getUser_avatar(), imageOptions);

		nameTv.setText("申请与用户“" + dreamTalk.getUser_nickname() + "”私聊");

		canceIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		sendTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty text is refused with a prompt; otherwise the text goes to sendApply with
				// the author's id.
				if (contentEv.getText().toString() == null
						|| contentEv.getText().toString().equals("")) {
					Toast.makeText(context, "请输入您想说的话", Toast.LENGTH_SHORT).show();
				} else {
					sendApply(dreamTalk.getUser_id(), contentEv.getText()
							.toString());
				}
			}
		});
		// Outside taps don't close it; only the cancel icon or an error or success reply in
		// sendApply does.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

	/**
	 * 
	 * @param receid
	 *            接收者的id
	 * @param content
	 *            申请的内容
	 */
	private void sendApply(String receid, String content) {
		// The progress dialog is shown before posting and dismissed with the apply dialog in
		// onError and onSuccess.
		final ProgressDialog prodia = CommonUtils.showProgressDialog(context, "");
		RequestParams params = new RequestParams(Constants.BASE_URL
				+ Constants.URL_LETTER_ADD);
		params.addBodyParameter("send_id", SharedPreUtils.getUserId(context));
		params.addBodyParameter("rece_id", receid);
		params.addBodyParameter("letter_content", content);
		// Besides sender, receiver and text, the sender's stored address is sent.
		params.addBodyParameter("address", SharedPreUtils.getUserAddress(context));
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException cex) {
				Log.i("Rowan", "sendApply onCancelled=" + cex);

			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				Log.i("Rowan", "sendApply onError=" + throwable);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (prodia != null && prodia.isShowing()) {
					prodia.dismiss();
				}

			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				Log.i("Rowan", "sendApply onSuccess=" + result);
				Gson gson = new Gson();
				BaseBean bean = gson.fromJson(result, BaseBean.class);
				// The server's message is shown for any reply status, then both dialogs close.
				Toast.makeText(context, bean.getMessage(), Toast.LENGTH_SHORT).show();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (prodia != null && prodia.isShowing()) {
					prodia.dismiss();
				}

			}
		});

	}

	/**
	 * 判断是否申请过私聊
	 * 
	 * @param bean
	 */
	private void getIsApply(final DreamBean bean) {
		// Asks the server whether sender and receiver may already chat; a network error falls back
		// to the apply dialog.
		RequestParams params = new RequestParams(Constants.BASE_URL
				+ Constants.URL_LETTER_ISCHAT);
		params.addBodyParameter("send_id", SharedPreUtils.getUserId(context));
		params.addBodyParameter("rece_id", bean.getUser_id());
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				Log.i("Rowan", "getIsApply onError=" + throwable);
				showDialog(bean);

			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				Log.i("Rowan", "getIsApply onSuccess=" + result);
				/**
				 * status= 0 提示返回的信息 status= 1 进入私聊 status= 2 弹出申请私聊的 dialog
				 */
				try {
					JSONObject object = new JSONObject(result);
					int status = object.getInt("status");
					if (status == 0) {
						Toast.makeText(context, object.getString("message"),
								Toast.LENGTH_SHORT).show();
					} else if (status == 1) {
						Intent join = new Intent(context, ChatActivity.class);
						// Status 1 opens a single-user chat keyed by the author's id.
						join.putExtra("chatType", EaseConstant.CHATTYPE_SINGLE);
						join.putExtra("userId", bean.getUser_id());
						context.startActivity(join);
					} else if (status == 2) {
						showDialog(bean);
					}
				} catch (JSONException e) {
					// A reply that isn't JSON with an int status is only printed; the user sees
					// nothing.
					e.printStackTrace();
				}

			}
		});
	}
}
