/*
 * A Spring request factory that sends request bodies without buffering them in memory. The
 * subclass's init_ calls afterinject to add 30-second read and connect timeouts.
 */
package com.valnotra.android.reader.network;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;

import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.SimpleClientHttpRequestFactory;

/**
 * Request factory that streams request bodies in 1024-byte chunks instead of buffering them.
 */
public class ValnotraUploadRequestFactory extends SimpleClientHttpRequestFactory {

    public ValnotraUploadRequestFactory() {
        super();
        // With buffering off, Spring streams a body of unknown length through HttpURLConnection's
        // chunked mode, here in 1024-byte chunks.
        setChunkSize(1024);
        setBufferRequestBody(false);
    }

    /**
     * Package-private, and called from the subclass's init_. It sets both timeouts to 30 000 ms,
     * and an instance that skips it keeps the defaults.
     */
    void afterinject() {
        setReadTimeout(30 * 1000);
        setConnectTimeout(30 * 1000);
    }

    @Override
    public ClientHttpRequest createRequest(URI uri, HttpMethod httpMethod) throws IOException {
        return super.createRequest(uri, httpMethod);
    }

    @Override
    public void prepareConnection(HttpURLConnection connection, String httpMethod) throws IOException {
        // Buffering is turned off again before each connection is prepared.
        setBufferRequestBody(false);
        super.prepareConnection(connection, httpMethod);
    }
}
