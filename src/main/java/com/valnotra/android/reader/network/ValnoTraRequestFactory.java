package com.valnotra.android.reader.network;

import org.springframework.http.client.SimpleClientHttpRequestFactory;

public class ValnoTraRequestFactory
    extends SimpleClientHttpRequestFactory
{


    /**
     * Read and connect timeouts are both 15 seconds, in milliseconds.
     */
    void afterinject() {
        setReadTimeout(15000);
        setConnectTimeout(15000);
    }

}
