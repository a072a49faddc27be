/*
 * Collects a new customer's details and submits them, after filling two linked spinners: regions,
 * then the branches of the selected region. All work goes through doRunTask with a type number
 * that doTask and doTaskEnd switch on: 1 loads the regions plus the first region's branches, 2
 * reloads the branches after a region is picked, and 3 posts the form that doAdd builds. doTask
 * fills the shared fields mRegionVos, mRegionNames and mCurBanks, and doTaskEnd then turns them
 * into spinner adapters, so the lists must be loaded before the spinners or doAdd read them.
 * Region and branch responses are cached in DealCfg and reused when a request returns an empty
 * string.
 */
package com.meldenix.tuosheng.kai_hu.qd;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.meldenix.tuosheng.AppGlobal;
import com.meldenix.tuosheng.R;
import com.meldenix.tuosheng.kai_hu.CustomerBo;
import com.meldenix.tuosheng.kai_hu.RegionVo;
import com.meldenix.tuosheng.kai_hu.SubBranchVo;
import com.meldenix.tuosheng.util.DealCfg;
import com.meldenix.tuosheng.util.HttpUtil;
import com.meldenix.tuosheng.util.JsonUtil;
import com.meldenix.tuosheng.widget.BasicActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaihuNewQdActivity extends BasicActivity {

	/**
	 * Parallel lists: mRegionNames.get(i) is the display name of mRegionVos.get(i), so spinner
	 * position i indexes both, and doGetRegion replaces them together.
	 */
	ArrayList<RegionVo> mRegionVos = new ArrayList<>(); 		//地区
	ArrayList<String> mRegionNames = new ArrayList<>(); 	//地区名称
	/**
	 * Branch lists keyed by region id; doGetBank uses an entry found here instead of making a
	 * request.
	 */
	HashMap<String, List<SubBranchVo>> banks = new HashMap<>(); // 银行列表
	/**
	 * Branches of the region last loaded; mCurBankNames mirrors it by index for the branch
	 * spinner.
	 */
	List<SubBranchVo> mCurBanks;
	List<String> mCurBankNames;
	/**
	 * Positions last chosen in the region and branch spinners; doAdd uses them as indexes into
	 * mRegionVos and mCurBanks.
	 */
	int mSpinnerReg = 0;
	int mSpinnerBnk = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kaihu_new_qd);
		Button btn = (Button)findViewById(R.id.btn1);
		if (btn!=null) {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doAdd();
				}
			});
		}
		// Type 1 loads the regions and the first region's branches; doAdd refuses to submit until
		// mCurBanks has been set.
		doRunTask(1);
	}
	/**
	 * Fetches the region list and falls back to the cached response when the request yields an
	 * empty string; returns true only when the result passes HttpUtil.dealResult and regionList
	 * has at least one entry.
	 */
	boolean doGetRegion() {
		boolean ok = false;
		String strJson = HttpUtil.getResponse("customer/region/query");
		DealCfg cf = new DealCfg(AppGlobal.getTheApp());
		if (TextUtils.isEmpty(strJson)) {
			strJson = cf.getValue("regionList"); 
		}
		if (!TextUtils.isEmpty(strJson)) {
			AppGlobal.LogDebug(strJson);
			JSONObject object = JsonUtil.getJsonObject(strJson);
			if (object!=null) {
				String result = JsonUtil.getString(object, "result");
				if (HttpUtil.dealResult(result)) {
					JSONArray regionList = JsonUtil.getArray(object, "regionList");
					JSONObject obj;
					RegionVo regionVo;
					// Both lists are replaced only when the array is non-empty, so a failed or
					// empty response keeps the previous regions.
					if (regionList!=null&&regionList.length()>0) {
						// 获取列表数据
						mRegionVos = new ArrayList<RegionVo>();
						mRegionNames = new ArrayList<String>();
						for(int i=0;i<regionList.length();i++) {
							obj = (JSONObject)JsonUtil.getArrayItem(regionList, i);
							if (obj!=null) {
								regionVo = new RegionVo();
								regionVo.setRegionId(JsonUtil.getString(obj, "regionId"));
								regionVo.setRegionName(JsonUtil.getString(obj, "regionName"));
								mRegionNames.add(regionVo.getRegionName());
								mRegionVos.add(regionVo);
							}
						}
						// The raw response is cached only after it has parsed into a non-empty
						// list, so a failed reply never overwrites a usable cache; a reply that
						// came from the cache is written back unchanged.
						cf.setValue("regionList", strJson);	// 缓存配置信息
						ok = true;
					}
				}
			}
		}
		return ok;
	}	
	/**
	 * Sets mCurBanks to the branches of region reg, taking them from banks, else from the network,
	 * else from the cache key deptList_bank_<reg>; for example reg "12" requests
	 * customer/subbranch/query?regionId=12. Returns false and leaves mCurBanks as it was when no
	 * source gives a non-empty deptList.
	 */
	boolean doGetBank(String reg) {
		boolean ok = false;
		List<SubBranchVo> list = banks.get(reg);
		if ( list==null ) {
			String strJson = HttpUtil.getResponse("customer/subbranch/query?regionId="+reg);
			DealCfg cf = new DealCfg(AppGlobal.getTheApp());
			if (TextUtils.isEmpty(strJson)) {
				strJson = cf.getValue("deptList_bank_"+reg); 
			}
			if (!TextUtils.isEmpty(strJson)) {
				AppGlobal.LogDebug(strJson);
				JSONObject object = JsonUtil.getJsonObject(strJson);
				if (object!=null) {
					String result = JsonUtil.getString(object, "result");
					if (HttpUtil.dealResult(result)) {
						JSONArray deptList = JsonUtil.getArray(object, "deptList");
						JSONObject obj;
						SubBranchVo subBranchVo;
						if (deptList!=null&&deptList.length()>0) {
							mCurBanks = new ArrayList<SubBranchVo>();
							for(int i=0;i<deptList.length();i++) {
								obj = (JSONObject)JsonUtil.getArrayItem(deptList, i);
								if (obj!=null) {
									subBranchVo = new SubBranchVo();
									subBranchVo.setDeptId(JsonUtil.getString(obj, "deptId"));
									subBranchVo.setDeptType(JsonUtil.getString(obj, "deptType"));
									subBranchVo.setDeptName(JsonUtil.getString(obj, "deptName"));
									mCurBanks.add(subBranchVo);
								}
							}
							cf.setValue("deptList_bank_"+reg, strJson);	// 缓存配置信息
							ok = true;
						}
					}
				}
			}
		} else {
			mCurBanks = list;
			ok = true;
		}
		return ok;
	}	
	
	@Override
	public Boolean doTask() {
		showProgress(true);
		// Region 0 is loaded first because it is the item the region spinner shows once its
		// adapter is set.
		if (runTaskType==1) {
			// 获取地区
			if (doGetRegion()) {
				String reg = mRegionVos.get(0).getRegionId();
				return doGetBank(reg);
			}
		} else if (runTaskType==2) {
			// 获取银行
			String reg = mRegionVos.get(mSpinnerReg).getRegionId();
			// mSpinnerReg was set by the region spinner's listener just before it started task 2.
			return doGetBank(reg);
		} else if (runTaskType==3) {
			showProgress(true);
			AppGlobal.LogDebug(runTaskParam);
			// runTaskParam is the serialized CustomerBo that doAdd passes to doRunTask.
			String strJson = HttpUtil.getResponse("customer/add",runTaskParam);
			JSONObject object = JsonUtil.getJsonObject(strJson);
			if (object!=null) {
				String result = JsonUtil.getString(object, "result");
				return HttpUtil.dealResult(result);
			}
		}
		return false;
	}
	@Override
	public void doTaskEnd(Boolean success) {
		showProgress(false);
		if (success) {
			if (runTaskType==1) {
				// 调整列表
		        Spinner spinner = (Spinner) findViewById(R.id.btnReg);
		        if (spinner!=null&&mRegionNames!=null&&mRegionNames.size()>0) {
		             // 将可选内容与ArrayAdapter连接起来
		             ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mRegionNames);
		             // 将adapter 添加到spinner中
		             spinner.setAdapter(adapter);
		             // 添加事件Spinner事件监听
		             spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		                 @Override
		                 public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		                     mSpinnerReg = position;
		                     // Picking a region starts task 2, which refreshes mCurBanks and then,
		                     // back in this method, the branch spinner.
		                     doRunTask(2);
		                 }

		                 @Override
		                 public void onNothingSelected(AdapterView<?> parent) {
		                 }
		             });
		        }
			}
			if (runTaskType==1||runTaskType==2) {
				mCurBankNames = new ArrayList<String>();
				// A successful task 1 or 2 has set mCurBanks, and the names are rebuilt in the
				// same order so that branch spinner position i matches mCurBanks.get(i).
				for(int i=0;i<mCurBanks.size();i++) {
					mCurBankNames.add(mCurBanks.get(i).getDeptName());
				}
		        Spinner spinner = (Spinner) findViewById(R.id.btnBank);
		        if (spinner!=null&&mCurBankNames!=null&&mCurBankNames.size()>0) {
		             // 将可选内容与ArrayAdapter连接起来
		             ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mCurBankNames);
		             // 将adapter 添加到spinner中
		             spinner.setAdapter(adapter);
		             // 添加事件Spinner事件监听
		             spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		                 @Override
		                 public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		                     mSpinnerBnk = position;
		                 }

		                 @Override
		                 public void onNothingSelected(AdapterView<?> parent) {
		                 }
		             });
		        }
			}
		}
		if (runTaskType==3) {
			showProgress(false);
			// After a successful submit the form goes back to its starting state: fields emptied,
			// the Y radio checked, region at position 0, focus on the company field.
			if (success) {
				//清空
				AppGlobal.emptyEdit(R.id.qda_comp);
				AppGlobal.emptyEdit(R.id.qda_name);
				AppGlobal.emptyEdit(R.id.qda_call);
				AppGlobal.emptyEdit(R.id.qda_funds);
				AppGlobal.emptyEdit(R.id.qda_modal);
				AppGlobal.emptyEdit(R.id.qda_type);
				AppGlobal.emptyEdit(R.id.qda_address);
				AppGlobal.emptyEdit(R.id.qda_other);
				RadioButton rd = (RadioButton)findViewById(R.id.radioButtonY);
				if (rd!=null) rd.setChecked(true);
		        Spinner spinner = (Spinner) findViewById(R.id.btnReg);
		        // If the region spinner was on another item, moving it to 0 fires its listener,
		        // which reloads region 0's branches through task 2.
		        if (spinner!=null) spinner.setSelection(0);
		        View v = findViewById(R.id.qda_comp);
		        if (v!=null) v.requestFocus();
			}
			// The dialog is shown for both outcomes, while the form is cleared only on success.
			showMsgDlg(success?"提交成功":"提交失败");
		}		
	}	
	/**
	 * Reads the fields in screen order and stops at the first one for which AppGlobal.GetString
	 * returns null, so nothing is sent unless every field passes; the second argument picks the
	 * check used for that field.
	 */
	public void doAdd() {
		CustomerBo bo = new CustomerBo();
		String s;
		EditText companyEdit = (EditText) findViewById(R.id.qda_comp);
		s = AppGlobal.GetString(companyEdit, 1);
		if (s==null) return;
		bo.setCompanyName(s);
		EditText contactNameEdit = (EditText) findViewById(R.id.qda_name);
		s = AppGlobal.GetString(contactNameEdit, 1);
		if (s==null) return;
		bo.setContactName(s);
		EditText contactTelEdit = (EditText) findViewById(R.id.qda_call);
		s = AppGlobal.GetString(contactTelEdit, 2);
		if (s==null) return;
		bo.setContactTel(s);
		EditText capitalEdit = (EditText) findViewById(R.id.qda_funds);
		s = AppGlobal.GetString(capitalEdit, 3);
		if (s==null) return;
		// Long.parseLong throws NumberFormatException for text that is not a whole number within
		// long range.
		bo.setRegisterCapital(Long.parseLong(s));
		EditText industryEdit = (EditText) findViewById(R.id.qda_modal);
		s = AppGlobal.GetString(industryEdit, 1);
		if (s==null) return;
		bo.setIndustry(s);
		EditText regionEdit = (EditText) findViewById(R.id.qda_type);
		s = AppGlobal.GetString(regionEdit, 1);
		if (s==null) return;
		bo.setRegisterRegion(s);
		EditText addressEdit = (EditText) findViewById(R.id.qda_address);
		s = AppGlobal.GetString(addressEdit, 1);
		if (s==null) return;
		bo.setAddress(s);
		// Region and branch come from the current spinner positions, not from any text field;
		// nothing is sent before they have loaded.
		if (mCurBanks==null || mSpinnerBnk>=mCurBanks.size()) return;
		bo.setSubbranchRegionId(mRegionVos.get(mSpinnerReg).getRegionId());
		bo.setSubbranchRegionName(mRegionVos.get(mSpinnerReg).getRegionName());
		bo.setSubbranchId(mCurBanks.get(mSpinnerBnk).getDeptId());
		bo.setSubbranchName(mCurBanks.get(mSpinnerBnk).getDeptName());
		RadioButton rd = (RadioButton)findViewById(R.id.radioButtonY);
		// When the radio button is absent, isSelf keeps whatever default CustomerBo has.
		if (rd!=null) bo.setIsSelf(rd.isChecked());
		EditText commentEdit = (EditText) findViewById(R.id.qda_other);
		s = AppGlobal.GetString(commentEdit, 1);
		if (s==null) return;
		bo.setComment(s);
		// makeBo serializes the object, and the string becomes runTaskParam for task 3.
		String param = bo.makeBo();
		doRunTask(3, param);
		return;
	}
}
