/*
 * Sends every request as an asynchronous form POST; the reply is handed to the caller's handler
 * instead of being returned.
 */
package com.vallavan.vallavan.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Every server request of the app goes out here, through one shared client.
 * With the system property vallavan.server set to a base, scheme://host/path goes to base/host/path.
 */
public class HttpUtil {
    /**
     * Shared, so its settings and connections serve all requests.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        String server = System.getProperty("vallavan.server");
        if (server != null) {
            // indexOf finds the first "://" and adding 3 skips it, so only the scheme is dropped
            // while a port and query stay in place.
            url = server + "/" + url.substring(url.indexOf("://") + 3);
        }
        client.post(url, params, responseHandler);
    }
}
