/*
 * Update-information request built on BaseRequestEvent, so it gains sender and timestamp matching
 * plus re-sending on resume. The response carries the build, recommended and required version
 * numbers and the check result. It must also carry the request's sentTS for handleResponse to
 * accept it.
 */
package com.valnotra.android.reader.bus.events.requests;

import com.valnotra.android.reader.Constants;

public class GetAppUpdateInformationRequestEvent extends BaseRequestEvent {
	public static class Request extends BaseRequestEvent.Request {
		public Request(final Class<?> sender) {
			super(sender);
		}
	}

	public static class Response extends BaseRequestEvent.Response {
		public final int buildVersion;
		public final int recommendedVersion;
		public final int requiredVersion;
		public final Constants.UPDATE_CHECK_RESULT checkResult;

		public Response(final Class<?> sender, int buildVersion, int recommendedVersion, int requiredVersion,
				Constants.UPDATE_CHECK_RESULT checkResult, long sentTS) {
			super(sender, sentTS);
			this.buildVersion = buildVersion;
			this.recommendedVersion = recommendedVersion;
			this.requiredVersion = requiredVersion;
			this.checkResult = checkResult;
		}
	}

	public GetAppUpdateInformationRequestEvent(final OnResendRequestListener listener) {
		super(listener);
	}
}
