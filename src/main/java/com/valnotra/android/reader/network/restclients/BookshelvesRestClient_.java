/*
 * Lists, creates, updates and deletes the user's bookshelves on the server's library endpoints.
 * Field initializers create the RestTemplate and read ROOT_URL. The constructor then sets JSON and
 * form converters, one ValnoTraRequestInterceptor, the shared request factory and the base error
 * handler. Every method fills its URL template from a map of named values, with device and token
 * in the query string. Only listing uses GET, while create, update and delete all use POST.
 */
package com.valnotra.android.reader.network.restclients;

import android.content.Context;

import com.valnotra.android.reader.model.request.bookshelf.BookshelfRequestEntity;
import com.valnotra.android.reader.model.response.bookshelf.VirtualBookshelfEntity;
import com.valnotra.android.reader.network.ValnoTraRequestFactory_;
import com.valnotra.android.reader.network.ValnoTraRequestInterceptor;
import com.valnotra.android.reader.network.errorhandlers.ValnoTraBaseRestErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Rest service implementation.
 */
    public final class BookshelvesRestClient_ implements BookshelvesRestClient {
        /**
         * Field initializers run before the constructor body, so restTemplate already exists when
         * the constructor starts configuring it.
         */
        private String rootUrl = ValnoTraRequestFactory_.ROOT_URL;
        private RestTemplate restTemplate = new RestTemplate();

        public BookshelvesRestClient_(Context context) {
            restTemplate.getMessageConverters().clear();
            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
            restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
            restTemplate.setInterceptors(new ArrayList());
            // ValnoTraRequestInterceptor is the only interceptor, because the list was just
            // replaced.
            restTemplate.getInterceptors().add(new ValnoTraRequestInterceptor());
            restTemplate.setRequestFactory(ValnoTraRequestFactory_.getInstance_(context));
            restTemplate.setErrorHandler(new ValnoTraBaseRestErrorHandler());
        }

        public final List<VirtualBookshelfEntity> fetchBookshelves(String device, String token) {
            Map urlVariables = new HashMap();
            urlVariables.put("device", device);
            urlVariables.put("token", token);
            // The anonymous subclass keeps List<VirtualBookshelfEntity> as a runtime type, so
            // Jackson builds a list of shelf entities instead of plain maps.
            ParameterizedTypeReference reference = new ParameterizedTypeReference<List<VirtualBookshelfEntity>>() {};

            // No request entity is passed, so the GET carries no body; listing and creating share
            // one URL and differ only by method.
            return (List) restTemplate.exchange(rootUrl.concat("/v3/library/bookshelves?device={device}&token={token}"), HttpMethod.GET, null, reference, urlVariables).getBody();
        }

        public final VirtualBookshelfEntity createBookshelf(String device, String token, BookshelfRequestEntity body) {
            HttpEntity httpRequestEntity = new HttpEntity(body);
                String url = rootUrl.concat("/v3/library/bookshelves?device={device}&token={token}");
                Map urlVariables = new HashMap();
                urlVariables.put("device", device);
                urlVariables.put("token", token);

                // The server's reply is mapped to the created shelf, and getBody returns null if
                // the reply is empty.
                return (VirtualBookshelfEntity)restTemplate.exchange(url, HttpMethod.POST, httpRequestEntity, VirtualBookshelfEntity.class, urlVariables).getBody();
        }

        public final void updateBookshelf(int id, String device, String token, BookshelfRequestEntity body) {
            HttpEntity httpRequestEntity = new HttpEntity(body);
                String url = rootUrl.concat("/v3/library/bookshelves/{id}?device={device}&token={token}");
                Map urlVariables = new HashMap();
                // The id is boxed and expands to its decimal text, so id 7 gives
                // /v3/library/bookshelves/7.
                urlVariables.put("id", Integer.valueOf(id));
                urlVariables.put("device", device);
                urlVariables.put("token", token);
                // The update is a POST rather than a PUT, and the null response class means any
                // reply body is not read.
                restTemplate.exchange(url, HttpMethod.POST, httpRequestEntity, (Class) null, urlVariables);
        }

        public final void deleteBookshelf(int id, String device, String token) {
            // Deletion is a POST to a path ending in /delete rather than an HTTP DELETE, and it is
            // sent with an empty LinkedMultiValueMap as its body.
            MultiValueMap body = new LinkedMultiValueMap();
            HttpEntity httpRequestEntity = new HttpEntity(body);
                String url = rootUrl.concat("/v3/library/bookshelves/{id}/delete?device={device}&token={token}");
                Map urlVariables = new HashMap();
                urlVariables.put("id", Integer.valueOf(id));
                urlVariables.put("device", device);
                urlVariables.put("token", token);
                restTemplate.exchange(url, HttpMethod.POST, httpRequestEntity, (Class) null, urlVariables);
        }
    }
