/*
 * Keeps the local book database in step with the server's paged book list through bus events. A
 * download-start event either requests page 1 at once or arms a five-minute timer that requests
 * it. Each response sent to this object is merged into the database, download requests are posted
 * for books requested but not downloaded, and the next page is asked for after every non-empty
 * page. mIsArmed, mTask and mDownloadStartTimer are shared between bus callbacks and the timer
 * thread. Sign-out or service destruction disarms the timer and cancels it.
 */
package com.valnotra.android.reader.service;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.SignOutEvent;
import com.valnotra.android.reader.bus.events.StartBooksDownloadEvent;
import com.valnotra.android.reader.bus.events.UploadBookRequestEvent;
import com.valnotra.android.reader.bus.events.bookshelf.DownloadBookRequestEvent;
import com.valnotra.android.reader.bus.events.requests.StartBooksUploadEvent;
import com.valnotra.android.reader.bus.events.requests.bookshelf.GetBooksListRequestEvent;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import com.squareup.otto.Subscribe;

public class BooksSyncTimer {
	private final static String TAG = BooksSyncTimer.class.getSimpleName();

	ValnoTraService mContext;

	public ValnotraPrefs_ mPrefs;

	private ValnoTraDBHelper dbHelper;
	/**
	 * The timer task checks this flag when it runs and sends its request only while the flag is
	 * still true.
	 */
	private boolean mIsArmed = false;
	/**
	 * The listener objects are kept in fields so that onServiceDestroy can unregister the same
	 * instances it registered.
	 */
	private Object startBookDownloadTimerListener;
	private Object getBookListRequestListener;
	private TimerTask mTask;
	private Timer mDownloadStartTimer;
	private Object signOutEventListener;
	private Object startBookUploadTimerListener;

	/**
	 * BooksSyncTimer_.init_() calls this after mPrefs is set, and the listeners read mPrefs. This
	 * must run before any event is posted, or nothing is subscribed to receive it.
	 */
	public void afterInject() {

		startBookDownloadTimerListener = new Object() {

			@Subscribe
			public void onStartDownloadTimerListener(StartBooksDownloadEvent event) {
				// Without a Twitter or ValnoTra token there is no account to sync, so the event
				// is ignored.
				if (!mPrefs.twitterAccessToken().exists() && !mPrefs.valnotraAccessToken().exists()) {
					return;
				}

				// handleGetBooksListRequest reads dbHelper for every listed book, so it is
				// refreshed before any list request goes out.
				dbHelper = ValnoTraDBHelper.getInstance();

				synchronized (this) {
					try {
						// When no timer exists yet, the exception from the null field is swallowed
						// by the empty catch.
						mDownloadStartTimer.cancel();

					} catch (Exception e) {
					}
				}

				// CHECK_IMMEDIATELY fetches page 1 at once, and CHECK_DELAYED waits the five-minute
				// delay. Any other value only cancels the timer.
				if (StartBooksDownloadEvent.CHECK_IMMEDIATELY == event.check) {
					sendGetBooksListRequest(1);

				} else if (StartBooksDownloadEvent.CHECK_DELAYED == event.check) {
					updateTimer();
				}
			}
		};

		getBookListRequestListener = new Object() {
			@Subscribe
			public void onGetBooksListRequest(GetBooksListRequestEvent.Response response) {
				// Other requesters receive the same response type, so only responses whose sender
				// is this object are handled. A failed response is dropped and does not rearm the
				// timer.
				if (!response.sender.equals(BooksSyncTimer.this)) {
					return;
				}

				if (response.success) {
					handleGetBooksListRequest(response.entities, response.page);
				}
			}
		};

		signOutEventListener = new Object() {
			@Subscribe
			public void onSignOutEvent(SignOutEvent event) {
				// Clearing the flag makes a timer task that still runs skip its request.
				mIsArmed = false;

				synchronized (this) {
					synchronized (this) {
						cancelDownloadStartTimer();
					}
				}
			}
		};

		startBookUploadTimerListener = new Object() {
			@Subscribe
			public void onStartUploadListener(StartBooksUploadEvent event) {
				if (!mPrefs.twitterAccessToken().exists() && !mPrefs.valnotraAccessToken().exists()) {
					return;
				}

				dbHelper = ValnoTraDBHelper.getInstance();
				if (dbHelper != null) {
					// Each pending book gets its own upload request, carrying its storage UUID,
					// both file names and the current user id.
					ArrayList<BookshelfEntity> books = dbHelper.getBooksToBeUploaded(false);
					for (BookshelfEntity book : books) {
						BusProvider.getInstance().post(new UploadBookRequestEvent.Request(BooksSyncTimer.class,
								book.getBookLocalStorageUUID(), book.getBookFileName(),
								book.getBookOriginalFileName(), mPrefs.currentUserId().get(),
								null, null));
					}
				}
			}
		};

		BusProvider.getInstance().register(startBookDownloadTimerListener);
		BusProvider.getInstance().register(getBookListRequestListener);
		BusProvider.getInstance().register(signOutEventListener);
		BusProvider.getInstance().register(startBookUploadTimerListener);
	}

