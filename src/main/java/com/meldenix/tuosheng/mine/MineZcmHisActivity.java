/*
 * Shows processing records as two tabs of a ViewPager, orders queried with status F and split by
 * isInstalled: Y on the first tab and N on the second. Each tab is a pull-down list that pages 20
 * items at a time. Both lists and both tab PullDownViews are static, so fragments can bind their
 * views through setList and the activity can rebind after a load. Opening the screen or selecting
 * a tab starts a first load: doTask records the tab in mCurParam and fetches a page into mPage.
 * doTaskEnd merges that page into the tab's list and, on a first load, rebinds the adapter and
 * hooks up the pull-down callbacks. Refresh and load-more act on the tab held in mCurParam.
 */
package com.meldenix.tuosheng.mine;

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

import com.meldenix.tuosheng.R;
import com.meldenix.tuosheng.util.HttpUtil;
import com.meldenix.tuosheng.widget.BasicActivity;
import com.meldenix.tuosheng.widget.DealCustomTabLayout;
import com.meldenix.tuosheng.widget.PullDownView;
import com.meldenix.tuosheng.zcm.OrdOutputVo;

import java.util.ArrayList;

/**
 * 处理记录
 */
public class MineZcmHisActivity extends BasicActivity implements PullDownView.OnPullDownListener {

    //-------------------------- item list ---------------

    //下拉更新
    @Override
    public void onRefresh() {
        doRunTask(11);
    }

    //上拉刷新更多
    @Override
    public void onMore() {
        doRunTask(12);
    }

    //-------------------------- item list end ---------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mine_zcm_his);

        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        if (mViewPager != null) {
            mViewPager.setAdapter(mSectionsPagerAdapter);

            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float offset, int offsetPixels) { }

                @Override
                public void onPageSelected(int position) {
                    // Position 0 maps to section 1 and the Y list, and position 1 to section 2 and
                    // the N list, matching SectionsPagerAdapter.getItem. Each switch reloads page
                    // 1 of that tab.
                    if (position == 0) {
                        mCurPullDownView = mPullDownView1;
                        doRunTask(1, "Y");
                    } else if (position == 1) {
                        mCurPullDownView = mPullDownView2;
                        doRunTask(1, "N");
                    }

                    // Re-attached because mCurPullDownView now points at the other tab's view,
                    // which stays null until that tab's fragment has built it.
                    if (mCurPullDownView != null) mCurPullDownView.setOnPullDownListener(MineZcmHisActivity.this);
                }

