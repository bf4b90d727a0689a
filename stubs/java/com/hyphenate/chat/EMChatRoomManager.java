/*
 * Stand-in for the chat SDK's chat room manager: keeps the rooms joined in this run. The answer of
 * a join arrives later on the main thread, as a service's answer would.
 */
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMValueCallBack;

import java.util.HashMap;
import java.util.Map;

public class EMChatRoomManager {
	static final int ERROR_INVALID = 101;

	private final Map<String, EMChatRoom> joined = new HashMap<>();

	/**
	 * Any non-empty id joins here; the real SDK asks the service, which refuses unknown rooms.
	 */
	public void joinChatRoom(final String roomId, final EMValueCallBack<EMChatRoom> callback) {
		final EMChatRoom room;
		if (roomId == null || roomId.isEmpty()) {
			room = null;
		} else {
			if (!joined.containsKey(roomId)) {
				joined.put(roomId, new EMChatRoom(roomId));
			}
			room = joined.get(roomId);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (room == null) {
					callback.onError(ERROR_INVALID, "invalid chat room id");
				} else {
					callback.onSuccess(room);
				}
			}
		});
	}

	public EMChatRoom getChatRoom(String roomId) {
		return joined.get(roomId);
	}

	void leaveAll() {
		joined.clear();
	}
}
