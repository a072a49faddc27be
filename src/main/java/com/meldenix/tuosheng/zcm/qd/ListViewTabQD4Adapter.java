/*
 * Renders each order as a list row showing its number, date, merchant and type, plus an indicator
 * that is visible only when the status is "H", and maps three buttons to actions. btn0 shows full
 * details, and btn2 submits the order's makeOrd string as task 9. btn1 opens a dialog to edit the
 * uninstall reason; on confirm it writes the reason into the order object and submits makeOrd as
 * task 8. The row list comes from the inherited listItems, and the dialog finds its order again
 * through mClickId.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.meldenix.tuosheng.AppGlobal;
import com.meldenix.tuosheng.R;
import com.meldenix.tuosheng.util.StrUtil;
import com.meldenix.tuosheng.zcm.OrdOutputVo;
import com.meldenix.tuosheng.zcm.ZcmBaseEditAdapter;

public class ListViewTabQD4Adapter extends ZcmBaseEditAdapter {
	public ListViewTabQD4Adapter(Context context) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
	}

	@SuppressLint("SetTextI18n")
    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The position is copied into a final local so that each listener keeps the index of the
		// row it was bound for.
		final int selectID = position;
		ListViewTabQD4Item listItemView;
		// A row view is inflated only when none can be recycled; the holder stored as its tag
		// spares later lookups.
		if (convertView == null) {
			listItemView = new ListViewTabQD4Item();

			convertView = getInflateView(R.layout.zcm_qd_list_item4);

			listItemView.imgWaitC = (ImageView) convertView.findViewById(R.id.imgWaitC);
			listItemView.code = (TextView) convertView.findViewById(R.id.txtViewCode);
			listItemView.date = (TextView) convertView.findViewById(R.id.txtViewDate);
			listItemView.name = (TextView) convertView.findViewById(R.id.txtViewName);
			listItemView.type = (TextView) convertView.findViewById(R.id.txtViewType);
			listItemView.btn0 = (Button) convertView.findViewById(R.id.btn0);
			listItemView.btn1 = (Button) convertView.findViewById(R.id.btn1);
			listItemView.btn2 = (Button) convertView.findViewById(R.id.btn2);

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListViewTabQD4Item) convertView.getTag();
		}

		OrdOutputVo bo = listItems.get(position);
		
		listItemView.code.setText(getString(R.string.zcm_code, bo.getOrdNo()));
		listItemView.date.setText(getString(R.string.zcm_date, bo.getCreateDate()));
		listItemView.name.setText(getString(R.string.zcm_name, bo.getMerchantName()));
		listItemView.type.setText(getString(R.string.zcm_type, bo.getNiceReqType()));

		listItemView.btn0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrdAllDetail(selectID, R.string.zcm_qd_tab4);
			}
		});
		listItemView.btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uninstall(selectID);
			}
		});
		listItemView.btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doNext(selectID);
			}
		});

		// Both branches set visibility because a recycled row may still show the indicator from an
		// earlier order; INVISIBLE keeps the image's space in the layout.
		if (bo.getStatus().equalsIgnoreCase("H"))
			listItemView.imgWaitC.setVisibility(View.VISIBLE);
		else
			listItemView.imgWaitC.setVisibility(View.INVISIBLE);

		return convertView;
	}

	/**
	 * Index of the row whose reason dialog is open; the confirm listener reads it at click time.
	 */
	int mClickId = 0;

	/**
	 * Builds the reason dialog from the order's code, date, merchant and type, and pre-fills any
	 * reason already stored on it.
	 */
	private void uninstall(int clickID) {
		myDialog = AppGlobal.makeDialog(R.string.zcm_qd_tab4);
		Window dw = myDialog.getWindow();

		dw.setBackgroundDrawableResource(R.drawable.bg);
		dw.setContentView(R.layout.zcm_qd_list_item4_detail);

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
		EditText edit = (EditText) dw.findViewById(R.id.zcm_qd_info);
		if (!StrUtil.isEmpty(bo.getUninstallReason()))
			edit.setText(bo.getUninstallReason());
		edit.requestFocus();

		myDialog.getWindow().findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Window dw = myDialog.getWindow();
						// The order is looked up again through mClickId rather than through the
						// clickID argument.
						OrdOutputVo bo = listItems.get(mClickId);
						String str = ((EditText) dw.findViewById(R.id.zcm_qd_info))
								.getText().toString();

						// The reason is written into the shared list item before makeOrd runs, so
						// the string sent as task 8 is built after the update; blank input leaves
						// the old reason in place and sends nothing.
						if (!StrUtil.isEmpty(str)) {
							bo.setUninstallReason(str);
							AppGlobal.getTheApp().doRunTask(8, bo.makeOrd());
						}

						myDialog.dismiss();
					}
				});
		// The edit field is stored in the inherited myEditText before message 1 is posted to the
		// inherited handler.
		myEditText = (EditText) dw.findViewById(R.id.zcm_qd_info);
		handler.sendEmptyMessage(1);
	}

	/**
	 * Sends the order's makeOrd string as task 9, and sends nothing when that string is empty.
	 */
	private void doNext(int clickID) {
		OrdOutputVo bo = listItems.get(clickID);
		String str = bo.makeOrd();

		if (!StrUtil.isEmpty(str)) {
			AppGlobal.getTheApp().doRunTask(9, str);
		}
	}

	/**
	 * Holder for one row's views, kept as the row view's tag.
	 */
	public final class ListViewTabQD4Item {
		public ImageView imgWaitC;
		public TextView code;
		public TextView date;
		public TextView name;
		public TextView type;
		public Button btn0;
		public Button btn1;
		public Button btn2;
	}
}
