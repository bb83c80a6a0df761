package com.galremex.idrinkwaterapp.network;

import org.apache.http.client.methods.HttpUriRequest;

import com.galremex.idrinkwaterapp.utils.network.AsyncHttpTask;

public abstract class HttpHandler extends com.galremex.idrinkwaterapp.utils.network.HttpHandler {
	

	public abstract HttpUriRequest getHttpRequestMethod();
	public abstract void onResponse(String result);

	public void execute() {
		new AsyncHttpTask(this).execute();
	}

	
}
