/*
 * Stores one UiConfigurable under a single fixed key in an Intent, Bundle or Map, and reads it
 * back as a requested type. The readers return null when the container is null, when the key is
 * missing, or when the stored value is not an instance of the class asked for. findByType and
 * addIfAbsent look up configs in a list by runtime class.
 */
package app.keystore;

import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ZendeskUiConfigs {
  private static String CONFIG_KEY = "ZENDESK_UI_CONFIG";

  public static void putInIntent(Intent intent, UiConfigurable config) {
    intent.putExtra(CONFIG_KEY, config);
  }

  public static void putInBundle(Bundle bundle, UiConfigurable config) {
    bundle.putSerializable(CONFIG_KEY, config);
  }

  public static void putInMap(Map<String, Object> map, UiConfigurable config) {
    map.put(CONFIG_KEY, config);
  }

  public static <E extends UiConfigurable> E getFromBundle(Bundle bundle, Class<E> clazz) {
    if (bundle != null && bundle.containsKey(CONFIG_KEY)) {
      Serializable config = bundle.getSerializable(CONFIG_KEY);
      if (clazz.isInstance(config)) return clazz.cast(config);
    }

    return null;
  }

  public static <E extends UiConfigurable> E getFromMap(Map<String, Object> map, Class<E> clazz) {
    if (map != null && map.containsKey(CONFIG_KEY)) {
      Object config = map.get(CONFIG_KEY);
      if (clazz.isInstance(config)) return clazz.cast(config);
    }

    return null;
  }

  public static <E extends UiConfigurable> E findByType(List<UiConfigurable> configs, Class<E> clazz) {
    for (UiConfigurable config : configs) {
      if (clazz.isInstance(config)) {
        return clazz.cast(config);
      }
    }

    return null;
  }

  public static List<UiConfigurable> addIfAbsent(List<UiConfigurable> configs, UiConfigurable config) {
    // Works on a copy, so the caller's list is not changed; the config is added only when no
    // element is an instance of its runtime class or a subclass of it.
    List<UiConfigurable> result = new ArrayList<>(configs);
    UiConfigurable existing = findByType(configs, config.getClass());
    if (existing == null) {
      result.add(config);
    }

    return result;
  }
}
