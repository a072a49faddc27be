/*
 * Binds order rows for one list tab and drives each row's actions: opening full details, calling
 * the merchant, editing the installed-unit count and submitting the order. getView fills recycled
 * rows through a view holder kept in the row tag and wires the buttons by row position. done and
 * editNum build dialogs on the inherited myDialog and store the row in mClickId, so the dialog
 * buttons reread the order when clicked. editNum's confirm calls done again, so a missing count is
 * collected before the submit dialog appears.
 */
package com.meldenix.tuosheng.zcm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldenix.tuosheng.AppGlobal;
import com.meldenix.tuosheng.R;
import com.meldenix.tuosheng.util.StrUtil;

public class ListViewTab4Adapter extends ZcmBaseEditAdapter {
	public ListViewTab4Adapter(Context context) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
	}

	@Override
	@SuppressLint("SetTextI18n")
	public View getView(int position, View convertView, ViewGroup parent) {
		// A final copy of position lets the anonymous listeners capture it; every bind replaces
		// the listeners, so a recycled row acts on its current position.
		final int selectID = position;
		ListViewTab4Item listItemView = null;
		// Only a newly inflated row looks up its child views; the holder goes into the tag and is
		// reused when the list recycles the row.
		if (convertView == null) {
			listItemView = new ListViewTab4Item();
			convertView = getInflateView(R.layout.zcm_list_item4);
			listItemView.code = (TextView) convertView.findViewById(R.id.txtViewCode);
			listItemView.date = (TextView) convertView.findViewById(R.id.txtViewDate);
			listItemView.name = (TextView) convertView.findViewById(R.id.txtViewName);
			listItemView.type = (TextView) convertView.findViewById(R.id.txtViewType);
			listItemView.info = (TextView) convertView.findViewById(R.id.txtViewInfo);
			listItemView.make = (TextView) convertView.findViewById(R.id.txtViewMake);
			listItemView.num = (TextView) convertView.findViewById(R.id.txtViewNum);
			listItemView.num.getPaint().setFakeBoldText(true);
			listItemView.btnE = (ImageButton) convertView.findViewById(R.id.btnEditNum);
			listItemView.btn0 = (Button) convertView.findViewById(R.id.btn0);
			listItemView.btn1 = (Button) convertView.findViewById(R.id.btn1);
			listItemView.btn2 = (Button) convertView.findViewById(R.id.btn2);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListViewTab4Item) convertView.getTag();
		}

		OrdOutputVo bo = listItems.get(position);
		listItemView.code.setText(context.getString(R.string.zcm_code) + bo.getOrdNo());
		listItemView.date.setText(context.getString(R.string.zcm_date) + bo.getCreateDate());
		listItemView.name.setText(context.getString(R.string.zcm_name) + bo.getMerchantName());
		listItemView.type.setText(context.getString(R.string.zcm_type) + bo.getNiceReqType());
		listItemView.info.setText(bo.getOrdSchedulesS());
		listItemView.make.setText(context.getString(R.string.zcm4_make) + bo.getNiceIsInstalled());

		listItemView.btn0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrdAllDetail(selectID, R.string.zcm_tab4);
			}
		});

		// Only status "H" rows show the count line and edit button; other rows hide both with GONE
		// and relabel btn2, whose click then makes done place a channel call instead of opening
		// the submit dialog.
		if (bo.getStatus().equalsIgnoreCase("H")) {
			listItemView.num.setVisibility(View.VISIBLE);
			listItemView.btnE.setVisibility(View.VISIBLE);
			// For installed "Y" the line shows the unit count and both it and the edit button open
			// editNum; otherwise it shows the uninstall reason cut to 30 by StrUtil.getLimitStr,
			// and the listeners are cleared so a recycled row that was "Y" no longer opens the
			// editor.
			if (bo.getIsInstalled().equalsIgnoreCase("Y")) {
				listItemView.num.setText(context.getString(R.string.zcm4_num) + bo.getInstalledUnitsText());
				listItemView.num.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						editNum(selectID);
					}
				});
				listItemView.btnE.setVisibility(View.VISIBLE);
				listItemView.btnE.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						editNum(selectID);
					}
				});
			} else {
				listItemView.num.setText(context.getString(R.string.zcm5_info) + StrUtil.getLimitStr(bo.getUninstallReason(), 30));
				listItemView.num.setOnClickListener(null);
				listItemView.btnE.setVisibility(View.INVISIBLE);
				listItemView.btnE.setOnClickListener(null);
			}
			listItemView.btn2.setText(R.string.zcm4_btn2);
		} else {
			listItemView.num.setVisibility(View.GONE);
			listItemView.btnE.setVisibility(View.GONE);
			listItemView.btn2.setText(R.string.zcm3_btn3);
		}
		listItemView.btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				call(selectID);
			}
		});
		listItemView.btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				done(selectID);
			}
		});
		return convertView;
	}

	/**
	 * Dials the merchant phone through ZcmCall with type code 1 and the order id; done uses code 2
	 * with the channel phone.
	 */
	private void call(int clickID) {
		OrdOutputVo bo = listItems.get(clickID);
		AppGlobal.getTheApp().ZcmCall(bo.getMerchantTel(), 1, bo.getId());
	}

	/**
	 * Row position of the order whose dialog is open; each dialog sets it on opening and its
	 * confirm button reads it, so opening a later dialog overwrites it.
	 */
	int mClickId = 0;

	/**
	 * Non-"H" orders only trigger a channel call; "H" orders open a confirmation dialog whose
	 * confirm submits the order.
	 */
	private void done(int clickID) {
		OrdOutputVo bo = listItems.get(clickID);
		if (!bo.getStatus().equalsIgnoreCase("H")) {
			AppGlobal.getTheApp().ZcmCall(bo.getChannelTel(), 2, bo.getId());
			return;
		}

		// A "Y" order with a null or zero unit count is sent to editNum first, e.g. null units
		// leads to the edit dialog, entering 3 stores it, and done runs again and reaches the
		// submit dialog.
		Integer num = bo.getInstalledUnits();
		if (bo.getIsInstalled().equalsIgnoreCase("Y") && (num == null || num < 1)) {
			editNum(clickID);
			return;
		}

		// 显示上传数据界面
		myDialog = AppGlobal.makeDialog(R.string.zcm4_btn2);
		mClickId = clickID;
		Window dw = myDialog.getWindow();
		dw.setBackgroundDrawableResource(R.drawable.bg);
		dw.setContentView(R.layout.zcm_list_item4_detail);

		((TextView) dw.findViewById(R.id.txtViewCode)).setText(getString(R.string.zcm_code, bo.getOrdNo()));
		((TextView) dw.findViewById(R.id.txtViewDate)).setText(getString(R.string.zcm_date, bo.getCreateDate()));
		((TextView) dw.findViewById(R.id.txtViewName)).setText(getString(R.string.zcm_name, bo.getMerchantName()));
		((TextView) dw.findViewById(R.id.txtViewNum)).setText(bo.getInstalledUnitsText());
		// Only "N" orders swap the installed view for the not-installed one and show the reason;
		// "Y" orders keep the layout's default visibility.
		if (bo.getIsInstalled().equalsIgnoreCase("N")) {
			dw.findViewById(R.id.txtViewN).setVisibility(View.VISIBLE);
			dw.findViewById(R.id.txtViewY).setVisibility(View.GONE);
			((TextView) dw.findViewById(R.id.txtViewR)).setText(bo.getUninstallReason());
		}

		dw.findViewById(R.id.btn1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		dw.findViewById(R.id.btn2).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If makeOrd returns null no task 6 is started, but the dialog still closes.
				OrdOutputVo bo = listItems.get(mClickId);
				String ordStr = bo.makeOrd();
				if (ordStr != null) {
					AppGlobal.getTheApp().doRunTask(6, ordStr);
				}
				myDialog.dismiss();
			}
		});
	}

	/**
	 * Does nothing unless the order is installed "Y".
	 */
	private void editNum(int clickID) {
		OrdOutputVo bo = listItems.get(clickID);
		if (bo.getIsInstalled().equalsIgnoreCase("Y")) {
			// 显示编辑桩数界面
			myDialog = AppGlobal.makeDialog(R.string.zcm_tab4);
			mClickId = clickID;
			Window dw = myDialog.getWindow();
			dw.setBackgroundDrawableResource(R.drawable.bg);
			dw.setContentView(R.layout.zcm_list_item4_edit);

			((TextView) dw.findViewById(R.id.txtViewCode)).setText(getString(R.string.zcm_code, bo.getOrdNo()));
			((TextView) dw.findViewById(R.id.txtViewDate)).setText(getString(R.string.zcm_date, bo.getCreateDate()));
			((TextView) dw.findViewById(R.id.txtViewName)).setText(getString(R.string.zcm_name, bo.getMerchantName()));
			EditText view = (EditText) dw.findViewById(R.id.num);
			Integer n = bo.getInstalledUnits();
			// An existing count is preselected so typing replaces it, the field is stored in
			// myEditText and message 1 goes to the inherited handler; with a null count the field
			// starts empty and no message is sent.
			if (n != null) {
				String num = "" + n;
				view.setText(num);
				view.setSelection(0, num.length());
				myEditText = view;
				handler.sendEmptyMessage(1);
			}

			dw.findViewById(R.id.btn1).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					myDialog.dismiss();
				}
			});
			dw.findViewById(R.id.btn2).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					OrdOutputVo bo = listItems.get(mClickId);
					EditText editText = (EditText) myDialog.getWindow().findViewById(R.id.num);
					String val = editText.getText().toString();
					// Empty input or a parsed value of 0 or less shows an error and keeps the
					// dialog open; a valid value such as 4 is stored, the dialog closes, and
					// done(mClickId) now passes the count check and shows the submit dialog.
					if (StrUtil.isEmpty(val)) {
						AppGlobal.dealError(editText, R.string.error_field_required);
					} else {
						int num = StrUtil.parseInt(val);
						if (bo.getIsInstalled().equalsIgnoreCase("Y") && num <= 0) {
							AppGlobal.dealError(editText, R.string.zcm4_num_err);
						} else {
							bo.setInstalledUnits(num);
							myDialog.dismiss();
							done(mClickId);
						}
					}
				}
			});
		}
	}

	/**
	 * Holds one inflated row's child views, kept in the row tag for reuse.
	 */
	public final class ListViewTab4Item {
		public TextView code;
		public TextView date;
		public TextView name;
		public TextView type;
		public TextView info;
		public TextView make;
		public TextView num;
		public ImageButton btnE;
		public Button btn0;
		public Button btn1;
		public Button btn2;
	}
}
