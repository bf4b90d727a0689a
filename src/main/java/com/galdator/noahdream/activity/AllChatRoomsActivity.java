/*
 * Lists the chat rooms returned for the current user and opens ChatActivity as a room chat when
 * one is tapped. mList is the one list the adapter reads. getRooms replaces its contents from the
 * server reply, and deleteReceiver removes rooms by chat_id when a delete broadcast arrives; each
 * change is followed by notifyDataSetChanged. The receiver is registered in onCreate and
 * unregistered in onDestroy, so it acts only while this screen exists.
 */
package com.galdator.noahdream.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.easeui.EaseConstant;
import com.galdator.noahdream.R;
import com.galdator.noahdream.adapter.AllChatRoomsAdapter;
import com.galdator.noahdream.bean.ChatRoomBaseBean;
import com.galdator.noahdream.bean.ChatRoomBean;
import com.galdator.noahdream.utils.CommonUtils;
import com.galdator.noahdream.utils.Constants;
import com.galdator.noahdream.utils.SharedPreUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的聊天室: the rooms the user created, then the ones joined. A room disbanded or left
 * (Constants.ACTION_CHATROOM_DELETE) drops out of the list.
 */
public class AllChatRoomsActivity extends Activity {

	private ListView mListView;
	private TextView nodataTv;
	/**
	 * Shared with the adapter by reference, so it is cleared and refilled in place, never
	 * reassigned.
	 */
	private List<ChatRoomBean> mList = new ArrayList<>();
	private AllChatRoomsAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_all_chatrooms);
		ImageView backImv = (ImageView) findViewById(R.id.head_activity_back);
		backImv.setOnClickListener(backClick);
		TextView titleTv = (TextView) findViewById(R.id.head_activity_center_title);
		titleTv.setText("我的聊天室");
		titleTv.setVisibility(View.VISIBLE);
		nodataTv = (TextView) findViewById(R.id.activity_allrooms_nodata);
		mListView = (ListView) findViewById(R.id.activity_allrooms_listview);
		mAdapter = new AllChatRoomsAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(itemClick);
		IntentFilter filter = new IntentFilter(Constants.ACTION_CHATROOM_DELETE);
		// From API 33 a receiver registered at runtime must state whether other apps may send to
		// it; RECEIVER_NOT_EXPORTED limits it to this app's broadcasts. Earlier versions have no
		// such flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(deleteReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(deleteReceiver, filter);
		}
		getRooms();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; a receiver left registered would keep the
		// destroyed activity alive.
		unregisterReceiver(deleteReceiver);
		super.onDestroy();
	}

	private View.OnClickListener backClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// These extras become the chat fragment's arguments through ChatActivity: the room
			// chat type, the room id as the chat target, plus chat_id and dream_id.
			ChatRoomBean room = mList.get(position);
			Intent intent = new Intent(AllChatRoomsActivity.this, ChatActivity.class);
			intent.putExtra("chatType", EaseConstant.CHATTYPE_CHATROOM);
			intent.putExtra("userId", room.getChatroom_id());
			intent.putExtra("chat_id", room.getChat_id());
			intent.putExtra("dream_id", room.getDream_id());
			startActivity(intent);
		}
	};

	private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String chatId = intent.getStringExtra("chat_id");
			// An iterator lets entries be removed inside the loop without a
			// ConcurrentModificationException; every room with that chat_id is dropped, not just
			// the first.
			for (Iterator<ChatRoomBean> it = mList.iterator(); it.hasNext();) {
				if (it.next().getChat_id().equals(chatId)) {
					it.remove();
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	};

	private void getRooms() {
		final ProgressDialog dialog = CommonUtils.showProgressDialog(this, "请稍后...");
		RequestParams params = new RequestParams(Constants.BASE_URL + Constants.URL_CHATROOMS_GET);
		params.addBodyParameter("user_id", SharedPreUtils.getUserId(this));
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtil.i("getRooms onSuccess=" + result);
				ChatRoomBaseBean base = new Gson().fromJson(result, ChatRoomBaseBean.class);
				// A failed status or missing data keeps the previous list, and the empty hint
				// below then reflects that old list.
				if (base.getStatus() == 1 && base.getData() != null) {
					mList.clear();
					mList.addAll(base.getData());
					mAdapter.notifyDataSetChanged();
				}
				nodataTv.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// On error the list and the empty hint are left as they were.
				LogUtil.i("getRooms onError=" + ex);
				Toast.makeText(AllChatRoomsActivity.this, "获取聊天室失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}
}
