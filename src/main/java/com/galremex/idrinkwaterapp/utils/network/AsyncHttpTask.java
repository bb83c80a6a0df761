package com.galremex.idrinkwaterapp.utils.network;

import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Runs a handler's request off the main thread and hands the response body, or null when there is
 * no request or it fails, to the handler's onResponse on the main thread.
 */
public class AsyncHttpTask extends AsyncTask<Void, Void, String> {

	private HttpHandler httpHandler;

	public AsyncHttpTask(HttpHandler httpHandler) {
		this.httpHandler = httpHandler;
	}

	public void execute() {
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected String doInBackground(Void... params) {
		HttpUriRequest request = httpHandler.getHttpRequestMethod();
		if (request == null) {
			return null;
		}
		try {
			HttpResponse response = new DefaultHttpClient().execute(request);
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		httpHandler.onResponse(result);
	}
}
