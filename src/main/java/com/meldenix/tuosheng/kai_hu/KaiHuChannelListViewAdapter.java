/*
 * Shows a list of ChannelBo rows, one row per channel with its channel name and its recommending
 * department name. Both texts get one of two color resources, chosen by whether the channel has a
 * deal. Inflated rows are reused through a holder stored in the view tag.
 */
package com.meldenix.tuosheng.kai_hu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldenix.tuosheng.R;

import java.util.List;

public class KaiHuChannelListViewAdapter extends BaseAdapter {
    final public class ListViewCustomItem {
        public TextView code;
        public TextView name;
    }

    /**
     * Used only to inflate the row layout.
     */
    private LayoutInflater listContainer;
    private List<ChannelBo> listItems;
    private Context context;

    public KaiHuChannelListViewAdapter(final Context ct) {
        context = ct;
        listContainer = LayoutInflater.from(context);
    }
    public void setListItems(List<ChannelBo> lstItems) {
        listItems = lstItems;
    }

    public int getCount() {
        // listItems is null until setListItems is called, so a list must be set before the
        // ListView asks for the count.
        return listItems.size();
    }

    public Object getItem(int position) {
        // Every position gives null here and every id is 0, so getView reads rows straight from
        // listItems.
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("SetTextI18n")
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewCustomItem listItemView;

        // A new row is inflated and its holder is stored as the tag; a recycled row gives back
        // that holder.
        if (convertView == null) {
            listItemView = new ListViewCustomItem();
            convertView = listContainer.inflate(R.layout.kaihu_list_item_channel, null);
            listItemView.code = convertView.findViewById(R.id.txtViewCode);
            listItemView.name = convertView.findViewById(R.id.txtViewName);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListViewCustomItem) convertView.getTag();
        }

        ChannelBo data = listItems.get(position);
        // The view held as code shows the channel name, and the view held as name shows the
        // recommending department name.
        listItemView.code.setText(data.getChannelName());
        listItemView.name.setText(data.getRecommendDeptName());
        // hasDeal picks menu_txt_default and the other case picks btn_nor_txt, for both texts.
        int colorRes = data.hasDeal() ? R.color.menu_txt_default : R.color.btn_nor_txt;
        int col = context.getResources().getColor(colorRes);
        listItemView.code.setTextColor(col);
        listItemView.name.setTextColor(col);
        return convertView;
    }
}
