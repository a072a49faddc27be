/*
 * Base activity that routes UI work through mHandler: codes -1 and -2 show or hide the wait
 * dialog, -3 shows a network error dialog, and any other code goes to the dealHandel hook.
 * startAct passes the caller's class name in the "claBackName" extra. onCreate stores it per
 * activity in DealCfg, so onBackPressed can restart that caller even after the caller has
 * finished. Background work runs in ActTask: subclasses override doTask, which runs off the UI
 * thread, and doTaskEnd, which runs on it. Hiding the wait dialog also checks the last HTTP result
 * against known authentication failures and offers a logout.
 */
package com.meldenix.tuosheng.widget;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.meldenix.tuosheng.AppGlobal;
import com.meldenix.tuosheng.LoginActivity;
import com.meldenix.tuosheng.R;
import com.meldenix.tuosheng.util.DealCfg;
import com.meldenix.tuosheng.util.HttpUtil;
import com.meldenix.tuosheng.util.StrUtil;
import com.meldenix.tuosheng.util.User;
import com.meldenix.tuosheng.zcm.DeptInfoVo;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class BasicActivity extends AppCompatActivity {

	/**
	 * Static, so every activity shares one department list; findDeptPos searches it.
	 */
	public static List<DeptInfoVo> deptInfoVos = null;
	public static List<String> DeptNames = null ;
	private String clsNameBack ;
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(msg.what==-1){
				showProcessDialog(true);
			}else if(msg.what==-2){
				showProcessDialog(false);
			}else if(msg.what==-3){
				showNetErrMsgDialog(msg.arg1);
			}else{
				dealHandel(msg) ;
			}
		}
	};
	/**
	 * Hook for message codes other than -1, -2 and -3.
	 */
	public void dealHandel(Message msg){

	}

	public void startAct(Class<?> cls){
		startAct(cls, null);
	}

	public void startAct(Class<?> cls, Intent intent){
		startAct(cls, intent , null);
	}

	public void startAct(Class<?> cls, Intent intent, String claBackName){
		startAct(cls, intent, claBackName, true);
	}
	/**
	 * The caller's class name is the default back target. Finishing by default removes the caller
	 * from the back stack, which is why back navigation depends on the recorded name.
	 */
	public void startAct(Class<?> cls, Intent intent, String claBackName, boolean doFinish){
		if(intent==null){
			intent = new Intent() ;
		}
		intent.setClass(this, cls) ;
		intent.putExtra("claBackName",StrUtil.isEmpty(claBackName)?this.getClass().getName():claBackName);
		startActivity(intent);
		if(doFinish){
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// With no recorded caller, the normal back behaviour applies.
		if(StrUtil.isEmpty(clsNameBack)){
			super.onBackPressed();
		}else{
			try {
				// The recorded name must be a fully qualified class name. If the class is not
				// found, the error is logged and the back press does nothing.
				Class<?> cls = Class.forName(clsNameBack);
				if(cls != null){
					Intent intent = new Intent() ;
					intent.setClass(this,cls);
					startActivity(intent);
					finish();
				}
			} catch (ClassNotFoundException e) {
				AppGlobal.LogException(e);
			}
		}
	}

	/**
	 * A back target passed in the extra wins and is saved under "claBackName_" plus this class's
	 * local name. onBackPressed starts the target without any extra, so the target then falls back
	 * to its own saved value.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent() ;
		String clsName = null ;
		if(intent!=null){
			clsName = intent.getStringExtra("claBackName") ;
		}
		DealCfg cf = new DealCfg(this) ;
		String cfKey = "claBackName_"+this.getLocalClassName();
		if(StrUtil.isEmpty(clsName)){
			clsNameBack = cf.getValue(cfKey);
		}else {
			clsNameBack = clsName ;
			cf.setValue(cfKey,clsName);
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Registers this activity as the current one each time it resumes.
		AppGlobal.setTheApp(this) ;
		configImageLoader();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Linear search by department id. Returns -1 when the list is null or the id is absent.
	 */
	public static int findDeptPos(String id){
		if(deptInfoVos == null){
			return -1 ;
		}
		for(int i=0;i<deptInfoVos.size();i++){
			DeptInfoVo vo = deptInfoVos.get(i);
			if(vo.getDeptId().equals(id)){
				return i ;
			}
		}
		return -1 ;
	}

	/**
	 * Drops any pending show or hide request so only the latest one takes effect. Posting through
	 * the handler also makes this callable from background threads.
	 */
	public void showProgress(boolean show){
		mHandler.removeMessages(-1);
		mHandler.removeMessages(-2);
		mHandler.sendEmptyMessage(show?-1:-2);
	}

	/**
	 * The dialog is created lazily and discarded on hide, so each show after a hide builds a new
	 * one. Subclasses set waitDlgMsg before showing it.
	 */
	WaitDialog waitDlg = null ;
	String waitDlgMsg = null ;
	private void showProcessDialog(boolean show){
		if(waitDlg==null){
			waitDlg = WaitDialog.createDialog(this);
		}
		if(show){
			waitDlg.setMessage(waitDlgMsg);
			waitDlg.show();
		}else{
			// A missing dialog is created just above, so every hide request reaches this branch
			// and runs dealResultErr.
			if(waitDlg!=null)
			{
				waitDlg.destoryDlg();
				waitDlg = null ;
				if(!StrUtil.isEmpty(HttpUtil.strLastErr)){
					AppGlobal.LogDebug(HttpUtil.strLastErr);
				}
				dealResultErr() ;
			}
		}
	}

	/**
	 * Compares the last HTTP result, ignoring case, against known failure codes. The first match
	 * shows its message and clears the session id; any other result is ignored.
	 */
	private void dealResultErr() {
		String result = HttpUtil.strLastResult ;
		AppGlobal.LogDebug("dealResultErr:"+result);
		if(!StrUtil.isEmpty(result)){
			String []resValue = new String[]{
					"usernameNotFound",
					"badCredentials",
					"disabled",
					"sessionAuthentication",
					"expired",
					"accessDenied" ,
					"failAuthentication"
			};
			// Must stay index-aligned with resValue, e.g. "Expired" matches index 4 and shows
			// network_error_expired.
			int []retResValue = new int[]{
					R.string.network_error_usernameNotFound,
					R.string.network_error_badCredentials,
					R.string.network_error_disabled,
					R.string.network_error_sessionAuthentication,
					R.string.network_error_expired,
					R.string.network_error_accessDenied,
					R.string.network_error_failAuthentication
			};
			for(int i=0;i<resValue.length;i++){
				if(result.equalsIgnoreCase(resValue[i])){
					showNetErrMsgDlg(retResValue[i]);
					HttpUtil.emptySessionId();
					break ;
				}
			}
		}
	}

	public void showNetErrMsgDlg(int resId){
		AppGlobal.LogDebug("showNetErrMsgDlg"+getString(resId));
		Message msg = new Message() ;
		msg.what = -3 ;
		msg.arg1 = resId ;
		// Delivered 100 ms later as code -3, with the string resource id in arg1.
		mHandler.sendMessageDelayed(msg,100);
	}
	void showNetErrMsgDialog(int resErrId){
		String msg = getString(resErrId) ;
		AlertDialog.Builder builder = new AlertDialog.Builder(this) ;
		builder.setMessage(msg);
		builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming any network error logs the user out.
				doLogoutNow() ;
				dialog.dismiss();
			}
		});
		builder.create().show() ;
	}
	public void showMsgDlg(int resId){
		String msg = getString(resId);
		showMsgDlg(msg);

	}
	public void showMsgDlg(String msg){
		// Null or empty messages show no dialog.
		if(!StrUtil.isEmpty(msg)){
			AlertDialog.Builder builder = new AlertDialog.Builder(this) ;
			builder.setMessage(msg);
			builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show() ;
		}
	}
	public void ShowToast(String msg){
		// Toasts appear only in staging builds.
		if(AppGlobal.IS_STAGING_VERSION) {
			Toast.makeText(this,msg,Toast.LENGTH_LONG).show() ;
		}
	}

	/**
	 * Clears the stored user and opens the login screen with a plain intent, so no back target is
	 * passed to it.
	 */
	public void doLogoutNow(){
		User.doLogout(this);
        Intent intent = new Intent() ;
        intent.setClass(this,LoginActivity.class);
        startActivity(intent) ;
        finish();
	}

	/**
	 * Shared with ActTask, which reads them on its background thread. doRunTask(int) leaves
	 * runTaskParam as it was.
	 */
	public int runTaskType = 0 ;
	public String runTaskParam = "" ;
	private ActTask mTask = null ;
	public void doRunTask(int type,String param){
		runTaskType = type ;
		runTaskParam = param ;
		runTask();
	}
	public void doRunTask(int type){
		runTaskType = type ;
		runTask();
	}
	/**
	 * Each call starts a new task and replaces mTask; the previous task is not cancelled.
	 */
	public void runTask(){
		mTask = new ActTask() ;
		mTask.execute((Void)null);
	}
	public Boolean doTask(){
		return true ;
	}
	public void doTaskEnd(Boolean success){

	}
	public ActTask getTask(){
		return mTask ;
	}

	int zcmCallType = 0 ;
	public void ZcmCall(String mobNo,int callType,int taskId){
		if(AppGlobal.Call(mobNo)){
			zcmCallType = callType ;
			// Type -1 is reserved for reporting the call to the server, with the task id as the
			// query parameter.
			doRunTask(-1,"id="+taskId);
		}
	}
	private class ActTask extends AsyncTask<Void,Void,Boolean>{
		ActTask(){
		}
		@Override
		protected Boolean doInBackground(Void... param) {
			Boolean b ;
			// task type -1 reports a contact call to the server
			if(runTaskType== -1){
				// callType 1 selects the customer endpoint, 2 the channel endpoint, and anything
				// else the manager endpoint. For example, type 2 with task 42 requests
				// "ord/contact/channel?id=42".
				String url = zcmCallType==1?"ord/contact/customer":
						(zcmCallType==2?"ord/contact/channel":"ord/contact/manager");
				String ret = HttpUtil
						.getResponse( url + "?" +runTaskParam);
				b = HttpUtil.dealJsonResult(ret) ;
			}else {
				b = doTask() ;
			}
			return b ;
		}
		@Override
		protected void onPostExecute(Boolean success) {
			// Call reports skip doTaskEnd and leave mTask set.
			if(runTaskType != -1) {
				doTaskEnd(success);
				mTask = null;
			}
		}
		@Override
		protected void onCancelled() {
			mTask = null ;
		}
	}

	/**
	 * ImageLoader is a process-wide singleton, so this configures it only once. Loading, empty and
	 * failed images all show the same placeholder. LIFO order serves the most recent requests
	 * first, and disk cache file names are MD5 hashes of the URLs.
	 */
	private void configImageLoader() {
		if(!ImageLoader.getInstance().isInited()) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.icon_empty2)
					.showImageForEmptyUri(R.drawable.icon_empty2)
					.showImageOnFail(R.drawable.icon_empty2)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();
			ImageDownloader imageDownloader = new BasicImageDownloader(this);
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
					.defaultDisplayImageOptions(options)
					.threadPriority(3)
					.denyCacheImageMultipleSizesInMemory()
					.diskCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.imageDownloader(imageDownloader)
					.build();
			ImageLoader.getInstance().init(config);
		}
	}


	/**
	 * The order matches the codes "1" to "4" handled by getChannelType.
	 */
	public String []getChannelTypes(){
		return new String []{getString(R.string.qda_type1),
				getString(R.string.qda_type2),
				getString(R.string.qda_type3),
				getString(R.string.qda_type4) };
	}
	public String getChannelType(String strType){
		if(strType!=null){
			if(strType.equals("1")){
				return getString(R.string.qda_type1);
			}else if(strType.equals("2")){
				return getString(R.string.qda_type2);
			}else if(strType.equals("3")){
				return getString(R.string.qda_type3);
			}else if(strType.equals("4")){
				return getString(R.string.qda_type4);
			}
		}
		// Returned for null or any unrecognised code.
		return "";
	}

	/**
	 * Copies the HTTP session cookie into the WebView cookie store so pages loaded there share the
	 * login session. Nothing happens when there is no session id.
	 */
	public void syncCookies(){
		String cookies = HttpUtil.getSessionID();
		if(!StrUtil.isEmpty(cookies)){
			Calendar cd = Calendar.getInstance();
			cd.add(Calendar.MONTH,1);
			// Cookie expiry uses this GMT date format one month ahead. Locale.US keeps the day and
			// month names in English whatever the device language.
			SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			String timeStr=  sdf.format(cd.getTime());
			cookies+=";expires=" + timeStr +";domain=portal.example;path=ts/";
			CookieSyncManager.createInstance(this);
			CookieManager cookieManager = CookieManager.getInstance();
			CookieManager.setAcceptFileSchemeCookies(true);
			cookieManager.setAcceptCookie(true);
			cookieManager.setCookie("https://portal.example/ts/", cookies);
			CookieSyncManager.getInstance().sync();
		}
	}
}
