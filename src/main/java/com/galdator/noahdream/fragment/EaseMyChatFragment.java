/*
 * Customises the EaseUI chat screen. Every chat gets a file-attach menu item, and every outgoing
 * message carries the local user's nickname and avatar URL. Chat rooms also get a member menu item
 * and a title-bar options dialog. When a chat-room view is created, the code joins the room
 * through EMClient; on success it sets the title, initialises the conversation and message list,
 * then reports the join to the server. The chatid and dreamid fields are read in setUpView and
 * later used by the menu, the dialog and the join report.
 */
package com.galdator.noahdream.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.ui.EaseChatFragment.EaseChatFragmentListener;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.easeui.widget.emojicon.EaseEmojiconMenu;
import com.hyphenate.util.EMLog;
import com.galdator.noahdream.R;
import com.galdator.noahdream.activity.DonateDreamActivity;
import com.galdator.noahdream.activity.ProgressActivity;
import com.galdator.noahdream.activity.RankListActivity;
import com.galdator.noahdream.activity.RoomInfoActivity;
import com.galdator.noahdream.activity.RoomOnlineActivity;
import com.galdator.noahdream.bean.User;
import com.galdator.noahdream.db.XDBHelper;
import com.galdator.noahdream.utils.Constants;
import com.galdator.noahdream.utils.SharedPreUtils;
import com.galdator.noahdream.view.EmojiconExampleGroupData;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class EaseMyChatFragment extends EaseChatFragment implements
		EaseChatFragmentListener, OnClickListener {

	/**
	 * Ids registered in registerExtendMenuItem and matched again in onExtendMenuItemClick.
	 */
	private static final int ITEM_MEMBER = 11;
	private static final int ITEM_FILE = 12;

	/**
	 * Assigned only in setUpView for chat rooms, so in other chat types they stay null and any
	 * intent built from them carries null extras.
	 */
	private String chatid;
	private String dreamid;
	/**
	 * Holds the most recent options dialog so onClick can dismiss it before navigating; each
	 * showSelectDialog call replaces it.
	 */
	private Dialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void registerExtendMenuItem() {
		// The base class registers its own items first, so the file item, and for rooms the member
		// item, come after them in the menu.
		super.registerExtendMenuItem();
		LogUtil.i("registerExtendMenuItem");
		inputMenu.registerExtendMenuItem(R.string.attach_file,
				R.drawable.ease_chat_file_seletor, ITEM_FILE,
				extendMenuItemClickListener);
		// The member list item is added only for chat rooms: the room screen it opens needs their chat_id.
		if (chatType == EaseConstant.CHATTYPE_CHATROOM) {
			inputMenu.registerExtendMenuItem(R.string.attach_member,
					R.drawable.ease_chat_member_seletor, ITEM_MEMBER,
					extendMenuItemClickListener);
		}
	}

	@Override
	protected void setUpView() {
		// Makes this fragment the receiver of the base-class callbacks implemented below, such as
		// onSetMessageAttributes and onExtendMenuItemClick.
		setChatFragmentListener(this);

		super.setUpView();
		((EaseEmojiconMenu) inputMenu.getEmojiconMenu())
				.addEmojiconGroup(EmojiconExampleGroupData.getData());

		if (chatType == EaseConstant.CHATTYPE_CHATROOM) {
			titleBar.setRightImageResource(R.drawable.options);
			titleBar.setRightLayoutClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showSelectDialog();
				}
			});
			chatid = fragmentArgs.getString("chat_id");
			dreamid = fragmentArgs.getString("dream_id");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1, used by selectFileFromLocal, is handled; a cancelled pick, missing
		// data or a null Uri sends nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						sendFileByUri(selectedImage);
					}
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 消息设置环信扩展属性
	 */
	@Override
	public void onSetMessageAttributes(EMMessage message) {
		LogUtil.i("onSetMessageAttributes");
		// Looks up the logged-in user by the id stored in shared preferences. The avatar attribute
		// is made absolute by prefixing BASE_URL to the stored relative path.
		User user = XDBHelper.getUserFromId(SharedPreUtils.getUserId(getActivity()));
		message.setAttribute("username", user.getUser_nickname());
		message.setAttribute("userimageurl", Constants.BASE_URL+user.getUser_avatar());
		
	}

	/**
	 * 跳入当前chat对象的资料或详情
	 */
	@Override
	public void onEnterToChatDetails() {
		LogUtil.i("onEnterToChatDetails");
	}

	@Override
	public void onAvatarClick(String username) {
		LogUtil.i("onAvatarClick");
	}

	@Override
	public boolean onMessageBubbleClick(EMMessage message) {
		Log.i("Orrin", "onMessageBubbleClick");
		return false;
	}

	@Override
	public void onMessageBubbleLongClick(EMMessage message) {
		LogUtil.i("onMessageBubbleLongClick");
	}

	/**
	 * 扩展菜单点击 成员列表 文件
	 */
	@Override
	public boolean onExtendMenuItemClick(int itemId, View view) {
		LogUtil.i("onExtendMenuItemClick");
		switch (itemId) {
		// Registered only for chat rooms, so chatid has been read from the fragment arguments when
		// this runs.
		case ITEM_MEMBER:
			LogUtil.i("成员详情");
			Intent member = new Intent(getActivity(), RoomInfoActivity.class);
			member.putExtra("chat_id", chatid);
			startActivity(member);
			break;
		case ITEM_FILE:
			LogUtil.i("文件信息s");
			// The chosen item comes back through onActivityResult with request code 1, where it is
			// sent with sendFileByUri.
			selectFileFromLocal();
			break;
		}
		return false;
	}

	/**
	 * 重写超类方法，加入聊天室并初始化会话
	 */
	@Override
	protected void onChatRoomViewCreation() {
		// The progress dialog stays up while the join request is in flight; it is dismissed in the
		// success branch below or in onError.
		final ProgressDialog pd = ProgressDialog.show(getActivity(), "",
				"加入聊天室......");
		EMClient.getInstance().chatroomManager()
				.joinChatRoom(toChatUsername, new EMValueCallBack<EMChatRoom>() {

					@Override
					public void onSuccess(final EMChatRoom value) {
						// Hops to the UI thread before touching the title bar, the dialog or the
						// message list.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Setup runs only if the activity is still open and the joined
								// room's id equals toChatUsername; the dialog is dismissed only
								// inside this branch.
								if (!getActivity().isFinishing()
										&& toChatUsername.equals(value.getId())) {
									pd.dismiss();
									EMChatRoom room = EMClient.getInstance()
											.chatroomManager()
											.getChatRoom(toChatUsername);
									// Falls back to the room id as the title when the manager has
									// no cached room object.
									if (room != null) {
										titleBar.setTitle(room.getName());
									} else {
										titleBar.setTitle(toChatUsername);
									}
									EMLog.d(TAG, "join room success : "
											+ (room != null ? room.getName() : toChatUsername));
									// Order: change listener, conversation init, message list
									// init, then the server record, so the join is reported only
									// after a successful join and local setup.
									addChatRoomChangeListenr();
									onConversationInit();
									onMessageListInit();
									recordJoinRoom();
								}
							}
						});
					}

					@Override
					public void onError(final int error, String errorMsg) {
						EMLog.d(TAG, "join room failure : " + error);
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
							}
						});
						// Runs on the callback's thread right after posting the dismiss, so the
						// screen closes whenever the join fails.
						getActivity().finish();
					}
				});
	}

	/**
	 * 重写超类方法，消息拓展属性
	 */
	@Override
	public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
		LogUtil.i("onSetCustomChatRowProvider");
		return null;
	}

	private void selectFileFromLocal() {
		Intent intent = null;
		// Below KitKat any openable file type is offered through GET_CONTENT; from KitKat on, the
		// picker is limited to images in external MediaStore storage.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("*/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
		} else {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, 1);
	}

	/**
	 * 加入聊天室，记录到服务器
	 */
	private void recordJoinRoom() {
		LogUtil.i("recordJoinRoom");
		// Posts chat_id and user_id as form fields. Success, error and cancel are only logged,
		// with no retry and nothing shown to the user.
		RequestParams params = new RequestParams(Constants.BASE_URL + Constants.URL_CHATROOM_RECORD_JOIN);
		params.addBodyParameter("chat_id", chatid);
		params.addBodyParameter("user_id", SharedPreUtils.getUserId(getActivity()));
		
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				LogUtil.i("recordJoinRoom onSuccess="+result);
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.i("recordJoinRoom onError="+ex);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				LogUtil.i("recordJoinRoom onCancelled="+cex);
			}
		});
		
	}
	
	/**
	 * 显示选择对话框
	 */
	private void showSelectDialog(){
		// Inflates a fresh layout and dialog on each call; the four option views send their clicks
		// to this fragment's onClick.
		View selectView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_chatroom_select, null);
		dialog = new Dialog(getActivity(), R.style.dialog);
		TextView dream = (TextView) selectView.findViewById(R.id.dialog_chatroom_select_dream);
		TextView complete = (TextView) selectView.findViewById(R.id.dialog_chatroom_select_complete);
		TextView link = (TextView) selectView.findViewById(R.id.dialog_chatroom_select_link);
		TextView online = (TextView) selectView.findViewById(R.id.dialog_chatroom_select_online);
		dream.setOnClickListener(this);
		complete.setOnClickListener(this);
		link.setOnClickListener(this);
		online.setOnClickListener(this);
		
		dialog.setContentView(selectView);
		// Tapping outside will not close it, so it closes only on back or when onClick dismisses
		// it.
		dialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
		dialog.show();
	}

	@Override
	public void onClick(View view) {
		// The options dialog is dismissed before the switch, so it is gone whichever option was
		// tapped.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		Intent intent = null;
		switch (view.getId()) {
		case R.id.dialog_chatroom_select_dream:// 去筑梦
			intent = new Intent(getActivity(), DonateDreamActivity.class);
			intent.putExtra("dream_id", dreamid);
			// Passes the current title, which after a successful join is the room name or, failing
			// that, the room id.
			intent.putExtra("chatroom_name", titleBar.getTitle());
			startActivity(intent);
			break;
		case R.id.dialog_chatroom_select_complete:// 促成功
			intent = new Intent(getActivity(), ProgressActivity.class);
			intent.putExtra("dream_id", dreamid);
			startActivity(intent);
			break;
		case R.id.dialog_chatroom_select_link:// 凑人脉
			intent = new Intent(getActivity(), RankListActivity.class);
			startActivity(intent);
			break;
		case R.id.dialog_chatroom_select_online:// XX在线
			intent = new Intent(getActivity(), RoomOnlineActivity.class);
			intent.putExtra("chat_id", chatid);
			startActivity(intent);
			break;
		default:
			break;
		}

	}
}
