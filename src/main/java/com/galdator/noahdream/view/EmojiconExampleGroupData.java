/*
 * Supplies a fixed set of sixteen emoji strings as one group for the chat emoji menu.
 */
package com.galdator.noahdream.view;

import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;

import java.util.Arrays;

/**
 * The emoji group that the chat screen adds to its emoji menu.
 */
public class EmojiconExampleGroupData {

	private static final String[] EMOJIS = { "😀", "😂", "😊", "😍", "😢", "😡", "👍", "👏", "🙏", "💪",
			"❤", "🌹", "🎉", "☀", "🌙", "⭐" };

	public static EaseEmojiconGroupEntity getData() {
		// Each call wraps the same static array in a new fixed-size list.
		return new EaseEmojiconGroupEntity(Arrays.asList(EMOJIS));
	}
}
