/*
 * Lists customers through the inherited list screen and, when a row is tapped, opens a dialog with
 * that customer's progress and two speed-up buttons. Task type 1, started in onCreate, and any
 * other unhandled type go to the parent's doTask, while types 2 and 3 send the customer id to the
 * remind/assign and remind/action endpoints. doTaskEnd shows the outcome of types 2 and 3 and then
 * passes control to the parent's doTaskEnd.
 */
package com.meldenix.tuosheng.kai_hu.qd;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.meldenix.tuosheng.AppGlobal;
import com.meldenix.tuosheng.R;
import com.meldenix.tuosheng.kai_hu.CustomerBo;
import com.meldenix.tuosheng.kai_hu.KaiHuCustomListActivity;
import com.meldenix.tuosheng.util.HttpUtil;

public class KaihuProgressQdActivity extends KaiHuCustomListActivity {

	Dialog myDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doRunTask(1);
	}
	@Override
	public Boolean doTask() {
		showProgress(true);
		Boolean ok;
		if (runTaskType==2) {
			// runTaskParam is "id=<customer id>", built by the dialog buttons, so a customer with
			// id 42 is sent to customer/remind/assign?id=42.
			String ret = HttpUtil.getResponse("customer/remind/assign?"+runTaskParam);
			ok = HttpUtil.dealJsonResult(ret);
		} else if (runTaskType==3) {
			String ret = HttpUtil.getResponse("customer/remind/action?"+runTaskParam);
			ok = HttpUtil.dealJsonResult(ret);
		} else 
			ok = super.doTask();
		return ok;
	}
	@Override
	public void doTaskEnd(Boolean success) {
		showProgress(false);
		if (runTaskType==2) {
			showMsgDlg(success?"加速成功":"加速失败");
		} else if (runTaskType==3) {
			showMsgDlg(success?"加速成功":"加速失败");
		}
		super.doTaskEnd(success);
	}	
    // 显示客户进度对话框
	@Override
    public void onClick(View  v, final int clickID, long id) {
		myDialog= AppGlobal.makeDialog(R.string.ch_progress);
		Window dw = myDialog.getWindow();
		dw.setBackgroundDrawableResource(R.drawable.bg);
	    dw.setContentView(R.layout.activity_kaihu_progress_qd);
	    // clickID indexes customerBos, the inherited list behind the rows, and each button
	    // listener looks the customer up again at click time.
	    CustomerBo bo = customerBos.get(clickID);
	    ((TextView)dw.findViewById(R.id.qdp_code)).setText(bo.getCustomerNo());
	    ((TextView)dw.findViewById(R.id.qdp_name)).setText(bo.getCompanyName());
	    ((TextView)dw.findViewById(R.id.qdp_bank)).setText(bo.getSubbranchName());
	    ((TextView)dw.findViewById(R.id.qdp_ass)).setText(bo.getAssignUserId()==0&&bo.getContactUserId()==0?"否":"是");
	    // Both buttons start disabled and are enabled only when their conditions below hold.
	    dw.findViewById(R.id.btn1).setEnabled(false);
	    dw.findViewById(R.id.btn2).setEnabled(false);
	    if (bo.getAssignUserId()==0&&bo.getContactUserId()==0) {
		    dw.findViewById(R.id.btn1).setEnabled(true);
	    	dw.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
				public void onClick(View  v) {
					CustomerBo bo = customerBos.get(clickID);
					// The request is sent only when AppGlobal.timeOffset accepts the creation date
					// against 3*3600 = 10800; otherwise a message is shown instead.
					if (AppGlobal.timeOffset(bo.getCreateDate(),3*3600)) {
						doRunTask(2, "id="+bo.getId());
					} else {
						showMsgDlg(R.string.qdp_speed_msg1);
					}
				}
			});
	    }
	    ((TextView)dw.findViewById(R.id.qdp_phone)).setText(bo.getContactUserId()==0?"否":"是");
	    // equalsIgnoreCase lets a lowercase "s" or "f" match as well.
	    if (bo.getActionResult().equalsIgnoreCase("S")) {
		    ((TextView)dw.findViewById(R.id.qdp_result)).setText("成功");
		    ((TextView)dw.findViewById(R.id.qdp_result_c)).setText(bo.getActionDate()+"\n"+bo.getActionComment());
	    } else if (bo.getActionResult().equalsIgnoreCase("F")) {
		    ((TextView)dw.findViewById(R.id.qdp_result)).setText("失败");
		    ((TextView)dw.findViewById(R.id.qdp_result_c)).setText(bo.getActionComment());
	    } else {
		    ((TextView)dw.findViewById(R.id.qdp_result)).setText("未预约");
		    ((TextView)dw.findViewById(R.id.qdp_result_c)).setText("未预约");
		    // The second button applies only to a customer who is assigned or contacted but has no
		    // recorded action, and its click checks the assign date against 48*3600 = 172800.
		    if ((bo.getAssignUserId()!=0||bo.getContactUserId()!=0)
		    		&&bo.getActionUserId()==0) {
			    dw.findViewById(R.id.btn2).setEnabled(true);
		    	dw.findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
					public void onClick(View  v) {
						CustomerBo bo = customerBos.get(clickID);
						if (AppGlobal.timeOffset(bo.getAssignDate(),48*3600)) {
							doRunTask(3, "id="+bo.getId());
						} else {
							showMsgDlg(R.string.qdp_speed_msg2);
						}
					}
				});
		    }
	    }
	}
}
