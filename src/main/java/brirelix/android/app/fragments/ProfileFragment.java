/*
 * Lists the signed-in customer's name and e-mail from the values Utility stores, or a single
 * not-signed-in line when nobody is signed in.
 */
package brirelix.android.app.fragments;

import java.util.ArrayList;
import java.util.List;

import brirelix.android.app.R;
import ecommerce.plobalapps.shopify.common.Utility;

/**
 * The signed-in customer: name and e-mail, or that nobody is signed in. refresh() reads them again.
 */
public class ProfileFragment extends FeatureFragment {
    @Override
    protected List<String> lines() {
        Utility utility = Utility.getInstance(requireContext());
        ArrayList<String> lines = new ArrayList<>();
        if (!utility.IsUserLoggedIn()) {
            lines.add(getString(R.string.profile_not_signed_in));
            return lines;
        }
        // Trimming drops the joining space when one name part is blank, so first name "Ana" with
        // an empty last name gives "Ana".
        lines.add((utility.getKeyValuePair(Utility.FIRSTNAME) + " " + utility.getKeyValuePair(Utility.LASTNAME)).trim());
        lines.add(utility.getKeyValuePair(Utility.EMAIL));
        return lines;
    }
}
