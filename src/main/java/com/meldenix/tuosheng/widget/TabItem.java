package com.meldenix.tuosheng.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A bottom tab: a checkable item of the tab group; the checked one marks the screen in front.
 */
public class TabItem extends RadioButton {

    public TabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
