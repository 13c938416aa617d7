/*
 * Declares the calls that trade a Facebook or Twitter sign-in request body for a token response.
 * AuthenticationSocialNetworkUserRestClient_ posts each body to its own endpoint.
 */
package com.valnotra.android.reader.network.restclients;

import com.valnotra.android.reader.model.request.login.FacebookTokenRequestEntity;
import com.valnotra.android.reader.model.request.login.TwitterTokenRequestEntity;
import com.valnotra.android.reader.model.response.login.TokenResponseEntity;

public interface AuthenticationSocialNetworkUserRestClient  {

    TokenResponseEntity authFacebookUser(FacebookTokenRequestEntity body);

    TokenResponseEntity authTwitterUser(TwitterTokenRequestEntity body);

}
