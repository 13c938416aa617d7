/*
 * Plain stand-in for the Zendesk support SDK's user identity (support service, not served).
 */
package zendesk.core;

public interface Identity {
}
