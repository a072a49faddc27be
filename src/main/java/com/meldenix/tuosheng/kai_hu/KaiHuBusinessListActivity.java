/*
 * A list screen that reuses InformationVoListActivity and, after the base setup, points it at
 * "info/business/query".
 */
package com.meldenix.tuosheng.kai_hu;

import android.os.Bundle;

import com.meldenix.tuosheng.widget.InformationVoListActivity;

public class KaiHuBusinessListActivity extends InformationVoListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setUrlInfo("info/business/query");
    }
}
