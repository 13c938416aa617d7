/*
 * Background job for BookKeysOptimizer: asks BookKeyStore to optimize the stored keys with the
 * optimizer's context, then marks the optimizer finished by setting its status to 2.
 */
package com.valnotra.android.reader.utils;

import app.keystore.BookKeyStore;

public final class KeyOptimizeTask implements Runnable
{
    private BookKeysOptimizer optimizer;
    
    public KeyOptimizeTask(final BookKeysOptimizer optimizer) {
        this.optimizer = optimizer;
    }
    
    @Override
    public final void run() {
        BookKeyStore.optimizeStoredKeys(this.optimizer.context);
        synchronized (this) {
            // marks the optimization as finished
            this.optimizer.status = 2;
        }
    }
}
