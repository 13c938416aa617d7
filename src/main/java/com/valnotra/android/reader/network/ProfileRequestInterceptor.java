/*
 * A Spring HTTP client interceptor that passes the request on through the rest of the chain. It
 * reads the response body line by line until it ends, closes the reader and returns the same
 * response object to the caller.
 */
package com.valnotra.android.reader.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

public class ProfileRequestInterceptor implements ClientHttpRequestInterceptor {

    public static final String TAG = ProfileRequestInterceptor.class.getSimpleName();

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
            throws IOException {

        ClientHttpResponse response = execution.execute(request, body);

        // Read through the whole response body
        response.getStatusCode();
        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getBody()));
        // The loop only consumes lines. Nothing read is stored or checked.
        while (reader.readLine() != null) {
        }
        reader.close();

        return response;
    }
}
