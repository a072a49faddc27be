/*
 * Shows CustomerBo rows with customer number, company name and creation date, colored by the
 * owning activity's getColor. setListItems swaps in a new list and attaches this adapter to the
 * ListView. While doing so it tries to keep the same customer at the top, matched by customer
 * number.
 */
package com.meldenix.tuosheng.kai_hu;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldenix.tuosheng.R;
import com.meldenix.tuosheng.util.StrUtil;

import java.util.List;

public class KaiHuCustomListViewAdapter extends BaseAdapter {
    final public class ListViewCustomItem {
        public TextView code;
        public TextView name;
        public TextView date;
        public Color color;
    }

    /**
     * Typed as the list activity because getView calls its getColor.
     */
    private KaiHuCustomListActivity context;
    private LayoutInflater listContainer;
    private List<CustomerBo> listItems;

    public KaiHuCustomListViewAdapter(final KaiHuCustomListActivity ct) {
        context = ct;
        listContainer = LayoutInflater.from(context);
    }
    public void setListItems(final List<CustomerBo> lstItems, final ListView listView) {
        String selectNo = null;
        // The first visible position is read before the list is swapped, so the old customer there
        // can be found again.
        int curSelPos = listView.getFirstVisiblePosition();
        // On the first call listItems is null, so nothing is matched and the old first visible
        // position is kept.
        if (listItems != null && listItems.size() > 0) {
            if (listItems.size() > curSelPos) {
                selectNo = listItems.get(curSelPos).getCustomerNo();
            }
        }
        listItems = lstItems;
        if (listItems.size() == 0) {
            curSelPos = 0;
        }
        else {
            // Example: the customer at old position 10 is at 13 after a refresh inserts 3 rows at
            // the top, so the selection moves to 13. The first match wins.
            if (!StrUtil.isEmpty(selectNo)) {
                for(int i = 0; i < listItems.size(); i++) {
                    if (listItems.get(i).getCustomerNo().equals(selectNo)) {
                        curSelPos = i;
                        break;
                    }
                }

            }

            // Keeps the selection inside the new list when nothing matched and the list got
            // shorter.
            if (curSelPos >= listItems.size()) {
                curSelPos = listItems.size() - 1;
            }
        }
        // The adapter is set again, so the ListView reloads all rows before the selection is
        // applied.
        listView.setAdapter(this);
        listView.setSelection(curSelPos);
    }

    public int getCount() {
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
        ListViewCustomItem listItemView;


        // A new row is inflated with its holder stored as the tag; a recycled row gives back that
        // holder.
        if (convertView == null) {
            listItemView = new ListViewCustomItem();
            convertView = listContainer.inflate(R.layout.kaihu_list_item_custom, null);
            listItemView.code = convertView.findViewById(R.id.txtViewCode);
            listItemView.name = convertView.findViewById(R.id.txtViewName);
            listItemView.date = convertView.findViewById(R.id.txtViewDate);

            convertView.setTag(listItemView);
        } else {
            listItemView = (ListViewCustomItem) convertView.getTag();
        }
        CustomerBo bo = listItems.get(position);
        listItemView.code.setText(bo.getCustomerNo());
        listItemView.name.setText(bo.getCompanyName());
        listItemView.date.setText(bo.getCreateDate());
        // The same color is used for all three texts.
        int col = context.getColor(bo);
        listItemView.code.setTextColor(col);
        listItemView.name.setTextColor(col);
        listItemView.date.setTextColor(col);


        return convertView;
    }
}
