/*
 * A user's profile page, opened with the extras userId, userAvatar and userName. The header is
 * filled from those extras without a request, and isMine decides whether the follow button shows.
 * Three tabs share one XListView. showTab records currentTab, resets paging and calls getList,
 * whose callback discards replies for a tab no longer shown. Only the dream tab is paged and can
 * turn load-more on, so onLoadMore always asks for tab 0. Follow and fans lists replace the
 * adapter with a fresh one, and a new first page of dreams puts dreamAdapter back.
 */
package com.galdator.noahdream.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdator.noahdream.R;
import com.galdator.noahdream.adapter.DreamCircleListAdapter;
import com.galdator.noahdream.adapter.FansListAdapter;
import com.galdator.noahdream.adapter.FollowListAdapter;
import com.galdator.noahdream.bean.BaseBean;
import com.galdator.noahdream.bean.DreamBean;
import com.galdator.noahdream.bean.Fans;
import com.galdator.noahdream.bean.User;
import com.galdator.noahdream.db.XDBHelper;
import com.galdator.noahdream.utils.Constants;
import com.galdator.noahdream.utils.SharedPreUtils;
import com.galdator.noahdream.view.CircleImageView;
import com.galdator.noahdream.view.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 个人主页: 头像、昵称, 以及 梦想 / 关注 / 粉丝 三个标签。关注、粉丝的按钮只在自己的主页显示,
 * 他人的主页显示"关注"按钮。
 */
