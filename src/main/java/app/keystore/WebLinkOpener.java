package app.keystore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a web link in whatever app handles it (the browser), through an ACTION_VIEW intent.
 */
public final class WebLinkOpener {

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public void open(String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Outside an activity the intent needs its own task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
