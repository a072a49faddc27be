package com.meldenix.tuosheng.mine;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.meldenix.tuosheng.R;
import com.meldenix.tuosheng.widget.BasicActivity;
import com.meldenix.tuosheng.widget.PullDownView;

import java.util.ArrayList;

/**
 * Message list screen. The moduleType extra picks which messages are fetched. Task codes are 1 for
 * the first load, 11 for pull-down refresh and 12 for loading more.
 */
public class MineMsgActivity extends BasicActivity implements PullDownView.OnPullDownListener {
    String moduleType;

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

        Intent intent = getIntent();
        if (intent != null) moduleType = intent.getStringExtra("moduleType");

        setContentView(R.layout.activity_mine_msg);

        mCurPullDownView = (PullDownView) findViewById(R.id.listViewInfo);
        if (mCurPullDownView != null) {
            mCurPullDownView.setOnPullDownListener(this);
            // The first load is started only when the pull view exists, because the listener and
            // the later callbacks all go through it.
            doRunTask(1);
        }
    }

    @Override
    public Boolean doTask() {
        showProgress(true);

        if (runTaskType == 1) {
            //首次加载
            mList_M = getMsgList(1);
        } else if (runTaskType == 11) {
            //下拉更新
            // Page 1 is fetched again; doTaskEnd puts only ids not yet in the list at the front,
            // in server order. Items already held stay where they are.
            mPage = getMsgList(1);
        } else if (runTaskType == 12) {
            //上拉刷新更多
            // The next page assumes 20 items per page, the size used in getMsgList. For example,
            // 40 items held asks for page 3. doTaskEnd appends new ids at the end.
            mPage = getMsgList((mList_M.size()/20)+1);
        }

        // doTaskEnd here does not look at the result, so false is returned in every case.
        return false;
    }

    @Override
    public void doTaskEnd(Boolean result) {
        showProgress(false);

        if (runTaskType == 1) {
            //首次加载
            ListView listView = mCurPullDownView.getListView();
            if ((listView != null) && (mList_M != null)) {
                ListViewMsgAdapter adapter = new ListViewMsgAdapter(this);
                adapter.setListItems(mList_M, listView);
            }
            mCurPullDownView.enableAutoFetchMore(true, 1);
            mCurPullDownView.didLoadData();
        } else if (runTaskType == 11) {
            //下拉更新
            // The list that the adapter shows changes here, on the UI thread.
            insertMsgBo(mList_M, 0, mPage);
            mCurPullDownView.didRefresh();
        } else if (runTaskType == 12) {
            //上拉刷新更多
            insertMsgBo(mList_M, mList_M.size(), mPage);
            mCurPullDownView.didMore();
        }
    }

    /**
     * This list is static, so it outlives the activity and is shared by every instance. Only the
     * first load replaces it.
     */
    public static ArrayList<MessageBo> mList_M = new ArrayList<MessageBo>();     //消息数据

    PullDownView mCurPullDownView;
    ArrayList<MessageBo> mPage = new ArrayList<MessageBo>();    // the page a refresh or load-more fetched

    ArrayList<MessageBo> getMsgList(int page) {
        return DealHttpData.getMsgList(moduleType, page, 20);
    }

    //返回index，找不到返回-1
    int findMsgBo(ArrayList<MessageBo> list, int id) {
        // This is a linear scan by id. A null list returns -1.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                MessageBo o = list.get(i);
                if (id == o.getId()) {
                    return i;
                }
            }
        }
        return -1;
    }

    //按id，跳过已存在的项，其余从index起依次插入
    void insertMsgBo(ArrayList<MessageBo> listTo, int index, ArrayList<MessageBo> listOrg) {
        // index moves only when an item is inserted, so inserted items keep their source order.
        // Ids repeated inside listOrg are also inserted once, since the first copy is found
        // afterwards.
        if (listOrg != null) {
            for (int i = 0; i < listOrg.size(); i++) {
                MessageBo o = listOrg.get(i);
                int id = o.getId();
                if (findMsgBo(listTo, id) == -1) {
                    listTo.add(index, o);
                    index++;
                }
            }
        }
    }
}
