package brirelix.android.app.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.google.gson.Gson;

import brirelix.android.app.R;
import brirelix.android.app.testing.TestBackend;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.model.AppConfigModel;
import privaza.android.baselib.model.ProductModel;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailsActivityTest {
    private TestBackend t;

    @Before
    public void setUp() throws Exception {
        t = TestBackend.start();
        t.prefs().edit().putString("shop_url", "demo-outfitters.myshopify.com").putString("sdk_api_key", "storefront-token-77").commit();
        SDKUtility.getInstance(t.app).initializeBuyClient();
        AppSession.config = new Gson().fromJson("{\"currency\": \"USD\", \"platform\": \"shopify\", \"myshopify_domain\": \"demo-outfitters.myshopify.com\"}", AppConfigModel.class);
    }

    @After
    public void tearDown() {
        t.stop();
    }

    /** The intent the product list builds: the product (TAG), the variant (ID), the currency (TYPE) and the source page. */
    private ProductDetailsActivity open(String productId, String handle, String variantId) throws Exception {
        ProductModel product = new ProductModel();
        product.setProduct_id(productId);
        product.setProductHandle(handle);
        Intent intent = new Intent(t.app, ProductDetailsActivity.class);
        intent.putExtra("TAG", product);
        if (variantId != null) intent.putExtra("ID", variantId);
        intent.putExtra("TYPE", "");
        intent.putExtra("SOURCE PAGE", "tag_analytics_plp");
        ActivityController<ProductDetailsActivity> controller = Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup();
        ProductDetailsActivity activity = controller.get();
        TestBackend.await(() -> activity.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        return activity;
    }

    private static String text(ProductDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void productById_showsItsDetails() throws Exception {
        ProductDetailsActivity activity = open("gid://shopify/Product/1001", null, null);
        assertEquals("Trail Jacket", text(activity, R.id.text_view_product_title));
        assertEquals("$80.00", text(activity, R.id.product_price));
        assertEquals("$100.00", text(activity, R.id.product_compare_price));
        assertEquals("20% off", text(activity, R.id.discount_view));
        assertEquals("Vendor: Northwind", text(activity, R.id.textViewProductVendor));
        assertEquals("Barcode: 400100", text(activity, R.id.textViewProductBarcode));
    }
}
