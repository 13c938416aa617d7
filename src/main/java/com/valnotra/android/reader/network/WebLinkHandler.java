/*
 * Opens a web URL by passing it to a WebLinkOpener built for the given context.
 */
package com.valnotra.android.reader.network;

import android.content.Context;

import app.keystore.WebLinkOpener;

public class WebLinkHandler {

    public static void openWebLink(Context context, String webUrl) {
        new WebLinkOpener.Builder(context).open(webUrl);
    }
}
