/*
 * Shows the comments on a dream, reusing rows through a ViewHolder stored in each view's tag. A
 * top-level comment shows only the commenter's name. A reply shows "name回复replyName" with the two
 * characters of 回复 coloured blue. Each row also loads the commenter's avatar and formats the
 * comment time with TimeUtils.
 */
package com.galdator.noahdream.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdator.noahdream.R;
import com.galdator.noahdream.bean.CommentBean;
import com.galdator.noahdream.utils.Constants;
import com.galdator.noahdream.utils.TimeUtils;
import com.galdator.noahdream.view.CircleImageView;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 评论的 梦想详情 适配器
 */
public class DreamInfoAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private List<CommentBean> list;
	private ImageOptions imageOptions;
	public DreamInfoAdapter(List<CommentBean> list,Context context){
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
		imageOptions = new ImageOptions.Builder()
		.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
		.setLoadingDrawableId(R.drawable.icn_loading)
		.setFailureDrawableId(R.drawable.big_avatar).build();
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

	public List<CommentBean> getList() {
		return list;
	}

	public void setList(List<CommentBean> list) {
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view without a holder tag is treated like no view at all and inflated again.
		if(convertView == null || convertView.getTag() == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_dynamic, null);
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.item_dynamic_avatar);
			holder.nameTv = (TextView) convertView.findViewById(R.id.item_dynamic_name);
			holder.timeTv = (TextView) convertView.findViewById(R.id.item_dynamic_time);
			holder.commentTv = (TextView) convertView.findViewById(R.id.item_dynamic_comment);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		CommentBean bean = list.get(position);
		if(bean != null){
			//加载头像
			x.image().bind(holder.avatar,Constants.BASE_URL+bean.getUser_avatar(), imageOptions);
		
			//判断是否 是 主评论,是 直接加载 主评论者名字 不是 拼接 回复者+被回复者名字
			if(bean.getFather_id().equals("0")){//主评论
				holder.nameTv.setText(bean.getUser_nickname());
			}else{//子评论
				String name = bean.getUser_nickname();
				String replayName = bean.getComm_user_nickname();
				SpannableStringBuilder style = new SpannableStringBuilder(name+"回复"+replayName);
				// The span runs from the end of name over two characters; for a name "Ann" it
				// covers indexes 3 to 5, exactly "回复".
				style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)), name.length(), name.length()+2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.nameTv.setText(style);
			}
			holder.timeTv.setText(TimeUtils.timestampToStringChatActivity(bean.getComm_time()));
			//评论内容
			holder.commentTv.setText(bean.getComm_content());
		}
		return convertView;
	}
	
	/**
	 * Caches the four child views looked up once per inflated row, so rebinding skips
	 * findViewById.
	 */
	class ViewHolder{
		private CircleImageView avatar;
		private TextView nameTv;//评论者
		private TextView commentTv;//评论内容
		private TextView timeTv;//时间
	}

}
