/*
 * Stand-in for the chat SDK's EMMessage: a text or file message sent by a chat user, with string
 * attributes.
 */
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
	private final String from;
	private final String text;
	/**
	 * Strings only; the real message also keeps int, boolean, long and JSON attributes.
	 */
	private final Map<String, String> attributes = new HashMap<>();

	/** text is the message text, or for a file message "[文件] " and the file's name. */
	public EMMessage(String from, String text) {
		this.from = from;
		this.text = text;
	}

	public String getFrom() {
		return from;
	}

	public String getText() {
		return text;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public String getStringAttribute(String name, String defaultValue) {
		String value = attributes.get(name);
		return value != null ? value : defaultValue;
	}
}
