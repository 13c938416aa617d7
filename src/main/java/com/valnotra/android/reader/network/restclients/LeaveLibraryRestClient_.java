/*
 * Posts a request that leaves the library named by a slug, the counterpart of the join client. Its
 * constructor sets a private RestTemplate to JSON and form converters, ValnoTraRequestInterceptor,
 * the shared request factory and the leave endpoint's error handler. leaveLibrary posts the
 * wrapped body to the slug's leave URL without reading a reply.
 */
package com.valnotra.android.reader.network.restclients;

import android.content.Context;

import com.valnotra.android.reader.model.request.bookshelf.BaseRequestEntity;
import com.valnotra.android.reader.network.ValnoTraRequestFactory_;
import com.valnotra.android.reader.network.ValnoTraRequestInterceptor;
import com.valnotra.android.reader.network.errorhandlers.LeaveLibraryErrorHandler_;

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
    public final class LeaveLibraryRestClient_ implements LeaveLibraryRestClient {

        private String rootUrl = ValnoTraRequestFactory_.ROOT_URL;
        private RestTemplate restTemplate = new RestTemplate();

        public LeaveLibraryRestClient_(Context context) {
            restTemplate.getMessageConverters().clear();
            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
            restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
            restTemplate.setInterceptors(new ArrayList());
            restTemplate.getInterceptors().add(new ValnoTraRequestInterceptor());
            restTemplate.setRequestFactory(ValnoTraRequestFactory_.getInstance_(context));
            // This handler, not the return value, is what sees the response status, because
            // leaveLibrary keeps nothing from exchange.
            restTemplate.setErrorHandler(LeaveLibraryErrorHandler_.getInstance_(context));
        }

        public final void leaveLibrary(String slug, BaseRequestEntity body) {
            HttpEntity httpRequestEntity = new HttpEntity(body);
                // With slug "history" the template yields /v3/libraries/history/leave.json.
                String url = rootUrl.concat("/v3/libraries/{slug}/leave.json");
                Map urlVariables = new HashMap();
                urlVariables.put("slug", slug);
                // Passing (Class) null as the response type means no converter reads the response
                // body.
                restTemplate.exchange(url, HttpMethod.POST, httpRequestEntity, (Class) null, urlVariables);
        }
    }
