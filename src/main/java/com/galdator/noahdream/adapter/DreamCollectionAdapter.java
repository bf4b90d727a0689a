/*
 * Binds the user's collected dreams to list rows. Each getView call fills in the owner's nickname,
 * avatar and collect date, then shows either the description or a strip of pictures. The pictures
 * come from a semicolon-separated string, and at most two are shown. Tapping a picture opens
 * ImageInfoActivity with the whole url string and that picture's index. The list is held by
 * reference, and setList only swaps it, so the caller must call notifyDataSetChanged afterwards.
 */
package com.galdator.noahdream.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdator.noahdream.R;
import com.galdator.noahdream.activity.ImageInfoActivity;
import com.galdator.noahdream.bean.CollectionBean;
import com.galdator.noahdream.utils.Constants;
import com.galdator.noahdream.utils.TimeUtils;
import com.galdator.noahdream.view.CircleImageView;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 收藏的梦想 适配器
 */
public class DreamCollectionAdapter extends BaseAdapter {

	private List<CollectionBean> list;
	private Context context;
	private ImageOptions imageOptions;
	/**
	 * Row width in pixels; each picture is sized to a third of it.
	 */
	private int width;
	public DreamCollectionAdapter(Context context,List<CollectionBean> list,int width){
		this.context = context;
		this.list = list;
		this.width = width;
		// Shared by the avatar of every row: a 120dp square with 5dp corners, and big_avatar if
		// loading fails.
		imageOptions = new ImageOptions.Builder()
		.setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
		.setRadius(DensityUtil.dip2px(5))
		.setCrop(true)
		.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
		.setLoadingDrawableId(R.drawable.icn_loading)
		.setFailureDrawableId(R.drawable.big_avatar).build();
	}
	
	public List<CollectionBean> getList() {
		return list;
	}

	public void setList(List<CollectionBean> list) {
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
		// convertView is ignored and a new row is inflated on every call, so picLayout always
		// starts with no ImageViews from an earlier row before addView runs below.
		View view = LayoutInflater.from(context).inflate(R.layout.item_collection, null);
		CircleImageView avatarImgv = (CircleImageView) view.findViewById(R.id.item_collection_avatar);
		TextView nameTv = (TextView) view.findViewById(R.id.item_collection_name);
		TextView contentTv = (TextView) view.findViewById(R.id.item_collection_content);
		LinearLayout picLayout = (LinearLayout) view.findViewById(R.id.item_collection_pic_layout);
		TextView tiemTv = (TextView) view.findViewById(R.id.item_collection_time);
		CollectionBean collectBean = list.get(position);
		if(collectBean != null){
			nameTv.setText(collectBean.getDuser_nickname());
			//没有内容的时 内容  显示 图片
			String content = collectBean.getDream_describe();
			// The literal text "null" counts as no description, the same as null or empty. Then
			// the picture strip is shown instead; otherwise the strip is hidden, though pictures
			// are still added to it below.
			if(content == null || "".equals(content) || "null".equals(content)){
				contentTv.setVisibility(View.GONE);
				picLayout.setVisibility(View.VISIBLE);
			}else{
				contentTv.setVisibility(View.VISIBLE);
				picLayout.setVisibility(View.GONE);
			}
			contentTv.setText(collectBean.getDream_describe());
			x.image().bind(avatarImgv,Constants.BASE_URL+collectBean.getDuser_avatar(), imageOptions);
			tiemTv.setText(TimeUtils.timedY(collectBean.getCol_time()));
			//加载 图片
			final String picUrls = collectBean.getDream_images();
			// "0" also means no pictures, so the row is returned before any ImageView is created.
			if(picUrls == null || "".equals(picUrls) || "0".equals(picUrls)){
				return view;
			}
			
			// For example, "a.jpg;b.jpg;c.jpg" gives three urls, and the loop breaks at i == 2, so
			// only a.jpg and b.jpg are added.
			String[] urls = picUrls.split(";");
			// One params object serves every picture; with width 900 each one is 300 by 300
			// pixels.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width/3, width/3);
			for (int i=0;i< urls.length;i++) {
				// A final copy of the index lets the click handler pass this picture's position as
				// "current".
				final int current = i;
				//最多显示2张图片
				if(i>1){
					break;
				}
				// These options match the avatar options except for the failure drawable,
				// image_fialed.
				ImageOptions imageOptions = new ImageOptions.Builder()
				.setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
				.setRadius(DensityUtil.dip2px(5))
				.setCrop(true)
				.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
				.setLoadingDrawableId(R.drawable.icn_loading)
				.setFailureDrawableId(R.drawable.image_fialed).build();
				ImageView img = new ImageView(context);
				x.image().bind(img,Constants.BASE_URL+urls[i], imageOptions,null);
				img.setLayoutParams(params);
				// Every image holds this same params object, so the 50px right margin applies to
				// each picture in the strip.
				params.setMargins(0, 0, 50, 0);
				picLayout.addView(img);
				img.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intentBig = new Intent(context,ImageInfoActivity.class);
						intentBig.putExtra("urls", picUrls);
						intentBig.putExtra("current", current);
						context.startActivity(intentBig);
					}
				});
			}
			
			
		}
		
		return view;
	}

}
