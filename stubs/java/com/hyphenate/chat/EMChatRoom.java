/*
 * Stand-in for the chat SDK's EMChatRoom. The chat service knows a room by its id only, so the id
 * is also its name.
 */
package com.hyphenate.chat;

public class EMChatRoom {
	private final String id;

	EMChatRoom(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return id;
	}
}
