/*
 * Runs a key optimization in the background at most once per process through a singleton.
 * getInstance creates the instance on first use. start moves status from 0 to 1 and hands a
 * KeyOptimizeTask to a single-thread executor, and the task sets status to 2, so later start calls
 * return at once.
 */
package com.valnotra.android.reader.utils;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BookKeysOptimizer
{
    private static BookKeysOptimizer instance;
    Context context;
    public ExecutorService executor;
    public int status;
    
    private BookKeysOptimizer(final Context context) {
        this.status = 0;
        this.executor = Executors.newFixedThreadPool(1);
        // Keeps the application context, so the long-lived singleton holds no shorter-lived
        // context.
        this.context = context.getApplicationContext();
    }
    
    public static BookKeysOptimizer getInstance(final Context context) {
        // Only the first caller's context is used; later calls get the existing instance whatever
        // context they pass.
        if (BookKeysOptimizer.instance == null) {
            BookKeysOptimizer.instance = new BookKeysOptimizer(context);
        }
        return BookKeysOptimizer.instance;
    }
    
    /**
     * Queues the key optimization once per process: status 1 while it runs, and KeyOptimizeTask
     * sets 2 when it is done.
     */
    public void start() {
        synchronized (this) {
            if (this.status != 0) {
                return;
            }
            this.status = 1;
        }
        this.executor.execute(new KeyOptimizeTask(this));
    }
}
