/*
 * Shows a heart-credit leaderboard together with the current user's own total. onCreate builds the
 * views and list adapter, then posts the stored user id to the ranking endpoint once. When the
 * reply holds more than three entries, the first three fill the fixed podium slots and the rest
 * are appended to mList, which the adapter reads. The list view's height is then set to fit every
 * row. Pull-to-refresh and load-more are turned off, yet each callback still stops both
 * indicators.
 */
package com.galdator.noahdream.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdator.noahdream.R;
import com.galdator.noahdream.adapter.RankListAdapter;
import com.galdator.noahdream.bean.User;
import com.galdator.noahdream.utils.Constants;
import com.galdator.noahdream.utils.SharedPreUtils;
import com.galdator.noahdream.view.CircleImageView;
import com.galdator.noahdream.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class RankListActivity extends Activity {
	
	private TextView mValueTv;
	/**
	 * Podium slots for ranks one to three, filled from the first three entries of the first page.
	 */
	private CircleImageView firstAvatar,secondAvatar,thirdAvatar;
	private TextView firstNameTv,secondNameTV,thirdNameTv;
	private TextView firstValueTv,secondValueTv,thirdValueTV;
	private XListView mListView;
	
	private ImageOptions imageOptions;
	
	private RankListAdapter mAdapter;
	/**
	 * Shared with mAdapter; rows below the podium are appended here and never cleared, so repeated
	 * responses accumulate.
	 */
	private List<User> mList;
	
	/**
	 * The podium split happens only while this is 1; onError moves it back by one when it is above
	 * 1.
	 */
	private int pageIndex = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_rinklist);
		initView();
		getRankList();
	}

	private void initView() {
		ImageView back = (ImageView)findViewById(R.id.activity_rinklist_back);
		back.setOnClickListener(backClick);
		
		mValueTv = (TextView)findViewById(R.id.activity_linklist_myheartvalue);
		firstAvatar = (CircleImageView)findViewById(R.id.activity_linklist_first_avatar);
		firstNameTv = (TextView)findViewById(R.id.activity_linklist_first_name);
		firstValueTv = (TextView)findViewById(R.id.activity_linklist_first_heartvalue);
		secondAvatar = (CircleImageView)findViewById(R.id.activity_linklist_second_avatar);
		secondNameTV = (TextView)findViewById(R.id.activity_linklist_second_name);
		secondValueTv = (TextView)findViewById(R.id.activity_linklist_second_heartvalue);
		thirdAvatar = (CircleImageView)findViewById(R.id.activity_linklist_third_avatar);
		thirdNameTv = (TextView)findViewById(R.id.activity_linklist_third_name);
		thirdValueTV = (TextView)findViewById(R.id.activity_linklist_third_heartvalue);
		mListView = (XListView)findViewById(R.id.activity_linklist_listview);
		// Both pull gestures are disabled, so the single getRankList call from onCreate is what
		// fills the list.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mList = new ArrayList<User>();
		mAdapter = new RankListAdapter(mList, this);
		mListView.setAdapter(mAdapter);
		// The bundled big avatar is shown both while a picture loads and when loading fails.
		imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
                .setLoadingDrawableId(R.drawable.big_avatar).setFailureDrawableId(R.drawable.big_avatar)
                .build();
	}
	
	private View.OnClickListener backClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};
	
	private void getRankList(){
		RequestParams params = new RequestParams(Constants.BASE_URL+Constants.URL_RANK_HEARTLIST);
		params.addBodyParameter("user_id", SharedPreUtils.getUserId(this));
		x.http().post(params, new Callback.CommonCallback<String>() {
			
			@Override
			public void onSuccess(String result) {
				LogUtil.i("getRankList onSuccess="+result);
				mListView.stopLoadMore();
				mListView.stopRefresh();
				try {
					JSONObject obj = new JSONObject(result);
					// Only status 1 is handled; any other status leaves the screen unchanged. A
					// missing key throws JSONException, which the catch below absorbs.
					if (obj.getInt("status")==1) {
						JSONObject data = obj.getJSONObject("data");
						JSONArray arrays = data.getJSONArray("list");
						// A missing per-user field aborts the loop through JSONException before
						// any row reaches the list, but the user's own total set here stays shown.
						mValueTv.setText("我的爱心："+data.getString("myheart"));
						List<User> tempList = new ArrayList<User>();
						for (int i = 0; i < arrays.length(); i++) {
							JSONObject temObj = arrays.getJSONObject(i);
							User user = new User();
							user.setUser_id(temObj.getString("user_id"));
							user.setUser_avatar(temObj.getString("user_avatar"));
							user.setUser_nickname(temObj.getString("user_nickname"));
							user.setUser_credits(temObj.getString("user_credits"));
							tempList.add(user);
						}
						if (tempList!=null && tempList.size()>0) {
							// The podium needs more than three entries; with three or fewer,
							// nothing goes to the podium and every entry becomes an ordinary row.
							// With ten entries, entries 0 to 2 fill the podium and the remaining
							// seven go to the list.
							if (pageIndex==1 && tempList.size()>3) {
								firstNameTv.setText(tempList.get(0).getUser_nickname());
								firstValueTv.setText("爱心："+tempList.get(0).getUser_credits());
								// Avatar paths are relative and are joined to BASE_URL.
								x.image().bind(firstAvatar, Constants.BASE_URL+tempList.get(0).getUser_avatar(), imageOptions);
								secondNameTV.setText(tempList.get(1).getUser_nickname());
								secondValueTv.setText("爱心："+tempList.get(1).getUser_credits());
								x.image().bind(secondAvatar, Constants.BASE_URL+tempList.get(1).getUser_avatar(), imageOptions);
								thirdNameTv.setText(tempList.get(2).getUser_nickname());
								thirdValueTV.setText("爱心："+tempList.get(2).getUser_credits());
								x.image().bind(thirdAvatar, Constants.BASE_URL+tempList.get(2).getUser_avatar(), imageOptions);
								
								// Removing index 0 three times drops all three podium entries,
								// because each removal shifts the rest down by one.
								tempList.remove(0);
								tempList.remove(0);
								tempList.remove(0);
							}
							mList.addAll(tempList);
							mAdapter.setList(mList);
							// Runs after setList so the adapter's count already includes the new
							// rows.
							setListViewHeight(mListView);
							mAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.i("getRankList onError="+ex);
				mListView.stopLoadMore();
				mListView.stopRefresh();
				
				// A failed request rolls the page index back so the same page can be requested
				// again; the index never drops below 1.
				if (pageIndex>1) {
					pageIndex--;
				}
			}
			
			@Override
			public void onCancelled(CancelledException cex) {
				LogUtil.i("getRankList onCancelled="+cex);
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
			
			@Override
			public void onFinished() {
				
			}
		});
	}
	
	 	/**
	 	 * Sizes the list so it shows every row without scrolling. Each row is built through the
	 	 * adapter and measured with spec 0, which is MeasureSpec.UNSPECIFIED, and the row heights
	 	 * are summed.
	 	 */
	 	private void setListViewHeight(XListView listView) {
	 		if (mAdapter != null) {
	 			int totalHeight = 0;
	 			int adapterCount = mAdapter.getCount();
	 			for (int i = 0; i < adapterCount; i++) {
	 				View listItem = mAdapter.getView(i, null, listView);
	 				listItem.measure(0, 0);
	 				totalHeight += listItem.getMeasuredHeight();
	 			}
	 			ViewGroup.LayoutParams params = listView.getLayoutParams();
	 			// Adds a fixed 210 pixels plus one divider per row. For example, five rows of 100
	 			// px with 2 px dividers give 500 + 210 + 10 = 720.
	 			params.height = totalHeight + 70*3 + listView.getDividerHeight() * (mAdapter.getCount());
	 			listView.setLayoutParams(params);
	 		}
	 	}

}
