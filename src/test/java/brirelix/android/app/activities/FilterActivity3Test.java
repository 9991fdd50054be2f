/*
 * Drives the filter screen under Robolectric against a TestBackend that is started before each
 * test and stopped after it. Setup builds category "101"'s filters and the product-list intent
 * through FilterActivity2Test's helpers, opens the screen, and waits for three laid-out rows, so
 * every test can rely on rows 0 to 2. The helpers find a chip by row index and chip index inside
 * that row's flow layout. They also read the filter list back from the result intent, under the
 * key named by R.string.list.
 */
package brirelix.android.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import brirelix.android.app.R;
import brirelix.android.app.testing.TestBackend;
import privaza.android.baselib.model.FilterModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** FilterActivity3 (the filter_v1.1 screen), opened with the product list's intent and the category's filters. */
@RunWith(RobolectricTestRunner.class)
public class FilterActivity3Test {
    private TestBackend t;
    private FilterActivity3 screen;

    @Before
    public void setUp() throws Exception {
        t = TestBackend.start();
        ArrayList<FilterModel> filters = FilterActivity2Test.filtersOf(t, "101");
        Intent intent = FilterActivity2Test.productListIntent(t, FilterActivity3.class, filters, "101");
        screen = Robolectric.buildActivity(FilterActivity3.class, intent).setup().get();
        // The rows are bound after setup returns; this polls until three children exist, so
        // getChildAt in the tests never meets a row that is not there yet.
        TestBackend.await(() -> rows().getChildCount() == 3);
    }

    @After
    public void tearDown() {
        // Each test starts a fresh backend, so stopping it here keeps one test's recorded requests
        // out of the next.
        t.stop();
    }

    private RecyclerView rows() {
        return screen.findViewById(R.id.recycler_view);
    }

    /** The label of value chip i of filter row f. */
    private TextView chip(int f, int i) {
        // f indexes the rows currently laid out, not adapter positions, so it reaches only rows on
        // screen.
        ViewGroup chips = rows().getChildAt(f).findViewById(R.id.flow_layout);
        return chips.getChildAt(i).findViewById(R.id.title);
    }

    /**
     * The label's parent is the clickable chip, so the click goes to it rather than to the
     * TextView.
     */
    private void click(int f, int i) {
        ((View) chip(f, i).getParent()).performClick();
    }

    private ArrayList<FilterModel> returned() {
        // Gives null when the screen finished without putting the list, which the back test checks
        // through hasExtra instead.
        return shadowOf(screen).getResultIntent().getParcelableArrayListExtra(t.app.getString(R.string.list));
    }

    @Test
    public void chipsToggleTheirValuesAndApplyReturnsTheSelections() {
        assertEquals("Colour", ((TextView) rows().getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Red", chip(0, 0).getText().toString());
        assertEquals("Summit", chip(2, 1).getText().toString());
        // Chip 0,0 is clicked twice and ends unselected, so the net picks are chip 1 of row 0 and
        // chip 1 of row 2; chips record their state in their tag string.
        click(0, 0);
        click(0, 1);
        click(2, 1);
        click(0, 0);
        assertEquals("unselected", chip(0, 0).getTag());
        assertEquals("selected", chip(0, 1).getTag());
        assertEquals(screen.getColor(R.color.filter_item_selected_txt_color), chip(0, 1).getCurrentTextColor());

        // Apply finishes with RESULT_OK and returns every filter with its selected count, here 1
        // for Colour (Blue) and 1 for row 2.
        screen.findViewById(R.id.filter_apply).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        FilterModel colour = returned().get(0);
        assertEquals(1, colour.getValues_selected_count());
        assertEquals("Blue", colour.getSelectedValues().get(0).getValue());
        assertEquals(1, returned().get(2).getValues_selected_count());
    }

    @Test
    public void resetClearsTheChipsAndApplyThenCancels() throws Exception {
        click(0, 0);
        click(1, 3);
        screen.findViewById(R.id.filter_reset).performClick();
        // The chips are reset after the click returns, so the test waits for the first chip's tag
        // before checking the rest.
        TestBackend.await(() -> "unselected".equals(chip(0, 0).getTag()));
        assertEquals("unselected", chip(1, 3).getTag());
        // With nothing selected, apply ends with RESULT_CANCELED instead of RESULT_OK.
        screen.findViewById(R.id.filter_apply).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void aRowScrolledInForAFilterWithoutValuesShowsNoChips() throws Exception {
        ArrayList<FilterModel> filters = new ArrayList<>();
        // Six copies of the three filters give 18 rows, more than fit on screen, so the last row
        // is bound only after scrolling, in a view the list may have recycled.
        for (int i = 0; i < 6; i++) filters.addAll(FilterActivity2Test.filtersOf(t, "101"));
        filters.get(filters.size() - 1).getValues().clear();
        screen = Robolectric.buildActivity(FilterActivity3.class,
                FilterActivity2Test.productListIntent(t, FilterActivity3.class, filters, "101")).setup().get();
        int last = filters.size() - 1;
        // Each poll scrolls 200 pixels until adapter position 17 has a view holder.
        TestBackend.await(() -> {
            rows().scrollBy(0, 200);
            return rows().findViewHolderForAdapterPosition(last) != null;
        });
        ViewGroup chips = rows().findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.flow_layout);
        // Because that row's view can come from a row that showed chips, an empty flow layout
        // shows that an empty filter leaves no chips behind.
        assertEquals(0, chips.getChildCount());
    }

    @Test
    public void backClosesWithoutTheEdits() {
        click(0, 0);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // Back still reports RESULT_OK, but without the list extra, so the caller receives none of
        // the clicked edits.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertFalse(shadowOf(screen).getResultIntent().hasExtra(t.app.getString(R.string.list)));
    }
}
