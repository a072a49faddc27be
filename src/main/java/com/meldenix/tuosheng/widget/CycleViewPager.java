/*
 * A fragment that builds its own layout, a ViewPager filling a FrameLayout with the dot row laid
 * over its bottom, and drives it from the lists given to setData. Call order matters: onCreateView
 * creates the pager, row and handler; setCycle must come before setData because setData and the
 * index helpers read mCycle; setWheel and setTime need the handler to exist. Page changes feed
 * mCurrent, which showDot maps to an item through realIndex, and jumpFromCopy moves off a wrap
 * copy. The wheel is a self-repeating handler message that onDestroyView cancels.
 */
package com.meldenix.tuosheng.widget;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meldenix.tuosheng.zcm.InformationVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through image views over a row of dots. With cycle on, the first and last views are
 * copies of the last and first items: paging onto a copy jumps to the item it copies. With wheel
 * on, the page turns every time ms.
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {

    public interface ImageCycleViewListener {
        void onImageClick(InformationVo info, int postion, View imageView);
    }

    /**
     * The only message the handler acts on; each one turns a page and posts the next.
     */
    private static final int WHEEL = 100;

    /**
     * The pages in pager order, wrap copies included when cycling; setData takes them as given and
     * adds no copies itself.
     */
    private final List<ImageView> mViews = new ArrayList<ImageView>();
    private List<InformationVo> mInfos;
    private ImageCycleViewListener mListener;
    private ViewPager mViewPager;
    private LinearLayout mIndicator;
    private final List<View> mDots = new ArrayList<View>();
    private boolean mCycle = false;
    private boolean mWheel = false;
    private int mTime = 5000;
    private int mCurrent = 0;
    /**
     * Kept from onPageScrollStateChanged so onPageSelected can tell a selection made while the
     * pager is still.
     */
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
    private CycleViewPagerHandler mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        FrameLayout root = new FrameLayout(context);
        mViewPager = new ViewPager(context);
        root.addView(mViewPager, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(context);
        mIndicator.setGravity(Gravity.END);
        root.addView(mIndicator, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mHandler = new CycleViewPagerHandler(context) {
            @Override
            public void handleMessage(Message msg) {
                // Rescheduling stops once the wheel is off or there is at most one page to show.
                if (msg.what == WHEEL && mWheel && mViews.size() > 1) {
                    mViewPager.setCurrentItem(mCurrent + 1, true);
                    sendEmptyMessageDelayed(WHEEL, mTime);
                }
            }
        };
        return root;
    }

    @Override
    public void onDestroyView() {
        // Drops any pending turn so the handler does not move a pager whose view is gone.
        mHandler.removeMessages(WHEEL);
        super.onDestroyView();
    }

    public void setCycle(boolean cycle) {
        mCycle = cycle;
    }

    public void setWheel(boolean wheel) {
        mWheel = wheel;
        startWheel();
    }

    public void setTime(int time) {
        mTime = time;
        startWheel();
    }

    private void startWheel() {
        // Clearing first keeps at most one turn pending, so calling setWheel or setTime again
        // restarts the timer instead of speeding the wheel up.
        mHandler.removeMessages(WHEEL);
        if (mWheel) {
            mHandler.sendEmptyMessageDelayed(WHEEL, mTime);
        }
    }

    public void setIndicatorCenter() {
        mIndicator.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setData(List<ImageView> views, List<InformationVo> list, ImageCycleViewListener listener) {
        mViews.clear();
        mViews.addAll(views);
        mInfos = list;
        mListener = listener;

        mIndicator.removeAllViews();
        mDots.clear();
        // 8 dp in pixels; at a density of 2 that is 16 px dots with 8 px side margins and 16 px
        // above and below.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < realCount(); i++) {
            View dot = new View(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 2, size, size / 2, size);
            mIndicator.addView(dot, lp);
            mDots.add(dot);
        }
        for (int i = 0; i < mViews.size(); i++) {
            final int pos = i;
            mViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // pos is the pager position; realIndex turns a copy into the item it
                        // shows, so clicking a copy reports the same info and index as its item.
                        int real = realIndex(pos);
                        mListener.onImageClick(mInfos.get(real), real, v);
                    }
                }
            });
        }

        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = mViews.get(position);
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mViewPager.addOnPageChangeListener(this);
        // With cycle on, start on position 1, the first real item, leaving position 0 for the copy
        // of the last.
        mCurrent = mCycle && mViews.size() > 1 ? 1 : 0;
        mViewPager.setCurrentItem(mCurrent, false);
        showDot();
    }

    private int realCount() {
        // Example: cycle on with 5 views gives 3 items; with 2 or fewer views no copies are
        // assumed.
        return mCycle && mViews.size() > 2 ? mViews.size() - 2 : mViews.size();
    }

    private int realIndex(int position) {
        if (!mCycle || mViews.size() <= 2) {
            return position;
        }
        // Shifts past the leading copy and wraps: with 3 items, position 0 gives 2, positions 1 to
        // 3 give 0 to 2, and position 4 gives 0.
        return (position - 1 + realCount()) % realCount();
    }

    private void showDot() {
        int real = realIndex(mCurrent);
        for (int i = 0; i < mDots.size(); i++) {
            mDots.get(i).setBackgroundColor(i == real ? Color.WHITE : Color.GRAY);
        }
    }

    /**
     * Leaves a wrap-around copy for the item it copies, without animation.
     */
    private void jumpFromCopy() {
        // With 5 views, landing on 0 jumps to 3 and landing on 4 jumps to 1. The jump fires
        // onPageSelected again, which moves mCurrent and the dots to a position that is not a
        // copy, so nothing repeats.
        if (mCycle && mViews.size() > 2) {
            if (mCurrent == 0) {
                mViewPager.setCurrentItem(mViews.size() - 2, false);
            } else if (mCurrent == mViews.size() - 1) {
                mViewPager.setCurrentItem(1, false);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrent = position;
        showDot();
        // A selection made without scrolling, such as an unanimated setCurrentItem, brings no idle
        // callback, so the jump is posted from here instead.
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            // after the pager has finished selecting this page
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    jumpFromCopy();
                }
            });
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
        // Once a drag or animated turn settles, leave a copy page if that is where it stopped.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            jumpFromCopy();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
}
