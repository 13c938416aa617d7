/*
 * Keeps the status and the server's Date header from each book-list response, without reading the
 * body. Both are written together under the lock and read back through the static getters, and the
 * last response from any instance wins.
 */
package com.valnotra.android.reader.network.errorhandlers;

import java.io.IOException;

import org.springframework.http.client.ClientHttpResponse;

public class GetUserBooksListErrorHandler extends ValnoTraBaseRestErrorHandler {

    private static final String TAG = GetUserBooksListErrorHandler.class.getSimpleName();

    private static int responseCode = 0;
    private static String responseError = null;

    private static String dateHeader = null;

    private static final Object syncObject = new Object();

    public static int getResponseCode() {
        return responseCode;
    }

    public static String getResponseError() {
        synchronized (syncObject) {
            return responseError;
        }
    }

    public static String getDateHeader() {
        synchronized (syncObject) {
            return dateHeader;
        }
    }

    @Override
    public boolean hasError(ClientHttpResponse response) throws IOException {
        boolean result = super.hasError(response);

        synchronized (syncObject) {
            responseCode = response.getRawStatusCode();
            // getFirst gives only the first Date value, or null when the header is absent.
            dateHeader = response.getHeaders().getFirst("Date");
        }

        return result;
    }

    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
    }
}
