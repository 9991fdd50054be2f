/*
 * Lets the user pick values for a list of filters and hands the result back to the screen that
 * opened it. Filters come either as an intent extra, read in onCreate through readIntent, or from
 * the bound service. When none came in, onServiceConnected sends request 33 through the messenger,
 * and FilterResponseHandler routes the reply to handleFilterResponse. The shared filters list
 * feeds the row adapter, whose rows draw value chips through renderValues, and tapping a chip
 * edits that list through addSelectedValue or removeSelectedValue. Apply, reset, back and toolbar
 * navigation end or reset the flow, with applyFilters choosing the result code from the selection
 * counts.
 */
package brirelix.android.app.activities;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import brirelix.android.app.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.common.ErrorConstants;
import privaza.android.baselib.common.ErrorReportTask;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;
import privaza.android.baselib.model.IntegrationsModel;
import brirelix.android.app.utils.AnalyticsLogger;
import brirelix.android.app.helpers.AppConfigManager;

public class FilterActivity3 extends BaseActivity {


    /**
     * Adapter with one row per entry of the activity's filters list. It reads that list directly,
     * so the list must be non-null while the adapter is attached, and changes to it show only
     * after notifyDataSetChanged.
     */
    class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {


        public FilterAdapter() {
        }

        /**
         * Inflates filter_item_row without a parent, so layout_* attributes on the row's root view
         * are not applied. It wraps the row in a holder that looks up the title, the inner
         * RecyclerView and the chip FlowLayout once.
         */
        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            // create a new view
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.filter_item_row, null);
            FilterViewHolder vh = new FilterViewHolder(
                    view);
            return vh;
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position) {
            FilterModel filter = filters.get(position);
            holder.title.setText(filter.getName());

            // Rows with at least one value get their inner RecyclerView widened to the screen
            // width and their chips rebuilt by renderValues. Any exception from that is swallowed,
            // which can leave the row partly drawn.
            if (filter.getValues() != null && filter.getValues().size() > 0) {
                holder.valuesList.getLayoutParams().width =
                        displayUtils.getScreenWidth();
                try {
                    renderValues(
                            holder.valuesLayout, filter.getValues(), filter);

                } catch (Exception e) {

                }
            } else {
                // Rows with a null or empty values list only lose their old chips. This is needed
                // because holders are recycled from other rows and would otherwise keep those
                // rows' chips.
                holder.valuesLayout.removeAllViews();
            }
        }

        /**
         * Every row uses the same layout, so a single view type serves all positions.
         */
        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public class FilterViewHolder extends RecyclerView.ViewHolder {
            FlowLayout valuesLayout;
            RecyclerView valuesList;
            TextView title;

            public FilterViewHolder(View v) {
                super(v);

                title = (TextView) v
                        .findViewById(R.id.title);
                valuesList = (RecyclerView) v
                        .findViewById(R.id.recycler_view);
                valuesLayout = (FlowLayout) v
                        .findViewById(R.id.flow_layout);

            }
        }

        @Override
        public int getItemCount() {
            return filters.size();
        }
    }


    /**
     * Wraps FilterResponseHandler and is passed with each request in sendRequest, so service
     * replies arrive on that handler.
     */
    private Messenger messenger;
    private RecyclerView recyclerView;
    /**
     * Created once, on the first showFilterList call; later calls only refresh it.
     */
    private FilterActivity3.FilterAdapter adapter;
    private RelativeLayout progressLayout;

    private IntegrationsModel integrations;
    private CategoryModel category;
    private LinearLayout contentLayout;
    private RelativeLayout loadingLayout;
    private AppConfigManager appConfigManager;
    private TextView applyButton;
    private TextView resetButton;
    /**
     * Copies of the incoming filters, made in readIntent before the user can change anything.
     * hasSelection checks them as well as the live list.
     */
    private ArrayList<FilterModel> clonedFilters;
    /**
     * Filled by loadExcludedFilters from a stored preference string; it stays null until that
     * method runs in onServiceConnected.
     */
    private ArrayList<String> excludedFilters;
    /**
     * The live filter list that the adapter shows and chip taps edit. It comes from the intent or,
     * failing that, from the service reply, and applyFilters returns it whole.
     */
    private ArrayList<FilterModel> filters;
    private TextView emptyText;
    private RelativeLayout filtersWrapper;
    private LinearLayout filterListContainer;
    private LayoutInflater inflater;
    /**
     * Threshold used by handleFilterResponse; at 0, any non-empty reply shows the list.
     */
    private int minSize = 0;


    /**
     * Shows the empty text when there are no filters. Otherwise it shows the wrapper and content
     * layouts and calls showFilterList, which hides contentLayout again. With filters present,
     * contentLayout therefore ends up gone and filterListContainer visible.
     */
    private void updateEmptyState() {
        if (filters == null || filters.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            filtersWrapper.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            filtersWrapper.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            showFilterList();
        }
    }


    View.OnClickListener applyClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            applyFilters();
        }
    };

    View.OnClickListener resetClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            resetFilters();

        }
    };


    /**
     * This method processes the user's filter choice, packs the selected filters
     * and notifies the caller activity result of the same.
     */
    final void applyFilters() {
        // OK with the live list only when some filter has a non-zero selected count, in either the
        // live list or the copies taken at open. For example, a list that arrived with one
        // selection and was then fully reset still returns OK. With no selection anywhere, the
        // screen closes with CANCELED and an empty intent. When offline, it shows a message and
        // stays open.
        if (hasSelection()) {
            if (ConnectivityChecker.isConnected()) {
                Intent intent = new Intent();
                // The whole filters list is sent, selected or not, under the same key the intent
                // used to bring it in.
                intent.putExtra(getString(R.string.list), filters);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                showMessage(getString(R.string.check_internet));
            }
        } else {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
    }

    /**
     * This method resets user's selected filters.
     */
    final void resetFilters() {
        try {
            if (filters != null) {
                for (int i = 0; i < filters.size(); i++) {
                    FilterModel filterModel = filters.get(i);
                    // Each filter's count goes to 0, and every value is marked not required and
                    // enabled. selectedValues is cleared only when the values list is non-null,
                    // and clonedFilters is left as it was.
                    filterModel.setValues_selected_count(0);
                    if (filterModel.getValues() != null) {
                        for (int j = 0; j < filterModel.getValues().size(); j++) {
                            FilterValueModel fvm = filterModel.getValues().get(j);
                            fvm.setRequired(false);
                            fvm.setIs_enabled(true);
                        }
                        filterModel.getSelectedValues().clear();
                    }
                }
            }

            // Rebinding redraws every chip from the now empty selections, so all of them show as
            // unselected.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            // Any exception is sent through ErrorReportTask instead of propagating.
            new ErrorReportTask(FilterActivity3.this, ex,
                    ErrorConstants.appId,
                    ErrorConstants.appInfo,
                    FilterActivity3.class.getSimpleName()).execute();
        }
    }

    /**
     * This method loads JSON array of filters to be excluded.
     */
    private void loadExcludedFilters() {
        try {
            // The list is created before parsing, so a malformed preference leaves it empty, or
            // holding the strings read before the error, which is swallowed. For example, a stored
            // value of ["size","color"] yields the two strings size and color.
            excludedFilters = new ArrayList<String>();
            String str = this.preferences.getString(getString(R.string.dynamic_filters_exclude), "");
            if (!TextUtils.isEmpty(str)) {
                JSONArray jsonArray = new JSONArray(str);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        excludedFilters.add(jsonArray.getString(i));
                    }
                }
            }
        } catch (Exception e) {
            return;
        }
    }


    /**
     * Closes the screen with an OK result that carries no filter data.
     */
    final void closeWithResult() {
        try {
            // The OK result carries no list extra, so back and toolbar navigation both end here
            // without passing selections back.
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(2130772025,
                    2130772028);
        } catch (Exception ex) {
            new ErrorReportTask(this, ex,
                    ErrorConstants.appId,
                    ErrorConstants.appInfo,
                    FilterActivity3.class.getSimpleName()).execute();
        }
    }

    /**
     * checks whether at-least one filter is selected
     **/
    private boolean hasSelection() {
        // Checks the live list first and the copies made at open only if that finds nothing. A
        // null list counts as no selection.
        boolean selected = hasAnySelected(filters);
        if (selected) {
            return true;
        }

        selected = hasAnySelected(clonedFilters);
        return selected;
    }

    /**
     * track activity screen openings in analytics.
     */
    private void trackScreenView() {
        try {
            // Builds a screen-view event whose keys are string resources and hands it to
            // displayUtils. Any failure is reported, not thrown, and since this runs on every
            // onResume, returning to the screen logs the event again.
            JSONObject jObj = new JSONObject();
            String screenName = getString(R.string.tag_analytics_filter);
            jObj.put(getString(R.string.tag_analytics_feature_name), screenName);
            jObj.put(getString(R.string.tag_analytics_action),
                    getString(R.string.tag_analytics_screens));
            displayUtils.trackScreenEvent(null, jObj);

        } catch (Exception ex) {
            new ErrorReportTask(this, ex, AppSession.config.getApp_id(),
                    "",
                    FilterActivity3.class.getSimpleName()).execute();
        }
    }


    public void showFilterList() {
        contentLayout.setVisibility(View.GONE);
        filterListContainer.setVisibility(View.VISIBLE);

        // A new vertical layout manager is set on every call. The adapter is created only once and
        // afterwards just notified, so repeated calls from onCreate, readIntent and
        // handleFilterResponse reuse it.
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(FilterActivity3.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that adapter changes do not change the list view's own size, so it
        // need not relayout itself on each change.
        recyclerView.setHasFixedSize(true);
        if (adapter == null) {
            adapter = new FilterActivity3.FilterAdapter();
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onBackPressed() {
        // Back returns OK with an empty intent instead of the default cancel.
        closeWithResult();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        applyButton = (TextView) findViewById(R.id.filter_apply);
        applyButton.setOnClickListener(applyClickListener);
        resetButton = (TextView) findViewById(R.id.filter_reset);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        progressLayout = (RelativeLayout) findViewById(R.id.filter_progress);
        filtersWrapper = (RelativeLayout) findViewById(R.id.filters_wrapper);
        contentLayout = (LinearLayout) findViewById(R.id.filter_content);
        filterListContainer = (LinearLayout) findViewById(R.id.filter_list_container);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        resetButton.setOnClickListener(resetClickListener);
        inflater = getLayoutInflater();
        loadingLayout = (RelativeLayout) findViewById(R.id.filter_loading);
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Consumes clicks so they do not reach the views below.
            }
        });
        messenger = new Messenger(new FilterActivity3.FilterResponseHandler());
        appConfigManager = AppConfigManager.getInstance();
        // readIntent fills filters, category and integrations, which onServiceConnected uses to
        // decide whether, and with what data, to ask the service for filters.
        readIntent(getIntent());

        // When the intent held filters, readIntent has already reached showFilterList through
        // updateEmptyState, so this call only refreshes the adapter. Exceptions here are
        // swallowed.
        try {
            if (filters != null) {
                if (filters.size() > 0) {
                    this.showFilterList();
                }
            }
        } catch (Exception ex) {

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.product_filter_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreenView();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The listener is set again on each start, and the navigation icon then closes with the
        // same empty OK result as back.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWithResult();
            }
        });

    }

    /**
     * This method handles filter load response.
     */
    private void handleFilterResponse(Message message) {
        try {
            AnalyticsLogger.log("FltPg-_handleFilterResponse");
            Bundle data = message.getData();
            // Only a successful reply tagged with the list key replaces filters, and the list is
            // shown when it is longer than minSize. updateEmptyState runs for every reply, so a
            // failed request with no earlier filters shows the empty text.
            if (data.getBoolean("REQUEST_STATUS")) {
                if (data.getString("TAG").equalsIgnoreCase(getString(R.string.list))) {
                    // A reply bundle without the list key sets filters to null, which
                    // updateEmptyState then treats as empty.
                    filters = data.getParcelableArrayList(getString(R.string.list));
                    if (filters != null) {

                        if (filters.size() > 0) {
                            if (filters.size() > minSize) {
                                showFilterList();
                            }
                        }

                    }
                }
            }
            updateEmptyState();

            loadingLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
        } catch (Exception ex) {
            new ErrorReportTask(this, ex,
                    ErrorConstants.appId,
                    ErrorConstants.appInfo,
                    FilterActivity3.class.getSimpleName()).execute();
        }
    }


    /**
     * This method determines whether a value is selected by user.
     */
    private boolean isValueSelected(FilterModel parent, FilterValueModel child) {
        // Compares getValue against the filter's selectedValues, ignoring case, and stops at the
        // first match. For example, a selected value "Red" marks a chip whose value is "red" as
        // selected.
        boolean bSelected = false;
        ArrayList<FilterValueModel> selectedValues = parent.getSelectedValues();
        for (int i = 0; i < selectedValues.size(); i++) {
            if (selectedValues.get(i).getValue().equalsIgnoreCase(child.getValue())) {
                bSelected = true;
                break;
            }
        }

        return bSelected;
    }


    /**
     * Returns true at the first filter whose values_selected_count is not zero; a null or empty
     * list gives false. Only zero is tested, so a negative count also counts as a selection.
     */
    private boolean hasAnySelected(ArrayList<FilterModel> list) {

        if (list != null) {
            Iterator<FilterModel> iterator = list.iterator();
            while (iterator.hasNext()) {
                FilterModel filterModel = iterator.next();
                if (filterModel.getValues_selected_count() != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This method reads the received filter list from the intent and keeps a copy of it.
     */
    private void readIntent(Intent intent) {
        try {
            if (intent != null) {
                // Without the list key, nothing is read: category, integrations and the copies
                // stay unset.
                if (intent.hasExtra(getString(R.string.list))) {
                    filters = intent
                            .getParcelableArrayListExtra(getString(R.string.list));
                    category = intent
                            .getParcelableExtra(getString(R.string.categorymodel));

                    // Copies are taken right after reading, before any user change. If the list
                    // extra is null, the loop throws and the error is reported, with filters
                    // already set to null.
                    clonedFilters = new ArrayList<FilterModel>();
                    for (FilterModel f : filters) {
                        FilterModel cloned = (FilterModel) f.clone();
                        clonedFilters.add(cloned);
                    }
                    if (intent.hasExtra(getString(R.string.integrations))) {
                        integrations = (IntegrationsModel) intent
                                .getSerializableExtra(getString(R.string.integrations));
                    }

                    updateEmptyState();
                }
            }
        } catch (Exception ex) {
            new ErrorReportTask(this, ex,
                    ErrorConstants.appId,
                    ErrorConstants.appInfo,
                    FilterActivity3.class.getSimpleName()).execute();
        }
    }

    @Override
    protected void onServiceConnected(ComponentName name, IBinder service) {
        // Asks the service for filters only when none arrived with the intent. The request carries
        // the app details, plus the category and integrations when present. The click-swallowing
        // loading layout stays visible until handleFilterResponse hides it.
        if ((filters == null) || (filters.size() == 0)) {
            Bundle bundle = new Bundle();
            bundle.putString("app_details", appConfigManager.getAppDetails(this).toString());
            if (category != null) {
                bundle.putParcelable(getString(R.string.categorymodel), category);
            }
            if (integrations != null) {
                bundle.putSerializable(getString(R.string.integrations), integrations);
            }

            // Code 33 is the same value FilterResponseHandler checks to route the reply.
            this.sendRequest(33, bundle);
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.GONE);
        }

        setScreenTitle(Html.fromHtml(getString(R.string.filter_heading)));
        // Excluded names are loaded on each service connection, whether or not a request was sent.
        loadExcludedFilters();
    }


    /**
     * For each filter whose id matches parent's, ignoring case, removes the first selected value
     * whose getValue matches child's, then sets the count to the remaining size. Removing a
     * filter's only selection leaves its count at 0. Unlike addSelectedValue, the outer loop does
     * not stop at the first id match.
     */
    public void removeSelectedValue(FilterModel parent, FilterValueModel child) {
        for (int i = 0; i < filters.size(); i++) {
            FilterModel filterModel = filters.get(i);
            if (filterModel.getId().equalsIgnoreCase(parent.getId())) {
                ArrayList<FilterValueModel> selectedValues = filterModel.getSelectedValues();
                for (int j = 0; j < selectedValues.size(); j++) {
                    FilterValueModel filterValueModel = selectedValues.get(j);
                    if (filterValueModel.getValue().equalsIgnoreCase(child.getValue())) {
                        selectedValues.remove(j);
                        break;
                    }
                }
                if (selectedValues.size() == 0) {
                    filterModel.setValues_selected_count(0);
                } else {
                    filterModel.setValues_selected_count(selectedValues.size());
                }
            }
        }
    }

    @Override
    public void sendRequest(int what, Bundle data) {
        sendServiceRequest(what, data, messenger);
    }

    /**
     * Built in onCreate, so it uses that thread's looper, the main one. Replies with code 33 go to
     * handleFilterResponse, and others to the default Handler.
     */
    @SuppressLint("HandlerLeak")
    private class FilterResponseHandler extends Handler {
        private FilterResponseHandler() {
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what != 33) {
                super.handleMessage(message);
            } else {
                handleFilterResponse(message);
            }
        }
    }


    /**
     * Rebuilds all chips of one row, removing the old ones first because the FlowLayout belongs to
     * a recycled holder. Each chip's starting look comes from isValueSelected, and its tag,
     * "selected" or "unselected", holds the state its click listener toggles. An exception stops
     * the loop and keeps the chips added so far.
     */
    private void renderValues(
            FlowLayout valuesLayout, ArrayList<FilterValueModel> values, FilterModel filterModel) {
        try {

            valuesLayout.setVisibility(View.VISIBLE);
            valuesLayout.removeAllViews();

            if (values.size() > 0) {
                for (int i = 0; i < values.size(); i++) {
                    final FilterValueModel filterValue = values.get(i);
                    // Inflated without a parent, so WRAP_CONTENT FlowLayout params are set
                    // explicitly on each chip.
                    View itemView = inflater.inflate(R.layout.filter_value_chip, null);
                    itemView.setLayoutParams(
                            new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                    final TextView valueTxt = (TextView) itemView
                            .findViewById(R.id.title);
                    valueTxt.setText(filterValue.getLabel());
                    if (isValueSelected(filterModel, filterValue)) {
                        valueTxt.setBackgroundResource(R.drawable.filter_chip_selected_bg);
                        valueTxt.setTextColor(getResources()
                                .getColor(R.color.filter_item_selected_txt_color));
                        valueTxt.setTag("selected");
                    } else {
                        valueTxt.setBackgroundResource(R.drawable.filter_chip_unselected_bg);
                        valueTxt.setTextColor(getResources()
                                .getColor(R.color.filter_item_unselected_txt_color));
                        valueTxt.setTag("unselected");
                    }
                    itemView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // State is read from the tag, not the model, so a chip follows its own
                            // taps until the row is rebound. A tap changes only this chip and the
                            // filters list.
                            if (valueTxt.getTag().equals("unselected")) {
                                valueTxt.setBackgroundResource(
                                        R.drawable.filter_chip_selected_bg);
                                valueTxt.setTextColor(getResources()
                                        .getColor(R.color.filter_item_selected_txt_color));
                                valueTxt.setTag("selected");
                                addSelectedValue(filterModel, filterValue);
                            } else {
                                valueTxt.setBackgroundResource(
                                        R.drawable.filter_chip_unselected_bg);
                                valueTxt.setTextColor(getResources()
                                        .getColor(R.color.filter_item_unselected_txt_color));
                                valueTxt.setTag("unselected");
                                removeSelectedValue(filterModel, filterValue);
                            }
                        }
                    });

                    valuesLayout.addView(itemView);

                }
            }
        } catch (Exception ex) {

        }
    }


    /**
     * Inserts child at the front of the selections of the first filter whose id matches parent's,
     * ignoring case, and sets the count to the new size. For example, one existing selection plus
     * this tap gives a count of 2. There is no duplicate check, but the chip tag keeps one chip
     * from adding the same value twice in a row.
     */
    public void addSelectedValue(FilterModel parent, FilterValueModel child) {
        for (int i = 0; i < filters.size(); i++) {
            FilterModel filterModel = filters.get(i);
            if (filterModel.getId().equalsIgnoreCase(parent.getId())) {
                ArrayList<FilterValueModel> selectedValues = filterModel.getSelectedValues();
                selectedValues.add(0, child);
                filterModel.setValues_selected_count(selectedValues.size());
                break;
            }
        }
    }


}
