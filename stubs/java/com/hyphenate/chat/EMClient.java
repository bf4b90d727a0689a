/*
 * Stand-in for the chat SDK's EMClient: the in-process chat service. It holds the logged-in chat
 * user (the app's user_id) and the chat room manager. Sign-in is not checked against any account
 * store: any non-empty user name signs in.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

public class EMClient {
	private static final EMClient INSTANCE = new EMClient();

	private final EMChatRoomManager chatRoomManager = new EMChatRoomManager();
	private String currentUser;

	public static EMClient getInstance() {
		return INSTANCE;
	}

	public void login(String username, String password, EMCallBack callback) {
		if (username == null || username.isEmpty()) {
			callback.onError(EMChatRoomManager.ERROR_INVALID, "empty user name");
			return;
		}
		currentUser = username;
		// Answers synchronously on the caller's thread; the real client answers later from its own
		// thread.
		callback.onSuccess();
	}

	public void logout(boolean unbindToken, EMCallBack callback) {
		currentUser = null;
		chatRoomManager.leaveAll();
		callback.onSuccess();
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public EMChatRoomManager chatroomManager() {
		return chatRoomManager;
	}
}
