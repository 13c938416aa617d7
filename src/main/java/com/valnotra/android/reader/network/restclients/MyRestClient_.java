/*
 * Uploads a book as a multipart POST and returns the entity that the server reports. The
 * constructor builds a private RestTemplate with JSON and form converters, the shared interceptor,
 * the upload request factory and a base error handler. Callers store headers with setHeader and
 * then call postBook. postBook sends only the stored Content-Type together with the form data, so
 * that header must be set first.
 */
package com.valnotra.android.reader.network.restclients;

import android.content.Context;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.network.ValnoTraRequestFactory_;
import com.valnotra.android.reader.network.ValnoTraRequestInterceptor;
import com.valnotra.android.reader.network.ValnotraUploadRequestFactory_;
import com.valnotra.android.reader.network.errorhandlers.ValnoTraBaseRestErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Rest service implementation.
 */
    public final class MyRestClient_ implements MyRestClient {

        private String rootUrl = ValnoTraRequestFactory_.ROOT_URL;
        private RestTemplate restTemplate = new RestTemplate();
        /**
         * Filled by setHeader and read by postBook. A later call with the same name replaces the
         * earlier value.
         */
        private HashMap<String, String> availableHeaders = new HashMap<String, String>();

        public MyRestClient_(Context context) {
            restTemplate.getMessageConverters().clear();
            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
            // The form converter is what writes the MultiValueMap as multipart parts in postBook.
            restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
            restTemplate.setInterceptors(new ArrayList());
            restTemplate.getInterceptors().add(new ValnoTraRequestInterceptor());
            // Book files go through the streaming upload factory with its longer timeouts.
            restTemplate.setRequestFactory(ValnotraUploadRequestFactory_.getInstance_(context));
            restTemplate.setErrorHandler(new ValnoTraBaseRestErrorHandler());
        }

        public final void setHeader(String name, String value) {
            // Names other than Content-Type are stored but never sent by postBook.
            availableHeaders.put(name, value);
        }

        public final BookshelfEntity postBook(MultiValueMap<String, Object> data) {
            HttpHeaders httpHeaders = new HttpHeaders();
            // The form converter adds the multipart boundary to the Content-Type set here.
            httpHeaders.set("Content-Type", availableHeaders.get("Content-Type"));
            HttpEntity<MultiValueMap<String, Object>> httpRequestEntity = new HttpEntity<MultiValueMap<String, Object>>(data, httpHeaders);
                String url = rootUrl.concat("/v3/library/books/upload.json");
                // No URL variables are passed because the upload path has no placeholders. The
                // JSON reply is read into a BookshelfEntity.
                return (BookshelfEntity) restTemplate.exchange(url, HttpMethod.POST, httpRequestEntity, BookshelfEntity.class).getBody();
        }
    }
