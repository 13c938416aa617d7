/*
 * Sends book updates to the server's library endpoints as POST requests and ignores any response
 * body. Field initializers create the RestTemplate and read ROOT_URL. The constructor then sets
 * JSON and form converters, one ValnoTraRequestInterceptor, the shared request factory and the
 * base error handler. Each method builds a URL template and fills its placeholders from a map of
 * named values, putting device and token in the query string.
 */
package com.valnotra.android.reader.network.restclients;

import android.content.Context;

import com.valnotra.android.reader.model.request.bookshelf.BulkUpdateBooksRequestEntity;
import com.valnotra.android.reader.model.request.bookshelf.UpdateBookRequestEntity;
import com.valnotra.android.reader.network.ValnoTraRequestFactory_;
import com.valnotra.android.reader.network.ValnoTraRequestInterceptor;
import com.valnotra.android.reader.network.errorhandlers.ValnoTraBaseRestErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Rest service implementation.
 */
    public final class BooksRestClient_ implements BooksRestClient {
        private String rootUrl = ValnoTraRequestFactory_.ROOT_URL;
        private RestTemplate restTemplate = new RestTemplate();

        public BooksRestClient_(Context context) {
            restTemplate.getMessageConverters().clear();
            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
            restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
            restTemplate.setInterceptors(new ArrayList());
            // ValnoTraRequestInterceptor is the only interceptor, because the list was just
            // replaced.
            restTemplate.getInterceptors().add(new ValnoTraRequestInterceptor());
            restTemplate.setRequestFactory(ValnoTraRequestFactory_.getInstance_(context));
            // Unlike the sign-in and borrow clients, this one uses a plain
            // ValnoTraBaseRestErrorHandler rather than a per-client handler instance.
            restTemplate.setErrorHandler(new ValnoTraBaseRestErrorHandler());
        }

        public final void updateBook(int number, String device, String token, UpdateBookRequestEntity body) {
            HttpEntity httpRequestEntity = new HttpEntity(body);
                // RestTemplate fills {number}, {device} and {token} by name from urlVariables and
                // encodes the values; a placeholder missing from the map makes expansion fail.
                String url = rootUrl.concat("/v3/library/books/{number}?device={device}&token={token}");
                Map urlVariables = new HashMap();
                // The boxed int expands to its decimal text, so number 42 gives
                // /v3/library/books/42.
                urlVariables.put("number", Integer.valueOf(number));
                urlVariables.put("device", device);
                urlVariables.put("token", token);
                // A null response class makes RestTemplate skip reading the body, so the call
                // returns once the error handler accepts the status.
                restTemplate.exchange(url, HttpMethod.POST, httpRequestEntity, (Class) null, urlVariables);
        }

        public final void bulkUpdate(String device, String token, BulkUpdateBooksRequestEntity body) {
            HttpEntity httpRequestEntity = new HttpEntity(body);
                String url = rootUrl.concat("/v3/library/books/bulk_update?device={device}&token={token}");
                Map urlVariables = new HashMap();
                urlVariables.put("device", device);
                urlVariables.put("token", token);
                restTemplate.exchange(url, HttpMethod.POST, httpRequestEntity, (Class) null, urlVariables);
        }

    }
