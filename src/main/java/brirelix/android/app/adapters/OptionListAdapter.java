/*
 * Adapter that builds each row in code as a padded TextView and bolds the row whose text equals
 * the selected value. Taps are reported to the listener with the row's current position. It reads
 * the given list directly for both rows and count.
 */
package brirelix.android.app.adapters;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The values of one option as a list of rows, the selected one in bold; a tap reports the row.
 */
public class OptionListAdapter extends RecyclerView.Adapter<OptionListAdapter.Holder> {
    private final ArrayList<String> values;
    private final String selected;
    private final OnClickOption listener;

    public interface OnClickOption {
        void optionSelected(View view, int position);
    }

    /** multiSelect is not offered; position is the option's index, which the listener knows. */
    public OptionListAdapter(ArrayList<String> values, boolean multiSelect, String selected, int position, OnClickOption listener) {
        this.values = values;
        // Matching is by exact text, so every row equal to it is bold, and a null value bolds
        // none.
        this.selected = selected;
        this.listener = listener;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView label;

        Holder(TextView label) {
            super(label);
            this.label = label;
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView label = new TextView(parent.getContext());
        // 16 dp converted to pixels with the screen density, so 32 px at density 2. The vertical
        // padding is half of that.
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        label.setPadding(padding, padding / 2, padding, padding / 2);
        return new Holder(label);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        String value = values.get(position);
        holder.label.setText(value);
        holder.label.setTypeface(null, value.equals(selected) ? Typeface.BOLD : Typeface.NORMAL);
        // getAdapterPosition gives the row's position at tap time, which can differ from the bound
        // position if rows have moved.
        holder.label.setOnClickListener(v -> listener.optionSelected(v, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return values.size();
    }
}
