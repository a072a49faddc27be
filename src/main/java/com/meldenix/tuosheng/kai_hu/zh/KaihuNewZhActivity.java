/*
 * Shows a form for creating a channel and posts it to the server. onCreate fills a spinner of
 * channel types, prefills two fields from the current user and wires the submit button to doAdd.
 * doAdd gathers the inputs into a ChannelBo and starts task 1. doTask sends that task to
 * "channel/add", and doTaskEnd reports the outcome and clears the inputs on success. mSpinnerSel
 * is the only state shared between the spinner listener and doAdd.
 */
package com.meldenix.tuosheng.kai_hu.zh;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.meldenix.tuosheng.AppGlobal;
import com.meldenix.tuosheng.R;
import com.meldenix.tuosheng.kai_hu.ChannelBo;
import com.meldenix.tuosheng.util.HttpUtil;
import com.meldenix.tuosheng.util.User;
import com.meldenix.tuosheng.widget.BasicActivity;

// 创建渠道
public class KaihuNewZhActivity extends BasicActivity
{
	/**
	 * Zero-based position of the chosen channel type. It stays 0 until the listener fires, so the
	 * first type is sent by default.
	 */
	int mSpinnerSel = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kaihu_new_zh);
		String[] types = getChannelTypes();
		
	    Spinner spinner = (Spinner)findViewById(R.id.btnChannelType);
	    if(spinner != null)
	    {
		    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,types);
		    spinner.setAdapter(adapter);
		    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		    {
				public void onItemSelected(AdapterView<?> parent,View view,int position,long id)
				{ 
					mSpinnerSel = position;
				}
	
				public void onNothingSelected(AdapterView<?> parent)
				{}
	        });
	    }
	    
	    // The bank and name fields are prefilled from AppGlobal.getUser() and are not cleared
	    // after a submit.
	    User user = AppGlobal.getUser();
	    EditText edit = (EditText) findViewById(R.id.qda_re_bank);
	    if(edit != null)
	    	edit.setText(user.getDepName());	    

	    edit = (EditText) findViewById(R.id.qda_re_name);
	    if(edit != null)
	    	edit.setText(user.getUserName());
	    
	    Button btn = (Button) findViewById(R.id.btn1);
	    if(btn != null)
	    {
	    	btn.setOnClickListener(new View.OnClickListener() 
	    	{
				@Override
				public void onClick(View v) 
				{
					doAdd();
				}
			});
	    }
	}	

	/**
	 * Reads the five inputs in order and returns without sending anything at the first one for
	 * which GetString gives null. It also returns if makeVo gives null.
	 */
	public void doAdd()
	{
		ChannelBo channel = new ChannelBo();
		String str = AppGlobal.GetString(R.id.qda_channel,1);
		if(str == null)
			return;
		channel.setChannelName(str);

		str = AppGlobal.GetString(R.id.qda_name,1);
		if(str == null)
			return;
		channel.setContactName(str);
		
		str = AppGlobal.GetString(R.id.qda_call,2);
		if(str == null)
			return;
		channel.setContactTel(str);
		
		// The type sent is the one-based spinner position: the third entry, position 2, is sent as
		// "3".
		channel.setChannelType(""+(mSpinnerSel+1));
		
		str = AppGlobal.GetString(R.id.qda_address,1);
		if(str == null)
			return;
		channel.setAddress(str);
		
		str = AppGlobal.GetString(R.id.qda_other,1);
		if(str == null)
			return;
		channel.setComment(str);
		
		str = channel.makeVo();
		if(str == null)
			return;
		
		// Task type 1 is the value doTask and doTaskEnd check before acting.
		doRunTask(1,str);
	}

	@Override
	public Boolean doTask()
	{
		// Any task type other than 1 leaves the result false.
		Boolean boo = false;
		showProgress(true);		
		if(runTaskType == 1)
		{
			String body = HttpUtil.getResponse("channel/add",runTaskParam);
			boo = HttpUtil.dealJsonResult(body);
		}
		return boo;
	}

	@Override
	public void doTaskEnd(Boolean success)
	{
		showProgress(false);
		if(runTaskType == 1)
		{
			if(success)
			{
				// Only the five inputs that doAdd reads are cleared.
				AppGlobal.emptyEdit(R.id.qda_channel);
				AppGlobal.emptyEdit(R.id.qda_name);
				AppGlobal.emptyEdit(R.id.qda_call);
				AppGlobal.emptyEdit(R.id.qda_address);
				AppGlobal.emptyEdit(R.id.qda_other);
				showMsgDlg("提交成功");
			}
			else 
				showMsgDlg("提交失败");
		}
	}
}
