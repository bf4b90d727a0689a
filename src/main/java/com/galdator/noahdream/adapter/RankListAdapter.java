/*
 * Fills ranking rows from a list of User objects, each with a rank number, an avatar, a nickname
 * and a credits value. The avatar is loaded by xUtils from BASE_URL plus the user's avatar path.
 * Rows are recycled through a ViewHolder stored in the row tag, and all four fields are rewritten
 * on each call, so nothing from a previously shown user stays on a reused row.
 */
package com.galdator.noahdream.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdator.noahdream.R;
import com.galdator.noahdream.bean.User;
import com.galdator.noahdream.utils.Constants;
import com.galdator.noahdream.view.CircleImageView;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class RankListAdapter extends BaseAdapter {

	private List<User> list;
	private Context context;
	private ImageOptions imageOptions;

	public RankListAdapter(List<User> list, Context context) {
		this.list = list;
		this.context = context;
		imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
				.setLoadingDrawableId(R.drawable.big_avatar).setFailureDrawableId(R.drawable.big_avatar)
				.build();
	}

	public List<User> getList() {
		return list;
	}

	public void setList(List<User> list) {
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
	
	class ViewHolder{
		CircleImageView avatarImv;
		TextView rankTv;
		TextView rankName;
		TextView rankValue;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null || convertView.getTag() == null){
			convertView = View.inflate(context, R.layout.item_listview_linklist, null);
			holder = new ViewHolder();
			holder.rankTv = (TextView) convertView.findViewById(R.id.item_linklist_position);
			holder.rankName = (TextView) convertView.findViewById(R.id.item_linklist_name);
			holder.rankValue = (TextView) convertView.findViewById(R.id.item_linklist_value);
			holder.avatarImv = (CircleImageView) convertView.findViewById(R.id.item_linklist_avatar);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The shown rank is position plus 4, so the first item reads 4 and the tenth reads 13.
		// Concatenating an empty string turns the number into text, because setText with a bare
		// int would look it up as a string resource instead.
		holder.rankTv.setText((position+4)+"");
		x.image()
				.bind(holder.avatarImv, Constants.BASE_URL + list.get(position).getUser_avatar(),
						imageOptions);
		holder.rankName.setText(list.get(position).getUser_nickname());
		holder.rankValue.setText(list.get(position).getUser_credits());
		return convertView;
	}

}
