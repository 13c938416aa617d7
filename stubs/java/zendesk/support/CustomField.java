/*
 * Plain stand-in for a Zendesk support ticket's custom field (support service, not served).
 */
package zendesk.support;

public class CustomField {

    private final Long id;
    private final String value;

    public CustomField(Long id, String value) {
        this.id = id;
        this.value = value;
    }
}
