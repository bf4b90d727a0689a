/*
 * Lets the user search chat rooms by name and open one in ChatActivity. Typing switches the single
 * action button between a search label and a cancel label, and tapping it either runs a search
 * from page 1 or closes the screen. search() posts the query text with a page number and a page
 * size of 20 through xUtils, parses the reply with Gson and adds the rooms to mList, which
 * SearchAdapter shows as plain text rows. pageIndex is shared by the button handler, the list's
 * load-more callback and the request callbacks, which step it back when a later page brings
 * nothing or fails.
 */
package com.galdator.noahdream.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.easeui.EaseConstant;
import com.galdator.noahdream.R;
import com.galdator.noahdream.bean.ChatRoomBaseBean;
import com.galdator.noahdream.bean.ChatRoomBean;
import com.galdator.noahdream.utils.CommonUtils;
import com.galdator.noahdream.utils.Constants;
import com.galdator.noahdream.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 描述     搜索聊天室
 */

public class SearchRoomActivity extends Activity {

    /**
     * goCancelTv acts as both the search and the cancel button, and its current text decides which
     * action a tap performs.
     */
    private TextView goCancelTv, nodataTv;
    private EditText searchContentEv;
    private XListView mListView;
    /**
     * Results gathered across pages. The list is cleared only when page 1 comes back with data,
     * and SearchAdapter reads it directly.
     */
    private List<ChatRoomBean> mList;
    private SearchAdapter adapter;
    /**
     * The 1-based page to request. Load-more raises it before the request, and the callbacks lower
     * it again when that page is empty or fails, so it stays on the last page actually shown.
     */
    private int pageIndex = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_chatroom);

        goCancelTv = (TextView) findViewById(R.id.activity_search_goorcancel);
        nodataTv = (TextView) findViewById(R.id.activity_search_nodata);
        searchContentEv = (EditText) findViewById(R.id.activity_search_edv);
        mListView = (XListView) findViewById(R.id.activity_search_listview);

        // Both pulls start off. Load-more is switched on only after a search returns a full page.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(xlistener);
        mListView.setOnItemClickListener(itemClick);
        goCancelTv.setOnClickListener(goCancelClick);
        searchContentEv.addTextChangedListener(watcher);

        mList = new ArrayList<>();
        adapter = new SearchAdapter();
        mListView.setAdapter(adapter);

    }

    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped row's ChatRoomBean supplies the chat room id, sent as userId, plus
            // chat_id and dream_id, for ChatActivity in chat-room mode.
            ChatRoomBean bean = (ChatRoomBean) parent.getItemAtPosition(position);
            Intent intent = new Intent(SearchRoomActivity.this, ChatActivity.class);
            intent.putExtra("chatType", EaseConstant.CHATTYPE_CHATROOM);
            intent.putExtra("userId", bean.getChatroom_id());
            intent.putExtra("chat_id", bean.getChat_id());
            intent.putExtra("dream_id", bean.getDream_id());
            startActivity(intent);
        }
    };

    private XListView.IXListViewListener xlistener = new XListView.IXListViewListener() {
        // Pull-to-refresh is turned off in onCreate, so nothing is done here.
        @Override
        public void onRefresh() {

        }

        @Override
        public void onLoadMore() {
            // Moves to the next page and searches again with the text still in the box. Because
            // pageIndex is then above 1, onSuccess adds the results to the list instead of
            // replacing it.
            pageIndex++;
            search();
        }
    };

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any non-empty text, even only spaces, shows the search label. Emptying the box
            // brings back the cancel label.
            if (s.toString().length() > 0) {
                goCancelTv.setText("搜索");
            } else {
                goCancelTv.setText("取消");
            }
        }
    };

    private View.OnClickListener goCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tap is matched against the exact label strings set in the watcher and in
            // onSuccess, so all these literals must stay the same.
            if (goCancelTv.getText().toString().equals("搜索")) {
                // 新的搜索从第一页开始
                pageIndex = 1;
                search();
            } else if (goCancelTv.getText().toString().equals("取消")) {
                finish();
            }
        }
    };

    private void search() {
        // The dialog is closed in onSuccess, onError and onCancelled, in each case only if it is
        // still showing.
        final ProgressDialog dialog = CommonUtils.showProgressDialog(this, "正在搜索...");
        String url = Constants.BASE_URL + Constants.URL_CHATROOMS_SEARCH;
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("chat_name", searchContentEv.getText().toString());
        params.addBodyParameter("page", String.valueOf(pageIndex));
        // The page size of 20 must match the full-page check in onSuccess that decides whether
        // load-more stays on.
        params.addBodyParameter("epage", "20");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i("search onSuccess=" + result);
                // Ends the list's loading state whether this was a first search or a load-more.
                mListView.stopLoadMore();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Gson gson = new Gson();
                ChatRoomBaseBean baseBean = gson.fromJson(result, ChatRoomBaseBean.class);
                // There are three outcomes. Data is shown. An empty later page undoes the
                // increment: if page 3 is empty, pageIndex goes back to 2 and the list is
                // unchanged. An empty first page shows the no-data text instead of the list.
                if (baseBean.getData() != null && baseBean.getData().size() > 0) {
                    // A full page of exactly 20 means more may follow; a shorter one ends paging.
                    mListView.setPullLoadEnable(baseBean.getData().size() == 20);
                    if (pageIndex == 1) {
                        mList.clear();
                    }
                    nodataTv.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    // Once results show, the button goes back to cancel even though the query text
                    // remains, until the text is edited again.
                    goCancelTv.setText("取消");
                    mList.addAll(baseBean.getData());
                    adapter.notifyDataSetChanged();
                } else if (pageIndex > 1) {
                    pageIndex--;
                } else {
                    nodataTv.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i("search onError=" + ex);
                mListView.stopLoadMore();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Only later pages are rolled back, so the next load-more asks for the same page
                // again. Page 1 stays at 1.
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // A cancelled request closes the dialog but leaves pageIndex as it was.
                LogUtil.i("search onCanclled=" + cex);
                mListView.stopLoadMore();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private class SearchAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as its id.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is a new TextView that shows only the room name. It is padded 20dp on the
            // left and 10dp on the other sides, and DensityUtil converts these to pixels.
            TextView nameTv = new TextView(SearchRoomActivity.this);

            nameTv.setPadding(DensityUtil.dip2px(20), DensityUtil.dip2px(10), DensityUtil.dip2px(10),
                    DensityUtil.dip2px(10));
            nameTv.setText(mList.get(position).getChat_name());

            return nameTv;
        }
    }
}
