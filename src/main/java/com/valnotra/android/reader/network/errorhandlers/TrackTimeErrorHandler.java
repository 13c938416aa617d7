/*
 * Records the status and server error text of the most recent HTTP response in static fields,
 * which callers read back through getResponseCode and getResponseError. hasError returns the base
 * class's verdict unchanged. As a side effect it stores the raw status and, for a non-2xx reply,
 * the body's "error" string. handleError is empty, so a response the base class flags raises
 * nothing here. The fields are shared by every instance and are overwritten by each response.
 */
package com.valnotra.android.reader.network.errorhandlers;

import com.valnotra.android.reader.utils.ValnotraUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.client.ClientHttpResponse;

public class TrackTimeErrorHandler extends ValnoTraBaseRestErrorHandler {
    private static final String TAG = TrackTimeErrorHandler.class.getSimpleName();

    private static int responseCode = 0;
    private static String responseError = null;
    private static Object syncObject = new Object();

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
        boolean returnUserUploadedErrorCode = super.hasError(response);

        TrackTimeErrorHandler.responseCode = response.getRawStatusCode();

        // Integer division groups codes by hundreds. For 404, 404/100 gives 4, so the body is
        // parsed. For 204 it gives 2, so the stored error is cleared.
        if (responseCode / 100 != 2) {
            String responseString = ValnotraUtils.convertStreamToString(response.getBody());

            synchronized (syncObject) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);

                    if (jsonObject.has("error")) {
                        TrackTimeErrorHandler.responseError = jsonObject.getString("error");
                    } else {
                        TrackTimeErrorHandler.responseError = null;
                    }

                } catch (JSONException ignored) {
                    ignored.getMessage();
                    TrackTimeErrorHandler.responseError = null;
                }
            }
        } else {
            TrackTimeErrorHandler.responseError = null;
        }

        return returnUserUploadedErrorCode;
    }

    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
    }
}
