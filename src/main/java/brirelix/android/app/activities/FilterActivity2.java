/*
 * Lets the user pick values for a list of filters and hands the edited list back to the caller as
 * the activity result. Filters come from the launching intent; when none come, a request with id
 * 33 is sent once the service connects, and the reply arrives through the Messenger at
 * IncomingHandler. The left list shows each filter with its selection count, and the right list
 * shows the values of the filter at selectedPosition; both adapters read and change the same
 * FilterModel objects held in filters. Each selection change adjusts the count, rebinds the filter
 * row and calls updateMappedValues, which enables or disables the edited filter's values from the
 * mappings of the other filters' selected values. Apply, back and the toolbar's navigation button
 * choose the result by comparing filters with originalFilters, clones taken when the intent is
 * read.
 */
package brirelix.android.app.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.common.ErrorConstants;
import privaza.android.baselib.common.ErrorReportTask;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;
import privaza.android.baselib.model.IntegrationsModel;
import brirelix.android.app.R;
import brirelix.android.app.utils.AnalyticsLogger;
import brirelix.android.app.helpers.AppConfigManager;

public class FilterActivity2 extends BaseActivity {

    /**
     * Read from the intent and forwarded in the request bundle only when the filters must be
     * fetched from the service.
     */
    private CategoryModel category;
    /**
     * Working list shared by both adapters and changed in place by every selection;
     * handleFilterResponse replaces it wholesale, and applyFilters returns it in the result
     * intent.
     */
    ArrayList<FilterModel> filters;
    /**
     * Optional intent extra, forwarded in the request bundle alongside the category.
     */
    private IntegrationsModel integrations;
    /**
     * Wraps an IncomingHandler and is passed with each service request, so replies are delivered
     * to handleMessage.
     */
    private Messenger messenger;
    /**
     * Clones of the intent's filters taken before any edit, used by hasChanges and hasSelections
     * as the starting state; it stays null when the filters come from the service instead.
     */
    private ArrayList<FilterModel> originalFilters;
    private ListView filterList;
    FilterListAdapter filterAdapter;
    FilterValueAdapter valueAdapter;
    ListView valueList;
    private TextView applyButton, resetButton, emptyView;
    SearchView searchView;
    private RelativeLayout loadingLayout, progressLayout, filtersLayout;
    private LinearLayout bottomLayout;
    private View searchContainer;
    private AppConfigManager appConfigManager;
    /**
     * Also passed to updateSelectionCount as the filter whose count a multi-select click changes,
     * and used by handleFilterResponse to choose which filter's values to show.
     */
    int selectedPosition = 0; //index of the selected filter in the filter list
    /**
     * Assigned only in loadExcludedIds, which runs from onServiceConnected; updateMappedValues
     * reads it on every value click to skip excluded filters.
     */
    private ArrayList<String> excludedIds;

    /**
     * Incoming Handler
     */
    @SuppressLint("HandlerLeak")
    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            // 33 is the request id sent from onServiceConnected; any other message falls through
            // to the default Handler behaviour.
            switch (msg.what) {
                case 33:
                    handleFilterResponse(msg);
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Handle Filter service response
     *
     * @param msg
     */
    private void handleFilterResponse(Message msg) {

        try {
            // Logs an analytics event each time a filter reply is handled.
            AnalyticsLogger.log("FltPg-" + "_handleFilterResponse");
            Bundle bundle = msg.getData();
            boolean status = bundle.getBoolean("REQUEST_STATUS");
            // Only a successful reply whose TAG equals the list string replaces filters; for any
            // other reply filters keep their old value, and showFilters below still runs, so an
            // empty or null list leads to the empty message.
            if (status
                    && bundle.getString("TAG")
                    .equalsIgnoreCase(getString(R.string.list))) {
                filters = bundle.getParcelableArrayList(getString(R.string.list));

                // Shows the values of the filter at selectedPosition when that index exists in the
                // new list, otherwise the first one; for example selectedPosition 3 with two
                // filters falls back to index 0.
                if (filters != null && filters.size() > 0) {
                    FilterModel selectedFilter = filters.get(0);
                    if (filters.size() > selectedPosition)
                        selectedFilter = filters.get(selectedPosition);
                    valueAdapter = new FilterValueAdapter(selectedFilter);
                    valueList.setAdapter(valueAdapter);
                }
            }
            // Both overlays are hidden even after a failed reply, so the loading screen does not
            // stay up.
            showFilters();
            loadingLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);

        } catch (Exception e) {
            // An exception thrown above skips the visibility changes, so the loading overlays keep
            // their current state and the error is reported instead.
            new ErrorReportTask(this, e, ErrorConstants.appId,
                    ErrorConstants.appInfo, FilterActivity2.class
                    .getSimpleName())
                    .execute();
        }

    }

