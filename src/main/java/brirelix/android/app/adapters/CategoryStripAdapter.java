/*
 * Adapter that builds each category chip in code as a padded TextView. The chip whose category id
 * matches selectedId, ignoring case, is marked selected. A tap stores the new id and rebinds every
 * chip so the old selection loses its colour. It then passes the position and category to the
 * listener.
 */
package brirelix.android.app.adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import brirelix.android.app.R;
import privaza.android.baselib.model.CategoryModel;

/**
 * The product list's strip of categories: a chip per category, the selected one (by id) in the
 * accent colour. A tap selects its category and tells the listener.
 */
public class CategoryStripAdapter extends RecyclerView.Adapter<CategoryStripAdapter.ChipHolder> {

    public interface OnCategoryClickListener {
        void onCategoryClick(int position, CategoryModel category);
    }

    private final Context context;
    private final ArrayList<CategoryModel> categories;
    /**
     * Not final, because a tap changes it and every rebind compares against it.
     */
    private String selectedId;
    private final OnCategoryClickListener listener;

    public CategoryStripAdapter(Context context, ArrayList<CategoryModel> categories, String selectedId, OnCategoryClickListener listener) {
        this.context = context;
        this.categories = categories;
        this.selectedId = selectedId;
        this.listener = listener;
    }

    @Override
    public ChipHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView chip = new TextView(context);
        // Horizontal padding is twice the vertical padding, both taken from margin_small.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.margin_small);
        chip.setPadding(2 * padding, padding, 2 * padding, padding);
        return new ChipHolder(chip);
    }

    @Override
    public void onBindViewHolder(ChipHolder holder, int position) {
        CategoryModel category = categories.get(position);
        TextView chip = (TextView) holder.itemView;
        // A category without an id is never selected. A null selectedId selects nothing, because
        // equalsIgnoreCase returns false for null.
        boolean selected = category.getCategory_id() != null && category.getCategory_id().equalsIgnoreCase(selectedId);
        chip.setText(category.getCategory_name());
        chip.setSelected(selected);
        chip.setTextColor(ContextCompat.getColor(context, selected ? R.color.colorAccent : R.color.sort_filter_text_color));
        chip.setOnClickListener(v -> {
            selectedId = category.getCategory_id();
            // A full refresh is needed because the position of the previously selected chip is not
            // known.
            notifyDataSetChanged();
            // The position is read from the holder at tap time, so it reflects the row's current
            // place rather than the one it was bound at.
            listener.onCategoryClick(holder.getAdapterPosition(), category);
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class ChipHolder extends RecyclerView.ViewHolder {
        ChipHolder(TextView chip) {
            super(chip);
        }
    }
}
