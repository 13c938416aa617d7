/*
 * Serializable UI configuration that can expose a list of further configurations.
 */
package app.keystore;

import java.io.Serializable;
import java.util.List;

public interface UiConfigurable extends Serializable {
  List<UiConfigurable> getUiConfigs();
}
