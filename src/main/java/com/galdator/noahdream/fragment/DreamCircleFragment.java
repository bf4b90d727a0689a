/*
 * Shows a list of dreams for a city, with a banner pager of topic images as its header and the
 * city found from the device's network location. onCreateView finds the views, adds the header,
 * then attaches the list adapter. The two POST requests fill the shared lists from their
 * callbacks: getDreams fills dreamList one page at a time, and getTalkPics fills imgList, imgViews
 * and tipsViews. pageIndex is shared by refresh, load-more, the publish result and the error
 * paths. Each page of dreams is also saved to the local database, and chat profiles are then
 * resolved from it.
 */
package com.galdator.noahdream.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.galdator.noahdream.R;
import com.galdator.noahdream.activity.CreateDreamActivity;
import com.galdator.noahdream.activity.DreamInfoActivity;
import com.galdator.noahdream.activity.LocationActivity;
import com.galdator.noahdream.activity.LoginActivity;
import com.galdator.noahdream.adapter.DreamCircleListAdapter;
import com.galdator.noahdream.bean.DreamBaseBean;
import com.galdator.noahdream.bean.DreamBean;
import com.galdator.noahdream.bean.User;
import com.galdator.noahdream.db.XDBHelper;
import com.galdator.noahdream.utils.Constants;
import com.galdator.noahdream.utils.SharedPreUtils;
import com.galdator.noahdream.view.XListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Serves as the click listener for the header buttons, the row-click listener for the list and the
 * pull-to-refresh and load-more listener of the XListView.
 */
