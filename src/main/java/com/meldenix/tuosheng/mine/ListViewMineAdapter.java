/*
 * Binds each order from listItems to a row showing its number, date, merchant, request type,
 * shortened comment and installation outcome. getView reuses rows through a ListViewOrdItem holder
 * kept in the view tag. It rebinds every field and points the row's button at showOrdAllDetail for
 * that position. The constructor sets context and listContainer; listItems comes from the parent
 * adapter.
 */
package com.meldenix.tuosheng.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldenix.tuosheng.AppGlobal;
import com.meldenix.tuosheng.R;
import com.meldenix.tuosheng.util.StrUtil;
import com.meldenix.tuosheng.zcm.OrdOutputVo;
import com.meldenix.tuosheng.zcm.ZcmBaseEditAdapter;

/**
 * Order row adapter over the OrdOutputVo items in listItems.
 */
@SuppressLint("SetTextI18n") 
public class ListViewMineAdapter extends ZcmBaseEditAdapter
{
	public ListViewMineAdapter(Context context)
	{
		this.context = context; 
		listContainer = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position,View convertView,ViewGroup parent)
	{		
		ListViewOrdItem listItemView = null;
		// Copied into a final local so the click listener keeps the position this row was bound
		// for.
		final int selectID = position;  
		if(convertView == null)
		{  
			listItemView = new ListViewOrdItem();
			convertView = getInflateView(R.layout.mine_list_item_zcm);
			listItemView.imgReject = (ImageView)convertView.findViewById(R.id.imgReject);	
			listItemView.code = (TextView)convertView.findViewById(R.id.txtViewCode);
			listItemView.date = (TextView)convertView.findViewById(R.id.txtViewDate);
			listItemView.name = (TextView)convertView.findViewById(R.id.txtViewName);
			listItemView.type = (TextView)convertView.findViewById(R.id.txtViewType);
			listItemView.info = (TextView)convertView.findViewById(R.id.txtViewInfo);
			listItemView.make = (TextView)convertView.findViewById(R.id.txtViewMake);
			listItemView.num = (TextView)convertView.findViewById(R.id.txtViewNum);			
			listItemView.btn1 = (Button)convertView.findViewById(R.id.btn1);			
			convertView.setTag(listItemView);  
		}
		else  
		{  
			listItemView = (ListViewOrdItem)convertView.getTag();  
		}  
		
		OrdOutputVo ord = listItems.get(position);
		listItemView.code.setText(context.getString(R.string.zcm_code)+ord.getOrdNo());
		listItemView.date.setText(context.getString(R.string.zcm_date)+ord.getCreateDate());
		listItemView.name.setText(context.getString(R.string.zcm_name)+ord.getMerchantName());
		listItemView.type.setText(context.getString(R.string.zcm_type)+ord.getNiceReqType());
		// The comment is shortened by StrUtil.getLimitStr with a limit of 30.
		listItemView.info.setText(context.getString(R.string.zcm2_info)+StrUtil.getLimitStr(ord.getComment(),30));
		
		listItemView.make.setText(ord.getNiceIsInstalled());
		// isInstalled is compared without case: "Y" or "y" shows the installed unit count, and
		// anything else shows the uninstall reason under a different label.
		listItemView.make.setTextColor(AppGlobal.getItemColor(ord.getIsInstalled().equalsIgnoreCase("Y")));
		
		if(ord.getIsInstalled().equalsIgnoreCase("Y"))
		{
			listItemView.num.setText(context.getString(R.string.zcm4_num)+ord.getInstalledUnitsText());
		}
		else
		{
			listItemView.num.setText(context.getString(R.string.zcm5_info)+ord.getUninstallReason());
		}
			
		// The listener is set on every bind so a recycled button opens the detail of its current
		// order, not the order it was first created for.
		listItemView.btn1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showOrdAllDetail(selectID,R.string.zcm2_btn1);
			}
		});

		return convertView;  
	}
	
	// UI视图
	public final class ListViewOrdItem  
	{  
		public ImageView imgReject;
		public TextView code;  
		public TextView date;
		public TextView name;
		public TextView type;
		public TextView info;
		public TextView make;
		public TextView num;
		public Button btn1;  
	}
}
