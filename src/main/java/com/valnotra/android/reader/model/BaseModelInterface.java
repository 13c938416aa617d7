package com.valnotra.android.reader.model;

import com.valnotra.android.reader.bus.events.SignOutEvent;
import com.valnotra.android.reader.bus.events.requests.QuitAppEvent;
import com.valnotra.android.reader.presenters.BasePresenter;

/**
 * What every model offers its presenters: presenter registration, logging, and the app-wide quit
 * and sign-out events.
 */
public interface BaseModelInterface {

    void logError(String className, String errorMessage, Throwable throwable);

    void logDebug(String className, String debugMessage);

    void onCreatePresenter(String requestOwner, BasePresenter presenter);

    void onDestroyPresenter(String requestOwner);

    void onAppQuit(QuitAppEvent event);

    void onSignOut(SignOutEvent event);
}
