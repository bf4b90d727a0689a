/*
 * Stand-in for the chat UI kit's EaseChatFragment: a support Fragment, built in code, with a title
 * bar, the messages of one conversation and the input menu. Its arguments: EaseConstant
 * EXTRA_CHAT_TYPE (single or chat room) and EXTRA_USER_ID (the other chat user's or the room's id).
 * Conversations are kept in memory while the app runs: a room's by its id, a one-to-one chat's by
 * its two users, so each side sees the other's messages.
 */
package com.hyphenate.easeui.ui;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EaseChatFragment extends Fragment {
	protected static final String TAG = "EaseChatFragment";
	/**
	 * Static and in memory only; the real kit gets conversations from the chat client's store.
	 */
	private static final Map<String, List<EMMessage>> CONVERSATIONS = new HashMap<>();

	protected Bundle fragmentArgs;
	protected int chatType;
	protected String toChatUsername;
	protected EaseTitleBar titleBar;
	protected EaseChatInputMenu inputMenu;
	private ListView messageList;
	private MessageAdapter adapter;
	private List<EMMessage> conversation;
	private EaseChatFragmentListener chatFragmentListener;

	protected EaseChatInputMenu.ExtendMenuItemClickListener extendMenuItemClickListener = new EaseChatInputMenu.ExtendMenuItemClickListener() {
		@Override
		public void onClick(int itemId, View view) {
			if (chatFragmentListener != null) {
				chatFragmentListener.onExtendMenuItemClick(itemId, view);
			}
		}
	};

	public interface EaseChatFragmentListener {
		void onSetMessageAttributes(EMMessage message);

		void onEnterToChatDetails();

		void onAvatarClick(String username);

		boolean onMessageBubbleClick(EMMessage message);

		void onMessageBubbleLongClick(EMMessage message);

		boolean onExtendMenuItemClick(int itemId, View view);

		EaseCustomChatRowProvider onSetCustomChatRowProvider();
	}

	public void setChatFragmentListener(EaseChatFragmentListener listener) {
		chatFragmentListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentArgs = getArguments();
		chatType = fragmentArgs.getInt(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_SINGLE);
		toChatUsername = fragmentArgs.getString(EaseConstant.EXTRA_USER_ID);
		Context context = getActivity();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		titleBar = new EaseTitleBar(context);
		messageList = new ListView(context);
		inputMenu = new EaseChatInputMenu(context);
		root.addView(titleBar);
		root.addView(messageList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(inputMenu);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setUpView();
	}

	protected void setUpView() {
		titleBar.setTitle(chatType == EaseConstant.CHATTYPE_CHATROOM ? toChatUsername : nickOf(toChatUsername, toChatUsername));
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
			@Override
			public void onSendMessage(String content) {
				sendMessage(new EMMessage(EMClient.getInstance().getCurrentUser(), content));
			}
		});
		registerExtendMenuItem();
		if (chatType == EaseConstant.CHATTYPE_CHATROOM) {
			onChatRoomViewCreation();
		} else {
			onConversationInit();
			onMessageListInit();
		}
	}

	/** The kit adds no items of its own; subclasses register theirs on inputMenu. */
	protected void registerExtendMenuItem() {
	}

	/** Subclasses join the room first; here the conversation opens at once. */
	protected void onChatRoomViewCreation() {
		onConversationInit();
		onMessageListInit();
	}

	/** Rooms change only through the app's server, which the chat service doesn't hear of: nothing to listen to. */
	protected void addChatRoomChangeListenr() {
	}

	protected void onConversationInit() {
		String key = toChatUsername;
		if (chatType != EaseConstant.CHATTYPE_CHATROOM) {
			String me = EMClient.getInstance().getCurrentUser();
			// The real kit keys a one-to-one chat by the other user's id alone; here both ids
			// join, smaller string first, so both sides share one list: "7" with "12" and "12"
			// with "7" both give "12|7".
			key = me != null && me.compareTo(toChatUsername) < 0 ? me + "|" + toChatUsername : toChatUsername + "|" + me;
		}
		if (!CONVERSATIONS.containsKey(key)) {
			CONVERSATIONS.put(key, new ArrayList<EMMessage>());
		}
		conversation = CONVERSATIONS.get(key);
	}

	protected void onMessageListInit() {
		adapter = new MessageAdapter();
		messageList.setAdapter(adapter);
		messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (chatFragmentListener != null) {
					chatFragmentListener.onMessageBubbleClick(conversation.get(position));
				}
			}
		});
		messageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (chatFragmentListener != null) {
					chatFragmentListener.onMessageBubbleLongClick(conversation.get(position));
				}
				return true;
			}
		});
		messageList.setSelection(conversation.size() - 1);
	}

	protected void sendFileByUri(Uri uri) {
		// Only the file's name is sent, as text; the real kit sends the file itself as a file
		// message.
		sendMessage(new EMMessage(EMClient.getInstance().getCurrentUser(), "[文件] " + uri.getLastPathSegment()));
	}

	/** Nothing is sent before the conversation is open (a room not yet joined). */
	private void sendMessage(EMMessage message) {
		if (adapter == null) {
			return;
		}
		if (chatFragmentListener != null) {
			chatFragmentListener.onSetMessageAttributes(message);
		}
		// Only appended to the shared local list; the real fragment sends it through the chat
		// client to the service.
		conversation.add(message);
		adapter.notifyDataSetChanged();
		messageList.setSelection(conversation.size() - 1);
	}

	/** The nick of the profile provider where it gives one, else fallback. */
	private String nickOf(String username, String fallback) {
		EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
		EaseUser user = provider != null ? provider.getUser(username) : null;
		return user != null && user.getNick() != null ? user.getNick() : fallback;
	}

	private class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return conversation.size();
		}

		@Override
		public Object getItem(int position) {
			return conversation.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = conversation.get(position);
			// convertView is ignored and a new row built each call; the real kit's adapter reuses
			// rows.
			LinearLayout row = new LinearLayout(getActivity());
			row.setOrientation(LinearLayout.VERTICAL);
			row.setPadding(24, 12, 24, 12);
			boolean mine = message.getFrom() != null && message.getFrom().equals(EMClient.getInstance().getCurrentUser());
			row.setGravity(mine ? Gravity.END : Gravity.START);
			TextView nickTv = new TextView(getActivity());
			nickTv.setText(nickOf(message.getFrom(), message.getStringAttribute("username", message.getFrom())));
			nickTv.setTextColor(Color.GRAY);
			TextView textTv = new TextView(getActivity());
			textTv.setText(message.getText());
			textTv.setTextColor(Color.BLACK);
			row.addView(nickTv);
			row.addView(textTv);
			return row;
		}
	}
}