    /**
     * Hide/show filters based on data availability
     */
    private void showFilters() {

        // A null or empty list shows only the empty message and hides the list panes and the
        // apply/reset bar.
        if (filters == null || filters.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            filtersLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            filtersLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            // A fresh adapter is built on each call; it reads the filters field directly, so it
            // reflects whichever list is current.
            filterAdapter = new FilterListAdapter();
            filterList.setAdapter(filterAdapter);

        }


    }

    /**
     * Adapter for the filter counts & names
     */
    public class FilterListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads the activity's filters field; this adapter is only attached in showFilters
            // after a non-empty check.
            return filters.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are looked up by position in filters, so no item object or stable id is
            // provided.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard view-holder reuse: a new row is inflated and tagged with its holder only
            // when no recycled view is passed in.
            View row = convertView;
            FilterCountViewHolder holder;
            LayoutInflater inflater = getLayoutInflater();
            if (row == null) {
                row = inflater.inflate(R.layout.filter_list_layout, null);
                holder = new FilterCountViewHolder();
                holder.countView = (TextView) row.findViewById(R.id.count_text);
                holder.nameView = (TextView) row.findViewById(R.id.filter_name);
                row.setTag(holder);
            } else {
                holder = (FilterCountViewHolder) row.getTag();
            }
            FilterModel model = filters.get(position);
            // The count badge appears only for a positive count; INVISIBLE rather than GONE keeps
            // its layout space in rows that have no selections.
            int count = model.getValues_selected_count();
            if (count > 0) {
                holder.countView.setText(String.valueOf(count));
                holder.countView.setVisibility(View.VISIBLE);
            } else
                holder.countView.setVisibility(View.INVISIBLE);
            /*
             * Filter name text
             */
            if (!TextUtils.isEmpty(model.getName()))
                holder.nameView.setText(Html.fromHtml(model.getName()));
            else
                holder.nameView.setText("");
            getResources().getColor(
                    R.color.gray_icon);