public class DreamCircleFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private XListView mListView;
	/**
	 * The newest fix from the network provider; getInfoLoca reads it right after onLocationChanged
	 * sets it.
	 */
	private Location loca = null;
	private LocationManager locationManager;
	private LocationListener listener;
	private Context context;
	private View view, headView;
	private List<DreamBean> dreamList;
	private DreamCircleListAdapter mListAdapter;
	private ImageView locateIv;
	private TextView releaseTv, locateTv;
	private ImageOptions imageOptions;
	private LinearLayout indexLayout;
	private ViewPager viewPager;
	private List<View> imgViews;
	private List<View> tipsViews;
	private List<String> imgList;
	private MyViewPagerAdapter pagerAdapter;
	/**
	 * Sent as the "address" filter of every dream request; it comes from the "city" argument, or
	 * is empty when the fragment has no arguments.
	 */
	private String city = "";
	/**
	 * The 1-based page the next getDreams call asks for. Requests that fail or return no rows undo
	 * the increment, so a later pull asks for the same page again.
	 */
	private int pageIndex = 1;
	private TextView contentTv;

	/**
	 * initView must run first because initHeadView adds the header to the list it finds. initData
	 * runs last, so the header is added before the adapter is set.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_dream_circle, container,
				false);
		headView = inflater
				.inflate(R.layout.item_headview_dreamcircle, null);
		context = getActivity();
		initView();
		initHeadView();
		initData();
		return view;
	}

	/**
	 * Both location controls open LocationActivity. Publishing uses request code 1 only for a
	 * logged-in user, and onActivityResult matches that code. Other users are sent to
	 * LoginActivity with no result expected.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_activity_back:// 定位
			Intent locaIntent = new Intent(context, LocationActivity.class);
			context.startActivity(locaIntent);
			break;
		case R.id.head_activity_title:// 定位
			Intent loca = new Intent(context, LocationActivity.class);
			context.startActivity(loca);
			break;
		case R.id.head_activity_right:// 发布
			if (SharedPreUtils.getIsLogin(context)) {
				Intent infoIntent = new Intent(context,
						CreateDreamActivity.class);
				startActivityForResult(infoIntent, 1);
			} else {
				Intent infoIntent = new Intent(context, LoginActivity.class);
				startActivity(infoIntent);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * position counts the header row. parent.getItemAtPosition resolves it through the list's
	 * wrapping adapter, so no offset is subtracted here.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DreamBean bean = (DreamBean) parent.getItemAtPosition(position);
		Intent infoIntent = new Intent(context, DreamInfoActivity.class);
		infoIntent.putExtra("dream", bean);
		context.startActivity(infoIntent);
	}

	/**
	 * Only an OK result for request 1 reloads the first page, so the new dream shows without a
	 * manual pull.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:// 发布成功，刷新列表
				pageIndex = 1;
				getDreams(city);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * The three banner lists are emptied before getTalkPics runs, because its callback appends to
	 * them rather than replacing them.
	 */
	@Override
	public void onRefresh() {
		pageIndex = 1;
		getDreams(city);
		imgViews.clear();
		tipsViews.clear();
		imgList.clear();
		getTalkPics();
	}

	/**
	 * With 10 rows per full page, a pull after page 1 asks for page 2. If that page comes back
	 * empty or fails, pageIndex returns to 1.
	 */
	@Override
	public void onLoadMore() {
		LogUtil.i("pageindex=" + pageIndex);
		pageIndex++;
		getDreams(city);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		locationManager.removeUpdates(listener);
	}

	/**
	 * The location text starts hidden and is shown only once getInfoLoca resolves a city name. The
	 * location request is started from here.
	 */
	private void initView() {
		mListView = (XListView) view
				.findViewById(R.id.fragment_talk_dream_listview);
		locateIv = (ImageView) view.findViewById(R.id.head_activity_back);
		locateIv.setImageResource(R.drawable.locate);
		releaseTv = (TextView) view.findViewById(R.id.head_activity_right);
		releaseTv.setBackgroundResource(R.drawable.release);
		locateTv = (TextView) view.findViewById(R.id.head_activity_title);
		TextView title = (TextView) view
				.findViewById(R.id.head_activity_center_title);
		title.setText("梦想圈");
		// 设置控件的显示状态
		releaseTv.setText("");
		title.setVisibility(View.VISIBLE);
		locateTv.setVisibility(View.GONE);
		releaseTv.setVisibility(View.VISIBLE);
		releaseTv.setOnClickListener(this);
		locateTv.setOnClickListener(this);
		locateIv.setOnClickListener(this);
		// 获取位置
		getLocation();
	}

	private void initHeadView() {
		mListView.addHeaderView(headView);
		// Banner images are bound at a quarter of the screen height, with a loading and a failure
		// drawable.
		imageOptions = new ImageOptions.Builder()
				.setSize(DensityUtil.dip2px(DensityUtil.getScreenWidth()),
						DensityUtil.getScreenHeight() / 4)
				.setImageScaleType(ImageView.ScaleType.FIT_XY)
				.setLoadingDrawableId(R.drawable.icn_loading)
				.setFailureDrawableId(R.drawable.image_fialed).build();
		indexLayout = (LinearLayout) headView
				.findViewById(R.id.item_headview_dreamcircle_layout);
		viewPager = (ViewPager) headView
				.findViewById(R.id.item_headview_dreamcircle_viewpager);
		contentTv = (TextView) headView
				.findViewById(R.id.item_headview_dreamcircle_content);
		contentTv.setBackgroundColor(context.getResources().getColor(
				R.color.half_black));
		contentTv.getBackground().setAlpha(100);
		contentTv.setVisibility(View.GONE);
		imgViews = new ArrayList<View>();
		tipsViews = new ArrayList<View>();
		imgList = new ArrayList<String>();
		pagerAdapter = new MyViewPagerAdapter();
		// The pager is given the same quarter-screen height as the images bound into it.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getScreenHeight() / 4);
		viewPager.setLayoutParams(params);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pageListener);
		// 加载轮播图片
		getTalkPics();
	}

	/**
	 * The request is asynchronous. Its callback uses dreamList and mListAdapter, which are created
	 * a few lines below.
	 */
	private void initData() {
		if (getArguments() != null) {
			city = getArguments().getString("city");
		} else {
			city = "";
		}
		// 从网络获取数据
		getDreams(city);
		// 获取屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;

		dreamList = new ArrayList<DreamBean>();
		mListAdapter = new DreamCircleListAdapter(context, dreamList, width,
				true, true);
		mListView.setAdapter(mListAdapter);
		// Load-more stays off until a page returns at least 10 rows. The listener is attached
		// last, after the adapter and flags are set.
		mListView.setXListViewListener(null);
		// 设置上拉不加载更多
		mListView.setPullLoadEnable(false);
		// 设置下拉刷新
		mListView.setPullRefreshEnable(true);
		mListView.setOnItemClickListener(this);
		mListView.setXListViewListener(this);
	}

	/**
	 * Posts the address, the stored user id and pageIndex. The callback stops the list's refresh
	 * and load-more indicators on every outcome except onFinished. It then merges rows according
	 * to pageIndex.
	 */
	private void getDreams(String address) {
		RequestParams params = new RequestParams(Constants.BASE_URL
				+ Constants.URL_DREAMS_GET);
		params.addBodyParameter("address", address);
		params.addBodyParameter("user_id",
				SharedPreUtils.getUserId(context));
		params.addBodyParameter("page", pageIndex + "");
		LogUtil.i("address == " + address + "  user_id="
				+ SharedPreUtils.getUserId(context));
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {
				LogUtil.i("getDreams onCancelled=" + cex);
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.i("getDreams onError=" + ex);
				mListView.stopRefresh();
				mListView.stopLoadMore();
				// A failed load-more gives back its increment. For example, going from page 2 to 3
				// and failing leaves pageIndex at 2, so the next pull asks for 3 again.
				if (pageIndex > 1) {
					pageIndex--;
				}

			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				LogUtil.i("getDreams onSuccess=" + result);
				mListView.stopRefresh();
				mListView.stopLoadMore();
				try {
					JSONObject object = new JSONObject(result);
					LogUtil.i("length = " + object.length());
					// Only status 1 is parsed. Any other status shows the server's message text as
					// a toast.
					int status = object.getInt("status");
					if (status == 1) {
						String message = object.getString("message");
						Gson gson = new Gson();
						DreamBaseBean basebean = gson.fromJson(message,
								DreamBaseBean.class);
						// 梦想列表请求成功，开始处理
						List<DreamBean> tempList = basebean.getList();
						// Page 1 means a first load, a refresh or a return from publishing, so
						// the old rows are replaced rather than appended to, also by an empty page.
						if (pageIndex == 1) {
							dreamList.clear();// 重新加载，清除之前列表
							mListAdapter.notifyDataSetChanged();
						}
						// A null or empty list falls through to the else branch, which treats it
						// as the end of the data.
						if (tempList != null && tempList.size() > 0) {
							dreamList.addAll(basebean.getList());
							mListAdapter.setList(dreamList);
							mListAdapter.notifyDataSetChanged();
							// 满足结果，可能会有更多，设置可以上拉
							if (tempList.size() >= 10) {
								mListView.setPullLoadEnable(true);
							} else {
								mListView.setPullLoadEnable(false);
							}
							//存数据库，设置环信用户信息
							for (int i = 0; i < tempList.size(); i++) {
								DreamBean bean = tempList.get(i);
								XDBHelper.saveOrUpdateDream(bean);
								// The logged-in user's own row is skipped.
								if (!bean.getUser_id().equals(
										SharedPreUtils.getUserId(context))) {
									User user = new User();
									user.setUser_avatar(bean.getUser_avatar());
									user.setUser_id(bean.getUser_id());
									user.setUser_nickname(bean
											.getUser_nickname());
									XDBHelper.saveOrUpdateUser(user);
								}
							}
							// The provider is set again after each non-empty page. It reads the
							// local user table at lookup time, so users saved later are also
							// found.
							EaseUI.getInstance().setUserProfileProvider(
									new EaseUI.EaseUserProfileProvider() {

										@Override
										public EaseUser getUser(String username) {
											return getUserInfo(username);
										}
									});
						} else {
							// An empty page gives back the load-more increment and turns the pull
							// off.
							if (pageIndex > 1) {
								pageIndex--;
							}
							mListView.setPullLoadEnable(false);
							Toast.makeText(context, "没有更多数据",
									Toast.LENGTH_SHORT).show();
						}
						// 处理热门列表
						if (basebean.getHotlist() != null
								&& basebean.getHotlist().size() > 0) {
							basebean.getHotlist().get(0).setHot(true);
							dreamList.addAll(basebean.getHotlist());
							mListAdapter.setList(dreamList);
							mListAdapter.notifyDataSetChanged();
							mListView.setPullLoadEnable(false);
						}
					} else {
						Toast.makeText(context, object.getString("message"),
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();

				}

			}
		});
	}

	/**
	 * The callback always rebuilds the pager pages and dots from imgList, even when parsing fails
	 * or the status is not 1. In that case it reuses whatever imgList already holds.
	 */
	private void getTalkPics() {
		RequestParams params = new RequestParams(Constants.BASE_URL
				+ Constants.URL_TALK_PICS);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				LogUtil.i("getTalkPics onSuccess=" + result);
				try {
					JSONObject object = new JSONObject(result);
					int status = object.getInt("status");
					if (status == 1) {

						// Old pages and dots are removed before new ones are added, so a refresh
						// does not double the indicator row.
						if (viewPager.getChildCount() > 0) {
							viewPager.removeAllViews();
							pagerAdapter.notifyDataSetChanged();
						}
						if (indexLayout.getChildCount() > 0) {
							indexLayout.removeAllViews();
						}
						JSONArray array = object.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							imgList.add(Constants.BASE_URL
									+ item.getString("topic_images"));
						}
						// With no images, one entry is added so the pager still has one page and
						// one dot.
						if (imgList.size() == 0) {
							imgList.add("");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Each URL gets one page view and one dot. Dot 0 starts white to match the first
				// page shown.
				for (int i = 0; i < imgList.size(); i++) {
					ImageView img = new ImageView(context);
					x.image().bind(img, imgList.get(i), imageOptions);
					imgViews.add(img);
					ImageView tipImg = new ImageView(context);
					tipImg.setPadding(10, 0, 10, 20);
					if (i == 0) {
						tipImg.setImageResource(R.drawable.point_white);
					} else {
						tipImg.setImageResource(R.drawable.point_black);
					}
					tipsViews.add(tipImg);
					indexLayout.addView(tipImg);
				}
				pagerAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Pages come straight from imgViews. Each page view is its own key, which matches the identity
	 * check in isViewFromObject.
	 */
	class MyViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imgViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// a refresh builds new pages: the pager drops the old ones and takes these
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// the page itself: onRefresh may have emptied imgViews while the pager still holds it
			container.removeView((View) object);
		}

		/**
		 * The view is taken from imgViews at the position the pager asks for, so the count must
		 * match imgViews.size().
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(imgViews.get(position));
			return imgViews.get(position);
		}
	}

	// 获取位置
	private void getLocation() {
		// Updates use the network provider with no minimum time or distance. Each fix therefore
		// calls getInfoLoca until a city name is found.
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// A view made again asks again: the listener of the one before stops first.
		if (listener != null) {
			locationManager.removeUpdates(listener);
		}
		listener = new LocationListener() {

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onLocationChanged(Location location) {
				// The fix is kept in a field because getInfoLoca takes no arguments and reads loca
				// itself.
				loca = location;
				LogUtil.i(">>>>>>>>>>>>>>>>onLocationChanged = "
						+ loca.toString());
				getInfoLoca();
			}
		};
		// 获取网络定位
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 0, 0, listener);
	}

	// 通过经纬度，获取详细城市
	private void getInfoLoca() {
		// Asks the Geocoder for at most one address for the latest fix. An IOException is only
		// printed, and updates continue.
		Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		List<Address> addresses;
		try {
			addresses = geocoder.getFromLocation(loca.getLatitude(),
					loca.getLongitude(), 1);
			if (addresses.size() > 0) {
				Address address = addresses.get(0);
				// The locality is saved to preferences even when it is null or empty. Only a
				// non-empty name stops the updates and shows the label.
				SharedPreUtils.setUserAddress(context, address.getLocality());
				if (address.getLocality() != null
						&& !address.getLocality().equals("")) {
					// Updates stop once a city name is known, so no more geocoding runs after
					// that.
					locationManager.removeUpdates(listener);
					locateTv.setVisibility(View.VISIBLE);
					locateTv.setText(address.getLocality());
				}
				LogUtil.i("address =" + address.getLocality());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the chat profile for a username from the local user table, using the username as the
	 * user id. The current chat user is looked up by the stored login id instead.
	 */
	private EaseUser getUserInfo(String username) {
		EaseUser user = null;
		if (username.equals(EMClient.getInstance().getCurrentUser())) {
			User storedUser = XDBHelper.getUserFromId(SharedPreUtils
					.getUserId(context));
			user = new EaseUser(username);
			user.setAvatar(Constants.BASE_URL + storedUser.getUser_avatar());
			user.setNick(storedUser.getUser_nickname());
		} else {
			LogUtil.i("username = " + username);
			User storedUser = XDBHelper.getUserFromId(username);
			user = new EaseUser(username);
			// An author missing from the table still gets a profile, but with only the username
			// and no avatar or nick.
			if (storedUser != null) {
				user.setAvatar(Constants.BASE_URL + storedUser.getUser_avatar());
				user.setNick(storedUser.getUser_nickname());
			}
		}
		return user;
	}

	/**
	 * The page-change listener only keeps the dot indicator in step with the selected banner page.
	 */
	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			drawPointView(position);
		}
	};

	/**
	 * Marks the dot at index white and every other dot black. For example, with three dots and
	 * index 1, dots 0 and 2 turn black and dot 1 turns white.
	 */
	private void drawPointView(int index) {
		for (int i = 0; i < tipsViews.size(); i++) {
			if (index == i) {
				((ImageView) tipsViews.get(i))
						.setImageResource(R.drawable.point_white);
			} else {
				((ImageView) tipsViews.get(i))
						.setImageResource(R.drawable.point_black);
			}
		}
	}

}
