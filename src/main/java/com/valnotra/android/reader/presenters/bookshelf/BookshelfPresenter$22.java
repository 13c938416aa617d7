package com.valnotra.android.reader.presenters.bookshelf;

import com.valnotra.android.reader.Constants;

/**
 * Reports an app update check result.
 */
public final class BookshelfPresenter$22 implements Runnable {
    private BookshelfPresenter presenter;
    private boolean showResult;
    private Constants.UPDATE_CHECK_RESULT updateCheckResult;

    public BookshelfPresenter$22(BookshelfPresenter presenter, boolean showResult, Constants.UPDATE_CHECK_RESULT updateCheckResult) {
        this.presenter = presenter;
        this.showResult = showResult;
        this.updateCheckResult = updateCheckResult;
    }

    @Override
    public final void run() {
        // Nothing happens when showResult is false. NO_UPDATE_NEEDED stops once the check is marked done, and
        // other results reach the view only while the presenter is active.
        if (showResult) {
            presenter.setAppUpdateIsChecked();
            if (Constants.UPDATE_CHECK_RESULT.NO_UPDATE_NEEDED != updateCheckResult) {
                try {
                    if (presenter.isActive()) {
                        ((BookshelfView) presenter.view).onGetAppUpdateCheckResult(updateCheckResult);
                    }
                } catch (NullPointerException e) {}
            }
        }
    }
}
