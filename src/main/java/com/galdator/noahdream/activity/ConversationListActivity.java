/*
 * Shows private chat requests in two tabs, sent and received, which share one ListView and one
 * adapter. getLetters fills sendList and receList in place from a single reply. showTab sets the
 * adapter's mode and points it at one of the two lists, so switching tabs needs no new request.
 * Tapping a request opens a one-to-one chat only when it has been accepted.
 */
package com.galdator.noahdream.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.easeui.EaseConstant;
import com.galdator.noahdream.R;
import com.galdator.noahdream.adapter.LetterListAdapter;
import com.galdator.noahdream.bean.LetterBean;
import com.galdator.noahdream.utils.CommonUtils;
import com.galdator.noahdream.utils.Constants;
import com.galdator.noahdream.utils.SharedPreUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的消息: "我发出的" / "我收到的" 两个标签的私聊申请; 点击已同意的申请进入一对一聊天
 */
public class ConversationListActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TextView sendTab, receTab;
	private LetterListAdapter mAdapter;
	/**
	 * Both lists keep their identity for the life of the screen, because the adapter may hold
	 * either one while getLetters refreshes their contents.
	 */
	private List<LetterBean> sendList = new ArrayList<>();
	private List<LetterBean> receList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_conversation_list);

		ImageView back = (ImageView) findViewById(R.id.head_activity_back);
		back.setOnClickListener(this);
		TextView titleTv = (TextView) findViewById(R.id.head_activity_center_title);
		titleTv.setText("我的消息");
		titleTv.setVisibility(View.VISIBLE);

		sendTab = (TextView) findViewById(R.id.conversation_list_tab_send);
		receTab = (TextView) findViewById(R.id.conversation_list_tab_rece);
		sendTab.setOnClickListener(this);
		receTab.setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.conversation_list_listview);
		// Built with sendList and true, matching the sent tab that showTab(true) selects right
		// after.
		mAdapter = new LetterListAdapter(sendList, this, true);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		showTab(true);
		getLetters();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_activity_back:
			finish();
			break;
		case R.id.conversation_list_tab_send:
			showTab(true);
			break;
		case R.id.conversation_list_tab_rece:
			showTab(false);
			break;
		default:
			break;
		}
	}

	/**
	 * @param isMine true: 我发出的申请, false: 我收到的申请
	 */
	private void showTab(boolean isMine) {
		// The active tab is drawn in black and the other in gray.
		sendTab.setTextColor(getResources().getColor(isMine ? R.color.black : R.color.gray));
		receTab.setTextColor(getResources().getColor(isMine ? R.color.gray : R.color.black));
		mAdapter.setMine(isMine);
		mAdapter.setList(isMine ? sendList : receList);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition reads from the adapter, so the item comes from whichever tab's list is
		// showing.
		LetterBean letter = (LetterBean) parent.getItemAtPosition(position);
		// 只有已同意的申请可以进入私聊, 对方是发出的申请的接收者或收到的申请的发送者
		if (letter.getHandlestatus() == 1) {
			// Only the chat type and the user id are passed; there is no chat_id or dream_id,
			// unlike room chats.
			Intent chat = new Intent(this, ChatActivity.class);
			chat.putExtra("chatType", EaseConstant.CHATTYPE_SINGLE);
			chat.putExtra("userId", mAdapter.isMine() ? letter.getRece_id() : letter.getSend_id());
			startActivity(chat);
		}
	}

	private void getLetters() {
		// An empty message shows the dialog with no text.
		final ProgressDialog dialog = CommonUtils.showProgressDialog(this, "");
		RequestParams params = new RequestParams(Constants.BASE_URL + Constants.URL_LETTER_LIST);
		params.addBodyParameter("user_id", SharedPreUtils.getUserId(this));
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				LogUtil.i("getLetters onSuccess=" + result);
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("status") == 1) {
						JSONObject data = object.getJSONObject("data");
						// Both arrays are parsed with the same TypeToken and Gson; each list is
						// cleared first, so a refresh replaces entries instead of appending them.
						Type type = new TypeToken<List<LetterBean>>() {}.getType();
						Gson gson = new Gson();
						sendList.clear();
						sendList.addAll(gson.<List<LetterBean>>fromJson(data.getJSONArray("send").toString(), type));
						receList.clear();
						receList.addAll(gson.<List<LetterBean>>fromJson(data.getJSONArray("rece").toString(), type));
						// One notify is enough because the adapter shows only one of the two lists
						// at a time.
						mAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(ConversationListActivity.this, object.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The dialog is closed in each of success, error and cancel rather than in
				// onFinished, which is left empty.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.i("getLetters onError=" + ex);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onFinished() {
			}
		});
	}
}
