/*
 * Shows a catalog list by attaching an injected adapter to a list view once the layout's views are
 * bound, and closes the screen when the back control is clicked.
 */
package com.valnotra.android.reader.activities;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.adapters.AppCatalogAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_app_catalog)
public class AppCatalogActivity extends FragmentActivity {

    @Bean
    AppCatalogAdapter listAdapter;

    @ViewById(R.id.app_catalog_list_view)
    ListView listView;

    @AfterViews
    void init() {
        // Called only after view binding, so listView already holds whatever the layout lookup
        // returned for the list view id.
        listView.setAdapter(listAdapter);
    }

    @Click(R.id.app_catalog_back)
    void clickBack() {
        finish();
    }
}
