/*
 * Shows orders in four tabs keyed by the letters I, C, S and P, and runs the order actions that
 * move an order from one tab to another. Each network step starts through doRunTask with a numeric
 * type and a letter string. doTask performs the request for that type, and doTaskEnd updates the
 * screen, usually by starting a type-1 reload of the letters affected. A reload fetches counts and
 * lists into static fields, and getAllInfoEnd then writes the tab badges and rebinds the lists.
 * The static lists and PullDownView references are shared with the static PlaceholderFragment,
 * which registers its view through setList.
 */
package com.meldenix.tuosheng.zcm.qd;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.meldenix.tuosheng.MineActivity;
import com.meldenix.tuosheng.R;
import com.meldenix.tuosheng.util.HttpUtil;
import com.meldenix.tuosheng.widget.BasicActivity;
import com.meldenix.tuosheng.widget.DealCustomTabLayout;
import com.meldenix.tuosheng.widget.PullDownView;
import com.meldenix.tuosheng.zcm.DealHttpData;
import com.meldenix.tuosheng.zcm.OrdOutputVo;

import java.util.ArrayList;

/**
 * Acts as the pull-down listener for whichever tab is current, so refresh and load-more callbacks
 * all land here and act on mCurParam.
 */
public class ZcmQdActivity extends BasicActivity implements PullDownView.OnPullDownListener{

    SectionsPagerAdapter mSectionsPagerAdapter;

    ViewPager mViewPager;
    DealCustomTabLayout dcTab;

    /**
     * The lists are static so the static setList, called from fragments, can bind them. getAllInfo
     * may replace them with new list objects or clear them in place.
     */
    public static ArrayList<OrdOutputVo> mList_I = new ArrayList<>();
    public static ArrayList<OrdOutputVo> mList_C = new ArrayList<>();
    public static ArrayList<OrdOutputVo> mList_S = new ArrayList<>();
    public static ArrayList<OrdOutputVo> mList_P = new ArrayList<>();

    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Tab views are captured from fragment layouts by setList and reused whenever setList is later
     * called with a null view.
     */
    static PullDownView mPullDownView1;
    static PullDownView mPullDownView2;
    static PullDownView mPullDownView3;
    static PullDownView mPullDownView4;
    /**
     * Start as null and are first set either by a page change or by the first type-1 completion in
     * doTaskEnd.
     */
    PullDownView mCurPullDownView;
    String mCurParam;

    /**
     * Refresh and load-more both run getAllInfo(mCurParam) in doTask; only doTaskEnd tells them
     * apart, through didRefresh or didMore.
     */
    @Override
    //下拉刷新的回调
    public void onRefresh() {
        doRunTask(11, mCurParam);
    }

    @Override
    //上拉加载更多的回调
    public void onMore() {
        doRunTask(12, mCurParam);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zcm_qd);

