/*
 * Abstract base for models that keeps presenters in the shared PresentersRepository, keyed by a
 * request-owner string. onCreatePresenter adds the entry and onDestroyPresenter removes it again
 * for the same key. Logging is a no-op here, and presenter access, app-quit and sign-out handling
 * are left to each subclass.
 */
package com.valnotra.android.reader.model;

import com.valnotra.android.reader.bus.events.SignOutEvent;
import com.valnotra.android.reader.bus.events.requests.QuitAppEvent;
import com.valnotra.android.reader.presenters.BasePresenter;
import com.valnotra.android.reader.presenters.PresentersRepository;

public abstract class BaseModel<P> implements BaseModelInterface {

    /**
     * Empty by default, so errors passed here are dropped unless a subclass overrides this.
     */
    @Override
    public void logError(String className, String errorMessage, Throwable throwable) {

    }

    /**
     * Empty by default, so debug messages are dropped unless a subclass overrides this.
     */
    @Override
    public void logDebug(String className, String debugMessage) {

    }

    @Override
    public void onCreatePresenter(String requestOwner, BasePresenter presenter) {
        PresentersRepository.getInstance().addPresenter(requestOwner, presenter);
    }

    @Override
    public void onDestroyPresenter(String requestOwner) {
        PresentersRepository.getInstance().removePresenter(requestOwner);
    }

    /**
     * BaseModel does not override equals, so unless a subclass does, only this very instance
     * matches as the sender; any other object, or null, gives false.
     */
    protected boolean checkRequestSender(Object requestSender) {
        return equals(requestSender);
    }

    public abstract P getPresenter();

    @Override
    public abstract void onAppQuit(QuitAppEvent event);

    @Override
    public abstract void onSignOut(SignOutEvent event);
}
