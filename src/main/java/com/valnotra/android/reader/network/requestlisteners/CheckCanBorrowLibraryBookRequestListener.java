/*
 * Answers can-borrow checks for a library book. Each request from the bus is sent to the server on
 * the executor. A Response is posted back on success and on each failure path, carrying the
 * request's sender, library slug, book id and send time. afterInject builds the subscriber and
 * must run before registerListener.
 */
package com.valnotra.android.reader.network.requestlisteners;

import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.requests.library.CheckCanBorrowBookRequestEvent;
import com.valnotra.android.reader.model.response.library.CheckCanBorrowLibraryBookEntity;
import com.valnotra.android.reader.network.restclients.CheckCanBorrowLibraryBookRestClient;
import com.valnotra.android.reader.service.Preferences;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.crashlytics.android.Crashlytics;

import com.squareup.otto.Subscribe;

public class CheckCanBorrowLibraryBookRequestListener extends BaseRequestListener {

    protected CheckCanBorrowLibraryBookRestClient checkCanBorrowLibraryBookRestClient;

    public void afterInject() {
        listener = new Object() {
            @Subscribe
            public void checkCanBorrowLibraryBookRequestHandler(final CheckCanBorrowBookRequestEvent.Request event) {
                try {
                    executorService.execute(new RequestListenerRunnable() {
						@Override
						public void run() {
							super.run();
							
							try{
								CheckCanBorrowLibraryBookEntity checkCanBorrowLibraryBookEntity = checkCanBorrowLibraryBookRestClient.borrowLibraryBook(event.librarySlug, event.bookID, ValnotraUtils.getDeviceID(context), Preferences.getInstance(context).getValnoTraAccessToken());
								
								// On success the first flag is true, and the borrow answer and
								// message come from the server. The failure paths below post false
								// for both flags.
								BusProvider.getInstance().post(new CheckCanBorrowBookRequestEvent.Response(event.sender, true, event.librarySlug, event.bookID, checkCanBorrowLibraryBookEntity.canBorrow(), checkCanBorrowLibraryBookEntity.getMessage(), event.sentTS));
							} catch(Exception ex){
								// Crash reporting is wrapped, so a failure in it still lets the
								// failure Response be posted.
								try{
									Crashlytics.setInt("wait_dialog_code", 0);
									Crashlytics.logException(ex);
								} catch(Throwable ignored){
									ignored.getMessage();
								}
								
								// The failure message is derived from the REST exception rather
								// than taken from getMessage.
								String message = ValnotraUtils.extractRestExceptionInfo(TAG, ex);
								
								BusProvider.getInstance().post(new CheckCanBorrowBookRequestEvent.Response(event.sender, false, event.librarySlug, event.bookID, false, message, event.sentTS));
							}
						}
					});
                } catch (Exception ex) {
                    // Reached when execute itself throws, for example when the executor rejects
                    // the task or was never set. The exception's own message is posted here.
                    try{
						Crashlytics.setInt("wait_dialog_code", 0);
						Crashlytics.logException(ex);
					} catch(Throwable ignored){
						ignored.getMessage();
					}
					
					BusProvider.getInstance().post(new CheckCanBorrowBookRequestEvent.Response(event.sender, false, event.librarySlug, event.bookID, false, ex.getMessage(), event.sentTS));
                }
            }
        };
    }
}
