/*
 * Turns each order in listItems into a row showing its code, date, merchant name, request type and
 * a shortened comment. Each row has three buttons: one opens a detail dialog, one sends a reminder
 * task, and one opens a channel-change dialog. A dialog method stores the clicked position in
 * mClickId and the dialog in myDialog, so its save listener can read the same order again when it
 * fires. The channel dialog also tracks the spinner position in mSpinnerSel. Saves build order
 * JSON with makeOrd and pass it to AppGlobal's doRunTask as task 3 or 5. A reminder passes a query
 * string as task 4.
 */
package com.meldenix.tuosheng.zcm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldenix.tuosheng.AppGlobal;
import com.meldenix.tuosheng.R;
import com.meldenix.tuosheng.util.StrUtil;
import com.meldenix.tuosheng.widget.BasicActivity;

public class ListViewTab2Adapter extends ZcmBaseEditAdapter {
	/**
	 * Spinner from the most recent channel dialog; each call to dealChange replaces it.
	 */
	Spinner mSpinner;

	public ListViewTab2Adapter(Context context) {

		this.context = context;
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
	}

	@SuppressLint("SetTextI18n")
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The listeners below capture this copy. Every bind attaches new listeners, so a recycled
		// row's buttons act on its current position, not on the row it showed before.
		final int selectID = position;
		ListViewTab2Item listItemView = null;
		String temp;
		// Holder pattern: the layout is inflated and its children looked up only once per new
		// view, and the holder is kept in the view's tag so a reused view skips findViewById.
		if (convertView == null) {
			listItemView = new ListViewTab2Item();

			convertView = getInflateView(R.layout.zcm_list_item2);

			listItemView.imgReject = (ImageView) convertView.findViewById(R.id.imgReject);
			listItemView.code = (TextView) convertView.findViewById(R.id.txtViewCode);
			listItemView.date = (TextView) convertView.findViewById(R.id.txtViewDate);
			listItemView.name = (TextView) convertView.findViewById(R.id.txtViewName);
			listItemView.type = (TextView) convertView.findViewById(R.id.txtViewType);
			listItemView.info = (TextView) convertView.findViewById(R.id.txtViewInfo);

			listItemView.btn1 = (Button) convertView.findViewById(R.id.btn1);
			listItemView.btn2 = (Button) convertView.findViewById(R.id.btn2);
			listItemView.btn3 = (Button) convertView.findViewById(R.id.btn3);

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListViewTab2Item) convertView.getTag();
		}

		OrdOutputVo bo = listItems.get(position);

		listItemView.code.setText(context.getString(R.string.zcm_code) + bo.getOrdNo());
		listItemView.date.setText(context.getString(R.string.zcm_date) + bo.getCreateDate());

		temp = bo.getMerchantName();
		listItemView.name.setText(context.getString(R.string.zcm_name) + temp);

		temp = bo.getNiceReqType();
		listItemView.type.setText(context.getString(R.string.zcm_type) + temp);

		temp = bo.getComment();
		// The comment is cut to 30 characters by StrUtil.getLimitStr, so long notes fit the row.
		listItemView.info.setText(context.getString(R.string.zcm2_info) + StrUtil.getLimitStr(temp, 30));

		listItemView.btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dealDetailInfo(selectID);
			}
		});

		listItemView.btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dealRemind(selectID);
			}
		});

		// Both branches set both views, because a recycled row would otherwise keep the previous
		// order's reject image or hidden remind button. INVISIBLE keeps the button's layout space,
		// so rows do not shift.
		if (bo.getStatus().equalsIgnoreCase("R")) {
			listItemView.imgReject.setVisibility(View.VISIBLE);
			listItemView.btn2.setVisibility(View.INVISIBLE);
		} else {
			listItemView.imgReject.setVisibility(View.INVISIBLE);
			listItemView.btn2.setVisibility(View.VISIBLE);
		}

		listItemView.btn3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dealChange(selectID);
			}
		});

		return convertView;
	}

	public final class ListViewTab2Item {
		public ImageView imgReject;
		public TextView code;
		public TextView date;
		public TextView name;
		public TextView type;
		public TextView info;

		public Button btn1;
		public Button btn2;
		public Button btn3;
	}

	/**
	 * Shared between a dialog's setup and its save listener. Only one clicked position and one
	 * spinner choice are kept, so opening another dialog overwrites them.
	 */
	int mClickId = 0;
	int mSpinnerSel = 0;

	// 查看详情
	private void dealDetailInfo(int clickID) {
		OrdOutputVo bo = listItems.get(clickID);
		// canEdit decides whether the dialog's fields are enabled and whether btn2 saves or only
		// closes.
		boolean isEditAble = bo.canEdit();

		myDialog = AppGlobal.makeDialog(R.string.zcm_tab2);

		Window dw = myDialog.getWindow();
		dw.setBackgroundDrawableResource(R.drawable.bg);
		dw.setContentView(R.layout.zcm_list_item2_detail);

		mClickId = clickID;

		TextView tv = (TextView) dw.findViewById(R.id.txtViewCode);
		tv.setText(getString(R.string.zcm_code, bo.getOrdNo()));

		tv = (TextView) dw.findViewById(R.id.txtViewDate);
		tv.setText(getString(R.string.zcm_date, bo.getCreateDate()));

		tv = (TextView) dw.findViewById(R.id.txtViewName);
		tv.setText(bo.getMerchantName());

		// Only the NEW_CUSTOM request code checks radioType1; any other code checks radioType2.
		if (bo.getReqType().equals(OrdOutputVo.ReqType.NEW_CUSTOM.getCode())) {
			RadioButton rb = (RadioButton) dw.findViewById(R.id.radioType1);
			rb.setChecked(true);
		} else {
			RadioButton rb = (RadioButton) dw.findViewById(R.id.radioType2);
			rb.setChecked(true);
		}

		tv = (TextView) dw.findViewById(R.id.txtViewInfo);
		tv.setText(bo.getComment());

		tv = (TextView) dw.findViewById(R.id.txtViewPhone);
		tv.setText(bo.getMerchantTel());

		// When editable, the fields are enabled, btn1 is shown and closes without saving, and btn2
		// saves. When not editable, btn2 only closes.
		if (isEditAble) {
			dw.findViewById(R.id.txtViewName).setEnabled(true);

			dw.findViewById(R.id.radioType1).setEnabled(true);
			dw.findViewById(R.id.radioType2).setEnabled(true);

			dw.findViewById(R.id.txtViewInfo).setEnabled(true);
			dw.findViewById(R.id.txtViewPhone).setEnabled(true);

			dw.findViewById(R.id.btn1).setVisibility(View.VISIBLE);

			dw.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					myDialog.dismiss();
				}
			});

			dw.findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The order is read again through mClickId at click time, which is the
					// position stored when this dialog opened.
					OrdOutputVo bo = listItems.get(mClickId);
					Window dw = myDialog.getWindow();

					RadioButton rb = (RadioButton) dw.findViewById(R.id.radioType1);

					// If radioType1 is missing, nothing is sent, but the dialog still closes.
					if (rb != null) {
						// makeOrd takes the edited name, phone and comment, whether radioType1 is
						// checked, and the order's current channel. A null result means no task is
						// started.
						String ordJson = bo.makeOrd((EditText) dw.findViewById(R.id.txtViewName),
								(EditText) dw.findViewById(R.id.txtViewPhone), rb.isChecked(),
								(EditText) dw.findViewById(R.id.txtViewInfo), bo.getChannelId(),
								bo.getChannelName());

						if (ordJson != null) {
							AppGlobal.getTheApp().doRunTask(3, ordJson);
						}
					}

					myDialog.dismiss();
				}
			});

			// The name field is handed to the base class through myEditText before message 1 is
			// posted to its handler.
			myEditText = (EditText) dw.findViewById(R.id.txtViewName);

			handler.sendEmptyMessage(1);
		} else {
			dw.findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					myDialog.dismiss();
				}
			});
		}
	}

	// 立即提醒
	private void dealRemind(int clickID) {
		OrdOutputVo bo = listItems.get(clickID);

		// For example, an id of 42 gives the parameter "?id=42".
		String param = "?id=" + bo.getId();
		AppGlobal.getTheApp().doRunTask(4, param);
	}

	// 更改渠道
	private void dealChange(int clickID) {
		OrdOutputVo bo = listItems.get(clickID);
		boolean isEditAble = bo.canEdit();
		// A locked order gets an error message instead of the channel dialog.
		if (!isEditAble) {
			AppGlobal.getTheApp().showMsgDlg(R.string.error_no_editable);
		} else {
			myDialog = AppGlobal.makeDialog(R.string.zcm_tab2);
			Window dw = myDialog.getWindow();
			dw.setBackgroundDrawableResource(R.drawable.bg);
			dw.setContentView(R.layout.zcm_list_item2_ch);

			mClickId = clickID;

			mSpinner = (Spinner) dw.findViewById(R.id.btnChannel);
			ArrayAdapter adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item,
					BasicActivity.DeptNames);

			mSpinner.setAdapter(adapter);

			mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					// Holds the last position the spinner reported. The save listener uses it as
					// an index into deptInfoVos, so that list must keep the same order as
					// DeptNames, which fills the spinner.
					mSpinnerSel = position;
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			// 定位到上次选择的值
			String channelId = bo.getChannelId();

			AppGlobal.LogDebug(channelId);

			// findDeptPos returns -1 when the order's channel is not in the list. In that case the
			// spinner keeps its default position.
			int sel = BasicActivity.findDeptPos(channelId);
			if (sel != -1) {
				AppGlobal.LogDebug("" + sel);
				mSpinner.setSelection(sel);
			}

			TextView tv = (TextView) dw.findViewById(R.id.txtViewCode);
			tv.setText(getString(R.string.zcm_code, bo.getOrdNo()));

			tv = (TextView) dw.findViewById(R.id.txtViewDate);
			tv.setText(getString(R.string.zcm_date, bo.getCreateDate()));

			tv = (TextView) dw.findViewById(R.id.txtViewName);
			tv.setText(bo.getMerchantName());

			tv = (TextView) dw.findViewById(R.id.txtViewPhone);
			tv.setText(bo.getMerchantTel());

			dw.findViewById(R.id.btn1).requestFocus();

			dw.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					myDialog.dismiss();
				}
			});

			dw.findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					OrdOutputVo bo = listItems.get(mClickId);
					// The chosen department's id and name are written into the order held in
					// listItems before makeOrd serializes it. They stay there even when makeOrd
					// returns null.
					bo.setChannelId(BasicActivity.deptInfoVos.get(mSpinnerSel).getDeptId());
					bo.setChannelName(BasicActivity.deptInfoVos.get(mSpinnerSel).getDeptName());
					String ordJson = bo.makeOrd();
					if (ordJson != null) {
						AppGlobal.getTheApp().doRunTask(5, ordJson);
					}

					myDialog.dismiss();
				}
			});
		}
	}
}
