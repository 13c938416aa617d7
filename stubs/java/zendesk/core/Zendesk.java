/*
 * Plain stand-in for the Zendesk support SDK's entry point (support service, not served). It only
 * holds the identity that the session sets; nothing is sent.
 */
package zendesk.core;

public enum Zendesk {
    INSTANCE;

    private Identity identity;

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }
}
