/*
 * Opens the server's results.php, under ApiConfig.BASE_URL, in a WebView.
 */
package com.garvinor.magnum4d;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the server's results page.
 */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        WebView webView = findViewById(R.id.webView);
        // A plain WebViewClient keeps links that are followed inside this WebView instead of
        // handing them to an outside browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(ApiConfig.BASE_URL + "results.php");
    }
}
