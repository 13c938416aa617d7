/*
 * Fetches a book's saved reading position with one GET request. The constructor sets up a private
 * RestTemplate with JSON and form converters, ValnoTraRequestInterceptor, the shared request
 * factory and this endpoint's error handler. getBookReadingPosition then fills the URL template
 * and maps the JSON reply to a BookshelfEntityReadingPosition. The template is configured only in
 * the constructor.
 */
package com.valnotra.android.reader.network.restclients;

import android.content.Context;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntityReadingPosition;
import com.valnotra.android.reader.network.ValnoTraRequestFactory_;
import com.valnotra.android.reader.network.ValnoTraRequestInterceptor;
import com.valnotra.android.reader.network.errorhandlers.GetBookReadingPositionErrorHandler_;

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
    public final class GetBookReadingPositionRestClient_ implements GetBookReadingPositionRestClient {

        private String rootUrl = ValnoTraRequestFactory_.ROOT_URL;
        private RestTemplate restTemplate = new RestTemplate();

        public GetBookReadingPositionRestClient_(Context context) {
            // Clearing the default converters leaves Jackson first, so the response body is read
            // as JSON.
            restTemplate.getMessageConverters().clear();
            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
            restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
            restTemplate.setInterceptors(new ArrayList());
            restTemplate.getInterceptors().add(new ValnoTraRequestInterceptor());
            restTemplate.setRequestFactory(ValnoTraRequestFactory_.getInstance_(context));
            restTemplate.setErrorHandler(GetBookReadingPositionErrorHandler_.getInstance_(context));
        }

        public final BookshelfEntityReadingPosition getBookReadingPosition(int number, String device, String token) {
            String url = rootUrl.concat("/v3/library/books/{number}/reading_position?device={device}&token={token}");
            Map urlVariables = new HashMap();
            // The template fills each placeholder from this map by name. For number 42 the path
            // becomes /v3/library/books/42/reading_position, with device and token in the query.
            urlVariables.put("number", Integer.valueOf(number));
            urlVariables.put("device", device);
            urlVariables.put("token", token);
            return (BookshelfEntityReadingPosition) restTemplate.exchange(url, HttpMethod.GET, null, BookshelfEntityReadingPosition.class, urlVariables).getBody();
        }
    }
