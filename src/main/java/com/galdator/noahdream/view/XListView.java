/*
 * Adds a header and a footer TextView to a ListView and resizes or relabels them from the raw
 * touch stream, while every event still goes on to ListView. The bars' heights live in their
 * layout params, with 1 px meaning closed. Four flags hold the enable and in-progress state. The
 * host receives onRefresh or onLoadMore at most once until it calls stopRefresh or stopLoadMore.
 */
package com.galdator.noahdream.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-down refresh header and a load-more footer. Each works only while it is
 * enabled: pulling the top of the list down past the header's height, pulling its end up, or a
 * click on the footer calls the listener; stopRefresh and stopLoadMore put them back.
 */
public class XListView extends ListView {
    /**
     * Finger travel per pixel of header height: a 90 px drag opens the header by 50 px.
     */
    private static final float PULL_RATIO = 1.8f;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener mListener;
    private final TextView mHeader;
    private final TextView mFooter;
    private final int mRefreshHeight; // 松开即刷新的头部高度
    private final int mFooterHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad = false;
    private boolean mPullRefreshing = false;
    private boolean mPullLoading = false;
    private float mLastY;
    private float mPullUp; // 列表底部向上拉的距离

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRefreshHeight = (int) (60 * density);
        mFooterHeight = (int) (48 * density);
        mHeader = newBar(context, "下拉刷新");
        mFooter = newBar(context, "查看更多");
        // Added as non-selectable rows, so they count in getCount and in positions: row 0 is the
        // header and the last row is the footer, which onTouchEvent relies on.
        addHeaderView(mHeader, null, false);
        addFooterView(mFooter, null, false);
    }

    private static TextView newBar(Context context, String text) {
        TextView bar = new TextView(context);
        bar.setGravity(Gravity.CENTER);
        bar.setText(text);
        // ListView measures a row of height 0 at its natural height, so a closed bar is 1 px high
        bar.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return bar;
    }

    private static void setBarHeight(View bar, int height) {
        ViewGroup.LayoutParams lp = bar.getLayoutParams();
        // Heights below 1 are raised to 1, which keeps a bar closed instead of at its natural
        // height.
        lp.height = Math.max(1, height);
        bar.setLayoutParams(lp);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            mPullRefreshing = false;
            setBarHeight(mHeader, 0);
        }
    }

    /**
     * Each call also cancels a load in progress and either shows the footer at full height or
     * closes it; the click listener is set only while loading is enabled.
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mPullLoading = false;
        mFooter.setText("查看更多");
        setBarHeight(mFooter, enable ? mFooterHeight : 0);
        mFooter.setOnClickListener(enable ? new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        } : null);
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeader.setText("下拉刷新");
            setBarHeight(mHeader, 0);
        }
    }

    public void stopLoadMore() {
        // The footer keeps its height and only the label changes here; only
        // setPullLoadEnable(false) closes it.
        if (mPullLoading) {
            mPullLoading = false;
            mFooter.setText("查看更多");
        }
    }

    private void startLoadMore() {
        // Blocks a second onLoadMore while one is running, and blocks clicks or pulls while
        // loading is disabled.
        if (mPullLoading || !mEnablePullLoad) {
            return;
        }
        mPullLoading = true;
        mFooter.setText("正在加载...");
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Read before the switch so that every case works from the header's current height.
        int headerHeight = mHeader.getLayoutParams().height;
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            mPullUp = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            float deltaY = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            // Once the header is open it follows the finger both ways; while it is closed, only a
            // downward move opens it. A move of less than 1.8 px per event truncates to 0 and adds
            // nothing.
            if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                    && (headerHeight > 1 || deltaY > 0)) {
                headerHeight += (int) (deltaY / PULL_RATIO);
                setBarHeight(mHeader, headerHeight);
                mHeader.setText(headerHeight > mRefreshHeight ? "松开刷新数据" : "下拉刷新");
            } else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
                    && deltaY < 0) {
                // Reached only when the refresh branch doesn't apply; the pull-up distance only
                // accumulates here and never resizes the footer.
                mPullUp -= deltaY;
                mFooter.setText(mPullUp > mFooterHeight ? "松开载入更多" : "查看更多");
            }
            break;
        // Every other action, including release and cancel, settles the gesture.
        default:
            if (mEnablePullRefresh && !mPullRefreshing && headerHeight > mRefreshHeight) {
                mPullRefreshing = true;
                mHeader.setText("正在刷新...");
                // Snaps to the threshold height and stays there until stopRefresh; later moves
                // leave it alone because mPullRefreshing is now set.
                setBarHeight(mHeader, mRefreshHeight);
                if (mListener != null) {
                    mListener.onRefresh();
                }
            } else if (!mPullRefreshing) {
                setBarHeight(mHeader, 0);
            }
            if (mPullUp > mFooterHeight) {
                startLoadMore();
            } else if (!mPullLoading) {
                mFooter.setText("查看更多");
            }
            mPullUp = 0;
            break;
        }
        return super.onTouchEvent(ev);
    }
}
