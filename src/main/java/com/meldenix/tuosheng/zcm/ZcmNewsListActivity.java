/*
 * Shows the shared information list screen, pointed by setUrlInfo at the news query path.
 */
package com.meldenix.tuosheng.zcm;

import android.os.Bundle;

import com.meldenix.tuosheng.widget.InformationVoListActivity;

/**
 * 新闻列表类
 */
public class ZcmNewsListActivity extends InformationVoListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUrlInfo("info/news/query");
	}
}