        // Create the adapter that will return a fragment for each of the four
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        if (mViewPager != null) {
            mViewPager.setAdapter(mSectionsPagerAdapter);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Page positions 0 to 3 map to I, C, S and P, matching section numbers 1 to 4
                    // in setList.
                    if (position == 0) {
                        mCurPullDownView = mPullDownView1;
                        doRunTask(1, "I");
                    } else if (position == 1) {
                        mCurPullDownView = mPullDownView2;
                        doRunTask(1, "C");
                    } else if (position == 2) {
                        mCurPullDownView = mPullDownView3;
                        doRunTask(1, "S");
                    } else if (position == 3) {
                        mCurPullDownView = mPullDownView4;
                        doRunTask(1, "P");
                    }
                    // Read back after doRunTask, so later pull gestures on this tab reload the
                    // same letter.
                    mCurParam = runTaskParam;

                    // The fragment for a page may not have built its view yet, so the listener is
                    // attached only when a PullDownView is known.
                    if (mCurPullDownView != null) {
                        mCurPullDownView.setOnPullDownListener(ZcmQdActivity.this);
                    }
                }
                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) { // 滑动过程的调用
                }

                @Override
                public void onPageScrollStateChanged(int state) { // 滚动状态变化
                }
            });
        }

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        if (tabLayout != null) {
            // Tab text comes from the custom views set below, which is why getPageTitle returns an
            // empty string.
            tabLayout.setupWithViewPager(mViewPager);

            // custom view for tabs
            dcTab = new DealCustomTabLayout();
            dcTab.setTabLayout(tabLayout);
        }

        //点击我的按钮
        View tab = findViewById(R.id.tabMine);
        if (tab != null) {
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startAct(MineActivity.class);
                }
            });
        }

        String[] tabTitle={
                getString(R.string.zcm_qd_tab1),
                getString(R.string.zcm_qd_tab2),
                getString(R.string.zcm_qd_tab3),
                getString(R.string.zcm_qd_tab4)};
        // makeCustomView must run for an index before setText and the setNumber badge calls can
        // use that tab.
        for(int i=0; i<tabTitle.length; i++) {
            dcTab.makeCustomView(i);
            dcTab.setText(i, tabTitle[i]);
        }

        //get info from www
        doRunTask(1, "I");
    }

    /**
     * Chooses the request from runTaskType: 1 reloads the letters in runTaskParam; 2 to 9 post
     * runTaskParam to an order path; 11 and 12 reload mCurParam; any other type returns false.
     */
    @Override
    public Boolean doTask() {

        showProgress(true);
        return runTaskType==1?getAllInfo(runTaskParam):
            (runTaskType==2)?DealOrd("ord/reject"):
            (runTaskType==3)?DealOrd("ord/accept"):
            (runTaskType==4)?DealOrd("ord/contact/schedule/add"):
            (runTaskType==5)?DealOrd("ord/contact/finish"):
            (runTaskType==6)?DealOrd("ord/sign/schedule/add"):
            (runTaskType==7)?DealOrd("ord/sign/finish"):
            (runTaskType==8)?DealOrd("ord/install/unfinish"):
            (runTaskType==9)?DealOrd("ord/install/finish"):
            (runTaskType==11)?getAllInfo(mCurParam):
            (runTaskType==12)?getAllInfo(mCurParam):
            Boolean.valueOf(false);
    }

    /**
     * Acts on each completion according to the same runTaskType, using ret as the result doTask
     * returned.
     */
    @Override
    public void doTaskEnd(Boolean ret) {
        showProgress(false);
        if (runTaskType==1) {
            getAllInfoEnd();
            if (mCurPullDownView == null) {
                mCurPullDownView = mPullDownView1;
                mCurParam = "I";
                mCurPullDownView.setOnPullDownListener(this);
            }
            mCurPullDownView.didLoadData();
        }
        else if (runTaskType == 2) {
            showDoneOrd(ret, "拒单成功", "拒单失败");
            if (ret) {
                doRunTask(1, "I");
            }
        }
        else if (runTaskType == 3) {
            showDoneOrd(ret, "接单成功", "接单失败");
            if (ret) {
                doRunTask(1, "IC");
            }
        }
        else if (runTaskType == 4) {
            showDoneOrd(ret, "记录成功", "记录失败");
            // Record-type actions (types 4, 6, 8 and 9) reload their tab whether or not the
            // request succeeded.
            doRunTask(1, "C");
        }
        else if (runTaskType == 5) {
            showDoneOrd(ret, "准备签约成功", "准备签约失败");
            if (ret) {
                doRunTask(1, "CS");
            }
        }
        else if (runTaskType == 6) {
            showDoneOrd(ret, "记录成功", "记录失败");
            doRunTask(1, "S");
        }
        else if (runTaskType == 7) {
            showDoneOrd(ret, "签约成功", "签约失败");
            if (ret) {
                doRunTask(1, "SP");
            }
        }
        else if (runTaskType == 8) {
            showDoneOrd(ret, "未装机记录成功", "未装机记录失败");
            doRunTask(1, "P");
        }
        else if (runTaskType == 9) {
            showDoneOrd(ret, "装机成功", "装机失败");
            doRunTask(1, "P");
        }
        else if (runTaskType == 11) {
            // Refresh and load-more rebind the lists named by the current runTaskParam, then end
            // the pull animation that matches the gesture.
            getAllInfoEnd();
            mCurPullDownView.didRefresh();
        }
        else if (runTaskType == 12) {
            getAllInfoEnd();
            mCurPullDownView.didMore();
        }
    }

    /**
     * url is the request path. The order data to send comes from runTaskParam.
     */
    private Boolean DealOrd(String url) {
        String strJson = HttpUtil.getResponse(url, runTaskParam);
        return HttpUtil.dealJsonResult(strJson);
    }

    /**
     * Only picks which of the two messages to show.
     */
    void showDoneOrd(boolean ret, String msgS, String msgF) {
        if (ret) {
            showMsgDlg(msgS);
        }
        else {
            showMsgDlg(msgF);
        }
    }

    /**
     * Counts are fetched first. A letter whose count is zero has its list cleared even when param
     * does not name it, and a nonzero count refetches the list only when param contains that
     * letter. For example, with "SP" and a C count of 0, C is cleared while S and P are refetched.
     */
    private Boolean getAllInfo(String param) {
        boolean ret = DealHttpData.getCountInfo();
        if (ret) {
            if (DealHttpData.mCntI == 0) {
                mList_I.clear();
            } else {
                if (param.contains("I")) {
                    mList_I = DealHttpData.getOrdList("I");
                }
            }

            if (DealHttpData.mCntC == 0) {
                mList_C.clear();
            } else {
                if (param.contains("C")) {
                    mList_C = DealHttpData.getOrdList("C");
                }
            }

            if (DealHttpData.mCntS == 0) {
                mList_S.clear();
            } else {
                if (param.contains("S")) {
                    mList_S = DealHttpData.getOrdList("S");
                }
            }

            if (DealHttpData.mCntP == 0) {
                mList_P.clear();
            } else {
                if (param.contains("P")) {
                    mList_P = DealHttpData.getOrdList("P");
                }
            }
        }

        // Returns true even when getCountInfo fails, so doTaskEnd still updates the badges and
        // lists.
        return true;
    }

    /**
     * Copies runTaskParam first, then writes all four badge counts. Only the lists for letters in
     * param are rebound, using the stored PullDownViews, since the view argument is null.
     */
    private void getAllInfoEnd() {
        final String param = runTaskParam;
        dcTab.setNumber(0, DealHttpData.mCntI);
        dcTab.setNumber(1, DealHttpData.mCntC);
        dcTab.setNumber(2, DealHttpData.mCntS);
        dcTab.setNumber(3, DealHttpData.mCntP);

        if (param.contains("I")) {
            setList(1, null, this);
        }
        if (param.contains("C")) {
            setList(2, null, this);
        }
        if (param.contains("S")) {
            setList(3, null, this);
        }
        if (param.contains("P")) {
            setList(4, null, this);
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Position 0 to 3 becomes section number 1 to 4, the num that setList expects.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment (defined as a static inner class below).
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // Show 4 total pages.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment{
        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // The section number set by newInstance picks which static list and PullDownView this
            // fragment binds.
            int num = getArguments().getInt(ARG_SECTION_NUMBER);
            View rootView = inflater.inflate(R.layout.zcm_fragment_list, container, false);
            // Passing the inflated view lets setList store this fragment's PullDownView before
            // binding its list.
            setList(num, rootView, rootView.getContext());
            return rootView;
        }
    }

    /**
     * num 1 to 4 selects the I, C, S or P list and its adapter. A non-null view replaces the
     * stored PullDownView for that number, and a new adapter is bound to its ListView on every
     * call.
     */
    public static void setList(int num, View view, Context context) {
        PullDownView pullDownView = null;
        if (view != null) {
            pullDownView = (PullDownView)view.findViewById(R.id.list_tab);
        }
        if (num==1) {
            if (pullDownView != null) {
                mPullDownView1 = pullDownView;
            }
            // With a null view this uses the PullDownView stored earlier, so that fragment must
            // already have been created.
            ListView listView = mPullDownView1.getListView();
            if (listView != null && mList_I != null) {
                ListViewTabQD1Adapter listViewadapter = new ListViewTabQD1Adapter(context);
                listViewadapter.setListItems(mList_I, listView);
            }
        }
        else if (num==2) {
            if (pullDownView != null) {
                mPullDownView2 = pullDownView;
            }
            ListView listView = mPullDownView2.getListView();
            if (listView != null && mList_C != null) {
                ListViewTabQD2Adapter listViewadapter = new ListViewTabQD2Adapter(context);
                listViewadapter.setListItems(mList_C, listView);
            }
        }
        else if (num==3) {
            if (pullDownView != null) {
                mPullDownView3 = pullDownView;
            }
            ListView listView = mPullDownView3.getListView();
            if (listView != null && mList_S != null) {
                ListViewTabQD3Adapter listViewadapter = new ListViewTabQD3Adapter(context);
                listViewadapter.setListItems(mList_S, listView);
            }
        }
        else if (num==4) {
            if (pullDownView != null) {
                mPullDownView4 = pullDownView;
            }
            ListView listView = mPullDownView4.getListView();
            if (listView != null && mList_P != null) {
                ListViewTabQD4Adapter listViewadapter = new ListViewTabQD4Adapter(context);
                listViewadapter.setListItems(mList_P, listView);
            }
        }
    }
}
