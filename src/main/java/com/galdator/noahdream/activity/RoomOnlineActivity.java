/*
 * Shows a chat room's online count, total member count, an online percentage ring and a paged list
 * of members with their login status. onCreate wires the views and calls getRoomNumber for page 1,
 * using the intent's chat_id. The response sets the counts and progress, builds OnlineBean rows,
 * and replaces or appends them in mList, which OnLineAdapter shares. pageIndex is advanced by
 * load-more before a request and stepped back on error, non-1 status, a parse failure or an empty
 * later page. setListViewHeight measures every row to size the list to its content.
 */
package com.galdator.noahdream.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdator.noahdream.R;
import com.galdator.noahdream.adapter.OnLineAdapter;
import com.galdator.noahdream.bean.OnlineBean;
import com.galdator.noahdream.utils.CommonUtils;
import com.galdator.noahdream.utils.Constants;
import com.galdator.noahdream.view.RoundProgressBar;
import com.galdator.noahdream.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 聊天室在线人数
 * 
 */
public class RoomOnlineActivity extends Activity {

	private XListView mListView;
	private OnLineAdapter mAdapter;
	private List<OnlineBean> mList;
	private RoundProgressBar proBar;
	private TextView onlineTv,totalTv;
	/**
	 * Sent as the "page" parameter; starts at 1, and onLoadMore advances it before requesting.
	 */
	private int pageIndex = 1;//分页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_onlinenumber);
		initView();
		getRoomNumber();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// 初始化titlebar
		ImageView back = (ImageView) findViewById(R.id.head_activity_back);
		back.setOnClickListener(backClick);
		TextView backTv = (TextView) findViewById(R.id.head_activity_title);
		// Blank text still gives the title a tap area that goes back.
		backTv.setText("   ");
		backTv.setOnClickListener(backClick);
		TextView titleTv = (TextView) findViewById(R.id.head_activity_center_title);
		titleTv.setText("在线人数");
		titleTv.setVisibility(View.VISIBLE);

		proBar=(RoundProgressBar) findViewById(R.id.activity_online_probar);
		onlineTv=(TextView) findViewById(R.id.activity_online_onlinenum);
		totalTv=(TextView) findViewById(R.id.activity_online_total);
		mListView = (XListView) findViewById(R.id.activity_online_listview);
		mListView.setXListViewListener(xlistClick);
		// Enabled later, once a response returns a full page of 10 or more rows.
		mListView.setPullLoadEnable(false);//设置上拉加载不可用
		mListView.setPullRefreshEnable(false);//设置下拉刷新不可用
		mList = new ArrayList<>();
		mAdapter=new OnLineAdapter(mList, this);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 左上角放回事件
	 */
	private View.OnClickListener backClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * xlistVeiw的点击事件
	 */
	private XListView.IXListViewListener xlistClick=new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			// Resetting to page 1 makes the next success clear the list instead of appending to
			// it.
			pageIndex=1;
			getRoomNumber();
		}

		@Override
		public void onLoadMore() {
			// Incremented first so the request asks for the next page; each failure path in
			// getRoomNumber steps it back.
			pageIndex++;
			getRoomNumber();
		}
	};

	/**
	 * 动态设置listview的高度,防止显示混乱
	 * @param listView
	 * @param footerheight
	 */
	private void setListViewHeight(XListView listView,int footerheight){
		if(mAdapter!=null){
			int totalHeight=0;
			int len=mAdapter.getCount();
			for (int i = 0; i < len; i++) {
				//获取到每个子项
				View listItem=mAdapter.getView(i, null, listView);
				listItem.measure(0, 0);//设置宽高表示子项的宽高是由自己计算得出的
				totalHeight+=listItem.getMeasuredHeight();//累加子项的高度
			}
			ViewGroup.LayoutParams params=listView.getLayoutParams();
			// Sum of the row heights plus the footer plus one divider per row; for example, 3 rows
			// of 100px, footer 0 and divider 2 give 306px.
			params.height=totalHeight+footerheight+listView.getDividerHeight()*mAdapter.getCount();
			listView.setLayoutParams(params);
		}
	}

	/**
	 * 获取个人聊天室的在线人数以及聊天室总人数
	 */
	private void getRoomNumber(){
		final ProgressDialog dialog = CommonUtils.showProgressDialog(this, "");
		RequestParams params = new RequestParams(Constants.BASE_URL	+Constants.URL_CHATROOM_ONLINENUM);
		// Read from the intent on every call, so refresh and load-more ask about the same room.
		params.addBodyParameter("chat_id", getIntent().getStringExtra("chat_id"));
		params.addBodyParameter("page", String.valueOf(pageIndex));
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException cex) {
				LogUtil.i("getRoomNumber onCancelled=" +cex);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.i("getRoomNumber onError=" +ex);
				// Ends the footer's loading state so another load-more can start.
				mListView.stopLoadMore();
				// Undoes the increment from onLoadMore, so retrying asks for the same page.
				if(pageIndex>1){
					pageIndex--;
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				LogUtil.i("getRoomNumber onSuccess=" +result);
				mListView.stopLoadMore();
				JSONObject object;
				try {
					object = new JSONObject(result);
					if(object.getInt("status")==1){//查询成功
						JSONObject data=object.getJSONObject("data");
						String online=data.getString("total");//在线人数
						String total=data.getString("alltotal");//聊天室总人数
						onlineTv.setText("在线人数："+online);//设置控件显示
						totalTv.setText("总  人  数："+total);

						//设置roundprogressBar的进度
						int percent=(int) (Double.parseDouble(online)/Double.parseDouble(total)*100);
						proBar.setProgress(percent);

						JSONArray list=data.getJSONArray("list");
						List<OnlineBean> tempList=new ArrayList<>();
						for (int i = 0; i < list.length(); i++) {
							OnlineBean bean=new OnlineBean();
							JSONObject item=list.getJSONObject(i);
							bean.setLogin_status(item.getString("login_status"));
							bean.setUser_nickname(item.getString("user_nickname"));
							tempList.add(bean);
						}
						// Page 1 replaces the list, and later pages append to it. Checked before an
						// empty later page steps pageIndex back, so that page keeps the rows shown.
						if(pageIndex==1){
							mList.clear();
						}
						// Ten rows are treated as a full page, meaning more may follow; an empty
						// later page leaves the load-more state as it was.
						if(tempList.size()>=10){
							mListView.setPullLoadEnable(true);
						}else if (tempList.size()>0&&tempList.size()<10) {
							mListView.setPullLoadEnable(false);
						}else if(tempList.size()==0&&pageIndex>1){
							pageIndex--;
						}
						mList.addAll(tempList);

						// The adapter is handed the same list, then notified after the height has
						// been recomputed.
						mAdapter.setList(mList);
						if(tempList.size()>=10){//显示加载更多
							// Reserves 200px for the load-more footer while more pages may exist.
							setListViewHeight(mListView, 200);
							mListView.setPullLoadEnable(true);
						}else if(tempList.size()>0&&tempList.size()<10){
							mListView.setPullLoadEnable(false);
							setListViewHeight(mListView, 0);
						}
						mAdapter.notifyDataSetChanged();
					}else{//获取失败
						if(pageIndex>1){
							pageIndex--;
						}
						Toast.makeText(RoomOnlineActivity.this, "数据获取失败，请重试", Toast.LENGTH_SHORT).show();
					}
					// Runs for both success and non-1 status; parse failures dismiss the dialog in
					// the catch block instead.
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed response also rolls back the page number, so the next load-more
					// retries the same page.
					if(pageIndex>1){
						pageIndex--;
					}
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
		});
	}

}
