/*
 * Stand-in for the chat UI kit's emoji menu: each added group is a row of emoji; a tap puts the
 * emoji into the input menu's text at the cursor.
 */
package com.hyphenate.easeui.widget.emojicon;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;

public class EaseEmojiconMenu extends LinearLayout {
	private final EditText target;

	public EaseEmojiconMenu(Context context, EditText target) {
		super(context);
		this.target = target;
		setOrientation(VERTICAL);
	}

	public void addEmojiconGroup(EaseEmojiconGroupEntity group) {
		LinearLayout row = new LinearLayout(getContext());
		for (final String emoji : group.getEmojicons()) {
			TextView item = new TextView(getContext());
			item.setText(emoji);
			item.setTextSize(24);
			item.setPadding(12, 8, 12, 8);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap writes the emoji straight into the EditText handed to the constructor,
					// unlike the chat UI kit's menu, which reports the tap to a menu listener and
					// leaves the text to the input menu.
					target.getText().insert(Math.max(target.getSelectionStart(), 0), emoji);
				}
			});
			row.addView(item);
		}
		HorizontalScrollView scroll = new HorizontalScrollView(getContext());
		scroll.addView(row);
		addView(scroll);
	}
}
