/*
 * Shared base for the request handlers: only a 401 counts as an error, and that case posts an
 * IncorrectCredentialsEvent on the bus so that subscribers learn the credentials were rejected.
 */
package com.valnotra.android.reader.network.errorhandlers;

import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.IncorrectCredentialsEvent;

import java.io.IOException;

import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseErrorHandler;

public class ValnoTraBaseRestErrorHandler implements ResponseErrorHandler{

    public ValnoTraBaseRestErrorHandler() {
    }

    @Override
    public boolean hasError(ClientHttpResponse response) throws IOException {
        boolean result = false;

        // 401: credentials rejected
        if (401 == response.getRawStatusCode()) {
            result = true;
        }

        if (result) {
            BusProvider.getInstance().post(new IncorrectCredentialsEvent());
        }

        return result;
    }

    /**
     * Under the ResponseErrorHandler contract this runs only after hasError returns true; being
     * empty, a 401 throws nothing here.
     */
    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
    }

}
