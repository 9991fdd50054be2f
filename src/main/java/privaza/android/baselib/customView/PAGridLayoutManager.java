/*
 * Only passes the context and column count to GridLayoutManager, keeping its default vertical
 * orientation.
 */
package privaza.android.baselib.customView;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * The product lists' grid: a vertical grid of the given number of columns.
 */
public class PAGridLayoutManager extends GridLayoutManager {

    public PAGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
