/*
 * Row view for a catalog list that shows either a section label or an installed app's icon and
 * name, and launches the app when tapped. Its view fields are filled in by the AppCatalogItemView_
 * subclass after inflation, so bind works only on instances built that way.
 */
package com.valnotra.android.reader.views;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnotra.android.reader.adapters.AppCatalogAdapter;

public class AppCatalogItemView extends LinearLayout {
  TextView label;
  View app;
  TextView appName;
  ImageView appIcon;

  public AppCatalogItemView(Context context) {
    super(context);
  }

  /**
   * An item with a non-null label is treated as a header. Otherwise its app fields are used.
   */
  public void bind(final AppCatalogAdapter.Item item) {
    boolean isLabel = item.getLabel() != null;
    this.label.setVisibility(isLabel ? View.VISIBLE : View.GONE);
    this.app.setVisibility(isLabel ? View.GONE : View.VISIBLE);
    // Clearing the listener first stops a reused row from keeping the previous item's click
    // action.
    this.setOnClickListener(null);
    if (isLabel) {
      this.label.setText(item.getLabel());
    } else {
      this.appIcon.setImageDrawable(item.getAppIcon());
      this.appName.setText(item.getAppName());

      // If app cannot be launched then item will be invisible
      final Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(item.getPackageName());
      if (intent != null) {
        this.setOnClickListener(new OnClickListener() {

          @Override
          public void onClick(View v) {
            getContext().startActivity(intent);
          }
        });
      } else {
        // With no launch intent both the label and the app row are hidden, so the row shows
        // nothing and has no click action.
        app.setVisibility(View.GONE);
      }
    }

  }
}
