package app.keystore;

import android.content.Intent;

// An intent to launch, with the id that BookshelfModel2 looks it up by (1 photos, 2 camera)
final class IntentTarget {
    final int id;
    final Intent intent;

    IntentTarget(int id, Intent intent) {
        this.id = id;
        this.intent = intent;
    }
}