            // Both branches set background and typeface because rows are recycled; a reused row
            // would otherwise keep the look of the row it last showed.
            if (selectedPosition == position) {
                row.setBackgroundColor(Color.WHITE);
                holder.nameView.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                holder.nameView.setTypeface(Typeface.DEFAULT);

                row.setBackgroundColor(getResources().getColor(
                        R.color.background_gray_color));
            }
            return row;
        }
        private class FilterCountViewHolder {
            TextView countView, nameView;
        }

        /**
         * Rebinds a single row by handing its on-screen child to getView as convertView, so only
         * that row is updated. The child index is the adapter index minus the first visible
         * position; with first visible 4 and index 6 the child is 2. For rows off screen
         * getChildAt returns null, getView then inflates a detached row, and the change appears
         * once the row is bound again on scroll.
         */
        final void refreshItem(int index) {


            try {
                //re-bind the row in place instead of notifying the whole list
                final int first = filterList.getFirstVisiblePosition();
                View v = filterList.getChildAt(index - first);
                filterList.getAdapter().getView(index, v, filterList);
            } catch (Exception e) {
                new ErrorReportTask(FilterActivity2.this, e,
                        ErrorConstants.appId, ErrorConstants.appInfo,
                        FilterActivity2.FilterListAdapter.class.getSimpleName())
                        .execute();
            }
        }
    }


    /**
     * Adapter for the values of a filter
     */
    public class FilterValueAdapter extends BaseAdapter {
        /**
         * The model whose values are listed; edits go into its value objects, which are the same
         * objects held in the activity's filters.
         */
        FilterModel filter;
        /**
         * The values currently shown, in display order after search and reordering; getView
         * positions index into this list, not into filter.getValues().
         */
        ArrayList<FilterValueModel> visibleValues;
        /**
         * Holds the chosen value's getPosition(), which the click handlers use as an index into
         * filter.getValues(); it shadows the activity field of the same name, which is why the
         * handlers reach that one as FilterActivity2.this.selectedPosition.
         */
        int selectedPosition = -1; //selected position among the filter's selectable values for "single"
        boolean multiSelect = true;//filter type = single or multi

        public FilterValueAdapter(FilterModel filterModel) {
            this.filter = filterModel;
            // Only the type "single" turns off multi-select; every other type is shown with
            // checkboxes.
            if (filter.getType().equals("single"))
                multiSelect = false;
            /*
             * Add all the values for the current filter to the visibleValues list for filtering search
             */
            visibleValues = new ArrayList<>();
            // A separate list so that search can narrow the display without touching the model's
            // own value list.
            visibleValues.addAll(filter.getValues());
            moveRequiredFirst();
            // Runs after the copy, so the search box decision uses the filter's full value count.
            updateSearchVisibility();
        }

        /**
         * If any of the values are selected, show such first
         */
        private void moveRequiredFirst() {
            // Reorders only when the filter reports a positive selection count: values marked
            // required move to the top, sorted by label, and the rest keep their model order. For
            // example [Red, Blue*, Amber*, Green], with * marking required values, becomes [Amber,
            // Blue, Red, Green].
            if (filter.getValues_selected_count() > 0) {
                ArrayList<FilterValueModel> required = new ArrayList<>();
                ArrayList<FilterValueModel> others = new ArrayList<>();
                for (FilterValueModel value : visibleValues) {
                    if (value.isRequired())
                        required.add(value);
                    else
                        others.add(value);
                }
                // The list is rebuilt in place because getView and getCount read this same list
                // object.
                visibleValues.clear();
                visibleValues.addAll(sortValues(required));
                visibleValues.addAll(others);
            }
        }

        @Override
        public int getCount() {
            // Guards against binding before visibleValues is assigned; it is otherwise set in the
            // constructor.
            if (visibleValues != null)
                return visibleValues.size();
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Same view-holder reuse as the filter list, with a holder for the checkbox, label,
            // color swatch and right-hand icon.
            View row = convertView;
            ValueViewHolder holder;
            LayoutInflater inflater = getLayoutInflater();
            if (row == null) {
                row = inflater.inflate(R.layout.filter_value_list_layout, null);
                holder = new ValueViewHolder();
                holder.checkBox = (CheckBox) row.findViewById(R.id.status_checkbox);
                holder.labelView = (TextView) row.findViewById(R.id.filter_label);
                holder.colorView = (TextView) row.findViewById(R.id.color_box);
                holder.iconView = (ImageView) row.findViewById(R.id.icon_right);
                holder.colorLayout = (RelativeLayout) row.findViewById(R.id.color_box_layout);
                row.setTag(holder);
            } else {
                holder = (ValueViewHolder) row.getTag();
            }
            try {
                // Everything below reads the value at this display position in visibleValues.
                final FilterValueModel model = visibleValues.get(position);
                /*
                 * Filter value label
                 */
                if (!TextUtils.isEmpty(model.getLabel()))
                    holder.labelView.setText(Html.fromHtml(model.getLabel()));
                else
                    holder.labelView.setText("");
                /*
                 * Filter value color
                 */
                if (!TextUtils.isEmpty(model.getDisplay_view())) {
                    // display_view holds a color string for Color.parseColor; when it cannot be
                    // parsed, the whole color box layout is hidden, while an empty value hides
                    // only the swatch view.
                    try {
                        holder.colorLayout.setVisibility(View.VISIBLE);
                        holder.colorView.setVisibility(View.VISIBLE);
                        holder.colorView.setBackgroundColor(Color.parseColor(model.getDisplay_view()));
                    } catch (Exception e) {
                        holder.colorLayout.setVisibility(View.GONE);
                    }
                } else
                    holder.colorView.setVisibility(View.GONE);
                /*
                 * Filter is multi or single
                 */
                if (multiSelect) {
                    holder.iconView.setVisibility(View.GONE);
                    holder.checkBox.setChecked(model.isRequired());
                    if (model.isRequired())
                        holder.labelView.setTypeface(Typeface.DEFAULT_BOLD);
                    else
                        holder.labelView.setTypeface(Typeface.DEFAULT);
                } else {
                    // Single-select rows hide the checkbox and show a filled check icon for the
                    // chosen value and a blank circle icon for the others.
                    holder.iconView.setVisibility(View.VISIBLE);
                    //checkmark or add icon
                    if (model.isRequired()) {
                        holder.labelView.setTypeface(Typeface.DEFAULT_BOLD);
                        // Binding the chosen value records its model position, so a later click
                        // can clear it by index in filter.getValues() even after search has
                        // reordered the display.
                        selectedPosition = model.getPosition();
                        holder.iconView.setImageResource(R.drawable.check_filled);
                        holder.iconView.setColorFilter(ContextCompat.getColor(FilterActivity2.this, R.color.solid_style_background_color));
                    } else {
                        holder.labelView.setTypeface(Typeface.DEFAULT);
                        holder.iconView.setImageResource(R.drawable.checkbox_blankcircle_03);
                        holder.iconView.setColorFilter(ContextCompat.getColor(FilterActivity2.this, R.color.grid_background_color));

                    }
                    holder.checkBox.setVisibility(View.GONE);
                }

                // Enabled values get full opacity and fresh click listeners on each bind, since
                // recycled rows carry the listeners of the value they last showed; disabled values
                // are dimmed to 0.3 alpha and their row is disabled.
                if (model.isIs_enabled()) {
                    row.setEnabled(true);
                    holder.checkBox.setClickable(true);
                    row.setAlpha(1);
                    if (multiSelect)

                        holder.checkBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //update the filter value model
                                visibleValues.get(position)
                                        .setRequired(((CheckBox) view)
                                                .isChecked());
                                //update the count in filter list
                                updateSelectionCount(FilterActivity2.this.selectedPosition,
                                        holder.checkBox.isChecked());
                                notifyDataSetChanged();
                                updateMappedValues(filter);
                            }
                        });
                    else
                        holder.iconView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                /*
                                 * Single select, un-select selected item
                                 */
                                boolean selected = model.isRequired();
                                if (selected) {
                                    /*
                                     * Reset the selected position
                                     */
                                    selectedPosition = -1;
                                    visibleValues.get(position).setRequired(false);
                                } else {
                                    /*
                                     * Deselect previously selected if any
                                     */
                                    if (selectedPosition != -1) {
                                        // The stored value is a model position, so this indexes
                                        // the full value list; for example selectedPosition 2
                                        // clears getValues().get(2).
                                        filter.getValues().get(selectedPosition)
                                                .setRequired(false);
                                        filterAdapter.refreshItem(filters.indexOf(filter));
                                    }
                                    visibleValues.get(position).setRequired(true);
                                    selectedPosition = model.getPosition();
                                }
                                // A single-select filter can only have a count of 0 or 1, set here
                                // from whether a value remains chosen.
                                filter.setValues_selected_count(selectedPosition == -1 ? 0 : 1);
                                //update the item in filter list to reflect the count change
                                filterAdapter.refreshItem(filters.indexOf(filter));
                                notifyDataSetChanged();
                                updateMappedValues(filter);
                            }
                        });
                    // A tap anywhere on the row does the same work as the checkbox or icon
                    // handlers above.
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (multiSelect) {
                                // The row click does not reach the checkbox, so its state is
                                // flipped by hand before being copied into the model.
                                holder.checkBox.setChecked(!holder.checkBox.isChecked());
                                visibleValues.get(position).setRequired(holder.checkBox
                                        .isChecked());
                                //update the filter count in list
                                updateSelectionCount(FilterActivity2.this.selectedPosition,
                                        holder.checkBox.isChecked());
                                notifyDataSetChanged();
                                updateMappedValues(filter);
                            } else {
                                // Same single-select logic as the icon handler: clear the chosen
                                // value, or move the choice from the old value to this one.
                                boolean selected = model.isRequired();
                                if (selected) {
                                    /*
                                     * Reset the selected position
                                     */
                                    selectedPosition = -1;
                                    visibleValues.get(position).setRequired(false);
                                } else {
                                    /*
                                     * Deselect previously selected if any
                                     */
                                    if (selectedPosition != -1) {
                                        filter.getValues().get(selectedPosition)
                                                .setRequired(false);
                                        filterAdapter.refreshItem(filters.indexOf(filter));
                                    }
                                    visibleValues.get(position).setRequired(true);
                                    selectedPosition = model.getPosition();
                                }
                                filter.setValues_selected_count(selectedPosition == -1 ? 0 : 1);
                                //update the item in filter list to reflect the count change
                                filterAdapter.refreshItem(filters.indexOf(filter));
                                notifyDataSetChanged();
                                updateMappedValues(filter);
                            }
                        }
                    });
                } else {
                    // A disabled row consumes touches without firing its click listener.
                    holder.checkBox.setClickable(false);
                    row.setEnabled(false);
                    row.setAlpha((float) 0.3);
                }

            } catch (Exception e) {
                // Errors while binding are reported, and the row is still returned in whatever
                // state it reached.
                new ErrorReportTask(FilterActivity2.this, e,
                        ErrorConstants.appId, ErrorConstants.appInfo,
                        FilterValueAdapter.class.getSimpleName())
                        .execute();
            }
            return row;
        }

        private class ValueViewHolder {
            CheckBox checkBox;
            TextView labelView, colorView;
            ImageView iconView;
            RelativeLayout colorLayout;
        }

        /**
         * Called only from the constructor, so the search box is shown or hidden once for each
         * filter chosen; for example 11 values show it and 10 hide it.
         */
        private void updateSearchVisibility() {
            /*
             * Display the search box only if the visible category values are more than 10
             */
            if (getCount() > 10) {
                searchContainer.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.VISIBLE);
            } else {
                searchContainer.setVisibility(View.GONE);
                searchView.setVisibility(View.GONE);
            }
        }

        public void filterValues(String searchString) {

            // An empty query restores every value. Otherwise a value is kept when its label
            // contains the query, both lowercased in the default locale. updateSearchVisibility is not
            // called here, so narrowing the results never hides the search box being typed into.
            visibleValues.clear();
            if (searchString.length() == 0) {
                visibleValues.addAll(filter.getValues());
            } else {
                for (FilterValueModel value : filter.getValues()) {
                    if (value.getLabel().toLowerCase(Locale.getDefault())
                            .contains(searchString.toLowerCase(Locale.getDefault())))
                        visibleValues.add(value);
                }
            }
            // Reapplies the required-first order to the matches, so selected values stay at the
            // top while searching.
            moveRequiredFirst();
            notifyDataSetChanged();
        }

        /**
         * Sort the values alphabetically
         *
         * @param values
         */
        private ArrayList<FilterValueModel> sortValues(ArrayList<FilterValueModel> values) {
            // Sorts the given list in place, ignoring case, and returns that same list; for
            // example "apple" sorts before "Banana".
            Collections.sort(values, new Comparator<FilterValueModel>() {
                @Override
                public int compare(FilterValueModel p1, FilterValueModel p2) {
                    return p1.getLabel().compareToIgnoreCase(p2.getLabel());
                }
            });
            return values;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same change check as the toolbar's navigation button, so unsaved
        // edits prompt before leaving.
        confirmExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_layout);
        // All views are looked up before loadFromIntent, since showFilters and the value adapter's
        // constructor, both reached from it or just after it, touch these fields.
        filterList = (ListView) findViewById(R.id.filter_list);
        valueList = (ListView) findViewById(R.id.filter_values);
        resetButton = (TextView) findViewById(R.id.reset);
        resetButton.setOnClickListener(resetListener);
        applyButton = (TextView) findViewById(R.id.apply);
        emptyView = (TextView) findViewById(R.id.empty_message);
        searchView = (SearchView) findViewById(R.id.searchview);
        searchContainer = findViewById(R.id.searchview_container);
        progressLayout = (RelativeLayout) findViewById(R.id.progress);
        filtersLayout = (RelativeLayout) findViewById(R.id.filter_details);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        applyButton.setOnClickListener(applyListener);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading);
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //consume clicks while loading
            }
        });
        // Created before any request can be sent, so replies always have a handler.
        messenger = new Messenger(new IncomingHandler());

        appConfigManager = AppConfigManager.getInstance();
        // Fills filters, category, integrations and originalFilters from the launching intent when
        // the list extra is present.
        loadFromIntent(getIntent());
        try {
            // Starts on the first filter's values, which matches the default selectedPosition of 0
            // used for the highlight.
            if (filters != null && filters.size() > 0) {
                FilterModel selectedFilter = filters.get(0);
                /*
                 * Set up the values adapter for the first filter.
                 */
                valueAdapter = new FilterValueAdapter(selectedFilter);
                valueList.setAdapter(valueAdapter);

            }
        } catch (Exception e) {
            new ErrorReportTask(FilterActivity2.this, e,
                    ErrorConstants.appId, ErrorConstants.appInfo,
                    FilterActivity2.class.getSimpleName())
                    .execute();
        }
        // A tap on a filter moves the highlight and builds a new value adapter for that filter,
        // which starts from its full value list and recomputes search box visibility.
        filterList.setOnItemClickListener(new OnItemClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long arg3) {
                selectedPosition = position;
                FilterActivity2.this.filterAdapter.notifyDataSetChanged();
                valueAdapter = new FilterValueAdapter(
                        filters.get(position));
                valueList.setAdapter(valueAdapter);

            }

        });

        // Value taps are handled by the listeners set on each row in FilterValueAdapter.getView,
        // so this listener does nothing.
        valueList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long arg3) {

            }

        });

        /*
         * Filter search
         */
        searchView.setOnQueryTextListener(new OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submission to the SearchView's default handling;
                // narrowing already happens while typing.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Each keystroke re-filters the value adapter of the currently selected filter.
                FilterActivity2.this.valueAdapter.filterValues(query);
                return false;

            }
        });
        styleSearchView();
    }

    /**
     * Customizing the search view button images & size
     */
    private void styleSearchView() {

        // The close button and magnifier inside the platform SearchView have no public R constant,
        // so their ids are looked up by name; each icon is tinted gray and resized, with
        // dimensions truncated to whole pixels.
        int closeButtonId = this.getResources().getIdentifier("android:id/search_close_btn", null, null);
        // get the close image view on xml SearchView.
        ImageView cancelButtonImg = (ImageView) searchView.findViewById(closeButtonId);
        cancelButtonImg.setColorFilter(ContextCompat.getColor(this, R.color.gray_icon));
        // Layout params are changed directly; since this runs from onCreate, the new sizes apply
        // at the first layout pass.
        cancelButtonImg.getLayoutParams().width = (int) this.getResources().getDimension(R.dimen.delete_icon_size);
        cancelButtonImg.getLayoutParams().height = (int) this.getResources().getDimension(R.dimen.delete_icon_size);

        int magIconId = this.getResources().getIdentifier("android:id/search_mag_icon", null, null);
        // get the magnifier image view on xml SearchView.
        ImageView magButtonImg = (ImageView) searchView.findViewById(magIconId);
        magButtonImg.setColorFilter(ContextCompat.getColor(this, R.color.gray_icon));
        magButtonImg.getLayoutParams().width = (int) this.getResources().getDimension(R.dimen.icon_size_smaller);
        magButtonImg.getLayoutParams().height = (int) this.getResources().getDimension(R.dimen.icon_size_smaller);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.product_filter_menu, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is handled here; selection is left to the base activity.
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Records a screen view each time the activity returns to the foreground.
        trackScreen();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The toolbar's navigation button gets the same change check as the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
    }

    /**
     * Reset the filters to default values
     */
    final void resetFilters() {

        // Clears every filter's count, unmarks and re-enables all its values, and empties its
        // selection list. The activity stays open, so the user still has to apply or leave.
        try {
            if (filters != null) {
                for (int i = 0; i < filters.size(); i++) {
                    FilterModel filter = filters.get(i);
                    /*
                     * Reset all the filter model & its child values
                     */
                    filter.setValues_selected_count(0);
                    if (filter.getValues() != null) {
                        for (int j = 0; j < filter.getValues().size(); j++) {
                            FilterValueModel value = filter.getValues().get(j);
                            value.setRequired(false);
                            value.setIs_enabled(true);
                        }
                        // Selection lists are cleared only for filters whose value list is
                        // non-null.
                        filter.getSelectedValues().clear();
                    }
                }
            }
            // Both lists are redrawn so counts, checkboxes and dimmed rows reflect the reset
            // state.
            filterAdapter.notifyDataSetChanged();
            valueAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            new ErrorReportTask(FilterActivity2.this, e,
                    ErrorConstants.appId, ErrorConstants.appInfo,
                    FilterActivity2.class.getSimpleName())
                    .execute();
        }

    }

    /**
     * Reset button listener
     */
    View.OnClickListener resetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resetFilters();
        }
    };

    /**
     * Apply button listener
     */
    View.OnClickListener applyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Runs the same logic as the apply option in the discard dialog.
            applyFilters();

        }
    };

    /**
     * Filters to apply to products
     */
    final void applyFilters() {
        // Returns the list when any filter has a selection now or had one at load, so clearing
        // earlier selections still reaches the caller; for example 2 selected at load and a reset
        // to 0 gives RESULT_OK with all counts zero.
        if (hasSelections()) {

            // Offline, only a message is shown and the activity stays open with its edits.
            boolean status = ConnectivityChecker.isConnected();
            if (status) {

                Intent intent = new Intent();
                // The whole working list is returned under the list key, including filters with no
                // selections.
                intent.putExtra(getString(R.string.list), filters);
                setResult(RESULT_OK, intent);
                finish();
            } else showMessage(getString(R.string.check_internet));
        } else {
            // With no selections either now or at load, the caller gets RESULT_CANCELED.
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
    }

    /**
     * Checks whether any of the filter values have been selected
     *
     * @return
     */
    private boolean hasSelections() {
        //if any of the current filter or original filter has selections
        if (anySelected(filters) || anySelected(originalFilters))
            return true;
        return false;
    }

    /**
     * Check whether any items selected from list
     *
     * @param list
     * @return
     */
    private boolean anySelected(ArrayList<FilterModel> list) {
        // A null list counts as having no selections.
        if (list != null) {
            for (FilterModel filter : list) {
                if (filter.getValues_selected_count() != 0)
                    return true;
            }
        }
        return false;
    }

    /**
     * Load filter details from intent
     */
    private void loadFromIntent(Intent intent) {
        try {
            // Nothing is loaded when the list extra is missing; filters then stay null and
            // onServiceConnected requests them.
            if (intent != null
                    && intent.hasExtra(getString(R.string.list))) {
                filters = intent
                        .getParcelableArrayListExtra(getString(R.string.list));
                /*
                 * Intent may have category model
                 */
                category = intent
                        .getParcelableExtra(getString(R.string.categorymodel));
                /*
                 * Keep a copy of all the values for filter status check
                 */
                originalFilters = new ArrayList<>();
                // A clone of each filter is taken before any edit, giving hasChanges and
                // hasSelections the starting state to compare against.
                for (FilterModel filter : filters) {
                    originalFilters.add((FilterModel) filter.clone());
                }
                // Integrations are optional and read only when the extra is present.
                if (intent.hasExtra(getString(R.string.integrations))) {
                    integrations = (IntegrationsModel) intent
                            .getSerializableExtra(getString(R.string.integrations));
                }
                // Shows either the filter panes or the empty message for the list just read.
                showFilters();

            }
        } catch (Exception e) {
            new ErrorReportTask(FilterActivity2.this, e,
                    ErrorConstants.appId, ErrorConstants.appInfo,
                    FilterActivity2.class.getSimpleName())
                    .execute();
        }
    }

    /**
     * @param position Position of the filter which has selection change
     */
    private void updateSelectionCount(int position, boolean checked) {
        // Checking adds one to the filter's count; unchecking subtracts one only while it is
        // positive, so a count of 0 stays 0. The filter's row is then rebound to show the new
        // count.
        try {
            FilterModel filter = filters.get(position);
            if (checked)
                filter.setValues_selected_count(filter.getValues_selected_count() + 1);
            else if (filter.getValues_selected_count() > 0)
                filter.setValues_selected_count(filter.getValues_selected_count() - 1);
            filterAdapter.refreshItem(position);
        } catch (Exception e) {
            new ErrorReportTask(FilterActivity2.this, e,
                    ErrorConstants.appId, ErrorConstants.appInfo,
                    FilterActivity2.class.getSimpleName())
                    .execute();
        }

    }

    @Override
    protected void onServiceConnected(ComponentName className, IBinder service) {
        // Fetches filters only when the intent supplied none, sending the app details string plus
        // the optional category and integrations; id 33 matches the case in IncomingHandler, and
        // the loading overlay stays up until the reply is handled.
        if (filters == null || filters.size() == 0) {

            Bundle b = new Bundle();
            b.putString("app_details", appConfigManager.getAppDetails(this)
                    .toString());
            if (category != null)
                b.putParcelable(getString(R.string.categorymodel), category);
            if (integrations != null) {
                b.putSerializable(getString(R.string.integrations), integrations);
            }
            sendRequest(33, b);
            loadingLayout.setVisibility(View.VISIBLE); //show progress

        } else
            loadingLayout.setVisibility(View.GONE);
        // Title and exclusion ids are set on every service connection, whether or not a request
        // was sent.
        setScreenTitle(Html.fromHtml(getString(R.string.filter_heading)));
        loadExcludedIds();

    }

    /**
     * Load dynamic filter exclusion id's from preferences
     */
    private void loadExcludedIds() {

        // Starts a fresh list each call and fills it from a JSON array of strings stored in
        // preferences; an empty or missing entry leaves it empty, and a parse error keeps whatever
        // ids were added before it.
        try {
            excludedIds = new ArrayList<>();
            String exclusionJSON = preferences.getString(getString(R.string.dynamic_filters_exclude), "");
            if (!TextUtils.isEmpty(exclusionJSON)) {
                JSONArray ids = new JSONArray(exclusionJSON);
                if (ids.length() > 0) {
                    for (int i = 0; i < ids.length(); i++) {
                        excludedIds.add(ids.getString(i));
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Show alert on user pressing back button
     */
    final void confirmExit() {
        try {
            // With changes, the user chooses in a dialog; otherwise the activity finishes with
            // RESULT_OK and an empty intent, then applies the exit animation.
            if (hasChanges()) { //selections changed
                showDiscardDialog();
            } else {

                setResult(RESULT_OK, new Intent());
                finish();
                overridePendingTransition(R.anim.from_middle, R.anim.out_to_right);
            }
        } catch (Exception e) {

            new ErrorReportTask(FilterActivity2.this, e,
                    ErrorConstants.appId, ErrorConstants.appInfo,
                    FilterActivity2.class.getSimpleName())
                    .execute();
        }
    }

    /**
     * Check if any changes made to the filters
     *
     * @return
     */
    private boolean hasChanges() {

        // With originals present, filters are matched to them by index, so both lists are read as
        // the same filters in the same order; any exception during the comparison makes the method
        // return false.
        try {
            if (originalFilters != null && originalFilters.size() > 0) {
                if (filters == null || filters.size() == 0)
                    return false;
                for (int i = 0; i < filters.size(); i++) {
                    FilterModel filter = filters.get(i);
                    FilterModel previous = originalFilters.get(i);
                    // A different selection count means a change; for example 1 selected at load
                    // and 2 now.
                    if (filter.getValues_selected_count() != previous.getValues_selected_count())
                        return true;
                    ArrayList<FilterValueModel> selected = filter.getSelectedValues();
                    ArrayList<FilterValueModel> prevSelected = previous.getSelectedValues();
                    /*
                     * Check whether selected values are different
                     */
                    for (int j = 0; j < selected.size(); j++) {
                        FilterValueModel value = selected.get(j);
                        boolean found = false;
                        for (int k = 0; k < prevSelected.size(); k++) {
                            FilterValueModel oldValue = prevSelected.get(k);
                            if (value.getValue().equals(oldValue.getValue())) {
                                found = true;
                                break;
                            }
                        }
                        if (!found)
                            return true;
                    }
                }
            } else if (filters != null && filters.size() > 0) {
                for (int i = 0; i < filters.size(); i++) {
                    FilterModel filter = filters.get(i);
                    if (filter.getValues_selected_count() > 0)
                        return true;
                }
            }

        } catch (Exception ignored) {

        }
        return false;

    }

    @Override
    public void sendRequest(int requestId, Bundle b) {
        // Every service request carries this activity's messenger, so replies come back to
        // IncomingHandler.
        sendServiceRequest(requestId, b, messenger);
    }

    /**
     * Updates mapping for the visible filters
     *
     * @param currentFilter
     */
    private void updateMappedValues(FilterModel currentFilter) {
        /*
         * Excluded dynamic filters are not updated
         */
        if (!excludedIds.contains(currentFilter.getId())) {
            // Stays null when no other filter contributes a set, which sends the method to the
            // else branch that re-enables every value.
            ArrayList<String> intersectedFilters = null;
            if (filters != null) {
                for (int k = 0; k < filters.size(); k++) {
                    FilterModel otherFilter = filters.get(k);
                    //skip the current filter, excluded filters and filters without selections
                    if ((otherFilter.getId().equals(currentFilter.getId())) || excludedIds.contains(otherFilter.getId())
                            || otherFilter.getValues_selected_count() <= 0)
                        continue;
                    // Duplicates across selected values collapse here; only membership is used
                    // later, so the set's order does not matter.
                    HashSet<String> filterMapping = new HashSet<>(); //use set, to avoid duplication
                    for (int m = 0; m < otherFilter.getSelectedValues().size(); m++) {
                        FilterValueModel otherFilterValue = otherFilter.getSelectedValues().get(m);
                        HashMap<String, ArrayList<String>> otherMapping = otherFilterValue.getMapping();
                        if (otherMapping != null && otherMapping.containsKey(currentFilter.getId())) {
                            filterMapping.addAll(otherMapping.get(currentFilter.getId()));
                        }
                    }
                    // The intersection is taken only while the running list is non-empty; an empty
                    // running list is replaced by the next filter's set, so {} followed by {S}
                    // gives [S].
                    if (intersectedFilters != null && intersectedFilters.size() > 0) {
                        ArrayList<String> newIntersectedFilters = new ArrayList<>(); //intersected values for the current filter
                        for (String id : intersectedFilters) {
                            if (filterMapping.contains(id)) {
                                newIntersectedFilters.add(id);
                            }
                        }
                        intersectedFilters.clear();
                        intersectedFilters.addAll(newIntersectedFilters);
                    } else {
                        intersectedFilters = new ArrayList<>();
                        intersectedFilters.addAll(filterMapping);
                    }
                }
            }
            // Reached when at least one other filter with selections was seen, even if the
            // intersection ended empty, in which case every value is disabled.
            if (intersectedFilters != null) {

                ArrayList<FilterValueModel> currentFilterValues = currentFilter.getValues();
                ArrayList<FilterValueModel> currentFilterSelections = currentFilter.getSelectedValues();
                // The selection list is rebuilt from scratch, so only values that are both still
                // enabled and still required remain in it.
                if (currentFilterSelections != null)
                    currentFilterSelections.clear(); //make sure there are no existing selections of current filter persists
                for (int l = 0; l < currentFilterValues.size(); l++) {
                    FilterValueModel currentFilterValue = currentFilterValues.get(l);
                    boolean found = false;
                    for (int i = 0; i < intersectedFilters.size(); i++) {
                        if (intersectedFilters.get(i).equals(currentFilterValue.getValue())) { //intersected value has a match
                            found = true;
                            break;
                        }
                    }
                    // Values outside the allowed list are disabled and also unmarked, so they
                    // cannot stay selected while dimmed.
                    currentFilterValue.setIs_enabled(found);
                    if (!found) {
                        currentFilterValue.setRequired(false);
                    } else {
                        if (currentFilterValue.isRequired())
                            currentFilterSelections.add(currentFilterValue);
                    }
                }
                // The count follows the rebuilt selection list, replacing any count set earlier by
                // the click handler.
                currentFilter.setValues_selected_count(currentFilterSelections.size());
            } else {
                // No other filter constrains this one, so any value disabled by an earlier call
                // becomes selectable again. Its selections are the values marked required, which
                // the other filters read when this one constrains them.
                ArrayList<FilterValueModel> currentFilterValues = currentFilter.getValues();
                currentFilter.getSelectedValues().clear();
                for (int m = 0; m < currentFilterValues.size(); m++) {
                    FilterValueModel currentFilterValue = currentFilterValues.get(m);
                    currentFilterValue.setIs_enabled(true);
                    if (currentFilterValue.isRequired())
                        currentFilter.getSelectedValues().add(currentFilterValue);
                }

            }
        }
    }

    /**
     * Sends a screen-view event with the filter feature name and screens action; failures are
     * reported with the app id from the session config.
     */
    private void trackScreen() {

        try {
            JSONObject obj = new JSONObject();
            String tag = getString(R.string.tag_analytics_filter);
            obj.put(getString(R.string.tag_analytics_feature_name),
                    tag);
            obj.put(getString(R.string.tag_analytics_action),
                    getString(R.string.tag_analytics_screens));
            AnalyticsTracker.track(null, obj);
        } catch (Exception e) {
            new ErrorReportTask(FilterActivity2.this, e,
                    AppSession.config.getApp_id(), "", FilterActivity2.class.getSimpleName())
                    .execute();
        }

    }

    /**
     * Confirmation on discarding changes
     */
    private void showDiscardDialog() {
        // The dialog can be dismissed with back, which leaves the activity open with its edits.
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getString(R.string.filter_discard_title));
            alertDialogBuilder
                    .setMessage(getString(R.string.filter_discard_message))
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.apply_changes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            applyFilters();
                            // The dialog is dismissed even when applyFilters stays open because
                            // the device is offline.
                            dialog.cancel();
                        }
                    }).setNegativeButton(getResources().getString(R.string.discard_changes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Discarding finishes with RESULT_OK and an empty intent, the same result as
                    // leaving with no changes, so the caller gets no filter list.
                    setResult(RESULT_OK, new Intent());
                    finish();
                    dialog.cancel();
                    overridePendingTransition(R.anim.from_middle, R.anim.out_to_right);
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (Exception ignored) {
        }
    }
}
