/*
 * Shows a five-page order screen: page one is a form for raising an order against a chosen
 * channel, and pages two to five list orders held in four static lists keyed I, S, P and E. Work
 * goes through doRunTask with a type and a parameter; doTask dispatches on runTaskType to fetch or
 * post, and doTaskEnd updates widgets and often starts a follow-up fetch. For fetches the
 * parameter is a letter mask: C refreshes counts, D the channel list, and I, S, P, E name the
 * order lists to reload. Fragments and the static setList share the lists and pull-down views
 * through static fields, so a list page can be redrawn after a fetch without going through its
 * fragment.
 */
package com.meldenix.tuosheng.zcm;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.meldenix.tuosheng.AppGlobal;
import com.meldenix.tuosheng.BusinessChooseActivity;
import com.meldenix.tuosheng.MineActivity;
import com.meldenix.tuosheng.R;
import com.meldenix.tuosheng.util.DealCfg;
import com.meldenix.tuosheng.util.HttpUtil;
import com.meldenix.tuosheng.util.JsonUtil;
import com.meldenix.tuosheng.widget.BasicActivity;
import com.meldenix.tuosheng.widget.DealCustomTabLayout;
import com.meldenix.tuosheng.widget.PullDownView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZcmActivity extends BasicActivity implements PullDownView.OnPullDownListener {
	/**
	 * The {@link android.support.v4.view.PagerAdapter} that will provide
	 * fragments for each of the sections. We use a
	 * {@link FragmentPagerAdapter} derivative, which will keep every
	 * loaded fragment in memory.
	 */
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	DealCustomTabLayout dcTab;
	
	/**
	 * Order lists for the four list pages, static so PlaceholderFragment and setList can read
	 * them; getAllInfo replaces or clears them and setList binds them to the page views.
	 */
	public static ArrayList<OrdOutputVo> mList_I=new ArrayList<OrdOutputVo>();
	public static ArrayList<OrdOutputVo> mList_S=new ArrayList<OrdOutputVo>();
	public static ArrayList<OrdOutputVo> mList_P=new ArrayList<OrdOutputVo>();
	public static ArrayList<OrdOutputVo> mList_E=new ArrayList<OrdOutputVo>();
	/**
	 * Spinner position chosen on the form page; doSend also uses it as the index into deptInfoVos,
	 * which works because getDeptInfo fills DeptNames and deptInfoVos in step.
	 */
	int mSpinnerSel=0;
	/**
	 * Outcome of the last post or GET, set by DealOrd or DealOrdGet and read by doTaskEnd and
	 * showDoneOrd to pick the success or failure path.
	 */
	boolean runOk;
	
	/**
	 * Pull-down views of pages two to five, stored by setList when each page's view is inflated
	 * and reused when setList is later called with no view.
	 */
	static PullDownView mPullDownView2;
	static PullDownView mPullDownView3;
	static PullDownView mPullDownView4;
	static PullDownView mPullDownView5;
	/**
	 * Pull-down view of the list page now selected; refresh and load-more results are reported
	 * back to it.
	 */
	PullDownView mCurPullDownView;
	//保存当前的list字典项值
	String mCurParam; 
	/**
	 * Refresh and load-more both re-run the fetch with the selected page's mask, under types 11
	 * and 12 so doTaskEnd can call didRefresh or didMore.
	 */
	@Override
	public void onRefresh() {
		 doRunTask(11, mCurParam);
	}
	@Override
	public void onMore() {
		doRunTask(12, mCurParam);	
	}	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zcm);

		// Create the adapter that will return a fragment for each of the
		// sections of the activity.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.container);
		if(mViewPager!=null){
			mViewPager.setAdapter(mSectionsPagerAdapter);
			mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){  
		            @Override  
		            public void onPageScrollStateChanged(int state) {  
		            }  
		          
		            @Override  
		            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {  
		            }  
		          
		            // Selecting the form page rebuilds the channel spinner with the remembered
		            // choice; selecting a list page hides the keyboard, then fetches counts plus
		            // that page's list, e.g. position 2 runs mask CS.
		            @Override  
		            public void onPageSelected(int position) {
		              // 操作Activity中的控件显示布局
		            	if(position==0){
		            		SetSpinner(mSpinnerSel);
		            	}else{
			            	// The hidden edit box only lends its window token, so any open soft
			            	// keyboard is closed when a list page appears.
			            	EditText editText=(EditText)findViewById(R.id.editHideImm);
			                InputMethodManager imm =(InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE); 
			                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); 	
			                
			                if(position==1){
			                	mCurPullDownView=mPullDownView2;
			                	doRunTask(1,"CI");
			                }else if(position==2){
			                	mCurPullDownView=mPullDownView3;
			                	doRunTask(1,"CS");
			                }else if(position==3){
				    				mCurPullDownView=mPullDownView4;
			                	doRunTask(1,"CP");
			                }else if(position==4){
			                	mCurPullDownView=mPullDownView5;
			                	doRunTask(1,"CE");
			                }
			                // Relies on doRunTask having stored its parameter in runTaskParam, so
			                // mCurParam keeps this page's mask (such as CS) for later refreshes.
			                mCurParam=runTaskParam;
			                // The static view stays null until the page's fragment has built its
			                // view through setList, so the pull-down listener is attached only
			                // once that view exists.
			                if(mCurPullDownView!=null){
			                	mCurPullDownView.setOnPullDownListener(ZcmActivity.this);
			                }
		            	
		            	}

		            }  
		        });  
		}

		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
		if(tabLayout!=null){
			tabLayout.setupWithViewPager(mViewPager);
			dcTab=new DealCustomTabLayout();
			dcTab.setTabLayout(tabLayout);
		}
		
		View view=findViewById(R.id.tab2);
		if(view!=null){
			view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startAct(ZcmInfoActivity.class,null,BusinessChooseActivity.class.getName());
			}
			
		});
		}
		
		view=findViewById(R.id.tabMine);
		if(view!=null){
			view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startAct(MineActivity.class);
			}
			
		});
		}
		String[] titles={
			getString(R.string.zcm_tab1),
			getString(R.string.zcm_tab2),
			getString(R.string.zcm_tab3),
			getString(R.string.zcm_tab4),
			getString(R.string.zcm_tab5)
		};
		// Each of the five tabs gets a custom view with its title; getAllInfoEnd later writes
		// order counts into indexes 1 to 4 of these views.
		for(int i=0;i<titles.length;i++){
			dcTab.makeCustomView(i);
			dcTab.setText(i, titles[i]);
		}
		
		// First load: mask CD fetches counts and the channel list; lists with a zero count are
		// cleared, but no order list is downloaded yet.
		doRunTask(1,"CD");
	}

	 /**
	  * Builds a fresh adapter from DeptNames on every call and reselects sel; does nothing while
	  * DeptNames is null or empty, as before the channel list has loaded. The listener keeps
	  * mSpinnerSel in step with the user's choice.
	  */
	 public void SetSpinner(int sel){
		 
			Spinner spinner=(Spinner)findViewById(R.id.btnChannel);
			if(spinner!=null&&DeptNames!=null&&DeptNames.size()>0){
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item ,
						DeptNames);
				spinner.setAdapter(adapter);

				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						mSpinnerSel = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				spinner.setSelection(sel);
			} 

	}
       
		/**
		 * Five pages in a fixed order: position 0 is the form, positions 1 to 4 the I, S, P and E
		 * lists; each fragment receives position plus one as its section number.
		 */
		public class SectionsPagerAdapter extends FragmentPagerAdapter {

			public SectionsPagerAdapter(FragmentManager fm) {
				super(fm);
			}

			@Override
			public Fragment getItem(int position) {
				// getItem is called to instantiate the fragment for the given page.
				// Return a PlaceholderFragment (defined as a static inner class
				// below).
				return PlaceholderFragment.newInstance(position + 1);
			}

			@Override
			public int getCount() {
				// Show 5 total pages.
				return 5;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				// Tab text comes from the custom tab views set up in onCreate, so no page title is
				// supplied here.
				return "";
			}
		}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a
		 * fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";

		public PlaceholderFragment() {
		}

		/**
		 * Returns a new instance of this fragment for the given section
		 * number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Section 1 inflates the order form and wires its send button to doSend; sections 2 to
			// 5 inflate a pull-down list and pass it to setList, which stores the view and binds
			// the matching static list.
			int num=getArguments().getInt(ARG_SECTION_NUMBER);
			View rootView=null;

			if(num==1){
				rootView = inflater.inflate(R.layout.zcm_fragment1, container, false);

				Button btnSend=(Button)rootView.findViewById(R.id.btnSend);
				btnSend.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// This static fragment holds no reference to the activity, so it reaches
						// it through AppGlobal.getTheApp() and a cast; nothing is sent when that
						// returns null.
						ZcmActivity app=(ZcmActivity)AppGlobal.getTheApp();
						if(app!=null){
							app.doSend();
						}
						
					}
				});
				
			}else{
				rootView = inflater.inflate(R.layout.zcm_fragment_list, container, false);
				setList(num,rootView,rootView.getContext());
			}
			return rootView;
		}
	}
	
    /**
     * Maps each task type to its request: 1, 11 and 12 fetch with a mask, 2, 3, 5, 6 and 7 post
     * runTaskParam to an ord endpoint, 4 calls a GET endpoint, and any other type returns false.
     */
    @Override  
    public Boolean doTask() {  
    	showProgress(true);
    	
    	if(runTaskType==1){
    		return getAllInfo(runTaskParam);
    	}else if(runTaskType==2){
    		return DealOrd("ord/add");
    	}else if(runTaskType==3){
    		return DealOrd("ord/update");
    	}else if(runTaskType==4){
    		return DealOrdGet("ord/remind/accept");
    	}else if(runTaskType==5){
    		return DealOrd("ord/assign");
    	}else if(runTaskType==6){
    		return DealOrd("ord/finish");
    	}else if(runTaskType==7){
    		return DealOrd("ord/evaluate");
    	}else if(runTaskType==11){
    		return getAllInfo(mCurParam);
    	}else if(runTaskType==12){
    		return getAllInfo(mCurParam);
    	}
    	return false;
    }  
    
    /**
     * Runs after doTask: it stops the progress display, then updates the screen; several branches
     * start another mask fetch so counts and lists reflect the change, e.g. finishing an order (6)
     * runs CPE to reload counts and the P and E lists.
     */
    @Override  
    public void doTaskEnd(Boolean rs) {  
    		showProgress(false);
        	
        	if(runTaskType==1){
        		getAllInfoEnd();
        		if(mCurPullDownView!=null){
        		    mCurPullDownView.didLoadData();  
        		}
        	}else if(runTaskType==2){
    			if(runOk){
    				AppGlobal.emptyEdit(R.id.zcm1_username);
    				AppGlobal.emptyEdit(R.id.zcm1_phone);
    				AppGlobal.emptyEdit(R.id.zcm1_info);
    				RadioButton rb0=(RadioButton)findViewById(R.id.radioType1);
                    if(rb0!=null){
                    	rb0.setChecked(true);            		
                    }    	
                    Spinner spinner=(Spinner)findViewById(R.id.btnChannel);
                    if(spinner!=null){
                    	spinner.setSelection(0);            		
                    }
        			doRunTask(1,"CI"); 
    			}
        		showDoneOrd("发起成功","发起失败");
        	}else if(runTaskType==3){
        		showDoneOrd("更新成功","更新失败");
        		doRunTask(1,"I");
        	}else if(runTaskType==4){
        		showDoneOrd("提醒成功","提醒失败");
        	}else if(runTaskType==5){
        		showDoneOrd("转派成功","转派失败");
        		doRunTask(1,"I");
        	}else if(runTaskType==6){
        		showDoneOrd("结单成功","结单失败");
        		doRunTask(1,"CPE");
        	}else if(runTaskType==7){
        		showDoneOrd("评价成功","评价失败");
        		doRunTask(1,"CE");
        	}else if(runTaskType==11){
        		getAllInfoEnd();
    		    // Types 11 and 12 are started from onRefresh and onMore, which this activity
    		    // registers on mCurPullDownView only once that view is non-null.
    		    mCurPullDownView.didRefresh();  
        	}else if(runTaskType==12){
        		getAllInfoEnd();
        	    mCurPullDownView.didMore(); 

        	}
    }  
  
    /**
     * C fetches counts first, so the zero checks below use fresh values; D reloads channels. A
     * list whose count is zero is cleared whatever the mask says, otherwise it is replaced only if
     * its letter is present: mask CS with mCntI 4 and mCntS 2 leaves mList_I as it was and reloads
     * mList_S. Always returns true; the result of getDeptInfo is not used.
     */
    private Boolean getAllInfo(String mask){
    	if(mask.contains("C")){
    	  DealHttpData.getCountInfo();
    	}
    	
    	if(mask.contains("D")){
    		getDeptInfo();
    	}
    	if(DealHttpData.mCntI==0){
    		mList_I.clear();
    	}else if(mask.contains("I")){
    		mList_I=DealHttpData.getOrdList("I");
    	}
    	
    	if(DealHttpData.mCntS==0){
    		mList_S.clear();
    	}else if(mask.contains("S")){
    		mList_S=DealHttpData.getOrdList("S");
    	}
    	if(DealHttpData.mCntP==0){
    		mList_P.clear();
    	}else if(mask.contains("P")){
    		mList_P=DealHttpData.getOrdList("P");
    	}
    	if(DealHttpData.mCntE==0){
    		mList_E.clear();
    	}else if(mask.contains("E")){
    		mList_E=DealHttpData.getOrdList("E");
    	}
    	return true;
    }
    
    /**
     * Loads channels from ord/channel/list, falling back to the JSON cached under deptList; a
     * missing, unparsable, rejected or empty reply returns false and keeps the previous lists. On
     * success it rebuilds deptInfoVos and DeptNames together, skipping null items in both so
     * spinner positions index the same channel, and caches the JSON.
     */
    private Boolean getDeptInfo(){

		String strJson=HttpUtil.getResponse("ord/channel/list");
    	DealCfg cf=new DealCfg(AppGlobal.getTheApp());
    	// fall back to the cached channel list when the request fails
    	if(TextUtils.isEmpty(strJson)){
    		strJson=cf.getValue("deptList");
    	}
    	if(TextUtils.isEmpty(strJson)){
    		return false;
    	}
    	AppGlobal.LogDebug(strJson);

    	JSONObject jobj=JsonUtil.getJsonObject(strJson);
    	if(jobj==null){
    		return false;
    	}
    	String result=JsonUtil.getString(jobj,"result");
    	if(!HttpUtil.dealResult(result)){
    		return false;
    	}
    	JSONArray channels=JsonUtil.getArray(jobj,"channels");
    	if(channels==null||channels.length()<=0){
    		return false;
    	}
        deptInfoVos=new ArrayList<DeptInfoVo>();
        DeptNames=new ArrayList<String>();
		JSONObject jsonItem=null;
		for (int i = 0; i < channels.length(); i++) {
			jsonItem = (JSONObject) JsonUtil.getArrayItem(channels,i);
			if (jsonItem == null) {
				continue;
			}
			DeptInfoVo dept = new DeptInfoVo();
			dept.setDeptId(JsonUtil.getString(jsonItem,"deptId"));
			dept.setDeptType(JsonUtil.getString(jsonItem,"deptType"));
			dept.setDeptName(JsonUtil.getString(jsonItem,"deptName"));
			dept.setDeptTel(JsonUtil.getString(jsonItem,"deptTel"));
			AppGlobal.LogDebug(dept.getDeptName());
			DeptNames.add(dept.getDeptName());
			deptInfoVos.add(dept);
		}		
		cf.setValue("deptList", strJson);

		return true;
    }
    
    /**
     * Rebinds the spinner, shows the four counts on tabs 1 to 4, and rebinds only the lists named
     * in runTaskParam; passing a null view makes setList reuse the page views stored earlier, so
     * it relies on those pages having been built.
     */
    private void getAllInfoEnd(){
		SetSpinner(mSpinnerSel);
		
		dcTab.setNumber(1, DealHttpData.mCntI);
		dcTab.setNumber(2, DealHttpData.mCntS);
		dcTab.setNumber(3, DealHttpData.mCntP);
		dcTab.setNumber(4, DealHttpData.mCntE);
		if(runTaskParam.contains("I")){
			setList(2,null,this);
		}
		if(runTaskParam.contains("S")){
			setList(3,null,this);
		}
		if(runTaskParam.contains("P")){
			setList(4,null,this);
		}	
		if(runTaskParam.contains("E")){
			setList(5,null,this);
		}	
		
    }
    
    /**
     * Sends nothing until the channels are loaded, nor when makeOrd returns null.
     */
    public void doSend(){
        // The bounds check keeps the spinner index inside the current channel list; makeOrd builds
        // the order JSON from the form, and type 2 posts it to ord/add.
        RadioButton rb=(RadioButton)findViewById(R.id.radioType1);
        if(rb!=null&&deptInfoVos!=null&&mSpinnerSel<deptInfoVos.size()){

    		OrdOutputVo ord=new OrdOutputVo();
    		String ordStrJson=ord.makeOrd(
    				(EditText)findViewById(R.id.zcm1_username),
    				(EditText)findViewById(R.id.zcm1_phone),
    				rb.isChecked(),
    				(EditText)findViewById(R.id.zcm1_info),
    				this.deptInfoVos.get(this.mSpinnerSel).getDeptId(),
    				this.deptInfoVos.get(this.mSpinnerSel).getDeptName()

    				);
    		if(ordStrJson!=null)
    		  doRunTask(2,ordStrJson); 
        }
    }
    

	/**
	 * Posts runTaskParam as the body; runOk is cleared first so every early return leaves the
	 * failure flag for showDoneOrd. Success needs an accepted result and an ord object in the
	 * reply.
	 */
	private Boolean DealOrd(String url){
		runOk=false;
		String strJson=HttpUtil.getResponse(url,runTaskParam);
		if(TextUtils.isEmpty(strJson)){
			return false;
		}
		AppGlobal.LogDebug(strJson);
		JSONObject jobj=JsonUtil.getJsonObject(strJson);
		if(jobj==null){
			return false;
		}
		String result=JsonUtil.getString(jobj,"result");
		if(HttpUtil.dealResult(result)){
			jobj=JsonUtil.getJsonObject(jobj,"ord");
			if(jobj!=null){
				runOk=true;
			}
		}
		return runOk;

	}
	
	/**
	 * Joins URL and parameter with no separator and clears runTaskParam before sending;
	 * HttpUtil.dealJsonResult on the reply decides runOk.
	 */
	private Boolean DealOrdGet(String url){
		String param=runTaskParam;
		runTaskParam="";
		String strJson=HttpUtil.getResponse(url+param);
		runOk=HttpUtil.dealJsonResult(strJson);
		return runOk;
	}
	
	void showDoneOrd(String onok,String onbad){
		String msg=runOk?onok:onbad;
		   showMsgDlg(msg);
	}

	/**
	 * Binds list num (2 to 5, for I, S, P, E) to its page: a non-null rootView supplies the page's
	 * pull-down view, which is stored in the static field, while a null rootView reuses the stored
	 * one. Each call creates a new adapter, whose setListItems attaches it to the list view.
	 */
	public static void setList(int num,View rootView,Context context) {
        PullDownView pullDownView=null;
        if (rootView!=null){
        	pullDownView=(PullDownView)rootView.findViewById(R.id.list_tab);
        } 
		if(num==2){
			if(pullDownView!=null){
			  mPullDownView2=pullDownView;
			}
			ListView lv=mPullDownView2.getListView();
		    if(lv!=null&&mList_I!=null){
		    	ListViewTab2Adapter listViewAdapter = new ListViewTab2Adapter(context);
		    	listViewAdapter.setListItems(mList_I,lv);	            
		    }
			
		}else if(num==3){
			
			if(pullDownView!=null){
			   mPullDownView3=pullDownView;
			}
			ListView lv=mPullDownView3.getListView();
		    if(lv!=null&&mList_S!=null){
		    	ListViewTab3Adapter listViewAdapter = new ListViewTab3Adapter(context);
		    	listViewAdapter.setListItems(mList_S,lv);	            
		    }
		
		 }else if(num==4){
		 	if(pullDownView!=null){
			  mPullDownView4=pullDownView;
			}
			ListView lv=mPullDownView4.getListView();
		    if(lv!=null&&mList_P!=null){
		    	ListViewTab4Adapter listViewAdapter = new ListViewTab4Adapter(context);
		    	listViewAdapter.setListItems(mList_P,lv);	            
		    }
		 }else if(num==5){
			 if(pullDownView!=null){
				  mPullDownView5=pullDownView;
				}
				ListView lv=mPullDownView5.getListView();
			    if(lv!=null&&mList_E!=null){
			    	ListViewTab5Adapter listViewAdapter = new ListViewTab5Adapter(context);
			    	listViewAdapter.setListItems(mList_E,lv);	            
			    }
			 }
			
	
		}
}
