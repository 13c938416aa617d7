package com.valnotra.android.reader.network.errorhandlers;

import com.valnotra.android.reader.utils.ValnotraUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.client.ClientHttpResponse;

/**
 * Captures the outcome of a join-library request as a status code plus an optional server message,
 * read later through the static getters. A 201 is success and nulls the message without touching
 * the body. Any other status has its body parsed as JSON, and the "error" string, if present,
 * becomes the message. The fields are static, so the latest response from any instance overwrites
 * them.
 */
public class JoinLibraryErrorHandler extends ValnoTraBaseRestErrorHandler {

    private static final String TAG = JoinLibraryErrorHandler.class.getSimpleName();

    private static int responseCode = 0;
    private static String responseError = null;

    private static final Object syncObject = new Object();

    public static int getResponseCode() {
        return responseCode;
    }

    public static String getResponseError() {
        synchronized (syncObject) {
            return responseError;
        }
    }

    @Override
    public boolean hasError(ClientHttpResponse response) throws IOException {
        boolean result = super.hasError(response);

        responseCode = response.getRawStatusCode();

        // Any success code other than 201 is parsed too and, lacking an "error" key, leaves the
        // message null.
        if (201 == response.getRawStatusCode()) {
            responseError = null;
        } else {
            final String rawResponse = ValnotraUtils.convertStreamToString(response.getBody());
            synchronized (syncObject) {
                try {
                    final JSONObject jsonObject = new JSONObject(rawResponse);
                    if (jsonObject.has("error")) {
                        responseError = jsonObject.getString("error");
                    } else {
                        responseError = null;
                    }
                } catch (JSONException e) {
                    // On a body that is not a JSON object the message becomes null, so text from
                    // an older response never survives.
                    e.getMessage();
                    responseError = null;
                }
            }
        }

        return result;
    }

    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
    }
}
