/*
 * Shows LetterBean requests in one of two modes chosen by isMine. In the first mode the list holds
 * requests the user sent, with the receiver's name and a status line. In the second it holds
 * requests the user received, with the sender's name, the message and, while a request is pending,
 * accept and refuse buttons. Tapping a button calls updateLetterStatus, which posts the decision.
 * When the server answers with status 1, the item's handlestatus is changed in place and
 * notifyDataSetChanged redraws the row with a result label instead of the buttons.
 */
package com.galdator.noahdream.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galdator.noahdream.R;
import com.galdator.noahdream.bean.BaseBean;
import com.galdator.noahdream.bean.LetterBean;
import com.galdator.noahdream.utils.CommonUtils;
import com.galdator.noahdream.utils.Constants;
import com.galdator.noahdream.utils.SharedPreUtils;
import com.galdator.noahdream.utils.TimeUtils;
import com.galdator.noahdream.view.CircleImageView;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class LetterListAdapter extends BaseAdapter {
	private List<LetterBean> list;
	private Context context;
	private LayoutInflater inflater;
	private ImageOptions imageOptions;
	/**
	 * Selects the layout and fields in getView. setMine does not refresh the list itself, so rows
	 * already on screen keep their old layout until the adapter is redrawn.
	 */
	private boolean isMine;

	public LetterListAdapter(List<LetterBean> list, Context context, boolean isMine) {
		this.list = list;
		this.context = context;
		this.isMine = isMine;
		this.inflater = LayoutInflater.from(context);
		imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
				.setLoadingDrawableId(R.drawable.big_avatar).setFailureDrawableId(R.drawable.big_avatar)
				.build();
	}

	public List<LetterBean> getList() {
		return list;
	}

	public void setList(List<LetterBean> list) {
		this.list = list;
	}

	public boolean isMine() {
		return isMine;
	}

	public void setMine(boolean isMine) {
		this.isMine = isMine;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		CircleImageView avatar;
		TextView name;
		TextView time;
		TextView address;
		TextView result;
		// These four views exist only in the received-request layout; they stay null in the sent
		// mode, where they are never touched.
		LinearLayout otherLayout = null;
		TextView apply = null;
		TextView refused = null;
		TextView contentTv = null;

		// The row is inflated on every call and convertView is ignored, so a row built from the
		// other mode's layout is never reused.
		if (isMine) {
			view = inflater.inflate(R.layout.item_apply_mine, null);
			avatar = (CircleImageView) view.findViewById(R.id.item_apply_mine_avatar);
			name = (TextView) view.findViewById(R.id.item_apply_mine_name);
			time = (TextView) view.findViewById(R.id.item_apply_mine_time);
			address = (TextView) view.findViewById(R.id.item_apply_mine_address);
			result = (TextView) view.findViewById(R.id.item_apply_mine_state);
		} else {
			view = inflater.inflate(R.layout.item_apply_other, null);
			avatar = (CircleImageView) view.findViewById(R.id.item_apply_other_avatar);
			name = (TextView) view.findViewById(R.id.item_apply_other_name);
			time = (TextView) view.findViewById(R.id.item_apply_other_time);
			address = (TextView) view.findViewById(R.id.item_apply_other_address);
			result = (TextView) view.findViewById(R.id.item_apply_other_state);
			otherLayout = (LinearLayout) view.findViewById(R.id.item_apply_other_apply_layout);
			apply = (TextView) view.findViewById(R.id.item_apply_other_apply);
			refused = (TextView) view.findViewById(R.id.item_apply_other_refuse);
			contentTv = (TextView) view.findViewById(R.id.item_apply_other_msg);
		}

		final LetterBean letter = list.get(position);
		if (letter != null) {

			time.setText(TimeUtils.timeS(letter.getLetter_time()));
			address.setText("所在地区  " + letter.getAddress());
		}
		final int status = letter.getHandlestatus();

		//我发出的请求
		if (isMine) {
			x.image()
					.bind(avatar, Constants.BASE_URL + letter.getRuser_avatar(),
							imageOptions);
			name.setText(letter.getRuser_name());
			String strResult = null;
			// Handlestatus 1 and 2 are the decisions that updateLetterStatus sends. Any other
			// value, including the pending 3 checked below, shows the waiting text.
			if (status == 1) {
				strResult = "同意了你的请求";
			} else if (status == 2) {
				strResult = "拒绝了你的请求";
			} else {
				strResult = "等待验证";
			}
			result.setText(strResult);
		} else {
			//别人发给我的请求
			x.image()
					.bind(avatar, Constants.BASE_URL + letter.getUser_avatar(),
							imageOptions);
			name.setText(letter.getSuser_name());
			contentTv.setText(letter.getLetter_content());
			//显示"同意"还是"拒绝"按钮
			if (status == 3) {
				otherLayout.setVisibility(View.VISIBLE);
				result.setVisibility(View.GONE);
				apply.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						updateLetterStatus(position, 1, letter.getSend_id(),letter.getLetter_id());
					}
				});
				refused.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						updateLetterStatus(position, 2, letter.getSend_id(),letter.getLetter_id());
					}
				});
			} else {
				otherLayout.setVisibility(View.GONE);
				result.setVisibility(View.VISIBLE);
				// Any settled status other than 1 is labelled as refused.
				result.setText(status == 1 ? "已接受" : "已拒绝");
			}
		}

		return view;
	}

	/**
	 * Posts the receiver's decision on one letter. send_id and letter_id identify the letter,
	 * rece_id is the signed-in user's id from SharedPreUtils, and handlestatus is 1 to accept or 2
	 * to refuse. A progress dialog stays up for the request and is dismissed in onCancelled,
	 * onError and onSuccess.
	 */
	private void updateLetterStatus(final int position, final int status, String sendId, String letterId) {
		final ProgressDialog dialog = CommonUtils.showProgressDialog(context, "");

		RequestParams params = new RequestParams(
				Constants.BASE_URL + Constants.URL_LETTER_UPDATE_STATUS);
		params.addBodyParameter("send_id", sendId);
		params.addBodyParameter("rece_id", SharedPreUtils.getUserId(context));
		params.addBodyParameter("handlestatus", String.valueOf(status));
		params.addBodyParameter("letter_id", letterId);

		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				LogUtil.i("updateLetterStatus onCancelled=" + cex);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.i("updateLetterStatus onError=" + ex);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onFinished() {
				
			}

			@Override
			public void onSuccess(String result) {
				LogUtil.i("updateLetterStatus onSuccess=" + result);
				Gson gson = new Gson();
				BaseBean base = gson.fromJson(result, BaseBean.class);
				// Only a server status of 1 updates the local item. For example, refusing row 2
				// sets its handlestatus to 2, and the redraw then shows the refused label instead
				// of the buttons. On any other status the row keeps its buttons.
				if (base.getStatus() == 1) {
					list.get(position).setHandlestatus(status);
					notifyDataSetChanged();
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}

}
