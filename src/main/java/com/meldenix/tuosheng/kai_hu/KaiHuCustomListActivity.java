/*
 * Shows a paged customer list inside a PullDownView, with tab buttons that open other screens. The
 * optional hideTab extra hides the tab group. Task type 1 is the first load, 11 is a pull-down
 * refresh and 12 is load-more. Each type picks a branch in doTask, which fetches a page into a
 * field, and in doTaskEnd, which merges that page into customerBos and tells PullDownView the load
 * has ended. insert keeps rows unique by id across pages that overlap.
 */
package com.meldenix.tuosheng.kai_hu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.meldenix.tuosheng.AppGlobal;
import com.meldenix.tuosheng.MineActivity;
import com.meldenix.tuosheng.R;
import com.meldenix.tuosheng.util.StrUtil;
import com.meldenix.tuosheng.widget.BasicActivity;
import com.meldenix.tuosheng.widget.PullDownView;

import java.util.ArrayList;
import java.util.List;

public class KaiHuCustomListActivity extends BasicActivity implements PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {
    public List<CustomerBo> listItems;
    public ListView mListView;
    /**
     * True when the Intent carries a non-empty hideTab extra.
     */
    public boolean bHide = false;

    /**
     * Rows in display order. insert adds a page's rows only if their ids are not already here.
     */
    public ArrayList<CustomerBo> customerBos = new ArrayList<>();
    ArrayList<CustomerBo> mPage = new ArrayList<>();    // the page a refresh or load-more fetched

    PullDownView mPullDownView;
    KaiHuCustomListViewAdapter listViewAdapter;

    /**
     * Total reported by DealHttpData.fullsize after the latest fetch.
     */
    int mFullSize = 0;
    /**
     * The first load fetches this page and then resets the value to 1.
     */
    int mCurPage = 1;
    /**
     * Page size, also used to work out the next page number for load-more.
     */
    int objectsPerPage = 20;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaihu_list);

        Intent intent = getIntent();
        if (intent != null) {

            String hide = intent.getStringExtra("hideTab");
            bHide = !StrUtil.isEmpty(hide);

            if (bHide) {
                View tabGroup = findViewById(R.id.tabGroup);
                if (tabGroup != null){
                    tabGroup.setVisibility(View.GONE);
                }
                LinearLayout layout = findViewById(R.id.linearLayout);
                if (layout != null) {
                    // The cast needs linearLayout to sit inside a LinearLayout, because only then
                    // are its layout params LinearLayout.LayoutParams.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
                    layoutParams.bottomMargin = 0;
                    layout.setLayoutParams(layoutParams);
                }
            }
        }
        View v = findViewById(R.id.tabMine);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startAct(MineActivity.class);
                }
            });
        }
        v = findViewById(R.id.tab2);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startAct(KaiHuStatisticActivity.class);
                }
            });
        }
        v = findViewById(R.id.tab3);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startAct(KaiHuBusinessListActivity.class);
                }
            });
        }
        mPullDownView = (PullDownView) findViewById(R.id.listViewInfo);
        // Without this view no handlers are set and no data is loaded.
        if (mPullDownView == null) return;

        mPullDownView.setOnPullDownListener(this);         //设置PullDownListener
        mListView = mPullDownView.getListView();            //获取ListView对象
        mListView.setOnItemClickListener(this);
        doRunTask(1);

    }
    @Override
    public Boolean doTask(){
        boolean hasData = true;
        if (runTaskType == 1) {
            customerBos = DealHttpData.getCustomerList(null,mCurPage, objectsPerPage);
            mFullSize = DealHttpData.fullsize;
            mCurPage = 1;
            // An empty first page still reaches doTaskEnd as type 1, and that builds the adapter.
            hasData = customerBos.size() > 0 ? true : false;
        }else if(runTaskType == 11) {
            // A refresh fetches page 1 again; doTaskEnd puts the rows not already held at the
            // top, in server order.
            mPage = DealHttpData.getCustomerList(null,1, objectsPerPage);
            mFullSize = DealHttpData.fullsize;
            // For a refresh, hasData reports whether rows were already held, not whether the
            // fetched page had rows.
            hasData = customerBos != null && customerBos.size() > 0 ? true : false;

        }else if(runTaskType == 12) {
            // The page number comes from the rows already held. With 40 rows and 20 per page, 40 /
            // 20 + 1 = 3. With 45 rows, after a refresh added 5, it is again 3, so rows already
            // held are fetched again and insert skips them.
            mPage = DealHttpData.getCustomerList(null,customerBos.size() / objectsPerPage + 1, objectsPerPage);
            mFullSize = DealHttpData.fullsize;
            hasData = customerBos != null && customerBos.size() > 0 ? true : false;
        }else {
            hasData = false;
        }
        return hasData;
    }
    /**
     * Linear scan that returns the first index with a matching id, or -1 if none matches.
     */
    int findVo(int id){
        for(int i = 0; i < customerBos.size(); i++) {
            CustomerBo vo = customerBos.get(i);
            if (id == vo.getId()) {
                return i;
            }
        }
        return -1;
    }
    /**
     * Adds each row whose id is new at beginIdx and the positions after it, keeping page order.
     * For example, with held ids [5,6] and a page [4,5,3] inserted at 0, the result is [4,3,5,6].
     * A repeated id inside the page is skipped after its first copy is added.
     */
    void insert(int beginIdx, ArrayList<CustomerBo> list){
        int idx = beginIdx;
        for(int i = 0; i < list.size(); i++) {
            CustomerBo vo = list.get(i);
            int id = vo.getId();
            int index = findVo(id);
            if(index == -1){
                customerBos.add(idx, vo);
                idx++;
            }
        }
    }

    @Override
    public void doTaskEnd(Boolean bSucc){
        // Only the first load builds an adapter, even over no rows, so that a later refresh
        // shows its rows. Refresh and load-more add their page to customerBos here, on the UI
        // thread, and the adapter was given that same list object.
        if (runTaskType == 1) {
            setCustomerList( customerBos );
            mPullDownView.didLoadData();
        }else if(runTaskType == 11) {
            insert(0, mPage);
            mPullDownView.didRefresh();

        }else if(runTaskType == 12) {
            insert(customerBos.size(), mPage);
            mPullDownView.didMore();

        }

    }

    /**
     * A row counts as done when its status equals the FINISH or DISABLE code.
     */
    public boolean isDone(CustomerBo bo) {
        return bo.getStatus().equals(CustomerBo.CustomerStatus.FINISH.getCode()) ||
                bo.getStatus().equals(CustomerBo.CustomerStatus.DISABLE.getCode());
    }
    /**
     * Rows that are not done ask AppGlobal for the color with true, and done rows ask with false.
     */
    public int getColor(CustomerBo bo) {
        return AppGlobal.getItemColor(!isDone(bo));
    }
    /**
     * Builds a new adapter on each call. setListItems attaches the adapter to mListView and keeps
     * the scroll position.
     */
    public void setCustomerList(ArrayList<CustomerBo> list) {
        listItems = list;
        listViewAdapter = new KaiHuCustomListViewAdapter(this);
        listViewAdapter.setListItems(listItems, mListView);
        mPullDownView.enableAutoFetchMore(true, 1);
    }

    public void onClick(View view,int pos,long id) {
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        onClick(view,pos,id);
    }
    /**
     * PullDownView calls this for a pull-down, which starts the refresh task.
     */
    public void onRefresh() {
        doRunTask(11);
    }
    @Override
    public void onMore() {
        doRunTask(12);
    }
}
