package com.valnotra.android.reader.network.errorhandlers;

import java.io.IOException;

import org.springframework.http.client.ClientHttpResponse;

/**
 * The status of the last reading-position fetch is kept in a static field shared by every
 * instance. The body is left unread: the caller takes the call's result for any status and flags
 * a status other than 200 as failed.
 */
public class GetBookReadingPositionErrorHandler extends ValnoTraBaseRestErrorHandler {

    private static final String TAG = GetBookReadingPositionErrorHandler.class.getSimpleName();

    private static int responseCode = 0;

    public static int getResponseCode() {
        return responseCode;
    }

    @Override
    public boolean hasError(ClientHttpResponse response) throws IOException {
        boolean result = super.hasError(response);

        responseCode = response.getRawStatusCode();

        return result;
    }

    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
    }
}
