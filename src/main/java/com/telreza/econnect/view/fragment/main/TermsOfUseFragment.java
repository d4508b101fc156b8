/*
 * Shows the terms-of-use page in an embedded WebView. onCreate stores the base address.
 * onCreateView wires both web clients to the layout's progress bar, enables JavaScript and loads
 * the page at once. loadURL needs myWebView from onCreateView, so it fails if called before the
 * view exists.
 */
package com.telreza.econnect.view.fragment.main;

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

public class TermsOfUseFragment extends Fragment {

    private WebView myWebView;
    /**
     * Base page address set in onCreate; buildURL appends the query.
     */
    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = "https://my.carrier-portal.example/terms";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.common_fragment_web_view, container, false);
        myWebView =  rootView.findViewById(R.id.web_view);
        ProgressBar progressBar =  rootView.findViewById(R.id.progress);

        // One progress bar is shared by both clients for navigation and load progress.
        myWebView.setWebViewClient(new MyWebViewClient(progressBar));
        myWebView.setWebChromeClient(new MyWebChromeClient(progressBar));
        myWebView.getSettings().setJavaScriptEnabled(true);

        loadURL();

        return rootView;
    }
    /**
     * Public for reloads; myWebView is null until onCreateView has run.
     */
    public void loadURL() {
        myWebView.loadUrl(buildURL());
    }


    /**
     * Adds "?access=app" as is, so url must carry no query of its own.
     */
    private String buildURL() {
        StringBuilder builder = new StringBuilder();
        builder.append(url);
        builder.append("?access=app");
        return builder.toString();
    }

}
