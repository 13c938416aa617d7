/*
 * Sends two store purchase calls over one RestTemplate that the constructor sets up with JSON and
 * form converters, the app's request interceptor, the shared request factory and the buy-book
 * error handler. buyBook and addBookToLibrary each POST the given request entity as the body. The
 * URL is the root URL with the book number filled in. Neither method reads a reply.
 */
package com.valnotra.android.reader.network.restclients;

import android.content.Context;

import com.valnotra.android.reader.model.request.bookshelf.BaseRequestEntity;
import com.valnotra.android.reader.model.request.store.BuyBookRequestEntity;
import com.valnotra.android.reader.network.ValnoTraRequestFactory_;
import com.valnotra.android.reader.network.ValnoTraRequestInterceptor;
import com.valnotra.android.reader.network.errorhandlers.BuyBookErrorHandler_;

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
    public final class BuyBookRestClient_ implements BuyBookRestClient {

        private String rootUrl = ValnoTraRequestFactory_.ROOT_URL;
        private RestTemplate restTemplate = new RestTemplate();

        public BuyBookRestClient_(Context context) {
            // Clearing the default converters first means only JSON and form bodies can be written
            // or read, so any other body type finds no converter.
            restTemplate.getMessageConverters().clear();
            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
            restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
            // A fresh list is set before the add, so this client holds just the one interceptor.
            restTemplate.setInterceptors(new ArrayList());
            restTemplate.getInterceptors().add(new ValnoTraRequestInterceptor());
            restTemplate.setRequestFactory(ValnoTraRequestFactory_.getInstance_(context));
            // The caller judges both calls by the status code this handler keeps.
            restTemplate.setErrorHandler(BuyBookErrorHandler_.getInstance_(context));
        }

        public final void buyBook(int number, BuyBookRequestEntity body) {
            HttpEntity httpRequestEntity = new HttpEntity(body);
                // RestTemplate fills {number} from urlVariables, so book number 42 gives
                // /v3/store/books/42/buy.json after the root URL.
                String url = rootUrl.concat("/v3/store/books/{number}/buy.json");
                Map urlVariables = new HashMap();
                urlVariables.put("number", Integer.valueOf(number));
                // A null response type leaves the reply body unread, so this method returns
                // nothing to its caller.
                restTemplate.exchange(url, HttpMethod.POST, httpRequestEntity, (Class) null, urlVariables);
        }

        public final void addBookToLibrary(int number, BaseRequestEntity body) {
            HttpEntity httpRequestEntity = new HttpEntity(body);
                // The same number fill as buyBook, but against add_to_library.json; 42 gives
                // /v3/store/books/42/add_to_library.json.
                String url = rootUrl.concat("/v3/store/books/{number}/add_to_library.json");
                Map urlVariables = new HashMap();
                urlVariables.put("number", Integer.valueOf(number));
                restTemplate.exchange(url, HttpMethod.POST, httpRequestEntity, (Class) null, urlVariables);
        }
    }
