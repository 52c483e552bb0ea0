/*
 * Runs each request on a new thread with HttpURLConnection and hands the listener an IGGError, the
 * status code and the body, posted to the main looper. postRequest sends the params as a form body
 * and getRequest appends them to the query; both share encode and request. The listener gets one
 * call per request, on the main thread, for a reply of any status and for an IOException.
 */
package com.syvitia.sdk.service;

import android.os.Handler;
import android.os.Looper;

import com.syvitia.sdk.error.IGGError;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the services' HTTP requests off the caller's thread and reports each on the main thread.
 */
public class IGGService {

    /**
     * Called on the main thread; responseCode is null when the connection failed before a status
     * came back, and responseString is null whenever an IOException was caught.
     */
    public interface GeneralRequestListener {

        public void onGeneralRequestFinished(IGGError error, Integer responseCode, String responseString);
    }

    /**
     * Posts the params as a URL-encoded form; a null value is sent empty.
     */
    public void postRequest(String url, HashMap<String, String> params, GeneralRequestListener listener) {
        request("POST", url, encode(params), listener);
    }

    /**
     * Gets the url with the params, if any, added to its query string.
     */
    public void getRequest(String url, HashMap<String, String> params, GeneralRequestListener listener) {
        String query = encode(params);
        if (!query.isEmpty()) {
            // Appends with & when the url already has a query: /a?x=1 with y=2 gives /a?x=1&y=2.
            url += (url.contains("?") ? "&" : "?") + query;
        }
        request("GET", url, null, listener);
    }

    private static String encode(HashMap<String, String> params) {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Pairs follow the HashMap's iteration order, which is unspecified; keys and
                // values are UTF-8 URL-encoded, so a space becomes +, and null or empty params
                // give an empty string.
                String value = param.getValue() == null ? "" : param.getValue();
                form.append(form.length() == 0 ? "" : "&")
                        .append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8)).append('=')
                        .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
            }
        }
        return form.toString();
    }

    private void request(final String method, final String url, final String body,
                         final GeneralRequestListener listener) {
        // Bound to the main looper, so the listener runs on the main thread whichever thread made
        // the call.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Integer responseCode = null;
                String responseString = null;
                IGGError error;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    // Only POST passes a body; GET passes null, so no output stream is opened and
                    // no Content-Type is set.
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type",
                                "application/x-www-form-urlencoded; charset=UTF-8");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    responseCode = connection.getResponseCode();
                    // HttpURLConnection's getInputStream throws for statuses of 400 and above, so
                    // those are read from the error stream, which may be null.
                    InputStream in = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
                    responseString = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    // Any status outside 200 to 299 counts as an error with no exception: for 404,
                    // 404 / 100 is 4.
                    error = new IGGError(responseCode / 100 != 2, null);
                } catch (IOException e) {
                    error = new IGGError(true, e);
                }
                // Copied to finals so the anonymous Runnable can capture them.
                final IGGError result = error;
                final Integer code = responseCode;
                final String text = responseString;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGeneralRequestFinished(result, code, text);
                    }
                });
            }
        }).start();
    }
}
