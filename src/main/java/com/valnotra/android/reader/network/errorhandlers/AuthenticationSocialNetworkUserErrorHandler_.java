/*
 * Binds the authentication handler to an Android Context, which is set at construction and
 * replaced by rebind; both paths then run init_, which is empty.
 */
package com.valnotra.android.reader.network.errorhandlers;

import android.content.Context;

public final class AuthenticationSocialNetworkUserErrorHandler_
    extends AuthenticationSocialNetworkUserErrorHandler
{

    private Context context_;

    private AuthenticationSocialNetworkUserErrorHandler_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call builds a new object, and every one of them shares the parent's static results.
     */
    public static AuthenticationSocialNetworkUserErrorHandler_ getInstance_(Context context) {
        return new AuthenticationSocialNetworkUserErrorHandler_(context);
    }

    private void init_() {
    }

    public final void rebind(Context context) {
        context_ = context;
        init_();
    }

}
