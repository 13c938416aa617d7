/*
 * Posts Facebook or Twitter sign-in bodies to the server and returns the token response parsed
 * from JSON. The constructor builds one RestTemplate that both methods share. It has JSON and form
 * converters, a single ValnoTraRequestInterceptor, the shared request factory and this client's
 * own error handler. Each method wraps its body in an HttpEntity, appends a fixed path to ROOT_URL
 * and runs a POST exchange.
 */
package com.valnotra.android.reader.network.restclients;

import android.content.Context;

import com.valnotra.android.reader.model.request.login.FacebookTokenRequestEntity;
import com.valnotra.android.reader.model.request.login.TwitterTokenRequestEntity;
import com.valnotra.android.reader.model.response.login.TokenResponseEntity;
import com.valnotra.android.reader.network.ValnoTraRequestFactory_;
import com.valnotra.android.reader.network.ValnoTraRequestInterceptor;
import com.valnotra.android.reader.network.errorhandlers.AuthenticationSocialNetworkUserErrorHandler_;

import java.util.ArrayList;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

    public final class AuthenticationSocialNetworkUserRestClient_
            implements AuthenticationSocialNetworkUserRestClient {

        private String rootUrl;
        private RestTemplate restTemplate;

        public AuthenticationSocialNetworkUserRestClient_(Context context) {
            restTemplate = new RestTemplate();
            rootUrl = ValnoTraRequestFactory_.ROOT_URL;
                // Clearing first leaves only the two converters added next, tried in that order,
                // so no default RestTemplate converter reads or writes these messages.
                restTemplate.getMessageConverters().clear();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                restTemplate.getMessageConverters().add(new FormHttpMessageConverter());

                // A new list replaces any existing interceptors, so ValnoTraRequestInterceptor
                // is the only one that runs on these requests.
                restTemplate.setInterceptors(new ArrayList());
                restTemplate.getInterceptors().add(new ValnoTraRequestInterceptor());
                restTemplate.setRequestFactory(ValnoTraRequestFactory_.getInstance_(context));

                // Failed responses go to this client's own error handler rather than
                // RestTemplate's default, so any exception for a failed status comes from that
                // handler.
                restTemplate.setErrorHandler(AuthenticationSocialNetworkUserErrorHandler_.getInstance_(context));
        }

        public final TokenResponseEntity authFacebookUser(FacebookTokenRequestEntity body) {
            HttpEntity httpRequestEntity = new HttpEntity(body);
                // The path is joined to ROOT_URL with no separator, so a trailing slash on
                // ROOT_URL would give a double slash in the URL.
                String url = rootUrl.concat("/v3/auth/facebook.json");

                // Jackson maps the reply to TokenResponseEntity, and getBody returns null if the
                // reply has no body.
                return (TokenResponseEntity) restTemplate.exchange(url, HttpMethod.POST, httpRequestEntity, TokenResponseEntity.class).getBody();
        }

        public final TokenResponseEntity authTwitterUser(TwitterTokenRequestEntity body) {
            HttpEntity httpRequestEntity = new HttpEntity(body);
                String url = rootUrl.concat("/v3/auth/twitter.json");

                return (TokenResponseEntity) restTemplate.exchange(url, HttpMethod.POST, httpRequestEntity, TokenResponseEntity.class).getBody();
        }
    }
