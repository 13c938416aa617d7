/*
 * Posts a book's reading-time record to the server as JSON. The constructor configures one
 * RestTemplate with converters, an interceptor, a request factory and an error handler, and
 * trackTime then fills the book id into the URL and sends the entity through it.
 */
package com.valnotra.android.reader.network.restclients;

import android.content.Context;

import com.valnotra.android.reader.model.request.reader.TrackTimeRequestEntity;
import com.valnotra.android.reader.network.ValnoTraRequestFactory_;
import com.valnotra.android.reader.network.ValnoTraRequestInterceptor;
import com.valnotra.android.reader.network.errorhandlers.TrackTimeErrorHandler_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public final class TrackTimeRestClient_ implements TrackTimeRestClient {
  private String rootUrl = ValnoTraRequestFactory_.ROOT_URL;

  private RestTemplate restTemplate;

  public TrackTimeRestClient_(Context context) {
    restTemplate = new RestTemplate();
    // Default converters are removed, so only Jackson JSON and form encoding remain.
    restTemplate.getMessageConverters().clear();
    restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
    restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
    // A fresh list means the interceptor added next is the only one.
    restTemplate.setInterceptors(new ArrayList());
    restTemplate.getInterceptors().add(new ValnoTraRequestInterceptor());
    restTemplate.setRequestFactory(ValnoTraRequestFactory_.getInstance_(context));
    restTemplate.setErrorHandler(TrackTimeErrorHandler_.getInstance_(context));
  }

  @Override
  public final void trackTime(int id, TrackTimeRequestEntity entity) {
    HttpEntity<TrackTimeRequestEntity> httpEntity_ = new HttpEntity(entity);
    Map urlVariables_ = new HashMap();
    String url_ = rootUrl + "/v1/library/books/{number}/track_time.json";
    // Fills the {number} placeholder, so id 42 gives .../books/42/track_time.json.
    urlVariables_.put("number", Integer.valueOf(id));
    // A null response type means no response body is read; failures go to the error handler set in
    // the constructor.
    restTemplate.exchange(url_, HttpMethod.POST, httpEntity_, (Class) null, urlVariables_);
  }
}
