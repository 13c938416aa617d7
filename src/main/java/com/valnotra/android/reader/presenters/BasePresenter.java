package com.valnotra.android.reader.presenters;

import com.valnotra.android.reader.model.BaseModelInterface;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BasePresenter<I, H>
{
    /**
     * A single worker thread, so tasks given to execute run one at a time in submission order.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    private final String presenterTag;
    
    public I view;
    private boolean attached = false;
    private boolean destroyed = false;
    private boolean viewChanged = true;
    private WeakReference<I> lastView = null;
    
    public BasePresenter(String tag, BaseModelInterface model) {
        this.presenterTag = new String(tag);
        // The model receives this presenter before any subclass constructor body has run.
        model.onCreatePresenter(tag, this);
    }
    
    /**
     * Method for attaching new View to this presenter
     * 
     * @param newView    Each view must extend to view interface so it can be used as parameter here
     */
    public boolean attachView(I newView) {
        // Attaching fails while a view is attached or after destroy; detach first to swap views.
        if(isAttached() == false && isDestroyed() == false) {
            // True when newView is a different reference from the last attached view; reattaching
            // the same instance gives false.
            this.viewChanged = (lastView == null || lastView.get() != newView);
            this.lastView = new WeakReference<I>(newView);
            this.view = newView;
            this.attached = true;
            return true;
        }
        
        return false;
    }
    
    /**
     * Method for detaching non-valid View from this presenter
     */
    public boolean detachView(I newView) {
        // Only the currently attached view can detach; any other reference is ignored and false is
        // returned.
        if(isAttached() == true && view == newView) {
            this.view = null;
            this.attached = false;
            return true;
        }
        
        return false;
    }
    
    /**
     * Method to check if view was changed since last attach
     */
    final public boolean isViewChanged() {
        return viewChanged;
    }
    
    /**
     * Method to check if presenter is currently attached to view
     */
    final public boolean isAttached() {
        return attached;
    }
    
    /**
     * Method to check if presenter was destroyed before
     */
    final public boolean isDestroyed() {
        return destroyed;
    }
    
    /**
     * Method to check if presenter is active - meaning it is attached and also not destroyed
     */
    final public boolean isActive() {
        return (isAttached() == true && isDestroyed() == false);
    }
    
    abstract protected H getModel();
    
    /**
     * Method to destroy presenter
     */
    final protected void destroy() {
        // Only the first call has any effect.
        if(isDestroyed() == false) {
            // getModel must return a BaseModelInterface, or this cast throws.
            final BaseModelInterface model = (BaseModelInterface)getModel();
            model.onDestroyPresenter(presenterTag);
            this.destroyed = true;
            // Queued tasks still run; afterwards execute is rejected and returns false.
            this.executor.shutdown();
        }
    }
    
    /**
     * Runs the given task on the presenter's single background thread
     */
    final public boolean execute(Runnable runnable) {
        try {
            this.executor.execute(runnable);
        }
        catch(Exception e) {
            e.getMessage();
            return false;
        }
        
        return true;
    }
    
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
    
}
