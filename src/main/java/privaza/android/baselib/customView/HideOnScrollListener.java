/*
 * Reacts to each scroll delta. A downward scroll (positive dy) animates the target up by its own
 * height and checks whether the last item is visible. An upward scroll animates the target back to
 * its resting place.
 */
package privaza.android.baselib.customView;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Slides a view over a list out of sight while the list scrolls down and back while it scrolls
 * up, and tells the callback when a scroll down reaches the list's last row.
 */
public class HideOnScrollListener extends RecyclerView.OnScrollListener {

    public interface ScrollCallback {
        void onScrolledToEnd();
    }

    private final View target;
    private final ScrollCallback callback;

    public HideOnScrollListener(View target, ScrollCallback callback) {
        this.target = target;
        this.callback = callback;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy > 0) {
            target.animate().translationY(-target.getHeight());
            // The cast needs a LinearLayoutManager or a subclass such as GridLayoutManager; any
            // other manager throws ClassCastException.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Runs on every downward scroll event while the last item is visible, so the callback
            // can fire many times in a row.
            if (layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
                callback.onScrolledToEnd();
            }
        } else if (dy < 0) {
            target.animate().translationY(0);
        }
    }
}
