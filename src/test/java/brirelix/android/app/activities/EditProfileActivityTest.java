package brirelix.android.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

/** EditProfile shows its layout and its own menu; LiveStreaming opens as a screen of the app. */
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
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.base_content)).getChildCount());
        assertEquals(0, ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().size());
    }

    @Test
    public void liveStreamingOpensAsAScreenOfTheApp() {
        LiveStreamingActivity screen = Robolectric.buildActivity(LiveStreamingActivity.class, new Intent(test.app, LiveStreamingActivity.class)).setup().get();
        assertFalse(screen.isFinishing());
        assertEquals(1, shadowOf(test.app).getBoundServiceConnections().size());
    }
}
