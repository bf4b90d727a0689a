/*
 * Lists the users the current user follows, with avatar, name, introduction and an unfollow
 * button. The rows reuse views through a ViewHolder kept in each view's tag. Pressing the button
 * posts an unfollow request for that user. When the reply has status 1, the user is removed from
 * the list and the list is refreshed. Whether the button appears at all is fixed by isShowBtn when
 * the adapter is built.
 */
package com.galdator.noahdream.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galdator.noahdream.R;
import com.galdator.noahdream.bean.BaseBean;
import com.galdator.noahdream.bean.User;
import com.galdator.noahdream.utils.Constants;
import com.galdator.noahdream.utils.SharedPreUtils;
import com.galdator.noahdream.view.CircleImageView;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 我的关注 列表的 适配器
 */
public class FollowListAdapter extends BaseAdapter {

	private Context mContent;
	/**
	 * Held by reference, so the removal in dropFollow also shrinks the list object the caller
	 * passed in or set.
	 */
	private List<User> mList;
	/**
	 * Decides whether every row's unfollow button is visible or gone.
	 */
	private boolean isShowBtn;
	private ImageOptions imageOptions;
	public FollowListAdapter(List<User> mList, Context mContent,
			boolean isShowBtn) {
		super();
		this.mList = mList;
		this.mContent = mContent;
		this.isShowBtn = isShowBtn;
		imageOptions = new ImageOptions.Builder()
		.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
		.setLoadingDrawableId(R.drawable.icn_loading)
		.setFailureDrawableId(R.drawable.big_avatar).build();
	}

	public List<User> getmList() {
		return mList;
	}

	public void setmList(List<User> mList) {
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view without a holder tag is inflated again, the same as when no view is
		// passed in.
		if(convertView == null || convertView.getTag() == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContent)
					.inflate(R.layout.item_listview_mypage_follow, null);
			holder.circleImageView = (CircleImageView) convertView
					.findViewById(R.id.item_follow_avatar);
			holder.nameTv = (TextView) convertView
					.findViewById(R.id.item_follow_name);
			holder.introductionTv = (TextView) convertView
					.findViewById(R.id.item_follow_signtrue);
			holder.followBt = (TextView) convertView.findViewById(R.id.item_follow_button);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
	
		// This is final so the click handler can send this row's user and its id.
		final User followBean = mList.get(position);
		x.image().bind(holder.circleImageView, Constants.BASE_URL+followBean.getUser_avatar(), imageOptions);
		
		holder.nameTv.setText(followBean.getUser_nickname());
		
		// Concatenating with "" turns a null introduction into the text "null", cleared below.
		holder.introductionTv
				.setText(followBean.getUser_introduction() + "");
		if (holder.introductionTv.getText().toString() == null
				|| "null".equals(holder.introductionTv.getText().toString())) {
			holder.introductionTv.setText("");
		}
		//取消关注
		holder.followBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//处理点击取消关注事件
				dropFollow(followBean,followBean.getUser_id());
			}
		});
		// The visibility is set on every bind, so a recycled row always matches isShowBtn.
		if(isShowBtn){
			holder.followBt.setVisibility(View.VISIBLE);
		}else{
			holder.followBt.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		CircleImageView circleImageView;
		TextView nameTv;
		TextView introductionTv;// 描述
		TextView followBt;
	}
	
	
	/**
	 *  取消关注
	 */
	private void dropFollow(final User followBean,String follow_id){
		RequestParams params = new RequestParams(Constants.BASE_URL+Constants.URL_USER_FOLLOW_DROP);
		params.addBodyParameter("fans_id", SharedPreUtils.getUserId(mContent));
		params.addBodyParameter("follow_id", follow_id);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cancelledException) {
				LogUtil.i("getCollections onCancelled=" + cancelledException);

			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				LogUtil.i("getCollections onError=" + throwable);
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				LogUtil.i("getCollections onSuccess=" + result);
				Gson gson = new Gson();
				// The whole reply is parsed as a BaseBean, and only its status and message are
				// read.
				BaseBean bean = gson.fromJson(result, BaseBean.class);
				// Status 1 removes the clicked user's row, wherever it is now, and refreshes the list.
				if(bean.getStatus() == 1){
					mList.remove(followBean);
					notifyDataSetChanged();
				}
				// The server's message is shown for both success and failure statuses.
				Toast.makeText(mContent, bean.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
