/*
 * Plain stand-in for the Zendesk support SDK's ticket screen (support service, not served). The
 * builder takes the subject and fields, and show() opens nothing: no ticket can be filed here.
 */
package zendesk.support.request;

import android.content.Context;
import android.util.Log;

import java.util.List;

import zendesk.support.CustomField;

public final class RequestActivity {

    private RequestActivity() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private String subject;
        private List<CustomField> customFields;

        public Builder withRequestSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder withCustomFields(List<CustomField> customFields) {
            this.customFields = customFields;
            return this;
        }

        public void show(Context context) {
            Log.i("Zendesk", "support service unavailable; request not opened: " + subject);
        }
    }
}
