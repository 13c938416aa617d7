/*
 * Holds one lazily created, process-wide registry that maps a presenter tag to its presenter, and
 * passes the instance to the application class when it is created. Adding never replaces an entry,
 * and both add and remove report success as a boolean instead of throwing.
 */
package com.valnotra.android.reader.presenters;

import com.valnotra.android.reader.activities.ValnoTraApplication_;

import java.util.Hashtable;

public class PresentersRepository
{
    private Hashtable<String, BasePresenter> presenters;
    
    private static PresentersRepository instance = null;
    
    public static PresentersRepository getInstance() {
        if(instance == null) {
            instance = new PresentersRepository();
            ValnoTraApplication_.setPresentersRepositoryInstance(instance);
        }
        
        return instance;
    }
    
    private PresentersRepository() {
        this.presenters = new Hashtable<String, BasePresenter>();
    }
    
    /**
     * Method to add new presenter to repository
     */
    final public boolean addPresenter(String tag, BasePresenter presenter) {
        try {
            // A tag that is already present makes the call fail and keeps the first presenter
            // registered under it.
            if(this.presenters.containsKey(tag) == true) {
                return false;
            }
            
            this.presenters.put(tag, presenter);
            return true;
        }
        catch(Exception e) {
            // Hashtable rejects a null tag or presenter with NullPointerException, which ends up
            // here as false.
            e.getMessage();
            return false;
        }
    }
    
    /**
     * Method to remove existing presenter from repository
     */
    final public boolean removePresenter(String tag) {
        try {
            if(this.presenters.containsKey(tag) == true) {
                this.presenters.remove(tag);
                return true;
            }
            
            return false;
        }
        catch(Exception e) {
            e.getMessage();
            return false;
        }
    }
}
