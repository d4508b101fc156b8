package com.telreza.econnect.view.common;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Shows the page's load progress on the bar. The bar stays visible below 100 and is gone at 100.
 * The bar must not be null.
 */
public class MyWebChromeClient extends WebChromeClient {

    private ProgressBar progressBar;

    public MyWebChromeClient( ProgressBar progressBar ) {
        super();
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged( WebView view, int newProgress ) {
        super.onProgressChanged( view, newProgress );
        progressBar.setProgress( newProgress );
        if (newProgress < 100) {
            progressBar.setVisibility( View.VISIBLE );
        } else {
            progressBar.setVisibility( View.GONE );
        }
    }

}
