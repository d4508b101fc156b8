/*
 * Shows the given progress bar while a web page loads and hides it when loading finishes. The bar
 * is set to GONE, so it takes no layout space while hidden.
 */
package com.telreza.econnect.view.common;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class MyWebViewClient extends WebViewClient {

    private ProgressBar progressBar;

    public MyWebViewClient( ProgressBar progressBar ) {
        super();
        this.progressBar = progressBar;
    }

    @Override
    public void onPageStarted( WebView view, String url, Bitmap favicon ) {
        super.onPageStarted( view, url, favicon );
        progressBar.setVisibility( View.VISIBLE );
    }

    @Override
    public void onPageFinished( WebView view, String url ) {
        super.onPageFinished( view, url );
        progressBar.setVisibility( View.GONE );
    }

}
