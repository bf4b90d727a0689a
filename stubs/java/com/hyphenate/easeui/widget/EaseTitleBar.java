/*
 * Stand-in for the chat UI kit's EaseTitleBar: a back button, the title and an optional right
 * button, built in code.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EaseTitleBar extends LinearLayout {
	private final TextView leftView;
	private final TextView titleView;
	private final ImageView rightView;

	/**
	 * Takes only a Context, unlike the chat UI kit's title bar, which also takes an AttributeSet
	 * and reads its title and images from XML attributes.
	 */
	public EaseTitleBar(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0xFF3F51B5);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		leftView = new TextView(context);
		leftView.setText("返回");
		leftView.setTextColor(Color.WHITE);
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(18);
		rightView = new ImageView(context);
		rightView.setVisibility(View.GONE);
		addView(leftView);
		addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(rightView);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public String getTitle() {
		return titleView.getText().toString();
	}

	public void setLeftLayoutClickListener(OnClickListener listener) {
		leftView.setOnClickListener(listener);
	}

	public void setRightImageResource(int resId) {
		rightView.setImageResource(resId);
		rightView.setVisibility(View.VISIBLE);
	}

	public void setRightLayoutClickListener(OnClickListener listener) {
		rightView.setOnClickListener(listener);
	}
}
