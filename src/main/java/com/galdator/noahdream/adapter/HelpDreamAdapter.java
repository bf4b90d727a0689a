/*
 * Shows the dreams open for donation. Each row has the first picture, name, intro and funding
 * progress as both a percentage and a progress bar. The rows reuse views through a ViewHolder kept
 * in each view's tag. Tapping "know details" opens DonationInfoActivity with the row's bean as an
 * extra. setList only swaps the list, so the caller must refresh the view afterwards.
 */
package com.galdator.noahdream.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdator.noahdream.R;
import com.galdator.noahdream.activity.DonationInfoActivity;
import com.galdator.noahdream.bean.HelpDreamBean;
import com.galdator.noahdream.utils.Constants;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 帮助点  梦想 信息的 适配器
 */
public class HelpDreamAdapter extends BaseAdapter {

	private Context context;
	private List<HelpDreamBean> list;
	private LayoutInflater inflater;
	/**
	 * Crops and rounds the dream picture with 5dp corners, with img_bg while loading and
	 * image_fialed on failure.
	 */
	private ImageOptions imageOptions;
	public HelpDreamAdapter(List<HelpDreamBean> list,Context context){
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
		imageOptions = new ImageOptions.Builder()
		.setCrop(true)
		.setRadius(DensityUtil.dip2px(5))
		.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
		.setLoadingDrawableId(R.drawable.img_bg)
		.setFailureDrawableId(R.drawable.image_fialed).build();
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

	public List<HelpDreamBean> getList() {
		return list;
	}

	public void setList(List<HelpDreamBean> list) {
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null || convertView.getTag() == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_listview_common, null);
			holder.dreamImgv = (ImageView) convertView.findViewById(R.id.item_common_img_url);
			holder.nameTv = (TextView) convertView.findViewById(R.id.item_common_name);
			holder.knowDetailsTv = (TextView) convertView.findViewById(R.id.item_common_know_details);
			holder.infoTv = (TextView) convertView.findViewById(R.id.item_common_info);
			holder.progressTv = (TextView) convertView.findViewById(R.id.item_common_plan_progress);
			holder.proBar = (ProgressBar) convertView.findViewById(R.id.item_common_progress_bar);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final HelpDreamBean bean = list.get(position);
		if(bean != null){
		
			holder.nameTv.setText(bean.getBudream_name());
			holder.infoTv.setText(bean.getBudream_intro());
			// Both amounts are numeric strings; a null or non-numeric value makes parseInt throw
			// NumberFormatException.
			int total = Integer.parseInt(bean.getBudream_credits());
			int current = Integer.parseInt(bean.getBudream_income());
			// For example, a total of 300 and an income of 75 give 7500 / 300 = 25%. The long cast
			// keeps current*100 from overflowing an int, and a total of 0 leaves the percentage at
			// 0.
			long progress = 0;
			if(total!= 0){
				progress = (long)current*100/total;
			}
			holder.progressTv.setText(progress+"%");
			// The bar uses the raw amounts as its max and progress, so its fill matches the
			// percentage without rounding.
			holder.proBar.setMax(total);
			holder.proBar.setProgress(current);
			//加载第一张照片
			if(bean.getBudream_images() != null && !bean.getBudream_images().equals("")){
				String[] urls = bean.getBudream_images().split(";");
				x.image().bind(holder.dreamImgv,Constants.BASE_URL+urls[0], imageOptions);
			}else{
				holder.dreamImgv.setImageResource(R.drawable.img_bg);
			}
			//查看详情的点击事件
			holder.knowDetailsTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,DonationInfoActivity.class);
					// The bean is passed as an intent extra, so HelpDreamBean must be Serializable
					// or Parcelable for this putExtra overload.
					intent.putExtra("helpbean", bean);
					context.startActivity(intent);
				}
			});
			
		}
		
		return convertView;
	}
	
	class ViewHolder{
		private ImageView dreamImgv;
		private TextView nameTv;
		private TextView infoTv;
		private TextView knowDetailsTv;//了解详情
		private TextView progressTv;//进度百分比
		private ProgressBar proBar;
	}

}
