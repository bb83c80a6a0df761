package com.galremex.idrinkwaterapp.utils.network;

import org.apache.http.client.methods.HttpUriRequest;

public abstract class HttpHandler {

    public void execute() {
        new AsyncHttpTask(this).execute();
    }

    // Each implementing class must declare a request method
    public abstract HttpUriRequest getHttpRequestMethod();

    // Each implementing class decides what processing must take place with
    // the obtained response body.
    public abstract void onResponse(String response);
}
