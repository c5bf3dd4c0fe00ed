package ru.fenvalin.yoradio.ui;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the legal document whose address arrives as the intent data.
 */
public class LegalActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        Uri link = getIntent().getData();
        // The consent dialog's link names the page with the package in place of "http".
        if (getPackageName().equals(link.getScheme())) {
            link = link.buildUpon().scheme("http").build();
        }
        webView.loadUrl(link.toString());
    }
}
