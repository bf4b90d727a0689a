/*
 * Shows the signed-in user's collected dreams as a paged list. getCollections posts the user id
 * and pageIndex. Its callback replaces the list on page 1 or appends later pages, and turns
 * load-more on only after a full page of 10. onLoadMore advances pageIndex before requesting, and
 * failed or empty later pages step it back so the next pull asks for the same page again. When the
 * list ends up empty, the "no data" text replaces the list.
 */
package com.galdator.noahdream.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdator.noahdream.R;
import com.galdator.noahdream.adapter.DreamCollectionAdapter;
import com.galdator.noahdream.bean.CollectionBean;
import com.galdator.noahdream.utils.CommonUtils;
import com.galdator.noahdream.utils.Constants;
import com.galdator.noahdream.utils.SharedPreUtils;
import com.galdator.noahdream.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的收藏: 每页 10 条, 上拉加载更多; 没有收藏时显示"暂无数据"
 */
public class MyCollectionActivity extends Activity implements XListView.IXListViewListener {

	private XListView mListView;
	private TextView nodataTv;
	private DreamCollectionAdapter mAdapter;
	/**
	 * The same list object is handed to the adapter, so every change to it must be followed by
	 * notifyDataSetChanged.
	 */
	private List<CollectionBean> mList = new ArrayList<>();
	/**
	 * Starts at 1 and is never rolled back below 1; it is the page number sent to the server.
	 */
	private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_collection);

		ImageView back = (ImageView) findViewById(R.id.head_activity_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleTv = (TextView) findViewById(R.id.head_activity_center_title);
		titleTv.setText("我的收藏");
		titleTv.setVisibility(View.VISIBLE);

		nodataTv = (TextView) findViewById(R.id.my_collection_nodata);
		mListView = (XListView) findViewById(R.id.my_collection_listview);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The adapter receives the screen width in pixels along with the shared list.
		mAdapter = new DreamCollectionAdapter(this, mList, dm.widthPixels);
		mListView.setAdapter(mAdapter);
		// Pull-to-refresh stays off for the whole screen, which is why onRefresh is empty.
		// Load-more starts off and is switched on only by a full first page.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		getCollections();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		pageIndex++;
		getCollections();
	}

	private void getCollections() {
		// A progress dialog is shown for every request, including load-more pages.
		final ProgressDialog dialog = CommonUtils.showProgressDialog(this, "");
		RequestParams params = new RequestParams(Constants.BASE_URL + Constants.URL_MY_COLLECTIONS);
		params.addBodyParameter("user_id", SharedPreUtils.getUserId(this));
		params.addBodyParameter("page", String.valueOf(pageIndex));
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				LogUtil.i("getCollections onSuccess=" + result);
				// The load-more footer is reset first, whatever the reply turns out to be.
				mListView.stopLoadMore();
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("status") == 1) {
						List<CollectionBean> tempList = new Gson().fromJson(
								object.getJSONArray("data").toString(),
								new TypeToken<List<CollectionBean>>() {}.getType());
						// 第 1 页替换列表, 之后的页追加; 空的后续页退回页码
						if (pageIndex == 1) {
							// On page 1 the old rows are cleared before the new ones are added. An
							// empty first page therefore leaves the list empty and shows the "no
							// data" text.
							mList.clear();
						} else if (tempList.isEmpty()) {
							pageIndex--;
						}
						mList.addAll(tempList);
						mAdapter.notifyDataSetChanged();
						// Load-more stays on only while a page is full. For example, 10 items keep
						// it on and the next pull asks for page pageIndex+1; 7 items turn it off
						// and paging ends.
						mListView.setPullLoadEnable(tempList.size() >= 10);
						nodataTv.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
						mListView.setVisibility(mList.isEmpty() ? View.GONE : View.VISIBLE);
					} else {
						// A refused later page is rolled back; for example, a failure while
						// loading page 3 leaves pageIndex at 2.
						if (pageIndex > 1) {
							pageIndex--;
						}
						Toast.makeText(MyCollectionActivity.this, object.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The dialog is closed in each callback rather than in onFinished, after the try
				// block, so a malformed reply still closes it.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.i("getCollections onError=" + ex);
				mListView.stopLoadMore();
				// Rolls back the page that onLoadMore advanced, so the next pull retries the same
				// page.
				if (pageIndex > 1) {
					pageIndex--;
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				mListView.stopLoadMore();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onFinished() {
			}
		});
	}
}
