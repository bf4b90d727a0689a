/*
 * Hosts one EaseMyChatFragment in activity_chat_container and hands it the launching intent's
 * extras as its arguments. Callers such as the room list and the message list therefore choose the
 * chat type and the target through the extras they put.
 */
package com.galdator.noahdream.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.galdator.noahdream.R;
import com.galdator.noahdream.fragment.EaseMyChatFragment;

/**
 * 聊天界面: holds EaseMyChatFragment, whose arguments are this screen's extras (chatType 1
 * one-to-one or 3 chat room, userId the other user's or the room's id, chat_id, dream_id).
 */
public class ChatActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chat);
		EaseMyChatFragment chatFragment = new EaseMyChatFragment();
		chatFragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction()
				.add(R.id.activity_chat_container, chatFragment).commit();
	}
}
