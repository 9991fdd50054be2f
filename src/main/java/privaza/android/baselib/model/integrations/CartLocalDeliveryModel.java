/*
 * Single mutable string field with a getter and a setter; nothing here checks the value, and it is
 * null until setUrl is called.
 */
package privaza.android.baselib.model.integrations;

/**
 * The local-delivery order note of the cart: where its time slots are fetched from.
 */
public class CartLocalDeliveryModel {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
