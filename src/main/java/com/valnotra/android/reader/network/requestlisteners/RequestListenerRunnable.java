package com.valnotra.android.reader.network.requestlisteners;

import com.valnotra.android.reader.utils.ValnotraUtils;

/**
 * Base of the listeners' executor tasks. A subclass calls super.run() first, which starts the task
 * the way NetworkRequestHandler's own tasks start.
 */
public abstract class RequestListenerRunnable implements Runnable {

    @Override
    public void run() {
        ValnotraUtils.threadDelay(0);
    }
}
