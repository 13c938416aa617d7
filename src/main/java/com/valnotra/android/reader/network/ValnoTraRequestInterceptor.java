/*
 * Spring client interceptor that refuses to send requests while no access token is stored, except
 * to the three sign-in paths. It stamps a User-Agent header on each request before handing it on.
 */
package com.valnotra.android.reader.network;

import android.os.Build;

import com.valnotra.android.reader.service.Preferences;

import java.io.IOException;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

public class ValnoTraRequestInterceptor implements ClientHttpRequestInterceptor {

    public static final String TAG = ValnoTraRequestInterceptor.class.getSimpleName();

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        // only the sign-in endpoints may be called without an access token
        if(Preferences.getInstance().getValnoTraAccessToken().equals("")
                && !request.getURI().getPath().equals("/api/v3/auth.json")
                && !request.getURI().getPath().startsWith("/api/v3/auth/")
                && !request.getURI().getPath().equals("/api/v1/user.json")){

            // Throwing here means the request is never executed.
            throw new IOException("Not signed in.");
        }

        HttpHeaders headers = request.getHeaders();
        // set replaces any User-Agent already present; the OS release, device model and CPU ABI
        // come from android.os.Build.
        headers.set("User-Agent", String.format("MoEYI/%s (Android %s; %s; %s)",
                "2.8.47",
                Build.VERSION.RELEASE,
                Build.MODEL,
                Build.CPU_ABI));

        ClientHttpResponse response = execution.execute(request, body);

        response.getStatusCode();

        return response;
    }
}
