/*
 * Shows a pull-down list of channels, loads pages through DealHttpData.getChannelList, and wires
 * three tabs to other screens. Work runs as tasks through doRunTask: doTask fetches the data and
 * doTaskEnd updates the list, and both branch on runTaskType. The value 1 is the first load
 * started from onCreate, 11 a refresh from onRefresh, and 12 a load-more from onMore. channelBos
 * is the list shown on screen; refresh and load-more fetch into mPage and merge it in by id, so
 * ids already shown are not added again.
 */
package com.meldenix.tuosheng.kai_hu;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.meldenix.tuosheng.MineActivity;
import com.meldenix.tuosheng.R;
import com.meldenix.tuosheng.widget.BasicActivity;
import com.meldenix.tuosheng.widget.PullDownView;

import java.util.ArrayList;
import java.util.List;

public class KaiHuChannelListActivity extends BasicActivity implements PullDownView.OnPullDownListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_kaihu_list);

        View v_tabMine = findViewById(R.id.tabMine);
        if (v_tabMine != null) {
            v_tabMine.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startAct(MineActivity.class);
                }
            });
        }

        View v_tab2 = findViewById(R.id.tab2);
        if (v_tab2 != null) {
            v_tab2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startAct(KaiHuStatisticActivity.class);
                }
            });
        }

        View v_tab3 = findViewById(R.id.tab3);
        if (v_tab3 != null) {
            v_tab3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startAct(KaiHuBusinessListActivity.class);
                }
            });
        }

        mPullDownView = (PullDownView) findViewById(R.id.listViewInfo);
        // Without the list view nothing is loaded, because every task end reports back to
        // mPullDownView.
        if (mPullDownView != null) {
            mPullDownView.setOnPullDownListener(this);

            doRunTask(1);
        }
    }

    @Override
    public Boolean doTask() {

        Boolean result = false;

        // The first load fetches page mCurPage, which is 1 at start, and then resets mCurPage to
        // 1; it succeeds when at least one channel came back.
        if (runTaskType == 1) {
            channelBos = DealHttpData.getChannelList(null, mCurPage, objectsPerPage);
            mFullSize = DealHttpData.fullsize;
            mCurPage = 1;
            result = channelBos.size() > 0;
        } else if (runTaskType == 11) {

            // A refresh always reloads page 1; doTaskEnd adds only ids not yet in the list, at the
            // front. Items already shown are kept as they are.
            mPage = DealHttpData.getChannelList(null, 1, objectsPerPage);
            mFullSize = DealHttpData.fullsize;

            // true whenever the list already holds anything, whatever this refresh brings.
            result = (channelBos != null && channelBos.size() > 0);
        } else if (runTaskType == 12) {

            // The next page is derived from what is shown: 40 items at 20 per page ask for page 3,
            // while 25 items ask for page 2 again, and insert drops the repeats by id.
            mPage = DealHttpData.getChannelList(null, channelBos.size() / objectsPerPage + 1, objectsPerPage);
            mFullSize = DealHttpData.fullsize;

            // As with refresh, the result reflects the current list, not the page just fetched.
            result = (channelBos != null && channelBos.size() > 0);
        }

        return result;
    }

    /**
     * Linear search by id; returns the index of the first channel with itemId, or -1 when none
     * matches.
     */
    int findVo(int itemId) {

        int ret = -1;

        for (int i = 0; i < channelBos.size(); i++) {
            ChannelBo vo = channelBos.get(i);
            Integer id = vo.getId();

            if (itemId == id) {
                ret = i;
                break;
            }
        }

        return ret;
    }

    /**
     * Inserts each channel from bos whose id is not yet listed, keeping their order, starting at
     * startIdx. With startIdx 0 and ids 5, 3, 9, where 3 is already shown, 5 goes to index 0 and 9
     * to index 1.
     */
    void insert(int startIdx, ArrayList<ChannelBo> bos) {

        int count = 0;
        for (int i = 0; i < bos.size(); ++i) {

            ChannelBo vo = bos.get(i);
            Integer id = vo.getId();

            int idx = findVo(id);
            if (idx == -1) {
                channelBos.add(startIdx + count, vo);
                ++count;
            }
        }
    }

    @Override
    public void doTaskEnd(Boolean success) {

        if (runTaskType == 1) {

            // The adapter is attached even after a failed first load, so that the rows a later
            // refresh adds to channelBos are shown.
            setChannelList(channelBos);

            mPullDownView.didLoadData();
        } else if (runTaskType == 11) {
            // The page is added here, on the UI thread that shows channelBos.
            insert(0, mPage);
            // Reported whether or not the refresh added anything.
            mPullDownView.didRefresh();
        } else if (runTaskType == 12) {
            // Load-more appends the new ids after the last row.
            insert(channelBos.size(), mPage);
            mPullDownView.didMore();
        }
    }

    public void setChannelList(ArrayList<ChannelBo> bos) {

        // listItems refers to the list passed in, which doTaskEnd passes as channelBos.
        listItems = bos;

        listViewAdapter = new KaiHuChannelListViewAdapter(this);
        listViewAdapter.setListItems(listItems);
        mPullDownView.setAdapter(listViewAdapter);

        mPullDownView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View vv, int position, long id) {

                onClick(vv, position, id);
            }
        });

        mPullDownView.enableAutoFetchMore(true, 1);
    }

    public void onClick(View v, int position, long id) {
    }

    @Override
    public void onRefresh() {
        doRunTask(11);
    }

    @Override
    public void onMore() {
        doRunTask(12);
    }

    PullDownView                      mPullDownView;

    /**
     * Replaced whole by the first load, and only grown by insert after that.
     */
    public ArrayList<ChannelBo>       channelBos       = new ArrayList<ChannelBo>();
    /**
     * Replaced by each refresh or load-more, and read once by doTaskEnd.
     */
    ArrayList<ChannelBo>              mPage = new ArrayList<ChannelBo>();    // the page a refresh or load-more fetched
    public List<ChannelBo>            listItems;
    KaiHuChannelListViewAdapter       listViewAdapter;

    /**
     * objectsPerPage is both the page size sent in each request and the divisor used to find the
     * next load-more page.
     */
    int                               mFullSize = 0, mCurPage = 1, objectsPerPage = 20;
}
