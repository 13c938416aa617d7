/*
 * Collects field validation errors from an authentication response for the caller to read after
 * the request. hasError lets the base class deal with a 401 first and records the status. On a 422
 * it then reads the JSON body for per-field messages. The results are static and shared by every
 * instance, so each response overwrites them, and they must be read before the next call.
 */
package com.valnotra.android.reader.network.errorhandlers;

import com.valnotra.android.reader.utils.ValnotraUtils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.client.ClientHttpResponse;

public class AuthenticationSocialNetworkUserErrorHandler extends ValnoTraBaseRestErrorHandler {

    private static final String TAG = AuthenticationSocialNetworkUserErrorHandler.class.getSimpleName();

    /**
     * Status of the latest response seen by any instance; it is 0 until the first one arrives.
     */
    private static int responseCode = 0;
    private static String responseError = null;
    
    /**
     * The two flags tell which field failed; both can be true at once while responseError holds a
     * single message.
     */
    private static boolean birthdateError = false;
    private static boolean emailError = false;

    private static final Object syncObject = new Object(); 

    public static int getResponseCode() {
        return responseCode;
    }

    public static String getResponseError() {
        synchronized (syncObject) {
            return responseError;
        }
    }
    
    public static boolean isBirthdateError() {
        synchronized (syncObject) {
        	return birthdateError;
        }
    }
    
    public static boolean isEmailError() {
    	synchronized (syncObject) {
    		return emailError;
    	}
    }
    
    @Override
    public boolean hasError(ClientHttpResponse response) throws IOException {
        boolean result = super.hasError(response);

        responseCode = response.getRawStatusCode();
        // Cleared on every response, so a success or a non-422 failure never reports the previous
        // call's validation error.
        responseError = null;
        emailError = false;
        birthdateError = false;

        // 422: validation errors keyed by field name
        if (422 == response.getRawStatusCode()) {
            final String rawResponse = ValnotraUtils.convertStreamToString(response.getBody());
            synchronized (syncObject) {
                try {
                    final JSONObject jsonObject = new JSONObject(rawResponse);

                    if (jsonObject.has("profile.date_of_birth")) {
                		final JSONArray errorArray = jsonObject.getJSONArray("profile.date_of_birth");
                		responseError = "Birthday: " + errorArray.getString(0);
                    	birthdateError = true;
                    }
                    
                    // Checked after the birthday key, so when both keys are present the email
                    // message wins: for {"profile.date_of_birth":["is invalid"],"email":["is
                    // taken"]} responseError becomes "E-mail: is taken" and both flags are set.
                    if (jsonObject.has("email")) {
                		final JSONArray errorArray = jsonObject.getJSONArray("email");
                		responseError = "E-mail: " + errorArray.getString(0);
                		emailError = true;
                    }
                    
                    if (!jsonObject.has("profile.date_of_birth") && !jsonObject.has("email")) {
                    	responseError = null;
                    	birthdateError = false; 
                    	emailError = false;
                    }
                } catch (JSONException e) {
                    e.getMessage();
                }
            }
        }

        return result;
    }

    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
    }
}
