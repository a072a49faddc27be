/*
 * Turns each order in listItems into a row showing its code, date, merchant name and request type.
 * The row's buttons open the base class's full-detail dialog, call the merchant's phone, or call
 * the channel's phone. Status C or S picks a status icon, a caption, and the matching schedule
 * text cut to 60 characters. Any other status hides the icon and clears both texts.
 */
package com.meldenix.tuosheng.zcm;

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

public class ListViewTab3Adapter extends ZcmBaseAdapter {
	public ListViewTab3Adapter(Context context) {

		this.context = context;
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
	}

	@SuppressLint("SetTextI18n")
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Click listeners capture this copy. They are attached again on every bind, so recycled
		// rows act on their current position.
		final int selectID = position;
		ListViewTab3Item listItemView = null;
		String temp;
		// Holder pattern: child views are looked up once per new view and kept in the view's tag
		// for reuse.
		if (convertView == null) {
			listItemView = new ListViewTab3Item();

			convertView = getInflateView(R.layout.zcm_list_item3);

			listItemView.imgWaitC = (ImageView) convertView.findViewById(R.id.imgWaitC);

			listItemView.code = (TextView) convertView.findViewById(R.id.txtViewCode);
			listItemView.date = (TextView) convertView.findViewById(R.id.txtViewDate);
			listItemView.name = (TextView) convertView.findViewById(R.id.txtViewName);
			listItemView.type = (TextView) convertView.findViewById(R.id.txtViewType);
			listItemView.infoT = (TextView) convertView.findViewById(R.id.txtViewInfoTitle);
			listItemView.info = (TextView) convertView.findViewById(R.id.txtViewInfo);

			listItemView.btn1 = (Button) convertView.findViewById(R.id.btn1);
			listItemView.btn2 = (Button) convertView.findViewById(R.id.btn2);
			listItemView.btn3 = (Button) convertView.findViewById(R.id.btn3);

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListViewTab3Item) convertView.getTag();
		}

		OrdOutputVo bo = listItems.get(position);

		listItemView.code.setText(context.getString(R.string.zcm_code) + bo.getOrdNo());
		listItemView.date.setText(context.getString(R.string.zcm_date) + bo.getCreateDate());

		temp = bo.getMerchantName();
		listItemView.name.setText(context.getString(R.string.zcm_name) + temp);

		temp = bo.getNiceReqType();
		listItemView.type.setText(context.getString(R.string.zcm_type) + temp);

		listItemView.btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The detail dialog comes from the base class's showOrdAllDetail, with the tab 3
				// string as its title.
				showOrdAllDetail(selectID, R.string.zcm_tab3);
			}
		});

		listItemView.btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				call1(selectID);
			}
		});

		listItemView.btn3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				call2(selectID);
			}
		});

		// Status=’C‘待沟通,Status=‘S’ 待结算
		if (bo.getStatus().equalsIgnoreCase("C")) {
			listItemView.imgWaitC.setVisibility(View.VISIBLE);
			listItemView.imgWaitC.setImageResource(R.drawable.p_3);
			listItemView.infoT.setText(context.getString(R.string.zcm3_info));
			// Only the C-status schedule text is shown here, cut to at most 60 characters.
			listItemView.info.setText(StrUtil.getLimitStr(bo.getOrdSchedulesC(), 60));

		} else if (bo.getStatus().equalsIgnoreCase("S")) {
			listItemView.imgWaitC.setVisibility(View.VISIBLE);
			listItemView.imgWaitC.setImageResource(R.drawable.p_4);
			listItemView.infoT.setText(context.getString(R.string.zcm3_infoS));
			// An S status shows the S-status schedule text in the same way, with its own icon and
			// caption.
			listItemView.info.setText(StrUtil.getLimitStr(bo.getOrdSchedulesS(), 60));

		} else {
			// Unknown statuses are logged. The icon and both texts are cleared so a recycled row
			// does not keep the previous order's status.
			AppGlobal.LogDebug(bo.getStatus());
			listItemView.imgWaitC.setVisibility(View.INVISIBLE);
			listItemView.infoT.setText("");
			listItemView.info.setText("");
		}

		return convertView;
	}

	public final class ListViewTab3Item {
		public ImageView imgWaitC;

		public TextView code;
		public TextView date;
		public TextView name;
		public TextView type;
		public TextView infoT;
		public TextView info;

		public Button btn1;
		public Button btn2;
		public Button btn3;
	}

	/**
	 * Dials the merchant's phone through ZcmCall, passing 1 and the order id. call2 does the same
	 * for the channel's phone, passing 2.
	 */
	private void call1(int clickID) {
		OrdOutputVo bo = listItems.get(clickID);

		AppGlobal.getTheApp().ZcmCall(bo.getMerchantTel(), 1, bo.getId());
	}

	private void call2(int clickID) {
		OrdOutputVo bo = listItems.get(clickID);

		AppGlobal.getTheApp().ZcmCall(bo.getChannelTel(), 2, bo.getId());
	}
}
