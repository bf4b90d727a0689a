/*
 * Shows full-size images in a ViewPager, one ImageView per ';'-separated path from the "urls"
 * extra, opening at the "current" index. onCreate creates and binds every view up front.
 * ImagePagerAdapter only adds these same views to the pager and removes them, so each view serves
 * as its own page key.
 */
package com.galdator.noahdream.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.galdator.noahdream.R;
import com.galdator.noahdream.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 查看大图。extras: "urls" 图片路径，以 ";" 分隔，相对 BASE_URL；"current" 打开时显示的序号。
 */
public class ImageInfoActivity extends Activity {

	private ViewPager viewPager;
	private List<View> imgViews;
	private ImageOptions imageOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_info);
		imageOptions = new ImageOptions.Builder()
				.setImageScaleType(ImageView.ScaleType.FIT_CENTER)
				.setLoadingDrawableId(R.drawable.icn_loading)
				.setFailureDrawableId(R.drawable.image_fialed).build();
		viewPager = (ViewPager) findViewById(R.id.activity_imageinfo_viewpager);
		imgViews = new ArrayList<View>();
		// Same format that DreamInfoActivity passes: "a.jpg;b.jpg" gives two pages, in that order.
		String[] urls = getIntent().getStringExtra("urls").split(";");
		for (int i = 0; i < urls.length; i++) {
			ImageView img = new ImageView(this);
			x.image().bind(img, Constants.BASE_URL + urls[i], imageOptions);
			imgViews.add(img);
		}
		viewPager.setAdapter(new ImagePagerAdapter());
		// Applied after setAdapter so the pager has pages to select. Without the extra the first
		// page shows, and ViewPager clamps an index past the last page.
		viewPager.setCurrentItem(getIntent().getIntExtra("current", 0));
	}

	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imgViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself, so an identity check is enough to match a
			// page to its view.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(imgViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(imgViews.get(position));
			return imgViews.get(position);
		}
	}
}
