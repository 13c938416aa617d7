/*
 * Declares one method that supplies an Android Context to callers.
 */
package app.keystore;

import android.content.Context;

public interface ActivityContextProvider {
    Context getActivityContext();
}
