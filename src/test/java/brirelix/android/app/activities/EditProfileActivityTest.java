/*
 * Builds the edit-profile screen once against TestBackend and checks two things: the screen's own
 * layout sits inside the base content with a white background, and its toolbar menu holds no
 * items.
 */
package brirelix.android.app.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import brirelix.android.app.R;
import brirelix.android.app.testing.TestBackend;

/** EditProfile shows its own layout and its own menu in place of the base menu. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {
    private TestBackend test;

    @Before
    public void setUp() throws Exception {
        test = TestBackend.start();
    }

    @After
    public void tearDown() {
        test.stop();
    }

    @Test
    public void editProfileShowsItsLayoutAndMenu() {
        EditProfileActivity screen = Robolectric.buildActivity(EditProfileActivity.class, new Intent(test.app, EditProfileActivity.class)).setup().get();
        // The first child of base_content is the screen's own layout root; the cast to
        // ColorDrawable requires that a plain colour was set as its background.
        ColorDrawable page = (ColorDrawable) ((ViewGroup) screen.findViewById(R.id.base_content)).getChildAt(0).getBackground();
        assertEquals(Color.WHITE, page.getColor());
        assertEquals("menu_edit_profile, without the base menu's cart", 0, ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().size());
    }
}
