/*
 * Concrete AppCatalogItemView that inflates its layout into itself and assigns the view fields.
 * The constructor registers the instance with its own change notifier. onFinishInflate then
 * inflates the layout once and fires that notifier, which calls onViewChanged to look up the
 * label, app row, name and icon by id. build runs both steps, so a view made in code is ready for
 * bind.
 */
package com.valnotra.android.reader.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnotra.android.reader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppCatalogItemView_ extends AppCatalogItemView implements HasViews, OnViewChangedListener {

  /**
   * Set on first inflation, so a repeated onFinishInflate only forwards to the parent instead of
   * adding the layout's children again.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public AppCatalogItemView_(Context context) {
    super(context);
    init_();
  }

  public static AppCatalogItemView build(Context context) {
    AppCatalogItemView_ instance = new AppCatalogItemView_(context);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public final void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      inflate(getContext(), R.layout.app_catalog_item_view, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    // The static current notifier is swapped for this instance's own one only while registering,
    // then restored. This way the listener is attached to onViewChangedNotifier_ and the shared
    // notifier is left as it was.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public final <T extends View> T internalFindViewById(int id) {
    // This is an unchecked cast. A wrong view type shows up as a ClassCastException at the
    // caller's explicit cast, as in onViewChanged below.
    return (T) findViewById(id);
  }

  @Override
  public final void onViewChanged(HasViews hasViews) {
    label = (TextView) hasViews.internalFindViewById(R.id.app_catalog_item_label);
    app = (View) hasViews.internalFindViewById(R.id.app_catalog_app);
    appName = (TextView) hasViews.internalFindViewById(R.id.app_catalog_app_name);
    appIcon = (ImageView) hasViews.internalFindViewById(R.id.app_catalog_app_icon);
  }

}
