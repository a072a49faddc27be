/*
 * Lists customers through the parent list activity and, for a tapped row, opens a dialog where a
 * contact is recorded and then its result submitted. Task 1 is started on create and again after
 * each submit, and it is left to the parent's doTask. Task 2 posts the customer to
 * "customer/contact" and task 3 to "customer/date". The dialog's listeners and doTaskEnd share
 * clickID and myDialog, so both refer to the row whose dialog was opened last. Button 1 moves a
 * customer from ASSIGN or INIT to CONTACT locally, and the result controls are editable only in
 * CONTACT.
 */
package com.meldenix.tuosheng.kai_hu.zh;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.meldenix.tuosheng.AppGlobal;
import com.meldenix.tuosheng.R;
import com.meldenix.tuosheng.kai_hu.CustomerBo;
import com.meldenix.tuosheng.kai_hu.CustomerBo.CustomerStatus;
import com.meldenix.tuosheng.kai_hu.KaiHuCustomListActivity;
import com.meldenix.tuosheng.util.HttpUtil;

public class KaihuProgressZhActivity extends KaiHuCustomListActivity
{
	/**
	 * Position in customerBos of the row whose dialog is open. Listeners look the customer up by
	 * it at click time.
	 */
	int clickID;
	Dialog myDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		// Task 1 is handled by the parent's doTask, reached through the final else in doTask.
		doRunTask(1);
	}
	
	// 执行异步任务
	@Override
	public Boolean doTask()
	{
		Boolean boo = false;
		showProgress(true);
		if(runTaskType == 2)
		{
			String body = HttpUtil.getResponse("customer/contact",runTaskParam);
			boo = HttpUtil.dealJsonResult(body);
		}
		else
		if(runTaskType == 3)
		{
			String body = HttpUtil.getResponse("customer/date",runTaskParam);
			boo = HttpUtil.dealJsonResult(body);
		}
		else
			boo = super.doTask();
		return boo;
	}

	// 执行完异步任务
	@Override
	public void doTaskEnd(Boolean success)
	{
		showProgress(false);
		if(runTaskType == 2)
		{
			if(success)
			{
				showMsgDlg("保存成功");
				// After a saved contact the dialog stays open: button 1 is disabled, the result
				// controls are enabled and the local status becomes CONTACT. Reopening this row
				// then shows it as editable without reloading the list.
				Window dw = myDialog.getWindow();
				View btn = dw.findViewById(R.id.btn1); 
				btn.setEnabled(false);
				View line = dw.findViewById(R.id.result_line);
				line.setEnabled(true);
				line = dw.findViewById(R.id.result2_line);
				line.setEnabled(true);				
				
				RadioButton rbtn1 = (RadioButton) dw.findViewById(R.id.radioButtonY3);
				rbtn1.setEnabled(true);
				RadioButton rbtn2 = (RadioButton) dw.findViewById(R.id.radioButtonN3);
				rbtn2.setEnabled(true);

				RadioButton rbtn3 = (RadioButton) dw.findViewById(R.id.radioButtonY4);
				rbtn3.setEnabled(true);
				RadioButton rbtn4 = (RadioButton) dw.findViewById(R.id.radioButtonN4);
				rbtn4.setEnabled(true);
				
				
				View edit = dw.findViewById(R.id.qda_other);
				edit.setEnabled(true);
				View btn2 = dw.findViewById(R.id.btn2); 
				btn2.setEnabled(true);
				CustomerBo customer = customerBos.get(clickID);
				customer.setStatus(CustomerStatus.CONTACT.getCode());
			}
			else showMsgDlg("保存失败");
		}
		else
		if(runTaskType == 3)
		{
			if(success)
			{
				showMsgDlg("提交成功");
				// After a submitted result the dialog closes and task 1 reloads the list.
				myDialog.dismiss();
				doRunTask(1);
			}
			else 
				showMsgDlg("提交失败");
		}
		// Every completion, including tasks 2 and 3, is also passed to the parent.
		super.doTaskEnd(success);
	}
	
	// 点击列表项目
	@Override 
	public void onClick(View view,int position,long id)
	{	
		clickID = position;
		// Each tap builds a new dialog and replaces myDialog.
		myDialog = AppGlobal.makeDialog(R.string.ch_custom);
		Window dw = myDialog.getWindow();
		dw.setBackgroundDrawableResource(R.drawable.bg);
		dw.setContentView(R.layout.activity_kaihu_progress_zh);

		CustomerBo customer = customerBos.get(position);
		TextView text = (TextView) dw.findViewById(R.id.qdp_code); 
		text.setText(customer.getCustomerNo());
		
		text = (TextView) dw.findViewById(R.id.qdp_name); 
		text.setText(customer.getCompanyName());
		
		text = (TextView) dw.findViewById(R.id.qdp_name_zh); 
		text.setText(customer.getContactName());
		
		text = (TextView) dw.findViewById(R.id.qdp_call_zh); 
		text.setText(customer.getContactTel());

		text = (TextView) dw.findViewById(R.id.qda_funds); 
		text.setText(customer.getRegisterCapitalStr());
		
		text = (TextView) dw.findViewById(R.id.qda_modal); 
		text.setText(customer.getIndustry());

		text = (TextView) dw.findViewById(R.id.qda_address); 
		text.setText(customer.getAddress());
		
		View img = dw.findViewById(R.id.btnCall); 
		img.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CustomerBo customer = customerBos.get(clickID);
				AppGlobal.Call(customer.getContactTel());
			}
		});
		
		View btn = dw.findViewById(R.id.btn1);
		// Recording a contact is offered only for ASSIGN or INIT. In any other status button 1 is
		// disabled.
		if(customer.getStatus().equals(CustomerStatus.ASSIGN.getCode())
		  || customer.getStatus().equals(CustomerStatus.INIT.getCode()))
		{
			btn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					CustomerBo customer = customerBos.get(clickID);
					// Task 2 carries the customer as built by makeBo from its current fields.
					String strBo = customer.makeBo();
					doRunTask(2,strBo);
				}
			});
		}
		else btn.setEnabled(false);

		btn = dw.findViewById(R.id.btn2);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CustomerBo customer = customerBos.get(clickID);
				Window dw = myDialog.getWindow();
				RadioButton rbtn = (RadioButton) dw.findViewById(R.id.radioButtonY3);
				// Any state other than Y3 checked, including neither button checked, is sent as
				// "F".
				customer.setActionResult(rbtn.isChecked()?"S":"F");

				rbtn = (RadioButton) dw.findViewById(R.id.radioButtonY4);
				// Lead product is "1" for Y4, "2" for N4, and null when neither is checked.
				if(rbtn.isChecked())
					customer.setLeadProduct("1");
				else
				{
					rbtn = (RadioButton) dw.findViewById(R.id.radioButtonN4);
					customer.setLeadProduct(rbtn.isChecked()? "2":null);
				}	
				
				EditText edit = (EditText) dw.findViewById(R.id.qda_other);
				String comm = edit.getText().toString();
				customer.setActionComment(comm);
				String strBo = customer.makeBo();
				doRunTask(3,strBo);
			}
		});
		
		// 状态为接触才可编辑
		if(customer.getStatus().equals(CustomerStatus.CONTACT.getCode()));
		else 
		{
			// Reached for every status except CONTACT: the result inputs and button 2 are
			// disabled. For FINISH, the stored result, comment and lead product are shown
			// read-only.
			View line = dw.findViewById(R.id.result_line); 
			line.setEnabled(false);
			line = dw.findViewById(R.id.result2_line); 
			line.setEnabled(false);
			
			RadioButton rbtn1 = (RadioButton) dw.findViewById(R.id.radioButtonY3);
			rbtn1.setEnabled(false);
			RadioButton rbtn2 = (RadioButton) dw.findViewById(R.id.radioButtonN3);
			rbtn2.setEnabled(false);
			EditText edit = (EditText) dw.findViewById(R.id.qda_other);
			edit.setEnabled(false);
			
			btn = dw.findViewById(R.id.btn2);
			btn.setEnabled(false);
			if(customer.getStatus().equals(CustomerStatus.FINISH.getCode())){
				// Only an exact "S" or "F" checks a result button; any other stored value leaves
				// both unchecked.
				rbtn1.setChecked(customer.getActionResult().equals("S")? true:false);
				rbtn2.setChecked(customer.getActionResult().equals("F")? true:false);
				edit.setText(customer.getActionComment());
			}
			RadioButton rbtn3 = (RadioButton) dw.findViewById(R.id.radioButtonY4);
			rbtn3.setEnabled(false);
			RadioButton rbtn4 = (RadioButton) dw.findViewById(R.id.radioButtonN4);
			rbtn4.setEnabled(false);
			if(customer.getStatus().equals(CustomerStatus.FINISH.getCode())){
				rbtn3.setChecked(customer.getLeadProduct().equals("1")? true:false);
				rbtn4.setChecked(customer.getLeadProduct().equals("2")? true:false);
			}
		}
	}
}
