/*
 * Adapts a list of MessageBo to rows showing title, content, generated date, sent date and status.
 * setListItems swaps in a new list and reattaches the adapter while keeping the same message near
 * the top. getView fills rows through a ListViewMsgItem holder kept in the view tag.
 */
package com.meldenix.tuosheng.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldenix.tuosheng.R;

import java.util.List;

@SuppressLint("SetTextI18n") 
public class ListViewMsgAdapter extends BaseAdapter
{
	public Context context;						
	public LayoutInflater listContainer;       
	public List<MessageBo> listItems;		
	
	public ListViewMsgAdapter(Context context)
	{
		this.context = context;
		listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		// listItems must be set, normally through setListItems, before the list asks for a count.
		return listItems.size(); 
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	} 

	@Override
	public long getItemId(int position)
	{
		return 0; 
	}

	@Override
	public View getView(int position,View convertView,ViewGroup parent)
	{		
		ListViewMsgItem listItemView = null;
		if(convertView == null)
		{  
			listItemView = new ListViewMsgItem();
			convertView = getInflateView(R.layout.msg_list_item);
			listItemView.title = (TextView)convertView.findViewById(R.id.txtViewTitle);			
			listItemView.content = (TextView)convertView.findViewById(R.id.txtViewContent);
			listItemView.gDate = (TextView)convertView.findViewById(R.id.txtViewGDate);
			listItemView.sDate = (TextView)convertView.findViewById(R.id.txtViewSDate);
			listItemView.status = (TextView)convertView.findViewById(R.id.txtViewStatus);
			convertView.setTag(listItemView);  
		}
		else  
		{  
			listItemView = (ListViewMsgItem)convertView.getTag();  
		}  
		
		MessageBo msg = listItems.get(position);
		listItemView.title.setText(msg.getTitle());
		listItemView.content.setText(msg.getContent());
		listItemView.gDate.setText(msg.getGenerateDate());
		listItemView.sDate.setText(msg.getSendDate());
		listItemView.status.setText(msg.getStatus());
		return convertView;  
	}
	
	public View getInflateView(int rid)
	{
		// Inflated without a parent view.
		return listContainer.inflate(rid,null);
	}
	
	public String getString(int rid,String val)
	{
		String str = context.getString(rid);
		return str + val;
	}

	/**
	 * Keeps the view on the same message across a refresh. The id at the first visible row is
	 * looked up in the new list and selected if found; otherwise the old position is kept but
	 * clamped to the last index, and an empty list selects 0. Example: first visible row 5 holds
	 * id 42 and id 42 is now at index 7, so 7 is selected; if id 42 is gone and the new list has 4
	 * items, 3 is selected.
	 */
	public void setListItems(List<MessageBo> items,ListView lv)
	{
		Integer selectNo = null;
		int curSelPos = lv.getFirstVisiblePosition();
		if(listItems != null && listItems.size() > 0)
		{
			if(listItems.size() > curSelPos)
				selectNo = listItems.get(curSelPos).getId();
		}
		
		listItems = items;
		if(listItems.size() == 0)
			curSelPos = 0;
		else
		{
			if(selectNo != null)
			{
				int i;
				for(i = 0;i < listItems.size();i++)
				{
					if(listItems.get(i).getId().equals(selectNo))
					{
						curSelPos = i;
						break;
					}
				}
			}
			if(curSelPos >= listItems.size())
				curSelPos = listItems.size()-1; 
		}
		
		// Setting the adapter again makes the list reload from the new items before the selection
		// is applied.
		lv.setAdapter(this);
		lv.setSelection(curSelPos);
	}
	
	public final class ListViewMsgItem
	{  
		public TextView title;  
		public TextView content;  
		public TextView gDate;
		public TextView sDate;
		public TextView status;
	}
}
