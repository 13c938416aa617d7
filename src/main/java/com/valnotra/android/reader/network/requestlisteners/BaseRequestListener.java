/*
 * Holds the shared state and bus registration for request listeners. A subclass puts its
 * subscriber object in listener. registerListener then stores the executor that handlers run their
 * work on and registers that object with the bus. unregisterListener removes the same object, so
 * listener should not be replaced while it is registered.
 */
package com.valnotra.android.reader.network.requestlisteners;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.network.NetworkRequestHandler;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient;
import com.valnotra.android.reader.service.ValnoTraService;

import java.util.concurrent.ExecutorService;

public class BaseRequestListener {
    protected static final String TAG = NetworkRequestHandler.class.getSimpleName();

    protected ValnotraRestClient restClient;

    public ValnotraPrefs_ prefs;

    protected ValnoTraService context;

    protected Object listener;
	protected ExecutorService executorService;

	public void registerListener(ExecutorService executorService) {
		this.executorService = executorService;
		BusProvider.getInstance().register(listener);
	}

	public void unregisterListener() {
		BusProvider.getInstance().unregister(listener);
	}
}
