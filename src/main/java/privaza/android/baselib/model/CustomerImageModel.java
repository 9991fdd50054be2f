package privaza.android.baselib.model;

/**
 * An image the customer picked on this device.
 */
public class CustomerImageModel {
}
