package com.valnotra.android.reader.network;

import org.springframework.http.client.SimpleClientHttpRequestFactory;

public class ValnoTraRequestFactory
    extends SimpleClientHttpRequestFactory
{

    /**
     * Root of every REST client's paths. Runs and tests point it at a local server through the
     * valnotra.server system property.
     */
    public static final String ROOT_URL = System.getProperty("valnotra.server", "https://reader-service.example/api");

    /**
     * Read and connect timeouts are both 15 seconds, in milliseconds.
     */
    void afterinject() {
        setReadTimeout(15000);
        setConnectTimeout(15000);
    }

}
