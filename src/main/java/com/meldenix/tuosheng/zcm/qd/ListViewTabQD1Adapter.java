/*
 * Binds order records from listItems to ListView rows and turns each row's buttons into actions on
 * that order. getView reuses row views through a ListViewTabQD1Item holder and rebinds text and
 * click listeners for the current position. The buttons open a read-only detail dialog, open a
 * reject dialog that posts task 2 with a reason, post task 3 built by OrdOutputVo.makeOrd, or call
 * the account manager or the merchant through AppGlobal. Every dialog is stored in the inherited
 * myDialog field, so each new dialog replaces the one it refers to.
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
import com.meldenix.tuosheng.zcm.ZcmBaseAdapter;

public class ListViewTabQD1Adapter extends ZcmBaseAdapter {

	public ListViewTabQD1Adapter(Context context) {
		super();
		this.context = context;
		listContainer = LayoutInflater.from(context);
	}

	@Override
	@SuppressLint("SetTextI18n")
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ListViewTabQD1Item listItemView;
		// Copied into a final local so the click listeners below can capture this row's index.
		final int selectID = position;
		// Only a new row inflates the layout and caches its child views in a holder tag; a
		// recycled row reads the holder back and skips the findViewById calls.
		if (convertView == null) {
			listItemView = new ListViewTabQD1Item();
			// 获取list_item布局文件的视图
			convertView = getInflateView(R.layout.zcm_qd_list_item1);
			listItemView.code = (TextView) convertView.findViewById(R.id.txtViewCode);
			listItemView.date = (TextView) convertView.findViewById(R.id.txtViewDate);
			listItemView.bank = (TextView) convertView.findViewById(R.id.txtViewBank);
			listItemView.manage = (TextView) convertView.findViewById(R.id.txtViewManage);
			listItemView.name = (TextView) convertView.findViewById(R.id.txtViewName);
			listItemView.phone = (TextView) convertView.findViewById(R.id.txtViewPhone);
			listItemView.type = (TextView) convertView.findViewById(R.id.txtViewType);
			listItemView.info = (TextView) convertView.findViewById(R.id.txtViewInfo);
			listItemView.btnCall1 = (ImageButton) convertView.findViewById(R.id.btnCall1);
			listItemView.btnCall2 = (ImageButton) convertView.findViewById(R.id.btnCall2);
			listItemView.btn1 = (Button) convertView.findViewById(R.id.btn1);
			listItemView.btn2 = (Button) convertView.findViewById(R.id.btn2);
			listItemView.btn3 = (Button) convertView.findViewById(R.id.btn3);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListViewTabQD1Item) convertView.getTag();
		}
		// 设置文字
		OrdOutputVo bo = listItems.get(position);
		listItemView.code.setText(getString(R.string.zcm_code, bo.getOrdNo()));
		listItemView.date.setText(getString(R.string.zcm_date, bo.getCreateDate()));
		listItemView.bank.setText(getString(R.string.zcm_bank, bo.getSubbranchName()));
		listItemView.manage.setText(getString(R.string.zcm_manage, bo.getAccountManagerName()));
		listItemView.name.setText(getString(R.string.zcm_name, bo.getMerchantName()));
		listItemView.phone.setText(getString(R.string.zcm_phone, bo.getMerchantTel()));
		listItemView.type.setText(getString(R.string.zcm_type, bo.getNiceReqType()));
		// The row shows the comment as limited by StrUtil.getLimitStr to 30; the detail dialog
		// shows the full text.
		listItemView.info.setText(getString(R.string.zcm2_info, StrUtil.getLimitStr(bo.getComment(), 30)));
		// 设置按钮
		listItemView.btnCall1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call1(selectID);
			}

		});
		listItemView.btnCall2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call2(selectID);
			}

		});
		listItemView.btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dealDetailInfo(selectID);
			}

		});
		listItemView.btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dealReject(selectID);
			}
		});
		listItemView.btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dealAccept(selectID);
			}
		});
		return convertView;
	}

	/**
	 * Holder kept as the row view's tag, with one field per child view of zcm_qd_list_item1.
	 */
	public final class ListViewTabQD1Item {
		public TextView code;
		public TextView date;
		public TextView bank;
		public TextView manage;
		public TextView name;
		public TextView phone;
		public TextView type;
		public TextView info;
		public ImageButton btnCall1;
		public ImageButton btnCall2;
		public Button btn1;
		public Button btn2;
		public Button btn3;
	}

	/**
	 * Puts the detail layout into a new dialog from AppGlobal.makeDialog and fills it from the
	 * order at clickID; its btn1 only closes the dialog.
	 */
	private void dealDetailInfo(int clickID) {
		myDialog = AppGlobal.makeDialog(R.string.zcm_qd_tab1);
		final Window dw = myDialog.getWindow();
		dw.setBackgroundDrawableResource(R.drawable.bg);
		dw.setContentView(R.layout.zcm_qd_list_item1_detail);
		OrdOutputVo bo = listItems.get(clickID);
		((TextView) dw.findViewById(R.id.txtViewCode)).setText(getString(R.string.zcm_code, bo.getOrdNo()));
		((TextView) dw.findViewById(R.id.txtViewDate)).setText(getString(R.string.zcm_date, bo.getCreateDate()));
		((TextView) dw.findViewById(R.id.txtViewBank)).setText(getString(R.string.zcm_bank, bo.getSubbranchName()));
		((TextView) dw.findViewById(R.id.txtViewManage)).setText(getString(R.string.zcm_manage, bo.getAccountManagerName()));
		((TextView) dw.findViewById(R.id.txtViewName)).setText(getString(R.string.zcm_name, bo.getMerchantName()));
		((TextView) dw.findViewById(R.id.txtViewType)).setText(getString(R.string.zcm_type, bo.getNiceReqType()));
		((TextView) dw.findViewById(R.id.txtViewInfo)).setText(getString(R.string.zcm2_info, bo.getComment()));
		dw.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads myDialog at click time, which is this dialog unless another one has been
				// opened since.
				myDialog.dismiss();
			}
		});
	}

	/**
	 * Shows a reject form for the order; clickID is final because the submit listener reads the
	 * order again when clicked.
	 */
	private void dealReject(final int clickID) {
		myDialog = AppGlobal.makeDialog(R.string.zcm_qd_tab1);
		final Window dw = myDialog.getWindow();
		dw.setBackgroundDrawableResource(R.drawable.bg);
		dw.setContentView(R.layout.zcm_qd_list_item1_reject);
		OrdOutputVo bo = listItems.get(clickID);
		((TextView) dw.findViewById(R.id.txtViewCode)).setText(getString(R.string.zcm_code, bo.getOrdNo()));
		((TextView) dw.findViewById(R.id.txtViewDate)).setText(getString(R.string.zcm_date, bo.getCreateDate()));
		((TextView) dw.findViewById(R.id.txtViewName)).setText(getString(R.string.zcm_name, bo.getMerchantName()));
		((TextView) dw.findViewById(R.id.txtViewType)).setText(getString(R.string.zcm_type, bo.getNiceReqType()));
		dw.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Window dw = myDialog.getWindow();
				EditText edit = (EditText) dw.findViewById(R.id.zcm_qd_reject);
				String re = AppGlobal.GetString(edit, 1);
				// An empty reason sends nothing and leaves the dialog open so a reason can be
				// typed.
				if (!StrUtil.isEmpty(re)) {
					OrdOutputVo bo = listItems.get(clickID);
					// Only the reason is URL-encoded; for example, id 17 with reason late gives
					// id=17&rejectReason=late, posted as task type 2 on the app object.
					String str = "id=" + bo.getId() + "&rejectReason=" + StrUtil.urlEncode(re);
					AppGlobal.getTheApp().doRunTask(2, str);
					myDialog.dismiss();
				}
			}

		});
	}

	/**
	 * Accepts the order by posting task type 3 with the string built by makeOrd; an empty string
	 * posts nothing.
	 */
	private void dealAccept(int clickID) {
		OrdOutputVo bo = listItems.get(clickID);
		String str = bo.makeOrd();
		if (!StrUtil.isEmpty(str)) {
			AppGlobal.getTheApp().doRunTask(3, str);
		}
	}

	/**
	 * Dials the order's account manager number, passing code 3 and the order id to ZcmCall; call2
	 * passes the merchant number with code 1 instead.
	 */
	private void call1(int clickID) {
		OrdOutputVo bo = listItems.get(clickID);
		AppGlobal.getTheApp().ZcmCall(bo.getAccountManagerTel(), 3, bo.getId());
	}

	private void call2(int clickID) {
		OrdOutputVo bo = listItems.get(clickID);
		AppGlobal.getTheApp().ZcmCall(bo.getMerchantTel(), 1, bo.getId());
	}
}
