/*
 * Shows the contact page in a WebView. onCreate sets the base address, and onCreateView inflates
 * the shared web-view layout and gives one progress bar to both web clients. loadURL later builds
 * the address from the given msisdn and serial and loads it.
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

public class ContactUsFragment extends Fragment {
    private WebView myWebView;
    private String contact_url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contact_url = "https://portal.example/contact";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.common_fragment_web_view, container, false);

        // Create WebView instance
        myWebView = rootView.findViewById(R.id.web_view);
        ProgressBar progress_bar = rootView.findViewById(R.id.progress);
        myWebView.setWebViewClient(new MyWebViewClient(progress_bar));
        myWebView.setWebChromeClient(new MyWebChromeClient(progress_bar));
        // JavaScript is enabled for every page this view loads.
        myWebView.getSettings().setJavaScriptEnabled(true);

        return rootView;
    }

    /**
     * Must be called after onCreateView, because myWebView is only assigned there and is null
     * before.
     */
    public void loadURL(String msisdn, String serial){
        // Load contact page
        myWebView.loadUrl(buildURL(msisdn, serial));
    }

    /**
     * msisdn and serial are inserted as given. For example, "a" and "b" give
     * contact_url?m=a&s=b&access=app.
     */
    private String buildURL(String msisdn, String serial){
        return contact_url+"?m="+msisdn+"&s="+serial+"&access=app";
    }
}
