/*
 * Shows the privacy policy page in an embedded WebView. onCreate stores the base address.
 * onCreateView inflates the shared web-view layout, ties both web clients to its progress bar,
 * turns on JavaScript and loads the page right away. loadURL and buildURL need url from onCreate
 * and myWebView from onCreateView, so neither works before the view exists.
 */
package com.telreza.econnect.view.fragment.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.telreza.econnect.R;
import com.telreza.econnect.view.common.MyWebChromeClient;
import com.telreza.econnect.view.common.MyWebViewClient;

public class PrivacyPolicyFragment extends Fragment {

    private WebView myWebView;
    /**
     * Base page address, assigned in onCreate before any view is built; buildURL extends it.
     */
    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = "https://my.carrier-portal.example/privacy";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.common_fragment_web_view, container, false);
        myWebView =  rootView.findViewById(R.id.web_view);
        ProgressBar progressBar =  rootView.findViewById(R.id.progress);

        // Both clients get the same progress bar, so navigation events and load progress drive one
        // indicator.
        myWebView.setWebViewClient(new MyWebViewClient(progressBar));
        myWebView.setWebChromeClient(new MyWebChromeClient(progressBar));
        myWebView.getSettings().setJavaScriptEnabled(true);

        loadURL();

        return rootView;
    }

    /**
     * Public so the host can reload the page; it dereferences myWebView, which is null until
     * onCreateView has run.
     */
    public void loadURL() {
        myWebView.loadUrl(buildURL());
    }


    /**
     * Appends the fixed query "?access=app" without checking url for an existing query, so url
     * must not already contain one.
     */
    private String buildURL() {
        StringBuilder builder = new StringBuilder();
        builder.append(url);
        builder.append("?access=app");
        return builder.toString();
    }

}
