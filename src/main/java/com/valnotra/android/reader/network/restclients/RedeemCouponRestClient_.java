/*
 * Posts a coupon code for redemption. The constructor sets a private RestTemplate to JSON and form
 * converters, ValnoTraRequestInterceptor, the shared request factory and a new
 * RedeemCouponErrorHandler. redeemCouponCode wraps the request entity and posts it to a fixed URL,
 * ignoring any response body.
 */
package com.valnotra.android.reader.network.restclients;

import android.content.Context;

import com.valnotra.android.reader.model.request.coupons.RedeemCouponCodeRequestEntity;
import com.valnotra.android.reader.network.ValnoTraRequestFactory_;
import com.valnotra.android.reader.network.ValnoTraRequestInterceptor;
import com.valnotra.android.reader.network.errorhandlers.RedeemCouponErrorHandler;

import java.util.ArrayList;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Rest service implementation.
 */
    public final class RedeemCouponRestClient_ implements RedeemCouponRestClient {

        private String rootUrl = ValnoTraRequestFactory_.ROOT_URL;
        private RestTemplate restTemplate = new RestTemplate();

        public RedeemCouponRestClient_(Context context) {
            restTemplate.getMessageConverters().clear();
            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
            restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
            restTemplate.setInterceptors(new ArrayList());
            restTemplate.getInterceptors().add(new ValnoTraRequestInterceptor());
            restTemplate.setRequestFactory(ValnoTraRequestFactory_.getInstance_(context));
            // A refused code is thrown as the handler's RestError, whose message the caller shows.
            restTemplate.setErrorHandler(new RedeemCouponErrorHandler());
        }

        public final void redeemCouponCode(RedeemCouponCodeRequestEntity body) {
            // The entity has no headers, so the JSON converter, first in the list, serializes the
            // coupon request and sets its content type.
            HttpEntity httpRequestEntity = new HttpEntity(body);
                String url = rootUrl.concat("/v3/coupons/redeem.json");
                // The path has no placeholders, so no variable map is passed, and the null
                // response type skips reading the reply.
                restTemplate.exchange(url, HttpMethod.POST, httpRequestEntity, (Class) null);
        }
    }
