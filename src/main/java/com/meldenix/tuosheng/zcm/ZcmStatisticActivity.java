/*
 * Shows the shared information list screen, pointed by setUrlInfo at the statistic query path.
 */
package com.meldenix.tuosheng.zcm;

import android.os.Bundle;

import com.meldenix.tuosheng.widget.InformationVoListActivity;

/**
 * 统计列表类
 */
public class ZcmStatisticActivity extends InformationVoListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUrlInfo("info/statistic/query");
	}
}
