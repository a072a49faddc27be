/*
 * Binds order records from listItems to ListView rows. Each row has a call button, a full-detail
 * button, a record button and a next-step button. getView reuses row views through a
 * ListViewTabQD2Item holder and rebinds listeners for each position. record opens a dialog whose
 * save button posts task 4 with the typed comment, finding the order through mClickId. doNext
 * posts task 5 built by OrdOutputVo.makeOrd. The full detail view and the edit-field handling are
 * left to ZcmBaseEditAdapter through showOrdAllDetail, myEditText and handler.
 */
package com.meldenix.tuosheng.zcm.qd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldenix.tuosheng.AppGlobal;
import com.meldenix.tuosheng.R;
import com.meldenix.tuosheng.util.StrUtil;
import com.meldenix.tuosheng.zcm.OrdOutputVo;
import com.meldenix.tuosheng.zcm.ZcmBaseEditAdapter;

public class ListViewTabQD2Adapter extends ZcmBaseEditAdapter {

	public ListViewTabQD2Adapter(Context context) {
		super();
		this.context = context;
		listContainer = LayoutInflater.from(context);
	}

	/**
	 * Row index of the order in the open record dialog; record sets it and the save button reads
	 * it at click time, so it follows the last dialog opened.
	 */
	int mClickId = 0;

	@Override
	@SuppressLint("SetTextI18n")
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ListViewTabQD2Item listItemView;
		// Copied into a final local so the click listeners below can capture this row's index.
		final int selectID = position;
		// Only a new row inflates the layout and caches child views in the holder; a recycled row
		// gets its holder back from the tag.
		if (convertView == null) {
			listItemView = new ListViewTabQD2Item();
			// 获取list_item布局文件的视图
			convertView = getInflateView(R.layout.zcm_qd_list_item2);
			listItemView.code = (TextView) convertView.findViewById(R.id.txtViewCode);
			listItemView.date = (TextView) convertView.findViewById(R.id.txtViewDate);
			listItemView.name = (TextView) convertView.findViewById(R.id.txtViewName);
			listItemView.phone = (TextView) convertView.findViewById(R.id.txtViewPhone);
			listItemView.type = (TextView) convertView.findViewById(R.id.txtViewType);
			listItemView.info = (TextView) convertView.findViewById(R.id.txtViewInfo);
			listItemView.btnCall = (ImageButton) convertView.findViewById(R.id.btnCall);
			listItemView.btn0 = (Button) convertView.findViewById(R.id.btn0);
			listItemView.btn1 = (Button) convertView.findViewById(R.id.btn1);
			listItemView.btn2 = (Button) convertView.findViewById(R.id.btn2);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListViewTabQD2Item) convertView.getTag();
		}
		// 设置文字
		OrdOutputVo bo = listItems.get(position);
		listItemView.code.setText(getString(R.string.zcm_code, bo.getOrdNo()));
		listItemView.date.setText(getString(R.string.zcm_date, bo.getCreateDate()));
		listItemView.name.setText(getString(R.string.zcm_name, bo.getMerchantName()));
		listItemView.phone.setText(getString(R.string.zcm_phone, bo.getMerchantTel()));
		listItemView.type.setText(getString(R.string.zcm_type, bo.getNiceReqType()));
		// Shows the schedule text as limited by StrUtil.getLimitStr to 40; tapping it opens the
		// same record dialog as btn1.
		listItemView.info.setText(StrUtil.getLimitStr(bo.getOrdSchedulesC(), 40));
		// 设置按钮
		listItemView.info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				record(selectID);
			}
		});
		listItemView.btnCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call(selectID);
			}

		});
		// Delegates to the base class's full detail view, titled with R.string.zcm_qd_tab2.
		listItemView.btn0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrdAllDetail(selectID, R.string.zcm_qd_tab2);
			}
		});
		listItemView.btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				record(selectID);
			}
		});
		listItemView.btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doNext(selectID);
			}
		});
		return convertView;
	}

	/**
	 * Holder kept as the row view's tag, with one field per child view of zcm_qd_list_item2.
	 */
	public final class ListViewTabQD2Item {
		public TextView code;
		public TextView date;
		public TextView name;
		public TextView phone;
		public TextView type;
		public TextView info;
		public ImageButton btnCall;
		public Button btn0;
		public Button btn1;
		public Button btn2;
	}

	/**
	 * Dials the merchant number, passing code 1 and the order id to ZcmCall.
	 */
	private void call(int clickID) {
		OrdOutputVo bo = listItems.get(clickID);
		AppGlobal.getTheApp().ZcmCall(bo.getMerchantTel(), 1, bo.getId());
	}

	private void record(int clickID) {
		myDialog = AppGlobal.makeDialog(R.string.zcm_qd_tab2);
		final Window dw = myDialog.getWindow();
		dw.setBackgroundDrawableResource(R.drawable.bg);
		dw.setContentView(R.layout.zcm_qd_list_item2_detail);
		OrdOutputVo bo = listItems.get(clickID);
		mClickId = clickID;
		((TextView) dw.findViewById(R.id.txtViewCode)).setText(getString(R.string.zcm_code, bo.getOrdNo()));
		((TextView) dw.findViewById(R.id.txtViewDate)).setText(getString(R.string.zcm_date, bo.getCreateDate()));
		((TextView) dw.findViewById(R.id.txtViewName)).setText(getString(R.string.zcm_name, bo.getMerchantName()));
		((TextView) dw.findViewById(R.id.txtViewType)).setText(getString(R.string.zcm_type, bo.getNiceReqType()));
		myDialog.getWindow().findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Window dw = myDialog.getWindow();
				OrdOutputVo bo = listItems.get(mClickId);
				String str = ((EditText) dw.findViewById(R.id.zcm_qd_info)).getText().toString();
				// An empty entry posts nothing, but the dialog closes either way; for example, id
				// 17 with text done gives id=17&comment=done as task 4.
				if (!StrUtil.isEmpty(str)) {
					String param = "id=" + bo.getId() + "&comment=" + StrUtil.urlEncode(str);
					AppGlobal.getTheApp().doRunTask(4, param);
				}
				myDialog.dismiss();
			}

		});
		// Hands the edit field to the inherited myEditText and posts message 1 to the inherited
		// handler, which act on it outside this class.
		myEditText = (EditText) dw.findViewById(R.id.zcm_qd_info);
		handler.sendEmptyMessage(1);
	}

	/**
	 * Moves the order on by posting task 5 with makeOrd's string; nothing is posted when that
	 * string is empty.
	 */
	private void doNext(int clickID) {
		OrdOutputVo bo = listItems.get(clickID);
		String str = bo.makeOrd();
		if (!StrUtil.isEmpty(str)) {
			AppGlobal.getTheApp().doRunTask(5, str);
		}
	}
}
