/*
 * Wraps one AutoScrollPager, built in code rather than inflated, as the only child of a
 * RelativeLayout, so the pager can be placed from layout XML like any other view. Callers hand it
 * an adapter and an interval through setItem, or reach the inner pager directly through
 * getViewPager.
 */
package com.brimevia.autoscrollviewpager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AutoScrollViewPager extends RelativeLayout{
    private AutoScrollPager viewPager;
    private Context context;
    public AutoScrollViewPager(final Context context) {
        this(context, (AttributeSet) null);
    }
    public AutoScrollViewPager(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * The other two constructors chain here, so init runs exactly once for each instance,
     * whichever constructor the framework or code uses.
     */
    public AutoScrollViewPager(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    private void init(Context context) {
        this.context = context;
        viewPager = new AutoScrollPager(context);
        addView(viewPager);
    }
    public AutoScrollPager getViewPager(){
        return viewPager;
    }
    public void setItem(PageAdapter pageAdapter, int second) {
        if(viewPager != null) {
            // The pager is passed both as the receiver and as the first argument, along with the
            // adapter and the int given as second.
            viewPager.setupAutoScroll(viewPager, pageAdapter, second);
        }
    }
}
