/*
 * Adds an edit box to the list adapter base and a handler that, on any message, focuses that box
 * and raises the soft keyboard.
 */
package com.meldenix.tuosheng.zcm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.meldenix.tuosheng.AppGlobal;

public abstract class ZcmBaseEditAdapter extends ZcmBaseAdapter {
	public EditText myEditText;
	
    /**
     * Does nothing while myEditText is null; the handler is bound to the Looper of the thread that
     * creates the adapter.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(){
	    @Override  
	    public void handleMessage(Message msg) {
		     if (myEditText!= null) {
		         myEditText.requestFocus();
		         //弹出输入法  
		         InputMethodManager inputManager = (InputMethodManager)AppGlobal.getTheApp().getSystemService(Context.INPUT_METHOD_SERVICE);
		         inputManager.showSoftInput(myEditText, 0);
		
		    }  
		 }  
	};

}
