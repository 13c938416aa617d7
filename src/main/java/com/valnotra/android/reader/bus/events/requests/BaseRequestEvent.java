/*
 * Keeps one outstanding bus request per instance so a screen can match its response and re-send it
 * after resuming. sendRequest stamps the request with the current time and posts it through a
 * Handler after the given delay. handleResponse accepts a response only if its sender class and
 * sentTS equal the stored ones, then zeroes sentTS to mark it answered. onResume re-sends a
 * request still unanswered and notifies the listener, and mSyncObject serialises these calls.
 */
package com.valnotra.android.reader.bus.events.requests;

import android.os.Handler;

import com.valnotra.android.reader.bus.BusProvider;

/**
 * Helper class to support resending requests after onResume.
 */
public class BaseRequestEvent {

	public interface OnResendRequestListener {
		void onResendRequest();
	}

	public static abstract class Request {
		public final Class<?> sender;
		public long sentTS = 0;

		public Request(final Class<?> sender) {
			this.sender = sender;
		}
	}

	public static class Response {
		public final Class<?> sender;
		public final long sentTS;

		public Response(final Class<?> sender, long sentTS) {
			this.sender = sender;
			this.sentTS = sentTS;
		}
	}

	private Handler mHandler = new Handler();
	private Request mRequest;
	private OnResendRequestListener mListener;
	private Object mSyncObject;

	public BaseRequestEvent(final OnResendRequestListener listener) {
		mListener = listener;
		mSyncObject = new Object();
	}

	public void sendRequest(final Request request) {
		sendRequest(request, 0);
	}

	public void sendRequest(final Request request, long delay) {
		synchronized (mSyncObject) {
			// Cancels any post still pending, so only the latest request reaches the bus; passing
			// null just cancels and clears the stored request.
			mHandler.removeCallbacksAndMessages(null);
			mRequest = request;
			if (mRequest != null) {
				mRequest.sentTS = System.currentTimeMillis();

				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						sendDelayedRequest();
					}
				}, delay);
			}
		}
	}

	void sendDelayedRequest() {
		synchronized (mSyncObject) {
			BusProvider.getInstance().post(mRequest);
		}
	}

	public boolean handleResponse(final Response response) {
		synchronized (mSyncObject) {
			if (mRequest == null)
				return false; // event will be handled by someone else

			// for the received event sender was not the one we expected
			if (!(mRequest.sender.equals(response.sender)))
				return false;

			if (mRequest.sentTS != response.sentTS) {
				return false;
			}

			mRequest.sentTS = 0;
		}

		return true;
	}

	public boolean onResume() {
		synchronized (mSyncObject) {
			if (mRequest == null || mRequest.sentTS <= 0) {
				return false;
			}

			// Re-stamps sentTS, so a late answer to the earlier send no longer matches; e.g. a
			// request stamped 1000 and resent at 5000 then rejects a response carrying 1000.
			sendRequest(mRequest, 1000);
			if (mListener != null) {
				mListener.onResendRequest();
			}
		}

		return true;
	}

	public boolean isInitialized() {
		return mRequest != null;
	}

	public boolean isInProgress() {
		return (0 != mRequest.sentTS);
	}

}
