/*
 * Stand-in for the HorizontalImageScroller library's HorizontalListView, which no registry serves:
 * a horizontal, scrolling adapter view, handed on to the platform's Gallery, which does that work.
 */
package com.twotoasters.android.horizontalimagescroller.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

@SuppressWarnings("deprecation")
public class HorizontalListView extends Gallery {

    public HorizontalListView(Context context) {
        super(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
