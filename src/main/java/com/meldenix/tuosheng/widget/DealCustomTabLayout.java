/*
 * Wraps a TabLayout given through setTabLayout and manages per-tab custom views holding a title
 * and a number badge. makeCustomView must be called for a tab before setText or setNumber, because
 * those look up views inside the tab's custom view. Calls made before the layout is set, or with
 * positions at or beyond the tab count, do nothing.
 */
package com.meldenix.tuosheng.widget;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.meldenix.tuosheng.R;

public class DealCustomTabLayout {
    TabLayout tabLayout = null ;

    public void setTabLayout(TabLayout t) {
        tabLayout = t;
    }
    public void makeCustomView(int pos){
        if(tabLayout !=null && pos < tabLayout .getTabCount()){
            TabLayout.Tab tab = tabLayout .getTabAt(pos);
            if(tab!=null){
                // Supplies the tv_title and tv_number views that setText and setNumber expect.
                tab.setCustomView(R.layout.tab_layout_btn);
            }
        }
    }
    public void setText(int pos,String text){
        if(tabLayout !=null && pos < tabLayout .getTabCount()){
            TabLayout.Tab tab = tabLayout .getTabAt(pos);
            if(tab!=null){
                View view = tab.getCustomView() ;
                if(view!=null){
                    TextView tv = (TextView) view.findViewById(R.id.tv_title);
                    if(tv!=null){
                        tv.setText(text);
                    }
                }
            }
        }
    }
    /**
     * Positive counts become text and zero or negative counts hide the badge, e.g. 5 shows "5" and
     * 0 passes null.
     */
    public void setNumber(int pos,int num){
        setNumber(pos,num>0?""+num:null) ;
    }
    public void setNumber(int pos,String number){
        if(tabLayout !=null && pos < tabLayout .getTabCount()){
            TabLayout.Tab tab = tabLayout .getTabAt(pos);
            if(tab!=null){
                View view = tab.getCustomView() ;
                if(view!=null){
                    TextView tv = (TextView) view.findViewById(R.id.tv_number);
                    if(tv!=null){
                        // Any non-null string, even an empty one, makes the badge visible; null
                        // hides it and removes it from layout.
                        if(number!=null){
                            tv.setVisibility(View.VISIBLE);
                            tv.setText(number);
                        }else{
                            tv.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

}