                @Override
                public void onPageScrollStateChanged(int state) { }
            });
        }

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(mViewPager);

            dcTab = new DealCustomTabLayout();
            dcTab.setTabLayout(tabLayout);
        }

        // Tab labels are set through custom views, index 0 for Y and index 1 for N, which is why
        // getPageTitle returns an empty string.
        String[] strTab = new String[]{getString(R.string.historyZ1),getString(R.string.historyZ2)};
        for (int i = 0; i < strTab.length; i++) {
            dcTab.makeCustomView(i);
            dcTab.setText(i, strTab[i]);
        }

        // Starts with the Y tab, which the pager shows first at position 0.
        doRunTask(1, "Y");
    }

    @Override
    public Boolean doTask() {
        showProgress(true);

        if (runTaskType == 1) {
            // Only a first load changes the tab; refresh and load-more (task types 11 and 12)
            // reuse the mCurParam saved here.
            mCurParam = runTaskParam;
            //首次加载
            switch (mCurParam) {
                case "Y":
                    mPage = getZcmList(1, "Y");
                    break;
                case "N":
                    mPage = getZcmList(1, "N");
                    break;
            }
        } else if (runTaskType == 11) {
            //下拉更新
            switch (mCurParam) {
                case "Y":
                    mPage = getZcmList(1, "Y");
                    break;
                case "N":
                    mPage = getZcmList(1, "N");
                    break;
            }
        } else if (runTaskType == 12) {
            //上拉刷新更多
            switch (mCurParam) {
                case "Y":
                    // The page number is list size / 20 + 1 with integer division: 45 Y items held
                    // gives 45/20 = 2, so page 3 is requested.
                    mPage = getZcmList((mList_Y.size() / 20) + 1, "Y");
                    break;
                case "N":
                    mPage = getZcmList((mList_N.size() / 20) + 1, "N");
                    break;
            }
        }
        return false;
    }

    @Override
    public void doTaskEnd(Boolean result) {
        showProgress(false);
        // The fetched page goes into the tab's shown list here, on the UI thread: at the front on
        // a first load or a refresh, new ids at the end on load-more.
        ArrayList<OrdOutputVo> shown = "Y".equals(mCurParam) ? mList_Y : mList_N;
        OrdOutputVo.insertZcm(shown, runTaskType == 12 ? shown.size() : 0, mPage);

        if (runTaskType == 1) {
            //首次加载
            getAllInfoEnd();

            // A first load points mCurPullDownView at the loaded tab's view before enabling auto
            // fetch, so later refresh and load-more callbacks work on that tab's list.
            switch (mCurParam) {
                case "Y":
                    mCurPullDownView = mPullDownView1;
                    break;
                case "N":
                    mCurPullDownView = mPullDownView2;
                    break;
            }

            mCurPullDownView.enableAutoFetchMore(true, 1);
            mCurPullDownView.setOnPullDownListener(this);
            mCurPullDownView.didLoadData();
        } else if (runTaskType == 11) {
            //下拉更新
            mCurPullDownView.didRefresh();
        } else if (runTaskType == 12) {
            //上拉刷新更多
            mCurPullDownView.didMore();
        }
    }

    public static ArrayList<OrdOutputVo> mList_Y = new ArrayList<OrdOutputVo>();     //内容数据，isInstalled：Y
    public static ArrayList<OrdOutputVo> mList_N = new ArrayList<OrdOutputVo>();     //内容数据，isInstalled：N

    ViewPager mViewPager;
    SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Set by setList when a fragment builds its view. setList and doTaskEnd dereference these
     * fields, so a tab's fragment view must exist before that tab's first load completes.
     */
    static PullDownView mPullDownView1;
    static PullDownView mPullDownView2;
    PullDownView mCurPullDownView;
    DealCustomTabLayout dcTab;
    /**
     * Set at the start of every first load; it decides which list, pull-down view and query a
     * later refresh or load-more uses.
     */
    String mCurParam;       //参数，isInstalled的取值 Y/N
    ArrayList<OrdOutputVo> mPage = new ArrayList<OrdOutputVo>();    // the page the last task fetched

    ArrayList<OrdOutputVo> getZcmList(int page, String isInstalled) {

        // For page 2 of the N tab the url is
        // ord/query?isInstalled=N&status=F&page=2&objectsPerPage=20. The page size 20 must match
        // the divisor used for load-more.
        String url = "ord/query?isInstalled=" + isInstalled;
        url += "&status=F&page=" + page + "&objectsPerPage=20";
        String ret = HttpUtil.getResponse(url);

        // The raw response goes, with the key ordList and the isInstalled value, to the zcm
        // DealHttpData.getOrdList for parsing into OrdOutputVo items.
        return com.meldenix.tuosheng.zcm.DealHttpData.getOrdList(ret, isInstalled, "ordList");
    }

    //所有信息加载结束
    private void getAllInfoEnd() {
        // runTaskParam here is the Y or N of the first load that just ended, so only that tab's
        // list is rebound.
        String isInstalled = runTaskParam;

        // isInstalled：Y
        if (isInstalled.contains("Y")) setList(1, null, this);

        // isInstalled：N
        if (isInstalled.contains("N")) setList(2, null, this);
    }

    // 将数据绑定到对应分页的列表
    public static void setList(int which, View rootView, Context context) {
        PullDownView pullDownView = null;
        // A null rootView means a rebind after loading, which uses the stored static PullDownView;
        // a non-null rootView comes from a fragment and replaces the stored view.
        if (rootView != null) pullDownView = (PullDownView) rootView.findViewById(R.id.list_tab);

        if (which == 1) {
            if (pullDownView != null) mPullDownView1 = pullDownView;
            ListView listViewInfo = mPullDownView1.getListView();
            if ((listViewInfo != null) && (mList_Y != null)) {
                // For the Y tab the selected row is read before a new adapter replaces the old one
                // and restored when above 0; the N tab does not do this.
                int index = listViewInfo.getSelectedItemPosition();
                ListViewMineAdapter adapter = new ListViewMineAdapter(context);
                adapter.setListItems(mList_Y, listViewInfo);

                if (index > 0) listViewInfo.setSelection(index);
            }
        } else if (which == 2) {
            if (pullDownView != null) mPullDownView2 = pullDownView;
            ListView listViewInfo = mPullDownView2.getListView();
            if ((listViewInfo != null) && (mList_N != null)) {
                ListViewMineAdapter adapter = new ListViewMineAdapter(context);
                adapter.setListItems(mList_N, listViewInfo);
            }
        }
    }

    // MARK: SectionsPagerAdapter
    //--------------------------------------------------------------------
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 and 1 become section numbers 1 and 2, which setList reads as the Y and N
            // tab.
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }

    // MARK: PlaceholderFragment
    //--------------------------------------------------------------------
    public static class PlaceholderFragment extends Fragment {
        //参数，分页位置
        private static final String ARG_SECTION_NUMBER = "section_number";

        public PlaceholderFragment() {

        }

        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The section number from newInstance picks the list. Binding here also stores this
            // view's PullDownView in the static field for that tab.
            int num = getArguments().getInt(ARG_SECTION_NUMBER);

            View rootView = inflater.inflate(R.layout.zcm_fragment_list, container, false);
            setList(num, rootView, rootView.getContext());
            return rootView;
        }
    }
}
