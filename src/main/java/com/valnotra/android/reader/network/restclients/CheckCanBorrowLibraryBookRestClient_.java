/*
 * Asks the server whether a library book may be borrowed. It uses one RestTemplate, set up in the
 * constructor the same way as BuyBookRestClient_ but with the can-borrow error handler.
 * borrowLibraryBook fills the URL template from its arguments, sends a GET, and converts the JSON
 * reply into a CheckCanBorrowLibraryBookEntity.
 */
package com.valnotra.android.reader.network.restclients;

import android.content.Context;

import com.valnotra.android.reader.model.response.library.CheckCanBorrowLibraryBookEntity;
import com.valnotra.android.reader.network.ValnoTraRequestFactory_;
import com.valnotra.android.reader.network.ValnoTraRequestInterceptor;
import com.valnotra.android.reader.network.errorhandlers.CheckCanBorrowLibraryBookErrorHandler_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpMethod;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Rest service implementation.
 */
    public final class CheckCanBorrowLibraryBookRestClient_ implements CheckCanBorrowLibraryBookRestClient {

        private String rootUrl = ValnoTraRequestFactory_.ROOT_URL;
        private RestTemplate restTemplate = new RestTemplate();

        /**
         * Clearing the converters leaves JSON and form only, so the reply must be JSON for the
         * entity to be read.
         */
        public CheckCanBorrowLibraryBookRestClient_(Context context) {
            restTemplate.getMessageConverters().clear();
            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
            restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
            restTemplate.setInterceptors(new ArrayList());
            restTemplate.getInterceptors().add(new ValnoTraRequestInterceptor());
            restTemplate.setRequestFactory(ValnoTraRequestFactory_.getInstance_(context));
            restTemplate.setErrorHandler(CheckCanBorrowLibraryBookErrorHandler_.getInstance_(context));
        }

        public final CheckCanBorrowLibraryBookEntity borrowLibraryBook(String slug, int bookId, String device, String token) {
            // Device and token travel as query parameters. RestTemplate encodes each variable into
            // the template, so slug "city" and book id 7 give
            // /v3/libraries/city/books/7/can_borrow.json with device and token appended.
            String url = rootUrl.concat("/v3/libraries/{slug}/books/{book_id}/can_borrow.json?device={device}&token={token}");
            Map urlVariables = new HashMap();
            urlVariables.put("slug", slug);
            urlVariables.put("book_id", Integer.valueOf(bookId));
            urlVariables.put("device", device);
            urlVariables.put("token", token);
            // The GET carries no request entity, and the method returns the converted body, which
            // is null when the reply has no body.
            return (CheckCanBorrowLibraryBookEntity) restTemplate.exchange(url, HttpMethod.GET, null, CheckCanBorrowLibraryBookEntity.class, urlVariables).getBody();
        }
    }
