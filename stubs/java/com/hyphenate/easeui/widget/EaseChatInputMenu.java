/*
 * Stand-in for the chat UI kit's EaseChatInputMenu: a text field with emoji, more and send
 * buttons; the emoji menu and the grid of extend menu items open below it. Built in code.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.easeui.widget.emojicon.EaseEmojiconMenu;

public class EaseChatInputMenu extends LinearLayout {
	private final EditText editText;
	private final EaseEmojiconMenu emojiconMenu;
	private final GridLayout extendMenu;
	private ChatInputMenuListener listener;

	/**
	 * Holds only onSendMessage, unlike the chat UI kit's listener, which also has callbacks for
	 * typing, big expressions and press-to-speak.
	 */
	public interface ChatInputMenuListener {
		void onSendMessage(String content);
	}

	public interface ExtendMenuItemClickListener {
		void onClick(int itemId, View view);
	}

	/**
	 * Builds every part in this constructor and takes only a Context, unlike the chat UI kit's
	 * menu, which can be inflated from XML with an AttributeSet and needs init() before use.
	 */
	public EaseChatInputMenu(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		editText = new EditText(context);
		bar.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		emojiconMenu = new EaseEmojiconMenu(context, editText);
		extendMenu = new GridLayout(context);
		extendMenu.setColumnCount(4);
		bar.addView(toggleButton("表情", emojiconMenu));
		bar.addView(toggleButton("+", extendMenu));
		Button send = new Button(context);
		send.setText("发送");
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = editText.getText().toString();
				if (content.trim().length() > 0 && listener != null) {
					editText.setText("");
					listener.onSendMessage(content);
				}
			}
		});
		bar.addView(send);
		addView(bar);
		emojiconMenu.setVisibility(GONE);
		extendMenu.setVisibility(GONE);
		addView(emojiconMenu);
		addView(extendMenu);
	}

	private Button toggleButton(String text, final View panel) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean open = panel.getVisibility() != VISIBLE;
				emojiconMenu.setVisibility(GONE);
				extendMenu.setVisibility(GONE);
				panel.setVisibility(open ? VISIBLE : GONE);
			}
		});
		return button;
	}

	public void setChatInputMenuListener(ChatInputMenuListener listener) {
		this.listener = listener;
	}

	public EaseEmojiconMenu getEmojiconMenu() {
		return emojiconMenu;
	}

	/** Adds an item (its name and icon resources) to the grid; a tap hands itemId to the listener. */
	public void registerExtendMenuItem(int nameRes, int drawableRes, final int itemId,
			final ExtendMenuItemClickListener listener) {
		TextView item = new TextView(getContext());
		item.setText(nameRes);
		item.setGravity(Gravity.CENTER);
		item.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
		item.setPadding(16, 16, 16, 16);
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(itemId, v);
			}
		});
		extendMenu.addView(item);
	}
}
