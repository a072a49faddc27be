/*
 * Binds order rows that show the merchant and channel names, and lets the user open full details
 * or rate the order. evaluate opens a dialog with three rating bars and keeps their numeric labels
 * current through setRatingNum. Its confirm button reads the bars through getRating, stores three
 * scores on the order chosen by mClickId and submits it. setRatingNum and getRating search the
 * current myDialog window, so they work only after evaluate has built that dialog.
 */
package com.meldenix.tuosheng.zcm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.meldenix.tuosheng.AppGlobal;
import com.meldenix.tuosheng.R;

public class ListViewTab5Adapter extends ZcmBaseAdapter {
	public ListViewTab5Adapter(Context context) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
	}

	@Override
	@SuppressLint("SetTextI18n")
	public View getView(int position, View convertView, ViewGroup parent) {
		final int selectID = position;
		ListViewTab5Item listItemView = null;
		if (convertView == null) {
			listItemView = new ListViewTab5Item();
			convertView = getInflateView(R.layout.zcm_list_item5);
			listItemView.code = (TextView) convertView.findViewById(R.id.txtViewCode);
			listItemView.date = (TextView) convertView.findViewById(R.id.txtViewDate);
			listItemView.name = (TextView) convertView.findViewById(R.id.txtViewName);
			listItemView.type = (TextView) convertView.findViewById(R.id.txtViewType);
			listItemView.nameQD = (TextView) convertView.findViewById(R.id.txtViewNameQD);
			listItemView.btn0 = (Button) convertView.findViewById(R.id.btn0);
			listItemView.btn1 = (Button) convertView.findViewById(R.id.btn1);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListViewTab5Item) convertView.getTag();
		}

		OrdOutputVo bo = listItems.get(position);
		// Each label resource is formatted with its value as the argument.
		listItemView.code.setText(getString(R.string.zcm_code, bo.getOrdNo()));
		listItemView.date.setText(getString(R.string.zcm_date, bo.getCreateDate()));
		listItemView.name.setText(getString(R.string.zcm_name, bo.getMerchantName()));
		listItemView.type.setText(getString(R.string.zcm_type, bo.getNiceReqType()));
		listItemView.nameQD.setText(getString(R.string.zcm5_nameQD, bo.getChannelName()));

		listItemView.btn0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrdAllDetail(selectID, R.string.zcm_tab5);
			}
		});
		listItemView.btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				evaluate(selectID);
			}
		});
		return convertView;
	}

	/**
	 * Position of the order being rated; evaluate sets it and the dialog's confirm button reads
	 * it.
	 */
	int mClickId = 0;

	private void evaluate(int clickID) {
		// 显示上传评价界面
		myDialog = AppGlobal.makeDialog(R.string.zcm_tab5);
		mClickId = clickID;
		Window dw = myDialog.getWindow();
		dw.setBackgroundDrawableResource(R.drawable.bg);
		dw.setContentView(R.layout.zcm_list_item5_detail);

		RatingBar ratingBar1 = (RatingBar) dw.findViewById(R.id.ratingBar1);
		// Returning false lets the bar still handle the touch; the listener runs before the bar
		// applies the event, so the label shows the rating from before this event.
		ratingBar1.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setRatingNum(R.id.ratingBar1, R.id.ratingNum1);
				return false;
			}
		});
		RatingBar ratingBar2 = (RatingBar) dw.findViewById(R.id.ratingBar2);
		ratingBar2.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setRatingNum(R.id.ratingBar2, R.id.ratingNum2);
				return false;
			}
		});
		RatingBar ratingBar3 = (RatingBar) dw.findViewById(R.id.ratingBar3);
		ratingBar3.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setRatingNum(R.id.ratingBar3, R.id.ratingNum3);
				return false;
			}
		});

		// Fills all three labels once so they show the bars' starting ratings before any touch.
		setRatingNum(R.id.ratingBar1, R.id.ratingNum1);
		setRatingNum(R.id.ratingBar2, R.id.ratingNum2);
		setRatingNum(R.id.ratingBar3, R.id.ratingNum3);

		dw.findViewById(R.id.btn1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Bar 1 gives the product score, bar 2 the service score and bar 3 the custom
				// score; if makeOrd returns null no task 7 runs, but the dialog still closes.
				OrdOutputVo bo = listItems.get(mClickId);
				bo.setProductScore(getRating(R.id.ratingBar1));
				bo.setServiceScore(getRating(R.id.ratingBar2));
				bo.setCustomScore(getRating(R.id.ratingBar3));
				String ordStr = bo.makeOrd();
				if (ordStr != null) {
					AppGlobal.getTheApp().doRunTask(7, ordStr);
				}
				myDialog.dismiss();
			}
		});
	}

	/**
	 * Writes the bar's doubled rating into its label with a unit suffix; a missing label view is
	 * skipped.
	 */
	void setRatingNum(int rid, int rNumId) {
		int rating = getRating(rid);
		Window dw = myDialog.getWindow();
		TextView v = (TextView) dw.findViewById(rNumId);
		if (v != null) {
			String s = " : " + rating + "分";
			v.setText(s);
		}
	}

	/**
	 * Doubles the star rating and truncates it to an int, e.g. 3.5 stars gives 7 and 4.25 gives 8;
	 * a missing bar yields 0.
	 */
	int getRating(int rid) {
		Window dw = myDialog.getWindow();
		RatingBar ratingBar = (RatingBar) dw.findViewById(rid);
		return ratingBar != null ? (int) (ratingBar.getRating() * 2.0) : 0;
	}

	/**
	 * Holds one inflated row's child views, kept in the row tag for reuse.
	 */
	public final class ListViewTab5Item {
		public TextView code;
		public TextView date;
		public TextView name;
		public TextView type;
		public TextView nameQD;
		public Button btn0;
		public Button btn1;
	}
}
