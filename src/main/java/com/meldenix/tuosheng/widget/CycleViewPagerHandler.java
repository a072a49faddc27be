/*
 * Handler subclass that only keeps the Context given at construction.
 */
package com.meldenix.tuosheng.widget;

import android.content.Context;
import android.os.Handler;

public class CycleViewPagerHandler extends Handler{

    Context context ;

    public CycleViewPagerHandler(Context ctx){
        context  = ctx ;
    }

}
