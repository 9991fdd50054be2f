/*
 * Shows a web page in a WebView inflated as the whole screen, reading the URL from the
 * feature_details JSON argument.
 */
package brirelix.android.app.fragments.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import brirelix.android.app.R;

/**
 * A web page feature: loads elements_json.webview_url of the feature_details it was opened with,
 * following links inside the screen.
 */
public class WebFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = (WebView) inflater.inflate(R.layout.fragment_web, container, false);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        // Absent arguments, malformed JSON or a missing webview_url all land in the catch and
        // leave a blank WebView.
        try {
            JSONObject feature = new JSONObject(getArguments().getString("feature_details"));
            webView.loadUrl(feature.getJSONObject("elements_json").getString("webview_url"));
        } catch (Exception e) {
            // a feature without a page shows none
        }
        return webView;
    }
}
