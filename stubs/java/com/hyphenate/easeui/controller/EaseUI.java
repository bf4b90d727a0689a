/*
 * Stand-in for the chat UI kit's EaseUI: holds the app's provider of chat users' profiles.
 */
package com.hyphenate.easeui.controller;

import com.hyphenate.easeui.domain.EaseUser;

public class EaseUI {
	private static final EaseUI INSTANCE = new EaseUI();

	private EaseUserProfileProvider userProvider;

	public static EaseUI getInstance() {
		return INSTANCE;
	}

	public void setUserProfileProvider(EaseUserProfileProvider provider) {
		userProvider = provider;
	}

	public EaseUserProfileProvider getUserProfileProvider() {
		return userProvider;
	}

	public interface EaseUserProfileProvider {
		EaseUser getUser(String username);
	}
}
