/*
 * Requests one page of the user's books as a JSON array. The constructor wires a private
 * RestTemplate with JSON and form converters, the shared interceptor and request factory, and the
 * list endpoint's error handler. getUserBooksListV3 fills a URL template from all ten arguments
 * and maps the reply to a BookshelfEntity array. Every query parameter is sent on each call, even
 * when its filter is unused.
 */
package com.valnotra.android.reader.network.restclients;

import android.content.Context;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.network.ValnoTraRequestFactory_;
import com.valnotra.android.reader.network.ValnoTraRequestInterceptor;
import com.valnotra.android.reader.network.errorhandlers.GetUserBooksListErrorHandler_;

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
    public final class GetUserBooksListRestClient_ implements GetUserBooksListRestClient {

        private String rootUrl = ValnoTraRequestFactory_.ROOT_URL;
        private RestTemplate restTemplate = new RestTemplate();

        public GetUserBooksListRestClient_(Context context) {
            restTemplate.getMessageConverters().clear();
            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
            restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
            // The fresh list replaces any existing interceptors, so ValnoTraRequestInterceptor is
            // the only one.
            restTemplate.setInterceptors(new ArrayList());
            restTemplate.getInterceptors().add(new ValnoTraRequestInterceptor());
            restTemplate.setRequestFactory(ValnoTraRequestFactory_.getInstance_(context));
            // The handler keeps the response's Date header, which the caller reads right after.
            restTemplate.setErrorHandler(GetUserBooksListErrorHandler_.getInstance_(context));
        }

        public final BookshelfEntity[] getUserBooksListV3(String device, String token, String ids, String query, String categories,
                                                          String tags, Integer bookshelfId, int page, int perPage, String sort) {
            // A null filter expands to an empty parameter value.
            String url = rootUrl.concat("/v3/library/books?device={device}&token={token}&ids={ids}&query={query}"
                    + "&categories={categories}&tags={tags}&bookshelf_id={bookshelf_id}&page={page}&per_page={per_page}&sort={sort}");
            Map urlVariables = new HashMap();
            urlVariables.put("device", device);
            urlVariables.put("token", token);
            urlVariables.put("ids", ids);
            urlVariables.put("query", query);
            urlVariables.put("categories", categories);
            urlVariables.put("tags", tags);
            // bookshelfId is an Integer and may be null, unlike page and perPage, which are always
            // numbers.
            urlVariables.put("bookshelf_id", bookshelfId);
            // For page 2 and perPage 20, the query carries &page=2&per_page=20 before the sort
            // value.
            urlVariables.put("page", Integer.valueOf(page));
            urlVariables.put("per_page", Integer.valueOf(perPage));
            urlVariables.put("sort", sort);
            // The JSON array reply is bound to BookshelfEntity[] by Jackson, the only converter
            // here that reads JSON.
            return (BookshelfEntity[]) restTemplate.exchange(url, HttpMethod.GET, null, BookshelfEntity[].class, urlVariables).getBody();
        }
    }
