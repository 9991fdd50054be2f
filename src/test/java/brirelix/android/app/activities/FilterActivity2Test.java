/*
 * Opens the filter screen with the same extras the product list puts in its intent, a filter list
 * and a category, and drives its two lists: the filter names and the chosen filter's values.
 * Helpers rebuild a row from the adapter to read its current state and to click it, so each test
 * follows the model rather than the views already drawn. The tests cover loading, multi and single
 * selection, values greyed out by other choices, searching a long value list, apply, reset, and
 * back with or without changes.
 */
package brirelix.android.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import brirelix.android.app.R;
import brirelix.android.app.testing.TestBackend;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** FilterActivity2, opened with the intent the product list builds, against the stand-in backend's filters. */
@RunWith(RobolectricTestRunner.class)
public class FilterActivity2Test {
    private TestBackend t;
    private FilterActivity2 screen;

    @Before
    public void setUp() throws Exception {
        t = TestBackend.start();
    }

    @After
    public void tearDown() {
        t.stop();
    }

    /** The category's filters as the product list holds them after action 33 (category "101": jackets). */
    static ArrayList<FilterModel> filtersOf(TestBackend t, String category) throws Exception {
        // Fetches the filters straight from the backend with a synchronous OkHttp call, so the
        // test holds the same FilterModel list the screen receives for that category.
        Request request = new Request.Builder().url(t.backend.url() + "filters?category_id=" + category).build();
        // The response is a JSON object whose filters array holds one object per filter; each
        // becomes a FilterModel, in order.
        JSONArray list = new JSONObject(new OkHttpClient().newCall(request).execute().body().string()).getJSONArray("filters");
        ArrayList<FilterModel> filters = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            filters.add(new FilterModel(list.getJSONObject(i)));
        }
        return filters;
    }

    /** The intent of the product list's filter button: the list (empty before any was loaded), and the category. */
    static Intent productListIntent(TestBackend t, Class<?> screen, ArrayList<FilterModel> list, String categoryId) {
        CategoryModel category = new CategoryModel();
        category.setCategory_id(categoryId);
        Intent intent = new Intent(t.app, screen);
        // The extra keys are string resources, so the test and the screen look them up from the
        // same strings.
        intent.putExtra(t.app.getString(R.string.list), list);
        intent.putExtra(t.app.getString(R.string.categorymodel), category);
        return intent;
    }

    private void open(ArrayList<FilterModel> list, String category) throws Exception {
        screen = Robolectric.buildActivity(FilterActivity2.class, productListIntent(t, FilterActivity2.class, list, category)).setup().get();
        // The loading view turning GONE marks the end of the screen's own fetch.
        TestBackend.await(() -> screen.findViewById(R.id.loading).getVisibility() == View.GONE);
    }

    private ListView list(int id) {
        return screen.findViewById(id);
    }

    /** Row i of a list as the adapter draws it now. */
    private View row(int listId, int i) {
        ListView list = list(listId);
        // getView with a null convertView builds a new row from the adapter's current data, so it
        // reflects the latest selections even before the list redraws.
        return list.getAdapter().getView(i, null, list);
    }

    private String text(View row, int id) {
        TextView view = row.findViewById(id);
        // A hidden text view reads as "", so a hidden count badge compares equal to an empty one.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private void chooseFilter(int position) {
        // performItemClick with a null view still runs the list's item-click listener for that
        // position, which switches the value list to that filter.
        list(R.id.filter_list).performItemClick(null, position, 0);
    }

    private void clickValue(int i) {
        // Clicks the freshly built row, so it fires whatever click listener that row was given.
        row(R.id.filter_values, i).performClick();
    }

    private Intent result() {
        return shadowOf(screen).getResultIntent();
    }

    @Test
    public void fetchesTheCategorysFiltersAndShowsTheFirstFiltersValues() throws Exception {
        open(new ArrayList<>(), "101");

        // The category id from the intent is sent as the category_id query of the filters request.
        assertEquals("101", t.backend.requests("/filters").get(0).query.get("category_id"));
        assertEquals("Filter", screen.getSupportActionBar().getTitle().toString());
        assertEquals(3, list(R.id.filter_list).getAdapter().getCount());
        assertEquals("Colour", text(row(R.id.filter_list, 0), R.id.filter_name));
        assertEquals("Brand", text(row(R.id.filter_list, 2), R.id.filter_name));
        assertEquals("", text(row(R.id.filter_list, 0), R.id.count_text));
        // The value list starts on the first filter, Colour, with its five values.
        assertEquals(5, list(R.id.filter_values).getAdapter().getCount());
        View red = row(R.id.filter_values, 0);
        assertEquals("Red", text(red, R.id.filter_label));
        assertEquals(View.VISIBLE, red.findViewById(R.id.color_box_layout).getVisibility());
        // Colour, with five values, gets no search box, while Size, with eleven, shows one in the
        // search test below.
        assertEquals(View.GONE, screen.findViewById(R.id.searchview_container).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.empty_message).getVisibility());
    }

    @Test
    public void noFiltersOrAFailedFetchShowTheEmptyMessage() throws Exception {
        // Category 999 returns no filters, so the empty message shows and the bottom buttons are
        // hidden.
        open(new ArrayList<>(), "999");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_message).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.bottom_layout).getVisibility());

        // Pointing the filters route at a missing file makes the fetch fail, which ends in the
        // same empty message.
        t.backend.use("filters", "no-such-file.json");
        open(new ArrayList<>(), "101");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_message).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.filter_details).getVisibility());
    }

    @Test
    public void multiSelectValuesToggleAndCount() throws Exception {
        open(new ArrayList<>(), "101");
        // Toggle trace: Red and Blue on give a count of 2, then Red off leaves 1, with only the
        // second checkbox checked.
        clickValue(0);
        clickValue(1);
        assertEquals("2", text(row(R.id.filter_list, 0), R.id.count_text));
        clickValue(0);
        assertEquals("1", text(row(R.id.filter_list, 0), R.id.count_text));
        assertFalse(((CheckBox) row(R.id.filter_values, 0).findViewById(R.id.status_checkbox)).isChecked());
        assertTrue(((CheckBox) row(R.id.filter_values, 1).findViewById(R.id.status_checkbox)).isChecked());
    }

    @Test
    public void aSingleSelectFilterKeepsOneValueAndCountsIt() throws Exception {
        open(new ArrayList<>(), "101");
        // The third filter, Brand, allows one value: choosing value 1 after value 0 replaces it,
        // so the count stays at 1 and only value 1 has the filled icon.
        chooseFilter(2);
        clickValue(0);
        clickValue(1);
        assertEquals("1", text(row(R.id.filter_list, 2), R.id.count_text));
        assertEquals(R.drawable.checkbox_blankcircle_03, iconOf(0));
        assertEquals(R.drawable.check_filled, iconOf(1));
    }

    private int iconOf(int value) {
        android.widget.ImageView icon = row(R.id.filter_values, value).findViewById(R.id.icon_right);
        // getCreatedFromResId gives the drawable resource the icon was loaded from, so icons are
        // compared by resource id.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void valuesTheOtherSelectionsExcludeAreGreyedOut() throws Exception {
        open(new ArrayList<>(), "101");
        clickValue(0); // Red: its jackets come in S, M and 3XL
        chooseFilter(1);
        clickValue(0); // S
        // With Red and S chosen, L is outside every remaining combination: its row is drawn at
        // alpha 0.3 and disabled, while M, at index 1, stays enabled.
        View large = row(R.id.filter_values, 2);
        assertEquals("L", text(large, R.id.filter_label));
        assertEquals(0.3f, large.getAlpha(), 0.001);
        assertFalse(large.isEnabled());
        assertTrue(row(R.id.filter_values, 1).isEnabled());
        assertTrue(((CheckBox) row(R.id.filter_values, 0).findViewById(R.id.status_checkbox)).isChecked());
        assertEquals("1", text(row(R.id.filter_list, 1), R.id.count_text));
    }

    @Test
    public void theSearchBoxOfALongFilterNarrowsItsValuesWhateverTheCase() throws Exception {
        open(new ArrayList<>(), "101");
        chooseFilter(1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.searchview_container).getVisibility());
        assertEquals(11, list(R.id.filter_values).getAdapter().getCount());
        ((SearchView) screen.findViewById(R.id.searchview)).setQuery("Xl", false);
        // The query matches regardless of case: "Xl" leaves 6 of the 11 sizes, with XL first.
        assertEquals(6, list(R.id.filter_values).getAdapter().getCount());
        assertEquals("XL", text(row(R.id.filter_values, 0), R.id.filter_label));
    }

    @Test
    public void applyReturnsTheListWithTheSelectionsOnlineAndCancelsWithoutAny() throws Exception {
        open(new ArrayList<>(), "101");
        // With nothing selected, apply cancels and finishes.
        screen.findViewById(R.id.apply).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());

        open(new ArrayList<>(), "101");
        clickValue(0);
        // The active network is saved so that it can be restored after the offline step.
        ConnectivityManager network = (ConnectivityManager) t.app.getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the screen treats the device as offline: apply shows the
        // check_internet toast and the screen stays open.
        shadowOf(network).setActiveNetworkInfo(null);
        screen.findViewById(R.id.apply).performClick();
        assertEquals(t.app.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        shadowOf(network).setActiveNetworkInfo(online);
        screen.findViewById(R.id.apply).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result carries the whole filter list under the list key; its first filter has Red
        // marked required, counted once and listed as selected.
        ArrayList<FilterModel> chosen = result().getParcelableArrayListExtra(t.app.getString(R.string.list));
        assertEquals(1, chosen.get(0).getValues_selected_count());
        assertTrue(chosen.get(0).getValues().get(0).isRequired());
        assertEquals("Red", chosen.get(0).getSelectedValues().get(0).getValue());
    }

    @Test
    public void resetClearsEverySelection() throws Exception {
        open(new ArrayList<>(), "101");
        clickValue(0);
        chooseFilter(2);
        clickValue(1);
        // Reset clears both filters: their counts go empty, Brand's second value goes back to the
        // blank icon, and apply then cancels as if nothing had been chosen.
        screen.findViewById(R.id.reset).performClick();
        assertEquals("", text(row(R.id.filter_list, 0), R.id.count_text));
        assertEquals("", text(row(R.id.filter_list, 2), R.id.count_text));
        assertEquals(R.drawable.checkbox_blankcircle_03, iconOf(1));
        screen.findViewById(R.id.apply).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void backClosesUnlessSomethingChangedThenAsksToApplyOrDiscard() throws Exception {
        open(new ArrayList<>(), "101");
        // Back with nothing changed finishes with RESULT_OK but without the list extra.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertFalse(result().hasExtra(t.app.getString(R.string.list)));

        // Reopened with Red chosen, as the product list keeps it (required, no selected list); Red swapped for Blue.
        ArrayList<FilterModel> kept = filtersOf(t, "101");
        kept.get(0).getValues().get(0).setRequired(true);
        kept.get(0).setValues_selected_count(1);
        open(kept, "101");
        // Unchecking Red and checking Blue changes the selection, so back shows the dialog instead
        // of finishing.
        clickValue(0);
        clickValue(1);
        screen.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("the discard dialog", dialog);
        assertFalse(screen.isFinishing());
        // The negative button discards: the screen finishes with RESULT_OK and a result intent
        // that has no extras at all.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Finishing may be posted, so it is awaited rather than checked at once.
        TestBackend.await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertNull(result().getExtras());
    }
}
