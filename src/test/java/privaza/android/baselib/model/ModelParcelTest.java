/*
 * Round-trips model objects through an Intent whose extras are flattened into a Parcel and
 * rebuilt, then checks that the fields set before come back equal. One helper does the whole round
 * trip for every test. Each test builds a model, often with nested models and lists, and asserts
 * on a sample of its fields, including a nested model that was cleared to null.
 */
package privaza.android.baselib.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The models travel between screens in Bundles and Intents; what goes in comes back out. */
@RunWith(RobolectricTestRunner.class)
public class ModelParcelTest {

    /**
     * The model goes into a Bundle, the Bundle into an Intent, and the Intent is written to a
     * Parcel and rebuilt through Intent.CREATOR. This makes the model's own parcel writing and
     * reading code run, rather than only Bundle's in-memory storage.
     */
    private static <T extends android.os.Parcelable> T throughIntent(String key, T model, ClassLoader loader) {
        Bundle extras = new Bundle();
        extras.putParcelable(key, model);
        Parcel parcel = Parcel.obtain();
        new Intent().putExtras(extras).writeToParcel(parcel, 0);
        // Reading has to start from position 0, where writing began; without this rewind,
        // createFromParcel would start reading after the written data.
        parcel.setDataPosition(0);
        Intent back = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The extras are unparcelled when first read, and the model's CREATOR must be found
        // through this class loader; a loader that cannot see the model class makes that read
        // fail.
        back.setExtrasClassLoader(loader);
        // The generic return assumes that the caller asks for the same type it stored under key.
        return back.getParcelableExtra(key);
    }

    @Test
    public void productWithVariantsImagesAndOptionsComesBackWhole() {
        // The same ProductOptions object is placed in both the variant's and the product's option
        // lists, so one value checks both nested lists.
        ProductOptions size = new ProductOptions();
        size.setName("Size");
        size.setValues(new ArrayList<>(Arrays.asList("S", "M")));
        Variant variant = new Variant();
        variant.setVariants_Id("v-2");
        variant.setTitle("M");
        // 19.5 is exact in float, which is why the price can be compared later with a zero
        // tolerance.
        variant.setPrice(19.5f);
        variant.setOptionList(new ArrayList<>(Arrays.asList(size)));
        ImageInfo image = new ImageInfo();
        image.setImageId("i-1");
        image.setSrc("http://shop/img/1.png");
        ProductModel product = new ProductModel();
        product.setTitle("Shirt");
        product.setProduct_id("p-1");
        product.setIsAvailable(true);
        product.setVariantList(new ArrayList<>(Arrays.asList(variant)));
        product.setOptionList(new ArrayList<>(Arrays.asList(size)));
        product.setImageInfoList(new ArrayList<>(Arrays.asList(image)));
        // The image sits in the image list and is also set as the single image, so the two fields
        // are written and checked separately.
        product.setImageInfo(image);
        // These two fields are assigned directly rather than through setters, yet they must still
        // survive the parcel.
        product.selected_option_list = new String[]{"M"};
        product.hiddenProductPrice = "hidden";
        MetaFieldModel meta = new MetaFieldModel();
        meta.setKey("care");
        meta.setValue("cold wash");
        product.setMetaFieldModelArrayList(new ArrayList<>(Arrays.asList(meta)));

        ProductModel back = throughIntent("product", product, ProductModel.class.getClassLoader());

        assertEquals("Shirt", back.getTitle());
        assertEquals(true, back.isAvailable());
        // The nested lists are read with get(0), so a list that comes back empty or null fails
        // with an exception rather than an assertion message.
        Variant v = back.getVariantList().get(0);
        assertEquals("v-2", v.getVariants_Id());
        assertEquals(19.5f, v.getPrice(), 0f);
        // List equality compares elements in order, so the option values must also keep their
        // order S then M.
        assertEquals(Arrays.asList("S", "M"), v.getOptionList().get(0).getValues());
        assertEquals("Size", back.getOptionList().get(0).getName());
        assertEquals("http://shop/img/1.png", back.getImageInfoList().get(0).getSrc());
        assertEquals("i-1", back.getImageInfo().getImageId());
        assertEquals("M", back.selected_option_list[0]);
        assertEquals("hidden", back.getHiddenProductPrice());
        assertEquals("cold wash", back.getMetaFieldModelArrayList().get(0).getValue());
    }

    @Test
    public void themeKeepsItsLogoAndTheFieldsAfterIt() {
        // The same theme is sent twice: first with a logo and later fields set, then with the logo
        // cleared.
        LogoModel logo = new LogoModel();
        logo.setSrc("http://shop/logo.png");
        ThemeModel theme = new ThemeModel();
        theme.setBg_color("#ffffff");
        theme.setLogoModel(logo);
        theme.setLayout_type("grid");
        theme.setSubmenu_levels(3);

        ThemeModel back = throughIntent("theme", theme, ThemeModel.class.getClassLoader());
        assertEquals("http://shop/logo.png", back.getLogoModel().getSrc());
        assertEquals("grid", back.getLayout_type());
        assertEquals(3, back.getSubmenu_levels());

        // Clearing the logo on the original and sending it again checks that a missing nested
        // model comes back as null rather than as an empty logo.
        theme.setLogoModel(null);
        assertNull(throughIntent("theme", theme, ThemeModel.class.getClassLoader()).getLogoModel());
    }

    @Test
    public void themeKeepsSearchOnTopAndCartOnHeader() {
        // Only the two flags are set and every other theme field keeps its default, so the round
        // trip must also cope with unset fields.
        ThemeModel theme = new ThemeModel();
        theme.setShow_search_on_top(true);
        theme.setShow_cart_on_header(true);
        ThemeModel back = throughIntent("theme", theme, ThemeModel.class.getClassLoader());
        assertEquals(true, back.isShow_search_on_top());
        assertEquals(true, back.isShow_cart_on_header());
    }

    @Test
    public void paymentOptionKeepsItsImage() {
        PaymentOptionsModel card = new PaymentOptionsModel();
        card.setName("Card");
        // The image URL is checked beside the name so that a payment option keeps both of its
        // strings.
        card.setImage_url("https://cdn.example/card.png");
        PaymentOptionsModel back = throughIntent("payment", card, PaymentOptionsModel.class.getClassLoader());
        assertEquals("Card", back.getName());
        assertEquals("https://cdn.example/card.png", back.getImage_url());
    }
}
