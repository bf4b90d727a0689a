/*
 * Lists OnlineBean users with a nickname and a presence label, reusing rows through a ViewHolder
 * kept in each row's tag. A login_status of "1" gives the online label with the ovel_red drawable
 * on the left of the name. A status of "2" gives the offline label with ovel_blue, drawn at its
 * intrinsic size.
 */
package com.galdator.noahdream.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdator.noahdream.R;
import com.galdator.noahdream.bean.OnlineBean;

import java.util.List;

public class OnLineAdapter extends BaseAdapter{
	
	private List<OnlineBean> list;
	private Context context;
	
	public OnLineAdapter(List<OnlineBean> list, Context context) {
		this.list = list;
		this.context = context;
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
		TextView nameTv;
		TextView stateTv;
	}
	
	public List<OnlineBean> getList() {
		return list;
	}

	public void setList(List<OnlineBean> list) {
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// A reused row that has no holder tag is inflated again instead of being cast.
		if(convertView == null || convertView.getTag() == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_online, null);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.item_online_name);
			holder.stateTv = (TextView) convertView.findViewById(R.id.item_online_state);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		OnlineBean bean = list.get(position);
		if(bean != null){
			holder.nameTv.setText(bean.getUser_nickname());
			// The status is compared as a string; any value other than "1" or "2" changes neither
			// the label nor the drawable.
			if(bean.getLogin_status().equals("1")){
				holder.stateTv.setText("在线");
				holder.nameTv.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ovel_red), null, null, null);
			}else if(bean.getLogin_status().equals("2")){
				holder.stateTv.setText("离线");
				holder.nameTv.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ovel_blue), null, null, null);
			}
		}
		
		return convertView;
	}

}
