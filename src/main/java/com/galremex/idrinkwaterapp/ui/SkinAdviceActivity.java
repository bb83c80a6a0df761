/*
 * Shows the server's skin advice page in a WebView, passing the skin type from the launching
 * intent as the skintype query parameter.
 */
package com.galremex.idrinkwaterapp.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;

import com.galremex.idrinkwaterapp.R;

/** The server's care advice page for the skin type in the extra "skin_type_key". */
public class SkinAdviceActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skin_advice);
		getSupportActionBar().setTitle(R.string.title_skincare);

		WebView webView = (WebView) findViewById(R.id.skin_advice_webview);
		// Reuses the skin test's client so the server's sign-in request gets the same app
		// credentials.
		webView.setWebViewClient(new SkinTestActivity.ServerWebViewClient());
		// A missing extra concatenates as the text "null".
		webView.loadUrl(getString(R.string.rest_url_skinadvice) + "?skintype="
				+ getIntent().getStringExtra("skin_type_key"));
	}
}
