/*
 * Dialog that builds a WebView when its view is created, from the arguments newInstance stores. If
 * response holds HTML, that HTML is loaded with url as its base; otherwise the page at url is
 * fetched.
 */
package brirelix.android.app.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog showing a web page: the HTML a service answered when there is one, else the URL.
 */
public class DialogWebViewFragment extends DialogFragment {

    public static DialogWebViewFragment newInstance(String url, String responseData) {
        DialogWebViewFragment fragment = new DialogWebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("response", responseData);
        // Arguments are used rather than fields because they survive the fragment being recreated.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getContext());
        String html = getArguments().getString("response");
        if (!TextUtils.isEmpty(html)) {
            // The base URL lets relative links and images in the HTML resolve against the page's
            // address.
            webView.loadDataWithBaseURL(getArguments().getString("url"), html, "text/html", "UTF-8", null);
        } else {
            webView.loadUrl(getArguments().getString("url"));
        }
        return webView;
    }
}
