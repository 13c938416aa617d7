/*
 * ShelfMarker declares no members, so implementing it adds only a type tag.
 */
package app.keystore;

public interface ShelfMarker {
}
