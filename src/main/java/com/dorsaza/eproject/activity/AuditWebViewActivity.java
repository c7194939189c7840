/*
 * Full-screen page whose WebView loads the "url" string kept in the "bundle" extra that
 * UIHelp.startActivity sets, so a caller must always supply that bundle.
 */
package com.dorsaza.eproject.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.dorsaza.eproject.R;

/**
 * 实名认证网页
 */
public class AuditWebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_webview);
        ((WebView) findViewById(R.id.audit_web_view)).loadUrl(getIntent().getBundleExtra("bundle").getString("url"));
    }
}
