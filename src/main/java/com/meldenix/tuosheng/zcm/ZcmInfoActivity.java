/*
 * Builds this section's home screen. Tab and button clicks open other screens, and onCreate starts
 * task type 1. That task loads up to 20 recent info items through DealHttpData and a recent-order
 * name list through getOrdInfoList. With a non-empty info list, doTaskEnd fills the image carousel
 * via showImages and binds the order names to a ListView. With more than 6 names, message 1 on
 * mHandler drives an auto-scroll that dealHandel re-queues every 40 ms, touches pause for 4 s,
 * onStop cancels and onPostResume restarts.
 */
package com.meldenix.tuosheng.zcm;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.meldenix.tuosheng.BusinessChooseActivity;
import com.meldenix.tuosheng.MineActivity;
import com.meldenix.tuosheng.R;
import com.meldenix.tuosheng.util.HttpUtil;
import com.meldenix.tuosheng.util.JsonUtil;
import com.meldenix.tuosheng.widget.BasicActivity;
import com.meldenix.tuosheng.widget.CycleViewFactory;
import com.meldenix.tuosheng.widget.CycleViewPager;
import com.meldenix.tuosheng.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZcmInfoActivity extends BasicActivity {
	private final List<ImageView> views = new ArrayList<ImageView>();
	private CycleViewPager cycleViewPager;
	ArrayList<InformationVo> mList;
	/**
	 * Display texts of recent orders, filled by getOrdInfoList and read by the ListView adapter,
	 * the scroll steps and every size > 6 check.
	 */
	ArrayList<String> mOrdNameList = new ArrayList<String>();
	/**
	 * Order keys, kept index for index with mOrdNameList.
	 */
	ArrayList<String> mOrdKeyList = new ArrayList<String>();
	ListView mOrdInfoView;

	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

		@Override
		public void onImageClick(InformationVo info, int postion, View imageView) {
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zcm_info);
		// 事件监听器
		View view = findViewById(R.id.tabMine);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startAct(MineActivity.class);
				}
			});
		}
		view = findViewById(R.id.btnKnowledge);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startAct(ZcmKnowledgeListActivity.class);
				}
			});
		}
		view = findViewById(R.id.btnStatistics);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startAct(ZcmStatisticActivity.class);
				}
			});
		}
		view = findViewById(R.id.btnNews);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startAct(ZcmNewsListActivity.class);
				}
			});
		}
		view = findViewById(R.id.tab1);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startAct(ZcmActivity.class, null, BusinessChooseActivity.class.getName());
				}
			});
		}
		// Starts task type 1; doTask and doTaskEnd only act when runTaskType is 1.
		doRunTask(1);
	}

	/**
	 * The response's ordList field is itself JSON text, parsed a second time into an object whose
	 * keys go to mOrdKeyList and whose values go to mOrdNameList at the same index. Both lists are
	 * cleared first, so a failed request or a result rejected by HttpUtil.dealResult leaves them
	 * empty rather than stale.
	 */
	void getOrdInfoList() {
		String rt = HttpUtil.getResponse("/ord/recent/query");
		mOrdNameList.clear();
		mOrdKeyList.clear();
		JSONObject jo = JsonUtil.getJsonObject(rt);
		if (jo != null) {
			rt = JsonUtil.getString(jo, "result");
			if (HttpUtil.dealResult(rt)) {
				String ordListStr = JsonUtil.getString(jo, "ordList");
				jo = JsonUtil.getJsonObject(ordListStr);
				if (jo != null) {
					JSONArray ja = jo.names();
					String k;
					// names() is null for an empty object
					for (int i = 0; ja != null && i < ja.length(); ++i) {
						Object obj = JsonUtil.getArrayItem(ja, i);
						if (obj != null) {
							k = (String) obj;
							mOrdKeyList.add(k);
							mOrdNameList.add(JsonUtil.getString(jo, k));
						}
					}
				}
			}
		}
	}

	@Override
	public Boolean doTask() {
		Boolean bRt = false;
		showProgress(true);
		if (runTaskType == 1) {
			mList = DealHttpData.getInfoList("info/recent/query", 1, 20);
			getOrdInfoList();
			// An empty order list gets one placeholder line, so the ListView is not blank; a
			// single entry also stays under the 6-entry scroll threshold.
			if (mOrdNameList.size() == 0) {
				mOrdNameList.add("暂无新记录");
			}
			// Success depends on the info list alone; a failed order request cannot fail the task.
			bRt = (mList != null && mList.size() > 0);
		}
		return bRt;
	}

	@Override
	public void doTaskEnd(Boolean bRt) {
		showProgress(false);
		if (runTaskType == 1) {
			// Nothing is shown for a null or empty info list, which also keeps showImages from
			// indexing an empty list.
			if (bRt) {
				cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
				cycleViewPager.setCycle(true);
				showImages(mList);
				mOrdInfoView = (ListView) findViewById(R.id.ordInfoView);
				mOrdInfoView.setAdapter(new ListAdapter(this, mOrdNameList));
				mOrdInfoView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// 不用点击事件
					}
				});
				mOrdInfoView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// A touch cancels the pending scroll step and, with more than 6 names,
						// resumes auto-scroll 4000 ms later; returning false lets the ListView
						// still handle the touch itself.
						mHandler.removeMessages(1);
						if (mOrdNameList.size() > 6) {
							mHandler.sendEmptyMessageDelayed(1, 4000);
						}
						return false;
					}

				});
				if (mOrdNameList.size() > 6) {
					mHandler.sendEmptyMessageDelayed(1, 40);
				}
			}
		}
	}

	/**
	 * Wraps the covers with the last one in front and the first one behind: infos A, B, C give
	 * views C, A, B, C, A, so five pages for three items. The list must be non-empty, since index
	 * 0 and size - 1 are read. The pager then turns every 2000 ms.
	 */
	private void showImages(List<InformationVo> infoList) {
		views.add(CycleViewFactory.getImageView(this, infoList.get(infoList.size() - 1).getCoverFile()));
		for (int i = 0; i < infoList.size(); i++) {
			views.add(CycleViewFactory.getImageView(this, infoList.get(i).getCoverFile()));
		}
		views.add(CycleViewFactory.getImageView(this, infoList.get(0).getCoverFile()));
		cycleViewPager.setData(views, infoList, mAdCycleViewListener);
		cycleViewPager.setWheel(true);
		cycleViewPager.setTime(2000);
		cycleViewPager.setIndicatorCenter();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Only after doTaskEnd has bound the list, so a resume before loading finishes starts no
		// scrolling.
		if (mOrdInfoView != null) {
			if (mOrdNameList.size() > 6) {
				mHandler.sendEmptyMessageDelayed(1, 40);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the scroll chain while the screen is not visible; onPostResume starts it again.
		mHandler.removeMessages(1);
	}

	@Override
	public void dealHandel(Message msg) {
		if (msg.what == 1) {
			// Dropping any queued copy before re-sending keeps a single chain, even when
			// doTaskEnd, onPostResume and a touch each queued one. Each step scrolls 1 pixel,
			// about 25 pixels per second.
			mHandler.removeMessages(1);
			if (mOrdNameList.size() > 6) {
				if (mOrdInfoView != null) {
					mOrdInfoView.smoothScrollBy(1, 0);
				}
				mHandler.sendEmptyMessageDelayed(1, 40);
			}
		}
	}

}
