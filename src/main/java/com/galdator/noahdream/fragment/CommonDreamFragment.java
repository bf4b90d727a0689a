/*
 * Shows one category of help items: a pinned banner item on top and a paged list below, both
 * fetched by form POSTs through xUtils and parsed with Gson into HelpBaseBean. Creating the view
 * stores the view and context, then initView wires the widgets and initData issues the banner
 * request and the first page request for type "1". The four tabs and the list's load-more callback
 * share the type and pageIndex fields, and every response callback reads pageIndex to decide
 * whether to clear the list or roll the page back. Tapping the banner, the donate button or a list
 * row opens DonationInfoActivity with the item under the "helpbean" extra.
 */
package com.galdator.noahdream.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galdator.noahdream.R;
import com.galdator.noahdream.activity.DonationInfoActivity;
import com.galdator.noahdream.adapter.HelpDreamAdapter;
import com.galdator.noahdream.bean.HelpBaseBean;
import com.galdator.noahdream.bean.HelpDreamBean;
import com.galdator.noahdream.utils.CommonUtils;
import com.galdator.noahdream.utils.Constants;
import com.galdator.noahdream.utils.SharedPreUtils;
import com.galdator.noahdream.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 助梦--普通fragment（1.2.3.4）
 */
public class CommonDreamFragment extends Fragment implements View.OnClickListener,
		XListView.IXListViewListener {

	private ImageView imgV;// 背景图片
	private TextView imgTextTv;// 图片文字
	private TextView donateTv;// 立即捐款button

	private TextView heartTv, natureTv, animalTv, nearByTv, nodataTv;

	private XListView mListView; // 列表信息
	private List<HelpDreamBean> mList;
	/**
	 * Category code sent as budream_type, "1" to "4", matching the tab order; starts at "1"
	 * because the heart tab is preselected in initView.
	 */
	private String type = "1";
	private Context context;
	private HelpDreamAdapter mAdapter;
	private View view;
	/** 置顶的助梦实体bean */
	private HelpDreamBean topHelpBean;
	/**
	 * One-based page number for the next list request: tab clicks reset it to 1, onLoadMore raises
	 * it before requesting, and failed or empty pages lower it again without going below 1.
	 */
	private int pageIndex = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_common, container, false);
		context = this.getActivity();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Gives the banner focus again on each resume, the same request initView makes on first
		// setup.
		imgV.setFocusable(true);
		imgV.setFocusableInTouchMode(true);
		imgV.requestFocus();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.fragment_common_image:
		case R.id.fragment_common_donation_now: // 图片或立即捐款
			intent = new Intent(context, DonationInfoActivity.class);
			// topHelpBean stays null until getTopHost receives status 1 with a non-empty list, so
			// an early tap passes a null extra.
			intent.putExtra("helpbean", topHelpBean);
			context.startActivity(intent);
			break;
		case R.id.fragment_common_heart_text: // 爱心
			heartTv.setSelected(true);
			natureTv.setSelected(false);
			animalTv.setSelected(false);
			nearByTv.setSelected(false);
			heartTv.setTextColor(context.getResources().getColor(R.color.black));
			natureTv.setTextColor(context.getResources().getColor(R.color.gray));
			animalTv.setTextColor(context.getResources().getColor(R.color.gray));
			nearByTv.setTextColor(context.getResources().getColor(R.color.gray));
			// Resetting to 1 makes the response handler clear the old category's rows before
			// adding the new ones.
			pageIndex = 1;
			type = "1";
			getHelpDreamList(type, "", true);
			break;
		case R.id.fragment_common_nature_text: // 自然
			natureTv.setSelected(true);
			heartTv.setSelected(false);
			animalTv.setSelected(false);
			nearByTv.setSelected(false);
			natureTv.setTextColor(context.getResources().getColor(R.color.black));
			heartTv.setTextColor(context.getResources().getColor(R.color.gray));
			animalTv.setTextColor(context.getResources().getColor(R.color.gray));
			nearByTv.setTextColor(context.getResources().getColor(R.color.gray));
			pageIndex = 1;
			type = "2";
			getHelpDreamList(type, "", true);
			break;
		case R.id.fragment_common_animal_text: // 动物
			animalTv.setSelected(true);
			natureTv.setSelected(false);
			heartTv.setSelected(false);
			nearByTv.setSelected(false);
			animalTv.setTextColor(context.getResources().getColor(R.color.black));
			natureTv.setTextColor(context.getResources().getColor(R.color.gray));
			heartTv.setTextColor(context.getResources().getColor(R.color.gray));
			nearByTv.setTextColor(context.getResources().getColor(R.color.gray));
			pageIndex = 1;
			type = "3";
			getHelpDreamList(type, "", true);
			break;
		case R.id.fragment_common_locate_text: // 附近
			nearByTv.setSelected(true);
			natureTv.setSelected(false);
			animalTv.setSelected(false);
			heartTv.setSelected(false);
			nearByTv.setTextColor(context.getResources().getColor(R.color.black));
			natureTv.setTextColor(context.getResources().getColor(R.color.gray));
			animalTv.setTextColor(context.getResources().getColor(R.color.gray));
			heartTv.setTextColor(context.getResources().getColor(R.color.gray));
			pageIndex = 1;
			type = "4";
			// Only the nearby tab sends an address, the one held by SharedPreUtils; the other tabs
			// send an empty string.
			getHelpDreamList(type, SharedPreUtils.getUserAddress(context), true);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		imgV = (ImageView) view.findViewById(R.id.fragment_common_image);
		imgTextTv = (TextView) view
				.findViewById(R.id.fragment_common_image_title);
		donateTv = (TextView) view.findViewById(R.id.fragment_common_donation_now);
		heartTv = (TextView) view.findViewById(R.id.fragment_common_heart_text);
		natureTv = (TextView) view.findViewById(R.id.fragment_common_nature_text);
		animalTv = (TextView) view.findViewById(R.id.fragment_common_animal_text);
		nearByTv = (TextView) view.findViewById(R.id.fragment_common_locate_text);
		nodataTv = (TextView) view.findViewById(R.id.fragment_common_nodata);
		mListView = (XListView) view.findViewById(R.id.fragment_common_listview);

		imgTextTv.setBackgroundColor(context.getResources().getColor(
				R.color.half_black));
		// Drawable alpha runs from 0 to 255, so 100 leaves the caption background about 40 percent
		// opaque.
		imgTextTv.getBackground().setAlpha(100);

		imgV.setFocusable(true);
		imgV.setFocusableInTouchMode(true);
		imgV.requestFocus();

		heartTv.setSelected(true);
		natureTv.setSelected(false);
		animalTv.setSelected(false);
		nearByTv.setSelected(false);
		heartTv.setTextColor(context.getResources().getColor(R.color.black));
		natureTv.setTextColor(context.getResources().getColor(R.color.gray));
		animalTv.setTextColor(context.getResources().getColor(R.color.gray));
		nearByTv.setTextColor(context.getResources().getColor(R.color.gray));

		imgV.setOnClickListener(this);
		donateTv.setOnClickListener(this);
		heartTv.setOnClickListener(this);
		natureTv.setOnClickListener(this);
		animalTv.setOnClickListener(this);
		nearByTv.setOnClickListener(this);
		mListView.setOnItemClickListener(itemClick);
		// Load-more starts off and is switched on only after a page of at least 10 rows arrives;
		// pull-to-refresh stays off and onRefresh does nothing.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);

	}

	private void initData() {
		mList = new ArrayList<HelpDreamBean>();
		mAdapter = new HelpDreamAdapter(mList, context);
		// Runs while the list is empty, so with 0 rows the height becomes 250 minus one divider
		// height; each later page recomputes it.
		setListViewHeight(mListView);
		mListView.setAdapter(mAdapter);
		// The banner and list requests are independent and their callbacks may finish in either
		// order.
		getTopHost();
		getHelpDreamList("1", "", false);
	}

	// 获取置顶的信息
	private void getTopHost() {
		RequestParams params = new RequestParams(Constants.BASE_URL
				+ Constants.URL_HELP_DREAM_TOP);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				LogUtil.i("getTopHost  onSuccess=" + result);
				Gson gson = new Gson();
				HelpBaseBean baseBean = gson.fromJson(result, HelpBaseBean.class);
				if (baseBean.getStatus() == 1) {
					List<HelpDreamBean> list = baseBean.getData();
					if (list == null || list.isEmpty()) {
						return;
					}
					// The first entry of the returned list is used as the pinned item; any further
					// entries are ignored.
					topHelpBean = list.get(0);
					ImageOptions imageOptions = new ImageOptions.Builder()
							.setSize(DensityUtil.getScreenWidth(),
									DensityUtil.getScreenHeight() / 4)
							.setImageScaleType(ImageView.ScaleType.FIT_XY)
							.setLoadingDrawableId(R.drawable.common_1)
							.setFailureDrawableId(R.drawable.common_1).build();
					if (topHelpBean.getBudream_images() != null
							&& !topHelpBean.getBudream_images().equals("")) {
						// Image paths are joined by semicolons and only the first is shown, for
						// example "a.jpg;b.jpg" loads BASE_URL + "a.jpg".
						String[] urls = topHelpBean.getBudream_images().split(";");
						x.image().bind(imgV, Constants.BASE_URL + urls[0], imageOptions);
						// Banner takes full screen width and a quarter of screen height, e.g. 1080
						// by 480 on a 1080 by 1920 screen.
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								DensityUtil.getScreenWidth(),
								DensityUtil.getScreenHeight() / 4);
						imgV.setLayoutParams(params);// 设置图片的宽、高
					}
					imgTextTv.setText(topHelpBean.getBudream_name());
				}
			}

			@Override
			public void onError(Throwable throwable, boolean onCallback) {
				LogUtil.i("getTopHost  onError=" + throwable);
			}

			@Override
			public void onCancelled(Callback.CancelledException cancelledException) {
				LogUtil.i("getTopHost  onCancelled=" + cancelledException);
			}

			@Override
			public void onFinished() {
			}
		});
	}

	private void getHelpDreamList(String type, String adress, boolean isshow) {
		// With isshow false the dialog is cancelled at once, so only tab switches keep a progress
		// dialog on screen.
		final ProgressDialog dialog = CommonUtils.showProgressDialog(context, "");
		if (!isshow) {
			dialog.cancel();
		}
		RequestParams params = new RequestParams(Constants.BASE_URL
				+ Constants.URL_HELP_DREAM_LIST);
		params.addBodyParameter("budream_type", type);
		params.addBodyParameter("address", adress);
		// The page comes from the field, so onLoadMore must bump pageIndex before calling this
		// method.
		params.addBodyParameter("page", String.valueOf(pageIndex));
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				mListView.stopLoadMore();
				LogUtil.i("getHelpDreamList  onSuccess=" + result);
				Gson gson = new Gson();
				HelpBaseBean baseBean = gson.fromJson(result, HelpBaseBean.class);

				// Page 1 clears the rows before the status is checked, so a failed first page of a
				// new tab still empties the old rows.
				if (pageIndex == 1) {
					mList.clear();
					mAdapter.notifyDataSetChanged();
				}
				if (baseBean.getStatus() == 1) {
					List<HelpDreamBean> tempList = baseBean.getData();
					if (tempList != null && tempList.size() > 0) {
						mList.addAll(tempList);
						// mList is handed to the adapter again after the append, then
						// setListViewHeight measures the new row count before the list is redrawn.
						mAdapter.setList(mList);
						setListViewHeight(mListView);
						mAdapter.notifyDataSetChanged();
						// A page of 10 or more rows is treated as possibly not the last; a shorter
						// non-empty page leaves the load-more setting as it was.
						if (tempList.size() >= 10) {
							mListView.setPullLoadEnable(true);
						}
					} else {
						if (pageIndex > 1) {
							// Undoes the bump from onLoadMore: if page 3 comes back empty,
							// pageIndex returns to 2 so the next pull asks for page 3 again.
							pageIndex--;
						}
						mListView.setPullLoadEnable(false);
						Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
					}
					// Swaps the list for the "no data" text when nothing has been loaded; this
					// runs only on status 1 responses.
					if (mList == null || mList.size() == 0) {
						nodataTv.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					} else {
						nodataTv.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
					}
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				} else {
					// Same rollback as an empty page or an error.
					if (pageIndex > 1) {
						pageIndex--;
					}
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}

			@Override
			public void onError(Throwable throwable, boolean onCallback) {
				LogUtil.i("getHelpDreamList  onError=" + throwable);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				mListView.stopLoadMore();
				// Network failure rolls the page back just as an empty or rejected page does, so a
				// retry requests the same page.
				if (pageIndex > 1) {
					pageIndex--;
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cancelledException) {
				LogUtil.i("getHelpDreamList  onCancelled=" + cancelledException);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				mListView.stopLoadMore();
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * 设置listview高度
	 */
	private void setListViewHeight(XListView listView) {
		// Sums the measured height of every row built fresh by the adapter so the list can be laid
		// out at full height, e.g. 3 rows of 100 px with 2 px dividers give 300 + 250 + 4 = 554.
		if (mAdapter != null) {
			int totalHeight = 0;
			int len = mAdapter.getCount();
			// mAdapter.getCount()返回数据项的数目
			for (int i = 0; i < len; i++) {// 遍历
				// Passing null as the recycled view makes the adapter build a new row, which costs
				// one view per item on each call.
				View listItem = mAdapter.getView(i, null, listView);
				// Each row is measured at its natural size.
				listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + 250
					+ (listView.getDividerHeight() * (mAdapter.getCount() - 1));
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			listView.setLayoutParams(params);
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		pageIndex++;
		// Load-more keeps the current tab's type and resends the stored address only for the
		// nearby tab, matching what the tab click sent.
		getHelpDreamList(type, "4".equals(type) ? SharedPreUtils.getUserAddress(context) : "", false);
	}

	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View itemView, int position, long id) {
			// The row is read through the AdapterView rather than mList directly, so the position
			// is resolved by the list itself.
			HelpDreamBean helpBean = (HelpDreamBean) adapter.getItemAtPosition(position);
			Intent intent = new Intent(context, DonationInfoActivity.class);
			intent.putExtra("helpbean", helpBean);
			context.startActivity(intent);
		}
	};
}
