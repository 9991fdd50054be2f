package ecommerce.plobalapps.shopify.common;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.StubBackend;
import brirelix.android.app.testing.TestBackend;
import ecommerce.plobalapps.shopify.api.client.ApiProvider;
import okhttp3.Request;
import okhttp3.Response;
import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.model.AppConfigModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Job 4: Utility.getURL, and the backend-URL setting the built URLs reach. */
@RunWith(RobolectricTestRunner.class)
public class RequestUrlTest {
    private TestBackend t;
    private Utility utility;

    @Before
    public void setUp() throws Exception {
        t = TestBackend.start();
        utility = Utility.getInstance(t.app);
        t.prefs().edit().putString("shop_url", "demo-outfitters.myshopify.com").putString("proxy_url", "/apps/mobile").commit();
        AppSession.config = new Gson().fromJson("{\"myshopify_domain\":\"demo-outfitters.myshopify.com\"}", AppConfigModel.class);
    }

    @After
    public void tearDown() {
        t.stop();
    }

    @Test
    public void givesTheAdminOrProxyUrlOfEachRequestType() {
        assertEquals("https://demo-outfitters.myshopify.com/admin/api/2021-10/smart_collections.json", utility.getURL(1));
        assertEquals("https://demo-outfitters.myshopify.com/admin/api/2021-10/products.json", utility.getURL(11));
        assertEquals("https://demo-outfitters.myshopify.com/apps/mobile?func=getPages&auth=", utility.getURL(20));
        assertEquals("https://demo-outfitters.myshopify.com/admin/collections/<id>/metafields.json", utility.getURL(28));
        assertNull("a type without a URL", utility.getURL(4));
        assertNull(utility.getURL(25));
    }

    @Test
    public void requestsForTheShopGoToTheBackendWithPathAndQuery() throws Exception {
        Request request = new Request.Builder().url(utility.getURL(3) + "555").build();
        try (Response response = ApiProvider.getInstance().getClient(t.app).newCall(request).execute()) {
            assertEquals(404, response.code());
        }
        StubBackend.Request received = t.backend.requests("/admin/api/2021-10/products.json").get(0);
        assertEquals("555", received.query.get("collection_id"));
    }

    @Test
    public void theBackendUrlIsThePreferenceElseTheResource() {
        assertEquals(t.backend.url(), utility.getBackendUrl());
        t.prefs().edit().putString("backend_url", "http://localhost:9/api").commit();
        assertEquals("http://localhost:9/api/", utility.getBackendUrl());
        t.prefs().edit().remove("backend_url").commit();
        assertEquals("http://localhost:8080/", utility.getBackendUrl());
    }
}