public class PersonalPageActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	/**
	 * The id of the user whose page this is. It is sent as user_id for dreams, owner for follow
	 * and fans lists, and follow_id when following.
	 */
	private String userId;
	/** 是否是自己的主页 */
	private boolean isMine;
	/**
	 * One list view for all three tabs; getList swaps its adapter to match the tab.
	 */
	private XListView mListView;
	private TextView[] tabs;
	/** 当前标签: 0 梦想, 1 关注, 2 粉丝 */
	private int currentTab;
	/**
	 * Shared with dreamAdapter, and only the dream tab adds to it or clears it.
	 */
	private List<DreamBean> dreamList = new ArrayList<>();
	private DreamCircleListAdapter dreamAdapter;
	/**
	 * Only the dream tab uses it; showTab resets it to 1 for every tab switch.
	 */
	private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personal_page);
		userId = getIntent().getStringExtra("userId");
		// Because of &&, the stored user id is only compared when someone is logged in, so a
		// logged-out viewer never gets isMine.
		isMine = SharedPreUtils.getIsLogin(this) && SharedPreUtils.getUserId(this).equals(userId);

		ImageView back = (ImageView) findViewById(R.id.head_activity_back);
		back.setOnClickListener(this);
		TextView titleTv = (TextView) findViewById(R.id.head_activity_center_title);
		titleTv.setText("个人主页");
		titleTv.setVisibility(View.VISIBLE);

		CircleImageView avatar = (CircleImageView) findViewById(R.id.personal_page_avatar);
		ImageOptions imageOptions = new ImageOptions.Builder()
				.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
				.setLoadingDrawableId(R.drawable.big_avatar)
				.setFailureDrawableId(R.drawable.big_avatar).build();
		// The avatar and name come straight from the intent extras; this screen never fetches the
		// profile itself.
		x.image().bind(avatar, Constants.BASE_URL + getIntent().getStringExtra("userAvatar"), imageOptions);
		((TextView) findViewById(R.id.personal_page_name)).setText(getIntent().getStringExtra("userName"));
		TextView followTv = (TextView) findViewById(R.id.personal_page_follow);
		// The follow button is hidden on one's own page and shown on anyone else's.
		followTv.setVisibility(isMine ? View.GONE : View.VISIBLE);
		followTv.setOnClickListener(this);

		tabs = new TextView[] { (TextView) findViewById(R.id.personal_page_tab_dream),
				(TextView) findViewById(R.id.personal_page_tab_follow),
				(TextView) findViewById(R.id.personal_page_tab_fans) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		dreamAdapter = new DreamCircleListAdapter(this, dreamList, dm.widthPixels, false, false);
		mListView = (XListView) findViewById(R.id.personal_page_listview);
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		// Opens on the dream tab, which also loads its first page.
		showTab(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_activity_back:
			finish();
			break;
		case R.id.personal_page_follow:
			follow();
			break;
		case R.id.personal_page_tab_dream:
			showTab(0);
			break;
		case R.id.personal_page_tab_follow:
			showTab(1);
			break;
		case R.id.personal_page_tab_fans:
			showTab(2);
			break;
		default:
			break;
		}
	}

	/**
	 * 切换标签并加载该标签的列表
	 */
	private void showTab(int tab) {
		currentTab = tab;
		for (int i = 0; i < tabs.length; i++) {
			// The chosen tab turns black and the other two turn gray.
			tabs[i].setTextColor(getResources().getColor(i == tab ? R.color.black : R.color.gray));
		}
		// Paging is reset before the load; load-more comes back only when a full dream page
		// arrives.
		mListView.setPullLoadEnable(false);
		pageIndex = 1;
		getList(tab);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 只有梦想列表的行可以点开; position 含 XListView 的头部, 所以从 parent 取
		Object item = parent.getItemAtPosition(position);
		// Follow and fans rows hold User and Fans objects, so only dream rows open
		// DreamInfoActivity.
		if (item instanceof DreamBean) {
			Intent infoIntent = new Intent(this, DreamInfoActivity.class);
			infoIntent.putExtra("dream", (DreamBean) item);
			startActivity(infoIntent);
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		pageIndex++;
		// Always tab 0, because only the dream branch of getList ever turns load-more on.
		getList(0);
	}

	/**
	 * 0: 该用户的梦想(分页), 1: 关注列表, 2: 粉丝列表
	 */
	private void getList(final int tab) {
		RequestParams params;
		// Dreams are paged by user_id and page; follow and fans lists come in one request keyed by
		// owner with no page.
		if (tab == 0) {
			params = new RequestParams(Constants.BASE_URL + Constants.URL_MY_DREAMS);
			params.addBodyParameter("user_id", userId);
			params.addBodyParameter("page", String.valueOf(pageIndex));
		} else {
			params = new RequestParams(Constants.BASE_URL
					+ (tab == 1 ? Constants.URL_USER_FOLLOWLIST : Constants.URL_USER_FANSLIST));
			params.addBodyParameter("owner", userId);
		}
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				LogUtil.i("getList " + tab + " onSuccess=" + result);
				mListView.stopLoadMore();
				// 已切换到别的标签时, 丢弃旧标签的结果
				if (tab != currentTab) {
					return;
				}
				if (tab == 0) {
					List<DreamBean> tempList = parseData(result, new TypeToken<List<DreamBean>>() {}.getType());
					// A failed parse, or an empty later page, rolls back and stops paging. For
					// example, page 2 returning [] sets pageIndex back to 1 and keeps the rows
					// already shown. An empty page 1 does not stop here; it clears the list below.
					if (tempList == null || (tempList.isEmpty() && pageIndex > 1)) {
						if (pageIndex > 1) {
							pageIndex--;
						}
						mListView.setPullLoadEnable(false);
						return;
					}
					if (pageIndex == 1) {
						dreamList.clear();
						// Setting the adapter again puts dreamAdapter back after a follow or fans
						// tab had replaced it.
						mListView.setAdapter(dreamAdapter);
					}
					// 适配器从数据库读取点赞状态, 先存库
					for (DreamBean bean : tempList) {
						XDBHelper.saveOrUpdateDream(bean);
					}
					dreamList.addAll(tempList);
					dreamAdapter.notifyDataSetChanged();
					// As on the collection screen, only a full page of 10 keeps load-more on.
					mListView.setPullLoadEnable(tempList.size() >= 10);
				} else if (tab == 1) {
					List<User> follows = parseData(result, new TypeToken<List<User>>() {}.getType());
					if (follows != null) {
						// A new adapter is built for every load and told whether this is the
						// viewer's own page.
						mListView.setAdapter(new FollowListAdapter(follows, PersonalPageActivity.this, isMine));
					}
				} else {
					List<Fans> fans = parseData(result, new TypeToken<List<Fans>>() {}.getType());
					if (fans != null) {
						// 粉丝适配器从数据库读取 isfollow, 先存库
						for (Fans fan : fans) {
							XDBHelper.saveOrUpdateFans(fan);
						}
						mListView.setAdapter(new FansListAdapter(fans, PersonalPageActivity.this, isMine));
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.i("getList " + tab + " onError=" + ex);
				mListView.stopLoadMore();
				// On tab 1 or 2 pageIndex is already 1 after showTab, so this only affects dream
				// pages.
				if (pageIndex > 1) {
					pageIndex--;
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				mListView.stopLoadMore();
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * 取出 {status, message, data: [...]} 的 data; status 不为 1 时提示 message 并返回 null
	 */
	private <T> List<T> parseData(String result, Type type) {
		// Expects the reply shape {status, message, data: [...]}. It returns null both when status
		// is not 1 (after showing message) and when the JSON is malformed or data is missing;
		// callers treat null as nothing to show.
		try {
			JSONObject object = new JSONObject(result);
			if (object.getInt("status") == 1) {
				// Gson builds a list of whatever element type the caller passes; T is not checked
				// against it.
				return new Gson().fromJson(object.getJSONArray("data").toString(), type);
			}
			Toast.makeText(this, object.getString("message"), Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 关注该用户, 提示服务器返回的信息
	 */
	private void follow() {
		// A logged-out viewer is sent to LoginActivity and no request is made.
		if (!SharedPreUtils.getIsLogin(this)) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		RequestParams params = new RequestParams(Constants.BASE_URL + Constants.URL_USER_FOLLOW);
		// The signed-in user is sent as the fan and this page's user as the one being followed.
		params.addBodyParameter("fans_id", SharedPreUtils.getUserId(this));
		params.addBodyParameter("follow_id", userId);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				LogUtil.i("follow onSuccess=" + result);
				// Only the message is read and shown; the button and the lists are not changed
				// after following.
				BaseBean bean = new Gson().fromJson(result, BaseBean.class);
				Toast.makeText(PersonalPageActivity.this, bean.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.i("follow onError=" + ex);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
}
