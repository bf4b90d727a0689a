/*
 * Lists the user's fans with avatar, name, introduction and a follow button. The button's look
 * comes from the fan's record in the local database rather than from the list item. Pressing it
 * posts a follow request, and on status 1 the fan is marked as mutual, saved to the database and
 * the list is redrawn. The holder field is shared state: getView sets it for the row being bound,
 * and showMutualFollow and showFollow style whichever row it points to.
 */
package com.galdator.noahdream.adapter;

import android.content.Context;
import android.util.Log;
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
import com.galdator.noahdream.bean.Fans;
import com.galdator.noahdream.db.XDBHelper;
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
 * 我的粉丝 列表的 适配器
 */
public class FansListAdapter extends BaseAdapter {

	private Context mContent;
	private List<Fans> mList;
	/**
	 * Chosen by the caller; it decides whether every row's follow button is visible or gone.
	 */
	private boolean isShowBtn;
	private ImageOptions imageOptions;
	public FansListAdapter(List<Fans> mList,Context mContent,boolean isShowBtn){
		super();
		this.mList = mList;
		this.mContent = mContent;
		this.isShowBtn = isShowBtn;
		imageOptions = new ImageOptions.Builder()
		.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
		.setLoadingDrawableId(R.drawable.icn_loading)
		.setFailureDrawableId(R.drawable.big_avatar).build();
	}
	
	public List<Fans> getmList() {
		return mList;
	}
	
	public void setmList(List<Fans> mList){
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

	/**
	 * holder is a field, not a local. showMutualFollow() and showFollow() act on it, so they only
	 * update the right row while getView is binding it.
	 */
	public ViewHolder holder;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null || convertView.getTag() == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContent)
					.inflate(R.layout.item_listview_mypage_fans, null);
			holder.circleImageView = (CircleImageView) convertView
					.findViewById(R.id.item_fans_follow_avatar);
			holder.nameTv = (TextView) convertView
					.findViewById(R.id.item_fans_follow_name);
			holder.introductionTv = (TextView) convertView
					.findViewById(R.id.item_fans_follow_signtrue);
			holder.followBt = (TextView) convertView.findViewById(R.id.item_fans_follow_button);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
	
		final Fans fansBean = mList.get(position);
		// The fan's saved record is read on each bind. It is used with no null check, so every fan
		// shown must already have a record stored through XDBHelper.
		Fans dbBean = XDBHelper.getFansFromId(fansBean.getFans_id());
		x.image().bind(holder.circleImageView, Constants.BASE_URL+fansBean.getUser_avatar(), imageOptions);
		holder.nameTv.setText(fansBean.getUser_nickname());
		// Concatenating with "" turns a null introduction into the text "null", cleared below.
		holder.introductionTv
				.setText(fansBean.getUser_introduction() + "");
		if (holder.introductionTv.getText().toString() == null
				|| "null".equals(holder.introductionTv.getText().toString())) {
			holder.introductionTv.setText("");
		}
		
		// Any isfollow value other than 1 or 2 leaves the button text and colour as the layout or
		// a recycled row left them.
		if(dbBean.getIsfollow() == 1){
			showMutualFollow();
		}else if(dbBean.getIsfollow() == 2){
			showFollow() ;
		}
		
		// The listener is replaced on every bind so a click sends this row's position and fan id,
		// not a recycled row's.
		holder.followBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//处理点击关注事件
				follow(position,fansBean.getFans_id());
			}
		});
		// The visibility is set on every bind, so a recycled row cannot keep a state from another
		// adapter setting.
		if(isShowBtn){
			holder.followBt.setVisibility(View.VISIBLE);
		}else{
			holder.followBt.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Uses the holder field, so it must run inside getView after holder is set for the current
	 * row.
	 */
	private void showMutualFollow(){
		holder.followBt.setText("互相关注");
		holder.followBt.setTextSize(14);
		holder.followBt.setTextColor(mContent.getResources().getColor(android.R.color.holo_green_dark));
	}
	
	
	/**
	 * The text colour is reset too, so a recycled row that showed "互相关注" loses its green.
	 */
	private void showFollow(){
		holder.followBt.setText("关注");
		holder.followBt.setTextSize(16);
		holder.followBt.setTextColor(mContent.getResources().getColor(R.color.blue));
	}

	class ViewHolder {
		CircleImageView circleImageView;
		TextView nameTv;
		TextView introductionTv;// 描述
		TextView followBt;
	}
	
	
	/**
	 *   关注
	 */
	private void follow(final int position,String follow_id){
		RequestParams params = new RequestParams(Constants.BASE_URL+Constants.URL_USER_FOLLOW);
		params.addBodyParameter("fans_id", SharedPreUtils.getUserId(mContent));
		params.addBodyParameter("follow_id", follow_id);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cancelledException) {
				LogUtil.i("follow onCancelled=" + cancelledException);

			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				LogUtil.i("follow onError=" + throwable);
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				Log.e("TAG", "follow onSuccess=" + result);
				Gson gson = new Gson();
				BaseBean bean = gson.fromJson(result, BaseBean.class);
				// On status 1 the fan at the position captured at bind time gets isfollow 1 and is
				// saved. notifyDataSetChanged then rebinds, and getView reads the updated record
				// and shows 互相关注.
				if(bean.getStatus() == 1){
					//更新数据库 flag 和  列表
					Fans fanbean = mList.get(position);
					fanbean.setIsfollow(1);
					XDBHelper.saveOrUpdateFans(fanbean);
					notifyDataSetChanged();
				}
				// The server's message is shown whether the status was 1 or not.
				Toast.makeText(mContent, bean.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
