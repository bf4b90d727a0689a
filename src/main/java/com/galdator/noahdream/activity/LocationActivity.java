/*
 * Lets the user pick a city from a bundled string array that is sorted by CharacterParser's pinyin
 * sort key, with an A-Z column for jumping through the list. Picking a city restarts MainActivity
 * with that city as an extra and closes this screen. The back arrow and the letter views share one
 * onClick, which checks for the back id first and treats every other click as a letter.
 */
package com.galdator.noahdream.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galdator.noahdream.R;
import com.galdator.noahdream.adapter.SortCityAdapter;
import com.galdator.noahdream.utils.CharacterParser;
import com.galdator.noahdream.utils.SharedPreUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择城市：当前定位，按拼音排序的城市列表和 A-Z 字母索引。点击城市回到首页，梦想圈按该城市加载。
 */
public class LocationActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ListView listView;
	private SortCityAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_location);
		initView();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.head_activity_back) {
			finish();
			return;
		}
		// 字母索引：滚动到该字母的第一个城市
		int position = adapter.getPositionForSection(((TextView) v).getText().charAt(0));
		if (position != -1) {
			listView.setSelection(position);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("city", (String) adapter.getItem(position));
		// CLEAR_TOP removes the screens above an existing MainActivity. With the standard launch
		// mode that instance is recreated, so its onCreate reads the new city.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	private void initView() {
		ImageView backIv = (ImageView) findViewById(R.id.head_activity_back);
		TextView backTv = (TextView) findViewById(R.id.head_activity_title);
		TextView titleTv = (TextView) findViewById(R.id.head_activity_center_title);
		backTv.setVisibility(View.GONE);
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText("选择城市");
		backIv.setOnClickListener(this);

		String address = SharedPreUtils.getUserAddress(this);
		((TextView) findViewById(R.id.activity_location_current)).setText("当前定位："
				+ (address.equals("") ? "未知" : address));

		List<String> citys = new ArrayList<String>(Arrays.asList(getResources()
				.getStringArray(R.array.location_citys)));
		// Sorted here so the list follows the same letter order that the A-Z index jumps through.
		Collections.sort(citys, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return CharacterParser.getSortKey(lhs).compareTo(CharacterParser.getSortKey(rhs));
			}
		});
		listView = (ListView) findViewById(R.id.activity_location_listview);
		adapter = new SortCityAdapter(citys, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		LinearLayout letterLayout = (LinearLayout) findViewById(R.id.activity_location_letters);
		// Each letter gets zero height and weight 1, so the 26 letters split the column's height
		// evenly.
		for (char letter = 'A'; letter <= 'Z'; letter++) {
			TextView letterTv = new TextView(this);
			letterTv.setText(String.valueOf(letter));
			letterTv.setGravity(Gravity.CENTER);
			letterTv.setTextColor(0xFF3F8FE0);
			letterTv.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
			letterTv.setOnClickListener(this);
			letterLayout.addView(letterTv);
		}
	}
}
