/*
 * Stand-in for the chat UI kit's emoji group: a list of emoji, as text.
 */
package com.hyphenate.easeui.domain;

import java.util.List;

public class EaseEmojiconGroupEntity {
	private final List<String> emojicons;

	public EaseEmojiconGroupEntity(List<String> emojicons) {
		this.emojicons = emojicons;
	}

	public List<String> getEmojicons() {
		return emojicons;
	}
}
