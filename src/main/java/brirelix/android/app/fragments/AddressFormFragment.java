package brirelix.android.app.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import brirelix.android.app.R;
import privaza.android.baselib.model.AddressModel;

/**
 * The address form a profile action opens (argument source_screen), filled in with the signed-in
 * customer's default address.
 */
public class AddressFormFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the view is handed to the AlertDialog builder below
        // rather than attached to a container.
        View form = requireActivity().getLayoutInflater().inflate(R.layout.dialog_address_form, null);
        AddressModel address = AddressFragment.storedAddress(requireContext());
        // With no stored customer, or no default address, the fields keep whatever the layout
        // gives them.
        if (address != null) {
            ((EditText) form.findViewById(R.id.address_address1)).setText(address.getAddress1());
            ((EditText) form.findViewById(R.id.address_city)).setText(address.getCity());
            ((EditText) form.findViewById(R.id.address_country)).setText(address.getCountry());
            ((EditText) form.findViewById(R.id.address_pincode)).setText(address.getPincode());
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.address_form_title)
                .setView(form)
                .setPositiveButton(R.string.address_form_done, null)
                .create();
    }
}
