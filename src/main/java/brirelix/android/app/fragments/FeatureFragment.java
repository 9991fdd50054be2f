/*
 * Base screen of the feature fragments. onCreateView inflates a list with an empty view and fills
 * it through refresh, which calls the overridable lines(). Subclasses change only lines(). Both
 * refresh and onDataReceived go through showLines, which replaces the adapter each time. The
 * default lines come from the elements_json.configuration.arrangement array of a feature's JSON.
 */
package brirelix.android.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import brirelix.android.app.R;
import brirelix.android.app.activities.AnalyticsTracker;

/**
 * A feature screen in its plainest form: a list of lines, by default the items the feature
 * arranges (its categories, banners or sections, by title), the feature being the app's feature
 * named by the argument app_feature_id, else the feature_details it was opened with. The other
 * feature screens of the container list their own lines the same way.
 */
public class FeatureFragment extends Fragment {
    /**
     * Null until onCreateView runs, which is why refresh and onDataReceived check it before
     * showing anything.
     */
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feature, container, false);
        listView = view.findViewById(R.id.feature_list);
        listView.setEmptyView(view.findViewById(R.id.feature_empty));
        // Runs only after listView is set, so the first pass actually fills the list.
        refresh();
        return view;
    }

    /** Reads the lines again and shows them (once the view exists). */
    public void refresh() {
        if (listView != null) {
            showLines(lines());
        }
    }

    /** Shows the data it is given, one "key: value" line per entry. */
    public void onDataReceived(Bundle data) {
        ArrayList<String> lines = new ArrayList<>();
        for (String key : data.keySet()) {
            // Each value shows through its toString; for example, key "count" holding 3 gives
            // "count: 3". Lines follow the order of the bundle's key set.
            lines.add(key + ": " + data.get(key));
        }
        // Data arriving before the view exists is dropped, not kept for later.
        if (listView != null) {
            showLines(lines);
        }
    }

    private void showLines(List<String> lines) {
        // A new adapter on every call replaces the whole list rather than updating rows.
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, lines));
    }

    protected List<String> lines() {
        ArrayList<String> lines = new ArrayList<>();
        Bundle args = getArguments();
        // Any failure, from absent arguments to a missing JSON key, ends the loop but keeps the
        // lines already added.
        try {
            // app_feature_id takes priority over feature_details when both are present.
            JSONObject feature = args.containsKey("app_feature_id")
                    ? AnalyticsTracker.getFeatureById(args.getString("app_feature_id"))
                    : new JSONObject(args.getString("feature_details"));
            JSONArray arrangement = feature.getJSONObject("elements_json").getJSONObject("configuration").getJSONArray("arrangement");
            for (int i = 0; i < arrangement.length(); i++) {
                JSONObject item = arrangement.getJSONObject(i);
                // Items without "show" count as shown. A missing title falls back to the item's
                // type, then to "", so {"type":"banner"} lists as "banner".
                if (item.optBoolean("show", true)) {
                    lines.add(item.optString("title", item.optString("type")));
                }
            }
        } catch (Exception e) {
            // a feature that arranges nothing lists nothing
        }
        return lines;
    }
}
