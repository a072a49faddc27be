/*
 * Renders each order as a list row showing its number, date, merchant, phone, type and a shortened
 * schedule text, and wires the row's controls to actions. Tapping the info text or btn1 opens a
 * dialog that collects a comment and submits it with the order id as task 6. btnCall dials the
 * merchant through the app, btn0 shows full details, and btn2 submits the order's makeOrd string
 * as task 7. The comment dialog stores the row index in mClickId so its confirm button can find
 * the order later.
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

import java.util.List;

public class ListViewTabQD3Adapter extends ZcmBaseEditAdapter {

	/**
	 * Keeps the context and an inflater built from it in inherited fields.
	 */
	public ListViewTabQD3Adapter(Context context) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
	}

	/**
	 * Keeps a reference to the given list rather than a copy, and every click handler indexes into
	 * it; getCount reads it without a null check, so this must run before the list is shown.
	 */
	public void setListItems(List<OrdOutputVo> lstData) {
		listItems = lstData;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("SetTextI18n")
    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The position is copied into a final local so that each anonymous listener below keeps
		// the index of the row it was bound for.
		final int selectID = position;
		ListViewTabQD3Item listItemView;
		// A row view is inflated only when there is none to recycle, and the holder of its views
		// is stored as the tag so recycled rows skip the findViewById lookups.
		if (convertView == null) {
			listItemView = new ListViewTabQD3Item();

			convertView = getInflateView(R.layout.zcm_qd_list_item3);

			listItemView.code = (TextView) convertView
					.findViewById(R.id.txtViewCode);
			listItemView.date = (TextView) convertView
					.findViewById(R.id.txtViewDate);
			listItemView.name = (TextView) convertView
					.findViewById(R.id.txtViewName);
			listItemView.phone = (TextView) convertView
					.findViewById(R.id.txtViewPhone);
			listItemView.type = (TextView) convertView
					.findViewById(R.id.txtViewType);
			listItemView.info = (TextView) convertView
					.findViewById(R.id.txtViewInfo);
			listItemView.btnCall = (ImageButton) convertView
					.findViewById(R.id.btnCall);
			listItemView.btn0 = (Button) convertView.findViewById(R.id.btn0);
			listItemView.btn1 = (Button) convertView.findViewById(R.id.btn1);
			listItemView.btn2 = (Button) convertView.findViewById(R.id.btn2);

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListViewTabQD3Item) convertView.getTag();
		}

		OrdOutputVo bo = listItems.get(position);
		listItemView.code.setText(getString(R.string.zcm_code, bo.getOrdNo()));
		listItemView.date.setText(getString(R.string.zcm_date, bo.getCreateDate()));
		listItemView.name.setText(getString(R.string.zcm_name, bo.getMerchantName()));
		listItemView.phone.setText(getString(R.string.zcm_phone, bo.getMerchantTel()));
		listItemView.type.setText(getString(R.string.zcm_type, bo.getNiceReqType()));
		listItemView.info.setText(StrUtil.getLimitStr(bo.getOrdSchedulesS(), 40));

		// Listeners are set again on every bind, which replaces those left from a recycled view's
		// earlier position, so a row never acts on a stale index.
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

		listItemView.btn0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrdAllDetail(selectID, R.string.zcm_qd_tab3);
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
	 * Index of the row whose comment dialog is open; the confirm listener reads it at click time,
	 * so opening the dialog for another row replaces it.
	 */
	int mClickId = 0;

	/**
	 * Builds the comment dialog in the inherited myDialog from the order's code, date, merchant
	 * and type, then makes its btn1 the confirm action.
	 */
	private void record(int clickID) {
		myDialog = AppGlobal.makeDialog(R.string.zcm_qd_tab3);
		Window dw = myDialog.getWindow();

		dw.setBackgroundDrawableResource(R.drawable.bg);
		dw.setContentView(R.layout.zcm_qd_list_item3_detail);

		// Save information
		OrdOutputVo bo = listItems.get(clickID);
		mClickId = clickID;

		// Put information
		((TextView) dw.findViewById(R.id.txtViewCode)).setText(getString(
				R.string.zcm_code, bo.getOrdNo()));
		((TextView) dw.findViewById(R.id.txtViewDate)).setText(getString(
				R.string.zcm_date, bo.getCreateDate()));
		((TextView) dw.findViewById(R.id.txtViewName)).setText(getString(
				R.string.zcm_name, bo.getMerchantName()));
		((TextView) dw.findViewById(R.id.txtViewType)).setText(getString(
				R.string.zcm_type, bo.getNiceReqType()));

		// Set Form Data
		dw.findViewById(R.id.zcm_qd_info).requestFocus();
		myDialog.getWindow().findViewById(R.id.btn1)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Window dw = myDialog.getWindow();
						// The order is looked up again through mClickId rather than through the
						// clickID argument.
						OrdOutputVo bo = listItems.get(mClickId);

						String str = ((EditText) dw
								.findViewById(R.id.zcm_qd_info)).getText()
								.toString();

						// Blank input sends nothing, but the dialog is dismissed either way.
						if (!StrUtil.isEmpty(str)) {
							// With id 12 and comment "ok" this builds "id=12&comment=ok". The
							// comment goes in URL-encoded.
							String param = "id=" + bo.getId() + "&comment="
									+ StrUtil.urlEncode(str);

							AppGlobal.getTheApp().doRunTask(6, param);
						}

						myDialog.dismiss();
					}
				});
		// The edit field is stored in the inherited myEditText before message 1 goes to the
		// inherited handler, which processes the message later.
		myEditText = (EditText) dw.findViewById(R.id.zcm_qd_info);
		handler.sendEmptyMessage(1);
	}

	private void call(int clickID) {
		OrdOutputVo bo = listItems.get(clickID);
		// Passes the merchant phone, the constant 1 and the order id to the app's ZcmCall.
		AppGlobal.getTheApp().ZcmCall(bo.getMerchantTel(), 1, bo.getId());
	}

	/**
	 * Sends the order's makeOrd string as task 7, and sends nothing when that string is empty.
	 */
	private void doNext(int clickID) {
		OrdOutputVo bo = listItems.get(clickID);
		String str = bo.makeOrd();

		if (!StrUtil.isEmpty(str)) {
			AppGlobal.getTheApp().doRunTask(7, str);
		}
	}

	/**
	 * Holder for one row's views, kept as the row view's tag.
	 */
	public final class ListViewTabQD3Item {
		public TextView code;
		public TextView date;
		public TextView name;
		public TextView phone;
		public TextView type;
		public TextView info;
		public Button btn0;
		public Button btn1;
		public Button btn2;
		public ImageButton btnCall;
	}
}
