/*
 * Adds pull-to-refresh and load-more to a ListView it creates itself, placed under a hidden header
 * TextView. onInterceptTouchEvent decides when a downward drag belongs to this view, onTouchEvent
 * then sizes the header and fires onRefresh on release, and onScroll fires onMore. Both paths
 * share mState: while either load runs, neither can start again until endLoad resets it.
 */
package com.meldenix.tuosheng.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView under a header that follows the finger: pulling the list down past its top and
 * letting go asks the listener to refresh, and scrolling to near its end asks it for more. The
 * owner ends each load with didLoadData, didRefresh or didMore, which also show the rows that the
 * owner added to the adapter's list.
 */
public class PullDownView extends LinearLayout implements AbsListView.OnScrollListener {

    public interface OnPullDownListener {
        void onRefresh();

        void onMore();
    }

    private static final int STATE_IDLE = 0, STATE_REFRESH = 1, STATE_MORE = 2;

    private final TextView mHeader;
    private final ListView mListView;
    private final int mTouchSlop;
    /**
     * 60 dp in pixels; at density 3 the finger must travel 180 px.
     */
    private final int mRefreshDistance;
    private OnPullDownListener mListener;
    private int mState = STATE_IDLE;
    private boolean mAutoFetchMore = false;
    private int mMoreRows = 1;
    /**
     * -1 so that the first trigger always passes, since onScroll only acts on a row count above 0.
     */
    private int mLastMoreCount = -1;
    private float mDownY;
    private boolean mPulling = false;
    private int mPull = 0;

    public PullDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshDistance = (int) (60 * getResources().getDisplayMetrics().density);

        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setVisibility(View.GONE);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mListView = new ListView(context);
        mListView.setOnScrollListener(this);
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPullDownListener(OnPullDownListener listener) {
        mListener = listener;
    }

    public ListView getListView() {
        return mListView;
    }

    public void setAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }

    /**
     * With enable, onMore is called once the list is scrolled to within rows of its end. It is
     * not called again until the row count has changed.
     */
    public void enableAutoFetchMore(boolean enable, int rows) {
        mAutoFetchMore = enable;
        mMoreRows = rows;
    }

    public void didLoadData() {
        endLoad();
    }

    public void didRefresh() {
        endLoad();
    }

    public void didMore() {
        endLoad();
    }

    private void endLoad() {
        mState = STATE_IDLE;
        showHeader(0, null);
        // Only an adapter that is a BaseAdapter gets notifyDataSetChanged here.
        if (mListView.getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
        }
    }

    private void showHeader(int height, String text) {
        mHeader.setText(text);
        // The height is split evenly above and below the text: a 200 px pull gives height 100 and
        // 50 px of padding on each side.
        mHeader.setPadding(0, height / 2, 0, height / 2);
        mHeader.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    private boolean isListAtTop() {
        View first = mListView.getChildAt(0);
        // An empty list counts as at the top; otherwise the first item must be showing and not
        // scrolled up under the top padding.
        return first == null
                || (mListView.getFirstVisiblePosition() == 0 && first.getTop() >= mListView.getPaddingTop());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Each new touch clears mPulling, so a pull never carries over from an earlier gesture.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPulling = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && mState == STATE_IDLE
                && ev.getY() - mDownY > mTouchSlop && isListAtTop()) {
            mPulling = true;
        }
        // Returning true takes the rest of the gesture away from the list; from then on
        // onTouchEvent gets the moves and the release.
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mPulling) {
            return super.onTouchEvent(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            mPull = (int) Math.max(0, ev.getY() - mDownY);
            showHeader(mPull / 2, mPull >= mRefreshDistance ? "松开刷新" : "下拉刷新");
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            mPulling = false;
            // Only a real release far enough, with a listener set, refreshes; ACTION_CANCEL or a
            // short pull just hides the header.
            if (ev.getAction() == MotionEvent.ACTION_UP && mPull >= mRefreshDistance && mListener != null) {
                mState = STATE_REFRESH;
                showHeader(0, "正在刷新...");
                mListener.onRefresh();
            } else {
                showHeader(0, null);
            }
            mPull = 0;
        }
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example with mMoreRows 3: 20 rows with 6 visible from row 12 gives 12 + 6 + 3 = 21 > 20,
        // so onMore fires; from row 10 it gives 19 and nothing happens.
        if (mAutoFetchMore && mListener != null && mState == STATE_IDLE && totalItemCount > 0
                && totalItemCount != mLastMoreCount
                && firstVisibleItem + visibleItemCount + mMoreRows > totalItemCount) {
            // The count and STATE_MORE are recorded before calling out, so further scroll events
            // cannot fire again while the load runs.
            mLastMoreCount = totalItemCount;
            mState = STATE_MORE;
            mListener.onMore();
        }
    }
}
