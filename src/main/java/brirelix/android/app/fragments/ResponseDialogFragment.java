/*
 * Builds a bottom sheet in code with two text rows read from the arguments: the url first, the
 * response below it.
 */
package brirelix.android.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * A sheet showing a service's answer ("response") and the URL it came from ("url").
 */
public class ResponseDialogFragment extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout sheet = new LinearLayout(getContext());
        sheet.setOrientation(LinearLayout.VERTICAL);
        // A missing key gives a null string, and a TextView shows null text as an empty row.
        for (String key : new String[]{"url", "response"}) {
            TextView text = new TextView(getContext());
            text.setText(getArguments().getString(key));
            sheet.addView(text);
        }
        return sheet;
    }
}