	/**
	 * Each unregister has its own try, because the bus throws IllegalArgumentException for an
	 * object that is not registered. One failure therefore does not stop the rest, and the timer
	 * is cancelled last.
	 */
	public void onServiceDestroy() {
		mIsArmed = false;

		try {
			BusProvider.getInstance().unregister(startBookDownloadTimerListener);
		} catch (IllegalArgumentException exception) {
		}

		try {
			BusProvider.getInstance().unregister(getBookListRequestListener);
		} catch (IllegalArgumentException exception) {
		}

		try {
			BusProvider.getInstance().unregister(signOutEventListener);
		} catch (IllegalArgumentException exception) {
		}

		try {
			BusProvider.getInstance().unregister(startBookUploadTimerListener);
		} catch (IllegalArgumentException exception) {
		}

		synchronized (this) {
			cancelDownloadStartTimer();
		}
	}

	/**
	 * Asks for one page of 20 books with this object as sender, which is the value the response
	 * listener matches on.
	 */
	private void sendGetBooksListRequest(int pageToGet) {
		GetBooksListRequestEvent.Request req = new GetBooksListRequestEvent.Request(this,
				null, null, null, null, pageToGet, 20, null, 0L);
		BusProvider.getInstance().post(req);
	}

	/**
	 * Worked case: page 1 has 20 books and one of them is requested but not downloaded. The flag
	 * becomes true, the timer is rearmed and page 2 is requested. If page 2 is empty its flag is
	 * false, but page 2 with mIsArmed already true keeps the timer armed.
	 */
	void handleGetBooksListRequest(BookshelfEntity[] entities, int pageRequested) {
		// without a book list the timer is armed to try again later
		boolean armTimerFlag = true;
		if (entities != null) {
			armTimerFlag = false;
			for (BookshelfEntity book : entities) {
				try {
					// Books are matched by copy id and book number. An exception on one book is
					// caught, so the rest of the page still merges.
					BookshelfEntity dbBook = dbHelper.getBook(book.getBookCopyID(), book.getBookNumber());

					// For books already stored, the local download state, download request, format
					// and encryption flag replace the server values.
					if (dbBook != null) {
						book.setDownloaded(dbBook.isDownloaded());
						book.setBookFormat(dbBook.getBookFormat());
						book.setIsEncrypted(dbBook.isEncrypted());
						book.setRequestedForDownload(dbBook.isRequestedForDownload());
					} else {
						dbHelper.addBook(book);
					}

					if (book.isRequestedForDownload() && !book.isDownloaded()) {
						armTimerFlag = true;
						try {
							// A failure to post is ignored. Because the timer is rearmed, page 1
							// is polled again later and the book is offered for download again.
							BusProvider.getInstance().post(new DownloadBookRequestEvent.Request(book));
						} catch (Exception exception) {
						}
					}
				} catch (Exception exception) {
				}
			}

			// An empty array ends the paging. A null array skips both merging and paging and only
			// rearms the timer.
			if (entities.length > 0) {
				sendGetBooksListRequest(pageRequested + 1);
			}
		}

		if (armTimerFlag) {
			updateTimer();
		}
		// The timer stays armed only while some requested book is still not downloaded. Later
		// pages keep an arming made by an earlier page of the same poll.
		mIsArmed = armTimerFlag || (pageRequested > 1 && mIsArmed);
	}

	/**
	 * Replaces any pending timer with a one-shot timer that requests page 1 after 300,000 ms (1000
	 * * 60 * 5), provided it is still armed. The flag is set under the same lock as the swap.
	 */
	private void updateTimer() {
		synchronized (this) {
			mIsArmed = true;
			mTask = new TimerTask() {
				@Override
				public void run() {
					if (mIsArmed) {
						sendGetBooksListRequest(1);
					}
				}
			};

			cancelDownloadStartTimer();
			// A fresh Timer is needed each time, because a cancelled java.util.Timer refuses
			// further schedules.
			mDownloadStartTimer = new Timer();
			mDownloadStartTimer.schedule(mTask, 1000 * 60 * 5);
		}
	}

	private void cancelDownloadStartTimer() {
		try {
			mDownloadStartTimer.cancel();
			// Clearing the field marks that no timer is pending. When the field is already null,
			// the cancel call throws, the catch absorbs it and nothing changes.
			mDownloadStartTimer = null;
		} catch (Exception e) {
		}
	}
}
