/*
 * Lists the signed-in customer's default address, one line per filled part. The customer is stored
 * by the shop library's Utility as JSON and parsed here with Gson. storedAddress is shared with
 * AddressFormFragment, and FeatureFragment.refresh reruns lines() to read it again.
 */
package brirelix.android.app.fragments;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.sdk.model.Customer;
import privaza.android.baselib.model.AddressModel;

/**
 * The signed-in customer's default address, one line per filled part. refresh() reads it again.
 */
public class AddressFragment extends FeatureFragment {
    @Override
    protected List<String> lines() {
        ArrayList<String> lines = new ArrayList<>();
        AddressModel address = storedAddress(requireContext());
        if (address != null) {
            // Parts go in a fixed order, and empty or null ones are skipped. For example, an
            // address with only address1 and city filled yields exactly two lines.
            for (String part : new String[]{address.getAddress1(), address.getAddress2(), address.getCity(),
                    address.getState(), address.getCountry(), address.getPincode()}) {
                if (!TextUtils.isEmpty(part)) {
                    lines.add(part);
                }
            }
        }
        return lines;
    }

    /** The default address of the stored signed-in customer, or null. */
    static AddressModel storedAddress(Context context) {
        // Gson returns null when the stored value is null or empty, so no stored customer leads to
        // a null result.
        Customer customer = new Gson().fromJson(Utility.getInstance(context).getKeyValuePair(Utility.CUSTOMEROBJECT), Customer.class);
        return customer == null ? null : customer.defaultAddress;
    }
}
