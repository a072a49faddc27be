/*
 * Shows a list of statistic strings fetched from the "customer/statistic/remind" path through
 * DealHttpData. The tabMine and tab3 buttons open other screens, and tab2 is marked checked as the
 * current tab. doRunTask(1) leads to doTask, which turns on progress and fetches the list.
 * doTaskEnd turns progress off and builds the inner adapter only when the list came back
 * non-empty. On a null or empty result the ListView gets no adapter and shows nothing.
 */
package com.meldenix.tuosheng.kai_hu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldenix.tuosheng.MineActivity;
import com.meldenix.tuosheng.R;
import com.meldenix.tuosheng.widget.BasicActivity;
import com.meldenix.tuosheng.widget.TabItem;

import java.util.ArrayList;
import java.util.List;

public class KaiHuStatisticActivity extends BasicActivity {
    ListView listView;
    /**
     * Written in doTask and read in doTaskEnd.
     */
    ArrayList<String> mList;
    ListViewAdapter lstViewAdpt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaihu_statics);

        listView = (ListView)findViewById(R.id.listViewInfo);

        View v = findViewById(R.id.tabMine);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startAct(MineActivity.class);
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
        // tab2 is checked because it is the tab that KaiHuCustomListActivity uses to open this
        // screen.
        TabItem tItem = findViewById(R.id.tab2);
        if (tItem != null) {
            tItem.setChecked(true);
        }
        doRunTask(1);
    }
    @Override
    public Boolean doTask(){
        showProgress(true);
        mList = DealHttpData.getStatisticList( "customer/statistic/remind" );
        // Success needs a non-null list with at least one entry; doTaskEnd builds the adapter only
        // in that case.
        return mList != null && mList.size() > 0;
    }
    @Override
    public void doTaskEnd(Boolean bSucc){
        // Progress is turned off for both results, to match the call made at the start of doTask.
        showProgress(false);
        if (bSucc) {
            lstViewAdpt = new KaiHuStatisticActivity.ListViewAdapter(this);
            lstViewAdpt.setListItems(mList);
            listView.setAdapter( lstViewAdpt );
        }
    }

    /**
     * Adapter that gives one TextView per string. It uses the same holder pattern as the other
     * list adapters, with a null item and an id of 0 for every position.
     */
    class ListViewAdapter extends BaseAdapter
    {
        final public class ListViewItem {
            public TextView info;
        }
        private LayoutInflater listContainer;
        private List<String> listItems;

        public ListViewAdapter(final Context ct) {
            listContainer = LayoutInflater.from(ct);
        }
        public void setListItems(final List<String> lstItems) {
            listItems = lstItems;
        }

        public int getCount() {
            // listItems is null until setListItems runs; doTaskEnd sets it before attaching the
            // adapter.
            return listItems.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("SetTextI18n")
        public View getView(int position, View convertView, ViewGroup parent) {
            ListViewItem lstViewItem;

            // A new row is inflated with its holder as the tag; a recycled row gives back that
            // holder.
            if (convertView == null) {
                lstViewItem = new ListViewItem();
                convertView = listContainer.inflate(R.layout.statistic_list_item, null);
                lstViewItem.info = convertView.findViewById(R.id.txtView);
                convertView.setTag(lstViewItem);
            } else {
                lstViewItem = (ListViewItem) convertView.getTag();
            }

            // The string is shown as it came back, with no formatting.
            lstViewItem.info.setText(listItems.get(position));
            return convertView;
        }
    }

}
