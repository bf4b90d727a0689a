/*
 * Shows city names grouped under letter headers, where a city's letter is the first character of
 * CharacterParser.getSortKey(city). A header is visible on the first row and on any row whose
 * letter differs from the previous city's, so the groups come out right only when citys is already
 * ordered by sort key. getPositionForSection maps a section letter to the first row in that group.
 */
package com.galdator.noahdream.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdator.noahdream.R;
import com.galdator.noahdream.utils.CharacterParser;

import java.util.List;

public class SortCityAdapter extends BaseAdapter {

	private List<String> citys;
	private Context context;

	public SortCityAdapter(List<String> citys, Context context) {
		this.citys = citys;
		this.context = context;
	}

	public List<String> getCitys() {
		return citys;
	}

	public void setCitys(List<String> citys) {
		this.citys = citys;
	}

	@Override
	public int getCount() {
		return citys.size();
	}

	@Override
	public Object getItem(int position) {
		return citys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convrtView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convrtView == null || convrtView.getTag() == null) {
			convrtView = LayoutInflater.from(context).inflate(R.layout.item_sort_city, null);
			holder = new ViewHolder();
			holder.letterTv = (TextView) convrtView.findViewById(R.id.item_sort_city_letter);
			holder.cityNameTv = (TextView) convrtView.findViewById(R.id.item_sort_city_name);
			convrtView.setTag(holder);
		} else {
			holder = (ViewHolder) convrtView.getTag();
		}
		String city = citys.get(position);
		char curLetter = CharacterParser.getSortKey(city).charAt(0);

		// Visibility is reset before the comparison because a recycled row may still have its
		// header hidden from earlier use.
		holder.letterTv.setVisibility(View.VISIBLE);
		holder.letterTv.setText(String.valueOf(curLetter));
		holder.cityNameTv.setText(city);

		if (position > 0) {
			String preCity = citys.get(position-1);
			char preLetter = CharacterParser.getSortKey(preCity).charAt(0);
			if (curLetter == preLetter) {
				holder.letterTv.setVisibility(View.GONE);
			} else {
				holder.letterTv.setVisibility(View.VISIBLE);
			}
		}
		return convrtView;
	}

	class ViewHolder {
		TextView letterTv;
		TextView cityNameTv;
	}

	/**
	 * Scans the list in order, comparing each city's first sort-key character as an int with
	 * section. For section 'B' (66) it returns the index of the first city whose key starts with
	 * B, and -1 when no city does.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			int sortKey = CharacterParser.getSortKey(citys.get(i)).charAt(0);
			if (sortKey == section) {
				return i;
			}
		}
		return -1;
	}
}
