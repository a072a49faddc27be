/*
 * Base for the order list adapters: it holds the order list and inflater and turns a list position
 * into a detail dialog. setListItems swaps in new data and keeps the list on the same order when
 * that order is still present; showOrdAllDetail fills a dialog from the order at a given position
 * and lets the user call the merchant. context and listContainer are not assigned here, yet
 * getInflateView, getString and showOrdAllDetail use them.
 */
package com.meldenix.tuosheng.zcm;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.meldenix.tuosheng.AppGlobal;
import com.meldenix.tuosheng.R;
import com.meldenix.tuosheng.util.StrUtil;

import java.util.List;

public abstract class ZcmBaseAdapter  extends BaseAdapter {
	        public Context context;
		    public Dialog myDialog;
		    public List<OrdOutputVo> listItems;//数据源
		    public LayoutInflater listContainer;//视图容器
		
		    public View getInflateView(int rid){
		    	
		    	return listContainer.inflate(rid,null);
		    }
		    
		    /**
		     * Appends val to the resource text, e.g. a date label followed by the order's creation
		     * date.
		     */
		    public String getString(int rid,String val){
		    	String s=context.getString(rid);
		    	return  s+val;
		    }
		    
		    /**
		     * Keeps the view on the same order: the order in the first visible row is remembered
		     * by number and looked up in the new list. Example: row 3 shows order X and X is now
		     * at index 1, so the selection becomes 1; if X is gone, 3 is kept but clamped to the
		     * last index, and an empty list selects 0. items must not be null.
		     */
		    public void setListItems(List<OrdOutputVo> items,ListView listView){
		    	String selectNo=null;
		    	int curSelPos=listView.getFirstVisiblePosition();
		    	if(listItems!=null&&listItems.size()>0&&listItems.size()>curSelPos){
		    		selectNo=listItems.get(curSelPos).getOrdNo();
		    	}
		    	listItems=items;
		    	if(listItems.size()==0)
		    		curSelPos=0;
		    	else{
		    	   if(!StrUtil.isEmpty(selectNo)){
		    		   for(int i=0;i<listItems.size();i++){
		    			   if(listItems.get(i).getOrdNo().equals(selectNo)){
		    				   curSelPos=i;
		    				   break;
		    			   }
		    		   }
		    	   }
		    	   if(curSelPos>=listItems.size())
		    		   curSelPos=listItems.size()-1;
		    	}

		    	// The selection is applied after the adapter is set so that it refers to the new
		    	// data.
		    	listView.setAdapter(this);
		    	listView.setSelection(curSelPos);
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
			
			/**
			 * clickID is a position in listItems. The install block appears only when the status
			 * is a substring of PHEF, such as P or F: it shows the install flag, then the unit
			 * count when the flag is not N, or the uninstall reason when it is N.
			 */
			public void showOrdAllDetail(int clickID,int rTitleId) {  
                 // The dialog is kept in myDialog so the close button's listener below can dismiss
                 // it.
                 myDialog = AppGlobal.makeDialog(rTitleId);
                 Window dw = myDialog.getWindow();

                 dw.setBackgroundDrawableResource(R.drawable.bg); /**设置背景*/
                 dw.setContentView(R.layout.zcm_ord_all_detail); /**设置弹出层的资源文件*/

                 final OrdOutputVo bo = this.listItems.get(clickID);
                 TextView txt=(TextView)dw.findViewById(R.id.txtViewCode);
                 txt.setText(bo.getOrdNo());
                 txt=(TextView)dw.findViewById(R.id.txtViewDate);
                 txt.setText(getString(R.string.zcm_date,bo.getCreateDate()));
                 txt=(TextView)dw.findViewById(R.id.txtViewName);
                 txt.setText(getString(R.string.zcm_name,bo.getMerchantName()));
                 txt=(TextView)dw.findViewById(R.id.txtViewPhone);
                 txt.setText(getString(R.string.zcm_phone,bo.getMerchantTel()));
                 ImageButton  btn=(ImageButton)dw.findViewById(R.id.btnCall1);
                 btn.setOnClickListener(new View.OnClickListener() {
                 
                 //对button的监听器
                   @Override
                     public void onClick(View v) {
                        call1(bo);
                     }
                 });
                 txt=(TextView)dw.findViewById(R.id.txtViewType);
                 txt.setText(getString(R.string.zcm_type,bo.getNiceReqType()));
                 txt=(TextView)dw.findViewById(R.id.txtViewChannel);
                 txt.setText(bo.getChannelName());
                 txt=(TextView)dw.findViewById(R.id.txtViewIntro);
                 txt.setText(bo.getComment());
                 txt=(TextView)dw.findViewById(R.id.txtViewInfo);
                 txt.setText(bo.getOrdSchedulesC());
                 txt=(TextView)dw.findViewById(R.id.txtViewInfoS);
                 txt.setText(bo.getOrdSchedulesS());
                 String status=bo.getStatus();
                 if("PHEF".contains(status)){
	                   TextView tv=(TextView)dw.findViewById(R.id.txtViewMake);
	                   tv.setVisibility(View.VISIBLE);
	                   tv.setText(getString(R.string.zcm4_make,bo.getNiceIsInstalled()));
	                   if(!bo.getIsInstalled().equalsIgnoreCase("N")){
		                   tv=(TextView)dw.findViewById(R.id.txtViewNum);
		                   tv.setVisibility(View.VISIBLE);
		                   tv.setText(context.getString(R.string.zcm4_num)+bo.getInstalledUnitsText());	                   
	                   }
	                   if(bo.getIsInstalled().equalsIgnoreCase("N")){
	                       View vw=dw.findViewById(R.id.uninstallResult);
	                       vw.setVisibility(View.VISIBLE);		                       
	                       TextView tv1=(TextView)dw.findViewById(R.id.txtViewResult);
	                       tv1.setText(bo.getUninstallReason());
	                   }


                 }

         
                 myDialog.getWindow().findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
                      /**弹出层中按钮的 onClick 事件*/
                        @Override
                        public void onClick(View v) {
                             myDialog.dismiss();
                         }
                     });
                  }      
              /**
               * Passes the merchant phone, the constant 1 and the order id to the app's ZcmCall.
               */
              void call1(final OrdOutputVo bo){               
                  AppGlobal.getTheApp().ZcmCall(bo.getMerchantTel(),1,bo.getId());

              }

}
