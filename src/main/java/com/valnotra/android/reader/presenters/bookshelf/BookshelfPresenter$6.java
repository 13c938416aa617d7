/*
 * Shows the filter dialog once facets arrive, or the given error message when showDialog is false.
 * The dialog gets the cloud tags and categories when the cloud tab is selected, and the device
 * ones otherwise. It uses the tablet form or the phone form depending on the device, and only the
 * phone form receives the position.
 */
package com.valnotra.android.reader.presenters.bookshelf;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfFacetsEntity;

public final class BookshelfPresenter$6 implements Runnable {
    private BookshelfPresenter presenter;
    private boolean showDialog;
    private BookshelfFacetsEntity facets;
    private int position;
    private String message;

    public BookshelfPresenter$6(
            BookshelfPresenter presenter,
            boolean showDialog,
            BookshelfFacetsEntity facets,
            int position,
            String message) {
        this.presenter = presenter;
        this.showDialog = showDialog;
        this.facets = facets;
        this.position = position;
        this.message = message;
    }

    @Override
    public final void run() {
        if (showDialog) {
            // firstLoad runs only on the dialog path, before any view access.
            presenter.firstLoad();

            try {
                // Tab and device checks come first, and isActive is tested inside each branch, so
                // an inactive presenter shows no dialog.
                if (presenter.getView().isCloudTabSelected()) {
                    if (presenter.model.isTablet()) {
                        if (presenter.isActive()) {
                            presenter.getView().showFilterDialogTablet(facets, presenter.cloudFacetTags, presenter.cloudFacetCategories);
                        }
                    } else if (presenter.isActive()) {
                        presenter.getView().showFilterDialogPhone(
                                facets,
                                position,
                                presenter.cloudFacetTags,
                                presenter.cloudFacetCategories);
                    }
                } else if (presenter.model.isTablet()) {
                    if (presenter.isActive()) {
                        presenter.getView().showFilterDialogTablet(
                                facets,
                                presenter.deviceFacetTags,
                                presenter.deviceFacetCategories);
                    }
                } else if (presenter.isActive()) {
                    presenter.getView().showFilterDialogPhone(
                            facets,
                            position,
                            presenter.deviceFacetTags,
                            presenter.deviceFacetCategories);
                }
            } catch (NullPointerException ignored) { }
        } else {
            presenter.showErrorMessage(message);
        }
    }
}
