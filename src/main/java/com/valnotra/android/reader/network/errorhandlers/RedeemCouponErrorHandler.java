package com.valnotra.android.reader.network.errorhandlers;

import com.valnotra.android.reader.utils.ValnotraUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.client.ClientHttpResponse;

/**
 * Any status outside 2xx fails the redemption. The server's "error" text is thrown as a RestError,
 * which RestTemplate wraps, so the caller finds it as the exception's cause.
 */
public class RedeemCouponErrorHandler extends ValnoTraBaseRestErrorHandler {

    @Override
    public boolean hasError(ClientHttpResponse response) throws IOException {
        boolean result = super.hasError(response);
        return result || (response.getRawStatusCode() / 100 != 2);
    }

    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
        String errorMessage = null;
        try {
            final JSONObject jsonObject = new JSONObject(ValnotraUtils.convertStreamToString(response.getBody()));
            if (jsonObject.has("error")) {
                errorMessage = jsonObject.getString("error");
            }
        } catch (JSONException e) {
            // a body that is not a JSON object leaves no message
            e.getMessage();
        }
        throw new RestError(errorMessage);
    }

    /**
     * The server's reason for refusing a coupon code.
     */
    public static class RestError extends IOException {

        public RestError(String message) {
            super(message);
        }
    }
}
