package com.galremex.idrinkwaterapp.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.common.SaveData;

/**
 * The skin test: the server's question page for this device. Its form posts the answers, and the
 * server keeps the result that SkincareActivity reads on resume.
 */
public class SkinTestActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skin_test);
		getSupportActionBar().setTitle(R.string.title_skincare);

		WebView webView = (WebView) findViewById(R.id.skin_test_webview);
		webView.setWebViewClient(new ServerWebViewClient());
		webView.loadUrl(getString(R.string.rest_url_skintest) + "?devicetoken="
				+ new SaveData(this).getString("device_devicetoken_key"));
	}

	/** Keeps the server's pages in the view and answers its sign-in with the app's credentials. */
	static class ServerWebViewClient extends WebViewClient {
		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			handler.proceed(view.getContext().getString(R.string.temp10), view.getContext().getString(R.string.nono));
		}
	}
}
