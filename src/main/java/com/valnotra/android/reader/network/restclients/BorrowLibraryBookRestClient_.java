/*
 * Borrows a book from a library by posting a base request body to a URL built from the library
 * slug and the book id. The constructor configures one RestTemplate, which the method reuses. It
 * has JSON and form converters, a single ValnoTraRequestInterceptor, the shared request factory
 * and this client's own error handler.
 */
package com.valnotra.android.reader.network.restclients;

import android.content.Context;

import com.valnotra.android.reader.model.request.bookshelf.BaseRequestEntity;
import com.valnotra.android.reader.network.ValnoTraRequestFactory_;
import com.valnotra.android.reader.network.ValnoTraRequestInterceptor;
import com.valnotra.android.reader.network.errorhandlers.BorrowLibraryBookErrorHandler_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

    public final class BorrowLibraryBookRestClient_
            implements BorrowLibraryBookRestClient {

        private String rootUrl;
        private RestTemplate restTemplate;

        public BorrowLibraryBookRestClient_(Context context) {
            restTemplate = new RestTemplate();
            rootUrl = ValnoTraRequestFactory_.ROOT_URL;
                restTemplate.getMessageConverters().clear();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                restTemplate.getMessageConverters().add(new FormHttpMessageConverter());

                // ValnoTraRequestInterceptor is the only interceptor, because the list was just
                // replaced.
                restTemplate.setInterceptors(new ArrayList());
                restTemplate.getInterceptors().add(new ValnoTraRequestInterceptor());
                restTemplate.setRequestFactory(ValnoTraRequestFactory_.getInstance_(context));

                // Failed borrow replies go to this client's own error handler, so any exception on
                // a failed status comes from that handler and not from RestTemplate's default.
                restTemplate.setErrorHandler(BorrowLibraryBookErrorHandler_.getInstance_(context));
        }

        public final void borrowLibraryBook(String slug, int bookId, BaseRequestEntity body) {
            HttpEntity httpRequestEntity = new HttpEntity(body);
                // {slug} and {book_id} are filled by name from urlVariables, so the order of the
                // put calls below does not matter; the slug value is encoded on expansion.
                String url = rootUrl.concat("/v3/libraries/{slug}/books/{book_id}/borrow.json");
                Map urlVariables = new HashMap();
                urlVariables.put("book_id", Integer.valueOf(bookId));
                urlVariables.put("slug", slug);
                // The null response class means the reply body is never read, so the method
                // returns once the error handler passes the status.
                restTemplate.exchange(url, HttpMethod.POST, httpRequestEntity, (Class) null, urlVariables);
        }
    }
