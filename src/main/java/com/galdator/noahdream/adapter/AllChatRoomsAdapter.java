/*
 * Builds chat-room list rows from a list of ChatRoomBean, inflating a new item_other_room view for
 * each position. Each row shows the creator's avatar loaded by xUtils from Constants.BASE_URL plus
 * a relative path, the room name, an optional last chat time and one label per tag id looked up
 * through XDBHelper. Section headers come from comparing each room's user_id, and the previous
 * room's, with the id stored by SharedPreUtils. Tapping the avatar opens RoomInfoActivity.
 */
package com.galdator.noahdream.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdator.noahdream.R;
import com.galdator.noahdream.activity.RoomInfoActivity;
import com.galdator.noahdream.bean.ChatRoomBean;
import com.galdator.noahdream.bean.LabelBean;
import com.galdator.noahdream.db.XDBHelper;
import com.galdator.noahdream.utils.Constants;
import com.galdator.noahdream.utils.SharedPreUtils;
import com.galdator.noahdream.utils.TimeUtils;
import com.galdator.noahdream.view.CircleImageView;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 全部的聊天室（例如‘我添加的’ ‘加入的’ ‘梦邻居们的’ 这些都属于全部的聊天室）
 */
public class AllChatRoomsAdapter extends BaseAdapter {
	private Context context;
	private List<ChatRoomBean> list;
	/**
	 * Shared by every avatar bind: shown with CENTER_INSIDE, a loading drawable while fetching and
	 * big_avatar if the fetch fails.
	 */
	private ImageOptions imageOptions;
	private LayoutInflater inflater;

	public AllChatRoomsAdapter(Context context, List<ChatRoomBean> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		imageOptions = new ImageOptions.Builder()
				.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
				.setLoadingDrawableId(R.drawable.icn_loading)
				.setFailureDrawableId(R.drawable.big_avatar).build();
	}

	public List<ChatRoomBean> getList() {
		return list;
	}

	/**
	 * Only swaps the backing list, so the caller must call notifyDataSetChanged for the ListView
	 * to redraw.
	 */
	public void setList(List<ChatRoomBean> list) {
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {

		return list.get(position);
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ChatRoomBean room = list.get(position);
		View view = inflater.inflate(R.layout.item_other_room, null);
		CircleImageView avatarImv = (CircleImageView) view
				.findViewById(R.id.item_other_room_avatar_img);
		TextView nameTv = (TextView) view
				.findViewById(R.id.item_other_room_name);
		LinearLayout markLayout = (LinearLayout) view
				.findViewById(R.id.item_other_room_label_layout);
		TextView chatTimeTv = (TextView) view
				.findViewById(R.id.item_other_room_online_number);

		TextView isShowStateTv = (TextView) view
				.findViewById(R.id.item_other_room_state);
		// Row 0 starts as the created-rooms header; if its creator is not the current user, the
		// list has no own rooms and it becomes the joined-rooms header.
		isShowStateTv.setText("我创建的聊天室");
		// 判断是否需要显示 全部聊天室的状态
		if (position == 0
				&& !room.getUser_id().equals(
						SharedPreUtils.getUserId(context))) {
			isShowStateTv.setText("我加入的聊天室");
		}

		// After row 0 a header shows only where an own room is followed by another user's room, so
		// the list is read as own rooms first; rows [own, own, other] show the joined header on
		// row 2 only.
		if (position > 0) {
			ChatRoomBean preBean = list.get(position - 1);
			if (preBean.getUser_id()
					.equals(SharedPreUtils.getUserId(context))
					&& !room.getUser_id().equals(
							SharedPreUtils.getUserId(context))) {
				isShowStateTv.setVisibility(View.VISIBLE);
				isShowStateTv.setText("我加入的聊天室");
			} else {
				isShowStateTv.setVisibility(View.GONE);
			}
		}

		x.image().bind(avatarImv, Constants.BASE_URL + room.getUser_avatar(),
				imageOptions);

		nameTv.setText(room.getChat_name());
		// The time is hidden when null, empty or the literal text "null".
		if (room.getChat_time() != null && !"".equals(room.getChat_time())&&!"null".equals(room.getChat_time())) {
			chatTimeTv.setText(TimeUtils.timestampToStringChatActivity(room
					.getChat_time()));
			chatTimeTv.setVisibility(View.VISIBLE);
		} else {
			chatTimeTv.setVisibility(View.GONE);
		}

		List<String> markList = room.getTaglist();

		if (markList != null && markList.size() > 0) {
			// Each tag id must resolve to a stored LabelBean, since its name is read without a
			// null check.
			for (int i = 0; i < markList.size(); i++) {
				/**
				 * 标签名称由标签id组成例如1010; 2020; 实际上取到的是标签id，需要在数据库中根据标签id取到相对应的 标签名称
				 * 
				 */
				LabelBean label = XDBHelper.getLabelBeanById(markList.get(i));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(10, 0, 30, DensityUtil.dip2px(5));
				TextView labelTv = new TextView(context);
				labelTv.setText(label.getTag_name());
				labelTv.setTextSize(11);
				labelTv.setTextColor(context.getResources().getColor(
						R.color.white));
				labelTv.setBackgroundResource(R.drawable.corner_small_blue);
				labelTv.setLayoutParams(params);
				markLayout.addView(labelTv);
			}
		}

		avatarImv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The chat_id extra tells RoomInfoActivity which room to show.
				Intent intent = new Intent(context, RoomInfoActivity.class);
				intent.putExtra("chat_id", room.getChat_id());
				context.startActivity(intent);
			}
		});
		return view;
	}
}
