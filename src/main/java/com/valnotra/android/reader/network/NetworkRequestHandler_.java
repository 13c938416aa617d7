/*
 * Builds a NetworkRequestHandler wired to one Android Context. init_ first assigns the preferences
 * and the six request listeners through their getInstance_ factories. It then sets the service
 * reference and creates the ten REST clients from the same context. afterInject is called only
 * after every field is assigned, so it can rely on all of them. rebind replaces the context and
 * repeats the whole sequence.
 */
package com.valnotra.android.reader.network;

import android.content.Context;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.network.requestlisteners.BooksRequestListener_;
import com.valnotra.android.reader.network.requestlisteners.BookshelvesRequestListener_;
import com.valnotra.android.reader.network.requestlisteners.CheckCanBorrowLibraryBookRequestListener_;
import com.valnotra.android.reader.network.requestlisteners.CreateHighlightRequestListener_;
import com.valnotra.android.reader.network.requestlisteners.DeleteHighlightRequestListener_;
import com.valnotra.android.reader.network.requestlisteners.UpdateHighlightRequestListener_;
import com.valnotra.android.reader.network.restclients.AuthenticationSocialNetworkUserRestClient_;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient_;
import com.valnotra.android.reader.network.restclients.BorrowLibraryBookRestClient_;
import com.valnotra.android.reader.network.restclients.BuyBookRestClient_;
import com.valnotra.android.reader.network.restclients.GetBookReadingPositionRestClient_;
import com.valnotra.android.reader.network.restclients.GetUserBooksListRestClient_;
import com.valnotra.android.reader.network.restclients.JoinLibraryRestClient_;
import com.valnotra.android.reader.network.restclients.LeaveLibraryRestClient_;
import com.valnotra.android.reader.network.restclients.RedeemCouponRestClient_;
import com.valnotra.android.reader.network.restclients.TrackTimeRestClient_;
import com.valnotra.android.reader.service.ValnoTraService;

public final class NetworkRequestHandler_ extends NetworkRequestHandler {
    private Context context_;

    private NetworkRequestHandler_(Context context) {
        this.context_ = context;
        init_();
    }

    /**
     * Each call constructs a new handler and runs init_ once from the constructor.
     */
    public static NetworkRequestHandler_ getInstance_(Context context) {
        return new NetworkRequestHandler_(context);
    }

    private void init_() {
        mPrefs = new ValnotraPrefs_(context_);
        // All six listener fields are filled before the REST clients are created. Each one is
        // obtained through its own getInstance_ with this handler's context.
        createHighlightRequestListener = CreateHighlightRequestListener_.getInstance_(context_);
        updateHighlightRequestListener = UpdateHighlightRequestListener_.getInstance_(context_);
        deleteHighlightRequestListener = DeleteHighlightRequestListener_.getInstance_(context_);
        checkCanBorrowLibraryBookRequestListener = CheckCanBorrowLibraryBookRequestListener_.getInstance_(context_);
        bookshelvesRequestListener = BookshelvesRequestListener_.getInstance_(context_);
        booksRequestListener = BooksRequestListener_.getInstance_(context_);
        Context context_0 = context_;
        // mContext is assigned only when the context is a ValnoTraService. For any other context
        // it is left as it was. A null context throws NullPointerException at getClass, so init_
        // fails before any REST client is created.
        if (context_0 instanceof ValnoTraService) {
            mContext = ((ValnoTraService) context_0);
        } else {
            context_0.getClass();
        }
        // Each client is constructed directly with the stored context, and each rebind creates a
        // new one.
        mRestClient = new ValnotraRestClient_(context_);
        redeemCouponRestClient = new RedeemCouponRestClient_(context_);
        joinLibraryRestClient = new JoinLibraryRestClient_(context_);
        leaveLibraryRestClient = new LeaveLibraryRestClient_(context_);
        borrowLibraryBookRestClient = new BorrowLibraryBookRestClient_(context_);
        buyBookRestClient = new BuyBookRestClient_(context_);
        getUserBooksListRestClient = new GetUserBooksListRestClient_(context_);
        trackTimeRestClient = new TrackTimeRestClient_(context_);
        getBookReadingPositionRestClient = new GetBookReadingPositionRestClient_(context_);
        authenticationSocialNetworkRestClient = new AuthenticationSocialNetworkUserRestClient_(context_);
        // Called last, so every preference, listener, client and mContext assignment above is
        // already in place when it runs.
        afterInject();
    }

    /**
     * The new context replaces the old one before init_ runs, so every dependency is rebuilt from
     * the new context and afterInject runs again.
     */
    public final void rebind(Context context) {
        context_ = context;
        init_();
    }
}
