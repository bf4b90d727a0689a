/*
 * Feeds a ListView with one row per HelperBean, showing an avatar, a name, a donated amount and a
 * message. getView keeps the four child views in a ViewHolder stored as the row's tag, so the
 * lookups run only when a row is first inflated. Each row is then filled from list.get(position).
 * The amount line is a styled string in which only the number is coloured, and the avatar is
 * loaded asynchronously by xUtils from BASE_URL plus the bean's avatar path.
 */
package com.galdator.noahdream.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdator.noahdream.R;
import com.galdator.noahdream.bean.HelperBean;
import com.galdator.noahdream.utils.Constants;
import com.galdator.noahdream.view.CircleImageView;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class HelpersAdapter extends BaseAdapter {
	private List<HelperBean> list;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Built once in the constructor and shared by every row, it shows a loading drawable while an
	 * avatar downloads and a fallback avatar when the download fails.
	 */
	private ImageOptions imageOptions;

	class ViewHolder {
		private CircleImageView avatarIv;
		private TextView nameTv;
		private TextView monTv;
		private TextView msgTv;
	}

	public HelpersAdapter(Context context, List<HelperBean> list) {
		this.context = context;
		setList(list);
		imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
				.setLoadingDrawableId(R.drawable.icn_loading).setFailureDrawableId(R.drawable.big_avatar).build();

		this.inflater = LayoutInflater.from(context);
	}

	public List<HelperBean> getList() {
		return list;
	}

	public void setList(List<HelperBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row that has no tag carries no holder, so it is inflated afresh just like a
		// missing row.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_listview_helpers, null);

			holder.avatarIv = (CircleImageView) convertView.findViewById(R.id.item_donation_helpers_avatar);
			holder.nameTv = (TextView) convertView.findViewById(R.id.item_donation_helpers_name);
			holder.monTv = (TextView) convertView.findViewById(R.id.item_donation_helpers_money);
			holder.msgTv = (TextView) convertView.findViewById(R.id.item_donation_helpers_msg);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HelperBean helper = list.get(position);
		if (helper != null) {
			holder.nameTv.setText(helper.getUser_name());
			String money = "已捐款" + helper.getMon_value() + "元";
			SpannableStringBuilder style = new SpannableStringBuilder(money);
			// The span runs from just after the prefix's last character up to the suffix
			// character, so only the amount gets the colour. For a value of 50 the text is six
			// characters long and indexOf gives 2 and 5, so the span covers indices 3 to 5, which
			// is "50".
			style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)),
					money.indexOf("款") + 1, money.indexOf("元"),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.monTv.setText(style);
			holder.msgTv.setText(helper.getBudream_message());

			x.image()
					.bind(holder.avatarIv, Constants.BASE_URL + helper.getUser_avatar(),
							imageOptions);
		}
		return convertView;
	}

}
