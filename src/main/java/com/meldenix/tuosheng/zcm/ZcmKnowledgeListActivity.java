/*
 * Shows the shared information list screen, pointed by setUrlInfo at the knowledge query path.
 */
package com.meldenix.tuosheng.zcm;

import android.os.Bundle;

import com.meldenix.tuosheng.widget.InformationVoListActivity;

/**
 * 知识列表类
 */
public class ZcmKnowledgeListActivity extends InformationVoListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUrlInfo("info/knowledge/query");
	}
}
