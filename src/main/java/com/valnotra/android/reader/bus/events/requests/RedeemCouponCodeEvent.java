/*
 * Coupon redemption request tracked through BaseRequestEvent. The response reports success with a
 * message and carries sentTS back for matching.
 */
package com.valnotra.android.reader.bus.events.requests;

import com.valnotra.android.reader.utils.ValnotraUtils;

public class RedeemCouponCodeEvent extends BaseRequestEvent {
	public static class Request extends BaseRequestEvent.Request {
		public final String code;

		public Request(final Class<?> sender, final String code) {
			super(sender);
			// Stored as returned by ValnotraUtils.getStringClone, whereas Response keeps its
			// message as passed.
			this.code = ValnotraUtils.getStringClone(code);
		}
	}

	public static class Response extends BaseRequestEvent.Response {
		public final boolean success;
		public final String message;

		public Response(final Class<?> sender, boolean success, final String message, long sentTS) {
			super(sender, sentTS);
			this.success = success;
			this.message = message;
		}
	}

	public RedeemCouponCodeEvent(final OnResendRequestListener listener) {
		super(listener);
	}
}
